package com.sysafen.sdk;
import android.content.BroadcastReceiver;
import android.widget.RelativeLayout;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Every field is static, so every instance of this receiver, and any other code in the package,
 * reads and writes the same single copy of this state.
 */
public class FGLReceiver extends BroadcastReceiver
{
	// ** CONSTANTS
	
	/** The SDK version. Update when releasing a new version! */
	public static final String SDK_VERSION = "1.9.21";
	
	/** Shared preferences file name */
	public static final String FGL_PREFERENCES_FILE = "FGL_adsorb_preferences";
	public static final String GCM_PUSH_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	
	private static final String TAG = "FGLSDK::FGLReceiver";
	
	// ** MEMBERS
	
	/** The name of the profile as supplied by the game */
	static String mProfile = null;
	
	/** The ad placement the current Ad overlay view was requested for */
	static String mCurrentPlacement = "default";
	
	/** Lock-object for use when synchronizing */
	public static Object mSync = new Object();
	
	/**
	 * Starts false, so placement overlays are not allowed until something sets this flag.
	 */
	static boolean mPlacementOverlaysAllowed = false;
	
	/**
	 * Starts false; it is a one-way marker for whether the SDK version has already been logged in
	 * this process.
	 */
	static boolean mVersionLogged = false;

	
	
	/** Native Interstitial meta data */
	static boolean mInterstitialAdsAvailable = false;
	/**
	 * Starts true, so before any interstitial has been shown, none is treated as currently on
	 * screen.
	 */
	static boolean mInterstitialAdDismissed = true;
	static boolean mInterstitialAdFailed = false;
	/**
	 * While this is false, a false mInterstitialAdsAvailable means the status is not yet known,
	 * not that no ads exist.
	 */
	static boolean mInterstitialAdsStatusKnown = false;
	public static ImpressionTracker mInterstitialTracker;
	
	/** Native Rewarded meta data; Success */
	static HashMap<String, Boolean> mSuccessRewardedAdReady = new HashMap<String, Boolean>();
	/**
	 * These maps have String keys and Boolean values. A key with no entry returns null from get,
	 * and unboxing that null into a boolean throws, so check for the key or compare against
	 * Boolean.TRUE.
	 */
	static HashMap<String, Boolean> mSuccessRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardGranted = new HashMap<String, Boolean>();
	/**
	 * Null until an ad type is recorded for the success category.
	 */
	static String mSuccessRewardedAdType = null;
	
	/** Native Rewarded meta data; Helper */
	static HashMap<String, Boolean> mHelperRewardedAdReady = new HashMap<String, Boolean>();
	/**
	 * Same layout as the success maps. Keep the success, helper and neutral sets in step when
	 * adding or removing a state.
	 */
	static HashMap<String, Boolean> mHelperRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardGranted = new HashMap<String, Boolean>();
	static String mHelperRewardedAdType = null;
	
	/** Native Rewarded meta data; Neutral */
	static HashMap<String, Boolean> mNeutralRewardedAdReady = new HashMap<String, Boolean>();
	/**
	 * Neutral counterpart of the success and helper maps above.
	 */
	static HashMap<String, Boolean> mNeutralRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardGranted = new HashMap<String, Boolean>();
	static String mNeutralRewardedAdType = null;
	
	/** Reference to the currently displayed Ad overlay teaser, if any */
	static ActuallyFreeView mActuallyFreeView = null;
	
	/** Reference to the currently displayed dynamic Ad overlay teaser, if any */
	static RescueFromAdsSmallView mRescueTeaserView = null;
	
	/** Determines whether an AFL view is automatically displayed and if it's showing */
	static boolean mActuallyFreeViewAutoDisplayed = false;
	/**
	 * Tracks whether the auto-displayed view is on screen now, separately from whether it was
	 * auto-displayed at all.
	 */
	static boolean mActuallyFreeViewAutoShowing = false;
	
	/** Records which network was displayed if ads were shown */
	static String mDisplayedAdOverlayNetwork = null;
	
	/** Used to determine delay and frequency of ads */
	static boolean mStarted = false;
	
	/** Alternative start/stop reference for Unity */
	static boolean mRunning = false;
	
	/** Whether we can send events immediately, or hold and send on onResume */
	static boolean mGameCanReceiveEvents = false;
	
	/** Holds the total amount of virtual currency rewarded while the app is in the background */
	static int mPendingGrantedVirtualCurrency = 0;
	
	/** The time between retrieving legacy ads and auto showing a success ad */
	static int mConfiguredAdDelay = 0;
	
	/** Rating plea frequency */
	static int mConfiguredRatingPleaFrequency = -1;
	
	
	
	/** The time to suspend success ads after display */
	static int mConfiguredAdSuspensionHoursSuccess = 24;
	
	/** The time to suspend neutral ads after display */
	static int mConfiguredAdSuspensionHoursNeutral = 2;
	
	/** Settings for any local notifications to plant. Triggered automatically when going to background */
	static String mLocalNotificationTitle = null;
	static String mLocalNotificationMessage = null;
	/**
	 * The title and message stay null and the delay stays 0 until a local notification is
	 * configured.
	 */
	static int mLocalNotificationDelay = 0;
	
	/** Internal flag for Flurry initialization */
	static boolean mFlurryInitialized = false;
	
	/** The network-specific filters, for fine-grained targeting of ads */
	static HashMap<String, String> mSuccessNetworkFilters = new HashMap<String, String>();
	/**
	 * There is one filter map per ad category, keyed the same way as mSuccessNetworkFilters.
	 */
	static HashMap<String, String> mHelperNetworkFilters = new HashMap<String, String>();
	static HashMap<String, String> mNeutralNetworkFilters = new HashMap<String, String>();
	
