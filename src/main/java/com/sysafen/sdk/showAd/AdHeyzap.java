/*
 * Connects Heyzap interstitials to the shared AdShowBase event path. init reads a publisher key, a
 * mediation flag and a test flag from manifest meta-data, starts HeyzapAds with a listener that
 * forwards show, click, hide and failure events to the AdShowBase helpers and AdsorbEvent logging,
 * and opens the test activity in test mode. The listener's onAvailable and onFailedToFetch keep
 * isAvailable in step with fetch results. showAd calls init if needed, opens an impression
 * tracker, then displays when an ad is available or requests a fetch and reports failure
 * immediately.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

/**
 * Heyzap ads handler
 *	-- Initialization in init
 *	-- Ad display request in showAd
 */

public class AdHeyzap extends AdShowBase {
    private static final String TAG = "FGLSDK::" + "AdHeyzap";

    /**
     * Becomes true after the first init even when no key was found or start threw, so init's body
     * runs once; isReady records whether start succeeded.
     */
    static Boolean isInitialized = false;
    static Boolean isReady = false;
    /**
     * Set by onAvailable, cleared by onFailedToFetch and by showAd just before display, so one
     * availability signal covers at most one display.
     */
    static Boolean isAvailable = false;
    static ImpressionTracker impressionTracker = null;

    /**
     * Initialize Heyzap
     *
     * @param context the activity context
     */
    public static void init(Context context) {
        if (!isInitialized) {
            String publisherKey = null;
            boolean bHeyzapMediationEnabled = false;
            boolean bMediationTestMode = false;
            try {
                // A missing meta-data bundle or package lookup failure lands in the empty catch,
                // leaving the key null and both flags false.
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                publisherKey = app.metaData.getString("fgl.heyzap.publisher_key");
                bHeyzapMediationEnabled = app.metaData.getBoolean("fgl.heyzap.mediation", false);
                if (bHeyzapMediationEnabled) {
                    // The test flag is read only when mediation is enabled, so a test flag without
                    // mediation stays false.
                    bMediationTestMode = app.metaData.getBoolean("fgl.heyzap.mediationtest", false);
                }
            } catch (Exception e) {

            }

            if (publisherKey != null) {
                // Only set when a key exists; showAd's failure branches use its own context
                // instead, so they work even when this line never ran.
                adActivity = (Activity) context;
                try {
                    Log.d(TAG, "initialize");
                    // The test flag picks 1 or 0 as the start argument; listener callbacks read
                    // adActivity when they fire, so they follow the latest activity stored by
                    // showAd.
                    HeyzapAds.start(publisherKey, adActivity, bMediationTestMode ? 1 : 0, new HeyzapAds.OnStatusListener() {
                        @Override
                        public void onShow(String tag) {
                            Log.d(TAG, "onShow");
                            adShowing(adActivity, "heyzap");
                            AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
                        }

                        @Override
                        public void onClick(String tag) {
                            Log.d(TAG, "onClick");
                            adClicked(adActivity, "heyzap");
                            AdsorbEvent.logEvent(impressionTracker, "ad_click");
                            // A click is reported as ad income
                            PurchaseManager.reportAdIncome(adActivity, 0.01);
                        }

                        @Override
                        public void onHide(String tag) {
                            Log.d(TAG, "onHide");
                            adSucceeded(adActivity, "heyzap");
                            // Cleared so later callbacks without a new showAd do not log against
                            // the finished impression.
                            impressionTracker = null;
                        }

                        @Override
                        public void onFailedToShow(String tag) {
                            Log.d(TAG, "onFailedToShow");
                            adFailed(adActivity, "heyzap");
                            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", tag);
                            impressionTracker = null;
                        }

                        @Override
                        public void onAvailable(String tag) {
                            Log.d(TAG, "onAvailable");
                            adReceived(adActivity, "heyzap");
                            // Each onAvailable calls adReceived again, so ready notifications can
                            // repeat across fetches.
                            isAvailable = true;
                        }

                        @Override
                        public void onFailedToFetch(String tag) {
                            Log.d(TAG, "onFailedToFetch");
                            // A fetch failure goes through adFailed even when no showAd is
                            // pending, and also drops the tracker of any display in progress.
                            adFailed(adActivity, "heyzap");
                            isAvailable = false;
                            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", tag);
                            impressionTracker = null;
                        }

                        @Override
                        public void onAudioStarted() {
                            Log.d(TAG, "onAudioStarted");
                        }

                        @Override
                        public void onAudioFinished() {
                            Log.d(TAG, "onAudioFinished");
                        }
                    });

                    Log.d(TAG, "ready");
                    // Reached only when start returned normally; catching Error as well as
                    // Exception means linkage errors such as NoClassDefFoundError leave isReady
                    // false instead of ending the app.
                    isReady = true;

                    if (bHeyzapMediationEnabled) {
                        Log.d(TAG, "Heyzap mediation is enabled");
                    }

                    if (bMediationTestMode) {
                        Log.d(TAG, "launch mediation test activity");
                        HeyzapAds.startTestActivity(adActivity);
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "exception while initializing: " + ex.toString());
                    ex.printStackTrace();
                } catch (Error error) {
                    Log.d(TAG, "error while initializing: " + error.toString());
                    error.printStackTrace();
                }
            } else
                Log.d(TAG, "not configured");

            isInitialized = true;
        }
    }

    /**
     * Show an ad
     *
     * @param context the activity context
     */
    public static void showAd(Context context) {
        Log.d(TAG, "showAd");

        if (!isInitialized) init(context);

        impressionTracker = AdsorbEvent.logImpression("interstitial", "heyzap");

        if (isReady) {
            // Either source is enough: if onAvailable set the flag but InterstitialAd.isAvailable
            // returns false, the ad is still displayed.
            if (InterstitialAd.isAvailable() || isAvailable) {
                adActivity = (Activity) context;
                // Cleared before display so the next showAd needs a fresh onAvailable or a
                // positive SDK check.
                isAvailable = false;
                InterstitialAd.display(adActivity);
            } else {
                // The fetch serves a later showAd; this request still fails now.
                InterstitialAd.fetch();
                Log.d(TAG, "no ad is currently available");
                adFailed((Activity) context, "heyzap");
                AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not configured");
                impressionTracker = null;
            }
        } else {
            Log.d(TAG, "not configured for this game");
            adFailed((Activity) context, "heyzap");
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not configured");
            impressionTracker = null;
        }
    }

}
