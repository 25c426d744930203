package com.sysafen.sdk;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;
import java.util.HashMap;

public class FGLReceiver extends BroadcastReceiver {

	public static Object mSync										= new Object();

	static String mCurrentPlacement									= "default";

	// helper ad
	static HashMap<String, Boolean> mHelperRewardedAdDismissed		= new HashMap<>();
	static HashMap<String, Boolean> mHelperRewardedAdFailed			= new HashMap<>();
	static HashMap<String, Boolean> mHelperRewardGranted			= new HashMap<>();

	static int	mConfiguredAdSuspensionHoursNeutral					= 2;


	static boolean mLegacyHelperAdReady								= false;
	static int mLegacyNumAdsBeforeAskingAgain						= 15;
	static boolean mLegacyShowAdAfterOptinDismiss					= false;

	/**
	 * Handles the opt-in prompt result: 0 means the user refused, 2 means the user chose the
	 * in-app purchase, and any other non-zero value means the user accepted. The whole handler
	 * holds mSync so the shared static state stays consistent.
	 */
	static void onRescueFromAdsBigViewClosed(final Activity activity, int nResult) {

		Log.d("FGLSDK::FGLReceiver", "onRescueFromAdsBigViewClosed, result: " + nResult);

		synchronized (mSync) {

			if(nResult != 0 ) {

				if (nResult == 2) {

					// Buy in-app package
					AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_buy_inapp");
					// No purchase is made here, so choice 2 falls through to the same
					// video-or-thanks path as an acceptance.
					Toast.makeText(activity, "Purchase not available, showing video instead..", Toast.LENGTH_SHORT).show();
				}
				else {
					AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_accept_optin");
				}

				// user accepted the opt-in: show a video if one is ready
				if (mLegacyHelperAdReady) {
					// trigger the rescue ad (old)
					Log.d("FGLSDK::FGLReceiver", "show rescue ad now, triggered by opt-in");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Clears the per-ad outcome maps and the ready flag before
								// showing, so results left over from an earlier helper ad cannot
								// be read as results of this one.
								mHelperRewardedAdDismissed.clear();
								mHelperRewardedAdFailed.clear();
								mHelperRewardGranted.clear();
								mLegacyHelperAdReady = false;

								// A failure here is only logged, and the ready flag stays false,
								// so a failed show is not retried from this prompt.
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
						activity.startActivityForResult(i, 20040406);
					}
					catch (Exception e) {
						Log.e("FGLSDK::FGLReceiver", "exception launching RescueFromAdsActivity: " + e.toString());
						e.printStackTrace();
					}
				}
			}

			else {

				AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_refuse_optin");

				// SAVE PREFS
				try {
					// Refusing resets the remaining-ads counter to mLegacyNumAdsBeforeAskingAgain
					// (15 by default), so the prompt comes back only after that many ads.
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
	 * Runs when the thanks screen closes. It suspends ads for the neutral period (2 hours by
	 * default), resets the ask-again counter, and then picks the next ad.
	 */
	static void onRescueFromAdsThanksViewClosed(final Activity activity) {

		Log.d("FGLSDK::FGLReceiver", "onRescueFromAdsThanksViewClosed");
		
		// suspend ads based on neutral timer
		FGLReceiver.suspendAdsForHours(activity, mConfiguredAdSuspensionHoursNeutral);
		// The suspension applies to every profile; the event is logged only for the "autorescue"
		// profile.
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

	}
