/*
 * Bridges Pokkt video interstitials to the AdShowBase callbacks. init registers the static
 * listener once, then either reports an already cached video as received or asks FGLPokktManager
 * to cache one. showAd creates an impression tracker and asks FGLPokktManager to show, failing at
 * once when it cannot. The listener then reports showing and dismissal, and treats a loss of
 * availability as a failure.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.app.pokktsdk.PokktManager;
import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.pokkt.FGLPokktManager;
import com.sysafen.sdk.pokkt.VideoDelegate;

/**
 * Shows Pokkt video interstitials through FGLPokktManager, which FGLReceiver.onCreate sets up from
 * the "fgl.pokkt.*" meta-data. The VideoDelegate's events are forwarded to the AdShowBase
 * callbacks under the name "pokkt".
 */
public class AdPokkt extends AdShowBase {
    private static final String TAG = "FGLSDK::AdPokkt";

    /**
     * Set on the first init so the listener is registered only once; the availability check in
     * init still runs on every call.
     */
    static boolean isInitialized = false;
    static ImpressionTracker impressionTracker = null;

    final static VideoDelegate.InterstitialListener interstitialListener = new VideoDelegate.InterstitialListener() {
        @Override
        public void onAdAvailabilityChanged(boolean available) {
            Log.d(TAG, "onAdAvailabilityChanged: " + available);
            if (available) {
                adReceived(adActivity, "pokkt");
            } else {
                // A loss of availability is reported as a failed request and ends the open
                // impression.
                adFailed(adActivity, "pokkt");
                AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Download failed");
                impressionTracker = null;
            }
        }

        @Override
        public void onAdShowing() {
            Log.d(TAG, "onAdShowing");
            adShowing(adActivity, "pokkt");
            AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
        }

        @Override
        public void onAdCompleted() {
            // Completion is only logged; the request ends at dismissal.
            Log.d(TAG, "onAdCompleted");
        }

        @Override
        public void onAdDismissed() {
            Log.d(TAG, "onAdDismissed");
            adSucceeded(adActivity, "pokkt");
            impressionTracker = null;
        }
    };

    public static void init(Context context) {
        Log.d(TAG, "init");
        adActivity = (Activity) context;
        if (!isInitialized) {
            isInitialized = true;
            VideoDelegate.setInterstitialListener(interstitialListener);
        }
        // A video cached at FGLPokktManager.onCreate came before the listener: it is ready now.
        if (FGLPokktManager.isEnabled() && PokktManager.isVideoAvailable()) {
            adReceived(adActivity, "pokkt");
        } else {
            FGLPokktManager.cacheInterstitial(adActivity);
        }
    }

    public static void showAd(Context context) {
        Log.d(TAG, "showAd");
        if (!isInitialized) {
            init(context);
        }
        adActivity = (Activity) context;
        // A tracker is made on every call, whether the ad shows or not; dismissal or failure
        // clears it.
        impressionTracker = AdsorbEvent.logImpression("interstitial", "pokkt");

        // The result arrives through the listener: showing, then dismissed.
        if (!FGLPokktManager.showInterstitial(adActivity)) {
            // Reported at once when FGLPokktManager.showInterstitial returns false.
            Log.d(TAG, "onAdFailedToLoad - Not Loaded");
            adFailed(adActivity, "pokkt");
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not Loaded");
            impressionTracker = null;
        }
    }
}
