/*
 * Receives Pokkt video campaign callbacks and forwards them to one static InterstitialListener.
 * Download success or failure becomes an availability change, and display, completion and close
 * become showing, completed and dismissed. Two static flags let showing and completed each be
 * reported at most once until resetVideoShowing clears them, which FGLPokktManager does before
 * each play. With no listener set, events are only logged; gratification and skip events are
 * always only logged.
 */
package com.sysafen.sdk.pokkt;

import android.util.Log;

import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.model.VideoResponse;

public class VideoDelegate implements VideoCampaignDelegate {
    private static final String TAG = "FGLSDK::Pokt::VideoDelegate";

    // interstitial listener
    public interface InterstitialListener {
        void onAdAvailabilityChanged(boolean available);
        void onAdShowing(); // notify that Pokt started displaying the ad
        void onAdCompleted(); // notify that Pokt completed the ad
        // raised when the interstitial is dismissed
        void onAdDismissed();
    }
    /**
     * Static, so every VideoDelegate instance forwards to the same listener; null turns forwarding
     * off.
     */
    private static InterstitialListener mInterstitialListener;

    /**
     * Set by the first onVideoDisplayed after a reset; later display callbacks for the same play
     * are ignored.
     */
    private static boolean mVideoShowing;
    private static boolean mVideoCompleted;

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        mInterstitialListener = interstitialListener;
    }
    /**
     * Must run before each play; otherwise a second ad's showing and completed events would be
     * suppressed by flags left over from the first.
     */
    public static void resetVideoShowing() {
        mVideoShowing = false;
        mVideoCompleted = false;
    }

    @Override
    public void onDownloadCompleted(float result) {
        Log.d(TAG, "onDownloadCompleted, result: "+result);
        if (mInterstitialListener != null) {
            mInterstitialListener.onAdAvailabilityChanged(true);
        }
    }

    @Override
    public void onDownloadFailed(String message) {
        Log.d(TAG, "onDownloadFailed: "+message);
        if (mInterstitialListener != null) {
            mInterstitialListener.onAdAvailabilityChanged(false);
        }
    }

    @Override
    public void onVideoClosed(boolean backPressed) {
        Log.d(TAG, "onVideoClosed, backPressed: "+backPressed);
        if (mInterstitialListener != null) {
            mInterstitialListener.onAdDismissed();
        }
    }

    @Override
    public void onVideoCompleted() {
        Log.d(TAG, "onVideoCompleted, already completed: "+mVideoCompleted);
        if (!mVideoCompleted) {
            mVideoCompleted = true;
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdCompleted();
            }
        }
    }

    @Override
    public void onVideoDisplayed() {
        Log.d(TAG, "onVideoDisplayed, already showing: "+mVideoShowing);
        if (!mVideoShowing) {
            mVideoShowing = true;
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdShowing();
            }
        }
    }

    @Override
    public void onVideoGratified(VideoResponse videoResponse) {
        // Only a coin status of "1" is logged; a null transaction ID fails the empty-string test
        // and takes the first branch.
        if ("1".equalsIgnoreCase(videoResponse.getCoinStatus())) {
            if (!"".equalsIgnoreCase(videoResponse.getTransactionId())) {
                Log.d(TAG, "onVideoGratified: "+videoResponse.getCoins()+" with transaction ID: "+videoResponse.getTransactionId());
            }
            else {
                Log.d(TAG, "onVideoGratified: "+videoResponse.getCoins());
            }
        }

    }

    @Override
    public void onVideoSkipped() {
        Log.d(TAG, "onVideoSkipped");
    }
}
