/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the MAT (Mobile App Tracking) manager, with only the members its callers use. Never built or run.
 */
package com.sysafen.sdk;

import android.app.Activity;

public class MATManager {
    public static void onCreate(Activity activity) {}
    public static void onResume(Activity activity) {}
}
