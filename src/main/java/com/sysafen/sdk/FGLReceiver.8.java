package com.sysafen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.showRewarded.RewardNetwork;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;
import com.sysafen.sdk.specialoffer.SpecialOfferManager;
import java.util.HashMap;
import java.util.Map;

/**
 * Receiver for rewarded-ad events; all shared state is static, so every handler locks mSync before
 * reading or writing it.
 */
public class FGLReceiver extends BroadcastReceiver {
	static String mCurrentPlacement = "default";

	public static Object mSync = new Object();

	/**
	 * Handling rewarded ads: per-filter flags so each event is only reported once
	 */
	static HashMap<String, Boolean> mSuccessRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardGranted = new HashMap<String, Boolean>();

	static HashMap<String, Boolean> mHelperRewardedAdReady = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardGranted = new HashMap<String, Boolean>();

	static String mHelperRewardedAdType = null;

	/**
	 * Hours ads are suspended after a success reward in legacy profiles, against 2 hours for a
	 * helper reward.
	 */
	static int mConfiguredAdSuspensionHoursSuccess = 24;
	static int mConfiguredAdSuspensionHoursNeutral = 2;

	static HashMap<String, String> mSuccessNetworkFilters = new HashMap<String, String>();
	static HashMap<String, String> mHelperNetworkFilters = new HashMap<String, String>();

	static boolean mAutoLoadSuccessAds = false;
	static boolean mAutoLoadHelperAds = false;

	static boolean mAutoSuccessAdReady = false;
	static boolean mAutoHelperAdReady = false;
	static boolean mLegacySuccessAdReady = false;
	static boolean mLegacyHelperAdReady = false;
	/**
	 * Value written to "adsorb_legacy_ads_remaining" whenever a legacy-profile ad ends, fails or
	 * grants a reward.
	 */
	static int mLegacyNumAdsBeforeAskingAgain = 15;
	static boolean mLegacyShowAdAfterOptinDismiss = false;

