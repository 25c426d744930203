/*
 * Stand-in for Google Mobile Ads' publisher interstitial (com.google.android.gms.ads.doubleclick),
 * part of Play services, which can't be had here: the stand-in's interstitial, loaded with a publisher
 * request.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public final class PublisherInterstitialAd extends InterstitialAd {
    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }
}
