/*
 * Stand-in for Google Mobile Ads' interstitial (com.google.android.gms.ads), part of Play services,
 * which can't be had here: a plain network. loadAd with an ad unit set loads an ad (loaded, on the
 * main thread; without a unit, failed to load; loading until then); show of a loaded ad calls opened
 * and closed on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() { };
    private String adUnitId;
    private boolean loaded;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
        adUnitId = unitId;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * The request is ignored here, unlike the real SDK.
     */
    public void loadAd(AdRequest request) {
        load();
    }

    protected void load() {
        loading = true;
        main.post(() -> {
            loading = false;
            loaded = adUnitId != null;
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(() -> listener.onAdOpened());
        main.post(() -> listener.onAdClosed());
    }
}
