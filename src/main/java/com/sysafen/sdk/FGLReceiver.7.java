package com.sysafen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.sysafen.sdk.showRewarded.RewardNetwork;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Holds process-wide ad state shared between SDK callbacks; every handler shown locks mSync, so
 * updates to these static fields are serialized.
 */
public class FGLReceiver extends BroadcastReceiver {
	static String mCurrentPlacement = "default";

	static public Object mSync = new Object();
	
	static boolean mInterstitialAdDismissed = true;
	static boolean mInterstitialAdFailed = false;
	static boolean mInterstitialAdsStatusKnown = false;
	
	/**
	 * Rewarded ad state is kept per channel (success, helper, neutral) and keyed by filter name; a
	 * missing key means no event has been seen yet for that filter.
	 */
	static HashMap<String, Boolean> mSuccessRewardedAdReady = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mSuccessRewardGranted = new HashMap<String, Boolean>();
	static String mSuccessRewardedAdType = null;
	static HashMap<String, Boolean> mHelperRewardedAdReady = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mHelperRewardGranted = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdReady = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardGranted = new HashMap<String, Boolean>();
	/**
	 * These hours appear in the user-facing prompt text for each channel.
	 */
	static int mConfiguredAdSuspensionHoursSuccess = 24;
	static int mConfiguredAdSuspensionHoursNeutral = 2;
	static String mLegacyNeutralAdType;
	
	// network-specific settings for success ads, keyed by network name
	static HashMap<String, JSONObject> mSuccessNetworkVars = new HashMap<String, JSONObject>();

	static boolean mAutoSuccessAdReady = false;

	static boolean mLegacySuccessAdReady = false;
	static boolean mLegacyHelperAdReady = false;
	static boolean mLegacyNeutralAdReady = false;

	static boolean mActuallyFreeViewAutoDisplayed = false;
	static boolean mActuallyFreeViewAutoShowing = false;

	static Timer mAutoRemoveActuallyFreeViewTimer = null;

	static int mLegacyNumAdsBeforeAskingFirst = 5;
	static int mLegacyNumAdsBeforeAskingAgain = 15;
	
	static boolean mLegacyMeasureRescueWithoutFill = false;

	static RescueFromAdsSmallView mRescueTeaserView = null;

	static boolean mPushSignupQueued = false;

	static class AutoRemoveAFViewTask extends TimerTask {
		private Activity mActivity;

		AutoRemoveAFViewTask(Activity activity) {
			mActivity = activity;
		}

