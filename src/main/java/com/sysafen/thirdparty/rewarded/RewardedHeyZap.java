/*
 * Adapts Heyzap's incentivized ad to the RewardedAdSdk callbacks. The constructor registers the
 * status and result listeners and starts the first fetch. m_isConfigured becomes true only if all
 * of that succeeds, and isAvailable and showRewardedAd check it before calling the SDK. The status
 * listener reports load results for Placement.ANY. It reports show, click and failure for the
 * placement that showRewardedAd stored in m_shownPlacement.
 */
package com.sysafen.thirdparty.rewarded;

import android.app.Activity;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonHeyzap;

/**
 * Rewarded-ad adapter over Heyzap's incentivized ad. Readiness is asked of Heyzap; after each
 * hide or failed show the next ad is fetched.
 */
public class RewardedHeyZap extends RewardedAdSdk {

    /**
     * Set only as the last step of the constructor's try block. If listener setup or the first
     * fetch throws, it stays false, and every later show ends in onRewardedAdFailedToShow.
     */
    boolean m_isConfigured;
    /**
     * Null until the first display, so an onShow, onClick or onFailedToShow that arrives before
     * any show reports a null placement.
     */
    Placement m_shownPlacement;

    public RewardedHeyZap() {

        // All three checks must pass; the null check short-circuits before isConfigured is called.
        if (getBooleanMetadata("fgl.heyzap.rewarded_enable") && CommonHeyzap.getInstance() != null && CommonHeyzap.getInstance().isConfigured()) {

            try {
                // The listeners are set before the fetch so its result is not missed.
                IncentivizedAd.setOnStatusListener(getStatusListener());
                IncentivizedAd.setOnIncentiveResultListener(new HeyzapAds.OnIncentiveResultListener() {
                    public void onComplete(String tag) {
                        logDebug("rewarded: onComplete");
                        // A completed view grants amount 0 of type ITEM; onIncomplete grants
                        // nothing.
                        onRewardedAdGranted(0, RewardType.ITEM);
                    }

                    public void onIncomplete(String tag) {
                        logDebug("rewarded: onIncomplete");
                    }
                });
                fetchAd();

                m_isConfigured = true;
                logDebug("rewarded: configured");
            } catch (Exception ex) {
                logDebug("exception initializing Heyzap: " + ex.toString());
                ex.printStackTrace();
            } catch (Error er) {
                logDebug("error initializing Heyzap: " + er.toString());
                er.printStackTrace();
            }

        } else {
            logDebug("rewarded ads not configured");
        }
    }

    void fetchAd() {
        logDebug("rewarded: fetch ad");
        // Loading is reported before the fetch starts, so it always precedes the onAvailable or
        // onFailedToFetch that the fetch produces.
        onRewardedAdLoading();
        IncentivizedAd.fetch();
    }

    HeyzapAds.OnStatusListener getStatusListener() {
        return new HeyzapAds.OnStatusListener() {
            public void onAvailable(String tag) {
                logDebug("rewarded: onAvailable");
                // One fetch serves every placement, so readiness is reported for Placement.ANY.
                onRewardedAdReady(Placement.ANY);
            }

            public void onFailedToFetch(String tag) {
                logDebug("rewarded: onFailedToFetch");
                onRewardedAdUnavailable(Placement.ANY);
            }

            public void onShow(String tag) {
                logDebug("rewarded: onShow");
                onRewardedAdShowing(m_shownPlacement);
            }

            public void onClick(String tag) {
                logDebug("rewarded: onClick");
                onRewardedAdClicked(m_shownPlacement);
            }

            public void onHide(String tag) {
                logDebug("rewarded: onHide");
                // Completion is reported before the refetch, so the next loading state follows it.
                onRewardedAdCompleted();
                fetchAd();
            }

            public void onFailedToShow(String tag) {
                logDebug("rewarded: onFailedToShow");
                onRewardedAdFailedToShow(m_shownPlacement);
                fetchAd();
            }

            public void onAudioStarted() {
            }

            public void onAudioFinished() {
            }
        };
    }

    @Override
    public boolean isAvailable(Placement placement) {
        // The placement argument is ignored; readiness is the same for all placements.
        boolean bRet = false;

        try {
            // Any throwable reads as unavailable.
            bRet = m_isConfigured && IncentivizedAd.isAvailable();
        } catch (Exception | Error ex) {
        }

        return bRet;
    }

    @Override
    public void showRewardedAd(RewardCallback callbacks, Placement placement) {
        // Done before any branch, so the not-configured and failure paths below also report with
        // these callbacks and this placement in place.
        initCallbacks(callbacks, placement);

        if (m_isConfigured) {
            try {
                Activity adActivity = Enhance.getForegroundActivity();

                // Availability is checked again at show time. A missing foreground activity or a
                // missing ad is reported as a failed show at once, without calling display.
                if (adActivity != null && IncentivizedAd.isAvailable()) {
                    logDebug("rewarded: show");
                    // Stored before display, because the onShow, onClick and onFailedToShow
                    // listeners read it.
                    m_shownPlacement = placement;
                    IncentivizedAd.display(adActivity);
                } else {
                    logDebug("no rewarded ad is currently available");
                    onRewardedAdFailedToShow(placement);
                }
            } catch (Exception ex) {
                logError("exception showing Heyzap rewarded ad: " + ex.toString(), ex);
                onRewardedAdFailedToShow(placement);
            } catch (Error er) {
                logError("error showing Heyzap rewarded ad: " + er.toString(), er);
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
        return "Heyzap";
    }

    @Override
    public String getSdkVersion() {
        // Heyzap's version is not known here.
        return "0.0.0";
    }

    @Override
    public String getSdkId() {
        return "heyzap";
    }
}
