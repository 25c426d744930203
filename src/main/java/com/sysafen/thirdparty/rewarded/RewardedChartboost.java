/*
 * Adapts Chartboost rewarded video, always using the "Default" location, to the RewardedAdSdk
 * contract. The constructor turns the adapter on only when the metadata flag is set and the shared
 * CommonChartboost instance is configured. It then registers a listener and asks Chartboost to
 * cache an ad. Availability is not tracked locally; isAvailable and showRewardedAd ask Chartboost
 * directly each time. showRewardedAd stores the requested placement so the listener's showing and
 * click callbacks can report it, while availability changes are reported for Placement.ANY.
 */
package com.sysafen.thirdparty.rewarded;

import android.app.Activity;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonChartboost;

import fgl.com.chartboost.sdk.Chartboost;

public class RewardedChartboost extends RewardedAdSdk {

    /**
     * True only after both the listener registration and the cache request return without
     * throwing. While false, isAvailable returns false and every show request fails at once.
     */
    boolean m_isConfigured;
    /**
     * Placement of the most recent show that reached Chartboost. The showing and click callbacks
     * report it, and it is null until the first such show.
     */
    Placement m_shownPlacement;

	public RewardedChartboost() {

		// The && chain short-circuits, so CommonChartboost is never touched when the metadata flag
		// is false.
		if (getBooleanMetadata("fgl.chartboost.rewarded_enable") && CommonChartboost.getInstance() != null && CommonChartboost.getInstance().isConfigured()) {

			try {
			    CommonChartboost.getInstance().setRewardedAdsListener(getListener());
			    // prefetch the ad
		        logDebug("rewarded: cache ad");
		        Chartboost.cacheRewardedVideo("Default");

                m_isConfigured = true;
                logDebug("rewarded: ready");

			} catch (Exception ex) {
				logDebug("exception initializing Chartboost: " + ex.toString());
				ex.printStackTrace();
			} catch (Error er) {
				logDebug("error initializing Chartboost: " + er.toString());
                er.printStackTrace();
			}

		} else {
			logDebug("rewarded ads not configured");
		}

	}
	
    /**
     * The placement is ignored because only the "Default" location is used. Any throw from the SDK
     * query is swallowed and reported as unavailable.
     */
    @Override
    public boolean isAvailable(Placement placement)
    {
        boolean bRet = false;
        
        try {
            if (m_isConfigured && Chartboost.hasRewardedVideo("Default")) {    
                bRet = true;
            }
        } catch (Exception | Error ex) {        
        }
        
        return bRet;
    }

    @Override
    public void showRewardedAd(RewardCallback _callbacks, final Placement placement)
    {
        initCallbacks(_callbacks, placement);

        if (m_isConfigured) {
            
            try {
                final Activity adActivity = Enhance.getForegroundActivity();

                // Availability is checked again here rather than trusted from an earlier
                // isAvailable call. A null foreground activity counts as a failure to show.
                if ((adActivity != null) && Chartboost.hasRewardedVideo("Default")) {
                    logDebug("rewarded: show");
                    m_shownPlacement = placement;
                    // The show call runs on the UI thread after this method has returned. Failures
                    // inside the Runnable are therefore only logged and never reported as
                    // failed-to-show.
                    adActivity.runOnUiThread(new Runnable() { public void run() {
                        try {
                            Chartboost.showRewardedVideo("Default");
                        } catch (Exception ex) {        
                            logError("exception in Chartboost.showInterstitial: " + ex.toString(), ex);
                        } catch (Error ex) {        
                            logError("error in Chartboost.showInterstitial: " + ex.toString(), ex);
                        }
                    }});
                } else {
                    logDebug("no rewarded ad is currently available");
                    onRewardedAdFailedToShow(placement);
                }

            } catch (Exception ex) {        
                logError("exception showing Chartboost rewarded ad: " + ex.toString(), ex);
                onRewardedAdFailedToShow(placement);
            } catch (Error ex) {        
                logError("error showing Chartboost rewarded ad: " + ex.toString(), ex);
                onRewardedAdFailedToShow(placement);
            }

        } else {
            logDebug("not configured");
            onRewardedAdFailedToShow(placement);
        }

    }

    /**
     * Translates CommonChartboost's rewarded events into the RewardedAdSdk callbacks. It is called
     * once by the constructor.
     */
    CommonChartboost.Listener getListener() {

        return new CommonChartboost.Listener()
        {
            public void onAdAvailabilityChanged(boolean bIsAvailable)
            {
                logDebug("rewarded: onAdAvailabilityChanged, isAvailable: " + bIsAvailable);

                if (bIsAvailable) {
                    // With a single location there is no per-placement state, so readiness is
                    // reported for Placement.ANY.
                    onRewardedAdReady(Placement.ANY);
                } else {
                    onRewardedAdUnavailable(Placement.ANY);
                }
            }

            public void onAdShowing()
            {
                logDebug("rewarded: onAdShowing");
                onRewardedAdShowing(m_shownPlacement);
            }
            
            public void onAdClicked() 
            {
                logDebug("rewarded: onAdClicked");
                onRewardedAdClicked(m_shownPlacement);
            }
            
            public void onAdRewardGranted() 
            {
                logDebug("rewarded: onAdRewardGranted");
                // The reward is always reported as amount 0 of type ITEM; nothing from the
                // Chartboost event is passed on.
                onRewardedAdGranted(0, RewardType.ITEM);
            }
            
            public void onAdClosed() 
            {
                logDebug("rewarded: onAdClosed");
                // Closing is mapped to completion. No new cache request is made in this class.
                onRewardedAdCompleted();
            }
        };
    }

    @Override
    public void forceHide() {
    }

    @Override
    public String getSdkName() {
        return "Chartboost";
    }

    /**
     * If the SDK query throws, the version falls back to "0.0.0" and the failure goes to
     * logVersionError.
     */
    @Override
    public String getSdkVersion() {
        String version;

        try {
            version = Chartboost.getSDKVersion();
        } catch (Exception ex) {        
            logVersionError("exception in Chartboost.getSDKVersion: " + ex.toString(), ex);
            version = "0.0.0";
        } catch (Error er) {        
            logVersionError("error in Chartboost.getSDKVersion: " + er.toString(), er);
            version = "0.0.0";
        }
        
        return version;
    }
    
    @Override
    public String getSdkId() {
        return "chartboost";
    }

}
