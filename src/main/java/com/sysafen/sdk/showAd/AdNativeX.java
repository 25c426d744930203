/*
 * Runs NativeX through the static MonetizationManager. init opens one session and, when it
 * succeeds, fetches the interstitial placement. interstitialListener turns fetch and show events
 * into the AdShowBase callbacks under the name "nativex". It tracks state in isReady and isShowing
 * and fetches again after each dismissal or failed show. The rewarded helpers only pass calls
 * through, while rewardedListener and the reward listener forward their events to the one
 * ExternalListener, when one is set. All state is static, so every caller shares one session and
 * one interstitial state.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.mraid.AdInfo;

/**
 * NativeX ads handler
 *	-- One session, opened in init when the meta-data "fgl.nativeX.app_id" is set
 *	-- Interstitials on their own placement, shown in showAd
 *	-- The rewarded placements of NativeXOfferwallNetwork, whose events go to its ExternalListener
 */

public class AdNativeX extends AdShowBase {
    private static final String TAG = "FGLSDK::" + "NativeX";
    /**
     * The placement name used for every interstitial fetch and show in this class.
     */
    static final String INTERSTITIAL_PLACEMENT = "Interstitial";

    /**
     * Receives the session result, the events of the rewarded placements and the redeemed rewards.
     */
    public interface ExternalListener {
        void createSessionCompleted(boolean success, boolean urlRedemptionEnabled, String userId);
        void onEvent(AdEvent event, AdInfo ad, String message);
        void onRedeem(RedeemRewardData rewardData);
    }

    static ExternalListener externalListener = null;
    /**
     * Set on the first init call whether or not the app id is present, so init never opens a
     * second session.
     */
    static boolean isInitialized = false;
    /**
     * Non-null only after a session was created successfully; showAd fetches again only when it is
     * set.
     */
    static String sessionUserId = null;
    /**
     * True from a FETCHED event until showAd uses the ad or a NO_AD or ERROR event arrives.
     */
    static boolean isReady = false;
    /**
     * True from showAd's show call until DISMISSED or a failure event ends that request.
     */
    static boolean isShowing = false;
    static ImpressionTracker impressionTracker = null;

    /**
     * Rewarded events are not handled here; without an external listener they are dropped.
     */
    final static MonetizationManager.AdEventListener rewardedListener = new MonetizationManager.AdEventListener() {
        @Override
        public void onEvent(AdEvent event, AdInfo ad, String message) {
            if (externalListener != null)
                externalListener.onEvent(event, ad, message);
        }
    };

    final static MonetizationManager.AdEventListener interstitialListener = new MonetizationManager.AdEventListener() {
        @Override
        public void onEvent(AdEvent event, AdInfo ad, String message) {
            Log.d(TAG, "interstitial event " + event + ": " + message);
            switch (event) {
                case FETCHED:
                    // Marks the interstitial ready for showAd, which clears this flag again before
                    // showing.
                    isReady = true;
                    adReceived(adActivity, "nativex");
                    break;

                case DISPLAYED:
                    AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
                    adShowing(adActivity, "nativex");
                    break;

                case DISMISSED:
                    // A dismissal ends the request as a success and releases its tracker.
                    isShowing = false;
                    impressionTracker = null;
                    adSucceeded(adActivity, "nativex");
                    // fetch the next interstitial
                    MonetizationManager.fetchAd(adActivity, INTERSTITIAL_PLACEMENT, interstitialListener);
                    break;

                case NO_AD:
                case ERROR:
                    // Outside a show, a failed fetch only marks the interstitial not ready; the
                    // next showAd then reports failure and fetches again.
                    isReady = false;
                    // only a failure while an ad is being shown ends the request
                    if (isShowing) {
                        isShowing = false;
                        AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", message);
                        impressionTracker = null;
                        adFailed(adActivity, "nativex");
                        // fetch the next interstitial
                        MonetizationManager.fetchAd(adActivity, INTERSTITIAL_PLACEMENT, interstitialListener);
                    }
                    break;
            }
        }
    };

