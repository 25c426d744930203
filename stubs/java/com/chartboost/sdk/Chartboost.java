/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk, the unshaded one that Adsorb uses), which can't
 * be had here: a plain network. After startWithAppId, caching a location gives it an interstitial (or
 * a rewarded video); showing a cached interstitial sends display, close and dismiss to the delegate on
 * the main thread. Without a session, or an ad to show, it reports a load failure.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static boolean started;
    private static ChartboostDelegate delegate = new ChartboostDelegate() { };

    private Chartboost() {
    }

    /**
     * The app id and signature are not checked here; the real SDK starts its session with them.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
        main.post(() -> delegate.didInitialize());
    }

    /** The lifecycle calls change nothing: the stand-in shows no screen that outlives a show. */
    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    /** True only while an ad is on screen; the stand-in's ads close as they are shown. */
    public static boolean onBackPressed() {
        return false;
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        main.post(() -> {
            if (!started) {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            } else if (delegate.shouldRequestInterstitial(location)) {
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static void showInterstitial(final String location) {
        if (!interstitials.remove(location)) {
            main.post(() -> delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND));
            return;
        }
        main.post(() -> {
            if (delegate.shouldDisplayInterstitial(location)) {
                delegate.didDisplayInterstitial(location);
                delegate.didCloseInterstitial(location);
                delegate.didDismissInterstitial(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void cacheRewardedVideo(final String location) {
        main.post(() -> {
            if (started) {
                rewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            } else {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            }
        });
    }
}
