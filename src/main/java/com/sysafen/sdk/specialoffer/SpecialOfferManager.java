/*
 * Routes the special-offer and post-reward ad calls to PretioSpecialOffer, guarded each time by
 * AdsorbUtils.doesClassExist on that class's name. When the check fails, show calls do nothing,
 * readiness checks return false and network-name lookups return null. The package-private
 * callbacks log each event and pass it on to FGLReceiver.
 */
package com.sysafen.sdk.specialoffer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;

public class SpecialOfferManager {
    private static final String TAG = "FGLSDK::SpecialOfferManager";

    public static void onCreate(Activity activity) {
        // The name check runs before PretioSpecialOffer is touched, so a failed lookup skips the
        // call entirely.
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.specialoffer.PretioSpecialOffer")) {
            PretioSpecialOffer.onCreate(activity);
        }
    }

    public static boolean isAdReady() {
        // The && short-circuits, so PretioSpecialOffer.isAdReady is never reached when the check
        // fails and the result is false.
        return AdsorbUtils.doesClassExist("com.sysafen.sdk.specialoffer.PretioSpecialOffer") && PretioSpecialOffer.isAdReady();
    }

    public static String getReadyNetworkName() {
        // The result is null whenever no ad is ready, so callers must handle null.
        return isAdReady() ? "pretio" : null;
    }

    public static void showAd() {
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.specialoffer.PretioSpecialOffer")) {
            PretioSpecialOffer.showAd();
        }
    }

    public static boolean isPostRewardAdReady() {
        return AdsorbUtils.doesClassExist("com.sysafen.sdk.specialoffer.PretioSpecialOffer") && PretioSpecialOffer.isPostRewardAdReady();
    }

    public static String getPostRewardReadyNetworkName() {
        return isPostRewardAdReady() ? "pretio" : null;
    }

    public static void showPostRewardAd() {
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.specialoffer.PretioSpecialOffer")) {
            PretioSpecialOffer.showPostRewardAd();
        }
    }

    /**
     * Only the ready event forwards the network name to FGLReceiver.
     */
    static void onSpecialOfferReady(Context context, String network) {
        Log.d(TAG, "onSpecialOfferReady for " + network);
        FGLReceiver.onSpecialOfferReady(context, network);
    }

    static void onSpecialOfferUnavailable(Context context, String network) {
        Log.d(TAG, "onSpecialOfferUnavailable for " + network);
        // Here the network name is only logged; the receiver gets just the context.
        FGLReceiver.onSpecialOfferUnavailable(context);
    }

    static void onSpecialOfferDismissed(Context context, String network) {
        Log.d(TAG, "onSpecialOfferDismissed for " + network);
        FGLReceiver.onSpecialOfferDismissed(context);
    }
}
