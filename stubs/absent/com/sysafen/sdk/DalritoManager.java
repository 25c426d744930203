/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the Dalrito event-tracking manager, with only the members its callers use. Never built or run.
 */
package com.sysafen.sdk;

import android.app.Activity;

public class DalritoManager {
    public static void onCreate(Activity activity) {}
    public static void onDestroy(Activity activity) {}
    public static void onGameEvent(String eventName) {}
    public static void onGameEventWithValue(String eventName, long value) {}
    public static void onInterstitialAdEvent(String network, String event) {}
}
