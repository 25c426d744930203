package com.sysafen.extensions.referral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.FGLReceiver;

/**
 * Reports the install to Adsorb tracking once, on the first resume after install.
 */
public class FGLReferral {
	
	private static final String TAG = "FGLSDK::FGLReferral";
	
	public static void trackInstall(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("adsorb_install_tracked", false)) {
			Log.d(TAG, "first launch, track the install");
			prefs.edit().putBoolean("adsorb_install_tracked", true).commit();
			AdsorbEvent.logImpression(AdsorbEvent.IMPRESSION_INSTALL, FGLReceiver.getCurrentPlacement(), null, null, null);
		}
	}
}
