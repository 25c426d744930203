/*
 * Drives two separate Mediabrix rewarded ad kinds through CommonMediabrix: SUCCESS, mapped to
 * Placement.SUCCESS, and HELPER, mapped to Placement.HELPER. Any other placement is unsupported.
 * Each kind has a known flag, meaning a result has arrived since the last load or show, and a
 * ready flag. An ad counts as available only when both are true. loadNextAd and a show both clear
 * the pair; the availability callback sets known and records ready. Dismissal reloads the
 * dismissed kind. A busy-wait indicator goes up when a show is requested and comes down when the
 * ad appears, when it is dismissed, or when the show throws.
 */
package com.sysafen.thirdparty.rewarded;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonMediabrix;

public class RewardedMediabrix extends RewardedAdSdk {

    /**
     * The known flags are false while a load or a show is in progress. isAvailable and
     * showRewardedAd need known and ready both true for a kind.
     */
    boolean m_helperAdStateKnown;
    boolean m_helperAdReady;
    boolean m_successAdStateKnown;
    boolean m_successAdReady;

	/**
	 * Kept in a field and handed to CommonMediabrix, which delivers every event for both ad kinds
	 * through it.
	 */
	CommonMediabrix.RewardedAdListener m_listener;
	boolean m_isConfigured;

	public RewardedMediabrix() {

		// The && chain short-circuits, so CommonMediabrix is not touched when the metadata flag is
		// off.
		if (getBooleanMetadata("fgl.mediabrix.rewarded_enable") && CommonMediabrix.getInstance() != null && CommonMediabrix.getInstance().isConfigured()) {

			try {
				m_listener = (new CommonMediabrix.RewardedAdListener() 
                {
                    public void onAdLoading(CommonMediabrix.RewardedAdType adType) {
                        logDebug("rewarded: onAdLoading: " + adType);
                    }
                        
                    public void onAdAvailabilityChanged(CommonMediabrix.RewardedAdType adType, boolean bIsAvailable) {

                        logDebug("rewarded: onAdAvailabilityChanged: " + adType + ", available: " + bIsAvailable);

                        if (bIsAvailable) {

                            if (!m_successAdReady && !m_helperAdReady) {
                            }

                            // In this callback any type other than SUCCESS updates the helper
                            // flags, whereas onAdShowing checks for HELPER explicitly.
                            if (adType == CommonMediabrix.RewardedAdType.SUCCESS) {
                                m_successAdReady = true;
                                m_successAdStateKnown = true;
                                logDebug("rewarded: success ad is ready");
                                onRewardedAdReady(Placement.SUCCESS);
                            } else {
                                m_helperAdReady = true;
                                m_helperAdStateKnown = true;
                                logDebug("rewarded: helper ad is ready");
                                onRewardedAdReady(Placement.HELPER);
                            }

                        } else {

                            if (adType == CommonMediabrix.RewardedAdType.SUCCESS) {
                                m_successAdReady = false;
                                m_successAdStateKnown = true;
                                logDebug("rewarded: success ad is unavailable");
                                onRewardedAdUnavailable(Placement.SUCCESS);
                            } else {
                                m_helperAdReady = false;
                                m_helperAdStateKnown = true;
                                logDebug("rewarded: helper ad is unavailable");
                                onRewardedAdUnavailable(Placement.HELPER);
                            }
                        }
                    }

                    public void onAdShowing(CommonMediabrix.RewardedAdType adType) {
                        logDebug("rewarded: onAdShowing: " + adType);
                        // The ad is on screen now, so the busy-wait indicator raised by
                        // showRewardedAd is removed.
                        Enhance.hideBusyWait();
                        if (adType == CommonMediabrix.RewardedAdType.SUCCESS) {
                            onRewardedAdShowing(Placement.SUCCESS);
                        } else if (adType == CommonMediabrix.RewardedAdType.HELPER) {
                            onRewardedAdShowing(Placement.HELPER);
                        }
                    }

                    public void onRewardGranted(CommonMediabrix.RewardedAdType adType) {
                        logDebug("rewarded: onRewardGranted: " + adType);
                        // The reward is always amount 0 of type ITEM, whichever ad kind granted
                        // it.
                        onRewardedAdGranted(0, RewardType.ITEM);
                    }

                    public void onAdDismissed(CommonMediabrix.RewardedAdType adType) {
                        logDebug("rewarded: onAdDismissed: " + adType);
                        Enhance.hideBusyWait();
                        // Completion is reported first. loadNextAd then resets the dismissed
                        // kind's flags and requests a replacement, so that kind stays unavailable
                        // until its next availability callback.
                        onRewardedAdCompleted();
                        loadNextAd(adType);
                    }
                });

                CommonMediabrix.getInstance().setRewardedAdListener(m_listener);

                // All set. Mediabrix rewarded ads configured.
                m_isConfigured = true;

                // Ask for an ad of each type.
                loadNextAd(CommonMediabrix.RewardedAdType.SUCCESS);
                // Both kinds are requested at start-up, SUCCESS first. If that request throws, the
                // catch below is reached and no HELPER load is made.
                loadNextAd(CommonMediabrix.RewardedAdType.HELPER);

			} catch (Exception ex) {
				logDebug("exception initializing Mediabrix rewarded ads: " + ex.toString());
				ex.printStackTrace();
			} catch (Error er) {
				logDebug("error initializing Mediabrix rewarded ads: " + er.toString());
                er.printStackTrace();
			}

		} else {
			logDebug("rewarded ads not configured");
		}

	}

