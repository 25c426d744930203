/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the BeAudience manager, with only the members its callers use. Never built or run.
 */
package com.sysafen.sdk;

import android.app.Activity;

public class BeAudienceManager {
    public static void onCreateStatic(Activity activity) {}
}
