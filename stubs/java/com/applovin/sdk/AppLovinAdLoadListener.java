/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), which can't be had here:
 * the load callbacks, called on the main thread.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
