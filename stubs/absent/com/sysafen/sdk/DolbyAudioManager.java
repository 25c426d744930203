/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the Dolby audio manager, with only the members its callers use. Never built or run.
 */
package com.sysafen.sdk;

import android.app.Activity;

public class DolbyAudioManager {
    public static DolbyAudioManager getInstance() { return null; }
    public void onCreate(Activity activity) {}
    public void onDestroy(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onResume(Activity activity) {}
}
