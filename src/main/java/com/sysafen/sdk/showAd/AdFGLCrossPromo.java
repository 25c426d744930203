package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sysafen.sdk.crosspromo.CrossPromoClient;

/**
 * Internal Cross Promo ads handler
 *
 */

public class AdFGLCrossPromo extends AdShowBase {
    private static final String TAG = "FGLSDK::" + "AdFGLCrossPromo";

    /**
     * Begin the initiation of ads in the Cross Promo client
     *
     * @param context the application context
     */
    public static void init(Context context) {
        // This runs on every call because the class keeps no initialized flag of its own.
        Log.d(TAG, "init: " + context.getPackageName());

        // This delegates to the singleton client, and repeated calls are not guarded here.
        CrossPromoClient.getInstance().initialize(context);
    }

    /**
     * Show an ad from the Cross Promo client
     *
     * @param context The application context
     */
    public static void showAd(Context context) {
        Log.d(TAG, "showAd");
        // Readiness is asked of the client at call time, because this class caches no availability
        // flag.
        if (CrossPromoClient.getInstance().isAdReady()) {
            CrossPromoClient.getInstance().showAdWithActivity();
        } else {
            Log.d(TAG, "no ad");
            adFailed((Activity) context, "fgl_crosspromo");
        }
    }

    /**
     * These entry points let the cross promo client forward its events along with its own
     * activity.
     */
    public static void onAdOpened(Activity activity) {
        Log.d(TAG, "onAdOpened");
        adShowing(activity, "fgl_crosspromo");
    }

    public static void onAdClicked(Activity activity) {
        Log.d(TAG, "onAdClicked");
        adClicked(activity, "fgl_crosspromo");
    }

    public static void onAdSucceeded(Activity activity) {
        Log.d(TAG, "onAdSucceeded");
        adSucceeded(activity, "fgl_crosspromo");
    }

    public static void onAdFailed(Activity activity) {
        Log.d(TAG, "onAdFailed");
        adFailed(activity, "fgl_crosspromo");
    }
}
