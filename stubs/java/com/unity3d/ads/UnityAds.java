/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads), which can't be had here: a plain network. Once
 * initialized it has an ad for every placement it is asked about; a show calls start and finish
 * (completed) on the main thread, then reports the placement ready again.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static void setDebugMode(boolean debugMode) {
    }

    /**
     * A fixed string in this stub; Unity Ads returns its SDK version.
     */
    public static String getVersion() {
        return "0.0.0-stand-in";
    }

    public static boolean isReady(String placementId) {
        return listener != null;
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener l = listener;
        if (l == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (activity == null) {
            main.post(() -> l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no activity"));
            return;
        }
        main.post(() -> l.onUnityAdsStart(placementId));
        main.post(() -> l.onUnityAdsFinish(placementId, FinishState.COMPLETED));
        main.post(() -> l.onUnityAdsReady(placementId));
    }
}
