/*
 * Adapts AppLovin incentivized interstitials to RewardedAdSdk. It is enabled only when a metadata
 * flag is set and the shared CommonApplovin instance is configured; the constructor then creates
 * the interstitial and starts a preload. A successful preload stores the ad in cachedRewardedAd,
 * and a non-null cache is what makes an ad available. showRewardedAd attaches four listeners that
 * pass display, hide, click and verified-reward events to the base class, and each hide starts the
 * next preload.
 */
package com.sysafen.thirdparty.rewarded;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonApplovin;

import java.util.Map;

public class RewardedApplovin extends RewardedAdSdk {

    /**
     * Set after the interstitial is created; isAvailable, showRewardedAd and networkIsConnected
     * all require it.
     */
    boolean m_isConfigured;
    /**
     * False while a preload is pending and true after it succeeds or fails; it stops
     * networkIsConnected from starting duplicate preloads.
     */
    boolean m_rewardedStateKnown;

    AppLovinIncentivizedInterstitial rewardedAd;
    /**
     * Holds the result of the last preload; it is checked only for null and is not passed to show.
     */
    AppLovinAd cachedRewardedAd;

    public RewardedApplovin() {

        // Requires both the enable flag and a configured shared AppLovin instance; otherwise the
        // SDK stays unconfigured.
        if (RewardedAdSdk.getBooleanMetadata("fgl.applovin.rewarded_enable") && CommonApplovin.getInstance() != null && CommonApplovin.getInstance().isConfigured()) {

            try {

                rewardedAd = AppLovinIncentivizedInterstitial.create(Enhance.getForegroundActivity());
                // loadNextRewardedAd catches its own errors, so only a throw from create can keep
                // m_isConfigured false here.
                loadNextRewardedAd();

                m_isConfigured = true;
            } catch (Exception e) {
                logDebug("exception initializing Applovin: " + e.toString());
                e.printStackTrace();
            } catch (Error e) {
                logDebug("error initializing Applovin: " + e.toString());
                e.printStackTrace();
            }
        } else {
            logDebug("rewarded ads not configured");
        }
    }

    void loadNextRewardedAd() {

        try {
            Activity adActivity = Enhance.getForegroundActivity();

            // With no foreground activity no preload starts, and m_rewardedStateKnown keeps its
            // previous value.
            if (adActivity != null) {
                // Cleared before preload so that networkIsConnected does not start a second load
                // while this one is pending.
                m_rewardedStateKnown = false;
                rewardedAd.preload(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        logDebug("rewarded: adReceived");
                        m_rewardedStateKnown = true;
                        cachedRewardedAd = appLovinAd;
                        // Readiness is reported for Placement.ANY because the cached ad is not
                        // tied to a placement.
                        onRewardedAdReady(Placement.ANY);
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        logDebug("rewarded: failedToReceiveAd with error " + errorCode);
                        m_rewardedStateKnown = true;
                        // Leaves the state known with no cached ad, which is the condition
                        // networkIsConnected uses to retry.
                        cachedRewardedAd = null;
                        onRewardedAdUnavailable(Placement.ANY);
                    }
                });
            }
        } catch (Exception ex) {
            logError( "exception loading rewarded ad: " + ex.toString(), ex);
        } catch (Error er) {
            logError( "error loading rewarded ad: " + er.toString(), er);
        }
    }

    @Override
    public boolean isAvailable(Placement placement) {
        // The placement is ignored; only configuration and a cached ad count.
        return m_isConfigured && cachedRewardedAd != null;
    }

    @Override
    public void showRewardedAd(RewardCallback callbacks, Placement placement) {
        initCallbacks(callbacks, placement);

        if (m_isConfigured) {
            try {
                // A null cache means no preload has succeeded since the last show.
                if (cachedRewardedAd != null) {
                    Activity adActivity = Enhance.getForegroundActivity();

                    rewardedAd.show(adActivity, new AppLovinAdRewardListener(){
                        @Override
                        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                            logDebug("userRewardVerified");

                            // Only a verified reward grants anything, always amount 0 of
                            // RewardType.ITEM; the quota, rejection, validation and decline
                            // callbacks only log.
                            onRewardedAdGranted(0, RewardType.ITEM);
                        }

                        @Override
                        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                            logDebug("userOverQuota");
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                            logDebug("userRewardRejected");
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                            logDebug("validationRequestFailed");
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                            logDebug("userDeclinedToViewAd");
                        }
                    }, new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                            logDebug("videoPlaybackBegan");
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                            logDebug("videoPlaybackEnded");
                        }
                    }, new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            logDebug("adDisplayed");
                            // The listener captures this call's placement directly, so no shared
                            // field is needed.
                            onRewardedAdShowing(placement);
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            logDebug("adHidden");
                            onRewardedAdCompleted();
                            // Each hide reports completion and starts a preload, which refills the
                            // cache for the next show.
                            loadNextRewardedAd();
                        }
                    }, new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            logDebug("adClicked");
                            onRewardedAdClicked(placement);
                        }
                    });

                    // Cleared as soon as show is requested, so isAvailable is false and a second
                    // show fails until adReceived fires again.
                    cachedRewardedAd = null;
                } else {
                    // A preload is started even though failure is reported right away, so a later
                    // call may find an ad.
                    loadNextRewardedAd();
                    logDebug("no rewarded ad is currently available");
                    onRewardedAdFailedToShow(placement);
                }
            } catch (Exception e) {
                logError( "exception showing AppLovin rewarded ad: " + e.toString(), e);

                onRewardedAdFailedToShow(placement);
            } catch (Error e) {
                logError( "error showing AppLovin rewarded ad: " + e.toString(), e);

                onRewardedAdFailedToShow(placement);
            }
        } else {
            logDebug("not configured");
            onRewardedAdFailedToShow(placement);
        }
    }

    @Override
    public void forceHide() {

    }

    @Override
    public String getSdkName() {
        return "AppLovin";
    }

    @Override
    public String getSdkVersion() {
        String version;
        try {
            version = "7.2.0";
        } catch (Exception e) {
            logVersionError("exception in getSdkVersion: " + e.toString(), e);
            version = "0.0.0";

        } catch (Error e) {
            logVersionError("error in getSdkVersion: " + e.toString(), e);
            version = "0.0.0";
        }

        return version;
    }

    @Override
    public String getSdkId() {
        return "applovin";
    }

    @Override
    public void networkIsConnected() {

        // Loads only when configured, the last preload has finished and it left no cached ad, as
        // after failedToReceiveAd.
        if (m_isConfigured) {
            if (m_rewardedStateKnown) {
                if (cachedRewardedAd == null) {
                    logDebug("networkIsConnected: load rewarded ad");
                    loadNextRewardedAd();
                }
            }
        }
    }
}
