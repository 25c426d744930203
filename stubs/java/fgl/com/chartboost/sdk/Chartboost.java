/*
 * Stand-in for the Chartboost SDK, shaded as fgl.com.chartboost.sdk, which can't be had here: a plain
 * network. After startWithAppId, caching a location gives it a rewarded video; showing it sends
 * display, complete and dismiss to the delegate on the main thread and caches the next one.
 * Without a session, or a video to show, it reports a load failure.
 */
package fgl.com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import fgl.com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final Set<String> cached = new HashSet<>();
    private static boolean started;
    private static ChartboostDelegate delegate = new ChartboostDelegate() { };

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * A fixed string in this stub, unlike Chartboost, which returns its SDK version.
     */
    public static String getSDKVersion() {
        return "0.0.0-stand-in";
    }

    public static void cacheRewardedVideo(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                cached.add(location);
                delegate.didCacheRewardedVideo(location);
            } else {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!cached.remove(location)) {
            main.post(() -> delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND));
            return;
        }
        main.post(() -> delegate.didDisplayRewardedVideo(location));
        main.post(() -> delegate.didCompleteRewardedVideo(location, 0));
        main.post(() -> delegate.didDismissRewardedVideo(location));
        cacheRewardedVideo(location);
    }
}
