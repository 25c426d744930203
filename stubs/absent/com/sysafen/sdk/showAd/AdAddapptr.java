/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the AddApptr interstitial adapter, with the members its callers use.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;

public class AdAddapptr {
    public static void init(Context context) {
    }

    public static void showAd(Context context) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