	/** Network-specific variables to pass along to ad networks with no server-side configuration */
	static HashMap<String, JSONObject> mSuccessNetworkVars = new HashMap<String, JSONObject>();
	/**
	 * Holds one JSONObject of variables per String key for each category, in parallel with the
	 * filter maps.
	 */
	static HashMap<String, JSONObject> mHelperNetworkVars = new HashMap<String, JSONObject>();
	static HashMap<String, JSONObject> mNeutralNetworkVars = new HashMap<String, JSONObject>();
	
	// ** NEW VALUES PREPARED BY REQUEST FLOW
	
	/** Used to hold override values when automatic ad handling is being used */
	static String mAutoSuccessAchievement = null;
	/**
	 * Null means no override value has been prepared for that field.
	 */
	static String mAutoSuccessReward = null;
	static String mAutoHelperCaption = null;
	static String mAutoHelperEnticement = null;
	static String mAutoHelperReward = null;
	static String mAutoHelperButton = null;
	static String mAutoNeutralCaption = null;
	static String mAutoNeutralBody = null;
	
	/**
	 * All of these flags start false, so automatic loading, game GUI use and auto readiness are
	 * off until something sets them.
	 */
	static boolean mAutoLoadSuccessAds = false;
	static boolean mAutoLoadHelperAds = false;
	static boolean mAutoLoadNeutralAds = false;
	static boolean mAutoSuccessGameGUI = false;
	static boolean mAutoHelperGameGUI = false;
	static boolean mAutoNeutralGameGUI = false;
	static boolean mAutoSuccessAdReady = false;
	static boolean mAutoHelperAdReady = false;
	static boolean mAutoNeutralAdReady = false;
	
	/**
	 * Null when no timer is active. A cancelled java.util.Timer cannot schedule new tasks, so a
	 * new instance has to be assigned before reuse.
	 */
	static Timer mAutoLoadTimer = null;
	
	// ** LEGACY-SPECIFIC VALUES
	
	/** The legacy neutral ad type */
	static String mLegacyNeutralAdType = null;
	
	/** Flags indicating when ads are ready (any network) */
	static boolean mLegacySuccessAdReady = false;
	/**
	 * These legacy ready flags are kept separate from the mAuto*AdReady flags, and each category
	 * has its own flag.
	 */
	static boolean mLegacyHelperAdReady = false;
	static boolean mLegacyNeutralAdReady = false;
	
	/** Timer for auto-removing the Ad overlay when auto-detecting offline mode */
	static Timer mAutoRemoveActuallyFreeViewTimer = null;
	
	/** The timer for the active achievement */
	static Timer mLegacyAchievementTimer = null;
	
	/** The timestamp of when the timer was started */
	static long mLegacyAchievementTimestamp = 0;
	
	/** Flag when a server config has been received for this device */
	static boolean mLegacyServerConfigReceived = false;
	
	/** Configuration values for the opt-in dialog */
	static int mLegacyNumAdsBeforeAskingFirst = 5;
	/**
	 * With the defaults, the opt-in question first comes up after 5 ads, and is asked again after
	 * every further 15.
	 */
	static int mLegacyNumAdsBeforeAskingAgain = 15;
	
	/** If true, the next auto success ad will be shown, regardless of number of successes */
	static boolean mLegacyShowAdAfterOptinDismiss = false;
	
	// ** Dynamic Ad values
	/** Determines whether rescue from ads moves further in its flow when filling is not available */
	static boolean mLegacyMeasureRescueWithoutFill = false;

	// ** Push signup
	/** Root level view for the overlay's layout */
	static RelativeLayout mPushRootView = null;
	
	/** The view created for push signups */
	static PushSignupView mPushSignupView = null;
	
	/** True if the push signup screen has been removed once (and should not reappear) */
	static boolean mPushSignupRemoved = false;
	
	/** Indicates if the push signup screen is planned to be shown once the game is in the foreground */
	static boolean mPushSignupQueued = false;
	
	/** Indicates if the push intent has taken place (i.e. if we've opted in) */
	static boolean mPushChannelSet = false;
	
	/** Indicates if the push signup screen was dismissed through the Close button */
	static boolean mPushDismissedByUser = false;
	
	/** Prevents the push signup screen from reappearing */
	static boolean mPushSignupNoReopen = false;

	// ** Pre-roll Ads
	/** True if we can display pre-roll ads, false otherwise */
	static boolean mPrerollCanShowAds = false;
	
	/** mPrerollAdsAvailable is for *auto* showing Interstitial ads, while the mPrerollAdsReady flag is for Manually displaying Interstitial ads. */
	static boolean mPrerollAdsAvailable = false;
	static boolean mPrerollAdsReady = false;
	
	/**
	 * Starts false, so intent intercepts are enabled unless this is set.
	 */
	static boolean mDisableIntentIntercepts = false;
	
	/** The time of the last interstitial ad showing */
	static long mLastInterstitialTimestamp = 0;
	
	/** The Flurry API key, if set for the game */
	static String mFlurryApiKey = null;
	
	/** The auto-unblock time */
	static long m_adUnblockTime = 0L;
	
	/** Local storage of attribution events so they can be sent once the ad overlay system is ready */
	static HashMap<String, String> mAttributionMap = new HashMap<String, String>();
	
	/** hold ready status of ad overlays, to allow safe-calling of placement overlays */
	static HashMap<String, Boolean> mReadyAdOverlays = new HashMap<String, Boolean>();
	/**
	 * Banner readiness is kept in its own map, so a banner and an overlay can use the same key
	 * without overwriting each other.
	 */
	static HashMap<String, Boolean> mReadyAdBanners = new HashMap<String, Boolean>();
}
