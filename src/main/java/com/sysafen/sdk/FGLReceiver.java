/*
 * Turns command intents from the game into SDK actions and sends SDK outcomes back to the game.
 * Commands arrive through onReceive or emulateReceive; both take mSync and call receive, which
 * picks one branch by the "command" extra. Ad, offer and network components call the static on...
 * callbacks, which update the shared static flags and per-filter maps under mSync and then
 * broadcast. The activity lifecycle hooks (onCreate, onStart, onResume, onPause, onStop) start
 * analytics sessions, timers, preloading and local notifications. Manifest meta-data such as
 * fgl.market and fgl.adsorb_profile, plus the FGL_adsorb_preferences file, decide which of these
 * flows run.
 */
package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mobileposse.client.sdk.core.CoreSDK;
import com.sysafen.enhance.notification.FGLLocalNotificationReceiver;
import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.enhance.pushnotifications.DeviceSharedObject;
import com.sysafen.enhance.pushnotifications.FGLADMMessageHandler;
import com.sysafen.enhance.pushnotifications.Fudi;
import com.sysafen.extensions.pushnotifications.FGLPushClientRegister;
import com.sysafen.extensions.referral.FGLReferral;
import com.sysafen.sdk.achievement.AchievementManager;
import com.sysafen.sdk.achievement.TalkChainAchievementNetwork;
import com.sysafen.sdk.crosspromo.CrossPromoClient;
import com.sysafen.sdk.incentive.IncentiveManager;
import com.sysafen.sdk.multiplayer.MultiplayerManager;
import com.sysafen.sdk.offerwall.OfferwallManager;
import com.sysafen.sdk.pokkt.FGLPokktManager;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.sysafen.sdk.showAd.AdAdMob;
import com.sysafen.sdk.showAd.AdAirpush;
import com.sysafen.sdk.showAd.AdOpera;
import com.sysafen.sdk.showAd.CommandShowAdHandler;
import com.sysafen.sdk.showRewarded.RewardNetwork;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;
import com.sysafen.sdk.specialoffer.SpecialOfferManager;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Every field is static, so every instance of this receiver, and any other code in the package,
 * reads and writes the same single copy of this state.
 *
 * Static hub that turns "command" intents from the game into SDK actions and reports ad state back
 * as "com.sysafen.ADSORB_EVENT" local broadcasts. All state lives in static fields, so it is shared by
 * every caller for the life of the process.
 *
 * Holds process-wide ad state shared between SDK callbacks; every handler shown locks mSync, so
 * updates to these static fields are serialized.
 *
 * Receiver for rewarded-ad events; all shared state is static, so every handler locks mSync before
 * reading or writing it.
 *
 * Relays SDK ad, offer, incentive and multiplayer callbacks to the game as local broadcasts with
 * action "com.sysafen.ADSORB_EVENT", where the "type" extra names the event. Most shared state is
 * static and guarded by mSync, so every method here works without an instance.
 *
 * Holds the SDK's process-wide ad and push state in static fields. Code that reads or writes the
 * rewarded-ad state, the timers or the preroll flags takes mSync first.
 */
public class FGLReceiver extends BroadcastReceiver
{
	// ** CONSTANTS
	
	/** The SDK version. Update when releasing a new version! */
	public static final String SDK_VERSION = "1.9.21";
	
	/** Shared preferences file name */
	public static final String FGL_PREFERENCES_FILE = "FGL_adsorb_preferences";
	/**
	 * Sender ID passed to FGLPushClientRegister.register and unregister on the Google Play route;
	 * every GCM registration and unregistration in this class uses this one value.
	 */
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
	 * Set from the allow_overlays extra of enterGameScreen. The push signup view is only offered
	 * on the main_menu screen while this is true.
	 */
	static boolean mPlacementOverlaysAllowed = false;
	
	/**
	 * Keeps onCreate from logging the SDK version more than once per process, even when several
	 * activities call onCreate.
	 */
	static boolean mVersionLogged = false;

	
	
	/** Native Interstitial meta data */
	static boolean mInterstitialAdsAvailable = false;
	/**
	 * Set false by showAd and true by onInterstitialAdDismissed. While this and
	 * mInterstitialAdFailed are both false, an interstitial counts as in progress, and
	 * enterGameScreen queues the push signup view instead of showing it.
	 */
	static boolean mInterstitialAdDismissed = true;
	/**
	 * Lets onInterstitialAdFailed send at most one failure broadcast per showAd; showAd clears it
	 * again.
	 */
	static boolean mInterstitialAdFailed = false;
	/**
	 * Becomes true after the first availability or failure callback. refreshState replays
	 * interstitial status only once this is set, so a game that asks early gets nothing for
	 * interstitials.
	 */
	static boolean mInterstitialAdsStatusKnown = false;
	/**
	 * Impression handle created when showInterstitialAd passes all its gates; it is public so
	 * other ad code can log against the same display opportunity.
	 */
	public static ImpressionTracker mInterstitialTracker;
	
	/** Native Rewarded meta data; Success */
	static HashMap<String, Boolean> mSuccessRewardedAdReady = new HashMap<String, Boolean>();
	/**
	 * Each rewarded map is keyed by filter name and notes that the matching event was already
	 * broadcast for that filter, so repeated SDK callbacks reach the game once. Load commands
	 * clear the ready and unavailable maps; show commands clear the dismissed, failed and granted
	 * maps.
	 */
	static HashMap<String, Boolean> mSuccessRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardGranted = new HashMap<String, Boolean>();
	/**
	 * Type string that the network reporting the last new success ad returned from
	 * RewardNetwork.type for the success channel.
	 */
	static String mSuccessRewardedAdType = null;
	
	/** Native Rewarded meta data; Helper */
	static HashMap<String, Boolean> mHelperRewardedAdReady = new HashMap<String, Boolean>();
	/**
	 * Helper-channel records, following the same once-per-filter rule and cleared by the same
	 * kinds of commands as the success maps.
	 */
	static HashMap<String, Boolean> mHelperRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardGranted = new HashMap<String, Boolean>();
	static String mHelperRewardedAdType = null;
	
	/** Native Rewarded meta data; Neutral */
	static HashMap<String, Boolean> mNeutralRewardedAdReady = new HashMap<String, Boolean>();
	/**
	 * Neutral-channel records, following the same once-per-filter rule as the success and helper
	 * maps.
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
	 * True while the views inserted by the legacy auto display are up; AutoRemoveAFViewTask
	 * removes them only if this is still true and clears it first.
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
	/**
	 * Only a non-null message arms a notification in onPause; a null title falls back to the app
	 * label inside armLocalNotification.
	 */
	static String mLocalNotificationMessage = null;
	/**
	 * Delay in seconds from the moment the app is paused; enableLocalNotification defaults it to
	 * 86400, one day.
	 */
	static int mLocalNotificationDelay = 0;
	
	/** Internal flag for Flurry initialization */
	static boolean mFlurryInitialized = false;
	
	/** The network-specific filters, for fine-grained targeting of ads */
	static HashMap<String, String> mSuccessNetworkFilters = new HashMap<String, String>();
	/**
	 * Filter maps for the helper and neutral channels, keyed by filter name with a network type as
	 * value. The filter commands edit them, and the ...ForAllFilters callbacks walk their keys.
	 */
	static HashMap<String, String> mHelperNetworkFilters = new HashMap<String, String>();
	static HashMap<String, String> mNeutralNetworkFilters = new HashMap<String, String>();
	
	/** Network-specific variables to pass along to ad networks with no server-side configuration */
	static HashMap<String, JSONObject> mSuccessNetworkVars = new HashMap<String, JSONObject>();
	/**
	 * Per-network JSON vars keyed by network name; the getters further down return an empty object
	 * for names with no entry.
	 */
	static HashMap<String, JSONObject> mHelperNetworkVars = new HashMap<String, JSONObject>();
	static HashMap<String, JSONObject> mNeutralNetworkVars = new HashMap<String, JSONObject>();
	
	// ** NEW VALUES PREPARED BY REQUEST FLOW
	
	/** Used to hold override values when automatic ad handling is being used */
	static String mAutoSuccessAchievement = null;
	/**
	 * Texts replayed by autoLoadRewardedAds on every automatic reload; the set...AdsAutoMode
	 * commands fill them from intent extras, and null values are passed on as they are.
	 */
	static String mAutoSuccessReward = null;
	static String mAutoHelperCaption = null;
	static String mAutoHelperEnticement = null;
	static String mAutoHelperReward = null;
	static String mAutoHelperButton = null;
	static String mAutoNeutralCaption = null;
	static String mAutoNeutralBody = null;
	
	/**
	 * Turned on by the set...AdsAutoMode commands, and for helper ads by onCreate on legacy
	 * profiles. Once on, the manual load command for that channel is ignored, and the channel
	 * reloads itself after a dismissal, a failure, or a change of filters or vars.
	 */
	static boolean mAutoLoadSuccessAds = false;
	static boolean mAutoLoadHelperAds = false;
	static boolean mAutoLoadNeutralAds = false;
	/**
	 * Whether the game draws its own UI for each auto-loaded channel; the neutral value is forced
	 * true when neither caption nor body was given.
	 */
	static boolean mAutoSuccessGameGUI = false;
	static boolean mAutoHelperGameGUI = false;
	static boolean mAutoNeutralGameGUI = false;
	/**
	 * Set true by each ...RewardedAdReady callback and false by the unavailable, dismissed and
	 * failed callbacks. autoLoadRewardedAds skips a channel while its flag is true, so a ready ad
	 * is not replaced by a reload.
	 */
	static boolean mAutoSuccessAdReady = false;
	static boolean mAutoHelperAdReady = false;
	static boolean mAutoNeutralAdReady = false;
	
	/**
	 * One-shot timer rather than a periodic one; startAutoLoadTimer replaces it, and each firing
	 * reloads the channels without arming itself again.
	 */
	static Timer mAutoLoadTimer = null;
	
	// ** LEGACY-SPECIFIC VALUES
	
	/** The legacy neutral ad type */
	static String mLegacyNeutralAdType = null;
	
	/** Flags indicating when ads are ready (any network) */
	static boolean mLegacySuccessAdReady = false;
	/**
	 * Legacy readiness flags for the legacy, legacy_iap and autorescue profiles. The ready
	 * callbacks set them; the unavailable callbacks, or the code that is about to show that ad,
	 * clear them.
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
	 * Value written to adsorb_legacy_ads_remaining after a remove-ads prompt is refused,
	 * dismissed, failed or rewarded, so the next prompt comes this many interstitials later.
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
	/**
	 * Set by onInterstitialAdsReady. A preroll is attempted only when this, mPrerollAdsAvailable
	 * and mPrerollCanShowAds are all true.
	 */
	static boolean mPrerollAdsReady = false;
	
	/**
	 * When true, interceptIntent returns false for every intent; it changes only through
	 * disableIntentIntercepts.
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
	 * Banner counterpart of mReadyAdOverlays: the keys are network names that reported ready, and
	 * only whether the map is empty is ever broadcast to the game.
	 */
	static HashMap<String, Boolean> mReadyAdBanners = new HashMap<String, Boolean>();

