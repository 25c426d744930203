/*
 * Connects the Vungle publisher SDK's rewarded ads to the RewardedAdSdk base class. The
 * constructor runs only when a boolean metadata flag is set and CommonVungle is configured; it
 * registers the listener from getListener and reports an ad that is already cached. Two flags
 * carry the state: m_isReady follows the SDK's availability events and is cleared when a show
 * starts, while m_isShowing is set on the UI thread right before playAd and cleared on close. The
 * showing, clicked, reward and closed callbacks act only while m_isShowing is true, so they are
 * tied to a play this adapter started.
 */
package com.sysafen.thirdparty.rewarded;

import android.app.Activity;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonVungle;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

public class RewardedVungle extends RewardedAdSdk {

    Placement           m_shownPlacement;
    boolean             m_isConfigured;
    /**
     * Read by isAvailable; set by the cached-ad check and availability events, cleared when
     * showRewardedAd starts a play.
     */
    boolean             m_isReady;
    /**
     * Gates the playback callbacks in getListener; true from the UI-thread runnable until
     * onAdClosed.
     */
    boolean             m_isShowing;

    public RewardedVungle()
    {
        // With the flag absent or false the adapter stays unconfigured and every show reports
        // failure.
        if (RewardedAdSdk.getBooleanMetadata("fgl.vungle.rewarded_enable")) {
            if (CommonVungle.getInstance() != null && CommonVungle.getInstance().isConfigured()) {
                logDebug("rewarded: initialize");

                try {
                    CommonVungle.getInstance().setRewardedAdsListener(getListener());

                    // Reports an ad cached before construction right away, since isAvailable
                    // answers only from m_isReady.
                    if (CommonVungle.getInstance().isAdPlayable()) {
                        logDebug("rewarded: an ad is already cached");
                        m_isReady = true;
                        onRewardedAdReady(Placement.ANY);
                    }

                    // Reached only if registration and the cached check did not throw.
                    m_isConfigured = true;
                    logDebug("rewarded: configured");
                }
                catch (Exception ex) {
                    logDebug("exception initializing Vungle: " + ex.toString());
                    ex.printStackTrace();
                }
                catch(Error er) {
                    logDebug("error initializing Vungle: " + er.toString());
                    er.printStackTrace();
                }
            }
            else {
                logDebug("rewarded ads not configured");
            }
        }
        else {
            logDebug("rewarded ads not configured");
        }
    }

    @Override
    public String getSdkId() { return "vungle"; }

    @Override
    public String getSdkName() { return "Vungle"; }

    @Override
    public String getSdkVersion() {
        String version = "0.0.0";

        try {
            // For example "VungleDroid/4.1.0" starts with the 12-character prefix, so
            // substring(12) leaves "4.1.0".
            version = "VungleDroid/4.1.0";
            String prepend = "VungleDroid/";

            if (version.startsWith(prepend)) {
                version = version.substring(prepend.length());
            }
        }
        catch (Exception ex) { logVersionError("exception getting version: " + ex.toString(), ex); }
        catch(Error er) { logVersionError("error getting version: " + er.toString(), er); }

        return  version;
    }

    @Override
    public boolean isAvailable(Placement placement) {
        boolean isAvailable = false;
        try {
            if (m_isConfigured) {
                // No SDK query is made; availability is just the flag kept by the listener.
                isAvailable = m_isReady;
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
                final Activity adActivity = Enhance.getForegroundActivity();
                // A missing foreground activity or no cached ad fails the show immediately instead
                // of calling playAd.
                if (null != adActivity && m_isReady) {
                    logDebug("rewarded: show");
                    m_shownPlacement = placement;
                    // the shown ad is used up: isAvailable turns false until the next is cached
                    m_isReady = false;

                    // playAd runs on the activity's UI thread, so the callbacks are gated until
                    // this runnable sets m_isShowing.
                    adActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Set before playAd so an onAdShowing fired during the call
                                // already passes the gate.
                                m_isShowing = true;

                                AdConfig overrideConfig = new AdConfig();
                                // Requests an incentivized play with sound, under the Vungle
                                // placement name "Rewarded", whatever the caller's placement.
                                overrideConfig.setIncentivized(true);
                                overrideConfig.setSoundEnabled(true);
                                overrideConfig.setPlacement("Rewarded");

                                VunglePub.getInstance().playAd(overrideConfig);
                            } catch (Exception ex) {
                                logError("exception in VunglePub.playAd: " + ex.toString(), ex);
                            } catch (Error er) {
                                logError("error in VunglePub.playAd: " + er.toString(), er);
                            }
                        }
                    });
                }
                else {
                    logDebug("no rewarded ad is currently available");
                    onRewardedAdFailedToShow(placement);
                }
            }
            catch (Exception ex) {
                logError("exception showing Vungle rewarded ad: " + ex.toString(), ex);
                onRewardedAdFailedToShow(placement);
            }
            catch(Error er) {
                logError("error showing Vungle rewarded ad: " + er.toString(), er);
                onRewardedAdFailedToShow(placement);
            }
        }
        else {
            logDebug("not configured");
            onRewardedAdFailedToShow(placement);
        }
    }

    CommonVungle.Listener getListener() {
        // A new listener is built on each call; the constructor registers it once with
        // CommonVungle.
        return(new CommonVungle.Listener() {
            @Override
            public void onAdAvailabilityChanged(boolean isAvailable) {
                logDebug("rewarded: onAdAvailabilityChanged, isAvailable: "+isAvailable);
                // SDK availability maps directly to ready or unavailable for Placement.ANY and
                // updates m_isReady to match.
                if (isAvailable) {
                    m_isReady = true;
                    onRewardedAdReady(Placement.ANY);
                }
                else {
                    m_isReady = false;
                    onRewardedAdUnavailable(Placement.ANY);
                }
            }

            @Override
            public void onAdShowing() {
                if (m_isShowing) {
                    logDebug("rewarded: onAdShowing");
                    onRewardedAdShowing(m_shownPlacement);
                }
            }

            @Override
            public void onAdClicked() {
                if (m_isShowing) {
                    logDebug("rewarded: onAdClicked");
                    onRewardedAdClicked(m_shownPlacement);
                }
            }

            @Override
            public void onAdRewardGranted() {
                // A reward of amount 0 and type ITEM is granted only during a play this adapter
                // started.
                if (m_isShowing) {
                    logDebug("rewarded: onAdRewardGranted: grant reward");
                    onRewardedAdGranted(0, RewardType.ITEM);
                }
                else {
                    logDebug("rewarded: onAdRewardGranted: ad isn't showing");
                }
            }

            @Override
            public void onAdClosed() {
                if (m_isShowing) {
                    logDebug("rewarded: onAdClosed");
                    // Cleared before completion is reported, so later events are ignored until the
                    // next show.
                    m_isShowing = false;
                    onRewardedAdCompleted();
                }
            }
        });
    }

    /**
     * Does nothing; a Vungle ad is not closed from here and ends only through the SDK's own close
     * event.
     */
    @Override
    public void forceHide() {

    }
}
