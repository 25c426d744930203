/*
 * Presents a LoopMe interstitial as a rewarded ad. The constructor needs three things: the
 * metadata flag, a configured CommonLoopMe, and a non-null app key. With those it creates the
 * interstitial, installs a listener, and requests the first load. Readiness is kept locally in
 * m_isReady. Load success sets it, while load failure, expiry and the start of a show clear it.
 * fetchAd loads on the UI thread only while no ad is ready, and it is called at construction,
 * after the ad is hidden, and on expiry. The reward is granted when the video reaches its end,
 * separately from the completion reported on hide.
 */
package com.sysafen.thirdparty.rewarded;

import android.app.Activity;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonLoopMe;
import com.loopme.LoopMeInterstitial;
import com.loopme.common.LoopMeError;

public class RewardedLoopMe extends RewardedAdSdk {

    /**
     * Null when the adapter is not configured or creation threw. fetchAd checks for null before
     * loading.
     */
    private LoopMeInterstitial mInterstitial;
    private String m_advertisingId;

    boolean m_initialized;
    boolean m_isConfigured;
    /**
     * Mirrors the latest load outcome and is the only readiness test used by isAvailable and
     * showRewardedAd. The SDK is never queried for it.
     */
    boolean m_isReady;
    boolean m_isShowing;

    /**
     * Starts as NEUTRAL, so a click arriving before any show reports that placement.
     */
    Placement m_shownPlacement = Placement.NEUTRAL;        

