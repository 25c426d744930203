/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), which can't be had here:
 * the display callbacks.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
