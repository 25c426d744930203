package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.purchase.PurchaseManager;

/**
 * Child class implementation of AdShowBase interface for Chartboost.
 *
 */
public class AdChartboost extends AdShowBase {

    private static final String TAG = "FGLSDK::AdChartboost";

    public static interface RewardedListener
    {
        public void onAdAvailabilityChanged(boolean available);
        public void onAdDismissed();
        public void onAdCompleted();
    }

    static Boolean isInitialized = false;
    static Boolean isConfigured = false;
    static Boolean isAttributionOnly = false;

    static ImpressionTracker impressionTracker = null;
    static RewardedListener rewardedListener = null;

    /**
     * Called to determine whether Chartboost will be used.
     *
     * @param context the current application context.
     */
    public static boolean isNeeded(Context context) {
        String strAppId = null;
        String strAppSignature = null;
        boolean bAttributionOnly = false;

        // Any failure here leaves both strings null, so isNeeded returns false rather than
        // throwing.
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            strAppId = app.metaData.getString("fgl.charboost.app_id");
            strAppSignature = app.metaData.getString("fgl.charboost.strAppSignature");
        } catch (Exception e) { }

        // Read in a separate try so a failure on the ID lookup cannot skip the attribution flag,
        // and vice versa; the default is false.
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            bAttributionOnly = app.metaData.getBoolean("fgl.charboost.attribution_only", false);
        } catch (Exception e) { }

        // Chartboost is used only when both the app ID and signature are present and
        // attribution-only is off; a missing metaData bundle or lookup failure is swallowed and
        // counts as absent.
        return (strAppId != null && strAppSignature != null && !bAttributionOnly);
    }

    /**
     *  Initializes third party SDK
     * @param context
     */
    public static void init(Context context)
    {
        Log.d(TAG, "init: " + context.getPackageName());
        // The cast requires an Activity; passing an application context throws ClassCastException
        // before any initialization happens.
        AdShowBase.adActivity = (Activity)context;

        if (!isInitialized)
        {
            String strAppId = null;
            String strAppSignature = null;
            boolean bAttributionOnly = false;
            boolean bHeyzapMediationEnabled = false;

            // Set before configuration is attempted, so a failed or skipped setup is never retried
            // on later calls; isConfigured stays false in that case.
            isInitialized = true;

            try
            {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                strAppId = app.metaData.getString("fgl.charboost.app_id");
                strAppSignature = app.metaData.getString("fgl.charboost.strAppSignature");
            } catch (Exception e)
            {
            }

            try
            {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                bAttributionOnly = app.metaData.getBoolean("fgl.charboost.attribution_only", false);
            }
            catch (Exception e)
            {
            }

            try
            {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                bHeyzapMediationEnabled = app.metaData.getBoolean("fgl.heyzap.mediation", false);
            }
            catch (Exception e)
            {
            }

            try
            {
                // Heyzap mediation takes precedence: when it is enabled Chartboost is never
                // started here, even with valid credentials.
                if (strAppId != null && strAppSignature != null && !bHeyzapMediationEnabled)
                {
                    // The delegate is installed after startWithAppId; all callbacks below route to
                    // AdShowBase and the shared impressionTracker.
                    Chartboost.startWithAppId(AdShowBase.adActivity, strAppId, strAppSignature);

                    Chartboost.setDelegate(new ChartboostDelegate()
                    {
                        @Override
                        public void didInitialize()
                        {
                            Log.d(TAG, "didInitialize");
                        }

                        // Called before requesting an interstitial
                        // Return true if you want to allow caching the interstitial
                        // Return false if you want to programmatically control the caching of the interstitial (you will need to call cacheInterstitial yourself)
                        @Override
                        public boolean shouldRequestInterstitial(String location)
                        {
                            Log.d(TAG, "shouldRequestInterstitial: " + (location == null ? "null" : location));
                            return true;
                        }

                        // Called before an interstitial will be displayed on the screen
                        // Return true if you want to allow the interstitial to be displayed
                        // Return false if you want to to programmatically control the interstitial (you will need to call showInterstitial yourself)
                        @Override
                        public boolean shouldDisplayInterstitial(String location)
                        {
                            Log.d(TAG, "shouldDisplayInterstitial: " + (location == null ? "null" : location));
                            return true;
                        }

                        //region Interstitial Delegate Methods

                        // Called when an interstitial has been cached
                        @Override
                        public void didCacheInterstitial(String location)
                        {
                            Log.d(TAG, "didCacheInterstitial: " + (location == null ? "null" : location));
                            // A cached interstitial is reported as received, which is what later
                            // lets showAd find hasInterstitial true.
                            AdShowBase.adReceived(AdShowBase.adActivity, "chartboost");
                        }

                        // Called when an interstitial has failed to come back from the server
                        @Override
                        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
                        {
                            Log.d(TAG, "didFailToLoadInterstitial: " + (location == null ? "null" : location) + " Error: " + error.name());
                            AdShowBase.adFailed(AdShowBase.adActivity, "chartboost");
                            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Error: " + error);
                            // The tracker is cleared after logging so a later callback cannot log
                            // against an impression that already failed.
                            impressionTracker = null;
                        }

                        // Called when an interstitial has been dismissed
                        @Override
                        public void didDismissInterstitial(String location)
                        {
                            Log.d(TAG, "didDismissInterstitial: " + (location == null ? "null" : location));
                            // Both dismiss and close report success, so one shown interstitial can
                            // produce two adSucceeded calls.
                            AdShowBase.adSucceeded(AdShowBase.adActivity, "chartboost");
                        }

                        // Called when an interstitial has been closed
                        @Override
                        public void didCloseInterstitial(String location)
                        {
                            Log.d(TAG, "didCloseInterstitial: " + (location == null ? "null" : location));
                            AdShowBase.adSucceeded(AdShowBase.adActivity, "chartboost");
                            // Only close clears the tracker; dismiss leaves it for the close event
                            // that follows.
                            impressionTracker = null;
                        }

                        // Called when an interstitial has been clicked
                        @Override
                        public void didClickInterstitial(String location)
                        {
                            Log.d(TAG, "didClickInterstitial: " + (location == null ? "null" : location));
                            AdShowBase.adClicked(AdShowBase.adActivity, "chartboost");
                            AdsorbEvent.logEvent(impressionTracker,"ad_click");
                            // Each click reports a fixed 0.01 of ad income.
                            PurchaseManager.reportAdIncome(adActivity, 0.01d);
                        }

                        // Called when an interstitial has been shown
                        @Override
                        public void didDisplayInterstitial(String location)
                        {
                            Log.d(TAG, "didDisplayInterstitial: " + (location == null ? "null" : location));
                            AdShowBase.adShowing(AdShowBase.adActivity, "chartboost");
                            AdsorbEvent.logEvent(impressionTracker,"ad_display_success");
                        }

                        //endregion

                        //region More Apps Delegate Methods

                        // Called before requesting the more apps page
                        // Return true if you want to allow the more apps page to load
                        // Return false if you want to programmatically control caching of the more apps page (You will need to call cacheMoreApps yourself)
                        @Override
                        public boolean shouldRequestMoreApps(String location)
                        {
                            // Returning false blocks the more-apps page from loading, so the empty
                            // more-apps callbacks below are not expected to fire.
                            return false;
                        }

                        // Called before the more apps page is displayed on screen
                        // Return true if you want to allow the more apps page to be displayed
                        // Return false if you want to programmatically control the display of the more apps page (You will need to call showMoreApps yourself)
                        @Override
                        public boolean shouldDisplayMoreApps(String location)
                        {
                            return false;
                        }

                        // Called when the more apps page has failed to load
                        @Override
                        public void didFailToLoadMoreApps(String s, CBError.CBImpressionError cbImpressionError)
                        {

                        }

                        // Called when the more apps page has successfully been cached
                        @Override
                        public void didCacheMoreApps(String location)
                        {
                        }

                        // Called after the more apps page has been dismissed
                        @Override
                        public void didDismissMoreApps(String location)
                        {
                        }

                        // Called after the more apps page has been closed.
                        @Override
                        public void didCloseMoreApps(String location)
                        {
                        }

                        // Called when the more apps page has been clicked
                        @Override
                        public void didClickMoreApps(String location)
                        {
                        }

                        // Called after the more apps page has been displayed on screen
                        @Override
                        public void didDisplayMoreApps(String location)
                        {
                        }

                        //endregion

                        @Override
                        public void didFailToRecordClick(String uri, CBError.CBClickError error)
                        {
                            // Called when a click could not be recorded; ignored here
                        }

                        //region Rewarded Video API

                        @Override
                        public boolean shouldDisplayRewardedVideo(String location)
                        {
                            Log.d(TAG, "shouldDisplayRewardedVideo: " + (location == null ? "null" : location));
                            // Rewarded videos are allowed on screen only while a listener is
                            // registered.
                            return rewardedListener != null;
                        }

                        @Override
                        public void didCacheRewardedVideo(String location)
                        {
                            Log.d(TAG, "didCacheRewardedVideo: " + (location == null ? "null" : location));
                            if (rewardedListener != null)
                            {
                                rewardedListener.onAdAvailabilityChanged(true);
                            }
                        }

                        @Override
                        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
                        {
                            Log.d(TAG, "didFailToLoadRewardedVideo: " + (location == null ? "null" : location));
                            if (rewardedListener != null)
                            {
                                rewardedListener.onAdAvailabilityChanged(false);
                            }
                        }

                        @Override
                        public void didDismissRewardedVideo(String location)
                        {
                            Log.d(TAG, "didDismissRewardedVideo: " + (location == null ? "null" : location));
                            if (rewardedListener != null)
                            {
                                rewardedListener.onAdDismissed();
                            }
                        }

                        @Override
                        public void didCloseRewardedVideo(String location)
                        {
                            Log.d(TAG, "didCloseRewardedVideo: " + (location == null ? "null" : location));
                            if (rewardedListener != null)
                            {
                                // Dismiss and close both forward onAdDismissed, so the listener
                                // may see it twice for one video.
                                rewardedListener.onAdDismissed();
                            }
                        }

                        @Override
                        public void didClickRewardedVideo(String location)
                        {
                            Log.d(TAG, "didClickRewardedVideo: " + (location == null ? "null" : location));
                        }

                        @Override
                        public void didCompleteRewardedVideo(String location, int reward)
                        {
                            Log.d(TAG, "didCompleteRewardedVideo: " + (location == null ? "null" : location));
                            if (rewardedListener != null)
                            {
                                rewardedListener.onAdCompleted();
                            }
                        }

                        @Override
                        public void didDisplayRewardedVideo(String location)
                        {
                            Log.d(TAG, "didDisplayRewardedVideo: " + (location == null ? "null" : location));
                        }

                        //endregion

                        @Override
                        public void willDisplayVideo(String location)
                        {
                            Log.d(TAG, "willDisplayVideo: " + (location == null ? "null" : location));
                        }
                    });

                    // onCreate runs after the delegate is set so lifecycle events reach it;
                    // configuration is marked only after every call above succeeds.
                    Chartboost.onCreate(AdShowBase.adActivity);
                    isConfigured = true;
                    // Attribution-only is recorded just on success; when set, onResume skips
                    // caching and showAd always fails.
                    isAttributionOnly = bAttributionOnly;
                    Log.d(TAG, "configured, attribution only: " + isAttributionOnly);
                }
                else if (bHeyzapMediationEnabled)
                {
                    Log.d(TAG, "backing off due to Heyzap mediation");
                }
                else
                {
                    Log.d(TAG, "not configured, app ID or signature not present");
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception configuring Chartboost: " + e.toString());
            }
        }
    }

    /**
     *  Should be called in onStart method of Activity
     * @param activity
     */
    public static void onStart(Activity activity)
    {
        // Lets onStart act as the entry point when init was not called earlier.
        if (!isInitialized)
        {
            init(activity);
        }

        if (isConfigured)
        {
            Log.d(TAG, "start");

            try
            {
                Chartboost.onStart(activity);
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception calling Chartboost.onStart: " + e.toString());
            }
        }
    }

    /**
     *  Should be called in onStop method of Activity
     * @param activity
     */
    public static void onStop(Activity activity)
    {
        if (isConfigured)
        {
            Log.d(TAG, "stop");

            try
            {
                Chartboost.onStop(activity);
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception calling Chartboost.onStop: " + e.toString());
            }
        }
    }

    /**
     *  Should be called in onPause method of Activity
     * @param activity
     */
    public static void onPause(Activity activity)
    {
        if (isConfigured)
        {
            Log.d(TAG, "stop");

            try
            {
                Chartboost.onPause(activity);
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception calling Chartboost.onPause: " + e.toString());
            }
        }
    }

    /**
     *  Should be called in onResume method of Activity
     * @param activity
     */
    public static void onResume(Activity activity)
    {
        if (isConfigured)
        {
            Log.d(TAG, "stop");

            try
            {
                Chartboost.onResume(activity);

                // Caching happens on every resume, but only when no ad is already cached for the
                // "Default" location, so repeat resumes do not request duplicates.
                if (!Chartboost.hasInterstitial("Default") && !isAttributionOnly)
                {
                    Log.d("AZSAF", "cache interstitial");

                    // Nested try so a caching failure does not skip the rewarded-video caching
                    // below.
                    try
                    {
                        Chartboost.cacheInterstitial("Default");
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "exception calling Chartboost.cacheInterstitial: " + e.toString());
                    }
                }

                if (!Chartboost.hasRewardedVideo("Default") && !isAttributionOnly)
                {
                    Log.d("AZSAF", "cache rewarded video");

                    try
                    {
                        Chartboost.cacheRewardedVideo("Default");
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "exception calling Chartboost.cacheRewardedVideo: " + e.toString());
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception calling Chartboost.onResume: " + e.toString());
            }
        }
    }

    /**
     *  Should be called in onBackPressed method of Activity
     * @param activity
     * @return true if Chartboost handled the back press
     */
    public static boolean onBackPressed(Activity activity)
    {
        // Returns false when Chartboost is not configured or throws, leaving the back press to the
        // caller.
        boolean result = false;

        if (isConfigured)
        {
            Log.d(TAG, "onBackPressed");

            try
            {
                result = Chartboost.onBackPressed();
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception calling Chartboost.onBackPressed: " + e.toString());
            }
        }

        return result;
    }

    public static void setRewardedListener(RewardedListener listener)
    {
        rewardedListener = listener;
    }

    /**
     * Called to display a Chartboost interstitial in the current activity context.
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

        // A new tracker is created on every call and replaces any earlier one, even when the show
        // then fails.
        impressionTracker = AdsorbEvent.logImpression("interstitial", "chartboost");

        AdShowBase.adActivity = (Activity)context;

        // The interstitial must be configured, not attribution-only and already cached; otherwise
        // the request fails at once without a load attempt.
        if (AdShowBase.adActivity != null && isConfigured && !isAttributionOnly && Chartboost.hasInterstitial("Default"))
        {
            // Show the interstitial
            AdShowBase.adActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Chartboost.showInterstitial("Default");
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "exception calling Chartboost.showInterstitial: " + e.toString());
                    }
                }
            });
        }
        else
        {
            Log.d(TAG, "onAdFailedToLoad - Not Loaded");
            AdShowBase.adFailed(AdShowBase.adActivity, "chartboost");
            
            // The failure reason separates a configured SDK with no cached ad from one that never
            // configured.
            if (isConfigured)
            {
                AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not Loaded");
            }
            else
            {
                AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not configured");

            }
            // Cleared on failure so late SDK callbacks do not log against this impression.
            impressionTracker = null;
        }
    }
}
