/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), which can't be had here:
 * the click callback.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
