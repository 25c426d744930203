/*
 * Stand-in for Google Mobile Ads' rewarded video ad (com.google.android.gms.ads.reward), part of Play
 * services, which can't be had here: a plain network. loadAd loads an ad for the unit it is given;
 * show of a loaded ad calls opened, started, rewarded and closed on the main thread.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private String loadedUnit;

    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        listener = rewardedVideoAdListener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loadedUnit = adUnitId;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public void show() {
        if (loadedUnit == null) {
            return;
        }
        loadedUnit = null;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onRewardedVideoAdOpened());
        main.post(() -> listener.onRewardedVideoStarted());
        main.post(() -> listener.onRewarded(new RewardItem()));
        main.post(() -> listener.onRewardedVideoAdClosed());
    }
}
