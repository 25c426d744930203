/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads), part of Play services,
 * which can't be had here: a plain blue bar with the word "Ad", as high as its ad size. loadAd with an
 * ad unit set loads the banner (loaded, on the main thread; without a unit, failed to load).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener = new AdListener() { };
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight(Math.round(adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String unitId) {
        adUnitId = unitId;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A missing ad unit fails the load here; the real AdView throws before loading.
            if (adUnitId != null) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(InterstitialAd.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }
}
