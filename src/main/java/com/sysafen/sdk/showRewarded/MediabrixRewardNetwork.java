/*
 * Connects the MediaBrix video ad API to the SDK's reward-network contract, serving success and
 * helper rewarded videos plus an interstitial video through one MediaBrix listener. onCreate reads
 * manifest metadata, initializes the API and marks the network configured. Each load builds a
 * variable map and either fetches at once or, until onStarted reports the service up, sets a
 * pending flag that onStarted later drains. Loads run on the UI thread and shows on a briefly
 * delayed background thread, both under the shared FGLReceiver.mSync lock. MediaBrix callbacks
 * carry a zone string, which is matched against the interstitial, helper and success zones to
 * route ready, reward, close and unavailable events to the right listener, while per-kind
 * "reported" flags limit each event to one report per load or show.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One object is both the SDK-facing network and the MediaBrix event listener: onCreate passes this
 * to initialize, so the callbacks below read and clear the same flags the load and show methods
 * set.
 */
public class MediabrixRewardNetwork implements RewardNetwork, IAdEventsListener {

    private static final String CLASS_TAG = "FGLSDK::MediabrixRewardNetwork";

    /**
     * Set in onCreate, so it is null until then and holds whichever instance ran onCreate last.
     */
    static MediabrixRewardNetwork m_instance = null;
    public static MediabrixRewardNetwork getInstance() { return m_instance; }

    // support for interstitial

    public interface InterstitialAdListener {

        // Invoked when status of ad load is returned from the ad server.

        void onAdAvailabilityChanged(boolean adAvailable);

        // Invoked when the ad is dismissed by the user to notify the app to
        // resume operation.

        void onAdClosed();

        // Invoked when the ad begins to be shown to give the app a chance to
        // pause its operation before the ad covers the screen.

        void onAdShowing();
    }

    /**
     * Static, so it can be set before any instance exists; if it is set before onCreate configures
     * the network, onCreate requests an interstitial right away.
     */
    static InterstitialAdListener m_interstitialAdListener = null; // for interstitial video support

    public static void setInterstitialAdListener(InterstitialAdListener listener) {
        m_interstitialAdListener = listener;
    }

    // setup Mediabrix network

    public String name() { return "mediabrix"; }
    /**
     * Both answers are fixed and ignore the channel.
     */
    public String type(ChannelType channel) { return "video"; }
    public boolean providesGUI(ChannelType channel) { return true; }

    /**
     * Tag lists per channel; tags() returns an empty string for any channel other than these
     * three.
     */
    String m_successTags = "short,highvalue";
    String m_helperTags = "short,highvalue";
    String m_neutralTags = "short,highvalue";
    
    public String tags(ChannelType channel) {
        // Nested choice: Success gives m_successTags, Helper gives m_helperTags, Neutral gives
        // m_neutralTags, and anything else, including null, gives "".
        return channel == ChannelType.Success ? m_successTags : channel == ChannelType.Helper ? m_helperTags : channel == ChannelType.Neutral ? m_neutralTags : "";
    }

    /**
     * Empty until onCreate copies the manifest values. An ad target can become null when its
     * manifest key is absent, which is why each load checks for both null and empty.
     */
    String BASE_URL = "", APP_ID = "";
    String AD_TARGET_FLEX = "", AD_TARGET_VIEWS = "", AD_TARGET_REWARD = "";

    /**
     * Count of onCreate calls minus onDestroy calls, kept at zero or above, so API cleanup waits
     * for the last activity.
     */
    int m_activityCount;
    /**
     * Set only after initialize runs on an allowed device; while false, every load reports
     * unavailable and onResume does nothing.
     */
    boolean m_configured;
    /**
     * m_serviceRunning records whether this class last resumed (true) or paused (false) the API;
     * m_serviceStarted turns true in onStarted and nothing shown here clears it.
     */
    boolean m_serviceRunning, m_serviceStarted;
    /**
     * Activity from the most recent load of any kind; all three ad kinds share it for loading,
     * showing and income reporting.
     */
    Activity m_activity;

