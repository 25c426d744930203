/*
 * Wraps UnityAds as one ad source. init reads the app id, debug flag and mediation flags from the
 * app's manifest metadata, and starts UnityAds only when an id is present and no Heyzap,
 * Supersonic or AdApptr mediation flag is set; only then is isReady set. showAd and showRewardedAd
 * pick a zone and show only when isReady and UnityAds.canShow() agree. MyUnityAdsListener forwards
 * UnityAds callbacks to AdShowBase, the shared impressionTracker and the optional
 * rewardedListener. All state is static, and AdShowBase.adActivity is replaced by each init,
 * onResume, showAd and showRewardedAd call.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

/**
 * Child class implementation of AdShowBase interface for Unity.
 *
 */
public class AdUnity extends AdShowBase {

    private static final String TAG = "FGLSDK::AdUnity";

    /**
     * Fed by MyUnityAdsListener: fetch success or failure drives onAdAvailabilityChanged, and
     * onAdCompleted receives the inverse of the skipped flag.
     */
    public static interface RewardedListener
    {
        public void onAdAvailabilityChanged(boolean available);
        public void onAdCompleted(boolean rewarded);
    }

    /**
     * isReady becomes true only on the non-mediated path after UnityAds.init returns, and it gates
     * onResume, showAd and showRewardedAd. isInitialized only stops init from running twice.
     */
    static Boolean isReady = false;
    static Boolean isInitialized = false;

    /**
     * Holds the impression opened by the latest showAd, so the listener's callbacks can log
     * against it. It is cleared on a display failure or on hide.
     */
    static ImpressionTracker impressionTracker = null;
    static RewardedListener rewardedListener = null;

