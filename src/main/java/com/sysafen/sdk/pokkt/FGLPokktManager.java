/*
 * Reads the Pokkt security key, application ID and debug flag from the app's manifest meta-data,
 * then builds a video-only, non-incentivised, non-skippable PokktConfig, registers a VideoDelegate
 * for video events and starts the SDK. Static flags carry state between calls: isInitialized stops
 * onCreate from running twice, and isReady is set only after initPokkt returns without throwing.
 * cacheInterstitial and showInterstitial do nothing until isReady is set, and both reuse the same
 * stored config. The expected order is onCreate, then cacheInterstitial to fetch a video, then
 * showInterstitial, which clears VideoDelegate's per-show flags before playing.
 */
package com.sysafen.sdk.pokkt;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.enums.PokktIntegrationType;

public class FGLPokktManager {
    private static final String TAG = "FGLSDK::PokktManager";

    // state
    private static PokktConfig pokktConfig;
    /**
     * True only after initPokkt has returned without an exception; isEnabled and both ad calls
     * depend on it.
     */
    private static boolean isReady;
    /**
     * Set before any configuration is read, so an unconfigured or failing first call is not
     * retried by later onCreate calls.
     */
    private static boolean isInitialized;

    public static void onCreate (Activity activity) {
        if (!isInitialized) {
            isInitialized = true;
            String securityKey = null;
            String applicationId = null;
            try {
                // If the application has no meta-data, metaData is null and the dereference
                // throws; the catch leaves both values null.
                ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                securityKey = app.metaData.getString("fgl.pokkt.securityKey");
                applicationId = app.metaData.getString("fgl.pokkt.applicationId");
            }
            catch (Exception e) {
                // assume configuration isn't there
            }

            // The debug flag is read in its own try, so a failure here cannot discard a key and ID
            // already read, and it defaults to false.
            boolean debug = false;
            try {
                ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                debug = app.metaData.getBoolean("fgl.pokkt.debug", false);
            }
            catch (Exception e) {
                // assume configuration isn't there
            }

            // Both values are required; if either is missing the SDK is never initialized and
            // isReady stays false.
            if (securityKey != null && applicationId != null) {
                try {
                    Log.d(TAG, "initialize");
                    pokktConfig = new PokktConfig();
                    pokktConfig.setSecurityKey(securityKey);
                    pokktConfig.setApplicationId(applicationId);                          // Application ID corresponding to the security key
                    pokktConfig.setIntegrationType(PokktIntegrationType.INTEGRATION_TYPE_VIDEO_ONLY);
                    pokktConfig.setAutoCacheVideo(true);                    // auto cache video
                    pokktConfig.setIncentivised(false);
                    pokktConfig.setSkipEnabled(false);

                    PokktManager.setDebug(activity, debug);
                    PokktManager.setVideoCampaignDelegate(new VideoDelegate());   // video events to AdPokkt's listener

                    PokktManager.initPokkt(activity, pokktConfig);                                  // Initialize SDK

                    Log.d(TAG, "ready");
                    // Reached only if every configuration and init call above completed without
                    // throwing.
                    isReady = true;
                }
                catch (Exception e) {
                    Log.d(TAG, "exception in onCreate: " + e.toString());
                    e.printStackTrace();
                }
            }
            else {
                Log.d(TAG, "not configured");
            }
        }
    }

    public static boolean isEnabled() {
        return isReady;
    }

    public static void cacheInterstitial (Activity activity) {
        if (isReady) {
            // is an interstitial cached?
            if (!PokktManager.isVideoAvailable()) {
                Log.d(TAG, "cache interstitial");
                PokktManager.cacheVideoCampaign(activity, pokktConfig);
            }
            else {
                Log.d(TAG, "interstitial already cached");
            }
        }
    }

    public static boolean showInterstitial (Activity activity) {
        boolean result = false;
        // Returns false without playing when the SDK isn't ready or no video is cached, so the
        // caller can react to a missed show.
        if (isReady && PokktManager.isVideoAvailable()) {
            VideoDelegate.resetVideoShowing();                      // so the next display and completion events are reported
            PokktManager.playVideoCampaign(activity, pokktConfig);
            result = true;
        }
        return result;
    }
}