    @Override
    public void onCreate(Activity activity) {

        // Starting at null means a missing key or a failed lookup leaves the value null for the
        // checks below.
        String base_url = null, app_id = null;
        String ad_target_flex = null, ad_target_views = null, ad_target_reward = null;

        m_instance = this;

        try {
            // GET_META_DATA is needed for metaData to be filled. A lookup failure, or metaData
            // being null when the manifest has no meta-data, throws and is swallowed, leaving the
            // nulls in place.
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            base_url = app.metaData.getString("fgl.mediabrix.base_url");
            app_id = app.metaData.getString("fgl.mediabrix.app_id");
            ad_target_flex = app.metaData.getString("fgl.mediabrix.ad_target_flex");
            ad_target_views = app.metaData.getString("fgl.mediabrix.ad_target_views");
            ad_target_reward = app.metaData.getString("fgl.mediabrix.ad_target_reward");
        } catch (Exception e)  {
        }

        // Only the base URL and app id are required; a missing ad target disables just that ad
        // kind, because its load method checks it.
        if (base_url == null || app_id == null) {
            Log.d(CLASS_TAG, "missing parameters in manifest, error");
        } else {
            // we know the app to use
            // some older Kindle models are excluded from Mediabrix
            boolean bDisallow = false;
            try {
                // Exact, case-sensitive string matches on the manufacturer and model; on a listed
                // model the network is never configured, and any exception leaves bDisallow false.
                if (Build.MANUFACTURER.equals("Amazon")) {
                    String kindleModel = Build.MODEL;
                    if (kindleModel.equals("Kindle Fire") || kindleModel.equals("KFOT") || kindleModel.equals("KFTT") ||
                            kindleModel.equals("KFJWA") || kindleModel.equals("KFJWI")) {
                        bDisallow = true;
                    }
                    if (bDisallow)
                        Log.d(CLASS_TAG, "Disallow Mediabrix on kindle model: '" + kindleModel + "'");
                    else
                        Log.d(CLASS_TAG, "Allow Mediabrix on kindle model: '" + kindleModel + "'");
                }
            } catch (Exception e) {
            }

            if (!bDisallow) {
                // The fields are set only on this path, so on an excluded device they stay empty
                // and m_configured stays false.
                BASE_URL = base_url;
                APP_ID = app_id;
                AD_TARGET_FLEX = ad_target_flex;
                AD_TARGET_VIEWS = ad_target_views;
                AD_TARGET_REWARD = ad_target_reward;

                MediabrixAPI.getInstance().initialize(activity, BASE_URL, APP_ID, this);
                Log.d(CLASS_TAG, "initialized");
                m_configured = true;
                // An interstitial listener registered before onCreate gets its first load
                // immediately, with this activity.
                if (m_interstitialAdListener != null) {
                    Log.d(CLASS_TAG, "request interstitial now");
                    loadInterstitialAd(activity);
                }
            }
        }
        // Counted even when configuration failed, so that onDestroy calls stay balanced.
        m_activityCount++;
        Log.d(CLASS_TAG, "onCreate: activity count is " + m_activityCount);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(CLASS_TAG, "onDestroy");
        // The guard stops the count going below zero when onDestroy runs more often than onCreate.
        if (m_activityCount > 0)
            m_activityCount--;
        Log.d(CLASS_TAG, "onDestroy: activity count is " + m_activityCount);
        // Example: two onCreate calls give a count of 2; the first onDestroy lowers it to 1 and
        // does nothing more, and the second lowers it to 0 and calls the API's onDestroy.
        if (m_activityCount <= 0 && m_configured) {
            Log.d(CLASS_TAG, "last activity destroyed, clean up");
            MediabrixAPI.getInstance().onDestroy(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(CLASS_TAG, "onPause");
        synchronized (FGLReceiver.mSync) {
            // pauses while an ad is being fetched are ignored
            if (m_serviceRunning && m_serviceStarted && !m_fetchingSuccessAd && !m_fetchingHelperAd && !m_fetchingInterstitialAd) {
                m_serviceRunning = false;
                Log.d(CLASS_TAG, "onPause: do pause");
                MediabrixAPI.getInstance().onPause(activity);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(CLASS_TAG, "onResume");
        synchronized (FGLReceiver.mSync) {
            // m_serviceRunning starts false, so the first onResume after configuration resumes and
            // re-initializes with the stored URL and id; after that, only a pause that actually
            // ran allows another resume.
            if (m_configured && !m_serviceRunning) {
                m_serviceRunning = true;
                Log.d(CLASS_TAG, "onResume: do resume");
                MediabrixAPI.getInstance().onResume(activity);
                MediabrixAPI.getInstance().initialize(activity, BASE_URL, APP_ID, this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onBackPressed(Activity activity) { return false; }

    // support for success and helper video

    RewardNetworkListener m_listener;

    /**
     * Receives every success, helper and neutral result; while it is null those results are
     * dropped.
     */
    public void setListener(RewardNetworkListener listener) {
        m_listener = listener;
    }

    // support for success video

    HashMap<String, String> m_successVars;
    /**
     * LoadPending defers a fetch until onStarted; LoadResultReported allows one ready or
     * unavailable report per fetch; ShowResultReported allows one dismissal per show;
     * RewardReported allows one grant per show; fetching holds off onPause.
     */
    boolean m_successLoadPending, m_successLoadResultReported, m_successShowResultReported, m_successRewardReported, m_fetchingSuccessAd;
    //
    // Each ad type uses its own Mediabrix zone: success videos use AD_TARGET_REWARD,
    // helper videos use AD_TARGET_VIEWS and interstitial videos use AD_TARGET_FLEX.
    // The success and helper zones can be overridden by the "zone" network variable.
    //
    public void loadSuccessAd(Activity activity, String strAchievement, String strReward, boolean useGameGUI) {
        // Needs a configured network and a non-empty reward target; otherwise it reports
        // unavailable synchronously on the caller's thread.
        synchronized (FGLReceiver.mSync) {
            if (m_configured && AD_TARGET_REWARD != null && AD_TARGET_REWARD.length() != 0) {
                m_successVars = new HashMap<>();
                // The map goes unchanged as the variables of the MediaBrix load call.
                m_successVars.put("achievementText", strAchievement);
                m_successVars.put("rewardText", strReward);
                // Shared with the helper and interstitial paths, so whichever load ran last
                // decides the activity every later show uses.
                m_activity = activity;
                try {
                    // Optional "icon" network variable; a JSON error is swallowed and the ad loads
                    // without an icon.
                    JSONObject userVars = FGLReceiver.getSuccessNetworkVars(name());
                    if (userVars != null && userVars.has("icon"))
                        m_successVars.put("rewardIcon", userVars.getString("icon"));
                } catch (Exception e) {
                }
                Log.d(CLASS_TAG, "helper vars: " + m_successVars);
                // Before onStarted, the request is only marked pending and onStarted fetches it
                // later.
                if (m_serviceStarted) {
                    doFetchSuccessVideo();
                } else {
                    Log.d(CLASS_TAG, "service not started yet, wait on service to load success video");
                    m_successLoadPending = true;
                }
            } else {
                if (m_listener != null)
                    m_listener.successVideoUnavailable(this);
            }
        }
    }

    /**
     * Runs under the lock, from loadSuccessAd or onStarted, and does nothing unless a load has set
     * both the activity and the vars.
     */
    void doFetchSuccessVideo() {
        if (m_activity != null && m_successVars != null) {
            // Set before the load is posted, so onPause stays inert from here until onAdReady or
            // onAdUnavailable clears it.
            m_fetchingSuccessAd = true;
            // Each fetch gets a fresh tracker; the later show, grant, close and failure events for
            // this ad log against it.
            successImpressionTracker = AdsorbEvent.logImpression("rewarded", "mediabrix");
            MediabrixRewardNetwork network = this;
            // The load call runs on the UI thread, and the runnable takes the lock again because
            // it runs after this method returns.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (FGLReceiver.mSync) {
                        try {
                            // Reset per fetch so the coming ready or unavailable callback is
                            // reported exactly once.
                            m_successLoadResultReported = false;
                            Log.d(CLASS_TAG, "load success video");
                            // The "zone" network variable overrides AD_TARGET_REWARD; show and
                            // every callback repeat this lookup, so a var zone of "abc" loads
                            // "abc" and a later onAdReady("abc") matches the success branch.
                            String zone = AD_TARGET_REWARD;
                            try {
                                JSONObject userVars = FGLReceiver.getSuccessNetworkVars(name());
                                if (userVars != null && userVars.has("zone"))
                                    zone = userVars.getString("zone");
                            } catch (Exception e) {
                            }
                            MediabrixAPI.getInstance().load(m_activity, zone, m_successVars);
                        } catch (Exception e) {
                            // A failure inside the load call is reported as unavailable here, not
                            // through onAdUnavailable.
                            Log.d(CLASS_TAG, "exception loading success video: " + e.toString());
                            if (m_listener != null)
                                m_listener.successVideoUnavailable(network);
                        }
                    }
                }
            });
        }
    }

    /**
     * Null until the first success fetch, then replaced by each later one.
     */
    ImpressionTracker successImpressionTracker = null;

    /**
     * Returns at once; the MediaBrix show runs about 100 ms later on a new thread, using
     * m_activity from the last load rather than the activity argument, and nothing is shown if no
     * load has set it.
     */
    public void showSuccessAd(final Activity activity, final String tag) {
        // the actual show is delayed slightly on a background thread
        Thread showThread = new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is ignored and the show still goes ahead.
                    sleep(100);
                } catch (Exception e) {
                }
                synchronized (FGLReceiver.mSync) {
                    if (m_activity != null) {
                        Log.d(CLASS_TAG, "show success video");
                        // Both flags are reset so this show's close and reward are each reported
                        // once.
                        m_successShowResultReported = false;
                        m_successRewardReported = false;
                        // The caller's tag is logged with the present event.
                        AdsorbEvent.logEvent(successImpressionTracker, "reward_display_present", tag);
                        String zone = AD_TARGET_REWARD;
                        try {
                            JSONObject userVars = FGLReceiver.getSuccessNetworkVars(name());
                            if (userVars != null && userVars.has("zone"))
                                zone = userVars.getString("zone");
                        } catch (Exception e) {
                        }
                        // The zone comes from the same override rule the load used, so the show
                        // targets what was loaded.
                        MediabrixAPI.getInstance().show(m_activity, zone);
                    }
                }
            }};
        showThread.start();
    }

    // support for helper video

    HashMap<String, String> m_helperVars;
    boolean m_helperLoadPending, m_helperLoadResultReported, m_helperShowResultReported, m_helperRewardReported, m_fetchingHelperAd;

    public void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean useGameGUI) {
        // Needs a configured network and a non-empty views target; otherwise it reports helper
        // unavailable synchronously.
        synchronized (FGLReceiver.mSync) {
            if (m_configured && AD_TARGET_VIEWS != null && AD_TARGET_VIEWS.length() != 0) {
                m_helperVars = new HashMap<>();
                // Caption, entice text, reward and button label go to MediaBrix under these keys,
                // along with the optional icon and button settings from the helper network vars.
                m_helperVars.put("rescueTitle", strCaption);
                m_helperVars.put("enticeText", strEnticeText);
                m_helperVars.put("rewardText", strReward);
                m_helperVars.put("optinbuttonText", strButtonLabel);
                m_activity = activity;
                try {
                    JSONObject userVars = FGLReceiver.getHelperNetworkVars(name());
                    if (userVars != null && userVars.has("icon"))
                        m_helperVars.put("rewardIcon", userVars.getString("icon"));
                    // "useMBbutton" is passed through as a string exactly as the network variable
                    // holds it.
                    if (userVars != null && userVars.has("useMBbutton"))
                        m_helperVars.put("useMBbutton", userVars.getString("useMBbutton"));
                } catch (Exception e) {
                }
                Log.d(CLASS_TAG, "helper vars: " + m_helperVars);
                // Before onStarted, the request is only marked pending and onStarted fetches it
                // later.
                if (m_serviceStarted) {
                    doFetchHelperVideo();
                } else {
                    Log.d(CLASS_TAG, "service not started yet, wait on service to load helper video");
                    m_helperLoadPending = true;
                }
            } else {
                if (m_listener != null)
                    m_listener.helperVideoUnavailable(this);
            }
        }
    }

