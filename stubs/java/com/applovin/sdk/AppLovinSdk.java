/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), which can't be had here: its start, which the
 * stand-in ads don't need, and the one instance whose ad service loads interstitials.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /**
     * Does nothing here; the real call starts the SDK.
     */
    public static void initializeSdk(Context context) {
    }
}