    /**
     * Resets both flags for the kind before requesting, so isAvailable reports false until
     * CommonMediabrix answers through onAdAvailabilityChanged. Any type other than SUCCESS
     * requests a helper ad, with the given texts, three null arguments and true passed unchanged.
     */
    void loadNextAd(CommonMediabrix.RewardedAdType adType)
    {
        if (adType == CommonMediabrix.RewardedAdType.SUCCESS) {
            m_successAdReady = false;
            m_successAdStateKnown = false;
            logDebug("rewarded: load success ad");
            CommonMediabrix.getInstance().loadSuccessAd("Well done!", "a reward");
        } else {
            m_helperAdReady = false;
            m_helperAdStateKnown = false;
            logDebug("rewarded: load helper ad");
            CommonMediabrix.getInstance().loadHelperAd("Need help?",
                                                        "Help is on the way! Watch this short offer",
                                                        null,
                                                        null,
                                                        null,
                                                        true);
        }
    }

    /**
     * Only SUCCESS and HELPER can return true. For example, just after loadNextAd(SUCCESS), known
     * is false, so SUCCESS reads false until the callback arrives.
     */
    @Override
    public boolean isAvailable(Placement placement)
    {
        boolean bRet = false;

        if (placement == Placement.SUCCESS) {
            bRet = m_successAdReady && m_successAdStateKnown;
        } else if (placement == Placement.HELPER) {
            bRet = m_helperAdReady && m_helperAdStateKnown;
        }

        logDebug("isAvailable: ad readiness for placement: " + placement + ": " + bRet);

        return bRet;
    }

    @Override
    public void showRewardedAd(RewardCallback _callbacks, Placement placement) {

        initCallbacks(_callbacks, placement);

        if (m_isConfigured) {

            try {

                if (placement == Placement.SUCCESS) {
                    if (m_successAdReady && m_successAdStateKnown) {
                        // Both flags are cleared before the show call. A second show request for
                        // the same kind therefore fails until dismissal reloads it and a new
                        // availability callback marks it ready.
                        m_successAdReady = false;
                        m_successAdStateKnown = false;
                        logDebug("rewarded: show success ad on event trigger");
                        // The busy-wait indicator stays up until onAdShowing, onAdDismissed or one
                        // of the catch blocks below hides it.
                        Enhance.showBusyWait();
                        CommonMediabrix.getInstance().showSuccessAd();
                    } else {
                        logDebug("rewarded: no success ad is currently available");
                        onRewardedAdFailedToShow(placement);
                    }
                } else if (placement == Placement.HELPER) {
                    if (m_helperAdReady && m_helperAdStateKnown) {
                        m_helperAdReady = false;
                        m_helperAdStateKnown = false;
                        logDebug("rewarded: show helper ad on event trigger");
                        Enhance.showBusyWait();
                        CommonMediabrix.getInstance().showHelperAd();
                    } else {
                        logDebug("rewarded: no helper ad is currently available");
                        onRewardedAdFailedToShow(placement);
                    }
                } else {
                    // Placements other than SUCCESS and HELPER, such as Placement.ANY, are
                    // reported as failed-to-show.
                    logDebug("Mediabrix rewarded ads do not support placement: " + placement);
                    onRewardedAdFailedToShow(placement);
                }

            } catch (Exception ex) {
                logError("exception showing Mediabrix rewarded ad: " + ex.toString(), ex);
                Enhance.hideBusyWait();
                onRewardedAdFailedToShow(placement);
            } catch (Error ex) {
                logError("error showing Mediabrix rewarded ad: " + ex.toString(), ex);
                Enhance.hideBusyWait();
                onRewardedAdFailedToShow(placement);
            }

        } else {
            logDebug("rewarded: not configured");
            onRewardedAdFailedToShow(placement);
        }

    }

    @Override
    public void forceHide() {
    }

    @Override
    public String getSdkName() {
        return "Mediabrix";
    }

	@Override
	public String getSdkVersion() {
		return "1.8.2.001";
	}
	
@Override
	public String getSdkId() {
		return "mediabrix";
	}

    /**
     * Reloads a kind only when its last load finished as unavailable, that is, known is true and
     * ready is false. Loads still in flight (known false) and ready ads (ready true) are left
     * alone. For example, a SUCCESS load reported unavailable while offline is retried here, but a
     * helper ad already marked ready is not.
     */
    @Override
    public void networkIsConnected() {

        // If network state changes from disconnected to connected, try loading ads if we don't already have one.
        if (m_isConfigured) {

            if (m_successAdStateKnown && !m_successAdReady) {
                loadNextAd(CommonMediabrix.RewardedAdType.SUCCESS);
            }

            if (m_helperAdStateKnown && !m_helperAdReady) {
                loadNextAd(CommonMediabrix.RewardedAdType.HELPER);
            }
        }
    }
	
}
