/*
 * Stand-in for the Heyzap SDK's interstitial (com.heyzap.sdk.ads), which can't be had here: a plain
 * network. After HeyzapAds.start a fetch makes an ad available, else it fails; display of an
 * available ad calls show and hide on the main thread, display without one calls failed-to-show.
 * The events go to the listener given to HeyzapAds.start.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private static final String TAG = "default";

    private static boolean available;

    private InterstitialAd() {
    }

    public static void fetch() {
        new Handler(Looper.getMainLooper()).post(() -> {
            available = HeyzapAds.started;
            HeyzapAds.OnStatusListener listener = HeyzapAds.statusListener;
            if (listener == null) {
                return;
            }
            if (available) {
                listener.onAvailable(TAG);
            } else {
                listener.onFailedToFetch(TAG);
            }
        });
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void display(Activity activity) {
        final boolean shown = available;
        available = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            HeyzapAds.OnStatusListener listener = HeyzapAds.statusListener;
            if (listener == null) {
                return;
            }
            if (shown) {
                // Hide follows show at once; the real SDK waits until the user closes the ad.
                listener.onShow(TAG);
                listener.onHide(TAG);
            } else {
                listener.onFailedToShow(TAG);
            }
        });
    }
}
