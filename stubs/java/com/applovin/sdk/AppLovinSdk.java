/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), which can't be had here: its start, which the
 * stand-in ads don't need.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
    }
}