    public RewardedLoopMe() {
    
        // Read before the enable check. A null key alone keeps the adapter disabled.
        String appKey = getStringMetadata("fgl.loopme.rewarded.app_key");
    
        if (getBooleanMetadata("fgl.loopme.rewarded_enable") 
        		&& CommonLoopMe.getInstance() != null && CommonLoopMe.getInstance().isConfigured()
        		&& appKey != null) {
            
            try {
                // The interstitial is bound to whichever activity is in the foreground when this
                // adapter is constructed.
                mInterstitial = LoopMeInterstitial.getInstance(appKey, Enhance.getForegroundActivity());
    
                // allow video caching over cellular
                if (CommonLoopMe.getInstance().canLoadVideoWhenCellular()) {
                    // Cellular caching is enabled only when the shared config allows it; otherwise
                    // the SDK setting is left untouched.
                    mInterstitial.useMobileNetworkForCaching(true);
                }
                
                mInterstitial.setListener(new LoopMeInterstitial.Listener() {
                    @Override
                    public void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial loopMeInterstitial) {
                        logDebug("onLoopMeInterstitialLoadSuccess");
                        m_isReady = true;
                        // LoopMe has a single ad slot here, so readiness is reported for
                        // Placement.ANY.
                        onRewardedAdReady(Placement.ANY);
                    }
    
                    @Override
                    public void onLoopMeInterstitialLoadFail(LoopMeInterstitial loopMeInterstitial, LoopMeError loopMeError) {
                        logDebug("onLoopMeInterstitialLoadFail: " + loopMeError.getMessage());
                        m_isReady = false;
                        onRewardedAdUnavailable(Placement.ANY);
                    }
    
                    @Override
                    public void onLoopMeInterstitialShow(LoopMeInterstitial loopMeInterstitial) {
                        logDebug("onLoopMeInterstitialShow");
                    }
    
                    @Override
                    public void onLoopMeInterstitialHide(LoopMeInterstitial loopMeInterstitial) {
                        logDebug("onLoopMeInterstitialHide");
                        // Completion is reported first, then a new load is requested. That load
                        // goes ahead because the show already cleared m_isReady.
                        onRewardedAdCompleted();
                        fetchAd();
                    }
    
                    @Override
                    public void onLoopMeInterstitialClicked(LoopMeInterstitial loopMeInterstitial) {
                        logDebug("onLoopMeInterstitialClicked");
                        onRewardedAdClicked(m_shownPlacement);
                    }
    
                    @Override
                    public void onLoopMeInterstitialLeaveApp(LoopMeInterstitial loopMeInterstitial) {
                        logDebug("onLoopMeInterstitialLeaveApp");
                    }
    
                    @Override
                    public void onLoopMeInterstitialExpired(LoopMeInterstitial loopMeInterstitial) {
                        logDebug("onLoopMeInterstitialExpired");
                        // No unavailable callback is raised on expiry; the local flag drops, so
                        // isAvailable turns false, and a new load is requested.
                        m_isReady = false;
                        fetchAd();
                    }
    
                    @Override
                    public void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial loopMeInterstitial) {
                        logDebug("onLoopMeInterstitialVideoDidReachEnd");
                        // The reward is granted when the video ends, as amount 0 of type ITEM,
                        // whether or not the ad is later hidden normally.
                        onRewardedAdGranted(0, RewardType.ITEM);
                    }
                });
    
                // m_isConfigured is set only after the interstitial and listener are in place. If
                // either step throws, it stays false and every show fails.
                fetchAd();
    
                logDebug("configured");
                m_isConfigured = true;
    
            } catch (Exception ex) {
                logDebug("exception configuring LoopMe: " + ex.toString());
                ex.printStackTrace();
            } catch (Error er) {
                logDebug("error configuring LoopMe: " + er.toString());
                er.printStackTrace();
            }
            
        } else {
            logDebug("interstitials not configured");
        }
    }
    
    @Override
    public void activityOnDestroy(Activity activity) {
        super.activityOnDestroy(activity);
    }

    /**
     * Skips the load when there is no interstitial or an ad is already ready, so a ready ad is not
     * reloaded. It also does nothing when there is no foreground activity. Within this class the
     * next attempt then comes only from a hide or expiry callback. A load failure does not trigger
     * a retry.
     */
    private void fetchAd() {
    
        try {
            if (mInterstitial != null && !m_isReady) {
                
                final Activity activity = Enhance.getForegroundActivity();
                
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() { public void run() {
                        try {
                            // Loading is reported on the UI thread just before load is called. A
                            // throw from load is only logged, and no unavailable callback follows.
                            onRewardedAdLoading();    
                            mInterstitial.load();
        
                        } catch (Exception ex) {
                            logError("exception in LoopMe", ex);
                        } catch (Error ex) {
                            logError("error in LoopMe", ex);
                        }
                    }});
                }
            }
        } catch (Exception ex) {
            logDebug("exception in LoopMe: " + ex.toString());
            ex.printStackTrace();
        } catch (Error er) {
            logDebug("error in LoopMe: " + er.toString());
            er.printStackTrace();
        }
    }

    @Override
    public void showRewardedAd(RewardCallback _callbacks, final Placement placement)
    {
    
        // Callbacks are set up before any branch, so each failure path below has receivers for
        // onRewardedAdFailedToShow.
        initCallbacks(_callbacks, placement);
        
        if (m_isConfigured) {

            try {
                final Activity adActivity = Enhance.getForegroundActivity();
    
                // Only the local flag is consulted. An ad that expired after the expiry callback
                // cleared the flag is correctly treated as unavailable.
                if ((adActivity != null) && m_isReady) {
                    logDebug("rewarded: show");
                    m_shownPlacement = placement;
    
                    adActivity.runOnUiThread(new Runnable() { public void run() {
                        try {
                            // Clearing readiness before show makes isAvailable report false while
                            // the ad is up. It also lets the fetchAd triggered by the hide
                            // callback actually load.
                            m_isReady = false;
                            m_isShowing = true;
                            // Showing is reported with the requested placement before show is
                            // called. The LoopMe show callback only logs.
                            onRewardedAdShowing(placement);
                            mInterstitial.show();
    
                        } catch (Exception ex) {
                            logError("exception in LoopMe.show: " + ex.toString(), ex);
                        } catch (Error ex) {
                            logError("error in LoopMe.show: " + ex.toString(), ex);
                        }
                    }});
                        
                    
                } else {
                    logDebug("no rewarded ad is currently available");
                    onRewardedAdFailedToShow(placement);
                }
        
            } catch (Exception ex) {        
                logError("exception showing LoopMe rewarded ad: " + ex.toString(), ex);
                onRewardedAdFailedToShow(placement);
            } catch (Error ex) {        
                logError("error showing LoopMe rewarded ad: " + ex.toString(), ex);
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
    public boolean isAvailable(Placement placement)
    {
        boolean bRet = false;
        
        try {
            // The placement is ignored because there is a single interstitial. Any throw is
            // swallowed and treated as unavailable.
            if (m_isConfigured && m_isReady) {    
                bRet = true;
            }
        } catch (Exception | Error ex) {        
        }
        
        return bRet;
    }

    @Override
    public String getSdkName() {
        return "LoopMe";
    }

    @Override
    public String getSdkVersion() {
        // A fixed string is returned instead of querying the SDK.
        return "5.1.11";
    }
    
    @Override
    public String getSdkId() {
        return "loopme";
    }

}