    /**
     * Initializes UnityAds unless another mediation SDK is enabled.
     *
     * @param context the current activity context.
     */
    public static void init(Context context)
    {
        Log.d(TAG, "init: " + context.getPackageName());

        try
        {
            // A context that is not an Activity throws here, before isInitialized is set. The
            // outer catch logs it, and a later call will retry init.
            AdShowBase.adActivity = (Activity)context;

            if (!isInitialized)
            {
                String appId = null;
                boolean isDebug = false;
                boolean bHeyzapMediationEnabled = false;
                boolean bSupersonicMediationEnabled = false;
                // Set before any metadata is read, so a missing id or a mediation back-off is
                // final and init never retries.
                isInitialized = true;

                try
                {
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    if (app.metaData.containsKey("fgl.unityads.app_id"))
                    {
                        // The app id may be stored either as a string or as an integer
                        appId = app.metaData.getString("fgl.unityads.app_id");
                        if (appId == null)
                        {
                            // The integer form is a fallback, and 0 counts as absent. For example,
                            // an integer entry of 42 becomes the id "42", while a missing or zero
                            // entry leaves appId null.
                            int nAppId = app.metaData.getInt("fgl.unityads.app_id", 0);
                            if (nAppId != 0)
                            {
                                appId = Integer.toString(nAppId);
                            }
                        }
                    }

                } catch (Exception e) {
                }

                // Each flag is read in its own try. A failure, such as missing metaData, leaves
                // only that flag at its default of false.
                try
                {
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    isDebug = app.metaData.getBoolean("fgl.unityads.debug", false);
                }
                catch (Exception e)
                {
                }

                try
                {
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    bHeyzapMediationEnabled = app.metaData.getBoolean("fgl.heyzap.mediation", false);
                    // Both mediation flags share one try, so if the first read throws, the
                    // Supersonic flag stays false.
                    bSupersonicMediationEnabled = app.metaData.getBoolean("fgl.supersonic.mediation", false);
                }
                catch (Exception e)
                {
                }

                boolean bAdApptrMediationEnabled = false;

                try
                {
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    bAdApptrMediationEnabled = app.metaData.getBoolean("fgl.adapptr.enabled", false);
                }
                catch (Exception e)
                {
                }

                if (appId != null)
                {
                    // Any one mediation flag is enough to skip UnityAds. isReady then stays false,
                    // so every later show call fails.
                    if (!bHeyzapMediationEnabled && !bSupersonicMediationEnabled && !bAdApptrMediationEnabled)
                    {
                        Log.d(TAG, "initialize");
                        UnityAds.init(adActivity, appId, new MyUnityAdsListener());

                        // The debug flag turns on both debug and test mode together.
                        if (isDebug)
                        {
                            Log.d(TAG, "set debug mode");
                            UnityAds.setDebugMode(true);

                            Log.d(TAG, "set test mode");
                            UnityAds.setTestMode(true);
                        }

                        Log.d(TAG, "ready");
                        // Readiness here means only that the SDK was started. Whether a video is
                        // actually loaded is checked later through UnityAds.canShow().
                        isReady = true;
                    }
                    else
                    {
                        if (bHeyzapMediationEnabled)
                        {
                            Log.d(TAG, "backing off due to Heyzap mediation");
                        }
                        else if (bAdApptrMediationEnabled)
                        {
                            Log.d(TAG, "backing off due to AdApptr mediation");
                        }
                        else if (bSupersonicMediationEnabled)
                        {
                            Log.d(TAG, "backing off due to Supersonic mediation");
                        }
                    }
                }
                else
                {
                    Log.d(TAG, "not configured");
                }

            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "exception initializing UnityAds: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     *
     * @param listener
     */
    public static void setRewardedListener(RewardedListener listener)
    {
        rewardedListener = listener;
    }

    /**
     * Passes the resumed activity to UnityAds.
     */
    public static void onResume(Context context)
    {
        try
        {
            // Before a successful init, the stored activity is left unchanged and UnityAds is not
            // touched.
            if (isReady)
            {
                Log.d(TAG, "onResume");
                AdShowBase.adActivity = (Activity)context;
                UnityAds.changeActivity(adActivity);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "exception initializing UnityAds: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Called to display a Unity video in the current activity context.
     *
     * @param context the current application context.
     */
    public static void showAd(Context context)
    {
        Log.d(TAG, "showAd");

        if (!isInitialized)
        {
            init(context);
        }

        // The impression is logged before the readiness check, so a not-ready attempt is still
        // recorded as a failed display.
        impressionTracker = AdsorbEvent.logImpression("interstitial", "unity");

        AdShowBase.adActivity = (Activity)context;

        // The interstitial zone is selected before canShow and show, so both apply to it.
        UnityAds.setZone("defaultZone");

        if (isReady && UnityAds.canShow())
        {
            Log.d(TAG, "ready, show");
            UnityAds.show();
        }
        else
        {
            Log.d(TAG, "ad isn't ready");
            AdShowBase.adFailed(AdShowBase.adActivity, "unity");

            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not Loaded");
            // Cleared so that later listener callbacks do not log against this failed impression.
            impressionTracker = null;
        }
    }

    /**
     * Unlike showAd, this does not call init, opens no impression and does not report to
     * AdShowBase on failure. It returns false unless the rewarded zone can be shown, and the
     * outcome then arrives through rewardedListener.
     */
    public static boolean showRewardedAd(Context context)
    {
        boolean retval = false;

        AdShowBase.adActivity = (Activity)context;

        UnityAds.setZone("rewardedVideoZone");

        if (isReady && UnityAds.canShow())
        {
            UnityAds.show();
            retval = true;
        }

        return retval;
    }

    /*
     * Forwards UnityAds callbacks to the ad state and the rewarded listener.
     */
    static class MyUnityAdsListener implements IUnityAdsListener
    {
        @Override
        public void onFetchCompleted()
        {
            Log.d(TAG, "onFetchCompleted");
            // A completed fetch is reported to AdShowBase as a received ad, and as availability to
            // any rewarded listener.
            AdShowBase.adReceived(AdShowBase.adActivity, "unity");
            if (rewardedListener != null)
            {
                rewardedListener.onAdAvailabilityChanged(true);
            }
        }

        @Override
        public void onFetchFailed()
        {
            Log.d(TAG, "onFetchFailed");
            AdShowBase.adFailed(AdShowBase.adActivity, "unity");
            if (rewardedListener != null)
            {
                rewardedListener.onAdAvailabilityChanged(false);
            }
            // Ends whatever impression showAd left open, marking it as no fill.
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "No fill");
            impressionTracker = null;
        }

        @Override
        public void onShow()
        {
            Log.d(TAG, "onShow");
            AdShowBase.adShowing(AdShowBase.adActivity, "unity");
            // This is the only callback that records a successful display on the current
            // impression.
            AdsorbEvent.logEvent(impressionTracker,"ad_display_success");
        }

        @Override
        public void onHide()
        {
            Log.d(TAG, "onHide");
            AdShowBase.adSucceeded(AdShowBase.adActivity, "unity");
            // Hiding completes the ad and drops the tracker, so the next showAd starts a fresh
            // impression.
            impressionTracker = null;
        }

        @Override
        public void onVideoStarted()
        {
            Log.d(TAG, "onVideoStarted");
        }

        @Override
        public void onVideoCompleted(String itemKey, boolean skipped)
        {
            Log.d(TAG, "onVideoCompleted, item: " + itemKey + ", skipped: " + skipped);
            if (rewardedListener != null)
            {
                // For example, skipped == true reports onAdCompleted(false), meaning no reward.
                rewardedListener.onAdCompleted(!skipped);
            }
        }
    }
}
