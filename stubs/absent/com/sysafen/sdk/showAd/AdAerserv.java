/*
 * Compile-only declaration of an optional module this build leaves out: the Aerserv ad network
 * (interstitial and rewarded), which the code uses only behind
 * AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAerserv").
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;

import com.aerserv.sdk.AerServEvent;

import java.util.List;

public class AdAerserv
{
    public static interface AerservRewardedListener
    {
        public void onAerServEvent(AerServEvent event, List<Object> args);
    }

    public static void init(Context context) { }
    public static void showAd(Context context) { }
    public static void setRewardedListener(AerservRewardedListener listener) { }
    public static boolean showRewardedAd(Activity activity) { return false; }
}
