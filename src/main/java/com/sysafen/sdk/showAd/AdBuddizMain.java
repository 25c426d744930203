/*
 * Connects AdBuddiz interstitials to the shared AdShowBase event path. init reads a publisher key
 * from the app's manifest meta-data, hands it to AdBuddiz, starts ad caching and registers a
 * delegate whose callbacks forward to the AdShowBase helpers and to AdsorbEvent logging. showAd
 * calls init if needed, opens a new impression tracker, then either asks AdBuddiz to show or
 * reports failure at once. The static impressionTracker links showAd to the delegate: showAd sets
 * it, and the hide or fail callbacks clear it.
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
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;
import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;

/**
 * AdBuddiz ads handler
 *	-- Initialization in init
 *	-- Ad display request in showAd
 */

public class AdBuddizMain extends AdShowBase {
    private static final String TAG = "FGLSDK::" + "AdBuddizMain";

    /**
     * Set true at the end of the first init whether or not a key was found, so a missing key is
     * never looked up again; isReady alone tells whether AdBuddiz was configured.
     */
    static Boolean isInitialized = false;
    static Boolean isReady = false;
    /**
     * Holds the tracker of the display in progress; delegate callbacks pass whatever value is
     * current, which is null outside a showAd-to-hide-or-fail span.
     */
    static ImpressionTracker impressionTracker = null;

    /**
     * Initialize AdBuddiz SDK
     *
     * @param context the activity context
     */
    public static void init(Context context) {
        Log.d(TAG, "init: " + context.getPackageName());

        // Assigned before the isInitialized check, so every call updates the activity the delegate
        // reports against; a Context that is not an Activity throws ClassCastException here.
        adActivity = (Activity) context;

        if (!isInitialized) {
            String publisherKey = null;

            AdBuddiz.setLogLevel(AdBuddizLogLevel.Info);

            try {
                // When the app has no meta-data bundle, metaData is null and the resulting
                // exception is swallowed like a lookup failure, leaving publisherKey null.
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                publisherKey = app.metaData.getString("fgl.adbuddiz.publisher_key");
            } catch (Exception e) {
            }

            if (publisherKey != null) {
                AdBuddiz.setPublisherKey(publisherKey);
                AdBuddiz.cacheAds(adActivity);

                // The callbacks read adActivity when they fire, not when registered, so they
                // follow the latest activity stored by init or showAd.
                AdBuddiz.setDelegate(new AdBuddizDelegate() {

                    @Override
                    public void didCacheAd() {
                        AdBuddizMain.adReceived(adActivity, "adbuddiz");
                    }

                    @Override
                    public void didShowAd() {
                        Log.d(TAG, "didShowAd");

                        AdBuddizMain.adShowing(adActivity, "adbuddiz");
                        AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
                    }

                    @Override
                    public void didFailToShowAd(AdBuddizError error) {
                        Log.d(TAG, "Ad Failed To Load: " + error.toString());

                        AdBuddizMain.adFailed(adActivity, "adbuddiz");
                        AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", error.toString());
                        // Cleared so later callbacks without a new showAd do not log against this
                        // finished impression.
                        impressionTracker = null;
                    }

                    @Override
                    public void didClick() {
                        AdBuddizMain.adClicked(adActivity, "adbuddiz");
                        AdsorbEvent.logEvent(impressionTracker, "ad_click");
                        // A click is reported as ad income
                        PurchaseManager.reportAdIncome(adActivity, 0.01);
                    }

                    @Override
                    public void didHideAd() {
                        Log.d(TAG, "didHideAd");

                        AdBuddizMain.adSucceeded(adActivity, "adbuddiz");
                        // Hiding is the normal end of a display; adSucceeded turns intent
                        // intercepts back on and reports the dismissal.
                        impressionTracker = null;
                    }
                });

                isReady = true;
            } else {
                Log.e(TAG, "publisher key not found in the manifest");
            }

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

        // Created before the readiness check, so even the unconfigured path logs an impression
        // followed by ad_display_fail.
        impressionTracker = AdsorbEvent.logImpression("interstitial", "adbuddiz");

        if (isReady) {
            // adActivity changes only on this branch; the failure branch below reports against the
            // activity stored by the last init.
            adActivity = (Activity) context;
            AdBuddiz.showAd(adActivity);
        } else {
            Log.d(TAG, "not configured for this game");

            adFailed(adActivity, "adbuddiz");
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not configured");
            impressionTracker = null;
        }
    }
}
