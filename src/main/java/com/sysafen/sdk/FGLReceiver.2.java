package com.sysafen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.extensions.pushnotifications.FGLADMMessageHandler;
import com.sysafen.extensions.pushnotifications.FGLPushClientRegister;
import com.sysafen.sdk.achievement.AchievementManager;
import com.sysafen.sdk.crosspromo.CrossPromoClient;
import com.sysafen.sdk.incentive.IncentiveManager;
import com.sysafen.sdk.multiplayer.MultiplayerManager;
import com.sysafen.sdk.offerwall.OfferwallManager;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.sysafen.sdk.showAd.AdAdMob;
import com.sysafen.sdk.showAd.AdAirpush;
import com.sysafen.sdk.showAd.AdOpera;
import com.sysafen.sdk.showRewarded.RewardNetwork;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;
import com.sysafen.sdk.specialoffer.SpecialOfferManager;
import com.flurry.android.FlurryAgent;
import com.mobileposse.client.sdk.core.CoreSDK;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Static hub that turns "command" intents from the game into SDK actions and reports ad state back
 * as "com.sysafen.ADSORB_EVENT" local broadcasts. All state lives in static fields, so it is shared by
 * every caller for the life of the process.
 */
public class FGLReceiver extends BroadcastReceiver {
  /**
   * The displayed AdSpace overlay network.
   */
  static String mDisplayedAdOverlayNetwork;
  /**
   * The current game screen placement.
   */
  static String mCurrentPlacement = "default";
  /**
   * Lock object for state touched from timer threads. The delayed currency report holds it while
   * it reads and resets mPendingGrantedVirtualCurrency, so other code that changes that amount
   * should take the same lock.
   */
  public static Object mSync = new Object();
  static boolean mPlacementOverlaysAllowed = false;
  static boolean mInterstitialAdsAvailable = false;
  /**
   * Starts true so that, before any interstitial is shown, enterGameScreen inserts the push signup
   * view at once instead of queueing it.
   */
  static boolean mInterstitialAdDismissed = true;
  static boolean mInterstitialAdFailed = false;
  /**
   * Stays false until interstitial availability is known. While it is false, refreshState sends
   * neither onInterstitialAdsAvailable nor onInterstitialAdFailed, so the game never gets a
   * guessed status.
   */
  static boolean mInterstitialAdsStatusKnown = false;
  /**
   * Rewarded-ad state is kept per channel (success, helper, neutral) and per filter name. Load
   * clears the ready and unavailable maps, and show clears the dismissed, failed and granted maps,
   * so results from an earlier round are not reported again.
   */
  static HashMap<String, Boolean> mSuccessRewardedAdReady = new HashMap<>();
  static HashMap<String, Boolean> mSuccessRewardedAdUnavailable = new HashMap<>();
  static HashMap<String, Boolean> mSuccessRewardedAdDismissed = new HashMap<>();
  static HashMap<String, Boolean> mSuccessRewardedAdFailed = new HashMap<>();
  static HashMap<String, Boolean> mSuccessRewardGranted = new HashMap<>();
  static HashMap<String, Boolean> mHelperRewardedAdReady = new HashMap<>();
  static HashMap<String, Boolean> mHelperRewardedAdUnavailable = new HashMap<>();
  static HashMap<String, Boolean> mHelperRewardedAdDismissed = new HashMap<>();
  static HashMap<String, Boolean> mHelperRewardedAdFailed = new HashMap<>();
  static HashMap<String, Boolean> mHelperRewardGranted = new HashMap<>();
  static HashMap<String, Boolean> mNeutralRewardedAdReady = new HashMap<>();
  static HashMap<String, Boolean> mNeutralRewardedAdUnavailable = new HashMap<>();
  static HashMap<String, Boolean> mNeutralRewardedAdDismissed = new HashMap<>();
  static HashMap<String, Boolean> mNeutralRewardedAdFailed = new HashMap<>();
  static HashMap<String, Boolean> mNeutralRewardGranted = new HashMap<>();
  static boolean mGameCanReceiveEvents = false;
  /**
   * Currency granted before the game could take events builds up here. refreshState sends it as
   * one onVirtualCurrencyGranted event and then resets it to zero.
   */
  static int mPendingGrantedVirtualCurrency = 0;
  /**
   * -1 means no frequency was configured at run time. Any value of 0 or more overrides the
   * "fgl.rating_plea_frequency" manifest meta-data, and 0 turns the rating prompt off.
   */
  static int mConfiguredRatingPleaFrequency = -1;
  static String mLocalNotificationTitle = null;
  static String mLocalNotificationMessage = null;
  static int mLocalNotificationDelay = 0;
  /**
   * Filter name to network type, per channel. A filter command that leaves the type unchanged does
   * nothing, and only a real change reloads auto-loaded ads.
   */
  static HashMap<String, String> mSuccessNetworkFilters = new HashMap<>();
  static HashMap<String, String> mHelperNetworkFilters = new HashMap<>();
  static HashMap<String, String> mNeutralNetworkFilters = new HashMap<>();
  static HashMap<String, JSONObject> mSuccessNetworkVars = new HashMap<>();
  static HashMap<String, JSONObject> mHelperNetworkVars = new HashMap<>();
  static HashMap<String, JSONObject> mNeutralNetworkVars = new HashMap<>();
  static String mAutoSuccessAchievement = null;
  static String mAutoSuccessReward = null;
  static String mAutoHelperCaption = null;
  static String mAutoHelperEnticement = null;
  static String mAutoHelperReward = null;
  static String mAutoHelperButton = null;
  static String mAutoNeutralCaption = null;
  static String mAutoNeutralBody = null;
  static boolean mAutoLoadSuccessAds = false;
  static boolean mAutoLoadHelperAds = false;
  static boolean mAutoLoadNeutralAds = false;
  static boolean mAutoSuccessGameGUI = false;
  static boolean mAutoHelperGameGUI = false;
  static boolean mAutoNeutralGameGUI = false;
  static boolean mAutoSuccessAdReady = false;
  static boolean mAutoHelperAdReady = false;
  static boolean mAutoNeutralAdReady = false;
  static PushSignupView mPushSignupView = null;
  static boolean mPushSignupQueued = false;
  static String mFlurryApiKey = null;
  /**
   * Holds the first value reported for each attribution key. Later reports for the same key are
   * logged but not sent again.
   */
  static HashMap<String, String> mAttributionMap = new HashMap<>();
  /**
   * Networks that currently have an ad overlay ready. refreshState checks only whether the map is
   * empty, and showAdOverlay checks whether it holds "opera".
   */
  static HashMap<String, Boolean> mReadyAdOverlays = new HashMap<>();
  static HashMap<String, Boolean> mReadyAdBanners = new HashMap<>();

