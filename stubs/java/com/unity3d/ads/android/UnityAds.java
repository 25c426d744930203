/*
 * Stand-in for the older Unity Ads SDK (com.unity3d.ads.android), which can't be had here: a plain
 * network. init fetches a video (fetch completed, on the main thread); show of a fetched video calls
 * show, video started, video completed (not skipped) and hide on the main thread, then fetches the
 * next one.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static String zone = "defaultZone";
    private static boolean fetched;

    private UnityAds() {
    }

    public static void init(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        fetch();
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setTestMode(boolean testMode) {
    }

    /** The activity that shows the videos; the stand-in's videos show on none. */
    public static void changeActivity(Activity activity) {
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    public static boolean canShow() {
        return fetched;
    }

    public static boolean show() {
        if (!fetched || listener == null) {
            return false;
        }
        fetched = false;
        final String shownZone = zone;
        main.post(() -> {
            listener.onShow();
            listener.onVideoStarted();
            listener.onVideoCompleted(shownZone, false);
            listener.onHide();
        });
        fetch();
        return true;
    }

    private static void fetch() {
        main.post(() -> {
            fetched = true;
            listener.onFetchCompleted();
        });
    }
}
