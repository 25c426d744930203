/*
 * Adapts the Google Mobile Ads rewarded video API to RewardedAdSdk for the AdMob mediation setup.
 * Its flow is the same as the plain AdMob adapter, but it reads its own ad unit key and also needs
 * the shared CommonAdMobMediation instance to exist and be configured. The listener keeps
 * m_isReady and m_isStateKnown in step with load results and passes events to the base class. Each
 * close starts a reload, and showRewardedAd clears readiness before showing.
 */
package com.sysafen.thirdparty.rewarded;

import android.app.Activity;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonAdMobMediation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdmobMediation extends RewardedAdSdk {

    /**
     * Set only after the listener is installed; showRewardedAd and isAvailable report nothing
     * available without it.
     */
    private boolean m_isConfigured;
    /**
     * False from the start of a load until the listener reports loaded or failed.
     */
    private boolean m_isStateKnown;
    /**
     * True only between a successful load and the next show.
     */
    private boolean m_isReady;
    private RewardedVideoAd m_rewardedAd;

    private String rewardedAdUnitId;

    public RewardedAdmobMediation() {

        // A different metadata key from the plain AdMob adapter, so each can have its own ad unit.
        rewardedAdUnitId = RewardedAdSdk.getStringMetadata("fgl.admob_mediation.rewarded.ad_unit");

        // requires an ad unit and a configured mediation instance
        if (!(rewardedAdUnitId == null || CommonAdMobMediation.getInstance() == null || !CommonAdMobMediation.getInstance().isConfigured())) {

            try {
                Activity activity = Enhance.getForegroundActivity();

                // The ad instance comes from the activity in the foreground at construction time.
                m_rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);

                m_rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        logDebug("onRewardedVideoAdLoaded");
                        m_isReady = true;
                        m_isStateKnown = true;
                        // One loaded ad serves any placement, so readiness is reported for
                        // Placement.ANY.
                        onRewardedAdReady(Placement.ANY);
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        logDebug("onRewardedVideoAdOpened");
                        // The listener has no placement argument, so it uses the one saved by the
                        // last successful show.
                        onRewardedAdShowing(m_shownPlacement);
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        logDebug("onRewardedVideoStarted");
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        logDebug("onRewardedVideoAdClosed");
                        // Reloads after reporting completion; fetchAd proceeds because the show
                        // already cleared m_isReady.
                        onRewardedAdCompleted();
                        fetchAd();
                    }

                    @Override
                    public void onRewarded(RewardItem reward) {
                        logDebug("onRewarded");
                        // Always grants amount 0 of RewardType.ITEM; the RewardItem is not read.
                        onRewardedAdGranted(0, RewardType.ITEM);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        logDebug("onRewardedVideoAdLeftApplication");
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        logDebug("onRewardedVideoAdFailedToLoad");
                        m_isReady = false;
                        // A known-but-not-ready state is the condition networkIsConnected needs
                        // before it retries.
                        m_isStateKnown = true;
                        onRewardedAdUnavailable(Placement.ANY);
                    }
                });

                logDebug("load rewarded ad");
                // Set before fetchAd, which does nothing unless m_isConfigured is true.
                m_isConfigured = true;
                fetchAd();
            } catch (Exception ex) {
                logError("exception while initializing: " + ex.toString());
            } catch (Error er) {
                logError("error while initializing: " + er.toString());
            }
        } else {
            logDebug("rewarded ads not configured");
        }
    }

    private void fetchAd() {
        // Does nothing while an ad is ready or before the SDK is configured.
        if (m_isConfigured && !m_isReady && m_rewardedAd != null) {
            // Cleared before loadAd so that networkIsConnected does not start a duplicate load
            // while this one runs.
            m_isStateKnown = false;

            onRewardedAdLoading();

            m_rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void networkIsConnected() {
        // Retries a load when the state is known and not ready, such as after a failed load.
        if (m_rewardedAd != null && m_isConfigured && m_isStateKnown && !m_isReady) {
            logDebug("networkIsConnected: load interstitial ad");
            fetchAd();
        }
    }

    /**
     * Holds the placement of the current show for onRewardedVideoAdOpened; NEUTRAL until the first
     * show.
     */
    private Placement m_shownPlacement = Placement.NEUTRAL;

    @Override
    public void showRewardedAd(RewardCallback callbacks, Placement placement) {
        // Registered first so that every failure branch below reports through the caller's
        // callbacks.
        initCallbacks(callbacks, placement);

        if (m_isConfigured) {
            try {
                Activity adActivity = Enhance.getForegroundActivity();

                // A missing foreground activity or an unloaded ad both report failure immediately,
                // without starting a load.
                if (adActivity != null && m_isReady) {

                    logDebug("rewarded: show");
                    m_shownPlacement = placement;
                    // Clearing readiness before show makes isAvailable false at once and lets the
                    // reload after close run.
                    m_isReady = false;
                    m_rewardedAd.show();
                } else {
                    logDebug("no rewarded ad is currently available");
                    onRewardedAdFailedToShow(placement);
                }

            } catch (Exception e) {
                logError( "exception showing Appodeal rewarded ad: " + e.toString(), e);

                onRewardedAdFailedToShow(placement);
            } catch (Error e) {
                logError( "error showing Appodeal rewarded ad: " + e.toString(), e);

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
    public boolean isAvailable(Placement placement) {
        // Reports availability only when configured and loaded; the placement does not matter.
        boolean rc = false;

        try {
            if (m_isConfigured) {
                if (m_isReady) {
                    rc = true;
                }
            }
        } catch (Exception e) {

        } catch (Error e) {

        }

        return rc;
    }

    private String m_sdkVersion;

    @Override
    public String getSdkName() {
        return "Admob Mediation";
    }

    @Override
    public String getSdkVersion() {
        // The version string is built once and cached.
        if (m_sdkVersion == null) {
            try {
                // version code is encoded as MMmmmuuu
                int googlePlayServicesVersion = Enhance.getIntMetadata("com.google.android.gms.version");
                // Example: 12451000 gives 12, (12451000 / 1000) % 1000 = 451 and 0, so "12.451.0".
                int version = googlePlayServicesVersion / 1000000;
                int minor = googlePlayServicesVersion / 1000 % 1000;
                int micro = googlePlayServicesVersion % 1000;
                m_sdkVersion = version + "." + minor + "." + micro;
            } catch (Exception ex) {
                logError("exception while logging Google Game Services version: " + ex.toString(), ex);
            } catch (Error er) {
                logError("error while logging Google Game Services version: " + er.toString(), er);
                er.printStackTrace();
            }

            // A failed metadata read leaves the version null, so "1.0.0" is cached instead.
            if (m_sdkVersion == null) {
                m_sdkVersion = "1.0.0";
            }
        }

        return m_sdkVersion;
    }

    @Override
    public String getSdkId() {
        return "admob_mediation";
    }
}
