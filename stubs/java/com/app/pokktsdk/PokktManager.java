/*
 * Stand-in for the Pokkt SDK (video campaigns), which can't be had here. initPokkt takes a
 * configuration with a security key and an application id and, when it asks for auto caching,
 * caches a video; a cached video is available until it is played.
 */
package com.app.pokktsdk;

import android.app.Activity;

public final class PokktManager {
    static PokktConfig config;
    static boolean videoAvailable;

    private PokktManager() {
    }

    public static void setDebug(Activity activity, boolean enabled) {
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

    public static void cacheVideoCampaign(Activity activity, PokktConfig pokktConfig) {
        videoAvailable = config != null;
    }

    public static void playVideoCampaign(Activity activity, PokktConfig pokktConfig) {
        if (!videoAvailable)
            return;
        videoAvailable = false;
        if (config.autoCacheVideo)
            cacheVideoCampaign(activity, config);
    }
}
