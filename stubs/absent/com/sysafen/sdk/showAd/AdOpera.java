/*
 * Compile-only declaration of an optional module this build leaves out: the Opera ad network
 * (interstitial, overlay and rewarded), which the code uses only behind
 * AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera").
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;

public class AdOpera
{
    public static interface RewardedListener
    {
        public void onAdAvailabilityChanged(boolean isAvailable);
        public void onRewardGranted();
        public void onAdDismissed();
    }

    public static boolean isNeeded(Activity activity) { return false; }
    public static void init(Context context) { }
    public static void onStart(Activity activity) { }
    public static void onStop(Activity activity) { }
    public static void onPause(Activity activity) { }
    public static void onResume(Activity activity) { }
    public static void showAd(Context context) { }
    public static void showAdOverlay(float x1, float y1, float x2, float y2, int duration, boolean debug) { }
    public static void advanceAdOverlay() { }
    public static void hideAdOverlay(int duration) { }
    public static void setRewardedListener(RewardedListener listener) { }
    public static void fetchRewardedAd() { }
    public static boolean showRewardedAd(Activity activity) { return false; }
}