  /**
   * Dispatches one command intent; its callers normally hold mSync. A missing extras bundle or
   * command extra makes it return without doing anything. refreshState and executeCommand run for
   * every profile; legacy and legacy_iap then accept only showAd, and autorescue drops rewarded-ad
   * setup commands. Each branch catches its own exceptions, so a failing command only logs.
   */
  public static void receive(final Context context, Intent intent) {
    Log.d("FGLSDK::FGLReceiver", "Received intent");

    String command = null;
    // getExtras returns null when the intent carries no extras; the exception that follows is
    // swallowed and command stays null, so nothing runs.
    try {
      command = intent.getExtras().getString("command");
    } catch (Exception e) {
    }
    if (command != null) {
      Log.d("FGLSDK::FGLReceiver", "Command is " + command);

      // refreshState means the game is now listening: later events go straight out, current
      // interstitial, overlay and banner status is replayed, and any currency earned in the
      // meantime is flushed.
      if (command.equals("refreshState")) {
        // game can now receive status events
        mGameCanReceiveEvents = true;

        // refresh the state of interstitial ads, ad overlays and banners
        try {
          // Nothing is replayed for interstitials until a callback has set the status; an
          // available status sends onInterstitialAdsAvailable, and otherwise
          // onInterstitialAdFailed is sent.
          if (mInterstitialAdsStatusKnown) {
            Log.d("FGLSDK::FGLReceiver", "report interstitial ads status");
            if (mInterstitialAdsAvailable)
              LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onInterstitialAdsAvailable"));
            else
              LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onInterstitialAdFailed"));
          }
        } catch (Exception e) {
        }
        try {
          Log.d("FGLSDK::FGLReceiver", "report ad overlay status");
          // Readiness is reported for overlays as a whole: any ready overlay network gives
          // onAdOverlayReady, none gives onAdOverlayUnavailable.
          if (!mReadyAdOverlays.isEmpty()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onAdOverlayReady"));
          } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onAdOverlayUnavailable"));
          }
        } catch (Exception e) {
        }
        try {
          Log.d("FGLSDK::FGLReceiver", "report ad banner status");
          if (!mReadyAdBanners.isEmpty()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onAdBannerReady"));
          } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onAdBannerUnavailable"));
          }
        } catch (Exception e) {
        }

        // report any pending granted virtual currency
        if (mPendingGrantedVirtualCurrency > 0) {
          Log.d("FGLSDK::FGLReceiver", "virtual currency accumulated, amount: " + mPendingGrantedVirtualCurrency);
          // The total is sent on a Timer thread 200 ms later. The task reads and zeroes it in one
          // step under mSync. Example: grants of 30 and 20 while the game was not listening
          // produce a single broadcast with amount 50.
          Timer reportCurrencyTimer = new Timer();
          reportCurrencyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              synchronized (FGLReceiver.mSync) {
                // report the granted virtual currency
                Log.d("FGLSDK::FGLReceiver", "report granted virtual currency, amount: " + mPendingGrantedVirtualCurrency);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onVirtualCurrencyGranted").putExtra("amount", mPendingGrantedVirtualCurrency));
                // reset the accumulated amount
                mPendingGrantedVirtualCurrency = 0;
              }
            }
          }, 200);
        }

        // trigger the offerwall refresh process
        OfferwallManager.refreshOfferwallStatus(context);
      }
      // check for executeCommand
      else if (command.equals("executeCommand")) {
        // The params extra is parsed as JSON; a missing, empty or unparsable string becomes an
        // empty object. The same name and object then go to AchievementManager and
        // OfferwallManager in that order, and a context that is not an Activity fails the cast and
        // is logged.
        try {
          String name = intent.getStringExtra("name");
          JSONObject json;
          String jsonString = intent.getStringExtra("params");
          if (jsonString != null && jsonString.length() != 0) {
            try {
              json = new JSONObject(jsonString);
            } catch (Exception e) {
              Log.d("FGLSDK::FGLReceiver", "error parsing json for executeCommand: " + e.toString());
              e.printStackTrace();
              json = new JSONObject();
            }
          } else
            json = new JSONObject();
          AchievementManager.executeCommand((Activity) context, name, json);
          OfferwallManager.executeCommand((Activity) context, name, json);
        } catch (Exception e) {
          Log.d("FGLSDK::FGLReceiver", "error processing executeCommand: " + e.toString());
          e.printStackTrace();
        }
      }
      // in legacy mode, only showAd is handled
      else if ((!getProfile(context).equals("legacy") && !getProfile(context).equals("legacy_iap")) || command.equals("showAd")) {
        // for autorescue, ignore commands related to rewarded ads
        if (getProfile(context).equals("autorescue") && (command.equals("rewardedAdSetupComplete") || command.startsWith("filter") || command.contains("Rewarded") || command.contains("AutoMode"))) {
          // Autorescue drops any command that is rewardedAdSetupComplete, starts with filter, or
          // contains Rewarded or AutoMode. For example, setRewardedHelperAdVars and
          // filterNeutralAdByType both end here with only a log line.
          Log.d("FGLSDK::FGLReceiver", "autorescue mode - ignore " + command);
        }
        // check for interstitial ad commands
        else if (command.equals("showAd")) {
          // showAd decides whether a rating prompt comes first, clears the interstitial outcome
          // flags, and then shows the prompt or calls showInterstitialAd directly. A null context
          // does nothing.
          if (context != null) {
            // determine if the in-app rating prompt should be shown before the ad
            final SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
            boolean bShowRatingPrompt = false;
            String strPackageName = null, strMarket = null;
            // remember that an ad was displayed at least once this install
            if (!prefs.getBoolean("adsorb_ad_displayed", false)) {
              // adsorb_ad_displayed is written once per install, the first time showAd runs, and
              // is never set back to false here.
              prefs.edit().putBoolean("adsorb_ad_displayed", true).commit();
            }
            // The prompt is considered only if the user never accepted one, the frequency is above
            // 0, the market is googleplay or amazon, and at least that many interstitials were
            // dismissed since the last decline. Example: a frequency of 3 with adsorb_rating_ads
            // at 3 turns the prompt on; a count of 2 does not.
            try {
              // is the user known to have rated already?
              if (!prefs.getBoolean("adsorb_is_rated", false)) {
                // is rating plea enabled?
                int nRatingFrequency = 0;
                try {
                  // strPackageName is set only here; if this lookup throws before the assignment,
                  // it stays null and the prompt is skipped further down.
                  strPackageName = context.getPackageName();
                  ApplicationInfo app = context.getPackageManager().getApplicationInfo(strPackageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                  if (app.metaData != null)
                    nRatingFrequency = app.metaData.getInt("fgl.rating_plea_frequency");
                } catch (Exception e) {
                }
                // A server-configured frequency of 0 or more replaces the manifest value; the
                // initial -1 means the server sent none.
                if (mConfiguredRatingPleaFrequency >= 0)
                  nRatingFrequency = mConfiguredRatingPleaFrequency;
                // determine the market
                try {
                  ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                  if (app.metaData != null)
                    strMarket = app.metaData.getString("fgl.market");
                } catch (Exception e) {
                }
                // rating prompts only support the Google Play and Amazon Appstore platforms
                if (nRatingFrequency > 0 && strMarket != null && (strMarket.equals("googleplay") || strMarket.equals("amazon"))) {
                  // is it time yet?
                  int nInterstitialCount = prefs.getInt("adsorb_rating_ads", 0);
                  if (nInterstitialCount >= nRatingFrequency) {
                    // looks like it's time to rate
                    bShowRatingPrompt = true;
                    Log.d("FGLSDK::FGLReceiver", nInterstitialCount + "/" + nRatingFrequency + " ads, time to show rating prompt");
                  } else
                    Log.d("FGLSDK::FGLReceiver", nInterstitialCount + "/" + nRatingFrequency + " ads, not time for the rating prompt yet");
                }
              }
            } catch (Exception e) {
            }

            // now wait and see if the user dismissed the ad or if it failed
            mInterstitialAdDismissed = false;
            // Both flags go false before either the prompt or the ad starts, so the dismissed and
            // failed callbacks each report once for this showAd, and enterGameScreen queues the
            // push signup view meanwhile.
            mInterstitialAdFailed = false;

            // show ad functionality
            if (bShowRatingPrompt && strMarket != null && strPackageName != null && context instanceof Activity && AdsorbUtils.hasInternetConnectivity(context)) {
              // The prompt also needs an Activity context and a network connection; when either is
              // missing the ad is shown directly.
              try {
                final Context finalContext = context;
                final Activity finalActivity = (Activity) context;
                final String finalRatingUrl;
                // The amazon market gets the Amazon store link; the only other market allowed this
                // far is googleplay, which gets the Play Store details link.
                if (strMarket.equals("amazon")) {
                  finalRatingUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + strPackageName;
                } else // default case, google play
                {
                  finalRatingUrl = "https://play.google.com/store/apps/details?id=" + strPackageName;
                }

                // The dialog is built on the UI thread, so receive returns at once and the ad is
                // shown later from a button handler.
                finalActivity.runOnUiThread(new Runnable() {
                  public void run() {
                    AlertDialog.Builder moreGamesBuilder = new AlertDialog.Builder(finalActivity);
                    moreGamesBuilder.setTitle("Rate this game");
                    moreGamesBuilder.setMessage("Give it five stars to help us build more great games for free!");
                    // One rating impression is logged when the dialog is built, and the accept or
                    // decline is logged against it.
                    final ImpressionTracker impressionTracker = AdsorbEvent.logImpression(mCurrentPlacement, "rating");
                    moreGamesBuilder.setNeutralButton("RATE NOW!", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // set it to rated regardless of whether the open url succeeds or fails
                        Log.d("FGLSDK::FGLReceiver", "rating accepted");
                        // Accepting marks the game as rated before the store opens, so the prompt
                        // does not come back even if opening the store fails.
                        prefs.edit().putBoolean("adsorb_is_rated", true).commit();
                        AdsorbEvent.logEvent(impressionTracker, "rating_accept");
                        try {
                          Uri uri = Uri.parse(finalRatingUrl);
                          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                          finalContext.startActivity(intent);
                          // Reached only when startActivity did not throw. The interstitial is not
                          // shown in this case; the dismissal report stands in for it and also
                          // adds one to the rating counter.
                          onInterstitialAdDismissed(finalContext);
                        } catch (Exception e) {
                          Log.d("FGLSDK::FGLReceiver", "exception while opening the rating URL: " + e.toString());
                        }
                      }
                    });
                    // Declining and backing out below have the same effect: the rating count
                    // restarts at 0 and the interstitial is shown as if no prompt had appeared.
                    moreGamesBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        Log.d("FGLSDK::FGLReceiver", "rating declined");
                        // reset the interstitial counter for next time
                        prefs.edit().putInt("adsorb_rating_ads", 0).commit();
                        AdsorbEvent.logEvent(impressionTracker, "rating_decline");
                        // continue on to show the ad
                        showInterstitialAd(context);
                      }
                    });
                    moreGamesBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                      @Override
                      public void onCancel(DialogInterface dialog) {
                        Log.d("FGLSDK::FGLReceiver", "backed out of rating prompt");
                        // reset the interstitial counter for next time
                        prefs.edit().putInt("adsorb_rating_ads", 0).commit();
                        AdsorbEvent.logEvent(impressionTracker, "rating_decline");
                        // continue on to show the ad
                        showInterstitialAd(context);
                      }
                    });
                    AlertDialog moreGamesDialog = moreGamesBuilder.create();
                    // Touching outside does not close the prompt, so it ends only through a button
                    // or the back key.
                    moreGamesDialog.setCanceledOnTouchOutside(false);
                    moreGamesDialog.show();
                  }
                });
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception while building rating prompt: " + e.toString());
                // reset the interstitial count and proceed to show the ad
                prefs.edit().putInt("adsorb_rating_ads", 0).commit();
                showInterstitialAd(context);
              }
            } else {
              // just show the ad
              showInterstitialAd(context);
            }
          }
        }
        // check for offerwall commands
        else if (command.equals("showOfferwall")) {
          try {
            OfferwallManager.showOfferwall((Activity) context);
          } catch (Exception e) {
            Log.e("FGLSDK::FGLReceiver", "exception executing showOfferwall: " + e.toString());
            e.printStackTrace();
          }
        }
        // check for special offer commands
        else if (command.equals("showSpecialOffer")) {
          // With no optinReward extra, the special offer is shown directly. With one, a dialog
          // first names that reward, and it offers the extra gift only if SpecialOfferManager
          // reports an ad ready.
          try {
            if (context != null && context instanceof Activity) {
              String optinReward = null;
              if (intent.hasExtra("optinReward")) {
                optinReward = intent.getStringExtra("optinReward");
              }
              if (optinReward == null || optinReward.length() == 0) {
                Log.d("FGLSDK::FGLReceiver", "showSpecialOffer: show offer");
                SpecialOfferManager.showAd();
              } else {
                final String finalOptinReward = optinReward;
                if (SpecialOfferManager.isAdReady()) {
                  // The impression uses present_offer as placement and the ready network's name,
                  // and the accept or refuse answer is logged against it.
                  final ImpressionTracker specialOfferTracker = AdsorbEvent.logImpression("present_offer", SpecialOfferManager.getReadyNetworkName());
                  Log.d("FGLSDK::FGLReceiver", "showAd: show opt-in with reward");
                  final Activity activity = (Activity) context;
                  activity.runOnUiThread(new Runnable() {
                    public void run() {
                      AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);

                      alertbox.setTitle("Get a bonus gift!");
                      alertbox.setMessage("You have been granted " + finalOptinReward + "! Would you like to claim an extra FREE gift?");
                      alertbox.setNeutralButton("Claim gift now!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                          Log.d("FGLSDK::FGLReceiver", "user accepted to show special offer");
                          AdsorbEvent.logEvent(specialOfferTracker, "accept");
                          SpecialOfferManager.showAd();
                        }
                      });
                      alertbox.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          Log.d("FGLSDK::FGLReceiver", "user opted out of special offer");
                          AdsorbEvent.logEvent(specialOfferTracker, "refuse");
                        }
                      });
                      alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                          Log.d("FGLSDK::FGLReceiver", "user cancelled special offer dialogue");
                          AdsorbEvent.logEvent(specialOfferTracker, "refuse");
                        }
                      });
                      AlertDialog alertDialog = alertbox.create();
                      alertDialog.setCanceledOnTouchOutside(false);
                      alertDialog.show();
                    }
                  });
                }
                // no special offer is ready, just show the reward confirmation dialog
                else {
                  Log.d("FGLSDK::FGLReceiver", "showSpecialOffer: no special offer is ready, just show reward confirmation");
                  final Activity activity = (Activity) context;
                  activity.runOnUiThread(new Runnable() {
                    public void run() {
                      AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);

                      alertbox.setTitle("Reward granted!");
                      alertbox.setMessage("You have been granted " + finalOptinReward + "!");
                      // Both Ok and cancel do nothing more; this dialog only confirms the reward.
                      alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                      });
                      alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                      });
                      AlertDialog alertDialog = alertbox.create();
                      alertDialog.setCanceledOnTouchOutside(false);
                      alertDialog.show();
                    }
                  });
                }
              }
            } else {
              Log.e("FGLSDK::FGLReceiver", "showSpecialOffer: error, context must be an Activity");
            }
          } catch (Exception e) {
            Log.e("FGLSDK::FGLReceiver", "exception executing showSpecialOffer: " + e.toString());
            e.printStackTrace();
          }
        }
        // check for more games command
        else if (command.equals("moreGames")) {
          // The "wildtangent" market shows a full-screen image view instead. For other markets
          // CrossPromoClient gets the first try, and the web catalog in showMoreGames is used when
          // it returns false.
          String strMarket = null;
          try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (app.metaData != null)
              strMarket = app.metaData.getString("fgl.market");
          } catch (Exception e) {
          }
          if (strMarket != null && strMarket.equalsIgnoreCase("wildtangent"))
            insertWildTangentView(context);
          else {
            if (!CrossPromoClient.getInstance().showMoreGames())
              showMoreGames(context);
          }
        }
        // check for newsletter command
        else if (command.equals("newsletter")) {
          // The newsletter and actuallyFree commands use the same market switch, with the image
          // view as the "wildtangent" path.
          String strMarket = null;
          try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (app.metaData != null)
              strMarket = app.metaData.getString("fgl.market");
          } catch (Exception e) {
          }
          if (strMarket != null && strMarket.equalsIgnoreCase("wildtangent"))
            insertWildTangentView(context);
          else
            subscribeToNewsletter(context);
        }
        // check for actually free commands
        else if (command.equals("actuallyFree")) {
          String strMarket = null;
          try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (app.metaData != null)
              strMarket = app.metaData.getString("fgl.market");
          } catch (Exception e) {
          }
          if (strMarket != null && strMarket.equalsIgnoreCase("wildtangent"))
            insertWildTangentView(context);
          else
            showActuallyFreeGames(context);
        }
        // check for setting variables
        else if (command.equals("setRewardedSuccessAdVars")) {
          // Stores vars for one network, replacing any earlier entry. In auto mode the success
          // channel is marked not ready, reloaded at once, and the two-minute timer restarts. A
          // null or malformed vars string throws in the JSONObject constructor and is only logged.
          try {
            mSuccessNetworkVars.put(intent.getStringExtra("network"), new JSONObject(intent.getStringExtra("vars")));
            if (mAutoLoadSuccessAds) {
              Log.d("FGLSDK::FGLReceiver", "reload success ad following vars change");
              stopAutoLoadTimer((Activity) context);
              mAutoSuccessAdReady = false;
              autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Success);
              startAutoLoadTimer((Activity) context);
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing setRewardedSuccessAdVars:" + e.toString());
          }
        } else if (command.equals("setRewardedHelperAdVars")) {
          // Helper counterpart of setRewardedSuccessAdVars, with the same replace, reload and
          // timer restart.
          try {
            mHelperNetworkVars.put(intent.getStringExtra("network"), new JSONObject(intent.getStringExtra("vars")));
            if (mAutoLoadHelperAds) {
              Log.d("FGLSDK::FGLReceiver", "reload helper ad following vars change");
              stopAutoLoadTimer((Activity) context);
              mAutoHelperAdReady = false;
              autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Helper);
              startAutoLoadTimer((Activity) context);
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing setRewardedHelperAdVars:" + e.toString());
          }
        } else if (command.equals("setRewardedNeutralAdVars")) {
          try {
            mNeutralNetworkVars.put(intent.getStringExtra("network"), new JSONObject(intent.getStringExtra("vars")));
            if (mAutoLoadNeutralAds) {
              Log.d("FGLSDK::FGLReceiver", "reload neutral ad following vars change");
              stopAutoLoadTimer((Activity) context);
              mAutoNeutralAdReady = false;
              autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Neutral);
              startAutoLoadTimer((Activity) context);
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing setRewardedNeutralAdVars:" + e.toString());
          }
        }
        // check for rewarded ad commands
        else if (command.equals("loadRewardedSuccessAd")) {
          // In auto mode, manual load requests for this channel are ignored. While ads are
          // suspended the game is told the ad is unavailable for every filter instead of a load
          // being started.
          if (!mAutoLoadSuccessAds) {
            if (areAdsSuspended(context)) {
              Log.i("FGLSDK::FGLReceiver", "ads suspended, don't load success ad");
              onSuccessRewardedAdUnavailableForAllFilters(context);
            } else {
              // Clearing both maps lets the next ready or unavailable callback for each filter be
              // broadcast again.
              mSuccessRewardedAdReady.clear();
              mSuccessRewardedAdUnavailable.clear();

              try {
                RewardNetworkManager.getInstance((Activity) context).loadSuccessAd((Activity) context, intent.getStringExtra("achievement"), intent.getStringExtra("reward"), intent.getBooleanExtra("use_game_gui", false));
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception executing loadRewardedSuccessAd:" + e.toString());
              }
            }
          }
        } else if (command.equals("showRewardedSuccessAd")) {
          // A missing filter extra means the filter named default, which is also the name the
          // unavailable-for-all path uses when no filters exist.
          String filterName = null;
          try {
            filterName = intent.getStringExtra("filter");
          } catch (Exception e) {
          }
          if (filterName == null)
            filterName = "default";
          // check for ad suspension
          if (areAdsSuspended(context)) {
            Log.i("FGLSDK::FGLReceiver", "ads suspended, don't show success ad");
            // Suspension is reported to the game as a show failure for the requested filter.
            onSuccessRewardedAdFailed(context, filterName);
          } else {
            // Clears the once-per-filter records so the dismissed, failed and granted events of
            // this show can be broadcast.
            mSuccessRewardedAdDismissed.clear();
            mSuccessRewardedAdFailed.clear();
            mSuccessRewardGranted.clear();

            try {
              RewardNetworkManager.getInstance((Activity) context).showSuccessAd((Activity) context, intent.getStringExtra("tag"), filterName);
            } catch (Exception e) {
              Log.d("FGLSDK::FGLReceiver", "exception executing showRewardedSuccessAd:" + e.toString());
            }
          }
        } else if (command.equals("loadRewardedHelperAd")) {
          if (!mAutoLoadHelperAds) {
            if (areAdsSuspended(context)) {
              Log.i("FGLSDK::FGLReceiver", "ads suspended, don't load helper ad");
              onHelperRewardedAdUnavailableForAllFilters(context);
            } else {
              mHelperRewardedAdReady.clear();
              mHelperRewardedAdUnavailable.clear();

              try {
                RewardNetworkManager.getInstance((Activity) context).loadHelperAd((Activity) context, intent.getStringExtra("caption"), intent.getStringExtra("enticement"), intent.getStringExtra("reward"), intent.getStringExtra("button"), intent.getBooleanExtra("use_game_gui", false));
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception executing loadRewardedHelperAd:" + e.toString());
              }
            }
          }
        } else if (command.equals("showRewardedHelperAd")) {
          String filterName = null;
          try {
            filterName = intent.getStringExtra("filter");
          } catch (Exception e) {
          }
          if (filterName == null)
            filterName = "default";
          // check for ad suspension
          if (areAdsSuspended(context)) {
            Log.i("FGLSDK::FGLReceiver", "ads suspended, don't show helper ad");
            onHelperRewardedAdFailed(context, filterName);
          } else {
            mHelperRewardedAdDismissed.clear();
            mHelperRewardedAdFailed.clear();
            mHelperRewardGranted.clear();

            try {
              RewardNetworkManager.getInstance((Activity) context).showHelperAd((Activity) context, intent.getStringExtra("tag"), filterName);
            } catch (Exception e) {
              Log.d("FGLSDK::FGLReceiver", "exception executing showRewardedHelperAd:" + e.toString());
            }
          }
        } else if (command.equals("loadRewardedNeutralAd")) {
          if (!mAutoLoadNeutralAds) {
            if (areAdsSuspended(context)) {
              Log.i("FGLSDK::FGLReceiver", "ads suspended, don't load neutral ad");
              onNeutralRewardedAdUnavailableForAllFilters(context);
            } else {
              mNeutralRewardedAdReady.clear();
              mNeutralRewardedAdUnavailable.clear();

              try {
                String strCaption = intent.getStringExtra("caption");
                String strBody = intent.getStringExtra("body");
                // use_game_gui defaults to true for neutral ads, and it is forced true when both
                // caption and body are null.
                RewardNetworkManager.getInstance((Activity) context).loadNeutralAd((Activity) context, strCaption, strBody, intent.getBooleanExtra("use_game_gui", true) || (strCaption == null && strBody == null));
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception executing loadRewardedNeutralAd:" + e.toString());
              }
            }
          }
        } else if (command.equals("showRewardedNeutralAd")) {
          String filterName = null;
          try {
            filterName = intent.getStringExtra("filter");
          } catch (Exception e) {
          }
          if (filterName == null)
            filterName = "default";
          // check for ad suspension
          if (areAdsSuspended(context)) {
            Log.i("FGLSDK::FGLReceiver", "ads suspended, don't show neutral ad");
            onNeutralRewardedAdFailed(context, filterName);
          } else {
            mNeutralRewardedAdDismissed.clear();
            mNeutralRewardedAdFailed.clear();
            mNeutralRewardGranted.clear();

            try {
              RewardNetworkManager.getInstance((Activity) context).showNeutralAd((Activity) context, intent.getStringExtra("tag"), filterName);
            } catch (Exception e) {
              Log.d("FGLSDK::FGLReceiver", "exception executing showRewardedNeutralAd:" + e.toString());
            }
          }
        } else if (command.equals("filterSuccessAdByType")) {
          // The filter name defaults to default. A non-null type that differs from the stored one
          // replaces it, and the same type does nothing. A null type removes the entry. In auto
          // mode either change marks the success channel not ready, reloads it and restarts the
          // timer.
          try {
            String name = intent.getStringExtra("name");
            String type = intent.getStringExtra("type");
            if (name == null)
              name = "default";
            String previousType = mSuccessNetworkFilters.get(name);
            if (type != null) {
              if (previousType == null || !previousType.equals(type)) {
                // apply the filter change
                Log.d("FGLSDK::FGLReceiver", "set success ads filter '" + name + "': " + type);
                mSuccessNetworkFilters.put(name, type);
                if (mAutoLoadSuccessAds) {
                  Log.d("FGLSDK::FGLReceiver", "reload success ad following filter change");
                  stopAutoLoadTimer((Activity) context);
                  mAutoSuccessAdReady = false;
                  autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Success);
                  startAutoLoadTimer((Activity) context);
                }
              }
            } else if (previousType != null || !mSuccessNetworkFilters.containsKey(name)) {
              // remove the filter
              Log.d("FGLSDK::FGLReceiver", "unset success ads filter '" + name + "'");
              mSuccessNetworkFilters.remove(name);
              if (mAutoLoadSuccessAds) {
                Log.d("FGLSDK::FGLReceiver", "reload success ad following filter change");
                stopAutoLoadTimer((Activity) context);
                mAutoSuccessAdReady = false;
                autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Success);
                startAutoLoadTimer((Activity) context);
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing filterSuccessAdByType:" + e.toString());
          }
        } else if (command.equals("filterHelperAdByType")) {
          // Helper counterpart of the success filter handling, following the same rules for name,
          // type and reload.
          try {
            String name = intent.getStringExtra("name");
            String type = intent.getStringExtra("type");
            if (name == null)
              name = "default";
            String previousType = mHelperNetworkFilters.get(name);
            if (type != null) {
              if (previousType == null || !previousType.equals(type)) {
                // apply the filter change
                Log.d("FGLSDK::FGLReceiver", "set helper ads filter '" + name + "': " + type);
                mHelperNetworkFilters.put(name, type);
                if (mAutoLoadHelperAds) {
                  Log.d("FGLSDK::FGLReceiver", "reload helper ad following filter change");
                  stopAutoLoadTimer((Activity) context);
                  mAutoHelperAdReady = false;
                  autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Helper);
                  startAutoLoadTimer((Activity) context);
                }
              }
            } else if (previousType != null || !mHelperNetworkFilters.containsKey(name)) {
              // remove the filter
              Log.d("FGLSDK::FGLReceiver", "unset helper ads filter '" + name + "'");
              mHelperNetworkFilters.remove(name);
              if (mAutoLoadHelperAds) {
                Log.d("FGLSDK::FGLReceiver", "reload helper ad following filter change");
                stopAutoLoadTimer((Activity) context);
                mAutoHelperAdReady = false;
                autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Helper);
                startAutoLoadTimer((Activity) context);
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing filterHelperAdByType:" + e.toString());
          }
        } else if (command.equals("filterNeutralAdByType")) {
          try {
            String name = intent.getStringExtra("name");
            String type = intent.getStringExtra("type");
            if (name == null)
              name = "default";
            String previousType = mNeutralNetworkFilters.get(name);
            if (type != null) {
              if (previousType == null || !previousType.equals(type)) {
                // apply the filter change
                Log.d("FGLSDK::FGLReceiver", "set neutral ads filter '" + name + "': " + type);
                mNeutralNetworkFilters.put(name, type);
                if (mAutoLoadNeutralAds) {
                  Log.d("FGLSDK::FGLReceiver", "reload neutral ad following filter change");
                  stopAutoLoadTimer((Activity) context);
                  mAutoNeutralAdReady = false;
                  autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Neutral);
                  startAutoLoadTimer((Activity) context);
                }
              }
            } else if (previousType != null || !mNeutralNetworkFilters.containsKey(name)) {
              // remove the filter
              Log.d("FGLSDK::FGLReceiver", "unset neutral ads filter '" + name + "'");
              mNeutralNetworkFilters.remove(name);
              if (mAutoLoadNeutralAds) {
                Log.d("FGLSDK::FGLReceiver", "reload neutral ad following filter change");
                stopAutoLoadTimer((Activity) context);
                mAutoNeutralAdReady = false;
                autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Neutral);
                startAutoLoadTimer((Activity) context);
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing filterNeutralAdByType:" + e.toString());
          }
        } else if (command.equals("suspendAdsForHours")) {
          // Passes the hours extra, default 0, to suspendAdsForHours: 0 or less lifts a
          // suspension, and -1 suspends ads permanently.
          try {
            Activity activity = (Activity) context;
            int hours = intent.getIntExtra("hours", 0);
            Log.d("FGLSDK::FGLReceiver", "request to suspend ads for: " + hours + " hours");
            suspendAdsForHours(activity, hours);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing suspendAdsForHours:" + e.toString());
          }
        } else if (command.equals("enableLocalNotification")) {
          // Only stores the settings; onPause arms the alarm when the app goes to the background,
          // and onResume cancels it again.
          try {
            mLocalNotificationTitle = intent.getStringExtra("title");
            mLocalNotificationMessage = intent.getStringExtra("message");
            mLocalNotificationDelay = intent.getIntExtra("delay", 86400);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing enableLocalNotification:" + e.toString());
          }
        } else if (command.equals("disableLocalNotification")) {
          try {
            // Cancels any alarm already armed before clearing the stored message, and the null
            // message keeps onPause from arming another.
            disarmLocalNotification(context);
            mLocalNotificationTitle = null;
            mLocalNotificationMessage = null;
            mLocalNotificationDelay = 0;
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing disableLocalNotification:" + e.toString());
          }
        } else if (command.equals("setPushNotificationsChannel")) {
          // setPushChannel accepts only the first non-null channel per process; later calls are
          // ignored.
          try {
            String channel = intent.getStringExtra("channel");
            setPushChannel(context, channel);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing setPushNotificationsChannel:" + e.toString());
          }
        } else if (command.equals("enablePushNotifications")) {
          // Acts only when the stored opt-in is false, so repeated calls do not register again. A
          // missing market takes the Google Play route; amazon registers through ADM only when its
          // handler class exists; any other market just records the opt-in.
          try {
            SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("adsorb_optin_pushnotif", false)) {
              // opt in
              prefs.edit().putBoolean("adsorb_optin_pushnotif", true).commit();
              // the user has reviewed the push opt-in option
              prefs.edit().putBoolean("adsorb_optin_checked", true).commit();
              // determine the market
              String strMarket = null;
              try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                if (app.metaData != null)
                  strMarket = app.metaData.getString("fgl.market");
              } catch (Exception e) {
              }
              // look up the appropriate push client
              if (strMarket == null || strMarket.equalsIgnoreCase("googleplay")) {
                Log.d("FGLSDK::FGLReceiver", "opt into GCM push notifications");
                FGLPushClientRegister.register(context, GCM_PUSH_PROJECT_ID);
              } else if (strMarket != null && strMarket.equalsIgnoreCase("amazon")) {
                if (AdsorbUtils.doesClassExist("com.sysafen.enhance.pushnotifications.FGLADMMessageHandler")) {
                  Log.d("FGLSDK::FGLReceiver", "opt into ADM push notifications");
                  FGLADMMessageHandler.register(context);
                }
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing enablePushNotifications:" + e.toString());
          }
        } else if (command.equals("disablePushNotifications")) {
          // Mirror of enablePushNotifications: acts only when currently opted in, and unregisters
          // through the same market switch.
          try {
            SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
            if (prefs.getBoolean("adsorb_optin_pushnotif", false)) {
              // opt out
              prefs.edit().putBoolean("adsorb_optin_pushnotif", false).commit();
              // the user has reviewed the push opt-in option
              prefs.edit().putBoolean("adsorb_optin_checked", true).commit();
              // determine the market
              String strMarket = null;
              try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                if (app.metaData != null)
                  strMarket = app.metaData.getString("fgl.market");
              } catch (Exception e) {
              }
              // look up the appropriate push client
              if (strMarket == null || strMarket.equalsIgnoreCase("googleplay")) {
                Log.d("FGLSDK::FGLReceiver", "opt out of GCM push notifications");
                FGLPushClientRegister.unregister(context, GCM_PUSH_PROJECT_ID);
              } else if (strMarket != null && strMarket.equalsIgnoreCase("amazon")) {
                if (AdsorbUtils.doesClassExist("com.sysafen.enhance.pushnotifications.FGLADMMessageHandler")) {
                  Log.d("FGLSDK::FGLReceiver", "opt out of ADM push notifications");
                  FGLADMMessageHandler.unregister(context);
                }
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing disablePushNotifications:" + e.toString());
          }
        } else if (command.equals("enterGameScreen")) {
          // The name extra becomes the current placement as it is, null included, unlike
          // setCurrentPlacement.
          try {
            mCurrentPlacement = intent.getStringExtra("name");
            mPlacementOverlaysAllowed = intent.getBooleanExtra("allow_overlays", false);
            Log.d("FGLSDK::FGLReceiver", "enter game screen - current placement: " + mCurrentPlacement);
            // determine if the push signup box should be shown on the main menu
            if (mCurrentPlacement != null && mCurrentPlacement.equals("main_menu") && mPlacementOverlaysAllowed) {
              // While an interstitial started by showAd is still open, meaning neither the
              // dismissed nor the failed flag is set, the view is queued;
              // onInterstitialAdDismissed or onInterstitialAdFailed inserts it later.
              try {
                // don't show it right away if an interstitial ad is in progress, wait until it is done
                if (mInterstitialAdDismissed || mInterstitialAdFailed) {
                  insertPushSignupView((Activity) context);
                } else {
                  mPushSignupQueued = true;
                  Log.d("FGLSDK::FGLReceiver", "interstitial ad in progress, queue signup view");
                }
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception adding push signup view in enterGameScreen:" + e.toString());
              }
            } else if ((mCurrentPlacement == null || !mCurrentPlacement.equals("main_menu")) && mPushSignupView != null) {
              // Leaving the main menu removes a showing signup view; dismiss is called before the
              // removal.
              try {
                mPushSignupView.dismiss();
                removePushSignupView((Activity) context);
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception removing push signup view in enterGameScreen:" + e.toString());
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing enterGameScreen:" + e.toString());
            // Returning here also skips the CoreSDK screen report below.
            return;
          }
          // report the screen to the CoreSDK library if it is available
          try {
            // metaData may be null; the resulting exception is swallowed and the screen report
            // skipped.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.getBoolean("fgl.appenvoy.enabled", false) && AdsorbUtils.doesClassExist("com.mobileposse.client.sdk.core.CoreSDK")) {
              CoreSDK.getInstance().saveEvent(context, "ScreenOpened", mCurrentPlacement);
            }
          } catch (Exception e) {
          }
        } else if (command.equals("leaveGameScreen")) {
          try {
            Log.d("FGLSDK::FGLReceiver", "leave game screen - current placement: " + mCurrentPlacement);
            // make sure the signup alert isn't still showing if it was (unlikely)
            if (mPushSignupView != null) {
              try {
                mPushSignupView.dismiss();
                removePushSignupView((Activity) context);
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception removing push signup view in leaveGameScreen:" + e.toString());
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing leaveGameScreen:" + e.toString());
          }
        } else if (command.equals("reportGameEvent")) {
          // The event name goes to Google Analytics as a screen view, to Flurry when onCreate read
          // a key, to DalritoManager when that class exists, and to Adsorb analytics under the
          // current placement.
          try {
            String eventName = intent.getStringExtra("name");
            Log.d("FGLSDK::FGLReceiver", "report game event: " + eventName);
            // report to google analytics
            GoogleAnalyticsManager.getInstance().reportScreenView(intent.getStringExtra("name"));
            // report to Flurry
            if (mFlurryApiKey != null && AdsorbUtils.doesClassExist("com.flurry.android.FlurryAgent")) {
              try {
                Log.d("FGLSDK::FGLReceiver", "log event to Flurry");
                FlurryAgent.logEvent(intent.getStringExtra("name"));
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception in FlurryAgent.logEvent: " + e.toString());
              }
            }
            // report to Dalrito
            if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DalritoManager")) {
              try {
                Log.d("FGLSDK::FGLReceiver", "log event to Dalrito");
                DalritoManager.onGameEvent(intent.getStringExtra("name"));
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception in DalritoManager.onGameEvent: " + e.toString());
              }
            }
            // report to Adsorb analytics
            AdsorbEvent.logImpression(mCurrentPlacement, "game_event", eventName);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing reportGameEvent:" + e.toString());
          }
        } else if (command.equals("reportGameEventWithValue")) {
          try {
            String eventName = intent.getStringExtra("name"), valueName = intent.getStringExtra("valuename");
            // valuedata defaults to 0. The value is attached only when valuename is set, and
            // Flurry receives it as a one-entry map with the value as a string.
            long valueData = intent.getLongExtra("valuedata", 0);
            if (valueName != null) {
              Log.d("FGLSDK::FGLReceiver", "report game event: " + eventName + " with value: " + valueName + "=" + valueData);
            } else {
              Log.d("FGLSDK::FGLReceiver", "report game event: " + eventName);
            }
            // report to google analytics
            GoogleAnalyticsManager.getInstance().reportGameEvent(eventName, valueName, valueData);
            // report to Flurry
            if (mFlurryApiKey != null && AdsorbUtils.doesClassExist("com.flurry.android.FlurryAgent")) {
              try {
                HashMap<String, String> parameters = new HashMap<String, String>();
                Log.d("FGLSDK::FGLReceiver", "log event to Flurry");
                if (valueName != null) {
                  parameters.put(valueName, String.valueOf(valueData));
                }
                FlurryAgent.logEvent(intent.getStringExtra("name"), parameters);
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception in FlurryAgent.logEvent: " + e.toString());
              }
            }
            // report to Dalrito
            if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DalritoManager")) {
              try {
                Log.d("FGLSDK::FGLReceiver", "log event to Dalrito");
                if (valueName != null) {
                  DalritoManager.onGameEventWithValue(eventName, valueData);
                } else {
                  DalritoManager.onGameEvent(eventName);
                }
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception in DalritoManager.onGameEvent: " + e.toString());
              }
            }
            // report to Adsorb analytics
            if (valueName != null)
              AdsorbEvent.logImpression(mCurrentPlacement, "game_event", eventName, valueName, String.valueOf(valueData));
            else
              AdsorbEvent.logImpression(mCurrentPlacement, "game_event", eventName);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing reportGameEventWithValue:" + e.toString());
          }
        } else if (command.equals("showMultiplayerWall")) {
          // Multiplayer commands need an Activity context, and the score extras default to 0.
          try {
            Log.d("FGLSDK::FGLReceiver", "show multiplayer wall");
            MultiplayerManager.showMultiplayerWall((Activity) context);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing showMultiplayerWall:" + e.toString());
          }
        } else if (command.equals("updateMultiplayerScore")) {
          try {
            Log.d("FGLSDK::FGLReceiver", "multiplayer score updated");
            MultiplayerManager.onScoreUpdated((Activity) context, intent.getIntExtra("score", 0));
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing updateMultiplayerScore:" + e.toString());
          }
        } else if (command.equals("completeMultiplayerGame")) {
          try {
            Log.d("FGLSDK::FGLReceiver", "multiplayer game completed");
            MultiplayerManager.onGameCompleted((Activity) context, intent.getIntExtra("score", 0));
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing completeMultiplayerGame:" + e.toString());
          }
        } else if (command.equals("cancelMultiplayerGame")) {
          try {
            Log.d("FGLSDK::FGLReceiver", "cancel multiplayer game");
            MultiplayerManager.onGameCanceled((Activity) context);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing cancelMultiplayerGame:" + e.toString());
          }
        } else if (command.equals("setSuccessAdsAutoMode")) {
          // Stores the texts for later reloads and turns auto mode on; nothing loads until
          // rewardedAdSetupComplete or another trigger calls autoLoadRewardedAds.
          try {
            Log.d("FGLSDK::FGLReceiver", "setSuccessAdsAutoMode");
            mAutoSuccessAchievement = intent.getStringExtra("success_achievement");
            mAutoSuccessReward = intent.getStringExtra("success_reward");
            mAutoSuccessGameGUI = intent.getBooleanExtra("use_game_gui", false);
            mAutoLoadSuccessAds = true;
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing setSuccessAdsAutoMode:" + e.toString());
          }
        } else if (command.equals("setHelperAdsAutoMode")) {
          try {
            Log.d("FGLSDK::FGLReceiver", "setHelperAdsAutoMode");
            mAutoHelperCaption = intent.getStringExtra("helper_caption");
            mAutoHelperEnticement = intent.getStringExtra("helper_enticement");
            mAutoHelperReward = intent.getStringExtra("helper_reward");
            mAutoHelperButton = intent.getStringExtra("helper_button");
            mAutoHelperGameGUI = intent.getBooleanExtra("use_game_gui", false);
            mAutoLoadHelperAds = true;
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing setHelperAdsAutoMode:" + e.toString());
          }
        } else if (command.equals("setNeutralAdsAutoMode")) {
          try {
            Log.d("FGLSDK::FGLReceiver", "setNeutralAdsAutoMode");
            mAutoNeutralCaption = intent.getStringExtra("neutral_caption");
            mAutoNeutralBody = intent.getStringExtra("neutral_body");
            mAutoNeutralGameGUI = intent.getBooleanExtra("use_game_gui", false);
            // Same rule as loadRewardedNeutralAd: with no caption and no body the game GUI is
            // used, whatever use_game_gui said.
            if (mAutoNeutralCaption == null && mAutoNeutralBody == null)
              mAutoNeutralGameGUI = true;
            mAutoLoadNeutralAds = true;
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing setNeutralAdsAutoMode:" + e.toString());
          }
        } else if (command.equals("rewardedAdSetupComplete")) {
          // Loads every auto-mode channel not already ready, then arms the two-minute reload
          // timer.
          try {
            Log.d("FGLSDK::FGLReceiver", "rewardedAdSetupComplete");
            stopAutoLoadTimer((Activity) context);
            autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Any);
            startAutoLoadTimer((Activity) context);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing rewardedAdSetupComplete:" + e.toString());
          }
        }
        // check for achievement commands
        else if (command.equals("reportAchievement")) {
          try {
            AchievementManager.reportAchievement(intent.getStringExtra("name"));
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing reportAchievement:" + e.toString());
          }
        }
        // check for incentive commands
        else if (command.equals("promptIncentive")) {
          try {
            IncentiveManager.promptIncentive((Activity) context, intent.getStringExtra("name"), intent.getStringExtra("text"));
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing promptIncentive:" + e.toString());
          }
        }
        // check for purchase commands
        else if (command.equals("reportPurchase")) {
          try {
            PurchaseManager.reportPurchase(context, intent.getStringExtra("product"), intent.getDoubleExtra("price", 0));
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing reportPurchase:" + e.toString());
          }
        }
        // check for attribution commands
        else if (command.equals("reportAttribution")) {
          // Only the first value per key is logged in this process; a later value for the same key
          // is not stored or logged.
          try {
            String key = intent.getStringExtra("key"), value = intent.getStringExtra("value");
            if (!mAttributionMap.containsKey(key)) {
              mAttributionMap.put(key, value);
              Log.d("FGLSDK::FGLReceiver", "report attribution: key '" + key + "' value '" + value + "'");
              AdsorbEvent.logImpression("attribution", value, key, null, null);
            } else {
              Log.d("FGLSDK::FGLReceiver", "attribution already reported for key '" + key + "' value '" + value + "'");
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing reportAttribution:" + e.toString());
          }
        }
        // check for AdSpace commands
        else if (command.equals("showAdOverlay")) {
          // AdOpera is used when it has reported ready and its class exists, otherwise
          // CrossPromoClient, in icon mode when iconMode is set. The chosen network is recorded so
          // advance and hide reach the same one. Coordinates default to 0 and duration to 100.
          try {
            if (mReadyAdOverlays.containsKey("opera") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera")) {
              mDisplayedAdOverlayNetwork = "opera";
              AdOpera.showAdOverlay(intent.getFloatExtra("x1", 0), intent.getFloatExtra("y1", 0), intent.getFloatExtra("x2", 0), intent.getFloatExtra("y2", 0), intent.getIntExtra("duration", 100), intent.getBooleanExtra("debug", false));
            } else {
              mDisplayedAdOverlayNetwork = "fgl_crosspromo";
              CrossPromoClient.getInstance().showAdOverlay(intent.getFloatExtra("x1", 0), intent.getFloatExtra("y1", 0), intent.getFloatExtra("x2", 0), intent.getFloatExtra("y2", 0), intent.getIntExtra("duration", 100),
                      intent.getBooleanExtra("debug", false), intent.getBooleanExtra("iconMode", false) ? CrossPromoClient.OverlayMode.ICON : CrossPromoClient.OverlayMode.PROMO_IMAGE);
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing showAdOverlay:" + e.toString());
          }
        } else if (command.equals("advanceAdOverlay")) {
          try {
            if (mDisplayedAdOverlayNetwork != null && mDisplayedAdOverlayNetwork.equals("opera") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera")) {
              AdOpera.advanceAdOverlay();
            } else {
              CrossPromoClient.getInstance().advanceAdOverlay();
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing advanceAdOverlay:" + e.toString());
          }
        } else if (command.equals("hideAdOverlay")) {
          try {
            if (mDisplayedAdOverlayNetwork != null && mDisplayedAdOverlayNetwork.equals("opera") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera")) {
              AdOpera.hideAdOverlay(intent.getIntExtra("duration", 100));
            } else {
              CrossPromoClient.getInstance().hideAdOverlay(intent.getIntExtra("duration", 100));
            }
            // Cleared after any hide, so a later advance goes to CrossPromoClient unless a new
            // overlay picks AdOpera.
            mDisplayedAdOverlayNetwork = null;
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing hideAdOverlay:" + e.toString());
          }
        }
        // check for banner ad commands
        else if (command.equals("showAdBanner")) {
          // AdAirpush is chosen whenever its class exists, AdAdMob only otherwise, and
          // hideAdBanner uses the same order so the same network hides the banner.
          try {
            String pos = intent.getStringExtra("position");
            if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAirpush"))
              AdAirpush.showBanner((Activity) context, pos);
            else if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAdMob"))
              AdAdMob.showBanner((Activity) context, pos);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing showAdBanner:" + e.toString());
          }
        } else if (command.equals("hideAdBanner")) {
          try {
            if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAirpush"))
              AdAirpush.hideBanner((Activity) context);
            else if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAdMob"))
              AdAdMob.hideBanner((Activity) context);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing hideAdBanner:" + e.toString());
          }
        } else {
          Log.d("FGLSDK::FGLReceiver", "Unknown command: " + command);
        }
      }
      // legacy mode: ignore all other commands
      else {
        Log.d("FGLSDK::FGLReceiver", "legacy mode - ignore " + command);
      }
    }
  }

	/**
	 * Called when the reward network list changes. If any channel is in auto mode, channels not
	 * yet ready reload and the two-minute timer restarts; the context must be an Activity.
	 */
	public static void onRewardedAdNetworksUpdated(Context context) {
		if(mAutoLoadSuccessAds || mAutoLoadHelperAds || mAutoLoadNeutralAds) {
			Log.i("FGLSDK::FGLReceiver", "rewarded ad networks list updated, reload ads");
			stopAutoLoadTimer((Activity) context);
			autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Any);
			startAutoLoadTimer((Activity) context);
		}
	}
	
	/**
	 * Runs the interstitial gates in order: suspension, first-launch block, minimum interval, and
	 * the autorescue opt-in counter. Each refusal reports onInterstitialAdFailed and returns;
	 * passing all of them logs a display opportunity and hands the show to CommandShowAdHandler.
	 */
	public static void showInterstitialAd(Context context) {
		if(areAdsSuspended(context)) {
			long adsSuspendedTimeInSeconds = 0;

			try {
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
				long adResumeTimeInSeconds = sharedPref.getLong("adsorb_suspendads_until", 0);
				
				// The remaining time is only computed for a future timestamp; the permanent marker
				// -1 and the premium profile leave it at 0, which logs the short message.
				if(adResumeTimeInSeconds != 0) {
					long secondsSinceEpoch = System.currentTimeMillis() / 1000;
					if(adResumeTimeInSeconds >= secondsSinceEpoch) {
						adsSuspendedTimeInSeconds = (adResumeTimeInSeconds - secondsSinceEpoch);
					}
				}
			} catch (Exception e) {
			}
			
			if(adsSuspendedTimeInSeconds != 0) {
				// Example: 5025 seconds left gives 1 hour, a remainder of 1425, then 23 minutes
				// and 45 seconds, logged as 01:23:45.
				int hoursLeft = (int)adsSuspendedTimeInSeconds / 3600;
				long remainder = (int)adsSuspendedTimeInSeconds - hoursLeft * 3600;
				long minutesLeft = remainder / 60;
				remainder -= minutesLeft * 60;
				long secondsLeft = remainder;
				Log.i("FGLSDK::FGLReceiver", "ads suspended for " + String.format("%02d:%02d:%02d", hoursLeft, minutesLeft, secondsLeft) + ", don't show interstitial ad");
			} else {
				Log.i("FGLSDK::FGLReceiver", "ads suspended, don't show interstitial ad");
			}

			// ads are blocked, but still report the failure through the callback
			onInterstitialAdFailed(context);
		} else {
			long curTime = 0;
			// first-launch block still armed
			if (m_adUnblockTime != 0) {
				// m_adUnblockTime is an absolute time in milliseconds set by setServerConfig from
				// oneTimeDelay; until it passes, every interstitial request fails.
				curTime = System.currentTimeMillis();
				if (curTime < m_adUnblockTime) {
					Log.d("FGLSDK::FGLReceiver", "ads not allowed for the next " + ((m_adUnblockTime - curTime) / 1000) + " seconds due to first-launch block");
					onInterstitialAdFailed(context);
					return;
				}
				
				// time has elapsed, clear var so we don't check date/time next time
				m_adUnblockTime = 0;
				Log.d("FGLSDK::FGLReceiver", "allow ads now, clear first-launch block");
				
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
				// ads_unblocked makes setServerConfig skip the first-launch block on later
				// launches.
				sharedPref.edit().putBoolean("ads_unblocked", true).commit();
				
				// Zeroing the last-show time means the first ad after the block is not held back
				// by the interval check.
				mLastInterstitialTimestamp = 0;
			}

			long adDelaySeconds = 0;
			
			// read the manifest
			try {
				// fgl.interstitialdelay in the manifest gives the minimum seconds between
				// interstitials; a server interstitialDelay above 0 replaces it.
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				if(ai.metaData != null) {
					if(ai.metaData.containsKey("fgl.interstitialdelay")) {
						adDelaySeconds = ai.metaData.getInt("fgl.interstitialdelay", 0);
					}
				}
			} catch(Exception ignore) {
			}
			
			if(mConfiguredAdDelay > 0) {
				adDelaySeconds = mConfiguredAdDelay;
			}
			
			// wildtangent gets a minimum delay
			String fglMarket = null;
			
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				if(ai.metaData != null) {
					fglMarket = ai.metaData.getString("fgl.market");
				}
			} catch(Exception ignore) {
			}
			
			// Example: a "wildtangent" build with a 30 second delay is raised to 120 seconds; a
			// delay already at 120 or more is kept.
			if((fglMarket != null) && fglMarket.equalsIgnoreCase("wildtangent") && (adDelaySeconds < 120)) {
				adDelaySeconds = 120;
				Log.i("FGLSDK::FGLReceiver", "setting minimum delay for wildtangent: " + adDelaySeconds);
			}
			
			// Example: with a 60 second delay and the last pass 45 seconds ago, timeDiff 45000 is
			// below 60000, so the ad fails and 15 seconds are logged. The timestamp is taken when
			// the gate is passed, before the ad is known to show.
			if(adDelaySeconds > 0) {
				curTime = System.currentTimeMillis();
				long delayMS = adDelaySeconds * 1000;
				if(mLastInterstitialTimestamp != 0) {
					long timeDiff = curTime - mLastInterstitialTimestamp;
					if(timeDiff < delayMS) {
						Log.i("FGLSDK::FGLReceiver", "interstitials not allowed for another " + ((delayMS - timeDiff) / 1000) + " seconds");
						onInterstitialAdFailed(context);
						return;
					}
				}
				
				mLastInterstitialTimestamp = curTime;
				Log.d("FGLSDK::FGLReceiver", "arm delay for next interstitial ad: " + (delayMS / 1000) + " seconds");
			}
					
			if(FGLReceiver.getProfile(context).equals("autorescue")) {
				// reduce the remaining ads before asking to launch
				
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
				// The counter defaults to the first-ask value and drops by one on each pass, never
				// below 0, and is saved. Example with first-ask 3: the third call reaches 0 and,
				// with a helper ad ready or measureRescueWithoutFill set on Honeycomb or later,
				// opens the opt-in activity instead of an interstitial.
				int nNewLegacyCounter = mLegacyNumAdsBeforeAskingFirst;
				try {
					nNewLegacyCounter = sharedPref.getInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingFirst);
				} catch (Exception e) {
				}
								
				if(nNewLegacyCounter > 0) {
					--nNewLegacyCounter;
				}
				sharedPref.edit().putInt("adsorb_legacy_ads_remaining", nNewLegacyCounter).commit();
				
				if((nNewLegacyCounter <= 0) && (mLegacyHelperAdReady || mLegacyMeasureRescueWithoutFill) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
					Log.d("FGLSDK::FGLReceiver", "show big rescue from ads opt-in activity");
					Intent i = new Intent((Activity) context,  RescueFromAdsActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					try {
						((Activity)context).startActivityForResult(i, 20040406);
						// When the opt-in activity opens, no interstitial is shown;
						// onActivityResult continues the flow under the same request code.
						return;
					} catch (Exception e) {
						// If launching the activity fails, the flow falls through to a normal
						// interstitial.
						Log.e("FGLSDK::FGLReceiver", "exception launching RescueFromAdsActivity: " + e.toString());
						e.printStackTrace();
					}
				} else if(nNewLegacyCounter > 0) {
					Log.d("FGLSDK::FGLReceiver", nNewLegacyCounter + " ads before rescue opt-in");
				} else if(!mLegacyHelperAdReady) {
					Log.d("FGLSDK::FGLReceiver", "no rescue helper ad ready");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_nofill_optin");
					}
				}
			}
			
			Log.i("FGLSDK::FGLReceiver", "Show interstitial ad");
			mInterstitialTracker = AdsorbEvent.logImpression("display_opportunity", "", "interstitial", "", "");

			CommandShowAdHandler.resetAdIndex();
			CommandShowAdHandler.createNewFallback();
			
			CommandShowAdHandler.handleShowCommand(context, true);
		}
	}
	
	/**
	 * Shows the game catalog in a WebView inside a dialog, or a no-connection alert when offline.
	 * Every way of closing either one broadcasts onShowMoreGamesDismissed. Without a manifest
	 * market, the googleplay catalog is requested.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void showMoreGames(final Context context) {
		if(AdsorbUtils.hasInternetConnectivity(context)) {
			String fglMarket = null;
			
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				if(ai.metaData != null) {
					fglMarket = ai.metaData.getString("fgl.market");
				}
			} catch(Exception ignore) {
			}
			
			if(fglMarket == null) {
				fglMarket = "googleplay";
			}

			try {				
				final ProgressDialog pd = ProgressDialog.show(context, "", "Loading...", true);

				String packageName = context.getPackageName();
				
				// A system property can replace the catalog base address; the path adds a fixed
				// version part, the market and the package name.
				String url = System.getProperty("fgl.server.catalog.example", "http://catalog.example") + "/v/2/"+fglMarket+"/"+packageName;
				AlertDialog.Builder moreGamesBuilder = new AlertDialog.Builder(context);
				WebView moreGamesWebView = new WebView(context);
				Log.d("FGLSDK::FGLReceiver", "Show more games browser at url: "+url);
			
				moreGamesWebView.getSettings().setJavaScriptEnabled(true);
				moreGamesWebView.getSettings().setUseWideViewPort(true);
				moreGamesWebView.getSettings().setBuiltInZoomControls(true);
				moreGamesWebView.getSettings().setLoadWithOverviewMode(true);
				moreGamesWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				moreGamesBuilder.setView(moreGamesWebView);
				
				// Close and click events in this browser are all logged against this one
				// more_games impression.
				final ImpressionTracker impressionTracker = AdsorbEvent.logImpression(mCurrentPlacement, "more_games");
				moreGamesBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						Log.d("FGLSDK::FGLReceiver", "Dismiss more games browser");
						AdsorbEvent.logEvent(impressionTracker, "moregames_close");

						onShowMoreGamesDismissed(context);
					}
					
				});

				final AlertDialog moreGamesDialog = moreGamesBuilder.create();
				moreGamesDialog.setCanceledOnTouchOutside(false);

				moreGamesWebView.setWebChromeClient(new WebChromeClient());
				moreGamesWebView.setWebViewClient(new WebViewClient() {

					// The loading spinner stays one extra second after a page finishes and is
					// dismissed from a background thread; a later page finds it hidden and starts
					// nothing.
					public void onPageFinished(WebView view, String url) {
						if (pd != null && pd.isShowing()) {
							Thread t = new Thread() {
								public void run() {
									try {
										sleep(1000);
									} catch (InterruptedException e) {
									}
									pd.dismiss();
								}
							};
							t.start();
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						String WRAPPER_MARKET_URL_PREFIX = "wrapper://";
						
						String GOOGLE_PLAY_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
						String GOOGLEPLAY_URL_SCHEME = "market://";
								
						// Links are handled in four ways: the wrapper close link closes the dialog
						// and reports the dismissal, other wrapper links are ignored, store web
						// links open outside the app through the market scheme, and anything else
						// loads in this WebView. Returning true stops the WebView from loading the
						// original link itself.
						if(url.startsWith(WRAPPER_MARKET_URL_PREFIX)) {
							if(url.equals(WRAPPER_MARKET_URL_PREFIX+"close/")) {
								moreGamesDialog.dismiss();
								Log.d("FGLSDK::FGLReceiver", "Close more games browser from url handler");
								AdsorbEvent.logEvent(impressionTracker, "moregames_close");
								
								onShowMoreGamesDismissed(context);
							}
						} else if(url.startsWith(GOOGLE_PLAY_URL_PREFIX)) {
							// Everything after the store prefix is kept as the id, query text
							// included. Example: a link ending in id=com.game.x opens the market
							// details page for com.game.x.
							String szPackageName = url.substring(GOOGLE_PLAY_URL_PREFIX.length());
							
							String szAlternateURL = GOOGLEPLAY_URL_SCHEME+"details?id="+szPackageName;
							
							AdsorbEvent.logEvent(impressionTracker, "moregames_click", szAlternateURL);

							Intent marketLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(szAlternateURL));
							marketLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							context.startActivity(marketLinkIntent);
						} else {
							view.loadUrl(url);
						}
						
						return true;
					}
				});
				
				// Full width and wrapped height are set on the dialog window after show, with the
				// transparent background set before it.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

				moreGamesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				moreGamesDialog.show();
				moreGamesDialog.getWindow().setAttributes(lp);
				
				moreGamesWebView.loadUrl(url);
				
			} catch(Exception e) {
				Log.d("FGLSDK::FGLReceiver", "exception showing more games browser: " + e.toString());
			} 
		} else {
			// Offline path: a one-button alert whose button and cancel both report the dismissal
			// to the game.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			
			Log.d("FGLSDK::FGLReceiver", "Show more games browser - no Internet connection");

			alertbox.setTitle("No Internet connection");
			alertbox.setMessage("You need to be connected to the Internet to use this feature.");
			
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					onShowMoreGamesDismissed(context);
				}
			});
			
			alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					onShowMoreGamesDismissed(context);
				}
			});
		
			final AlertDialog alertDialog = alertbox.create();
			alertDialog.setCanceledOnTouchOutside(false);

			alertDialog.show();
		}
	}
	
	/**
	 * Opens the user's mail app with a prefilled sign-up message to the manifest
	 * fgl.newsletter_email address, or to a built-in address when that value is null or empty. The
	 * subject names the app when its label resolves, and analytics is logged only if the activity
	 * started.
	 */
	public static void subscribeToNewsletter(Context context) {
		String newsletterEmailAddress = null;
		try {
			newsletterEmailAddress = context.getPackageName();
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			
			if(ai.metaData != null) {
				newsletterEmailAddress = ai.metaData.getString("fgl.newsletter_email");
			}

		} catch (Exception e) {}

		if( (newsletterEmailAddress == null) || (newsletterEmailAddress.length() <= 0)) {
			newsletterEmailAddress = "signup@mail.example";
		}
		
		String appName = "";
		
		try {
			// labelRes is 0 when the app label is not a string resource; getString then throws and
			// the suffix stays empty.
			int nAppNameStringId = context.getApplicationInfo().labelRes;			
			appName = " From - " + context.getString(nAppNameStringId);
		} catch (Exception e) {}
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);

	    String emailSubject = "Newsletter Sign Up" + appName;
	    String emailBody = "With this Android newsletter, you'll be first to learn about our new games and will be able to take advantage of special promotions available exclusively for subscribers!<br><br>You can unsubscribe at any time through a link in every email.<br><br>By sending this email, you agree to receive our Hidden Object newsletter.<br><br>We respect your privacy, and will never share your information.  Read our Privacy Policy:<br><a href=https://www.publisher.example/privacypolicy.php>https://www.publisher.example/privacypolicy.php</a>";
	    
	    emailIntent.setType("text/rfc822");
	    emailIntent.setData(Uri.parse("mailto:" + newsletterEmailAddress));
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL  , new String[] { newsletterEmailAddress });
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT   , Html.fromHtml(emailBody));
	    // NEW_TASK lets a non-Activity context start the mail app.
	    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    
		try {
			context.startActivity(emailIntent);
			AdsorbEvent.logImpression(mCurrentPlacement, "newsletter");
		} catch (Exception e2) {
			Log.d("FGLSDK::FGLReceiver", "exception starting email activity: " + e2.toString());
		}
	}
	
	/**
	 * The placement is attached to most analytics impressions logged in this class.
	 */
	public static String getCurrentPlacement() {
		return mCurrentPlacement;
	}
	
	/**
	 * Null maps to default, so this setter never stores null; enterGameScreen assigns the field
	 * directly and can store null.
	 */
	public static void setCurrentPlacement(String inPlacement) {
		if(inPlacement != null) {
			mCurrentPlacement = inPlacement;
		} else {
			mCurrentPlacement = "default";
		}
	}
	
	/**
	 * Logs the impression before opening the portal page in a browser; any exception from
	 * startActivity reaches the caller, since there is no catch here.
	 */
	public static void showActuallyFreeGames(Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {}

		AdsorbEvent.logImpression(mCurrentPlacement, "actually_free_games");

		String url = "http://www.portal.example/?utm_source=game&utm_medium=menuButton&utm_campaign="+packageName;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(i);
	}
	
	/**
	 * Writes the resume time in epoch seconds to adsorb_suspendads_until. Hours of 0 or less,
	 * other than -1, lift a suspension and log resume_ads only if one was stored; -1 stores the
	 * permanent marker -1; positive hours add hours times 3600. Example: 24 hours at epoch second
	 * 1000000 stores 1086400.
	 */
	public static void suspendAdsForHours(Context context, int hours) {
		if((hours <= 0) && (hours != -1)) {
			try {
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
				long adResumeTime = sharedPref.getLong("adsorb_suspendads_until", 0);
				
				if(adResumeTime != 0) {
					sharedPref.edit().putLong("adsorb_suspendads_until", 0).commit();
					AdsorbEvent.logImpression(mCurrentPlacement, "resume_ads");
					Log.d("FGLSDK::FGLReceiver", "resumed ads");
				}
			} catch (Exception e) {		
			}
		} else {
			long secondsSinceEpoch = System.currentTimeMillis() / 1000;

			try {
				long adResumeTimeInSeconds;
				if(hours != -1) {
					// The 60L factors make the product long before it is added, so large hour
					// counts do not wrap as int arithmetic would.
					adResumeTimeInSeconds = secondsSinceEpoch + (hours * 60L * 60L);
				} else {
					adResumeTimeInSeconds = -1; // -1 means suspended permanently
				}
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);		
				sharedPref.edit().putLong("adsorb_suspendads_until", adResumeTimeInSeconds).commit();
	
				AdsorbEvent.logImpression(mCurrentPlacement, "suspend_ads");
				if(hours == -1) {
					Log.d("FGLSDK::FGLReceiver", "suspended ads permanently (premium)");
				} else {
					Log.d("FGLSDK::FGLReceiver", "suspended ads for " + hours + " hours");
				}
			} catch (Exception e) {
				Log.d("FGLSDK::FGLReceiver", "exception in suspendAdsForHours: " + e.toString());
			}
		}
	}
	
	/**
	 * True for the premium profile without reading preferences. Otherwise true while now is before
	 * the stored resume second or the value is -1; a stored time already past is cleared here and
	 * resume_ads logged, so this check can write preferences. Read errors count as not suspended.
	 */
	public static boolean areAdsSuspended(Context context)  {
		boolean ret = false;

		// premium profile never shows ads
		if(getProfile(context).equals("premium")) {
			return true;
		}
		
		try {
			SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
			long adResumeTimeInSeconds = sharedPref.getLong("adsorb_suspendads_until", 0);
			
			if(adResumeTimeInSeconds != 0) {
				long secondsSinceEpoch = System.currentTimeMillis() / 1000;
				
				if( (secondsSinceEpoch < adResumeTimeInSeconds) || (adResumeTimeInSeconds == -1)) {
					ret = true;
				} else { // we're past the suspend timer
					sharedPref.edit().putLong("adsorb_suspendads_until", 0).commit();
					AdsorbEvent.logImpression(mCurrentPlacement, "resume_ads");
					
					Log.d("FGLSDK::FGLReceiver", "resumed ads");
				}
			}
		} catch (Exception e) {		
		}

		return ret;
	}
	
	/**
	 * Reads fgl.adsorb_profile once and caches it in lower case. A missing key caches the empty
	 * string, which matches no profile name compared elsewhere, and the manifest is not read
	 * again.
	 */
	public static String getProfile(Context context) {
		if(mProfile == null) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
		
				if(ai.metaData != null) {
					mProfile = ai.metaData.getString("fgl.adsorb_profile");
				}
			} catch(Exception ignore) {
			}
			
			if(mProfile == null) {
				mProfile = "";
			}
			
			mProfile = mProfile.toLowerCase();				
			
			Log.d("FGLSDK::FGLReceiver", "app profile is '" + mProfile + "'");
		}
		
		return mProfile;
	}
	
	/**
	 * Adds a full-width view 100 pixels high that fades in, at the bottom of the activity or at
	 * the top when fgl.adsorb.afview_location is top in any letter case. The work runs on the UI
	 * thread and stores the new view in mActuallyFreeView.
	 */
	public static void insertActuallyFreeView(Activity context) {
		final Activity finalActivity = context;
		String afViewLocation = null;
		
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			if(ai.metaData != null) {
				afViewLocation = ai.metaData.getString("fgl.adsorb.afview_location");
			}
		} catch (Exception ignore) {
			
		}

		if(afViewLocation == null) {
			afViewLocation = "bottom";
		}
		
		final String finalAfViewLocation = afViewLocation;
		context.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("FGLSDK::FGLReceiver", "insert actually free games view at: " + finalAfViewLocation);

				int gravity = Gravity.BOTTOM;
				if(finalAfViewLocation.equalsIgnoreCase("top")) {
					gravity = Gravity.TOP;
				}
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, 
					100, 
					gravity | Gravity.CENTER_HORIZONTAL);
				
				mActuallyFreeView = new ActuallyFreeView(finalActivity);
				
				// One-second linear fade; fillAfter keeps the view fully opaque once the animation
				// ends.
				AlphaAnimation alphaInAnimation = new AlphaAnimation(0, 1);
				alphaInAnimation.setDuration(1000);
				alphaInAnimation.setInterpolator(new LinearInterpolator());
				alphaInAnimation.setFillAfter(true);
				
				finalActivity.addContentView(mActuallyFreeView, params);
				mActuallyFreeView.startAnimation(alphaInAnimation);

				Log.d("FGLSDK::FGLReceiver", "inserted actually free games view");
			}
		});
	}
	
	/**
	 * Fades the view out over one second, then removes it from its parent and clears the field.
	 * Does nothing when no view is recorded.
	 */
	public static void removeActuallyFreeView(Activity context) {
		if(mActuallyFreeView != null) {
			context.runOnUiThread(new Runnable() {
			public void run() {
				AlphaAnimation alphaOutAnimation = new AlphaAnimation(1, 0);
				alphaOutAnimation.setDuration(1000);
				alphaOutAnimation.setInterpolator(new LinearInterpolator());
				alphaOutAnimation.setFillAfter(true);
				alphaOutAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation anim) {
						// The removal is posted to the UI queue rather than done inside
						// onAnimationEnd; the null check there makes a second removal do nothing.
						new Handler().post(new Runnable() {
							public void run() {
								try {
									if(mActuallyFreeView != null) {
										Log.d("FGLSDK::FGLReceiver", "remove actually free games view");

										ViewGroup vg = (ViewGroup)(mActuallyFreeView.getParent());
										vg.removeView(mActuallyFreeView);
										mActuallyFreeView.finalize();

										Log.d("FGLSDK::FGLReceiver", "removed actually free games view");
										mActuallyFreeView = null;
									}
								} catch (Exception ignored) {};
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				
				mActuallyFreeView.startAnimation(alphaOutAnimation);
			}
			});
		}
	}

	/**
	 * Shows the push signup view once the manifest checks pass: a scale in (0, 1], a pushview
	 * location, a googleplay, amazon or missing market, and the ADM handler class for amazon.
	 * mPushSignupNoReopen blocks it after a user close when keep-closed is set. The view is
	 * created on the UI thread under mSync, only when none exists.
	 */
	public static void insertPushSignupView(final Activity activity) {
		String strMarket = null;
		String afViewLocation = null;
		float pushViewScale = 1.0f;
		try {
			final ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
 			if (app.metaData != null) strMarket = app.metaData.getString("fgl.market");
		} catch (Exception e) {}
		try {
			final ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			if (app.metaData != null) afViewLocation = app.metaData.getString("fgl.adsorb.pushview_location");
		} catch (Exception e) {}
		try {
			final ApplicationInfo app;
			app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			if (app.metaData != null) pushViewScale = app.metaData.getFloat("fgl.adsorb.pushview_scale", 1.0f);
		} catch (Exception e) {}
		// Example: a scale of 1.5 or 0 stops here; the scale is 1.0 when the key is absent.
		if (pushViewScale <= 0.0f || pushViewScale > 1) return;

		// Without a location key the view is never shown, since no default position is used.
		if (afViewLocation == null) return;
		if (strMarket != null && !strMarket.equals("googleplay") && !strMarket.equals("amazon")) return;
		if (strMarket != null && strMarket.equals("amazon") && !AdsorbUtils.doesClassExist("com.sysafen.enhance.pushnotifications.FGLADMMessageHandler")) return;
		
		if (mPushSignupNoReopen) return;
		// Resets the user-dismiss flag so only a close during this showing counts in
		// removePushSignupView.
		userDismissedPushSignupView(false);
		
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.TalkChainAchievementNetwork")) {
			// Chat heads are turned off while the signup view is up; removePushSignupView turns
			// them back on.
			TalkChainAchievementNetwork.allowChatHead(false);
		}

		final String finalAfViewLocation = afViewLocation;
		
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("RtlHardcoded")
			public void run() {
				synchronized(mSync) {
					// Checked under mSync on the UI thread, so two queued inserts add only one
					// view.
					if (mPushSignupView == null) {
						WindowManager.LayoutParams activityLayout = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
						Log.d("FGLSDK::FGLReceiver", "insert push notifications signup view at: " + finalAfViewLocation);
						RelativeLayout.LayoutParams buttonsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Location values are compared ignoring case; any other value, top_left
						// included, pins the view top left.
						if (finalAfViewLocation.equalsIgnoreCase("top_right")) {
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						} else if (finalAfViewLocation.equalsIgnoreCase("top_center")) {
							buttonsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						} else if (finalAfViewLocation.equalsIgnoreCase("bottom_left")) {
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						} else if (finalAfViewLocation.equalsIgnoreCase("bottom_right")) {
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						} else if (finalAfViewLocation.equalsIgnoreCase("bottom_center")) {
							buttonsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						} else {
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						}
		
						// Reset so removePushSignupView runs again for this new view.
						mPushSignupRemoved = false;
						mPushSignupView = new PushSignupView(activity);
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration (1000L); // one second transition
						animation.setInterpolator (new android.view.animation.LinearInterpolator());
						animation.setFillAfter (true);
						
						// The signup view sits in a full-screen RelativeLayout that gives it its
						// position, and removal detaches this root.
						mPushRootView = new RelativeLayout(activity);
						mPushRootView.addView(mPushSignupView, buttonsLayout); // add the signup view
						
						activity.addContentView(mPushRootView, activityLayout); //Add root view to activity
	
						mPushSignupView.startAnimation(animation); // fade in
						Log.d("FGLSDK::FGLReceiver", "inserted push notifications signup view");
					}
				}
			}
		});
	}
	/**
	 * Records whether the user closed the view; removePushSignupView reads it, and both that
	 * method and the insert reset it to false.
	 */
	public static void userDismissedPushSignupView(boolean bUserDismissed) {
		mPushDismissedByUser = bUserDismissed;
	}
	/**
	 * Clears the queued flag first, so a pending queued insert is cancelled even when no view is
	 * showing. mPushSignupRemoved makes repeat calls return early until a new view is inserted.
	 * With fgl.adsorb.push_keepclosed set and a user close recorded, the view is not offered again
	 * in this process. The view fades out over 200 ms before the root is detached.
	 */
	public static void removePushSignupView(final Activity activity) {
		mPushSignupQueued = false;
		if (mPushSignupView == null || mPushSignupRemoved) return;
		mPushSignupRemoved = true;

		boolean bKeepClosed = false;
		try {
			final ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			if (app.metaData != null) {
				bKeepClosed = app.metaData.getBoolean("fgl.adsorb.push_keepclosed", false);
			}
		} catch (Exception e) {}
		if (bKeepClosed && mPushDismissedByUser) {
			mPushSignupNoReopen = true;
		}

		userDismissedPushSignupView(false);
		
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.TalkChainAchievementNetwork")) {
			TalkChainAchievementNetwork.allowChatHead(true);
		}
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration (200L);
				animation.setInterpolator (new android.view.animation.LinearInterpolator());
				animation.setFillAfter (true);

				animation.setAnimationListener (new Animation.AnimationListener () {
					@Override
					public void onAnimationStart (Animation a)
					{
					}

					@Override
					public void onAnimationEnd (Animation a)
					{
						Handler mainHandler = new Handler();
						mainHandler.post(new Runnable() {
							public void run() {
								try {
									// Both fields are cleared under mSync so insertPushSignupView
									// can create a fresh view afterwards.
									synchronized (mSync) {
										if (mPushSignupView != null && mPushRootView != null) {
											Log.d("FGLSDK::FGLReceiver", "remove push notifications signup view");
											ViewGroup parent = (ViewGroup) mPushRootView.getParent();
											parent.removeView(mPushRootView);
											mPushSignupView.finalize();
											Log.d("FGLSDK::FGLReceiver", "removed push notifications signup view");
											mPushRootView = null;
											mPushSignupView = null;
										}
									}
								} catch (Exception e) {};
							}});
					}

					@Override
					public void onAnimationRepeat (Animation a) {}
				});
				mPushSignupView.startAnimation(animation);
			}
		});
	}
	
	/**
	 * Adds a full-screen FGLImageView with a half-second fade-in on the UI thread, and its dismiss
	 * listener fades and removes it. A context that is not an Activity fails the cast and is
	 * logged.
	 */
	private static void insertWildTangentView(final Context ctx) {
		try {
			final Activity activity = (Activity) ctx;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Log.d("FGLSDK::FGLReceiver", "insert wildtangent view");
						FrameLayout.LayoutParams activityLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						FGLImageView wtView =  new FGLImageView(activity, R.drawable.common_signin_btn_icon_pressed_light, R.drawable.common_signin_btn_icon_pressed_dark, new FGLImageView.FGLImageViewListener() {
							@Override
							public void onDismissed(FGLImageView view, Activity activity) {
								Log.d("FGLSDK::FGLReceiver", "wildtangent view dismissed");
								removeWildTangentView(view, activity);
							}
						});
						
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration (500L); // half second transition
						animation.setInterpolator (new android.view.animation.LinearInterpolator());
						animation.setFillAfter (true);
						activity.addContentView(wtView, activityLayout); // add the view to the activity
						wtView.startAnimation(animation); // fade in
						Log.d("FGLSDK::FGLReceiver", "inserted wildtangent view");
					} catch (Exception ex) { 
						Log.d("FGLSDK::FGLReceiver", "exception in insertWildTangentView: " + ex.toString()); 
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) { 
			Log.d("FGLSDK::FGLReceiver", "exception in insertWildTangentView: " + ex.toString()); 
			ex.printStackTrace();
		}
	}

	/**
	 * Fades the view out over 200 ms, then detaches it on a later pass of the UI queue under
	 * mSync.
	 */
	private static void removeWildTangentView(final FGLImageView view, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
					animation.setDuration (200L);
					animation.setInterpolator (new android.view.animation.LinearInterpolator());
					animation.setFillAfter (true);
	
					animation.setAnimationListener (new Animation.AnimationListener () {
						@Override
						public void onAnimationStart (Animation animation)
						{
						}
	
						@Override
						public void onAnimationEnd (Animation animation)
						{
							Handler mainHandler = new Handler();
							mainHandler.post(new Runnable() {
								public void run() {
									try {
										synchronized (mSync) {
											if (view != null) {
												Log.d("FGLSDK::FGLReceiver", "remove wildtangent view");
												ViewGroup parent = (ViewGroup) view.getParent();
												parent.removeView(view);
												view.finalize();
												Log.d("FGLSDK::FGLReceiver", "removed wildtangent view");
											}
										}
									} catch (Exception ex) { 
										Log.d("FGLSDK::FGLReceiver", "exception in removeWildTangentView: " + ex.toString()); 
										ex.printStackTrace();
									};
								}
							});
						}
	
						@Override
						public void onAnimationRepeat (Animation animation) {}
					});
					view.startAnimation(animation);
				} catch (Exception ex) { 
					Log.d("FGLSDK::FGLReceiver", "exception in removeWildTangentView: " + ex.toString()); 
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Applies a server config. Each key is used only when present and not negative, and a parse
	 * error skips just that key. mConfiguredAdDelay is reset to 0 first, so a config without
	 * interstitialDelay drops the previous server delay and the manifest delay applies again.
	 */
	public static void setServerConfig(JSONObject assets, Context context) {
		Log.d("FGLSDK::FGLReceiver", "setServerConfig");

		// first get the rating plea config
		if (assets.has("ratingPleaFrequency")) {
			try {
				int pleaFreq = assets.getInt("ratingPleaFrequency");
				if (pleaFreq >= 0) {
					mConfiguredRatingPleaFrequency = pleaFreq;
					Log.d("FGLSDK::FGLReceiver", "configured rating plea frequency to " + pleaFreq);
				}
			} catch (Exception jex) { }
		}
		
		// then get the rewarded ad config
		if (assets.has("rewardedAdSuspensionTime")) {
			try {
				int suspensionSeconds = assets.getInt("rewardedAdSuspensionTime");
				// Seconds round up to whole hours, minimum 1. Example: 86400 gives 24 success
				// hours, so 2 neutral hours, or 1 for autorescue; 3601 gives 2 success hours and a
				// neutral value of 0 that is raised to 1.
				if (suspensionSeconds >= 0) {
					// round up, convert to hours
					mConfiguredAdSuspensionHoursSuccess = (suspensionSeconds + (3600-1) )/ 3600;
					if (mConfiguredAdSuspensionHoursSuccess < 1) mConfiguredAdSuspensionHoursSuccess = 1;
					// neutral is a twelfth of success: two hours when success is set to 24
					// when success is set to 12, neutral is 1 hour instead of 2
					mConfiguredAdSuspensionHoursNeutral = mConfiguredAdSuspensionHoursSuccess / 12;
					if (getProfile(context).equals("autorescue")) {
						mConfiguredAdSuspensionHoursNeutral = mConfiguredAdSuspensionHoursSuccess / 24;
					}
					if (mConfiguredAdSuspensionHoursNeutral < 1) mConfiguredAdSuspensionHoursNeutral = 1;
					Log.d("FGLSDK::FGLReceiver", "configured ad suspension time to " + suspensionSeconds + " (" + mConfiguredAdSuspensionHoursSuccess + " hours for success ad, " + mConfiguredAdSuspensionHoursNeutral + " for neutral ad)");
				}
			} catch (Exception jex) { }
		}
		// autoRescueHours overrides the neutral hours just computed, since it is read afterwards,
		// and 0 is accepted here without the minimum of 1.
		if (assets.has("autoRescueHours")) {
			try {
				int autoRescueHours = assets.getInt("autoRescueHours");
				if (autoRescueHours >= 0) {
					mConfiguredAdSuspensionHoursNeutral = autoRescueHours;
					Log.d("FGLSDK::FGLReceiver", "configured autorescue suspension time to " + autoRescueHours + " hours");
				}
			} catch (Exception jex) { }
		}
		// Set before the ask counts are read; onCreate only applies its autorescue defaults of 3
		// and 5 while this is still false.
		mLegacyServerConfigReceived = true;
		if (assets.has("firstAsk")) {
			try {
				int firstAsk = assets.getInt("firstAsk");
				if (firstAsk >= 0) {
					mLegacyNumAdsBeforeAskingFirst = firstAsk;
					Log.d("FGLSDK::FGLReceiver", "configured initial number of ads before autorescue opt-in to " + firstAsk);
				}
			} catch (Exception jex) { }
		}
		if (assets.has("additionalAsks")) {
			try {
				int additionalAsks = assets.getInt("additionalAsks");
				if (additionalAsks >= 0) {
					mLegacyNumAdsBeforeAskingAgain = additionalAsks;
					Log.d("FGLSDK::FGLReceiver", "configured additional number of ads before autorescue opt-in to " + additionalAsks);
				}
			} catch (Exception jex) { }
		}
		if (assets.has("showAdAfterOptin")) {
			try {
				// Only a true value is stored; a false value leaves the flag as it was.
				boolean showAdAfterOptin = assets.getBoolean("showAdAfterOptin");
				if (showAdAfterOptin) {
					mLegacyShowAdAfterOptinDismiss = showAdAfterOptin;
					Log.d("FGLSDK::FGLReceiver", "configured to show ads when autorescue opt-ins are dismissed");
				}
			} catch (Exception jex) { }
		}
		if (assets.has("measureRescueWithoutFill")) {
			try {
				boolean measureRescueWithoutFill = assets.getBoolean("measureRescueWithoutFill");
				if (measureRescueWithoutFill) {
					mLegacyMeasureRescueWithoutFill = measureRescueWithoutFill;
					Log.d("FGLSDK::FGLReceiver", "configured to suspend ads when opted in, even when there is no fill");
				}
			} catch (Exception jex) { }
		}
		
		// get the ad delay config
		mConfiguredAdDelay = 0;
		if (assets.has("interstitialDelay")) {
			try {
				int iAdDelay = assets.getInt("interstitialDelay");
				if (iAdDelay >= 0) {
					mConfiguredAdDelay = iAdDelay;
					Log.d("FGLSDK::FGLReceiver", "configured interstitials delay to " + iAdDelay + " seconds");
				}
			} catch (Exception jex) { }
		}
		
		// get the one-time ad-peek delay config
		if (assets.has("oneTimeDelay")) {
			try {
				int nAdBlockSeconds = assets.getInt("oneTimeDelay");
				// A oneTimeDelay above 0 arms a block that lasts across restarts: the end time is
				// saved once in adsorb_firstsuspend_until and reused, so relaunching does not
				// extend it. Example: 600 seconds on first launch at time T blocks interstitials
				// until T plus 600000 ms. Once showInterstitialAd passes that time it saves
				// ads_unblocked, and later configs skip the block.
				if (nAdBlockSeconds > 0) {
					SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
					// get the ads-unblocked flag from prefs
					if (prefs.getBoolean("ads_unblocked", false) == false) {
						if (prefs.contains("adsorb_firstsuspend_until")) {
							m_adUnblockTime = prefs.getLong("adsorb_firstsuspend_until", 0);
							// A stored 0 is treated as missing, and a new end time is computed and
							// written.
							if (m_adUnblockTime == 0) {
								m_adUnblockTime = System.currentTimeMillis() + (nAdBlockSeconds * 1000);
								prefs.edit().putLong("adsorb_firstsuspend_until", m_adUnblockTime).commit();
							}
						} else {
							m_adUnblockTime = System.currentTimeMillis() + (nAdBlockSeconds * 1000);
							prefs.edit().putLong("adsorb_firstsuspend_until", m_adUnblockTime).commit();
						}
						Log.d("FGLSDK::FGLReceiver", "ads blocked on first launch for " + nAdBlockSeconds + " seconds");
					} else {
						m_adUnblockTime = 0;
						Log.d("FGLSDK::FGLReceiver", "ads already unblocked on first launch");
					}
				} else {
					m_adUnblockTime = 0;
					Log.d("FGLSDK::FGLReceiver", "ads not blocked on first launch");
				}
			} catch (Exception jex) { }
		}
	}

	/**
	 * The live maps are returned, so callers see, and can change, the same filters the commands
	 * edit.
	 */
	public static HashMap<String, String> getSuccessNetworkFilters() {
		return mSuccessNetworkFilters;
	}
	public static HashMap<String, String> getHelperNetworkFilters() {
		return mHelperNetworkFilters;
	}
	public static HashMap<String, String> getNeutralNetworkFilters() {
		return mNeutralNetworkFilters;
	}
	/**
	 * Returns the stored vars for a network, or a new empty object that is not stored in the map.
	 */
	public static JSONObject getSuccessNetworkVars(String ad) {
		if (mSuccessNetworkVars.containsKey(ad)) return mSuccessNetworkVars.get(ad);
		return new JSONObject();
	}
	public static JSONObject getHelperNetworkVars(String ad) {
		if (mHelperNetworkVars.containsKey(ad)) return mHelperNetworkVars.get(ad);
		return new JSONObject();
	}
	public static JSONObject getNeutralNetworkVars(String ad) {
		if (mNeutralNetworkVars.containsKey(ad)) return mNeutralNetworkVars.get(ad);
		return new JSONObject();
	}

	/**
	 * Timer task that reports the timer achievement every two minutes on legacy, legacy_iap and
	 * autorescue profiles.
	 */
	static class LegacyAchievementTask extends TimerTask
	{
		public void run() 
		{
			Log.d("FGLSDK::FGLReceiver", "legacy timer achievement fired");
			synchronized (mSync)
			{
				// The fire time is recorded under mSync so onStart can compute the remaining
				// interval after a stop.
				mLegacyAchievementTimestamp = System.currentTimeMillis();
				AchievementManager.reportAchievement("timer");
			}
		}
	}

	/**
	 * Per-activity setup, mostly under mSync: analytics, AppEnvoy through CoreSDK when enabled,
	 * Flurry once per process, a window callback wrapper, CommandShowAdHandler and
	 * PurchaseManager, a manifest push channel, and for legacy, legacy_iap and autorescue profiles
	 * a preload of success, helper and neutral ads. Errors and exceptions are logged, never
	 * thrown.
	 */
	public static void onCreate(final Activity activity) 
	{		
		synchronized (mSync)
		{
			try
			{
				Log.d("FGLSDK::FGLReceiver", "onCreate");

				if (!mVersionLogged)
				{
					mVersionLogged = true;
					Log.d("FGLSDK::FGLReceiver", "Adsorb SDK version 1.9.21");
				}

				AdsorbEvent.onCreate(activity);
				GoogleAnalyticsManager.onCreateStatic(activity.getApplication());
				
				try
				{
					ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
					// metaData may be null; the exception is swallowed and AppEnvoy setup skipped.
					if (ai.metaData.getBoolean("fgl.appenvoy.enabled", false) && AdsorbUtils.doesClassExist("com.mobileposse.client.sdk.core.CoreSDK"))
					{
						Log.d("FGLSDK::FGLReceiver", "Initialize AppEnvoy");

						if (ai.metaData.getBoolean("fgl.appenvoy.debug", false))
							CoreSDK.getInstance().verifySDKConfig(activity);
						CoreSDK.getInstance().setUpAppEnvoy(activity);
					}
				}
				catch (Exception e)
				{
				}
				
				// Flurry setup runs once per process even when it fails. mFlurryApiKey stays null
				// when the fgl.adsorb.flurry key is missing, which turns off every later Flurry
				// call in this class.
				if (!mFlurryInitialized)
				{
					mFlurryInitialized = true;

					mFlurryApiKey = null;
					try
					{
						ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
						Object key = ai.metaData.get("fgl.adsorb.flurry");
						// toString accepts a key that the manifest parser stored as a number as
						// well as a string.
						mFlurryApiKey = key.toString();
					}
					catch (Exception e)
					{
					}
					
					if (mFlurryApiKey != null && AdsorbUtils.doesClassExist("com.flurry.android.FlurryAgent"))
					{
						try
						{
							Log.d("FGLSDK::FGLReceiver", "Initialize Flurry");
							try
							{
								// Errors are caught as well as exceptions, so a failure while
								// logging the version cannot stop initialisation.
								Log.d("FGLSDK::FGLReceiver", "Flurry agent version " + FlurryAgent.getAgentVersion() + ", release version " + FlurryAgent.getReleaseVersion());
							}
							catch (Exception ex)
							{
							}
							catch (Error er)
							{
							}
							
							try
							{
								FlurryAgent.init(activity, mFlurryApiKey);
								// The Flurry user id is the per-install id from getUserId, and it
								// is skipped when that returns null.
								String userId = FGLReceiver.getUserId(activity);
								if (userId != null)
								{
									Log.d("FGLSDK::FGLReceiver", "set Flurry userID: " + userId);
		    							FlurryAgent.setUserId(userId);
								}
							}
							catch (Exception ex)
							{
								Log.d("FGLSDK::FGLReceiver", "exception in FlurryAgent.init: " + ex.toString());
							}
							catch (Error er)
							{
								Log.d("FGLSDK::FGLReceiver", "error in FlurryAgent.init: " + er.toString());
							}
						}
						catch (Exception e)
						{
							mFlurryApiKey = null;
						}
					}
				}
				
				try
				{
					// Looks up the Google Play services package to log its version code; a missing
					// package throws NameNotFoundException, which is logged.
					PackageInfo pi = activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
					Log.d("FGLSDK::FGLReceiver", "Google Game Services version: " + pi.versionName + " code: " + pi.versionCode);
					AdsorbEvent.logImpression(mCurrentPlacement, "gms_version", Integer.toString(pi.versionCode));
				}
				catch (Exception ex)
				{
					Log.d("FGLSDK::FGLReceiver", "exception while logging Google Game Services version: " + ex.toString());
					ex.printStackTrace();
				}
				catch (Error er)
				{
					Log.d("FGLSDK::FGLReceiver", "error while logging Google Game Services version: " + er.toString());
					er.printStackTrace();
				}				

				Window window = activity.getWindow();
				// Wraps the current window callback so touches also reach CommandShowAdHandler;
				// every other window callback passes straight through.
				window.setCallback(new AdsorbWindowCallback(window.getCallback()));

				CommandShowAdHandler.preInitialize(activity);
				PurchaseManager.onCreate(activity);

				String pushChannel = null;
				try
				{
					ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
					if (ai.metaData != null)
						pushChannel = ai.metaData.getString("fgl.adsorb.push_channel");
				}
				catch (Exception e)
				{
				}
				
				if (pushChannel != null)
				{
					Log.d("FGLSDK::FGLReceiver", "push notifications channel set in manifest: " + pushChannel);
					// A channel from the manifest is applied at startup, and setPushChannel then
					// ignores later channels.
					FGLReceiver.setPushChannel(activity, pushChannel);
				}

				// Autorescue starts with 1 neutral hour; a later setServerConfig can change it.
				if (getProfile(activity).equals("autorescue"))
					mConfiguredAdSuspensionHoursNeutral = 1;

				if (getProfile(activity).equals("legacy") || getProfile(activity).equals("legacy_iap") || getProfile(activity).equals("autorescue"))
				{
					// These ask counts are defaults used only until a server config arrives.
					if (!mLegacyServerConfigReceived && getProfile(activity).equals("autorescue"))
					{
						mLegacyNumAdsBeforeAskingFirst = 3;
						mLegacyNumAdsBeforeAskingAgain = 5;
					}

					Log.d("FGLSDK::FGLReceiver", "load success ad for legacy profile");
					mSuccessRewardedAdReady.clear();
					mSuccessRewardedAdUnavailable.clear();
					try
					{
						// The "mediabrix" vars entry gives the remove-ads success ad an icon, and
						// the reward text quotes the configured success hours.
						mSuccessNetworkVars.put("mediabrix", new JSONObject("{ \"icon\": \"http://static.example/assets/no_ads.png\" }"));
						RewardNetworkManager.getInstance(activity).loadSuccessAd(activity, "Remove ads!", "to remove all ads for " + mConfiguredAdSuspensionHoursSuccess + " hours", false);
					}
					catch (Exception e)
					{
						Log.d("FGLSDK::FGLReceiver", "exception executing loadSuccessAd:" + e.toString());
					}
					
					Log.d("FGLSDK::FGLReceiver", "load helper ad for legacy profile");
					// Helper ads are put into auto mode for these profiles, so they reload after
					// each use and on the timer.
					mAutoLoadHelperAds = true;
					try
					{				
						stopAutoLoadTimer(activity);
						autoLoadRewardedAds(activity, RewardNetwork.ChannelType.Helper);
						startAutoLoadTimer(activity);
					}
					catch (Exception e)
					{
						Log.d("FGLSDK::FGLReceiver", "exception loading helper ad for legacy profile:" + e.toString());
					}					

					Log.d("FGLSDK::FGLReceiver", "load neutral ad for legacy profile");
					mNeutralRewardedAdReady.clear();
					mNeutralRewardedAdUnavailable.clear();
					try
					{
						// The neutral ad is loaded with no text and the game GUI flag set.
						RewardNetworkManager.getInstance(activity).loadNeutralAd(activity, null, null, true);
					}
					catch (Exception e)
					{
						Log.d("FGLSDK::FGLReceiver", "exception executing loadNeutralAd:" + e.toString());
					}
				}
			}
			catch (Error err)
			{
				Log.d("FGLSDK::FGLReceiver", "error in onCreate: " + err.toString());
				err.printStackTrace();
			}
			catch (Exception ex)
			{
				Log.d("FGLSDK::FGLReceiver", "exception in onCreate: " + ex.toString());
				ex.printStackTrace();
			}
		}

		// These optional managers run outside mSync, each only when its class exists.
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.MATManager")) 
			MATManager.onCreate(activity);	
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DolbyAudioManager")) 
			DolbyAudioManager.getInstance().onCreate(activity);
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.BeAudienceManager")) 
			BeAudienceManager.onCreateStatic(activity);
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DalritoManager")) 
			DalritoManager.onCreate(activity);

		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.pokkt.FGLPokktManager")) 
			FGLPokktManager.onCreate(activity);
		SpecialOfferManager.onCreate(activity);
		OfferwallManager.onCreate(activity);
	}

	/**
	 * Tears down only the optional managers and the offerwall; the shared static state is kept for
	 * the next activity.
	 */
	public static void onDestroy(final Activity activity) 
	{
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DolbyAudioManager")) 
			DolbyAudioManager.getInstance().onDestroy(activity);
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DalritoManager")) 
			DalritoManager.onDestroy(activity);
		OfferwallManager.onDestroy(activity);
	}

	/**
	 * mStarted keeps CommandShowAdHandler from starting twice. On legacy, legacy_iap and
	 * autorescue profiles the achievement timer is armed for what remains of two minutes since the
	 * last fire, so time spent stopped counts toward the interval.
	 */
	public static void onStart(final Activity activity) 
	{
		synchronized (mSync)
		{
			try
			{
				Log.d("FGLSDK::FGLReceiver", "onStart");
				if (!mStarted)
				{
					mStarted = true;
					CommandShowAdHandler.start(activity);
				}
				
				// start flurry session
				if (mFlurryApiKey != null && AdsorbUtils.doesClassExist("com.flurry.android.FlurryAgent"))
				{
					Log.d("FGLSDK::FGLReceiver", "start Flurry session");
					try
					{
						FlurryAgent.onStartSession(activity, mFlurryApiKey);
					}
					catch (Exception e)
					{
						Log.d("FGLSDK::FGLReceiver", "exception in FlurryAgent.onStartSession: " + e.toString());
					}
				}
				
				if (getProfile(activity).equals("legacy") || getProfile(activity).equals("legacy_iap") || getProfile(activity).equals("autorescue"))
				{
					// This thread already holds mSync, and Java monitors are reentrant, so this
					// inner lock is entered at once.
					synchronized (mSync)
					{
						if (mLegacyAchievementTimer == null)
						{
							long nCurTime = System.currentTimeMillis();
							mLegacyAchievementTimer = new Timer();
							if (mLegacyAchievementTimestamp == 0)
							{
								mLegacyAchievementTimestamp = nCurTime;
								Log.d("FGLSDK::FGLReceiver", "arm legacy achievement timer for 120 seconds");
								mLegacyAchievementTimer.schedule(new LegacyAchievementTask(), 120000, 120000);
							}
							else
							{
								// Example: a last fire 30 seconds ago gives 90000 ms; if more than
								// two minutes passed, the task runs after 1 ms.
								long nTimeLeft = mLegacyAchievementTimestamp + 120000 - nCurTime;
								if (nTimeLeft <= 0)
									nTimeLeft = 1;
								Log.d("FGLSDK::FGLReceiver", "arm legacy achievement timer for " + (nTimeLeft / 1000) + " seconds");
								mLegacyAchievementTimer.schedule(new LegacyAchievementTask(), nTimeLeft, 120000);
							}
						}
					}
				}
			}
			catch (Error err)
			{
				Log.d("FGLSDK::FGLReceiver", "error in onStart: " + err.toString());
				err.printStackTrace();
			}
			catch (Exception ex)
			{
				Log.d("FGLSDK::FGLReceiver", "exception in onStart: " + ex.toString());
				ex.printStackTrace();
			}		
		}

		OfferwallManager.onStart(activity);
	}

	public static void onStop(final Activity activity) 
	{
		synchronized (mSync)
		{
			try
			{
				Log.d("FGLSDK::FGLReceiver", "onStop");
				// Cancelling ends the timer thread; the last fire time is kept so onStart resumes
				// the interval.
				if (mLegacyAchievementTimer != null)
				{
					mLegacyAchievementTimer.cancel();
					mLegacyAchievementTimer = null;
				}
				
				// stop flurry session
				if (mFlurryApiKey != null && AdsorbUtils.doesClassExist("com.flurry.android.FlurryAgent"))
				{
					Log.d("FGLSDK::FGLReceiver", "stop Flurry session");
					try
					{
						FlurryAgent.onEndSession(activity);	    		
					}
					catch (Exception e)
					{
						Log.d("FGLSDK::FGLReceiver", "exception in FlurryAgent.onEndSession: " + e.toString());
					}
				}
				
				if (mStarted)
				{
					mStarted = false;
					CommandShowAdHandler.stop(activity);
				}
			}
			catch (Error err)
			{
				Log.d("FGLSDK::FGLReceiver", "error in onStop: " + err.toString());
				err.printStackTrace();
			}
			catch (Exception ex)
			{
				Log.d("FGLSDK::FGLReceiver", "exception in onStop: " + ex.toString());
				ex.printStackTrace();
			}		
		}

		OfferwallManager.onStop(activity);
	}

	/**
	 * mRunning pairs pause with resume even if either is called twice. Pausing stops the reload
	 * timer, pauses the ad handler, logs exit_game and arms the local notification when a message
	 * was set.
	 */
	public static void onPause(final Activity activity) 
	{
		synchronized (mSync)
		{
			try
			{
				Log.d("FGLSDK::FGLReceiver", "onPause");
				if (mRunning)
				{
					mRunning = false;
					stopAutoLoadTimer(activity);
					CommandShowAdHandler.pause(activity);
					AdsorbEvent.logImpression("exit_game", FGLReceiver.mCurrentPlacement, null, null, null);
					
					if (mLocalNotificationMessage != null)
						armLocalNotification(activity, mLocalNotificationTitle, mLocalNotificationMessage, mLocalNotificationDelay);
				}
			}
			catch (Error err)
			{
				Log.d("FGLSDK::FGLReceiver", "error in onPause: " + err.toString());
				err.printStackTrace();
			}
			catch (Exception ex)
			{
				Log.d("FGLSDK::FGLReceiver", "exception in onPause: " + ex.toString());
				ex.printStackTrace();
			}
		}

		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DolbyAudioManager")) 
			DolbyAudioManager.getInstance().onPause(activity);

		OfferwallManager.onPause(activity);
	}

	/**
	 * Counterpart of onPause: cancels the local notification, refreshes the preferred ad network,
	 * resumes the ad handler, logs start_game and re-arms the reload timer. The first resume of
	 * the process also opens the preroll gate.
	 */
	public static void onResume(final Activity activity) 
	{
		synchronized (mSync)
		{
			try
			{
				Log.d("FGLSDK::FGLReceiver", "onResume");
				if (!mRunning)
				{
					mRunning = true;
					disarmLocalNotification(activity);
					CommandShowAdHandler.getPreferredAdNetwork(activity);
					CommandShowAdHandler.resume(activity);
					AdsorbEvent.logImpression("start_game", FGLReceiver.mCurrentPlacement, null, null, null);
					
					// code to intercept local notification
					Intent i = activity.getIntent();
					if (i != null)
					{
				    		// A launch from the local notification carries fgl_ln_is_notification;
				    		// the extras are cleared after logging so a later resume with the same
				    		// intent is not counted again.
				    		if (i.getIntExtra("fgl_ln_is_notification", 0) != 0)
				    		{
							Log.v("FGLSDK::FGLReceiver", "onResume: received local notification");
    	            					AdsorbEvent.logImpression(FGLReceiver.mCurrentPlacement, "local_notification");
				    			i.replaceExtras((Bundle)null);
				    		}
					}
					
					FGLReferral.trackInstall(activity);
					// Re-arms the reload timer that onPause stopped; it starts only when a channel
					// is in auto mode.
					startAutoLoadTimer(activity);
				}
			}
			catch (Error err)
			{
				Log.d("FGLSDK::FGLReceiver", "error in onResume: " + err.toString());
				err.printStackTrace();
			}
			catch (Exception ex)
			{
				Log.d("FGLSDK::FGLReceiver", "exception in onResume: " + ex.toString());
				ex.printStackTrace();
			}
			// The first resume allows preroll ads and tries one; whether it shows depends on the
			// other two preroll flags.
			if (!mPrerollCanShowAds)
			{
				mPrerollCanShowAds = true;
				showPrerollAd(activity);
			}
		}

		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DolbyAudioManager")) 
			DolbyAudioManager.getInstance().onResume(activity);
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.MATManager")) 
			MATManager.onResume(activity);

		OfferwallManager.onResume(activity);
	}
	
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) 
	{
		Log.d("FGLSDK::FGLReceiver", "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode + ", intent=" + data);
		
		// Only request code 20040406 is handled. The result extra comes from the opt-in screen,
		// the thanks extra from the thanks screen, and a null data intent is ignored.
		if (requestCode == 20040406 && data != null && data.hasExtra("fgl_rescuefromads_optin_result"))
			onRescueFromAdsBigViewClosed(activity, data.getIntExtra("fgl_rescuefromads_optin_result", 0));
		else if (requestCode == 20040406 && data != null && data.hasExtra("fgl_rescuefromads_thanks"))
			onRescueFromAdsThanksViewClosed(activity);
	}

	/**
	 * Returns CommandShowAdHandler's answer for the back key unchanged.
	 */
	public static boolean onBackPressed(final Activity activity)
	{
		Log.d("FGLSDK::FGLReceiver", "onBackPressed");
		return CommandShowAdHandler.backPressed(activity);
	}	

	public static void onNewIntent(final Activity activity, Intent intent)
	{
		Log.d("FGLSDK::FGLReceiver", "onNewIntent");
	}

	// emulate receiver on activity's thread
	public static void emulateReceive(final Context context, final Intent intent)
	{
		try
		{
			// The intent is posted to the activity's root view, so receive runs later on the UI
			// thread under mSync instead of on the caller's thread; the context must be an
			// Activity.
			Log.d("FGLSDK::FGLReceiver", "Intercepting intent " + intent);
			((Activity)context).getWindow().getDecorView().getRootView().post(new Runnable() {
				public void run() {
					synchronized (mSync)
					{
						try
						{
							FGLReceiver.receive(context, intent);
						}
						catch (Error err)
						{
							Log.d("FGLSDK::FGLReceiver", "error in receive: " + err.toString());
							err.printStackTrace();
						}
						catch (Exception ex)
						{
							Log.d("FGLSDK::FGLReceiver", "exception in receive: " + ex.toString());
							ex.printStackTrace();
						}
					}
				}
			});
		}
		catch (Error err)
		{
			Log.d("FGLSDK::FGLReceiver", "error in receive: " + err.toString());
			err.printStackTrace();
		}
		catch (Exception ex)
		{
			Log.d("FGLSDK::FGLReceiver", "exception in receive: " + ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Entry point for real broadcasts: receive runs under mSync, and Errors are caught along with
	 * exceptions so none leave this method.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		Log.d("FGLSDK::FGLReceiver", "onReceive");
		synchronized (mSync)
		{
			try
			{
				receive(context, intent);
			}
			catch (Error err)
			{
				Log.d("FGLSDK::FGLReceiver", "error in receive: " + err.toString());
				err.printStackTrace();
			}
			catch (Exception ex)
			{
				Log.d("FGLSDK::FGLReceiver", "exception in receive: " + ex.toString());
				ex.printStackTrace();
			}
		}
	}
	
	static public void onCommandResult(Context context, String cmd, JSONObject result)
	{
		synchronized (mSync)
		{
			try
			{
				// Adds the command name to the caller's result object, then sends the whole object
				// as a JSON string in the result extra.
				result.put("command", cmd);
				Log.d("FGLSDK::FGLReceiver", "dispatch onCommandResult, result = " + result);
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onCommandResult").putExtra("result", result.toString()));
			}
			catch (Exception ex)
			{
				Log.d("FGLSDK::FGLReceiver", "exception in onCommandResult: " + ex.toString());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Broadcasts availability on the first call only. It also sets the preroll availability flag
	 * the first time and then tries the preroll ad.
	 */
	static public void onInterstitialAdsAvailable(Context context)
	{
		synchronized (mSync)
		{
			if (!mInterstitialAdsAvailable)
			{
				mInterstitialAdsStatusKnown = true;
				mInterstitialAdsAvailable = true;
				// With no ad on its way this counts as an ended ad; one that is on its way keeps
				// its own outcome, so its failure is still reported.
				if (mInterstitialAdDismissed)
					mInterstitialAdFailed = true;
				
				Log.d("FGLSDK::FGLReceiver", "interstitial ads are now available");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onInterstitialAdsAvailable"));				
			}
			
			if (!mPrerollAdsAvailable)
			{
				mPrerollAdsAvailable = true;
				showPrerollAd(context);
			}
		}
	}

	static public void onInterstitialAdsReady(Context context)
	{
		synchronized (mSync)
		{
			// Readiness is tracked only for the preroll; no broadcast goes to the game here.
			if (!mPrerollAdsReady)
			{
				Log.d("FGLSDK::FGLReceiver", "interstitial ads are now ready");
				mPrerollAdsReady = true;
				showPrerollAd(context);
			}
		}
	}

	/**
	 * Handles the opt-in activity result. 0 is a refusal: the ask counter is re-armed, then either
	 * an interstitial or a failure report follows. 2 logs a purchase request and shows a toast,
	 * then continues like any other non-zero result, which shows the helper ad if ready or else
	 * the thanks activity.
	 */
	static void onRescueFromAdsBigViewClosed(final Activity activity, int nResult) {

		Log.d("FGLSDK::FGLReceiver", "onRescueFromAdsBigViewClosed, result: " + nResult);

		synchronized (mSync) {

			if(nResult != 0 ) {

				if (nResult == 2) {

					// Buy in-app package
					AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_buy_inapp");
					Toast.makeText(activity, "Purchase not available, showing video instead..", Toast.LENGTH_SHORT).show();
				}
				else {
					AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_accept_optin");
				}

				// user accepted the opt-in: show a video if one is ready
				if (mLegacyHelperAdReady) {
					// trigger the rescue ad (old)
					Log.d("FGLSDK::FGLReceiver", "show rescue ad now, triggered by opt-in");
					// The ready flag and the helper records are cleared just before the show, so
					// the same helper ad is not offered twice and this show's events are
					// broadcast.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mHelperRewardedAdDismissed.clear();
								mHelperRewardedAdFailed.clear();
								mHelperRewardGranted.clear();
								mLegacyHelperAdReady = false;

								RewardNetworkManager.getInstance(activity).showHelperAd(activity, null, "default");
							} catch (Exception e) {
								Log.d("FGLSDK::FGLReceiver", "exception showing helper video for legacy prompt: " + e.toString());
							}
						}
					});
				}
				else {
					// optin cannot show an ad, show THANKS screen
					Log.d("FGLSDK::FGLReceiver", "show rescue from ads thanks, triggered by opt-in");
					try {
						Intent i = new Intent(activity, RescueFromAdsThanksActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	// keep the thanks screen out of the back stack
						// The same request code brings the thanks screen's close back through
						// onActivityResult.
						activity.startActivityForResult(i, 20040406);
					}
					catch (Exception e) {
						Log.e("FGLSDK::FGLReceiver", "exception launching RescueFromAdsThanksActivity: " + e.toString());
						e.printStackTrace();
					}
				}
			}

			else {

				AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_refuse_optin");

				// SAVE PREFS
				try {
					SharedPreferences settings = activity.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
					settings
						.edit()
						.putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain)
						.commit();
					Log.d("FGLSDK::FGLReceiver", "re-arm rescue counter");
				} catch(Exception e) { }

				if (mLegacyShowAdAfterOptinDismiss == true) {
					// use old-style behavior: immediately show interstitial
					Log.d("FGLSDK::FGLReceiver", "legacy: optin activity dismissed, show interstitial");
					showInterstitialAd(activity);
				}
				else {
					// determine if any other ads are available
					onInterstitialAdFailed(activity);
				}
			}
		}
	}


	/**
	 * Runs when the thanks screen closes: ads are suspended for the neutral hours, the ask counter
	 * is re-armed, and the interstitial is reported as failed so the game moves on.
	 */
	static void onRescueFromAdsThanksViewClosed(final Activity activity) {

		Log.d("FGLSDK::FGLReceiver", "onRescueFromAdsThanksViewClosed");
		
		// suspend ads based on neutral timer
		FGLReceiver.suspendAdsForHours(activity, mConfiguredAdSuspensionHoursNeutral);
		if(FGLReceiver.getProfile(activity).equals("autorescue")) {
			AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_suspend_ads");
		}

		// SAVE PREFS
		try {
			SharedPreferences settings = activity.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
			settings
				.edit()
				.putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain)
				.commit();
			Log.d("FGLSDK::FGLReceiver", "legacy: re-arm counter for asking again after resuming");
		} catch(Exception e) { }

		// determine next ad
		onInterstitialAdFailed(activity);
	}

	/**
	 * Runs once on a Timer thread 30 seconds after the legacy auto display; both removal calls
	 * post their view work to the UI thread themselves.
	 */
	static class AutoRemoveAFViewTask extends TimerTask {
		private Activity mActivity;

		AutoRemoveAFViewTask(Activity activity) {
			mActivity = activity;
		}

		public void run() {
			Log.d("FGLSDK::FGLReceiver", "actually free games view removal timer fired");
			if (mActuallyFreeViewAutoShowing && mActivity != null) {
				mActuallyFreeViewAutoShowing = false;

				try {
					removeActuallyFreeView(mActivity);
					removePushSignupView(mActivity);
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Runs once per showAd, guarded by mInterstitialAdDismissed. It broadcasts the dismissal and
	 * counts the ad toward the rating prompt. Autorescue then offers a small rescue teaser; legacy
	 * shows the actually-free and push views once per process; legacy and legacy_iap count down to
	 * a remove-ads prompt. A queued push signup view is shown last.
	 */
	static public void onInterstitialAdDismissed(final Context context) {
		Log.d("FGLSDK::FGLReceiver", "onInterstitialAdDismissed");
		synchronized (mSync) {
			if (mInterstitialAdDismissed == false) {
				mInterstitialAdDismissed = true;
	
				Log.d("FGLSDK::FGLReceiver", "finished displaying an interstitial ad");
				
				LocalBroadcastManager.getInstance(context)
									 .sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onInterstitialAdDismissed"));

				try {
					SharedPreferences pref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
					// Example: a stored count of 2 becomes 3; showAd compares this count with the
					// rating frequency.
					int interstitialAdCount = pref.getInt("adsorb_rating_ads", 0);
					pref.edit()
						.putInt("adsorb_rating_ads", interstitialAdCount + 1)
						.commit();
				} catch (Exception e) {}
				
				if(getProfile(context).equals("autorescue")) {
					if ((mLegacyHelperAdReady || mLegacyMeasureRescueWithoutFill) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// helper ad ready (or measuring without fill): show the small rescue teaser
						Log.d("FGLSDK::FGLReceiver", "helper video is ready, show small rescue from ads teaser");
						
						AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_show_teaser");
						
						final Activity thisAdActivity = (Activity)context;
						thisAdActivity.runOnUiThread(
							new Runnable() {
								public void run() {
									// Only one teaser at a time; another dismissal while it is up
									// adds no second teaser.
									if(mRescueTeaserView == null) {
										FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.MATCH_PARENT);
										mRescueTeaserView = new RescueFromAdsSmallView(thisAdActivity,
												mConfiguredAdSuspensionHoursNeutral,
												new RescueFromAdsSmallView.RescueFromAdsSmallViewListener() {
													public void onDismissed(boolean bAccepted) {
														Log.d("FGLSDK::FGLReceiver", "small view dismissed, accepted: "+bAccepted);
														
														// remove the teaser view on the UI thread
														thisAdActivity.runOnUiThread(
															new Runnable() {
																public void run() {
																	try {
																		if(mRescueTeaserView != null) {
																			Log.d("FGLSDK::FGLReceiver", "remove rescue from ads teaser view");
																			ViewGroup parent = (ViewGroup)mRescueTeaserView.getParent();
																			parent.removeView(mRescueTeaserView);
																			mRescueTeaserView.finalize();
																			Log.d("FGLSDK::FGLReceiver", "removed rescue from ads teaser view");
																			mRescueTeaserView = null;
																		}
																	} catch(Exception e) {}
																}
															});
														
														// Accepting shows the helper ad when one is ready.
														// Without fill but with measureRescueWithoutFill
														// set, it opens the thanks screen instead, whose
														// close suspends ads.
														if(bAccepted) {
															Log.d("FGLSDK::FGLReceiver", "legacy: helper ad ready, show it now to request suspending ads");
															
															AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_accept_teaser");
														
															if(mLegacyHelperAdReady) {
																mHelperRewardedAdDismissed.clear();
																mHelperRewardedAdFailed.clear();
																mHelperRewardGranted.clear();
																mLegacyHelperAdReady = false;
																// target our call to the UI thread
																thisAdActivity.runOnUiThread(
																		new Runnable() {
																			public void run() {
																				try {
																					RewardNetworkManager.getInstance(thisAdActivity).showHelperAd(thisAdActivity, null, "default");
																				} catch (Exception e) {
																					Log.d("FGLSDK::FGLReceiver", "exception showing helper video for legacy prompt: "+e.toString());
																				}
																			}
																		});
															} else if(mLegacyMeasureRescueWithoutFill) {
																Log.d("FGLSDK::FGLReceiver", "show rescue from ads thanks activity, triggered by teaser");
																Intent intent = new Intent(thisAdActivity, RescueFromAdsThanksActivity.class);
																intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
																try {
																	thisAdActivity.startActivityForResult(intent, 20040406);
																} catch (Exception e) {
																	Log.e("FGLSDK::FGLReceiver", "exception launching RescueFromAdsThanksActivity: "
																			+ e.toString());
																	e.printStackTrace();
																}
															}
														} else {
															AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_refuse_teaser");
														}
													}
										});
										thisAdActivity.addContentView(mRescueTeaserView, params);
									}
								}
							});
					} else {
						Log.d("FGLSDK::FGLReceiver", "helper video not ready");
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_nofill_teaser");
						}
					}
				} else if(getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap")) {
					if(getProfile(context).equals("legacy")) {
						try {
							Activity activity = (Activity)context;

							// The auto display happens once per process, and AutoRemoveAFViewTask
							// removes both views 30 seconds later.
							if (mActuallyFreeViewAutoDisplayed == false) {
								mActuallyFreeViewAutoDisplayed = true;
							
								FGLReceiver.insertActuallyFreeView(activity);
								FGLReceiver.insertPushSignupView(activity);
								mActuallyFreeViewAutoShowing = true;
								mAutoRemoveActuallyFreeViewTimer = new Timer();
								mAutoRemoveActuallyFreeViewTimer.schedule(new AutoRemoveAFViewTask(activity), 30000);
							}
						} catch (Exception e) {}
					}
					
					try {
						// legacy: count this ad and ask them to remove ads if it's time
						int nDefaultAdsRemaining = 5;
						if(getProfile(context).equals("autorescue")) {
							nDefaultAdsRemaining = mLegacyNumAdsBeforeAskingFirst;
						}
							
						// The counter defaults to 5 for legacy profiles and drops by one per
						// dismissed interstitial, never below 0. Example: five dismissals from a
						// fresh install bring it to 0.
						SharedPreferences pref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
						int nNewLegacyCounter = pref.getInt("adsorb_legacy_ads_remaining",
								nDefaultAdsRemaining);
						if(nNewLegacyCounter > 0)
								nNewLegacyCounter--;
						pref.edit()
							.putInt("adsorb_legacy_ads_remaining", nNewLegacyCounter)
							.commit();
						
						// special legacy profile behavior
						if(!(((getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap")) &&
									(mLegacySuccessAdReady || mLegacyNeutralAdReady || mLegacyHelperAdReady)) ||
								(getProfile(context).equals("autorescue") && mLegacyHelperAdReady)) ||
								!(context instanceof Activity) || nNewLegacyCounter > 0) {

							// one ad before prompting, reload the ads that aren't ready
							if ((mLegacySuccessAdReady == false || mLegacyNeutralAdReady == false)
									&& context instanceof Activity && nNewLegacyCounter == 1) {
								// With one ad left before the prompt, each legacy ad not yet ready
								// is reloaded so it can be ready when the counter hits 0. Example:
								// a count of 2 becomes 1 here and starts the reloads.
								final Activity activity = (Activity)context;
								if (mLegacySuccessAdReady == false) {
									Log.d("FGLSDK::FGLReceiver", "attempt to reload success ad for legacy profile");
									mSuccessRewardedAdReady.clear();
									mSuccessRewardedAdUnavailable.clear();
									try {
										mSuccessNetworkVars.put("mediabrix",
												new JSONObject("{ \"icon\": \"http://cdn.example/assets/no_ads.png\" }"));
										RewardNetworkManager
												.getInstance(activity)
												.loadSuccessAd(activity, "Remove ads!",
														"to remove all ads for " + mConfiguredAdSuspensionHoursSuccess + " hours", false);
									} catch (Exception e) {
										Log.d("FGLSDK::FGLReceiver", "exception executing loadSuccessAd:" + e.toString());
									}
								}
								if (mLegacyHelperAdReady == false) {
									Log.d("FGLSDK::FGLReceiver", "attempt to reload helper ad for legacy profile");
									mHelperRewardedAdReady.clear();
									mHelperRewardedAdUnavailable.clear();
									try {
										stopAutoLoadTimer(activity);
										autoLoadRewardedAds(activity, RewardNetwork.ChannelType.Helper);
										startAutoLoadTimer(activity);
									} catch (Exception e) {
										Log.d("FGLSDK::FGLReceiver", "exception reloading helper ad for legacy profile:" + e.toString());
									}
								}
								if (mLegacyNeutralAdReady == false) {
									Log.d("FGLSDK::FGLReceiver", "attempt to reload neutral ad for legacy profile");
									mNeutralRewardedAdReady.clear();
									mNeutralRewardedAdUnavailable.clear();
									try {
										RewardNetworkManager.getInstance(activity).loadNeutralAd(activity, null, null, true);
									} catch (Exception e) {
										Log.d("FGLSDK::FGLReceiver", "exception executing loadNeutralAd:" + e.toString());
									}
								}
							}

							// No prompt is shown in this branch; these logs give the first reason
							// found.
							if (nNewLegacyCounter > 0) {
								Log.d("FGLSDK::FGLReceiver", "legacy: not time to prompt yet, ads left: "
										+ nNewLegacyCounter);
							} else if (mLegacySuccessAdReady == false) {
								Log.d("FGLSDK::FGLReceiver", "legacy: success ad not ready, don't prompt");
							} else if (!(context instanceof Activity)) {
								Log.d("FGLSDK::FGLReceiver", "legacy: context isn't an activity, don't prompt");
							}
						} else {
							// Prompt order: the success ad first, then the helper ad, then a
							// neutral ad behind a confirm dialog. Each ready flag and its
							// once-per-filter records are cleared before the show so that show's
							// events are broadcast.
							final Activity activity = (Activity)context;
							
							if(mLegacySuccessAdReady && (getProfile(context).equals("legacy") ||
									getProfile(context).equals("legacy_iap"))) {
								// target our call to the UI thread
								Log.d("FGLSDK::FGLReceiver", "legacy: success ad ready, show it now to request suspending ads");

								mSuccessRewardedAdDismissed.clear();
								mSuccessRewardedAdFailed.clear();
								mSuccessRewardGranted.clear();
								mLegacySuccessAdReady = false;
								activity.runOnUiThread(
										new Runnable() {
										public void run() {
											try {
												RewardNetworkManager.getInstance(activity).showSuccessAd(activity, null, "default");
											} catch (Exception e) {
												Log.d("FGLSDK::FGLReceiver", "exception showing success video for legacy prompt: "+e.toString());
											}
										}
									});
							} else if (mLegacyHelperAdReady) {
								Log.d("FGLSDK::FGLReceiver", "legacy: helper ad ready, show it now to request suspending ads");

								mHelperRewardedAdDismissed.clear();
								mHelperRewardedAdFailed.clear();
								mHelperRewardGranted.clear();
								mLegacyHelperAdReady = false;
								activity.runOnUiThread(
										new Runnable() {
											public void run() {
												try {
													RewardNetworkManager.getInstance(activity).
													showHelperAd(activity, null, "default");
												} catch (Exception e) {
													Log.d("FGLSDK::FGLReceiver", "exception showing helper video for legacy prompt: "+e.toString());
												}
											}
										 });
							} else if(mLegacyNeutralAdReady && (getProfile(context).equals("legacy") ||
									getProfile(context).equals("legacy_iap"))) {
								Log.d("FGLSDK::FGLReceiver", "legacy: neutral ad ready, show context dialog");
								
								// we can't clear the state here because the user may cancel
								// thus we'll have to clear state in the handler below
								activity.runOnUiThread(
										new Runnable() {
											public void run() {
												try {
													AlertDialog.Builder legacyDialogBuilder = new AlertDialog.Builder(activity);
													legacyDialogBuilder.setTitle("Remove ads");
													// A survey-type neutral network changes the wording;
													// both texts quote the neutral suspension hours.
													if(mLegacyNeutralAdType != null && mLegacyNeutralAdType.equals("survey")) {
														legacyDialogBuilder.setMessage("Complete a short survey to remove ads for " +
																mConfiguredAdSuspensionHoursNeutral + " hours!");
													} else {
														legacyDialogBuilder.setMessage("Watch a short video to remove ads for " +
																mConfiguredAdSuspensionHoursNeutral + " hours!");
													}
													legacyDialogBuilder.setNeutralButton("Remove ads!",
															new AlertDialog.OnClickListener() {
																public void onClick(DialogInterface arg0, int arg1) {
																	mNeutralRewardedAdDismissed.clear();
																	mNeutralRewardedAdFailed.clear();
																	mNeutralRewardGranted.clear();
																	mLegacyNeutralAdReady = false;
																	Log.d("FGLSDK::FGLReceiver", "legacy: dialog accepted, show neutral video now to request suspending ads");
																	RewardNetworkManager.getInstance(activity).
																	showNeutralAd(activity, null, "default");
																}
															});
													// Later and back both re-arm the counter, so the
													// dialog returns after the ask-again number of
													// interstitials.
													legacyDialogBuilder.setNegativeButton("Later", new AlertDialog.OnClickListener() {
														public void onClick(DialogInterface arg0, int arg1) {
															try {
                                SharedPreferences
                                    pref =
                                    activity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
                                pref.edit()
                                    .putInt("adsorb_legacy_ads_remaining",
                                            mLegacyNumAdsBeforeAskingAgain)
                                    .commit();
																Log.d("FGLSDK::FGLReceiver", "legacy: reward not granted, re-arm counter for asking again later");
															} catch (Exception e) {}
														}
													});
													legacyDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
														public void onCancel(DialogInterface arg0) {
															try {
                                SharedPreferences
                                    pref =
                                    activity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
                                pref.edit()
                                    .putInt("adsorb_legacy_ads_remaining",
                                            mLegacyNumAdsBeforeAskingAgain)
                                    .commit();
																Log.d("FGLSDK::FGLReceiver", "legacy: reward not granted, re-arm counter for asking again later");
															} catch (Exception e) {}
														}
													});
													AlertDialog legacyDialog = legacyDialogBuilder.create();
													legacyDialog.setCanceledOnTouchOutside(false);
													legacyDialog.show();
												} catch(Exception e) {
													Log.d("FGLSDK::FGLReceiver", "exception showing neutral video for legacy prompt:" +
															e.toString());
												}
											 }
										});
								}
							}
					} catch (Exception e) {}
				}
			}
			
			// A signup view queued by enterGameScreen while this interstitial was open is shown
			// now.
			if(mPushSignupQueued == true) {
				mPushSignupQueued = false;
				Log.d("FGLSDK::FGLReceiver", "signup view was queued, display now");
				try {
					FGLReceiver.insertPushSignupView((Activity)context);
				} catch(Exception e) {
					Log.d("FGLSDK::FGLReceiver", "exception adding push signup view in onInterstitialAdDismissed:" + e.toString());
				}
			}
		}
	}

	/**
	 * Only the first failure is reported; later failures are ignored until showAd resets the flag.
	 */
	static public void onInterstitialAdFailed(Context context) {
		synchronized (mSync) {
			if (mInterstitialAdFailed == false) {
				// Marks the status known so refreshState can replay it.
				mInterstitialAdsStatusKnown = true;
				mInterstitialAdFailed = true;
	
				Log.d("FGLSDK::FGLReceiver", "failed to display an interstitial ad");

				LocalBroadcastManager.getInstance(context)
									 .sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onInterstitialAdFailed"));
								
				// Like a dismissal, a failure ends the interstitial in progress and releases a
				// queued signup view.
				if (mPushSignupQueued == true) {
					mPushSignupQueued = false;
					Log.d("FGLSDK::FGLReceiver", "signup view was queued, display now");
					try {
						FGLReceiver.insertPushSignupView((Activity)context);
					} catch(Exception e) {
						Log.d("FGLSDK::FGLReceiver", "exception adding push signup view in onInterstitialAdFailed:" + e.toString());
					}
				}
			}
		}
	}

	/**
	 * Sets mAutoSuccessAdReady on every call, but records the network type and broadcasts only on
	 * the first call per filter since the last load. The broadcast carries the network's name,
	 * tags, GUI flag and type for the success channel.
	 */
	static public void onSuccessRewardedAdReady(Context context, RewardNetwork adNetwork, String filterName) {
		synchronized (mSync) {
			mAutoSuccessAdReady = true;
			if (mSuccessRewardedAdReady != null && mSuccessRewardedAdReady.get(filterName) == null) {
				mSuccessRewardedAdReady.put(filterName, true);
				mSuccessRewardedAdType = adNetwork.type(RewardNetwork.ChannelType.Success);
				Log.d("FGLSDK::FGLReceiver", "ready to display a success ad for filter '" + filterName + "'");
				
				LocalBroadcastManager.getInstance(context)
									 .sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onSuccessRewardedAdReady")
									 								  .putExtra("filter", filterName)
									 								  .putExtra("network_name", adNetwork.name())
									 								  .putExtra("network_tags", adNetwork.tags(RewardNetwork.ChannelType.Success))
									 								  .putExtra("network_provides_gui", adNetwork.providesGUI(RewardNetwork.ChannelType.Success))
									 								  .putExtra("network_type", adNetwork.type(RewardNetwork.ChannelType.Success)));

				// special legacy profile behavior
				if(getProfile(context).equals("legacy") ||
						getProfile(context).equals("legacy_iap") ||
						getProfile(context).equals("autorescue")) {
					Log.d("FGLSDK::FGLReceiver", "success ad is ready for legacy profile");
					mLegacySuccessAdReady = true;
				}
			}
		}
	}

	/**
	 * Clears the auto-ready flag on every call; broadcasts once per filter until the next load
	 * clears the map, and clears the legacy success flag on legacy profiles.
	 */
	public static void onSuccessRewardedAdUnavailable(Context context, String filter)
	{
		synchronized (mSync) {
			mAutoSuccessAdReady = false;
			if (mSuccessRewardedAdUnavailable != null && mSuccessRewardedAdUnavailable.get(filter) == null) {
				mSuccessRewardedAdUnavailable.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "success ad unavailable for filter '" + filter + "'");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onSuccessRewardedAdUnavailable").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					mLegacySuccessAdReady = false;

					Log.d("FGLSDK::FGLReceiver", "success ad is unavailable for legacy profile");
				}
			}
		}
	}

	/**
	 * Used when ads are suspended: the game gets one unavailable event per configured filter name,
	 * or one for default when there are none. Filters already reported since the last load are
	 * skipped by the callee.
	 */
	public static void onSuccessRewardedAdUnavailableForAllFilters(Context context)
	{
		synchronized (mSync) {

			if (mSuccessNetworkFilters == null || mSuccessNetworkFilters.isEmpty()) {
				// no filter specified, call for default
				onSuccessRewardedAdUnavailable(context, "default");
			} else {
				// network filters specified, call for each filter
				for (Map.Entry<String, String> entry : mSuccessNetworkFilters.entrySet()) {
					onSuccessRewardedAdUnavailable(context, entry.getKey());
				}
			}
		}
	}

	/**
	 * On legacy profiles, unless ads are now suspended, the ask counter is re-armed; when ads are
	 * suspended, as after a granted legacy reward, the counter is left alone. In auto mode every
	 * channel not ready reloads and the timer restarts.
	 */
	public static void onSuccessRewardedAdDismissed(Context context, String filter)
	{
		synchronized (mSync) {
			mAutoSuccessAdReady = false;
			if (mSuccessRewardedAdDismissed != null && mSuccessRewardedAdDismissed.get(filter) == null) {
				mSuccessRewardedAdDismissed.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "finished displaying a success ad for filter '" + filter + "'");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onSuccessRewardedAdDismissed").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					if (!areAdsSuspended(context)) {
						try {
							// reward wasn't granted, re-arm counter for asking
							// again
							// later
							SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
							sharedPref.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();

							Log.d("FGLSDK::FGLReceiver", "legacy: reward not granted, re-arm counter for asking again later");
						} catch (Exception e) {

						}
					}
				}

				if (mAutoLoadSuccessAds) {
					try {
						stopAutoLoadTimer((Activity) context);
						autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Any);
						startAutoLoadTimer((Activity) context);
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Same flow as the success dismissal, for a show that failed.
	 */
	public static void onSuccessRewardedAdFailed(Context context, String filter)
	{
		synchronized (mSync) {
			mAutoSuccessAdReady = false;
			if (mSuccessRewardedAdFailed != null && mSuccessRewardedAdFailed.get(filter) == null) {
				mSuccessRewardedAdFailed.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "failed to display a success ad for filter '" + filter + "'");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onSuccessRewardedAdFailed").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					if (!areAdsSuspended(context)) {
						try {
							// ad failed to show, re-arm counter for asking
							// again
							// later
							SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
							sharedPref.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();

							Log.d("FGLSDK::FGLReceiver", "legacy: success ad failed to show, re-arm counter for asking again later");
						} catch (Exception e) {

						}
					}
				}

				if (mAutoLoadSuccessAds) {
					try {
						stopAutoLoadTimer((Activity) context);
						autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Any);
						startAutoLoadTimer((Activity) context);
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Broadcasts once per filter per show. On legacy profiles the reward suspends ads for the
	 * success hours and re-arms the ask counter. If a post-reward special offer is ready and the
	 * success reward text is known, a dialog offers it.
	 */
	public static void onSuccessRewardGranted(Context context, String filter)
	{
		synchronized (mSync) {
			if (mSuccessRewardGranted != null && mSuccessRewardGranted.get(filter) == null) {
				mSuccessRewardGranted.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "grant success ad reward");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onSuccessRewardGranted").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					Log.d("FGLSDK::FGLReceiver", "granted legacy success ad reward, suspend ads for " + mConfiguredAdSuspensionHoursSuccess + " hours");
					suspendAdsForHours(context, mConfiguredAdSuspensionHoursSuccess);

					try {
						// reward was granted, re-arm counter for asking again
						// until
						// it is allowed to ask after resuming
						SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
						sharedPref.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();
						Log.d("FGLSDK::FGLReceiver", "legacy: re-arm counter for asking again after resuming");
					} catch (Exception e) {

					}
				}

				try {
					if (SpecialOfferManager.isPostRewardAdReady() && context instanceof Activity) {
						final ImpressionTracker specialOfferTracker = AdsorbEvent.logImpression("present_offer", SpecialOfferManager.getPostRewardReadyNetworkName());

						// special offer is available, show it
						Log.d("FGLSDK::FGLReceiver", "show post success special offer");
						final Activity activity = (Activity) context;
						// The special offer dialog is skipped when the reward text is null.
						final String finalOptinReward = RewardNetworkManager.getInstance(activity).getSuccessReward();
						if (finalOptinReward != null)
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
									alertbox.setTitle("Get a bonus gift!");
									alertbox.setMessage("You have been granted " + finalOptinReward + "! Would you like to claim an extra FREE gift?");
									alertbox.setNeutralButton("Claim gift now!", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
											Log.d("FGLSDK::FGLReceiver", "user accepted to show special offer");
											AdsorbEvent.logEvent(specialOfferTracker, "accept");
											SpecialOfferManager.showPostRewardAd();
										}
									});
									alertbox.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											Log.d("FGLSDK::FGLReceiver", "user opted out of special offer");
											AdsorbEvent.logEvent(specialOfferTracker, "refuse");
										}
									});
									alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface arg0) {
											Log.d("FGLSDK::FGLReceiver", "user cancelled special offer dialog");
											AdsorbEvent.logEvent(specialOfferTracker, "refuse");

										}

									});

									AlertDialog alertDialog = alertbox.create();
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.show();
								}
							});
					}
				} catch (Exception ex) {
					Log.d("FGLSDK::FGLReceiver", "exception showing post success special offer: " + ex.toString());
					ex.printStackTrace();
				} catch (Error er) {
					Log.d("FGLSDK::FGLReceiver", "error showing post success special offer: " + er.toString());
					er.printStackTrace();
				}
			}
		}
	}

	/**
	 * Helper counterpart of onSuccessRewardedAdReady; it also sets mLegacyHelperAdReady, which the
	 * autorescue opt-in and teaser depend on.
	 */
	public static void onHelperRewardedAdReady(Context context, RewardNetwork rewardNetwork, String filter)
	{
		synchronized (mSync) {
			mAutoHelperAdReady = true;
			if (mHelperRewardedAdReady != null && mHelperRewardedAdReady.get(filter) == null) {
				mHelperRewardedAdReady.put(filter, true);
				mHelperRewardedAdType = rewardNetwork.type(RewardNetwork.ChannelType.Helper);

				Log.d("FGLSDK::FGLReceiver", "ready to display a helper ad for filter '" + filter + "'");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onHelperRewardedAdReady").putExtra("filter", filter)
						.putExtra("network_name", rewardNetwork.name()).putExtra("network_tags", rewardNetwork.tags(RewardNetwork.ChannelType.Helper))
						.putExtra("network_provides_gui", rewardNetwork.providesGUI(RewardNetwork.ChannelType.Helper))
						.putExtra("network_type", rewardNetwork.type(RewardNetwork.ChannelType.Helper)));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					Log.d("FGLSDK::FGLReceiver", "helper ad is ready for legacy profile");
					mLegacyHelperAdReady = true;
				}
			}
		}
	}

	/**
	 * Clears the auto-ready flag on every call and the legacy helper flag on the first call per
	 * filter, so the rescue opt-in is not offered without fill.
	 */
	public static void onHelperRewardedAdUnavailable(Context context, String filter)
	{
		synchronized (mSync) {
			mAutoHelperAdReady = false;
			if (mHelperRewardedAdUnavailable != null && mHelperRewardedAdUnavailable.get(filter) == null) {
				mHelperRewardedAdUnavailable.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "helper ad unavailable for filter '" + filter + "'");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onHelperRewardedAdUnavailable").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					mLegacyHelperAdReady = false;

					Log.d("FGLSDK::FGLReceiver", "helper ad is unavailable for legacy profile");
				}
			}
		}
	}

	public static void onHelperRewardedAdUnavailableForAllFilters(Context context)
	{
		synchronized (mSync) {

			if (mHelperNetworkFilters == null || mHelperNetworkFilters.isEmpty()) {
				// no filter specified, call for default
				onHelperRewardedAdUnavailable(context, "default");
			} else {
				// network filters specified, call for each filter
				for (Map.Entry<String, String> entry : mHelperNetworkFilters.entrySet()) {
					onHelperRewardedAdUnavailable(context, entry.getKey());
				}
			}
		}
	}

	/**
	 * Besides the shared dismissal flow, autorescue clears the helper records and reloads the
	 * helper ad at once. When showAdAfterOptin is configured and ads are not suspended, an
	 * interstitial follows.
	 */
	public static void onHelperRewardedAdDismissed(Context context, String filter)
	{
		synchronized (mSync) {
			mAutoHelperAdReady = false;
			if (mHelperRewardedAdDismissed != null && mHelperRewardedAdDismissed.get(filter) == null) {
				mHelperRewardedAdDismissed.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "finished displaying a helper ad for filter '" + filter + "'");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onHelperRewardedAdDismissed").putExtra("filter", filter));

				// The reload runs before the legacy checks below, so a new helper ad can be on its
				// way before an interstitial is requested.
				if (getProfile(context).equals("autorescue")) {
					Activity activity = (Activity) context;

					/// force reload of helper ad
					Log.d("FGLSDK::FGLReceiver", "reload helper ad for legacy profile");
					mHelperRewardedAdReady.clear();
					mHelperRewardedAdUnavailable.clear();

					try {
						stopAutoLoadTimer(activity);
						autoLoadRewardedAds(activity,
								RewardNetwork.ChannelType.Helper);
						startAutoLoadTimer(activity);
					} catch (Exception e) {
						Log.d("FGLSDK::FGLReceiver", "exception reloading helper ad for legacy profile:" + e.toString());
					}
				}

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					if (!areAdsSuspended(context)) {
						try {
							// reward wasn't granted, re-arm counter for asking
							// again
							// later
							SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
							sharedPref.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();

							Log.d("FGLSDK::FGLReceiver", "legacy: reward not granted, re-arm counter for asking again later");
						} catch (Exception e) {

						}

						if (mLegacyShowAdAfterOptinDismiss) {
							Log.d("FGLSDK::FGLReceiver", "legacy: optin helper video dismissed, show interstitial");
							showInterstitialAd(context);
						}
					}
				}

				if (mAutoLoadHelperAds) {
					try {
						stopAutoLoadTimer((Activity) context);
						autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Any);
						startAutoLoadTimer((Activity) context);
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Same flow as the helper dismissal, minus the autorescue reload and the interstitial that may
	 * follow it.
	 */
	public static void onHelperRewardedAdFailed(Context context, String filter)
	{
		synchronized (mSync) {
			mAutoHelperAdReady = false;
			if (mHelperRewardedAdFailed != null && mHelperRewardedAdFailed.get(filter) == null) {
				mHelperRewardedAdFailed.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "failed to display a helper ad for filter '" + filter + "'");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onHelperRewardedAdFailed").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					if (!areAdsSuspended(context)) {
						try {
							// ad failed to show, re-arm counter for asking
							// again
							// later
							SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
							sharedPref.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();

							Log.d("FGLSDK::FGLReceiver", "legacy: helper ad failed to show, re-arm counter for asking again later");
						} catch (Exception e) {

						}
					}
				}

				if (mAutoLoadHelperAds) {
					try {
						stopAutoLoadTimer((Activity) context);
						autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Any);
						startAutoLoadTimer((Activity) context);
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Helper rewards suspend ads for the neutral hours rather than the success hours, and
	 * autorescue also logs the suspension as a rescue.
	 */
	public static void onHelperRewardGranted(Context context, String filter)
	{
		synchronized (mSync) {
			if (mHelperRewardGranted != null && mHelperRewardGranted.get(filter) == null) {
				mHelperRewardGranted.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "grant helper ad reward");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onHelperRewardGranted").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					Log.d("FGLSDK::FGLReceiver", "granted legacy helper ad reward, suspend ads for " + mConfiguredAdSuspensionHoursNeutral + " hours");
					suspendAdsForHours(context, mConfiguredAdSuspensionHoursNeutral);

					if (getProfile(context).equals("autorescue")) {
						AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_suspend_ads");
					}

					try {
						// reward was granted, re-arm counter for asking again
						// until
						// it is allowed to ask after resuming
						SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
						sharedPref.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();
						Log.d("FGLSDK::FGLReceiver", "legacy: re-arm counter for asking again after resuming");
					} catch (Exception e) {

					}
				}

				try {
					if (SpecialOfferManager.isPostRewardAdReady() && context instanceof Activity) {
						final ImpressionTracker specialOfferTracker = AdsorbEvent.logImpression("present_offer", SpecialOfferManager.getPostRewardReadyNetworkName());

						// special offer is available, show it
						Log.d("FGLSDK::FGLReceiver", "show post helper special offer");
						final Activity activity = (Activity) context;
						final String finalOptinReward = RewardNetworkManager.getInstance(activity).getHelperReward();
						if (finalOptinReward != null)
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
									alertbox.setTitle("Get a bonus gift!");
									alertbox.setMessage("You have been granted " + finalOptinReward + "! Would you like to claim an extra FREE gift?");
									alertbox.setNeutralButton("Claim gift now!", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
											Log.d("FGLSDK::FGLReceiver", "user accepted to show special offer");
											AdsorbEvent.logEvent(specialOfferTracker, "accept");
											SpecialOfferManager.showPostRewardAd();
										}
									});
									alertbox.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											Log.d("FGLSDK::FGLReceiver", "user opted out of special offer");
											AdsorbEvent.logEvent(specialOfferTracker, "refuse");
										}
									});
									alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface arg0) {
											Log.d("FGLSDK::FGLReceiver", "user cancelled special offer dialog");
											AdsorbEvent.logEvent(specialOfferTracker, "refuse");

										}

									});

									AlertDialog alertDialog = alertbox.create();
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.show();
								}
							});
					}
				} catch (Exception ex) {
					Log.d("FGLSDK::FGLReceiver", "exception showing post helper special offer: " + ex.toString());
					ex.printStackTrace();
				} catch (Error er) {
					Log.d("FGLSDK::FGLReceiver", "error showing post success special offer: " + er.toString());
					er.printStackTrace();
				}
			}
		}
	}

    /**
     * Neutral ready also stores the network type in mLegacyNeutralAdType, which picks the survey
     * or video wording in the legacy prompt.
     */
    public static void onNeutralRewardedAdReady(Context context, RewardNetwork network, String filter) {
    	synchronized(mSync)
    	{
    		mAutoNeutralAdReady = true;
    		if (mNeutralRewardedAdReady != null && mNeutralRewardedAdReady.get(filter) == null) {
    			mNeutralRewardedAdReady.put(filter, true);
    			mNeutralRewardedAdType = network.type(RewardNetwork.ChannelType.Neutral);
    			Log.d("FGLSDK::FGLReceiver", "ready to display a neutral ad for filter '" + filter + "'");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardedAdReady")
    			    .putExtra("filter", filter)
    			    .putExtra("network_name", network.name())
    			    .putExtra("network_tags", network.tags(RewardNetwork.ChannelType.Neutral))
    			    .putExtra("network_provides_gui", network.providesGUI(RewardNetwork.ChannelType.Neutral))
    			    .putExtra("network_type", network.type(RewardNetwork.ChannelType.Neutral)));
            	
            	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
            	{
            		Log.d("FGLSDK::FGLReceiver", "neutral ad is ready for legacy profile");
            		mLegacyNeutralAdReady = true;
            		mLegacyNeutralAdType = network.type(RewardNetwork.ChannelType.Neutral);
            	}
    		}
    	}
    }

    /**
     * Clears the legacy type together with the ready flag, so the prompt wording falls back to the
     * video text.
     */
    public static void onNeutralRewardedAdUnavailable(Context context, String filter) {
    	synchronized(mSync)
    	{
    		mAutoNeutralAdReady = false;
    		if (mNeutralRewardedAdUnavailable != null && mNeutralRewardedAdUnavailable.get(filter) == null) {
    			mNeutralRewardedAdUnavailable.put(filter, true);
    			Log.d("FGLSDK::FGLReceiver", "neutral ad unavailable for filter '" + filter + "'");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardedAdUnavailable")
    			    .putExtra("filter", filter));
            	
            	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
            	{
        			mLegacyNeutralAdReady = false;
        			mLegacyNeutralAdType = null;
            		Log.d("FGLSDK::FGLReceiver", "neutral ad is unavailable for legacy profile");
            	}
    		}
    	}
    }

    /**
     * Same rule as the success and helper versions: every configured filter name, or default when
     * there are none.
     */
    public static void onNeutralRewardedAdUnavailableForAllFilters(Context context) {
    	synchronized(mSync)
    	{
			if (mNeutralNetworkFilters != null && mNeutralNetworkFilters.isEmpty() == false)
			{
				// There are filters.  Flag all of them as unavailable.
				for (HashMap.Entry<String, String> entry : mNeutralNetworkFilters.entrySet())
				{
					onNeutralRewardedAdUnavailable(context, entry.getKey());
				}
			}
			else
			{
				onNeutralRewardedAdUnavailable(context, "default");
			}
    	}
    }

    /**
     * Re-arms the ask counter when ads are not suspended and reloads in auto mode; unlike the
     * helper path it never requests an interstitial.
     */
    public static void onNeutralRewardedAdDismissed(Context context, String filter) {    	
    	synchronized(mSync)
    	{
    		mAutoNeutralAdReady = false;
    		if (mNeutralRewardedAdDismissed != null && mNeutralRewardedAdDismissed.get(filter) == null) {
    			mNeutralRewardedAdDismissed.put(filter, true);
    			Log.d("FGLSDK::FGLReceiver", "finished displaying a neutral ad for filter '" + filter + "'");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardedAdDismissed")
    			    .putExtra("filter", filter));
            	
    	    	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
    	    	{
    	    		// if ads weren't just suspended...
    	    		
    	    		if (areAdsSuspended(context) == false)
    	    		{
		    			try {
		    				SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
		    				
		        		    settings.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();
		            		Log.d("FGLSDK::FGLReceiver", "legacy: reward not granted, re-arm counter for asking again later");
		        		} catch (Exception exc) {
		        			
		        		}
    	    		}
    	    	}
    	    	
    			if (mAutoLoadNeutralAds)
    			{
    				// auto load neutral ads if desired
    				
    	    		try {
    	    		    
    	        		stopAutoLoadTimer((Activity)context);
    	            	autoLoadRewardedAds((Activity)context, RewardNetwork.ChannelType.Any);  
    	        		startAutoLoadTimer((Activity)context);
    	        	} catch (Exception exc) { }
    			}        	
    		}
    	}
    }

    /**
     * Same flow as the neutral dismissal, for a show that failed.
     */
    public static void onNeutralRewardedAdFailed(Context context, String filter) {
    	synchronized(mSync)
    	{
    		mAutoNeutralAdReady = false;
    		
    		if (mNeutralRewardedAdFailed != null && mNeutralRewardedAdFailed.get(filter) == null) {
    			mNeutralRewardedAdFailed.put(filter, true);
    			Log.d("FGLSDK::FGLReceiver", "failed to display a neutral ad for filter '" + filter + "'");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardedAdFailed")
    			    .putExtra("filter", filter));
            	
    	    	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
    	    	{
    	    		// if ads weren't just suspended...
    	    		
    	    		if (areAdsSuspended(context) == false)
    	    		{
		    			try {
		    				SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
			        		
		            	    settings.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();
		            		Log.d("FGLSDK::FGLReceiver", "legacy: neutral ad failed to show, re-arm counter for asking again later");
		        		} catch (Exception exc) {
		        			
		        		}
    	    		}
    	    	}
    	    	
    			if (mAutoLoadNeutralAds)
    			{
    				// auto load neutral ads if desired
    				
    	    		try {
    	    		    
    	        		stopAutoLoadTimer((Activity)context);
    	            	autoLoadRewardedAds((Activity)context, RewardNetwork.ChannelType.Any);  
    	        		startAutoLoadTimer((Activity)context);
    	        	} catch (Exception exc) { }
    			}        	
    		}
    	}
    }
    
    /**
     * On legacy profiles, suspends ads for the neutral hours and re-arms the counter; no special
     * offer follows a neutral reward.
     */
    public static void onNeutralRewardGranted(Context context, String filter) {
    	synchronized(mSync)
    	{
    		if (mNeutralRewardGranted != null && mNeutralRewardGranted.get(filter) == null) {
    			mNeutralRewardGranted.put(filter, true);
    			Log.d("FGLSDK::FGLReceiver", "grant neutral ad reward");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardGranted")
    			    .putExtra("filter", filter));	

    	    	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
    	    	{
    	    		// suspend ads for the configured number of hours
    	    		
    	    		Log.d("FGLSDK::FGLReceiver", "granted legacy neutral ad reward, suspend ads for " + mConfiguredAdSuspensionHoursNeutral + " hours");
    	    		suspendAdsForHours(context, mConfiguredAdSuspensionHoursNeutral);  
    	    		
    	    		// re-arm counter to ask again after resuming after the time out
    	    		
    	    		try {
    	    			SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
    	        		
    	    		    settings.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();
    	    			Log.d("FGLSDK::FGLReceiver", "legacy: re-arm counter for asking again after resuming");
    	            } catch (Exception exc) {
    	            
    	            }	
    	    	}
    		}        	
    	}
    }
    
    /**
     * Until refreshState has run, amounts add up in mPendingGrantedVirtualCurrency, which
     * refreshState later sends as one total; afterwards each grant is broadcast at once.
     */
    public static void onVirtualCurrencyGranted(Context context, int amount) {
    	if (mGameCanReceiveEvents)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "grant virtual currency, amount: " + amount);
	    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    .putExtra("type", "onVirtualCurrencyGranted")
			    .putExtra("amount", amount));
    	}
    	else
    	{
    		// hold onto the granted virtual currency until the game can receive it
    		
    		mPendingGrantedVirtualCurrency += amount;
    		Log.d("FGLSDK::FGLReceiver", "connector not started yet, store granted virtual currency amount: " + amount + ", total: " + mPendingGrantedVirtualCurrency);
    	}
    }
    
    /**
     * The offerwall, special offer, incentive and multiplayer callbacks below are plain relays
     * that touch no shared state and take no lock.
     */
    public static void onOfferwallReady(Context context, String network) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onOfferwallReady")
		    .putExtra("network", network));    	
    }

    public static void onOfferwallUnavailable(Context context) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onOfferwallUnavailable"));    	
    }

    public static void onOfferwallDismissed(Context context) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onOfferwallDismissed"));    	
    }

    public static void onSpecialOfferReady(Context context, String network) {            
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onSpecialOfferReady")
		    .putExtra("network", network));    	
    }

    public static void onSpecialOfferUnavailable(Context context) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onSpecialOfferUnavailable"));    	
    }

    public static void onSpecialOfferDismissed(Context context) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onSpecialOfferDismissed"));    	
    }

    public static void onIncentiveEnabled(Context context, String incentiveName, String networkName) {
    	Log.d("FGLSDK::FGLReceiver", "incentive enabled: " + incentiveName);
    	
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onIncentiveEnabled")
		    .putExtra("name", incentiveName)
		    .putExtra("network", networkName));    	
    }

    public static void onIncentiveDisabled(Context context, String incentiveName, String networkName) {
    	Log.d("FGLSDK::FGLReceiver", "incentive disabled: " + incentiveName);
    	
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onIncentiveDisabled")
		    .putExtra("name", incentiveName)
		    .putExtra("network", networkName));    	
    }

    /**
     * The random seed is passed to the game unchanged as random_seed, together with the network
     * name.
     */
    public static void onMultiplayerGameStarted(Context context, int randomSeed, String networkName) {            
    	Log.d("FGLSDK::FGLReceiver", "multiplayer game started by network " + networkName);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onMultiplayerGameStarted")
		    .putExtra("random_seed", randomSeed)
		    .putExtra("network", networkName));
    }
    
    public static void onMultiplayerGameEnded(Context context, String networkName) {            
    	Log.d("FGLSDK::FGLReceiver", "multiplayer game ended by network " + networkName);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onMultiplayerGameEnded")
		    .putExtra("network", networkName));
    }

    public static void onShowMoreGamesDismissed(Context context) {            
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onShowMoreGamesDismissed"));    	
    }

    /**
     * Broadcasts only when the set goes from empty to non-empty. Example: ready A broadcasts,
     * ready B does not, unavailable A does not since B remains, and unavailable B broadcasts.
     */
    public static void onAdOverlayReady(Context context, String networkName) {    	
    	synchronized(mSync)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "overlay ad ready for network: " + networkName);
	    	
	    	boolean empty = mReadyAdOverlays.isEmpty();
	    	if (mReadyAdOverlays.containsKey(networkName) == false)
	    	{
		    	mReadyAdOverlays.put(networkName, true);
	    	}
	    	
	    	if (empty)
	    	{
	    		// the collection was once empty, so there is now a relative change of readiness
	    		
	    		Log.d("FGLSDK::FGLReceiver", "signal to app");
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    	    .putExtra("type", "onAdOverlayReady"));    
	    	}
    	}
    }
    
    /**
     * Broadcasts whenever the set is empty after the removal, including for a network that was
     * never ready.
     */
    public static void onAdOverlayUnavailable(Context context, String networkName) {    	
    	synchronized(mSync)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "overlay ad unavailable for network:" + networkName);
	    	
	    	if (mReadyAdOverlays.containsKey(networkName))
	    	{
		    	mReadyAdOverlays.remove(networkName);
	    	}
	    	
	    	if (mReadyAdOverlays.isEmpty())
	    	{
	    		// there no longer are any ready overlay ads, fire off message to the app
	    		
	    		Log.d("FGLSDK::FGLReceiver", "signal to app");
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    	    .putExtra("type", "onAdOverlayUnavailable"));    
	    	}
    	}
    }
    
    /**
     * Banner version of onAdOverlayReady, with the same empty-to-non-empty rule.
     */
    public static void onAdBannerReady(Context context, String networkName) {    	
    	synchronized(mSync)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "banner ad ready for network: " + networkName);
	    	
	    	boolean empty = mReadyAdBanners.isEmpty();
	    	if (mReadyAdBanners.containsKey(networkName) == false)
	    	{
		    	mReadyAdBanners.put(networkName, true);
	    	}
	    	
	    	if (empty)
	    	{
	    		// the collection was once empty, so there is now a relative change of readiness
	    		
	    		Log.d("FGLSDK::FGLReceiver", "signal to app");
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    	    .putExtra("type", "onAdBannerReady"));    
	    	}
    	}
    }
    
    /**
     * Banner version of onAdOverlayUnavailable, broadcasting whenever the set is empty after the
     * removal.
     */
    public static void onAdBannerUnavailable(Context context, String networkName) {    	
    	synchronized(mSync)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "banner ad unavailable for network:" + networkName);
	    	
	    	if (mReadyAdBanners.containsKey(networkName))
	    	{
		    	mReadyAdBanners.remove(networkName);
	    	}
	    	
	    	if (mReadyAdBanners.isEmpty())
	    	{
	    		// there no longer are any ready banner ads, fire off message to the app
	    		
	    		Log.d("FGLSDK::FGLReceiver", "signal to app");
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    	    .putExtra("type", "onAdBannerUnavailable"));    
	    	}
    	}
    }
    
    /**
     * Schedules one wake-up alarm notificationDelay seconds from now that fires
     * FGLLocalNotificationReceiver with the title, message, package, activity name and icon.
     * anyContext must be an Activity for getLocalClassName; any error is logged and nothing is
     * thrown.
     */
    static void armLocalNotification(Context anyContext, String notifyTitle, String notifyMessage, int notificationDelay)
    {
		try
		{
			AlarmManager am = (AlarmManager)anyContext.getSystemService(Context.ALARM_SERVICE);

			Calendar cal = Calendar.getInstance();
			
			String strAppName = "Notification";
			// Icon choice: the app icon, replaced by a drawable named loc_notification_icon when
			// the app has one.
			int nIconResId = 0;
			
			try
			{
				int nAppNameStringId = anyContext.getApplicationInfo().labelRes;
				strAppName = anyContext.getString(nAppNameStringId);
			}
			catch (Exception exc)
			{
				
			}
			
			// Try to use the calling app's icon as the default local notification icon.
			
			try
			{
				nIconResId = anyContext.getApplicationInfo().icon;
			}
			catch(Exception exc)
			{
				
			}

			try
			{
				// Look for a drawable manually specified for notification purposes.
				
				int optionalId = anyContext.getResources().getIdentifier("loc_notification_icon", "drawable", anyContext.getPackageName());
				if(optionalId != 0)
				{
					nIconResId = optionalId;
				}
			}
			catch (Exception exc)
			{
				Log.e("FGLSDK::FGLReceiver", "exception checking for app-specific local notification icon: " + exc.toString());
				exc.printStackTrace();
			}
			
			// Schedule the alarm!
			
			cal.add(Calendar.SECOND, notificationDelay);
			
			Intent calendarIntent = new Intent(anyContext, FGLLocalNotificationReceiver.class);
			
			// A null title uses the app label, or the word Notification when the label cannot be
			// read.
			if (notifyTitle == null) notifyTitle = strAppName;
			
			calendarIntent.putExtra("fgl_ln_title", notifyTitle);
			calendarIntent.putExtra("fgl_ln_message", notifyMessage);
			
			String value = anyContext.getApplicationContext().getPackageName();
			Log.d("FGLSDK::FGLReceiver", "local notification will wake activity from package: " + value);
			
			calendarIntent.putExtra("fgl_ln_package", value);
			
			value = ((Activity)anyContext).getLocalClassName();
			Log.d("FGLSDK::FGLReceiver", "local notification will wake activity named: " + value);
			
			calendarIntent.putExtra("fgl_ln_activity", value);
			calendarIntent.putExtra("fgl_ln_iconresource", nIconResId);
			// Request code 0 and the same component make this the PendingIntent that
			// disarmLocalNotification rebuilds; FLAG_CANCEL_CURRENT replaces any earlier one so
			// the new extras take effect.
			PendingIntent sender = PendingIntent.getBroadcast(anyContext, 0, calendarIntent, PendingIntent.FLAG_CANCEL_CURRENT);            

			// Cancelling first leaves at most one alarm armed.
			am.cancel(sender);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);	
			
	    	Log.d("FGLSDK::FGLReceiver", "local notification armed");
		}
		catch (Exception exc) 
		{
			Log.d("FGLSDK::FGLReceiver", "exception executing armLocalNotification:" + exc.toString());    		
		}    
    }

    /**
     * Rebuilds an equal PendingIntent; extras do not take part in PendingIntent matching, so this
     * cancels an alarm armed with any text.
     */
    static void disarmLocalNotification(Context anyContext) {
		try
		{
			AlarmManager am = (AlarmManager)anyContext.getSystemService(Context.ALARM_SERVICE);
			Intent calendarIntent = new Intent(anyContext, FGLLocalNotificationReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(anyContext, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT);            

			am.cancel(sender);
			
	    	Log.d("FGLSDK::FGLReceiver", "local notification disarmed");
		}
		catch (Exception exc) 
		{
			Log.d("FGLSDK::FGLReceiver", "exception executing disarmLocalNotification:" + exc.toString());    		
		}    
    }
    
    /**
     * Takes the first non-null channel only. A missing market or googleplay sets it on the GCM
     * client; amazon with its handler class sets it on ADM; any other market leaves the channel
     * unset, so a later call can try again. Both set paths mark the opt-in as checked and start
     * upgradePushNotificationUser.
     */
    static void setPushChannel(Context context, String channel)
    {
    	if (mPushChannelSet == false && channel != null)
    	{
			Log.d("FGLSDK::FGLReceiver", "setPushChannel: " + channel);    		
    		
    		String strMarket = null;

			try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                
                if (ai.metaData != null)
                {
                	strMarket = ai.metaData.getString("fgl.market");
                }
			}
			catch (Exception exc)
			{
				// just press onward
			}
			
			if (strMarket != null && strMarket.equalsIgnoreCase("googleplay") == false)
			{
				if (strMarket != null && strMarket.equalsIgnoreCase("amazon") && AdsorbUtils.doesClassExist("com.sysafen.enhance.pushnotifications.FGLADMMessageHandler"))
				{
					// market is Amazon
					
		    		Log.d("FGLSDK::FGLReceiver", "market is " + strMarket + ", set channel to " + channel);            	
					
		    		mPushChannelSet = true;         
		    		
		    		// install this channel as the default push channel (for both PushSignupView and forthcoming messages)
		    		
		    		FGLADMMessageHandler.setChannel(channel);          	
		    		PushSignupView.setChannel(channel);

			    	// Assume the user opted in.
	            	
					SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
	            	settings.edit().putBoolean("adsorb_optin_checked", true).commit();
	            	
	                // in case there is an outstanding user ID that has yet to be sent out,
	            	// perform any impending upgrade
	            	
	            	upgradePushNotificationUser(context, channel);					
				}
			}
			else
			{
	    		// market is Google Play
				
	    		Log.d("FGLSDK::FGLReceiver", "market is " + strMarket + ", set channel to " + channel);            	
				
	    		mPushChannelSet = true;            		
	    		
	    		// install this channel as the default push channel (for forthcoming messages)
	    		
	    		FGLPushClientRegister.setChannel(channel);    
	    		
	    		// install this channel as the default push channel (for PushSignupView)
	    		
	    		PushSignupView.setChannel(channel);                    	
	    		
		    	// Assume the user opted in.
            	
				SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
            	settings.edit().putBoolean("adsorb_optin_checked", true).commit();
            	
                // in case there is an outstanding user ID that has yet to be sent out,
            	// perform any impending upgrade

            	upgradePushNotificationUser(context, channel);

			}
    	}
    }

    /**
     * On a new thread, brings the local opt-in flag in line with the push server. SUBSCRIBED or
     * GETTOKEN marks opted in, and GETTOKEN also registers again; UNSUBSCRIBED marks opted out.
     * Any other answer may opt in: on amazon when fgl.adsorb.amazon_push_optin is set, on Google
     * Play when the older shared-object service holds notify plus the channel name with a true
     * value.
     */
    static void upgradePushNotificationUser(final Context context, final String sChannelName){
        Log.d("FGLSDK::FGLReceiver", "upgradePushNotificationUser, channel: " + sChannelName);
        Thread t = new Thread() {
            public void run() {
                // Gives this thread a message queue, so Handler-based code called below can run on
                // it.
                Looper.prepare();

                String strMarket = null;
                try {
                    android.content.pm.ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                    if (app.metaData != null) {
                        strMarket = app.metaData.getString("fgl.market");
                    }
                } catch (Exception e) {
                    strMarket = null;
                }
                // Markets other than googleplay and amazon do nothing, and a missing market takes
                // the Google Play route.
                if(strMarket != null && !strMarket.equalsIgnoreCase("googleplay")){
                    if(strMarket != null && strMarket.equalsIgnoreCase("amazon")){
                        if(AdsorbUtils.doesClassExist("com.sysafen.enhance.pushnotifications.FGLADMMessageHandler")){
                            String sResponse = FGLADMMessageHandler.checkIfSignedUp(context, sChannelName);
                            Log.d("FGLSDK::FGLReceiver", "Amazon push notification status: " + sResponse + " for channel: " + sChannelName);
                            if(sResponse.equalsIgnoreCase("SUBSCRIBED") || sResponse.equalsIgnoreCase("GETTOKEN")){
                                Log.d("FGLSDK::FGLReceiver", "user has opted into the Amazon push notifications for channel: " + sChannelName);
                                SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                                prefs.edit().putBoolean("adsorb_optin_pushnotif", true).commit();
                                if(sResponse.equalsIgnoreCase("GETTOKEN")){
                                    Log.d("FGLSDK::FGLReceiver", "request token");
                                    FGLADMMessageHandler.register(context);
                                }
                            }else if(sResponse.equalsIgnoreCase("UNSUBSCRIBED")){
                                Log.d("FGLSDK::FGLReceiver", "user has opted out of the Amazon push notifications for channel: " + sChannelName);
                                SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                                prefs.edit().putBoolean("adsorb_optin_pushnotif", false).commit();
                            }else{
                                boolean bAmazonAutoOptIn = false;
                                try {
                                    android.content.pm.ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                                    if(app.metaData != null){
                                        bAmazonAutoOptIn = app.metaData.getBoolean("fgl.adsorb.amazon_push_optin");
                                    }
                                }catch(Exception e) {
                                    bAmazonAutoOptIn = false;
                                }

                                Log.d("FGLSDK::FGLReceiver", "user not registered to Amazon push notifications yet, auto opt-in: " + bAmazonAutoOptIn);
                                if (bAmazonAutoOptIn) {
                                    SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                                    prefs.edit().putBoolean("adsorb_optin_pushnotif", true).commit();
                                    FGLADMMessageHandler.register(context);
                                }
                            }
                        }
                    }
                }else{
                    String sResponse = FGLPushClientRegister.checkIfSignedUp(context, sChannelName);
                    Log.d("FGLSDK::FGLReceiver", "GCM push notification status: " + sResponse + " for channel: " + sChannelName);
                    if(sResponse.equalsIgnoreCase("SUBSCRIBED") || sResponse.equalsIgnoreCase("GETTOKEN")){
                        Log.d("FGLSDK::FGLReceiver", "user has opted into the GCM push notifications for channel: " + sChannelName);
                        SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                        prefs.edit().putBoolean("adsorb_optin_pushnotif", true).commit();
                        if(sResponse.equalsIgnoreCase("GETTOKEN")){
                            Log.d("FGLSDK::FGLReceiver", "request token");
                            FGLPushClientRegister.register(context, GCM_PUSH_PROJECT_ID);
                        }
                    }else if(sResponse.equalsIgnoreCase("UNSUBSCRIBED")){
                        Log.d("FGLSDK::FGLReceiver", "user has opted out of the GCM push notifications for channel: " + sChannelName);
                        SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                        prefs.edit().putBoolean("adsorb_optin_pushnotif", false).commit();
                    }else{
                        Log.d("FGLSDK::FGLReceiver", "ask the old notifications system");
                        try{
                            final DeviceSharedObject dso = DeviceSharedObject.getFromServer(Fudi.get(context), context.getPackageName(), strMarket);
                            if(dso != null && dso.fromServer){
                                Log.d("FGLSDK::FGLReceiver", "DSO received: " + dso.data);
                                boolean bDoAutoOptIn = false;

                                for (Map.Entry<String, Object> entry : dso.data.entrySet()) {
                                    // Example: for channel news, a key notifynews in any letter
                                    // case with a value of true triggers the opt-in.
                                    if(entry.getKey().equalsIgnoreCase("notify" + sChannelName)) {
                                        Object obj = entry.getValue();
                                        if(obj != null){
                                            try {
                                                if (obj.toString().equalsIgnoreCase("true")) {
                                                    bDoAutoOptIn = true;
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                                if(bDoAutoOptIn){
                                    Log.d("FGLSDK::FGLReceiver", "user was opted into the old notifications, auto opt-in to GCM for channel " + sChannelName);
                                    SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                                    prefs.edit().putBoolean("adsorb_optin_pushnotif", true).commit();
                                    FGLPushClientRegister.register(context, GCM_PUSH_PROJECT_ID);
                                }
                            }
                        }catch(Exception e){
                            Log.d("FGLSDK::FGLReceiver", "exception getting DSO: " + e.toString());
                        }


                    }
                }
                // Runs the queue until the looper quits; nothing in this method quits it, so the
                // thread stays alive.
                Looper.loop();
            }
        };
        t.start();
    }

    /**
     * Sends a synthetic showAd command through receive when all three preroll flags are true and
     * fgl.show_preroll_interstitial is set. Each flag's setter calls this when it first sets its
     * flag, so the attempt comes from whichever call finds all three set.
     */
    static void showPrerollAd(Context context){
        synchronized (mSync) {
            try {

                if (FGLReceiver.mPrerollCanShowAds && mPrerollAdsAvailable && mPrerollAdsReady) {
                    boolean bShowPreroll = false;

                    try {
                        String strPackageName = context.getPackageName();
                        PackageManager mgr = context.getPackageManager();
                        android.content.pm.ApplicationInfo app = mgr.getApplicationInfo(strPackageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                        if (app.metaData != null) {
                            bShowPreroll = app.metaData.getBoolean("fgl.show_preroll_interstitial", false);
                        }
                    } catch (Exception e) {
                        bShowPreroll = false;
                    }

                    if (bShowPreroll) {
                        Intent intent = new Intent();
                        intent.putExtra("command", "showAd");
                        receive(context, intent);
                    }
                }
            } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception in showPrerollAd: " + e.toString());
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads each requested channel that is in auto mode and not already ready, clearing its ready
     * and unavailable records first so the outcome is broadcast. Nothing loads while ads are
     * suspended, and Any selects all three channels.
     */
    static void autoLoadRewardedAds(Activity activity, RewardNetwork.ChannelType channel) {

        synchronized (mSync) {

            if (areAdsSuspended(activity)) {
                return;
            }

            if (!mAutoSuccessAdReady && mAutoLoadSuccessAds && (channel == RewardNetwork.ChannelType.Any || channel == RewardNetwork.ChannelType.Success)) {
                Log.d("FGLSDK::FGLReceiver", "autoLoadRewardedAds: success ad ready: " + mAutoSuccessAdReady + ", auto load: " + mAutoLoadSuccessAds);
                mSuccessRewardedAdReady.clear();
                mSuccessRewardedAdUnavailable.clear();
                try {
                    Log.d("FGLSDK::FGLReceiver", "auto-load success ad");
                    RewardNetworkManager.getInstance(activity).loadSuccessAd(activity, mAutoSuccessAchievement, mAutoSuccessReward, mAutoSuccessGameGUI);
                } catch (Exception e) {
                    Log.d("FGLSDK::FGLReceiver", "exception executing loadSuccessAd:" + e.toString());
                    e.printStackTrace();
                }
            }

            if (!mAutoHelperAdReady && mAutoLoadHelperAds && (channel == RewardNetwork.ChannelType.Any || channel == RewardNetwork.ChannelType.Helper)) {
                Log.d("FGLSDK::FGLReceiver", "autoLoadRewardedAds: helper ad ready: " + mAutoHelperAdReady + ", auto load: " + mAutoLoadHelperAds);
                mHelperRewardedAdReady.clear();
                mHelperRewardedAdUnavailable.clear();
                try {

                    // Legacy profiles load the helper as a fixed remove-ads offer instead of the
                    // game's auto-mode texts.
                    if (getProfile(activity).equals("legacy") || getProfile(activity).equals("legacy_iap") || getProfile(activity).equals("autorescue")) {

                        Log.d("FGLSDK::FGLReceiver", "auto-load helper ad for profile " + getProfile(activity));
                        String hourWord;

                        // Example: 1 neutral hour reads 1 hour, and 2 reads 2 hours.
                        if (mConfiguredAdSuspensionHoursNeutral > 1) {
                            hourWord = "hours";
                        }
                        else {
                            hourWord = "hour";
                        }

                        if (getProfile(activity).equals("autorescue")) {
                            // The autorescue text does not quote hours, and useMBbutton is set
                            // false in the "mediabrix" vars.
                            mHelperNetworkVars.put("mediabrix", new JSONObject("{ \"icon\": \"http://static.example/ads/no_ads.png\", \"useMBbutton\" : \"false\" }"));
                            RewardNetworkManager.getInstance(activity).loadHelperAd(activity, "Remove ads!", "Watch a short message and get", "No ads", "Tap to remove ads", false);
                        }
                        else {
                            mHelperNetworkVars.put("mediabrix", new JSONObject("{ \"icon\": \"http://static.example/ads/no_ads.png\" }"));
                            RewardNetworkManager.getInstance(activity).loadHelperAd(activity, "Remove ads!", "Watch a short message and suspend ads for", mConfiguredAdSuspensionHoursNeutral + " " + hourWord, "Tap to remove ads", false);
                        }

                    } else {
                        Log.d("FGLSDK::FGLReceiver", "auto-load helper ad");
                        RewardNetworkManager.getInstance(activity).loadHelperAd(activity, mAutoHelperCaption, mAutoHelperEnticement, mAutoHelperReward, mAutoHelperButton, mAutoHelperGameGUI);
                    }
                } catch (Exception e) {
                    Log.d("FGLSDK::FGLReceiver", "exception executing loadHelperAd:" + e.toString());
                    e.printStackTrace();
                }
            }

            if (!mAutoNeutralAdReady && mAutoLoadNeutralAds && (channel == RewardNetwork.ChannelType.Any || channel == RewardNetwork.ChannelType.Neutral)) {
                Log.d("FGLSDK::FGLReceiver", "mAutoNeutralAdReady: neutral ad ready: " + mAutoNeutralAdReady + ", auto load: " + mAutoLoadNeutralAds);
                mNeutralRewardedAdReady.clear();
                mNeutralRewardedAdUnavailable.clear();
                try {
                    Log.d("FGLSDK::FGLReceiver", "auto-load neutral ad");
                    RewardNetworkManager.getInstance(activity).loadNeutralAd(activity, mAutoNeutralCaption, mAutoNeutralBody, mAutoNeutralGameGUI);
                } catch (Exception e) {
                    Log.d("FGLSDK::FGLReceiver", "exception executing loadNeutralAd:" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single-shot task: it reloads channels but does not arm the timer again; callers re-arm it
     * with startAutoLoadTimer.
     */
    static class AutoLoadRewardedAdsTask extends TimerTask {
        private Activity mActivity;

        AutoLoadRewardedAdsTask(Activity activity) {
            mActivity = activity;
        }

        public void run() {
            Log.d("FGLSDK::FGLReceiver", "refresh timer fired");
            autoLoadRewardedAds(mActivity, RewardNetwork.ChannelType.Any);
        }
    }

    /**
     * Replaces any pending timer with one that fires once two minutes later, and does nothing when
     * no channel is in auto mode.
     */
    static void startAutoLoadTimer(final Activity activity){
        synchronized (mSync) {
            if (FGLReceiver.mAutoLoadSuccessAds || FGLReceiver.mAutoLoadHelperAds || FGLReceiver.mAutoLoadNeutralAds) {
                stopAutoLoadTimer(activity);
                // now set the timer to auto refresh the ad
                Log.d("FGLSDK::FGLReceiver", "start auto-load timer");
                mAutoLoadTimer = new Timer();
                mAutoLoadTimer.schedule(new AutoLoadRewardedAdsTask(activity), 2 * 60 * 1000);
            }
        }
    }

    /**
     * cancel discards the pending task, and the field is cleared so a later start creates a new
     * Timer, since a cancelled Timer cannot schedule again.
     */
    static void stopAutoLoadTimer(final Activity activity){
        synchronized (mSync) {
            if (mAutoLoadTimer != null) {
                mAutoLoadTimer.cancel();
                mAutoLoadTimer = null;
            }
        }
    }
    /**
     * Returns true after opening FGLURLInterceptActivity in place of an ACTION_VIEW intent when
     * the manifest has fgl.wildtangent.ad_unit_id. Every other intent, and all of them once
     * intercepts are disabled, returns false so the caller proceeds as usual.
     */
    public static boolean interceptIntent(final Activity activity, final Intent intent){

        if(!mDisableIntentIntercepts && intent != null){
            try{
                String action = intent.getAction();
                if(action != null) {
                    if (action.equals(Intent.ACTION_VIEW) ) {

                        String wtAdUnitId = null;

                        try {
                            PackageManager mgr = activity.getPackageManager();
                            ApplicationInfo app =
                                    mgr.getApplicationInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                            wtAdUnitId = app.metaData.getString("fgl.wildtangent.ad_unit_id");
                        }
                        catch (Exception e) {
                            wtAdUnitId = null;
                        }

                        if (wtAdUnitId != null) {
                            Log.d("FGLSDK::FGLReceiver", "intercept external view intent " + intent + " as app is built for WildTangent");
                            Intent fglIntent = new Intent(activity, FGLURLInterceptActivity.class);
                            fglIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            activity.startActivity(fglIntent);
                            return true;
                        }
                    }
                }
            }catch(Exception e){
                Log.d("FGLSDK::FGLReceiver", "exception in interceptIntent: " + e.toString());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Changes take effect on the next interceptIntent call.
     */
    public static void disableIntentIntercepts(boolean disable){
        Log.d("FGLSDK::FGLReceiver", "disable intent intercepts: " + disable);
        mDisableIntentIntercepts = disable;
    }

    /**
     * Returns a per-install id. On first use it is the MD5 of a random UUID string, written as 32
     * upper-case hex digits and stored under uuid; later calls read it back. Any failure returns
     * null.
     */
    static String getUserId(Context context){
        String sUUID = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
            sUUID = prefs.getString("uuid", null);

            if (sUUID != null) {
                Log.d("FGLSDK::FGLReceiver", "use cached user ID");
            }
            else {
                Log.d("FGLSDK::FGLReceiver", "generate user ID");
                UUID uuid = UUID.randomUUID();
                MessageDigest m = MessageDigest.getInstance("MD5");
                byte[] data = uuid.toString().getBytes();
                m.update(data, 0, data.length);
                BigInteger i = new BigInteger(1, m.digest());
                // %1$032X pads the unsigned digest to 32 hex digits, so leading zero bytes are
                // kept.
                String hashtext = String.format("%1$032X", i);
                sUUID = hashtext;

                prefs.edit().putString("uuid", sUUID).commit();
            }
        }catch(Exception e){
            Log.e("FGLSDK::FGLReceiver", "exception in getUserId: " + e.toString());
            e.printStackTrace();
            sUUID = null;
        }
        return sUUID;
    }

    /**
     * Window.Callback wrapper installed by onCreate. Every call goes to the app's original
     * callback; only touch dispatch is also seen by CommandShowAdHandler on the way.
     */
    public static class AdsorbWindowCallback implements Window.Callback {

        private Window.Callback mAppWindowCallback;

        public AdsorbWindowCallback(Window.Callback appWindowCallback) {
            this.mAppWindowCallback = appWindowCallback;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return mAppWindowCallback.dispatchKeyEvent(event);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return mAppWindowCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return mAppWindowCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // The ad handler sees each touch before the app but cannot consume it; the app's own
            // return value is passed back.
            CommandShowAdHandler.dispatchTouchEvent(event);
            return mAppWindowCallback.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return mAppWindowCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return mAppWindowCallback.dispatchTrackballEvent(event);
        }

        @SuppressLint("NewApi")
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return mAppWindowCallback.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return mAppWindowCallback.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode event) {
            mAppWindowCallback.onActionModeStarted(event);

        }

        @Override
        public void onActionModeFinished(ActionMode event) {
            mAppWindowCallback.onActionModeFinished(event);

        }

        @Override
        public void onAttachedToWindow() {
            mAppWindowCallback.onAttachedToWindow();
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void onDetachedFromWindow() {
            mAppWindowCallback.onDetachedFromWindow();
        }

        @Override
        public void onContentChanged() {
            mAppWindowCallback.onContentChanged();
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return mAppWindowCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return mAppWindowCallback.onCreatePanelView(featureId);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return mAppWindowCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return mAppWindowCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            mAppWindowCallback.onPanelClosed(featureId, menu);

        }

        @Override
        public boolean onPreparePanel(int featureId, View v, Menu menu) {
            return mAppWindowCallback.onPreparePanel(featureId, v, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return mAppWindowCallback.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return mAppWindowCallback.onSearchRequested(searchEvent);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            mAppWindowCallback.onWindowAttributesChanged(attrs);

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            mAppWindowCallback.onWindowFocusChanged(hasFocus);

        }

    }
}
