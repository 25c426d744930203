/*
 * Stand-in for Google Mobile Ads' rewarded video listener (com.google.android.gms.ads.reward), part
 * of Play services, which can't be had here: the callbacks the stand-in ad calls on the main thread.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
