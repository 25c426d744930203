/*
 * Stand-in for the Pokkt SDK (video campaigns), which can't be had here. initPokkt takes a
 * configuration with a security key and an application id and, when it asks for auto caching,
 * caches a video; a cached video is available until it is played. The video campaign delegate is
 * told of each cache (download completed) and, on the main thread, of each play: displayed,
 * completed, closed.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.app.pokktsdk.delegates.VideoCampaignDelegate;

public final class PokktManager {
    static PokktConfig config;
    static boolean videoAvailable;
    static VideoCampaignDelegate videoDelegate;

    private PokktManager() {
    }

    public static void setDebug(Activity activity, boolean enabled) {
    }

    public static void setVideoCampaignDelegate(VideoCampaignDelegate delegate) {
        videoDelegate = delegate;
    }

    public static void initPokkt(Activity activity, PokktConfig pokktConfig) {
        if (pokktConfig.securityKey == null || pokktConfig.applicationId == null)
            throw new IllegalArgumentException("security key and application id are required");
        config = pokktConfig;
        if (config.autoCacheVideo)
            cacheVideoCampaign(activity, config);
    }

    public static boolean isVideoAvailable() {
        return videoAvailable;
    }

    /** The video is cached whole: its download completes at 100 (percent). */
    public static void cacheVideoCampaign(Activity activity, PokktConfig pokktConfig) {
        videoAvailable = config != null;
        if (videoAvailable && videoDelegate != null)
            videoDelegate.onDownloadCompleted(100);
    }

    public static void playVideoCampaign(final Activity activity, PokktConfig pokktConfig) {
        if (!videoAvailable)
            return;
        videoAvailable = false;
        final VideoCampaignDelegate playedTo = videoDelegate;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playedTo != null) {
                playedTo.onVideoDisplayed();
                playedTo.onVideoCompleted();
                playedTo.onVideoClosed(false);
            }
            if (config.autoCacheVideo)
                cacheVideoCampaign(activity, config);
        });
    }
}
