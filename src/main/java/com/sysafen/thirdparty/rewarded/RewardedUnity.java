/*
 * Connects Unity Ads rewarded video to the RewardedAdSdk base class, using one Unity zone id read
 * from app metadata. The constructor registers a listener with the CommonUnity singleton only when
 * that zone id exists and CommonUnity reports itself configured; m_isConfigured records that
 * success and gates isAvailable and showRewardedAd. showRewardedAd remembers the caller's
 * placement and asks UnityAds to play the zone. Unity events then come back through the listener,
 * which drops events for other placement ids and turns the rest into base-class ready, showing,
 * granted, completed and unavailable notifications.
 */
package com.sysafen.thirdparty.rewarded;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonUnity;
import com.unity3d.ads.UnityAds;

public class RewardedUnity extends RewardedAdSdk {

    /**
     * Every callback first compares the event's placement id with m_rewardedZone, so events for
     * any other Unity placement are ignored.
     */
    private CommonUnity.AdsListener adsListener = new CommonUnity.AdsListener() {
        @Override
        public void onAdsReady(String placement) {
            if (null != placement && placement.equals(m_rewardedZone)) {
                // Readiness is reported as Placement.ANY because the single Unity zone serves
                // every caller placement.
                onRewardedAdReady(Placement.ANY);
            }
        }

        @Override
        public void onAdsStart(String placement) {
            if (null != placement && placement.equals(m_rewardedZone)) {
                // Uses the placement stored by showRewardedAd just before UnityAds.show; it is
                // still null if no show was requested.
                onRewardedAdShowing(m_shownPlacement);
            }
        }

        @Override
        public void onAdsFinish(String placement, UnityAds.FinishState finishState) {
            if (null != placement && placement.equals(m_rewardedZone)) {
                // Only a COMPLETED finish grants the reward, of amount 0 and type ITEM; skipped or
                // errored plays grant nothing.
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    onRewardedAdGranted(0, RewardType.ITEM);
                }

                // Completion is reported for every finish state, so callers learn the ad is over
                // even without a reward.
                onRewardedAdCompleted();
            }
        }

        @Override
        public void onAdsError(String placement, UnityAds.UnityAdsError unityAdsError) {
            if (null != placement && placement.equals(m_rewardedZone)) {
                onRewardedAdUnavailable(Placement.ANY);
            }
        }
    };

    Placement   m_shownPlacement;
    boolean     m_isConfigured;
    String      m_rewardedZone;

    public RewardedUnity()
    {
        logDebug("Consider Unity");

        // A null result leaves the adapter unconfigured, so isAvailable returns false and every
        // show reports failure.
        m_rewardedZone = RewardedAdSdk.getStringMetadata("fgl.unityads.rewarded_zone");

        if (m_rewardedZone != null) {
            if (CommonUnity.getInstance() != null && CommonUnity.getInstance().isConfigured()) {
                try {
                    CommonUnity.getInstance().setRewardedAdsListener(adsListener);
                    // Set only after the listener registration returns normally; an exception or
                    // error leaves it false.
                    m_isConfigured = true;
                } catch (Exception ex) {
                    logError("exception initializing Unity: " + ex.toString(), ex);
                } catch (Error er) {
                    logError("error initializing Unity: " + er.toString(), er);
                }
            } else {
                logDebug("not configured");
            }
        } else {
            logDebug("not configured");
        }
    }

    @Override
    public String getSdkId() { return "unity"; }

    @Override
    public String getSdkName() { return "Unity"; }

    @Override
    public String getSdkVersion() {
        // Returned unchanged when UnityAds.getVersion throws.
        String version = "0.0.0";

        try {
            version = UnityAds.getVersion();
        }
        catch (Exception ex) { logVersionError("exception in UnityAds.getSDKVersion: " + ex.toString(), ex); }
        catch(Error er) { logVersionError("error in UnityAds.getSDKVersion: " + er.toString(), er); }

        return  version;
    }

    @Override
    public boolean isAvailable(Placement placement) {
        boolean isAvailable = false;
        try {
            // The guard keeps UnityAds.isReady from running with a null zone; anything thrown is
            // swallowed and the result stays false.
            if (m_isConfigured) {
                isAvailable = UnityAds.isReady(m_rewardedZone);
            }
        }
        catch(Exception ex) { }
        catch(Error er) { }
        return isAvailable;
    }

    @Override
    public void showRewardedAd(RewardCallback callbacks, Placement placement) {
        initCallbacks(callbacks, placement);

        if (m_isConfigured) {
            try {
                // Stored before the show call so onAdsStart can report which placement started.
                m_shownPlacement = placement;
                UnityAds.show(Enhance.getForegroundActivity(), m_rewardedZone);
            }
            catch (Exception ex) {
                logError("exception showing Unity rewarded ad: " + ex.toString(), ex);
                // Only failures thrown synchronously by show are reported here; later errors
                // arrive via onAdsError as unavailability.
                onRewardedAdFailedToShow(placement);
            }
            catch(Error er) {
                logError("error showing Unity rewarded ad: " + er.toString(), er);
                onRewardedAdFailedToShow(placement);
            }
        }
        else {
            logDebug("not configured");
            onRewardedAdFailedToShow(placement);
        }
    }

    @Override
    public void forceHide() {

    }
}