    /**
     * Same flow as the success fetch, but with helper vars, helper flags, helper tracker and the
     * views zone.
     */
    void doFetchHelperVideo() {
        if (m_activity != null && m_helperVars != null) {
            m_fetchingHelperAd = true;
            helperImpressionTracker = AdsorbEvent.logImpression("rewarded", "mediabrix");
            MediabrixRewardNetwork network = this;
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (FGLReceiver.mSync) {
                        try {
                            m_helperLoadResultReported = false;
                            Log.d(CLASS_TAG, "load helper video");
                            // The helper "zone" network variable overrides AD_TARGET_VIEWS, and
                            // the callbacks resolve the zone the same way.
                            String zone = AD_TARGET_VIEWS;
                            try {
                                JSONObject userVars = FGLReceiver.getHelperNetworkVars(name());
                                if (userVars != null && userVars.has("zone"))
                                    zone = userVars.getString("zone");
                            } catch (Exception e) {
                            }
                            MediabrixAPI.getInstance().load(m_activity, zone, m_helperVars);
                        } catch (Exception e) {
                            Log.d(CLASS_TAG, "exception loading helper video: " + e.toString());
                            // A failure inside the load call is reported as helper unavailable
                            // here.
                            if (m_listener != null)
                                m_listener.helperVideoUnavailable(network);
                        }
                    }
                }
            });
        }
    }

    ImpressionTracker helperImpressionTracker = null;

    /**
     * Returns at once; the show runs about 100 ms later on a new thread, using m_activity from the
     * last load.
     */
    public void showHelperAd(final Activity activity, final String tag) {
        // the actual show is delayed slightly on a background thread
        Thread showThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (Exception e) {
                }
                synchronized (FGLReceiver.mSync) {
                    if (m_activity != null) {
                        Log.d(CLASS_TAG, "show helper video");
                        // Both flags are reset so this show's close and reward are each reported
                        // once.
                        m_helperShowResultReported = false;
                        m_helperRewardReported = false;
                        // The caller's tag is logged with the helper present event.
                        AdsorbEvent.logEvent(helperImpressionTracker, "helper_display_present", tag);
                        String zone = AD_TARGET_VIEWS;
                        try {
                            JSONObject userVars = FGLReceiver.getHelperNetworkVars(name());
                            if (userVars != null && userVars.has("zone"))
                                zone = userVars.getString("zone");
                        } catch (Exception e) {
                        }
                        MediabrixAPI.getInstance().show(m_activity, zone);
                    }
                }
            }};
        showThread.start();
    }

    // support for neutral ads

    // neutral ads are not supported on Mediabrix
    public void loadNeutralAd(Activity activity, String strCaption, String strBody, boolean useGameGUI) {
        // The only neutral result ever reported is unavailable, sent synchronously.
        if (m_listener != null)
            m_listener.neutralVideoUnavailable(this);
    }

    // neutral ads are not supported on Mediabrix
    public void showNeutralAd(Activity activity, String tag) {
    }

    // support for interstitial video

    HashMap<String, String> m_interstitialVars;
    /**
     * No reward flag, since no path here grants a reward for an interstitial.
     */
    boolean m_interstitialLoadPending, m_interstitialLoadResultReported, m_interstitialShowResultReported, m_fetchingInterstitialAd;

    public void loadInterstitialAd(Activity activity) {
        synchronized (FGLReceiver.mSync) {
            // Needs a configured network and a non-empty flex target; otherwise the interstitial
            // listener hears availability false.
            if (m_configured && AD_TARGET_FLEX != null && AD_TARGET_FLEX.length() != 0) {
                m_interstitialVars = new HashMap<>();
                // Fixed title, not taken from any network variable.
                m_interstitialVars.put("title", "Watch this offer");
                m_activity = activity;
                Log.d(CLASS_TAG, "interstitial vars: " + m_interstitialVars);
                if (m_serviceStarted) {
                    doFetchInterstitialVideo();
                } else {
                    Log.d(CLASS_TAG, "service not started yet, wait on service to load interstitial video");
                    m_interstitialLoadPending = true;
                }
            } else {
                if (m_interstitialAdListener != null)
                    m_interstitialAdListener.onAdAvailabilityChanged(false);
            }
        }
    }

    void doFetchInterstitialVideo() {
        if (m_activity != null && m_interstitialVars != null) {
            // Unlike the other kinds, no impression tracker is created and no AdsorbEvent is
            // logged for interstitials.
            m_fetchingInterstitialAd = true;
            final MediabrixRewardNetwork network = this;
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (FGLReceiver.mSync) {
                        try {
                            m_interstitialLoadResultReported = false;
                            Log.d(CLASS_TAG, "load interstitial video");
                            // Always the flex target; interstitials have no zone override.
                            MediabrixAPI.getInstance().load(m_activity, AD_TARGET_FLEX, m_interstitialVars);
                        } catch (Exception e) {
                            Log.d(CLASS_TAG, "exception loading interstitial video: " + e.toString());
                            // Reports through the same once-only flag as onAdReady and
                            // onAdUnavailable, so one load never reports twice.
                            if (m_interstitialAdListener != null && !m_interstitialLoadResultReported) {
                                m_interstitialLoadResultReported = true;
                                m_interstitialAdListener.onAdAvailabilityChanged(false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows m_activity from the last load after about 100 ms on a new thread.
     */
    public void showInterstitialAd(final Activity activity) {
        // the actual show is delayed slightly on a background thread
        Thread showThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (Exception e) {
                }
                synchronized (FGLReceiver.mSync) {
                    if (m_activity != null) {
                        Log.d(CLASS_TAG, "show interstitial video");
                        m_interstitialShowResultReported = false;
                        MediabrixAPI.getInstance().show(m_activity, AD_TARGET_FLEX);
                    }
                }
            }};
        showThread.start();
        // onAdShowing fires right away on the caller's thread, before the delayed show runs, and
        // even when no activity is set.
        if (m_interstitialAdListener != null)
            m_interstitialAdListener.onAdShowing();
    }

    // service startup reporting

    public void onStarted(String status) {
        Log.d(CLASS_TAG, "onServiceStarted()");
        // Marks the service started and runs any deferred fetches in the order success, helper,
        // interstitial, each clearing its pending flag first so a deferred request is fetched
        // once.
        synchronized (FGLReceiver.mSync) {
            m_serviceStarted = true;
            if (m_successLoadPending) {
                m_successLoadPending = false;
                Log.d(CLASS_TAG, "fetch pending success video now");
                doFetchSuccessVideo();
            }
            if (m_helperLoadPending) {
                m_helperLoadPending = false;
                Log.d(CLASS_TAG, "fetch pending helper video now");
                doFetchHelperVideo();
            }
            if (m_interstitialLoadPending) {
                m_interstitialLoadPending = false;
                Log.d(CLASS_TAG, "fetch pending interstitial video now");
                doFetchInterstitialVideo();
            }
        }
    }

    // callbacks for on load

    @Override
    public void onAdReady(String target) {
        // Zones are resolved again on every callback so they match the override the load used; the
        // interstitial zone has no override.
        String successZone = AD_TARGET_REWARD, helperZone = AD_TARGET_VIEWS, interstitialZone = AD_TARGET_FLEX;
        try {
            JSONObject userVars = FGLReceiver.getSuccessNetworkVars(name());
            if (userVars != null && userVars.has("zone"))
                successZone = userVars.getString("zone");
        } catch (Exception e) {
        }
        try {
            JSONObject userVars = FGLReceiver.getHelperNetworkVars(name());
            if (userVars != null && userVars.has("zone"))
                helperZone = userVars.getString("zone");
        } catch (Exception e) {
        }
        Log.d(CLASS_TAG, "onAdReady(" + target + ")");
        // Order matters: interstitial is checked first, then helper, then success, and a target
        // matching none is ignored. Example: if success and helper both resolve to "z",
        // onAdReady("z") is treated only as a helper result.
        if (interstitialZone != null && interstitialZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                // Clearing the fetching flag lets onPause pause the API again.
                m_fetchingInterstitialAd = false;
                if (m_interstitialAdListener != null && !m_interstitialLoadResultReported) {
                    m_interstitialLoadResultReported = true;
                    m_interstitialAdListener.onAdAvailabilityChanged(true);
                }
            }
        } else if (helperZone != null && helperZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                m_fetchingHelperAd = false;
                if (m_listener != null && !m_helperLoadResultReported) {
                    m_helperLoadResultReported = true;
                    // helperVideoReady is the helper load's single result report for this fetch.
                    m_listener.helperVideoReady(this);
                }
            }
        } else if (successZone != null && successZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                m_fetchingSuccessAd = false;
                if (m_listener != null && !m_successLoadResultReported) {
                    m_successLoadResultReported = true;
                    // successVideoReady is the success load's single result report for this fetch.
                    m_listener.successVideoReady(this);
                }
            }
        }
    }

    @Override
    public void onAdRewardConfirmation(String target) {
        // Only the two rewarded kinds are checked; a reward for the flex zone is ignored.
        String successZone = AD_TARGET_REWARD, helperZone = AD_TARGET_VIEWS;
        try {
            JSONObject userVars = FGLReceiver.getSuccessNetworkVars(name());
            if (userVars != null && userVars.has("zone"))
                successZone = userVars.getString("zone");
        } catch (Exception e) {
        }
        try {
            JSONObject userVars = FGLReceiver.getHelperNetworkVars(name());
            if (userVars != null && userVars.has("zone"))
                helperZone = userVars.getString("zone");
        } catch (Exception e) {
        }
        Log.d(CLASS_TAG, "onAdRewardConfirmation(" + target + ")");
        // Helper is matched before success, as in the other callbacks.
        if (helperZone != null && helperZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                Log.d(CLASS_TAG, "grant reward for helper video");
                // showHelperAd resets this flag, so each show grants at most one reward.
                if (m_listener != null && !m_helperRewardReported) {
                    m_helperRewardReported = true;
                    m_listener.helperVideoRewardGranted(this);
                    AdsorbEvent.logEvent(helperImpressionTracker, "helper_grant");
                    // Reports the fixed amount 0.6 against the last load's activity after the
                    // grant.
                    PurchaseManager.reportAdIncome(m_activity, 0.6);
                }
            }
        } else if (successZone != null && successZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                Log.d(CLASS_TAG, "grant reward for success video");
                if (m_listener != null && !m_successRewardReported) {
                    // showSuccessAd resets this flag, so each show grants at most one reward.
                    m_successRewardReported = true;
                    m_listener.successVideoRewardGranted(this);
                    AdsorbEvent.logEvent(successImpressionTracker, "reward_grant");
                    // Same fixed 0.6 income report as the helper branch.
                    PurchaseManager.reportAdIncome(m_activity, 0.6);
                }
            }
        }
    }

    // callbacks for on show

    @Override
    public void onAdClosed(String target) {
        // Same zone resolution and branch order as onAdReady.
        String successZone = AD_TARGET_REWARD, helperZone = AD_TARGET_VIEWS, interstitialZone = AD_TARGET_FLEX;
        try {
            JSONObject userVars = FGLReceiver.getSuccessNetworkVars(name());
            if (userVars != null && userVars.has("zone"))
                successZone = userVars.getString("zone");
        } catch (Exception e) {
        }
        try {
            JSONObject userVars = FGLReceiver.getHelperNetworkVars(name());
            if (userVars != null && userVars.has("zone"))
                helperZone = userVars.getString("zone");
        } catch (Exception e) {
        }
        Log.d(CLASS_TAG, "onAdClosed(" + target + ")");
        if (interstitialZone != null && interstitialZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                // The show flag was reset in showInterstitialAd, so each show gives one
                // onAdClosed.
                if (m_interstitialAdListener != null && !m_interstitialShowResultReported) {
                    m_interstitialShowResultReported = true;
                    m_interstitialAdListener.onAdClosed();
                }
            }
        } else if (helperZone != null && helperZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                if (m_listener != null && !m_helperShowResultReported) {
                    m_helperShowResultReported = true;
                    // The dismissal is logged as a successful display on the helper tracker.
                    m_listener.helperVideoDismissed(this);
                    AdsorbEvent.logEvent(helperImpressionTracker, "helper_display_success");
                }
            }
        } else if (successZone != null && successZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                if (m_listener != null && !m_successShowResultReported) {
                    m_successShowResultReported = true;
                    // The dismissal is logged as a successful display on the success tracker.
                    m_listener.successVideoDismissed(this);
                    AdsorbEvent.logEvent(successImpressionTracker, "reward_display_success");
                }
            }
        }
    }

    @Override
    public void onAdUnavailable(String target) {
        // Same zone resolution and branch order as onAdReady.
        String successZone = AD_TARGET_REWARD, helperZone = AD_TARGET_VIEWS, interstitialZone = AD_TARGET_FLEX;
        try {
            JSONObject userVars = FGLReceiver.getSuccessNetworkVars(name());
            if (userVars != null && userVars.has("zone"))
                successZone = userVars.getString("zone");
        } catch (Exception e) {
        }
        try {
            JSONObject userVars = FGLReceiver.getHelperNetworkVars(name());
            if (userVars != null && userVars.has("zone"))
                helperZone = userVars.getString("zone");
        } catch (Exception e) {
        }
        Log.d(CLASS_TAG, "onAdUnavailable(" + target + ")");
        if (interstitialZone != null && interstitialZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                Log.d(CLASS_TAG, "no interstitial video available");
                // Clearing the fetching flag lets onPause pause the API again.
                m_fetchingInterstitialAd = false;
                if (m_interstitialAdListener != null && !m_interstitialLoadResultReported) {
                    m_interstitialLoadResultReported = true;
                    m_interstitialAdListener.onAdAvailabilityChanged(false);
                }
            }
        } else if (helperZone != null && helperZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                Log.d(CLASS_TAG, "no helper video available");
                m_fetchingHelperAd = false;
                if (m_listener != null && !m_helperLoadResultReported) {
                    m_helperLoadResultReported = true;
                    m_listener.helperVideoUnavailable(this);
                    // The failure is logged with the reason "Unavailable" on the tracker created
                    // by this fetch.
                    AdsorbEvent.logEvent(helperImpressionTracker, "helper_display_fail", "Unavailable");
                }
            }
        } else if (successZone != null && successZone.equals(target)) {
            synchronized (FGLReceiver.mSync) {
                Log.d(CLASS_TAG, "no success video available");
                m_fetchingSuccessAd = false;
                if (m_listener != null && !m_successLoadResultReported) {
                    m_successLoadResultReported = true;
                    m_listener.successVideoUnavailable(this);
                    // The failure is logged with the reason "Unavailable" on the success tracker
                    // created by this fetch.
                    AdsorbEvent.logEvent(successImpressionTracker, "reward_display_fail", "Unavailable");
                }
            }
        }
    }
}