		public void run() {
			Log.d("FGLSDK::FGLReceiver", "actually free games view removal timer fired");
			// The flag is cleared before removal, so a second firing cannot try to remove the
			// views again.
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
	 * Counts the dismissed ad, then runs the profile-specific rescue or legacy prompt, and finally
	 * shows any queued push signup view.
	 */
	static public void onInterstitialAdDismissed(final Context context) {
		Log.d("FGLSDK::FGLReceiver", "onInterstitialAdDismissed");
		synchronized (mSync) {
			// Guards against a duplicate dismissal callback; the flag starts true, so this only
			// runs after something has set it false for a new ad.
			if (mInterstitialAdDismissed == false) {
				mInterstitialAdDismissed = true;
	
				Log.d("FGLSDK::FGLReceiver", "finished displaying an interstitial ad");
				
				LocalBroadcastManager.getInstance(context)
									 .sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onInterstitialAdDismissed"));

				// Keeps a lifetime count of dismissed interstitials; failures are swallowed so
				// counting never blocks the rest of the dismissal handling.
				try {
					SharedPreferences pref = context.getSharedPreferences("FGL_adsorb_preferences", 0);
					int interstitialAdCount = pref.getInt("adsorb_rating_ads", 0);
					pref.edit()
						.putInt("adsorb_rating_ads", interstitialAdCount + 1)
						.commit();
				} catch (Exception e) {}
				
				if(getProfile(context).equals("autorescue")) {
					// The teaser is only shown on API 11 and above; below that, neither the teaser
					// nor the no-fill impression is logged.
					if ((mLegacyHelperAdReady || mLegacyMeasureRescueWithoutFill) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// helper ad ready (or measuring without fill): show the small rescue teaser
						Log.d("FGLSDK::FGLReceiver", "helper video is ready, show small rescue from ads teaser");
						
						AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_show_teaser");
						
						// Assumes the caller passes an Activity; a plain Context throws
						// ClassCastException here.
						final Activity thisAdActivity = (Activity)context;
						thisAdActivity.runOnUiThread(
							new Runnable() {
								public void run() {
									// Only one teaser at a time; a second dismissal while it is on
									// screen adds nothing.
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
																			// The view is detached before finalize() and the
																			// field is cleared last, so a new teaser can be
																			// created on the next dismissal.
																			ViewGroup parent = (ViewGroup)mRescueTeaserView.getParent();
																			parent.removeView(mRescueTeaserView);
																			mRescueTeaserView.finalize();
																			Log.d("FGLSDK::FGLReceiver", "removed rescue from ads teaser view");
																			mRescueTeaserView = null;
																		}
																	} catch(Exception e) {}
																}
															});
														
														if(bAccepted) {
															Log.d("FGLSDK::FGLReceiver", "legacy: helper ad ready, show it now to request suspending ads");
															
															AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_accept_teaser");
														
															// With measurement but no fill, accepting opens the
															// thanks activity instead of a helper ad, which is
															// how acceptance is measured without inventory.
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
																// NO_HISTORY keeps the thanks screen off the back
																// stack once the user leaves it.
																intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
																try {
																	thisAdActivity.startActivityForResult(intent, 20040406);
																} catch (Exception e) {
																	Log.e("FGLSDK::FGLReceiver", "exception launching RescueFromAdsActivity: "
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

							// The actually free view is inserted automatically only once per
							// process; the flag is never reset in this class.
							if (mActuallyFreeViewAutoDisplayed == false) {
								mActuallyFreeViewAutoDisplayed = true;
							
								FGLReceiver.insertActuallyFreeView(activity);
								FGLReceiver.insertPushSignupView(activity);
								mActuallyFreeViewAutoShowing = true;
								mAutoRemoveActuallyFreeViewTimer = new Timer();
								// The auto-removal fires 30000 ms (30 s) later on the timer
								// thread, and only if the view is still marked as auto-showing.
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
							
						SharedPreferences pref = context.getSharedPreferences("FGL_adsorb_preferences", 0);
						// The counter persists across launches; when no value is stored yet, this
						// branch always starts it at 5, so the first prompt comes on the fifth
						// dismissed interstitial (5 read, stored as 4, then 3, 2, 1, 0).
						int nNewLegacyCounter = pref.getInt("adsorb_legacy_ads_remaining",
								nDefaultAdsRemaining);
						// Clamped at zero, so once it reaches 0 every later dismissal keeps it at
						// 0 and stays eligible to prompt until the "Later" or cancel handlers
						// re-arm it.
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

							// These logs only explain why no prompt was shown; the first true
							// condition wins, so a missing success ad is reported only once the
							// counter is already 0.
							if (nNewLegacyCounter > 0) {
								Log.d("FGLSDK::FGLReceiver", "legacy: not time to prompt yet, ads left: "
										+ nNewLegacyCounter);
							} else if (mLegacySuccessAdReady == false) {
								Log.d("FGLSDK::FGLReceiver", "legacy: success ad not ready, don't prompt");
							} else if (!(context instanceof Activity)) {
								Log.d("FGLSDK::FGLReceiver", "legacy: context isn't an activity, don't prompt");
							}
						} else {
							// Reaching here means the counter is 0, the context is an Activity and
							// the profile's required reward ad is ready, so the cast cannot fail.
							final Activity activity = (Activity)context;
							
							// The order sets the priority: success ad first, then helper ad, then
							// neutral ad behind a confirmation dialog.
							if(mLegacySuccessAdReady && (getProfile(context).equals("legacy") ||
									getProfile(context).equals("legacy_iap"))) {
								// target our call to the UI thread
								Log.d("FGLSDK::FGLReceiver", "legacy: success ad ready, show it now to request suspending ads");

								// Per-filter outcome state and the ready flag are reset before
								// showing, so callbacks from this display start from a clean slate
								// and the same ad is not offered twice.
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
													// Declining re-arms the persisted counter to
													// mLegacyNumAdsBeforeAskingAgain (15 by default), so
													// the next prompt waits that many dismissed
													// interstitials.
													legacyDialogBuilder.setNegativeButton("Later", new AlertDialog.OnClickListener() {
														public void onClick(DialogInterface arg0, int arg1) {
															try {
                                SharedPreferences
                                    pref =
                                    activity.getSharedPreferences("FGL_adsorb_preferences", 0);
                                pref.edit()
                                    .putInt("adsorb_legacy_ads_remaining",
                                            mLegacyNumAdsBeforeAskingAgain)
                                    .commit();
																Log.d("FGLSDK::FGLReceiver", "legacy: reward not granted, re-arm counter for asking again later");
															} catch (Exception e) {}
														}
													});
													// Back or cancel is handled the same as "Later";
													// outside touches are disabled below, so the dialog
													// only closes through a button or cancel.
													legacyDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
														public void onCancel(DialogInterface arg0) {
															try {
                                SharedPreferences
                                    pref =
                                    activity.getSharedPreferences("FGL_adsorb_preferences", 0);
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
			
			// Runs for every dismissal callback, even duplicates, so a signup view queued while
			// the ad was up is shown once the ad is gone.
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
	 * Only the first failure is reported; the flag is never reset in this class, so later failures
	 * are ignored.
	 */
	static public void onInterstitialAdFailed(Context context) {
		synchronized (mSync) {
			if (mInterstitialAdFailed == false) {
				// Marks that an interstitial outcome is now known; this happens only on failure,
				// not on dismissal.
				mInterstitialAdsStatusKnown = true;
				mInterstitialAdFailed = true;
	
				Log.d("FGLSDK::FGLReceiver", "failed to display an interstitial ad");

				LocalBroadcastManager.getInstance(context)
									 .sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", "onInterstitialAdFailed"));
								
				// A queued signup view is also released when the ad fails, so it is not left
				// waiting for a dismissal that will never come.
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
	 * Per filter, the ready event is broadcast only once until the filter's entry is cleared, for
	 * example by the legacy reload step; later calls only refresh mAutoSuccessAdReady.
	 */
	static public void onSuccessRewardedAdReady(Context context, RewardNetwork adNetwork, String filterName) {
		synchronized (mSync) {
			mAutoSuccessAdReady = true;
			if (mSuccessRewardedAdReady != null && mSuccessRewardedAdReady.get(filterName) == null) {
				mSuccessRewardedAdReady.put(filterName, true);
				// Records the type of the network that filled most recently, overwriting any
				// earlier one across filters.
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
}
