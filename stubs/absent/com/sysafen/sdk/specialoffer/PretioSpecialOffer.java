/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the Pretio special offer network, with only the members its callers use. Never built or run.
 */
package com.sysafen.sdk.specialoffer;

import android.app.Activity;

public class PretioSpecialOffer {
    public static void onCreate(Activity activity) {}
    public static boolean isAdReady() { return false; }
    public static void showAd() {}
    public static boolean isPostRewardAdReady() { return false; }
    public static void showPostRewardAd() {}
}
