/*
 * Stand-in for Google Mobile Ads' ad listener (com.google.android.gms.ads), part of Play services,
 * which can't be had here: the events of an ad, sent on the main thread, each a no-op until
 * overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
