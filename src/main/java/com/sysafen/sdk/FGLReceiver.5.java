package com.sysafen.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import com.sysafen.extensions.referral.FGLReferral;
import com.sysafen.sdk.achievement.AchievementManager;
import com.sysafen.sdk.offerwall.OfferwallManager;
import com.sysafen.sdk.pokkt.FGLPokktManager;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.sysafen.sdk.showAd.CommandShowAdHandler;
import com.sysafen.sdk.showRewarded.RewardNetwork;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;
import com.sysafen.sdk.specialoffer.SpecialOfferManager;
import com.flurry.android.FlurryAgent;
import com.mobileposse.client.sdk.core.CoreSDK;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FGLReceiver extends BroadcastReceiver
{
	static String mCurrentPlacement = "default";
	public static Object mSync = new Object();
	static boolean mVersionLogged = false;
	static boolean mInterstitialAdsAvailable = false;
	static boolean mInterstitialAdFailed = false;
	static boolean mInterstitialAdsStatusKnown = false;
	static HashMap<String, Boolean> mSuccessRewardedAdReady = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdReady = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdUnavailable = new HashMap<String, Boolean>();

	static boolean mStarted = false;
	static boolean mRunning = false;
	static int mConfiguredAdSuspensionHoursSuccess = 24;
	static int mConfiguredAdSuspensionHoursNeutral = 2;
	static String mLocalNotificationTitle = null;
	static String mLocalNotificationMessage = null;
	static int mLocalNotificationDelay = 0;
	
	static boolean mFlurryInitialized = false;
	static HashMap<String, JSONObject> mSuccessNetworkVars = new HashMap<String, JSONObject>();
	static boolean mAutoLoadHelperAds = false;
	static Timer mLegacyAchievementTimer = null;
	static long mLegacyAchievementTimestamp = 0;
	static boolean mLegacyServerConfigReceived = false;
	static int mLegacyNumAdsBeforeAskingFirst = 5;
	static int mLegacyNumAdsBeforeAskingAgain = 15;

	static boolean mPrerollCanShowAds = false;
	static boolean mPrerollAdsAvailable = false;
	static boolean mPrerollAdsReady = false;

	static String mFlurryApiKey = null;
	
	
	static class LegacyAchievementTask extends TimerTask
	{
		public void run() 
		{
			Log.d("FGLSDK::FGLReceiver", "legacy timer achievement fired");
			synchronized (mSync)
			{
				// Record the fire time before reporting, so a restart in onStart measures the
				// remaining delay from this moment. Runs on the Timer thread, hence the lock.
				mLegacyAchievementTimestamp = System.currentTimeMillis();
				AchievementManager.reportAchievement("timer");
			}
		}
	}

	/**
	 * One-time setup guarded by static flags, so calling it for every created Activity logs the
	 * version and initializes Flurry only once per process. Every step is wrapped so a failing
	 * optional SDK cannot abort the rest.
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
				
				try
				{
					ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
					// metaData is null when the manifest has no meta-data; the resulting exception
					// is swallowed and AppEnvoy stays off.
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
				
				if (!mFlurryInitialized)
				{
					// Set before reading the key, so a missing key is not retried on later
					// onCreate calls and Flurry stays off for the process.
					mFlurryInitialized = true;

					mFlurryApiKey = null;
					try
					{
						ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
						Object key = ai.metaData.get("fgl.adsorb.flurry");
						// A missing "fgl.adsorb.flurry" entry makes key null; toString then throws
						// and mFlurryApiKey stays null, which disables every Flurry call in
						// onStart and onStop.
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
				// Wraps the existing callback rather than replacing it, so the activity's own
				// window handling still runs.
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
					FGLReceiver.setPushChannel(activity, pushChannel);
				}

				// getProfile is called repeatedly; each check must match the exact strings
				// "legacy", "legacy_iap" or "autorescue".
				if (getProfile(activity).equals("autorescue"))
					mConfiguredAdSuspensionHoursNeutral = 1;

				if (getProfile(activity).equals("legacy") || getProfile(activity).equals("legacy_iap") || getProfile(activity).equals("autorescue"))
				{
					// Local defaults for autorescue apply only until a server config has arrived,
					// so they never overwrite values the server supplied.
					if (!mLegacyServerConfigReceived && getProfile(activity).equals("autorescue"))
					{
						mLegacyNumAdsBeforeAskingFirst = 3;
						mLegacyNumAdsBeforeAskingAgain = 5;
					}

					Log.d("FGLSDK::FGLReceiver", "load success ad for legacy profile");
					// Clearing the ready and unavailable maps before reloading keeps stale
					// per-network status from answering queries about the new load.
					mSuccessRewardedAdReady.clear();
					mSuccessRewardedAdUnavailable.clear();
					try
					{
						mSuccessNetworkVars.put("mediabrix", new JSONObject("{ \"icon\": \"http://static.example/assets/no_ads.png\" }"));
						RewardNetworkManager.getInstance(activity).loadSuccessAd(activity, "Remove ads!", "to remove all ads for " + mConfiguredAdSuspensionHoursSuccess + " hours", false);
					}
					catch (Exception e)
					{
						Log.d("FGLSDK::FGLReceiver", "exception executing loadSuccessAd:" + e.toString());
					}
					
					Log.d("FGLSDK::FGLReceiver", "load helper ad for legacy profile");
					mAutoLoadHelperAds = true;
					try
					{				
						// Stop before the immediate load and restart after it, so only one
						// auto-load timer is ever active.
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

		// Optional integrations are called outside the mSync lock and only when their class is
		// present in the build.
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

	public static void onDestroy(final Activity activity) 
	{
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DolbyAudioManager")) 
			DolbyAudioManager.getInstance().onDestroy(activity);
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DalritoManager")) 
			DalritoManager.onDestroy(activity);
		OfferwallManager.onDestroy(activity);
	}

	public static void onStart(final Activity activity) 
	{
		synchronized (mSync)
		{
			try
			{
				Log.d("FGLSDK::FGLReceiver", "onStart");
				// mStarted keeps CommandShowAdHandler start and stop strictly paired across
				// multiple activities.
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
					// mSync is already held here; this nested lock is re-entrant and has no
					// further effect.
					synchronized (mSync)
					{
						// Only one timer may exist at a time; onStop cancels it and resets it to
						// null, which lets the next onStart re-arm it.
						if (mLegacyAchievementTimer == null)
						{
							long nCurTime = System.currentTimeMillis();
							mLegacyAchievementTimer = new Timer();
							// A zero timestamp means the timer has never been armed in this
							// process; the first full period is 120000 ms.
							if (mLegacyAchievementTimestamp == 0)
							{
								mLegacyAchievementTimestamp = nCurTime;
								Log.d("FGLSDK::FGLReceiver", "arm legacy achievement timer for 120 seconds");
								mLegacyAchievementTimer.schedule(new LegacyAchievementTask(), 120000, 120000);
							}
							else
							{
								// Resume the 120-second cadence from the last firing instead of
								// restarting it, so repeated stop/start cycles can't postpone the
								// achievement forever. Example: last fire at t=0 s and restart at
								// t=90 s gives 30000 ms left; an overdue result is clamped to 1 ms
								// because Timer.schedule rejects negative delays.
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
				if (mLegacyAchievementTimer != null)
				{
					// A cancelled Timer cannot be rescheduled, so the field is cleared and onStart
					// builds a fresh one.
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

	public static void onResume(final Activity activity) 
	{
		synchronized (mSync)
		{
			try
			{
				Log.d("FGLSDK::FGLReceiver", "onResume");
				// mRunning pairs onResume with onPause, so repeated calls without the matching
				// counterpart are ignored and impressions are logged once per foreground period.
				if (!mRunning)
				{
					mRunning = true;
					// A pending local notification is cancelled while the game is in front and
					// re-armed by onPause if a message is configured.
					disarmLocalNotification(activity);
					CommandShowAdHandler.getPreferredAdNetwork(activity);
					CommandShowAdHandler.resume(activity);
					AdsorbEvent.logImpression("start_game", FGLReceiver.mCurrentPlacement, null, null, null);
					
					// code to intercept local notification
					Intent i = activity.getIntent();
					if (i != null)
					{
				    		if (i.getIntExtra("fgl_ln_is_notification", 0) != 0)
				    		{
							Log.v("FGLSDK::FGLReceiver", "onResume: received local notification");
    	            					AdsorbEvent.logImpression(FGLReceiver.mCurrentPlacement, "local_notification");
				    			// Clearing the extras stops the same launch intent from being
				    			// counted again on a later resume.
				    			i.replaceExtras((Bundle)null);
				    		}
					}
					
					FGLReferral.trackInstall(activity);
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
			// Checked outside the try so the preroll attempt still happens if the resume steps
			// above threw.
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
		
		// Both results share request code 20040406 and are told apart only by which extra the
		// returned intent carries; the opt-in result defaults to 0 when absent.
		if (requestCode == 20040406 && data != null && data.hasExtra("fgl_rescuefromads_optin_result"))
			onRescueFromAdsBigViewClosed(activity, data.getIntExtra("fgl_rescuefromads_optin_result", 0));
		else if (requestCode == 20040406 && data != null && data.hasExtra("fgl_rescuefromads_thanks"))
			onRescueFromAdsThanksViewClosed(activity);
	}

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
				result.put("command", cmd);
				Log.d("FGLSDK::FGLReceiver", "dispatch onCommandResult, result = " + result);
				// Results reach listeners as a local broadcast; result is mutated to carry the
				// command name. A null result throws and is only logged.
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
	 * Called by ad code when interstitials become available; may run on any thread, hence the
	 * lock.
	 */
	static public void onInterstitialAdsAvailable(Context context)
	{
		synchronized (mSync)
		{
			// Broadcast availability only on the first transition, so listeners get one
			// onInterstitialAdsAvailable event.
			if (!mInterstitialAdsAvailable)
			{
				mInterstitialAdsStatusKnown = true;
				mInterstitialAdsAvailable = true;
				// mInterstitialAdFailed is set to true together with the availability flags here.
				mInterstitialAdFailed = true;
				
				Log.d("FGLSDK::FGLReceiver", "interstitial ads are now available");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onInterstitialAdsAvailable"));				
			}
			
			// Each preroll condition (can show, available, ready) is latched once and then
			// triggers showPrerollAd; the order in which the three arrive does not matter.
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
			if (!mPrerollAdsReady)
			{
				Log.d("FGLSDK::FGLReceiver", "interstitial ads are now ready");
				mPrerollAdsReady = true;
				showPrerollAd(context);
			}
		}
	}
}