    /**
     * Reads the NativeX app id from the manifest meta-data; a missing bundle or key gives null.
     */
    static String getAppId(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            return app.metaData.getString("fgl.nativeX.app_id");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the game is configured for NativeX.
     */
    public static boolean isNeeded(Context context) {
        return getAppId(context) != null;
    }

    public static void setExternalListener(ExternalListener listener) {
        externalListener = listener;
    }

    /**
     * Initialize the NativeX session once; a later call tells the external listener about a session
     * that is already open.
     *
     * @param context the activity context
     */
    public static void init(Context context) {
        // The activity is stored first, so even a repeated call updates where callbacks report.
        adActivity = (Activity) context;

        Log.d(TAG, "init: " + adActivity.getPackageName());

        if (isInitialized) {
            // A listener set after the session opened still learns the user id this way; an
            // unconfigured or failed session gives no callback here.
            if (sessionUserId != null && externalListener != null)
                externalListener.createSessionCompleted(true, false, sessionUserId);
            return;
        }
        // Set before the app id check, so an unconfigured app logs once and later calls return
        // early.
        isInitialized = true;

        String appId = getAppId(context);
        if (appId == null) {
            Log.d(TAG, "app id missing, not configured");
            return;
        }
        // Redeemed rewards go to whichever external listener is set when they arrive, not the one
        // set at registration.
        MonetizationManager.setRewardListener(new MonetizationManager.RewardListener() {
            @Override
            public void onRedeem(RedeemRewardData rewardData) {
                if (externalListener != null)
                    externalListener.onRedeem(rewardData);
            }
        });
        // The session is opened with the application context, while fetches use the stored
        // activity.
        MonetizationManager.createSession(context.getApplicationContext(), appId, new MonetizationManager.SessionListener() {
            @Override
            public void createSessionCompleted(boolean success, boolean urlRedemptionEnabled, String userId) {
                Log.d(TAG, "createSessionCompleted, success: " + success);
                if (success) {
                    sessionUserId = userId;
                    MonetizationManager.fetchAd(adActivity, INTERSTITIAL_PLACEMENT, interstitialListener);
                }
                // The external listener hears failures as well as successes, with NativeX's own
                // arguments.
                if (externalListener != null)
                    externalListener.createSessionCompleted(success, urlRedemptionEnabled, userId);
            }
        });
    }

    /**
     * The enum's toString() value is the placement name; the fetch result comes back through
     * rewardedListener.
     */
    public static void fetchRewardedAd(Activity activity, NativeXAdPlacement placement) {
        MonetizationManager.fetchAd(activity, placement.toString(), rewardedListener);
    }

    public static void fetchCustomRewardedAd(Activity activity, String placement) {
        MonetizationManager.fetchAd(activity, placement, rewardedListener);
    }

    /**
     * Shows an already fetched rewarded ad; its events come back through rewardedListener.
     */
    public static void showRewardedAd(Activity activity, NativeXAdPlacement placement) {
        MonetizationManager.showReadyAd(activity, placement.toString(), rewardedListener);
    }

    public static void showCustomRewardedAd(Activity activity, String placement) {
        MonetizationManager.showReadyAd(activity, placement, rewardedListener);
    }

    /**
     * Display an interstitial
     *
     * @param context the activity context
     */
    public static void showAd(Context context) {
        Log.d(TAG, "showAd");

        if (!isInitialized) {
            init(context);
        }
        adActivity = (Activity) context;

        // A tracker is created on every call, before readiness is checked, so each call is logged
        // as one request.
        impressionTracker = AdsorbEvent.logImpression("interstitial", "nativex");

        if (isReady) {
            // Clearing isReady before the show makes a second showAd during this one fail instead
            // of showing again.
            isReady = false;
            isShowing = true;
            // The result arrives through interstitialListener: DISPLAYED and DISMISSED, or NO_AD.
            MonetizationManager.showReadyAd(adActivity, INTERSTITIAL_PLACEMENT, interstitialListener);
        } else {
            Log.d(TAG, "no interstitial ready");
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not ready");
            impressionTracker = null;
            adFailed(adActivity, "nativex");
            // fetch again: nothing else follows a failed fetch
            if (sessionUserId != null)
                MonetizationManager.fetchAd(adActivity, INTERSTITIAL_PLACEMENT, interstitialListener);
        }
    }
}
