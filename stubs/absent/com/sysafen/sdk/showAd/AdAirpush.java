/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the Airpush (and banner) interstitial adapter, with the members its callers use.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;

public class AdAirpush {
    public static void init(Context context) {
    }

    public static void showAd(Context context) {
    }

    public static void showBanner(Activity activity, String position) {
    }

    public static void hideBanner(Activity activity) {
    }
}
