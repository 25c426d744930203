/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the InMobi interstitial adapter, with the members its callers use.
 */
package com.sysafen.sdk.showAd;

import android.content.Context;

public class AdInMobi {
    public static boolean isNeeded(Context context) {
        return false;
    }

    public static void init(Context context) {
    }

    public static void showAd(Context context) {
    }
}
