/*
 * Stand-in for the AdBuddiz SDK (com.purplebrain.adbuddiz.sdk), which can't be had here: a plain ad
 * network. Caching with a publisher key set makes an interstitial ready; a show of it calls show and
 * hide on the delegate on the main thread and caches the next one (a show without one fails). A
 * rewarded-video fetch makes a video ready; a show plays it at once and reports its completion (or a
 * failure when none was fetched) to the delegate on the main thread.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdBuddiz
{
    static final Handler main = new Handler(Looper.getMainLooper());
    static AdBuddizDelegate delegate;
    static boolean cached;
    static String publisherKey;

    /**
     * Empty here, whereas the real AdBuddiz SDK sets its logging level.
     */
    public static void setLogLevel(AdBuddizLogLevel level)
    {
    }

    public static void setDelegate(AdBuddizDelegate adBuddizDelegate)
    {
        delegate = adBuddizDelegate;
    }

    public static void setPublisherKey(String key)
    {
        publisherKey = key;
    }

    public static void cacheAds(Activity activity)
    {
        if (publisherKey == null) return;
        main.post(new Runnable() {
            public void run() {
                cached = true;
                if (delegate != null) delegate.didCacheAd();
            }
        });
    }

    public static void showAd(final Activity activity)
    {
        final boolean ready = cached;
        cached = false;
        main.post(new Runnable() {
            public void run() {
                if (delegate == null) return;
                if (!ready) {
                    delegate.didFailToShowAd(AdBuddizError.NO_MORE_AVAILABLE_ADS);
                    return;
                }
                delegate.didShowAd();
                delegate.didHideAd();
            }
        });
        if (ready) cacheAds(activity);
    }

    public static class RewardedVideo
    {
        static final Handler main = new Handler(Looper.getMainLooper());
        static AdBuddizRewardedVideoDelegate delegate;
        static boolean fetched;

        public static void setDelegate(AdBuddizRewardedVideoDelegate rewardedVideoDelegate)
        {
            delegate = rewardedVideoDelegate;
        }

        public static void fetch(Activity activity)
        {
            main.post(new Runnable() {
                public void run() {
                    fetched = true;
                    if (delegate != null) delegate.didFetch();
                }
            });
        }

        public static void show(Activity activity)
        {
            final boolean ready = fetched;
            fetched = false;
            main.post(new Runnable() {
                public void run() {
                    if (delegate == null) return;
                    if (ready) delegate.didComplete();
                    else delegate.didFail(AdBuddizRewardedVideoError.NO_VIDEO_FETCHED);
                }
            });
        }
    }
}