	public static void onSuccessRewardedAdUnavailable(Context context, String filter)
	{
		synchronized (mSync) {
			// Cleared on every call, before the once-per-filter check, so a repeated unavailable
			// event still marks the success ad as not ready.
			mAutoSuccessAdReady = false;
			// A filter key present in the map means this event was already reported for it; a
			// second call for the same filter does nothing until the entry is removed.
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

	public static void onSuccessRewardedAdUnavailableForAllFilters(Context context)
	{
		synchronized (mSync) {

			// With no filters configured, the event is reported under the "default" key, matching
			// the placement default in mCurrentPlacement.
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

	public static void onSuccessRewardedAdDismissed(Context context, String filter)
	{
		synchronized (mSync) {
			// Cleared on every call, even when the dismissal for this filter was already reported.
			mAutoSuccessAdReady = false;
			if (mSuccessRewardedAdDismissed != null && mSuccessRewardedAdDismissed.get(filter) == null) {
				mSuccessRewardedAdDismissed.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "finished displaying a success ad for filter '" + filter + "'");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onSuccessRewardedAdDismissed").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					// While ads are suspended the counter is left as is; granting a reward re-arms
					// it itself.
					if (!areAdsSuspended(context)) {
						try {
							// reward wasn't granted, re-arm counter for asking
							// again
							// later
							Context c = context;
							SharedPreferences sharedPref = c.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
							// commit() writes synchronously, so the counter is on disk before the
							// auto-load below runs.
							sharedPref.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();

							Log.d("FGLSDK::FGLReceiver", "legacy: reward not granted, re-arm counter for asking again later");
						} catch (Exception e) {

						}
					}
				}

				// Stop, load, start: the timer is restarted so its next tick counts from this
				// reload. The casts throw if context is not an Activity, and the catch then skips
				// the whole reload.
				if (mAutoLoadSuccessAds) {
					try {
						// Reloads any channel, not only success.
						stopAutoLoadTimer((Activity) context);
						autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Any);
						startAutoLoadTimer((Activity) context);
					} catch (Exception e) {

					}
				}
			}
		}
	}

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
							Context c = context;
							SharedPreferences sharedPref = c.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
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

	public static void onSuccessRewardGranted(Context context, String filter)
	{
		synchronized (mSync) {
			if (mSuccessRewardGranted != null && mSuccessRewardGranted.get(filter) == null) {
				mSuccessRewardGranted.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "grant success ad reward");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onSuccessRewardGranted").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					Log.d("FGLSDK::FGLReceiver", "granted legacy success ad reward, suspend ads for " + mConfiguredAdSuspensionHoursSuccess + " hours");
					// Suspension happens before the counter is re-armed, so asking again waits for
					// both the suspension to end and the counter to run down.
					suspendAdsForHours(context, mConfiguredAdSuspensionHoursSuccess);

					try {
						// reward was granted, re-arm counter for asking again
						// until
						// it is allowed to ask after resuming
						Context c = context;
						SharedPreferences sharedPref = c.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
						sharedPref.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();
						Log.d("FGLSDK::FGLReceiver", "legacy: re-arm counter for asking again after resuming");
					} catch (Exception e) {

					}
				}

				try {
					// The context must be an Activity because the dialog needs an Activity and its
					// UI thread; otherwise no offer is shown.
					if (SpecialOfferManager.isPostRewardAdReady() && context instanceof Activity) {
						// The impression is logged as soon as an offer is ready, even if the
						// reward text below is null and no dialog appears.
						final ImpressionTracker specialOfferTracker = AdsorbEvent.logImpression("present_offer", SpecialOfferManager.getPostRewardReadyNetworkName());

						// special offer is available, show it
						Log.d("FGLSDK::FGLReceiver", "show post success special offer");
						final Activity activity = (Activity) context;
						final String finalOptinReward = RewardNetworkManager.getInstance(activity).getSuccessReward();
						// With no reward text the dialog is skipped entirely, since the message
						// quotes the reward.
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
									// Outside touches do not close the dialog; the back key still
									// cancels it, which is logged as "refuse" like the negative
									// button.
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

	public static void onHelperRewardedAdReady(Context context, RewardNetwork rewardNetwork, String filter)
	{
		synchronized (mSync) {
			mAutoHelperAdReady = true;
			// Only the first ready event per filter is broadcast, but mAutoHelperAdReady is set
			// true on every call, even repeats.
			if (mHelperRewardedAdReady != null && mHelperRewardedAdReady.get(filter) == null) {
				mHelperRewardedAdReady.put(filter, true);
				// Remembers the channel type of the network that was ready first; later ready
				// events for other filters do not change it.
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

			// With no filters configured, the event is reported under the "default" key; otherwise
			// once per configured filter key, and values are ignored.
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

	public static void onHelperRewardedAdDismissed(Context context, String filter)
	{
		synchronized (mSync) {
			mAutoHelperAdReady = false;
			if (mHelperRewardedAdDismissed != null && mHelperRewardedAdDismissed.get(filter) == null) {
				mHelperRewardedAdDismissed.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "finished displaying a helper ad for filter '" + filter + "'");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onHelperRewardedAdDismissed").putExtra("filter", filter));

				// Only the "autorescue" profile forces a helper reload here; it also runs the
				// legacy block below, since that profile is in the legacy list too.
				if (getProfile(context).equals("autorescue")) {
					Activity activity = (Activity) context;

					/// force reload of helper ad
					Log.d("FGLSDK::FGLReceiver", "reload helper ad for legacy profile");
					// Clearing both helper maps lets the next ready or unavailable event for every
					// filter be reported again after the reload below.
					mHelperRewardedAdReady.clear();
					mHelperRewardedAdUnavailable.clear();

					try {
						stopAutoLoadTimer((Activity) activity);
						autoLoadRewardedAds((Activity) activity,
								RewardNetwork.ChannelType.Helper);
						startAutoLoadTimer((Activity) activity);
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
							Context c = context;
							SharedPreferences sharedPref = c.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
							sharedPref.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();

							Log.d("FGLSDK::FGLReceiver", "legacy: reward not granted, re-arm counter for asking again later");
						} catch (Exception e) {

						}

						// An interstitial is shown only when the optin helper ad was dismissed
						// without a reward and ads are not suspended.
						if (mLegacyShowAdAfterOptinDismiss) {
							Log.d("FGLSDK::FGLReceiver", "legacy: optin helper video dismissed, show interstitial");
							showInterstitialAd(context);
						}
					}
				}

				// Reloads any channel, not only helper, and uses the same stop, load, start order
				// as the success handlers.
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
							Context c = context;
							SharedPreferences sharedPref = c.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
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

	public static void onHelperRewardGranted(Context context, String filter)
	{
		synchronized (mSync) {
			if (mHelperRewardGranted != null && mHelperRewardGranted.get(filter) == null) {
				mHelperRewardGranted.put(filter, true);
				Log.d("FGLSDK::FGLReceiver", "grant helper ad reward");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onHelperRewardGranted").putExtra("filter", filter));

				if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue")) {
					Log.d("FGLSDK::FGLReceiver", "granted legacy helper ad reward, suspend ads for " + mConfiguredAdSuspensionHoursNeutral + " hours");
					// A helper reward suspends ads for mConfiguredAdSuspensionHoursNeutral hours
					// (2 by default), against 24 hours after a success reward.
					suspendAdsForHours(context, mConfiguredAdSuspensionHoursNeutral);

					if (getProfile(context).equals("autorescue")) {
						// Autorescue also logs a suspension impression under the current
						// placement.
						AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_suspend_ads");
					}

					try {
						// reward was granted, re-arm counter for asking again
						// until
						// it is allowed to ask after resuming
						Context c = context;
						SharedPreferences sharedPref = c.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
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
						// Uses the helper reward text, where the success handler uses
						// getSuccessReward.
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
					// This message is the same text the success handler logs.
					Log.d("FGLSDK::FGLReceiver", "error showing post success special offer: " + er.toString());
					er.printStackTrace();
				}
			}
		}
	}

}
