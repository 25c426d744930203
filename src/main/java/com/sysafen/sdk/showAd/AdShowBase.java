package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.util.Log;

import com.sysafen.sdk.FGLReceiver;

/**
 * Intercepts events from the ad networks and forwards them to FGLReceiver and CommandShowAdHandler
 *
 */

public class AdShowBase {
    private static final String TAG = "FGLSDK::" + "AdShowBase";

    /**
     * This is shared by all networks, and whichever subclass set it last decides which activity
     * every callback receives.
     */
    protected static Activity adActivity;
    
    
    /**
     * Ad was received successfully
     *
     * @param activity the activity invoking the display, usually a game level
     * @param adNetwork the network code
     */
    protected static void adReceived(Activity activity, String adNetwork) {
        Log.e(TAG, "Ad received for network " + adNetwork);
        // This goes only to FGLReceiver, while CommandShowAdHandler learns nothing until showing,
        // click, or failure.
        FGLReceiver.onInterstitialAdsReady(activity);
    }


    /**
     * Called when the ad showing has started successfully
     *
     * @param activity the activity invoking the display, usually a game level
     * @param adNetwork the network code
     */
    protected static void adShowing(Activity activity, String adNetwork) {
        Log.e(TAG, "Ad is now showing for network " + adNetwork);
        // Intent intercepts stay off while an ad is on screen, and both adSucceeded and adFailed
        // turn them back on.
        FGLReceiver.disableIntentIntercepts(true);
        CommandShowAdHandler.adShowing(activity, adNetwork);
    }


    /**
     * Called if the interstitial ad was clicked
     *
     * @param activity the activity invoking the display, usually a game level
     * @param adNetwork the network code
     */
    protected static void adClicked(Activity activity, String adNetwork) {
        Log.e(TAG, "Ad clicked for network " + adNetwork);
        CommandShowAdHandler.adClicked(activity, adNetwork);
    }


    /**
     * Called when the interstitial ad has closed successfully 
     *
     * @param activity the activity invoking the display, usually a game level
     * @param adNetwork the network code
     */
    protected static void adSucceeded(Activity activity, String adNetwork) {
        Log.e(TAG, "Ad displayed for network " + adNetwork);
       	// Intercepts are restored before the dismissal is announced, so the receiver sees them
       	// enabled when it resumes.
       	FGLReceiver.disableIntentIntercepts(false);
        FGLReceiver.onInterstitialAdDismissed(activity);

    }

    /**
     * Called when there is an error displaying the interstitial ad
     *
     * @param activity the activity invoking the display, usually a game level
     * @param adNetwork the network code
     */
    protected static void adFailed(Activity activity, String adNetwork) {
        Log.e(TAG, "Ad failed to load for network " + adNetwork);
        // This must re-enable intercepts as well, because a failure may follow adShowing.
        FGLReceiver.disableIntentIntercepts(false);
        CommandShowAdHandler.adFailed(activity, adNetwork);
    }

}
