/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the MNectar interstitial adapter, with the members its callers use.
 */
package com.sysafen.sdk.showAd;

import android.content.Context;

public class AdMNectar {
    public static void init(Context context) {
    }

    public static void showAd(Context context) {
    }
}
