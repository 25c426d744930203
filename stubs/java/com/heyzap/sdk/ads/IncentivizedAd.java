/*
 * Stand-in for the Heyzap SDK's incentivized ad (com.heyzap.sdk.ads), which can't be had here: a
 * plain network. After HeyzapAds.start a fetch makes an ad available, else it fails; display of an
 * available ad calls show, complete and hide on the main thread, display without one calls
 * failed-to-show.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class IncentivizedAd {
    private static final String TAG = "default";

    private static HeyzapAds.OnStatusListener statusListener;
    private static HeyzapAds.OnIncentiveResultListener resultListener;
    private static boolean available;

    private IncentivizedAd() {
    }

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener listener) {
        resultListener = listener;
    }

    public static void fetch() {
        new Handler(Looper.getMainLooper()).post(() -> {
            available = HeyzapAds.started;
            if (statusListener == null) {
                return;
            }
            if (available) {
                statusListener.onAvailable(TAG);
            } else {
                statusListener.onFailedToFetch(TAG);
            }
        });
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void display(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!available) {
            main.post(() -> {
                if (statusListener != null) statusListener.onFailedToShow(TAG);
            });
            return;
        }
        available = false;
        main.post(() -> {
            if (statusListener != null) statusListener.onShow(TAG);
            // Every display counts as complete; the real SDK reports incomplete when the viewer
            // does not finish.
            if (resultListener != null) resultListener.onComplete(TAG);
            if (statusListener != null) statusListener.onHide(TAG);
        });
    }
}
