package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Vungle ads handler
 *	-- Initialization in init
 *	-- Ad display request in showAd
 */

public class AdVungle extends AdShowBase {
    private static final String TAG = "FGLSDK::" + "Vungle";

    static Boolean isInitialized = false;
    static Boolean isReady = false;
    static ImpressionTracker impressionTracker = null;

    /*
     * EventListener implementation
     */
    final static EventListener vungleListener = new EventListener(){
        /*
         * Implement VunglePub EventListener callbacks
         **/
        @Override
        public void onAdEnd(final boolean wasCallToActionClicked){
            // This runs for every close. A click is reported first and then success, so an ad that
            // started always ends as a success here.
            Log.d(TAG, "onAdEnd");
            // Called by the vungle ad window when it closes for any reason
            if (wasCallToActionClicked) {
                AdVungle.adClicked(adActivity, "vungle");
                AdsorbEvent.logEvent(impressionTracker, "ad_click");
                PurchaseManager.reportAdIncome(adActivity, 0.01);
            }
            // The tracker is cleared before adSucceeded, so nothing triggered by the success
            // callback can log against this impression.
            impressionTracker = null;
            AdVungle.adSucceeded(adActivity, "vungle");
        }

        @Override
        public void onAdStart(){
            // Called before playing an ad
            AdVungle.adShowing(adActivity, "vungle");
        }

        @Override
        public void onAdUnavailable(String reason){
            /**
             * Called when VunglePub.playAd(); is called, but no ad is available to be played.
             *  reason - a string representing the error encountered
             */
            Log.e(TAG, "Vungle failed to load ad: " + reason);
            // The network's reason is only logged, and tracking always records "Unavailable".
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Unavailable");
            impressionTracker = null;
            AdVungle.adFailed(adActivity, "vungle");
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis){
            /**
             * Called after every video view.
             * isCompletedView - true if the user watched the video to completion, false otherwise.
             * watchedMillis - The amount of milliseconds the user watched the video. If the user skipped, this is how long they watched
             *                  the video before skipping.
             * videoDurationMillis -The total length of the video in milliseconds.
             */

            Log.d(TAG, "Vungle displayed successfully");
            // Display success is recorded after each video view rather than when the ad starts.
            AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
        }

        @Override
        public void onAdPlayableChanged(final boolean isAdPlayable) {
            Log.d(TAG, "onAdPlayableChanged: " + isAdPlayable);
            // Only changes to playable are reported, and a loss of playability is ignored.
            if (isAdPlayable) {adReceived(adActivity, "vungle");}
        }

    };

    /**
     * Initialize Vungle SDK
     *
     * @param context the activity context
     */
    public static void init(Context context) {
        // The cast runs before the initialized check, so the context must be an Activity on every
        // call.
        adActivity = (Activity) context;

        Log.d(TAG, "init: " + adActivity.getPackageName());

        if (!isInitialized) {
            String publisherKey = null;

            String rewardedPublisherKey = null;
            boolean bHeyzapMediationEnabled = false;
            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                publisherKey = app.metaData.getString("fgl.vungle.publisher_key"); // we would use this to show interstitials
                rewardedPublisherKey = app.metaData.getString("fgl.vungle.rewarded_publisher_key"); // if this is present, we *don't* show interstitials
            } catch (Exception e) {
            }
            // This separate try reads the mediation flag even if reading the Vungle keys above
            // failed.
            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                bHeyzapMediationEnabled = app.metaData.getBoolean("fgl.heyzap.mediation", false);
            } catch (Exception e) {
            }

            
            if (publisherKey != null) {
                // Vungle interstitials are set up only when there is a publisher key, no rewarded
                // key, and Heyzap mediation is off.
                if (rewardedPublisherKey == null && !bHeyzapMediationEnabled) {
                    try {
                        // Only API levels below 21 initialize. On 21 and above isReady stays
                        // false, and showAd always fails.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        
                            VunglePub vunglePub = VunglePub.getInstance();

                            vunglePub.init(adActivity, publisherKey);
                            vunglePub.setEventListeners(vungleListener);
                            isReady = true;
                            Log.d(TAG, "ready");
                        } else {
                            Log.d(TAG, "not supported on Android version " + Build.VERSION.SDK_INT );
                        }
                    } catch (Exception ex) {
                        // Catching both exceptions and errors keeps a failing SDK from crashing
                        // init, and isReady stays false.
                        Log.e(TAG, "exception while initializing: " + ex.toString());
                        ex.printStackTrace();
                    } catch (Error error) {
                        Log.e(TAG, "error while initializing: " + error.toString());
                        error.printStackTrace();
                    }
                } else {
                    if (bHeyzapMediationEnabled) {
                        Log.d(TAG, "backing off due to Heyzap mediation");
                    } else {
                        Log.d(TAG, "rewarded ads publisher key found, not configuring for interstitials");
                    }
                }
            } else
                Log.d(TAG, "publisher key missing, not configured");

            // This is set whatever the outcome, so configuration is read only once per process.
            isInitialized = true;
        }
    }


    /**
     * Display an ad
     *
     * @param context the activity context
     */
    public static void showAd(Context context) {
        Log.d(TAG, "showAd");

        if (!isInitialized) {
            init(context);
        }

        impressionTracker = AdsorbEvent.logImpression("interstitial", "vungle");

        if (isReady) {
            adActivity = (Activity) context;
            // The result arrives through vungleListener: onAdStart or onAdUnavailable.
            VunglePub.getInstance().playAd();
        } else {
            Log.d(TAG, "not configured for this game");

            // This reports against the activity from the last init, not against this call's
            // context.
            adFailed(adActivity, "vungle");
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not configured");
            impressionTracker = null;
        }
    }

}
