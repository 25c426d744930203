package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.sysafen.sdk.achievement.TalkChainAchievementNetwork;
import java.util.HashMap;

import org.json.JSONObject;

public class FGLReceiver extends BroadcastReceiver
{
	public static Object mSync = new Object();

	static int mConfiguredAdDelay = 0;
	static int mConfiguredRatingPleaFrequency = -1;

	// rewarded ad config
	static int mConfiguredAdSuspensionHoursSuccess = 24;
	static int mConfiguredAdSuspensionHoursNeutral = 2;
	
	// ad network filtering configuration
	static HashMap<String, String> mSuccessNetworkFilters = new HashMap<String, String>();
	static HashMap<String, String> mHelperNetworkFilters = new HashMap<String, String>();
	static HashMap<String, String> mNeutralNetworkFilters = new HashMap<String, String>();
	
	static HashMap<String, JSONObject> mSuccessNetworkVars = new HashMap<String, JSONObject>();
	static HashMap<String, JSONObject> mHelperNetworkVars = new HashMap<String, JSONObject>();
	static HashMap<String, JSONObject> mNeutralNetworkVars = new HashMap<String, JSONObject>();
	
	// legacy config for auto-rescue
	static boolean mLegacyServerConfigReceived = false;
	static int mLegacyNumAdsBeforeAskingFirst = 5;
	static int mLegacyNumAdsBeforeAskingAgain = 15;
	static boolean mLegacyShowAdAfterOptinDismiss = false;
	static boolean mLegacyMeasureRescueWithoutFill = false;

	static RelativeLayout mPushRootView = null;
	static PushSignupView mPushSignupView = null;
	static boolean mPushSignupRemoved = false;
	static boolean mPushSignupQueued = false;
	static boolean mPushDismissedByUser = false;
	static boolean mPushSignupNoReopen = false;
	static long m_adUnblockTime = 0L;
	
	/**
	 * Adds the push signup overlay over the activity content. It does nothing if the manifest has
	 * no fgl.adsorb.pushview_location, if the scale is outside (0, 1], if the market is neither
	 * googleplay nor amazon (a missing market passes), if amazon lacks the handler class, or if
	 * the user closed it with keep-closed set.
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
		// Only the range is checked here; the scale value is not used further in this method.
		if (pushViewScale <= 0.0f || pushViewScale > 1) return;

		if (afViewLocation == null) return;
		if (strMarket != null && !strMarket.equals("googleplay") && !strMarket.equals("amazon")) return;
		if (strMarket != null && strMarket.equals("amazon") && !AdsorbUtils.doesClassExist("com.sysafen.extensions.pushnotifications.FGLADMMessageHandler")) return;
		
		if (mPushSignupNoReopen) return;
		// Clears any earlier dismiss flag so a later removal that is not a user close does not set
		// the no-reopen flag.
		userDismissedPushSignupView(false);
		
		// The class is checked by name first so that TalkChainAchievementNetwork is only touched
		// when that class is actually present. The chat head stays off while the signup view is
		// showing.
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.TalkChainAchievementNetwork")) {
			TalkChainAchievementNetwork.allowChatHead(false);
		}

		final String finalAfViewLocation = afViewLocation;
		
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("RtlHardcoded")
			public void run() {
				// The null check under mSync keeps repeated calls from stacking a second overlay.
				// The first view stays until removal clears the fields.
				synchronized(mSync) {
					if (mPushSignupView == null) {
						WindowManager.LayoutParams activityLayout = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
						Log.d("FGLSDK::FGLReceiver", "insert push notifications signup view at: " + finalAfViewLocation);
						RelativeLayout.LayoutParams buttonsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
		
						mPushSignupRemoved = false;
						mPushSignupView = new PushSignupView(activity);
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration (1000L); // one second transition
						animation.setInterpolator (new android.view.animation.LinearInterpolator());
						animation.setFillAfter (true);
						
						mPushRootView = new RelativeLayout(activity);
						mPushRootView.addView(mPushSignupView, buttonsLayout); // add the signup view
						
						// The view is wrapped in a full-screen RelativeLayout so the placement
						// rules above are applied against the whole content area.
						activity.addContentView(mPushRootView, activityLayout); //Add root view to activity
	
						mPushSignupView.startAnimation(animation); // fade in
						Log.d("FGLSDK::FGLReceiver", "inserted push notifications signup view");
					}
				}
			}
		});
	}
	public static void userDismissedPushSignupView(boolean bUserDismissed) {
		mPushDismissedByUser = bUserDismissed;
	}
	/**
	 * The flag is set synchronously, so a second call returns at once while the fade-out from the
	 * first is still running. The fields are cleared only after the fade-out ends.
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
		// Only a removal that follows a user dismissal, with fgl.adsorb.push_keepclosed true in
		// the manifest, stops the view from coming back for the rest of the process.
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
						// The removal is posted, not done inside the animation callback, so the
						// view tree is not changed while it is still being drawn. new Handler()
						// binds to the looper of the calling thread, which is the UI thread here.
						Handler mainHandler = new Handler();
						mainHandler.post(new Runnable() {
							public void run() {
								try {
									synchronized (mSync) {
										// Checked again under the lock because another path may
										// already have cleared these fields.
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
	 * Expects an Activity; any other Context fails the cast, which is caught and logged.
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
	 * Fades the view out over 200 ms, then detaches it on a later main-loop pass.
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
	 * Each key is optional and read separately. A wrong type or a negative number is ignored, so
	 * the field keeps its earlier value.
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
		// Read after rewardedAdSuspensionTime, so a present autoRescueHours always overrides the
		// derived neutral hours. Unlike the derived value, 0 is accepted here and not raised to 1.
		if (assets.has("autoRescueHours")) {
			try {
				int autoRescueHours = assets.getInt("autoRescueHours");
				if (autoRescueHours >= 0) {
					mConfiguredAdSuspensionHoursNeutral = autoRescueHours;
					Log.d("FGLSDK::FGLReceiver", "configured autorescue suspension time to " + autoRescueHours + " hours");
				}
			} catch (Exception jex) { }
		}
		// Set before any legacy keys are read, so it is true even when none of them is present.
		// Fields whose keys are missing keep their current values.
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
				boolean showAdAfterOptin = assets.getBoolean("showAdAfterOptin");
				// Only true is stored, so once set by one config, a later config with false does
				// not clear it.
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
				// A value of 0 or less clears the block for this run. The stored deadline in prefs
				// is left as it is.
				if (nAdBlockSeconds > 0) {
					SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", 0);
					// get the ads-unblocked flag from prefs
					if (prefs.getBoolean("ads_unblocked", false) == false) {
						// The deadline is stored on the first config that asks for a block and
						// reused later, so relaunching does not push it back. A stored 0 counts as
						// absent and a new deadline is written.
						if (prefs.contains("adsorb_firstsuspend_until")) {
							m_adUnblockTime = prefs.getLong("adsorb_firstsuspend_until", 0);
							if (m_adUnblockTime == 0) {
								// nAdBlockSeconds * 1000 is int arithmetic and goes past the int
								// range above about 2147483 seconds, before being widened to long.
								m_adUnblockTime = System.currentTimeMillis() + (nAdBlockSeconds * 1000);
								// commit() writes synchronously so the deadline is on disk before
								// anything reads it.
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
	 * Unknown keys get a new empty object, never null. Changes made to that object are not stored
	 * in the map.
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
}
