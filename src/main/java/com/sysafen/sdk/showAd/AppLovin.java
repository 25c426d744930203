/*
 * Wraps the AppLovin SDK to preload and show one interstitial at a time, reporting outcomes to the
 * base-class callbacks and an impression tracker. init reads the SDK key from manifest metadata
 * under a lock shared with FGLReceiver and stays idle when the AdApptr mediation flag is set.
 * loadNextAd creates a fresh dialog and caches the next ad received. showAd renders the cached ad
 * and then drops it, and the hide callback starts the next load.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;

public class AppLovin extends AdShowBase {

    private final static String TAG = "FGLSDK::AppLovin";

    /**
     * isInitialized is set once inside the lock; isReady is true only when a key is present and
     * mediation is off.
     */
    static Boolean isInitialized = false;
    static Boolean isReady = false;

    static AppLovinInterstitialAdDialog adDialog;
    /**
     * Non-null means an ad is ready to show; set by the load listener, cleared on load failure and
     * right after rendering.
     */
    static AppLovinAd cachedAd;

    static ImpressionTracker impressionTracker = null;

    public static void init(Context context) {

        Log.d(TAG, "init");
        adActivity = (Activity)context;
        // The shared lock makes the check-and-set atomic, so concurrent init calls initialize the
        // SDK only once.
        synchronized(FGLReceiver.mSync) {
            if (!isInitialized) {
                isInitialized = true;
                String app_id = null;
                try {
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    app_id = app.metaData.getString("applovin.sdk.key");
                } catch (Exception e) {
                }
                // Read separately with a default of false, so missing metadata leaves mediation
                // off.
                boolean bAdApptrMediationEnabled = false;
                try {
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    bAdApptrMediationEnabled = app.metaData.getBoolean("fgl.adapptr.enabled", false);
                } catch (Exception e) {
                }
                // The mediation flag wins: with a key present and the flag true, the SDK is not
                // initialized, isReady stays false, and every showAd reports "Not configured".
                if (app_id != null && bAdApptrMediationEnabled == false) {
                    Log.d(TAG, "initialize");
                    AppLovinSdk.initializeSdk(adActivity);
                    isReady = true;
                    loadNextAd();
                } else if(bAdApptrMediationEnabled){
                    Log.d(TAG, "backing off due to AdApptr mediation");
                } else {
                    Log.d(TAG, "not configured");
                }
            }
        }
    }

    public static void loadNextAd() {
        try {
            // A new dialog is created on every load, replacing the previous one, so the listeners
            // set in showAd attach to the dialog made alongside the cached ad.
            adDialog = AppLovinInterstitialAd.create(
                    AppLovinSdk.getInstance(adActivity.getApplicationContext()),
                    adActivity);
            AppLovinSdk.getInstance(adActivity)
                    .getAdService()
                    .loadNextAd(AppLovinAdSize.INTERSTITIAL,
                            new AppLovinAdLoadListener() {
                                public void adReceived(AppLovinAd ad) {
                                    Log.d(TAG, "adReceived");
                                    cachedAd = ad;
                                    // Qualified with the class name because, inside the listener,
                                    // the bare name would resolve to the listener's own
                                    // one-argument adReceived and not compile.
                                    AppLovin.adReceived(adActivity, "applovin");
                                }
                                public void failedToReceiveAd(int errorCode) {
                                    Log.d(TAG, "failedToReceiveAd");
                                    cachedAd = null;
                                    adFailed(adActivity, "applovin");
                                    // When this failure follows a preload started after adHidden,
                                    // the tracker has already been cleared and null is logged
                                    // against.
                                    AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", String.valueOf(errorCode));
                                    impressionTracker = null;
                                }
                            });
        } catch (Exception e) {
            Log.d(TAG, "exception in loadNextAd: " + e.toString());
            e.printStackTrace();
        }
    }

    public static void showAd(Context context) {

        Log.d(TAG, "showAd");
        if (! isInitialized) {
            init(context);
        }
        impressionTracker = AdsorbEvent.logImpression("interstitial", "applovin");
        // Checked before adActivity is updated, so the failure goes to the Activity stored by the
        // earlier init.
        if (!isReady) {
            Log.d(TAG, "not configured for this game");
            adFailed(adActivity, "applovin");
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not configured");
            impressionTracker = null;
            return;
        }

        adActivity = (Activity)context;
        // Each call that finds no cached ad starts a new load, with no in-flight check, and
        // replaces adDialog.
        if (cachedAd == null) {
            Log.d(TAG, "onAdFailedToLoad - Not Loaded");
            adFailed(adActivity, "applovin");
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not Loaded");
            impressionTracker = null;
            loadNextAd();
        }
        else {

            // Listeners are attached fresh for each show and read the static tracker when the
            // event fires, not when they are created.
            adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                public void adDisplayed(AppLovinAd ad) {
                    Log.d(TAG, "adDisplayed");
                    adShowing(adActivity, "applovin");
                    AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
                }
                public void adHidden(AppLovinAd ad) {
                    Log.d(TAG, "adHidden");
                    adSucceeded(adActivity, "applovin");
                    impressionTracker = null;
                    loadNextAd();
                }
            });

            adDialog.setAdClickListener(new AppLovinAdClickListener() {
                public void adClicked(AppLovinAd ad) {
                    Log.d(TAG, "adClicked");
                    // Qualified for the same reason as adReceived: the listener's own one-argument
                    // adClicked would otherwise shadow the base method.
                    AppLovin.adClicked(adActivity, "applovin");
                    AdsorbEvent.logEvent(impressionTracker, "ad_click");
                    PurchaseManager.reportAdIncome(adActivity, 0.01);
                }
            });

            adDialog.showAndRender(cachedAd);
            // Dropped right after rendering so the same ad is never shown twice; a showAd before
            // the post-close load completes reports "Not Loaded".
            cachedAd = null;
        }
    }
}
