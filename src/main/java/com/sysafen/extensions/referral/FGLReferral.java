package com.sysafen.extensions.referral;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.InstallChainer;

/**
 * Reports the install to Adsorb tracking once, on the first resume after install; as the receiver of
 * the install referrer broadcast, hands it on through InstallChainer.
 */
public class FGLReferral extends BroadcastReceiver {
	
	private static final String TAG = "FGLSDK::FGLReferral";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The referral broadcast is handed on unchanged.
		InstallChainer.onReceiveReferral(context, intent);
	}
	
	public static void trackInstall(Activity activity) {
		// This is the same preferences file the connector reads the push opt-in from.
		SharedPreferences prefs = activity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("adsorb_install_tracked", false)) {
			Log.d(TAG, "first launch, track the install");
			// The flag is committed synchronously before logging, so the install is reported at
			// most once even if logging fails.
			prefs.edit().putBoolean("adsorb_install_tracked", true).commit();
			AdsorbEvent.logImpression(AdsorbEvent.IMPRESSION_INSTALL, FGLReceiver.getCurrentPlacement(), null, null, null);
		}
	}
}
