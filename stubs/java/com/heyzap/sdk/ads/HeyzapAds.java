/*
 * Stand-in for the Heyzap SDK (com.heyzap.sdk.ads), which can't be had here: its start, which the
 * stand-in ads need (it keeps the listener of the interstitials and fetches the first one), and the
 * listener types of its ads.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class HeyzapAds {
    public interface OnStatusListener {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);

        void onIncomplete(String tag);
    }

    static boolean started;
    static OnStatusListener statusListener;

    private HeyzapAds() {
    }

    public static void start(String publisherKey, Activity activity, int flags, OnStatusListener listener) {
        started = true;
        statusListener = listener;
        InterstitialAd.fetch();
    }

    /** The mediation test screen: the stand-in has no other networks to test, so it shows nothing. */
    public static void startTestActivity(Activity activity) {
    }
}