  /**
   * Runs one command taken from the intent's "command" extra. The context is cast to Activity for
   * most commands; a failed cast is caught by that command's own try block, but the showAd path
   * and the unguarded getProfile calls are not covered by those blocks. Intents with no extras or
   * no command are ignored.
   */
  public static void receive(final Context context, Intent intent) {
    Log.d("FGLSDK::FGLReceiver", "Received intent");

    String command = null;
    try {
      // A missing extras bundle throws, the catch leaves command null, and the intent is then
      // dropped without error.
      command = intent.getExtras().getString("command");
    } catch (Exception e) {
    }
    if (command != null) {
      Log.d("FGLSDK::FGLReceiver", "Command is " + command);

      // The game calls this once it is ready to listen. It replays the current interstitial,
      // overlay and banner status, because events fired before this point had no listener.
      if (command.equals("refreshState")) {
        // game can now receive status events
        mGameCanReceiveEvents = true;

        // refresh the state of interstitial ads, ad overlays and banners
        try {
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
          // Delays the currency report by 200 ms on a Timer thread instead of sending it inline.
          // The lock keeps the read-and-reset step atomic with respect to other holders of mSync.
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
        try {
          String name = intent.getStringExtra("name");
          JSONObject json;
          String jsonString = intent.getStringExtra("params");
          // A missing, empty or unparsable "params" value becomes an empty JSONObject, so the
          // command handlers below always get a non-null object.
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
          // The same command name and params go to both managers, and each one is expected to
          // ignore names it does not handle.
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
          Log.d("FGLSDK::FGLReceiver", "autorescue mode - ignore " + command);
        }
        // check for interstitial ad commands
        else if (command.equals("showAd")) {
          if (context != null) {
            // determine if the in-app rating prompt should be shown before the ad
            final SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", 0);
            boolean bShowRatingPrompt = false;
            String strPackageName = null, strMarket = null;
            // remember that an ad was displayed at least once this install
            if (!prefs.getBoolean("adsorb_ad_displayed", false)) {
              prefs.edit().putBoolean("adsorb_ad_displayed", true).commit();
            }
            try {
              // is the user known to have rated already?
              if (!prefs.getBoolean("adsorb_is_rated", false)) {
                // is rating plea enabled?
                int nRatingFrequency = 0;
                // If the manifest meta-data cannot be read, nRatingFrequency stays 0, and the
                // prompt stays off unless a frequency is configured at run time.
                try {
                  strPackageName = context.getPackageName();
                  ApplicationInfo app = context.getPackageManager().getApplicationInfo(strPackageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                  if (app.metaData != null)
                    nRatingFrequency = app.metaData.getInt("fgl.rating_plea_frequency");
                } catch (Exception e) {
                }
                // A configured value of 0 or more takes priority over the manifest value.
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
            mInterstitialAdFailed = false;

            // show ad functionality
            if (bShowRatingPrompt && strMarket != null && strPackageName != null && context instanceof Activity && AdsorbUtils.hasInternetConnectivity(context)) {
              try {
                final Context finalContext = context;
                final Activity finalActivity = (Activity) context;
                final String finalRatingUrl;
                // Any market other than "amazon" that got this far is "googleplay", so the Play
                // URL is the default.
                if (strMarket.equals("amazon")) {
                  finalRatingUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + strPackageName;
                } else // default case, google play
                {
                  finalRatingUrl = "https://play.google.com/store/apps/details?id=" + strPackageName;
                }

                finalActivity.runOnUiThread(new Runnable() {
                  public void run() {
                    AlertDialog.Builder moreGamesBuilder = new AlertDialog.Builder(finalActivity);
                    moreGamesBuilder.setTitle("Rate this game");
                    moreGamesBuilder.setMessage("Give it five stars to help us build more great games for free!");
                    final ImpressionTracker impressionTracker = AdsorbEvent.logImpression(mCurrentPlacement, "rating");
                    moreGamesBuilder.setNeutralButton("RATE NOW!", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // set it to rated regardless of whether the open url succeeds or fails
                        Log.d("FGLSDK::FGLReceiver", "rating accepted");
                        // Sets rated before the store URL is opened, so a failed launch still
                        // stops future prompts.
                        prefs.edit().putBoolean("adsorb_is_rated", true).commit();
                        AdsorbEvent.logEvent(impressionTracker, "rating_accept");
                        try {
                          Uri uri = Uri.parse(finalRatingUrl);
                          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                          finalContext.startActivity(intent);
                          // Accepting replaces the ad, and the dismissal is reported so the game
                          // can resume. If startActivity throws, this line is skipped and no
                          // dismissal is sent.
                          onInterstitialAdDismissed(finalContext);
                        } catch (Exception e) {
                          Log.d("FGLSDK::FGLReceiver", "exception while opening the rating URL: " + e.toString());
                        }
                      }
                    });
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
                    // Touching outside the dialog does not cancel it. The back button still
                    // cancels it, which counts as a decline.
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
          try {
            if (context != null && context instanceof Activity) {
              String optinReward = null;
              if (intent.hasExtra("optinReward")) {
                optinReward = intent.getStringExtra("optinReward");
              }
              // With no opt-in reward text, the special offer is shown directly, with no dialog.
              if (optinReward == null || optinReward.length() == 0) {
                Log.d("FGLSDK::FGLReceiver", "showSpecialOffer: show offer");
                SpecialOfferManager.showAd();
              } else {
                final String finalOptinReward = optinReward;
                // With a reward and a ready offer, the user is asked to claim a bonus. Without a
                // ready offer, only a confirmation of the reward is shown.
                if (SpecialOfferManager.isAdReady()) {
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
          String strMarket = null;
          try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (app.metaData != null)
              strMarket = app.metaData.getString("fgl.market");
          } catch (Exception e) {
          }
          // WildTangent builds replace the more-games, newsletter and actually-free screens with
          // their own view.
          if (strMarket != null && strMarket.equalsIgnoreCase("wildtangent"))
            insertWildTangentView(context);
          else {
            // The cross-promo client gets the first chance. The built-in more-games screen is used
            // only when it reports that nothing was shown.
            if (!CrossPromoClient.getInstance().showMoreGames())
              showMoreGames(context);
          }
        }
        // check for newsletter command
        else if (command.equals("newsletter")) {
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
          try {
            // A missing or invalid "vars" value throws before put, so the stored vars stay as they
            // were.
            mSuccessNetworkVars.put(intent.getStringExtra("network"), new JSONObject(intent.getStringExtra("vars")));
            if (mAutoLoadSuccessAds) {
              Log.d("FGLSDK::FGLReceiver", "reload success ad following vars change");
              // While auto-loading, a change to vars or filters stops the timer, marks the channel
              // not ready, reloads it, then restarts the timer, so the next ad uses the new
              // settings.
              stopAutoLoadTimer((Activity) context);
              mAutoSuccessAdReady = false;
              autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Success);
              startAutoLoadTimer((Activity) context);
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing setRewardedSuccessAdVars:" + e.toString());
          }
        } else if (command.equals("setRewardedHelperAdVars")) {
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
          // Manual loads are ignored while auto mode is on for this channel, so the two ways of
          // loading do not overlap.
          if (!mAutoLoadSuccessAds) {
            if (areAdsSuspended(context)) {
              Log.i("FGLSDK::FGLReceiver", "ads suspended, don't load success ad");
              // While ads are suspended, the game is told that no filter is available, so it does
              // not wait for a load result.
              onSuccessRewardedAdUnavailableForAllFilters(context);
            } else {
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
          String filterName = null;
          try {
            filterName = intent.getStringExtra("filter");
          } catch (Exception e) {
          }
          // A missing filter name falls back to "default", the same key the filter commands use.
          if (filterName == null)
            filterName = "default";
          // check for ad suspension
          if (areAdsSuspended(context)) {
            Log.i("FGLSDK::FGLReceiver", "ads suspended, don't show success ad");
            onSuccessRewardedAdFailed(context, filterName);
          } else {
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
                // Game GUI is forced on when there is neither caption nor body text, because the
                // SDK dialog would have nothing to display. The default for this extra is also
                // true, unlike the success and helper channels.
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
          try {
            Activity activity = (Activity) context;
            // A missing "hours" extra gives 0 hours.
            int hours = intent.getIntExtra("hours", 0);
            Log.d("FGLSDK::FGLReceiver", "request to suspend ads for: " + hours + " hours");
            suspendAdsForHours(activity, hours);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing suspendAdsForHours:" + e.toString());
          }
        } else if (command.equals("enableLocalNotification")) {
          try {
            mLocalNotificationTitle = intent.getStringExtra("title");
            mLocalNotificationMessage = intent.getStringExtra("message");
            // A missing "delay" extra defaults to 86400, which is one day in seconds. This only
            // stores the settings; no notification is armed here.
            mLocalNotificationDelay = intent.getIntExtra("delay", 86400);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing enableLocalNotification:" + e.toString());
          }
        } else if (command.equals("disableLocalNotification")) {
          try {
            disarmLocalNotification(context);
            mLocalNotificationTitle = null;
            mLocalNotificationMessage = null;
            mLocalNotificationDelay = 0;
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing disableLocalNotification:" + e.toString());
          }
        } else if (command.equals("setPushNotificationsChannel")) {
          try {
            String channel = intent.getStringExtra("channel");
            setPushChannel(context, channel);
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing enableLocalNotification:" + e.toString());
          }
        } else if (command.equals("enablePushNotifications")) {
          try {
            SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", 0);
            // This runs only on a change from opted out to opted in, so repeated enable commands
            // do not register again.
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
                FGLPushClientRegister.register(context, "GCM_SENDER_ID_PLACEHOLDER");
              } else if (strMarket != null && strMarket.equalsIgnoreCase("amazon")) {
                if (AdsorbUtils.doesClassExist("com.sysafen.extensions.pushnotifications.FGLADMMessageHandler")) {
                  Log.d("FGLSDK::FGLReceiver", "opt into ADM push notifications");
                  FGLADMMessageHandler.register(context);
                }
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing enablePushNotifications:" + e.toString());
          }
        } else if (command.equals("disablePushNotifications")) {
          try {
            SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", 0);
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
                FGLPushClientRegister.unregister(context, "GCM_SENDER_ID_PLACEHOLDER");
              } else if (strMarket != null && strMarket.equalsIgnoreCase("amazon")) {
                if (AdsorbUtils.doesClassExist("com.sysafen.extensions.pushnotifications.FGLADMMessageHandler")) {
                  Log.d("FGLSDK::FGLReceiver", "opt out of ADM push notifications");
                  FGLADMMessageHandler.unregister(context);
                }
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing enablePushNotifications:" + e.toString());
          }
        } else if (command.equals("enterGameScreen")) {
          try {
            // A missing "name" extra sets the placement to null, which counts as "not main_menu"
            // and removes the signup view.
            mCurrentPlacement = intent.getStringExtra("name");
            mPlacementOverlaysAllowed = intent.getBooleanExtra("allow_overlays", false);
            Log.d("FGLSDK::FGLReceiver", "enter game screen - current placement: " + mCurrentPlacement);
            // determine if the push signup box should be shown on the main menu
            if (mCurrentPlacement != null && mCurrentPlacement.equals("main_menu") && mPlacementOverlaysAllowed) {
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
              try {
                mPushSignupView.dismiss();
                removePushSignupView((Activity) context);
              } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception removing push signup view in enterGameScreen:" + e.toString());
              }
            }
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing enterGameScreen:" + e.toString());
            // On failure here, the screen is not reported to CoreSDK.
            return;
          }
          // report the screen to the CoreSDK library if it is available
          try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data must be present and "fgl.appenvoy.enabled" set, and the class must be
            // present. A null metaData throws, and the empty catch skips the report.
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
            Log.d("FGLSDK::FGLReceiver", "exception executing enterGameScreen:" + e.toString());
          }
        } else if (command.equals("reportGameEvent")) {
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
                  // Flurry gets the value as a string parameter named after valueName. With no
                  // valueName, an empty map is sent.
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
            Log.d("FGLSDK::FGLReceiver", "exception executing reportGameEvent:" + e.toString());
          }
        } else if (command.equals("showMultiplayerWall")) {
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
            // Same rule as loadRewardedNeutralAd: with no text at all, game GUI is forced on.
            if (mAutoNeutralCaption == null && mAutoNeutralBody == null)
              mAutoNeutralGameGUI = true;
            mAutoLoadNeutralAds = true;
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing setNeutralAdsAutoMode:" + e.toString());
          }
        } else if (command.equals("rewardedAdSetupComplete")) {
          try {
            Log.d("FGLSDK::FGLReceiver", "rewardedAdSetupComplete");
            // The auto-mode commands only store settings. This command starts loading for every
            // channel and restarts the timer.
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
          try {
            String key = intent.getStringExtra("key"), value = intent.getStringExtra("value");
            // A null key is also stored, so it is reported only once as well.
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
          try {
            // Opera is used only when it has reported a ready overlay and its class is present. In
            // every other case the cross-promo overlay is used.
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
            // Advance and hide go to whichever network the last showAdOverlay picked. When that is
            // unset, the cross-promo client is used.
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
            // Cleared after hiding, so later advance and hide calls go to the cross-promo client.
            mDisplayedAdOverlayNetwork = null;
          } catch (Exception e) {
            Log.d("FGLSDK::FGLReceiver", "exception executing hideAdOverlay:" + e.toString());
          }
        }
        // check for banner ad commands
        else if (command.equals("showAdBanner")) {
          try {
            String pos = intent.getStringExtra("position");
            // AirPush takes priority over AdMob when both classes are present. With neither
            // present, the command does nothing.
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
}
