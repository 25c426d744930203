/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the Flurry analytics agent, with only the members its callers use. Never built or run.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    /**
     * Returns 0 in this stub, unlike the real agent, which reports its version.
     */
    public static int getAgentVersion() { return 0; }
    public static String getReleaseVersion() { return null; }
    public static void init(Context context, String apiKey) {}
    public static void setUserId(String userId) {}
    public static void onStartSession(Context context, String apiKey) {}
    public static void onEndSession(Context context) {}
    public static void logEvent(String eventId) {}
    public static void logEvent(String eventId, Map<String, String> parameters) {}
}
