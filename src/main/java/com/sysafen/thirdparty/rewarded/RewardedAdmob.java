/*
 * Adapts the Google Mobile Ads rewarded video API to RewardedAdSdk. The constructor reads the ad
 * unit from app metadata, installs a listener and starts the first load. The listener's callbacks
 * set m_isReady and m_isStateKnown and pass events on to the base class. A new load starts after
 * each close, and networkIsConnected retries after a failed load. showRewardedAd clears m_isReady
 * before showing, so isAvailable reports false until the next load succeeds.
 */
package com.sysafen.thirdparty.rewarded;

import android.app.Activity;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdmob extends RewardedAdSdk {

    /**
     * True only when an ad unit exists and the listener was installed; every public method checks
     * it first.
     */
    private boolean m_isConfigured;
    /**
     * False while a load is pending and true once the listener reports loaded or failed, so
     * networkIsConnected never starts a second concurrent load.
     */
    private boolean m_isStateKnown;
    /**
     * True only between a successful load and the next show.
     */
    private boolean m_isReady;
    private RewardedVideoAd m_rewardedAd;

    private String rewardedAdUnitId;

    public RewardedAdmob() {
        rewardedAdUnitId = RewardedAdSdk.getStringMetadata("fgl.admob.rewarded.ad_unit");

        // With no ad unit nothing is created, m_isConfigured stays false and every show reports
        // failure.
        if (rewardedAdUnitId != null) {
            try {
                Activity activity = Enhance.getForegroundActivity();

                // The ad instance is obtained from whichever activity is in the foreground at
                // construction time.
                m_rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);

                m_rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        logDebug("onRewardedVideoAdLoaded");
                        m_isReady = true;
                        m_isStateKnown = true;
                        // Readiness is reported for Placement.ANY because one loaded ad can serve
                        // any placement.
                        onRewardedAdReady(Placement.ANY);
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        logDebug("onRewardedVideoAdOpened");
                        // Uses the placement saved by showRewardedAd, since the listener callback
                        // does not receive one.
                        onRewardedAdShowing(m_shownPlacement);
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        logDebug("onRewardedVideoStarted");
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        logDebug("onRewardedVideoAdClosed");
                        // Completion is reported before reloading; fetchAd will load because
                        // showRewardedAd already cleared m_isReady.
                        onRewardedAdCompleted();
                        fetchAd();
                    }

                    @Override
                    public void onRewarded(RewardItem reward) {
                        logDebug("onRewarded");
                        // The grant is always amount 0 of RewardType.ITEM, whatever the RewardItem
                        // holds.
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
                        m_isStateKnown = true;
                        // Marking the state known here is what lets networkIsConnected retry the
                        // load later.
                        onRewardedAdUnavailable(Placement.ANY);
                    }
                });

                logDebug("load rewarded ad");
                // Must be set before fetchAd, which returns without loading unless m_isConfigured
                // is true.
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
        // Skips the load while an ad is ready, so a loaded ad is never replaced.
        if (m_isConfigured && !m_isReady && m_rewardedAd != null) {
            // Cleared before loadAd so that networkIsConnected does not start another load while
            // this one is pending.
            m_isStateKnown = false;

            onRewardedAdLoading();

            m_rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void networkIsConnected() {
        // Loads only after the last load has finished and left no ad ready, such as after a failed
        // load.
        if (m_rewardedAd != null && m_isConfigured && m_isStateKnown && !m_isReady) {
            logDebug("networkIsConnected: load interstitial ad");
            fetchAd();
        }
    }

    /**
     * Starts as NEUTRAL, is overwritten on each successful show and is read by
     * onRewardedVideoAdOpened.
     */
    private Placement m_shownPlacement = Placement.NEUTRAL;

    @Override
    public void showRewardedAd(RewardCallback callbacks, Placement placement) {
        // Callbacks are registered before any check so that every failure path below can report
        // through them.
        initCallbacks(callbacks, placement);

        if (m_isConfigured) {
            try {
                Activity adActivity = Enhance.getForegroundActivity();

                // Needs both a foreground activity and a loaded ad; otherwise failure is reported
                // at once and no load is started.
                if (adActivity != null && m_isReady) {

                    logDebug("rewarded: show");
                    m_shownPlacement = placement;
                    // Cleared before show so that isAvailable turns false at once and the reload
                    // after close passes fetchAd's ready check.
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
        // True only when configured and an ad is loaded; the placement is ignored.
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
        return "Admob";
    }

    @Override
    public String getSdkVersion() {
        // Computed once and cached; later calls return the stored string.
        if (m_sdkVersion == null) {
            try {
                // version code is encoded as MMmmmuuu
                int googlePlayServicesVersion = Enhance.getIntMetadata("com.google.android.gms.version");
                // Example: 12451000 gives 12451000 / 1000000 = 12, 12451 % 1000 = 451 and 0, so
                // "12.451.0".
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

            // If the metadata lookup threw, "1.0.0" is cached instead.
            if (m_sdkVersion == null) {
                m_sdkVersion = "1.0.0";
            }
        }

        return m_sdkVersion;
    }

    @Override
    public String getSdkId() {
        return "admob";
    }
}
