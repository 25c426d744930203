/*
 * Stand-in for the older Unity Ads SDK's listener (com.unity3d.ads.android), which can't be had here:
 * the events the stand-in UnityAds sends on the main thread.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String itemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
