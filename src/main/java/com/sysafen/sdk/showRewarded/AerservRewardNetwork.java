/*
 * Connects the Aerserv rewarded-video SDK to the RewardNetwork interface and serves three channels
 * (success, helper, neutral) from one shared Aerserv rewarded ad. onCreate reads an app id from
 * manifest metadata, initializes AdAerserv and registers one listener that turns SDK events into
 * per-channel callbacks. Each load stores its channel's texts and GUI flag and starts an
 * impression tracker. If the shared ad state is already known, the load answers at once; otherwise
 * it waits until PRELOAD_READY or AD_FAILED resolves it. Each show checks readiness, opens an
 * Ok/No dialog and, on Ok, records which channel is showing so later SDK events reach it. Shared
 * state is changed under FGLReceiver.mSync.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.aerserv.sdk.AerServEvent;
import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.sysafen.sdk.showAd.AdAerserv;

import java.util.List;

public class AerservRewardNetwork implements RewardNetwork
{
    private static final String CLASS_TAG = "FGLSDK::AerservRewardNetwork";

    /**
     * Becomes true only after AdAerserv.init and listener registration finish without an
     * exception; every show method refuses to run while it is false.
     */
    boolean m_ready;
    /**
     * Set before initialization is tried, so the load methods accept requests even if
     * AdAerserv.init later throws; only the show methods also need m_ready.
     */
    boolean m_configured;
    /**
     * Set by setListener and null until then; guarded callbacks are skipped while it is null.
     */
    RewardNetworkListener m_listener;
    /**
     * Assigned only in the onCreate branch that finds an app id and the AdAerserv class, so a null
     * here means the network is disabled. It is also the context passed to
     * PurchaseManager.reportAdIncome when a reward is granted.
     */
    Activity m_activity;

    /**
     * Dialog texts for the success channel, saved by loadSuccessAd with null turned into an empty
     * string.
     */
    String m_strSuccessAchievement;
    String m_strSuccessReward;
    boolean m_successVideoUsesGameGUI;
    /**
     * True while a success load waits for the first ad-state event; reportInterstitialAsReady or
     * reportInterstitialAsUnavailable answers it and clears it.
     */
    boolean m_successLoadPending;
    String m_successTags = "short";
    /**
     * A new tracker is made by each loadSuccessAd, and later present, success, grant and fail
     * events for this channel are logged against it; it is null before the first load.
     */
    ImpressionTracker m_successImpressionTracker = null;

    /**
     * Helper channel texts saved by loadHelperAd; the caption, reward and button label feed the
     * helper dialog.
     */
    String m_strHelperCaption;
    String m_strHelperEnticeText;
    String m_strHelperReward;
    String m_strHelperButtonLabel;
    boolean m_helperVideoUsesGameGUI;
    /**
     * Pending flag for the helper channel, with the same lifecycle as m_successLoadPending.
     */
    boolean m_helperLoadPending;
    String m_helperTags = "short";
    ImpressionTracker m_helperImpressionTracker = null;

    /**
     * Neutral channel caption and body, shown unchanged in the neutral dialog.
     */
    String m_strNeutralCaption;
    String m_strNeutralBody;
    boolean m_neutralVideoUsesGameGUI;
    /**
     * Pending flag for the neutral channel, with the same lifecycle as m_successLoadPending.
     */
    boolean m_neutralLoadPending;
    String m_neutralTags = "short";
    ImpressionTracker m_neutralImpressionTracker = null;

    /**
     * Holds one ad state shared by all three channels. Until the first PRELOAD_READY or AD_FAILED,
     * m_interstitialStateKnown is false, so loads are queued as pending and shows fail. After
     * that, m_interstitialReady tells whether the one rewarded ad can be shown.
     */
    boolean m_interstitialStateKnown;
    boolean m_interstitialReady;

    /**
     * Set just before a show, so that later Aerserv events (dismiss, reward, fail) go to the right
     * channel's listener and tracker. It is reset to None when the ad is dismissed, so events after
     * a finished show route to no channel.
     */
    RewardNetwork.ChannelType m_showingAs = ChannelType.None;

    @Override
    public String name() {
        // This value is passed to AdsorbEvent.logImpression as the network name for every
        // channel's tracker.
        return "aerserv";
    }

    @Override
    public String type(ChannelType channel) {
        return "video";
    }

    /**
     * Returns true when the channel does not use the game's own GUI. Neutral and Helper read their
     * own flags, and any other value, None included, falls back to the success flag. For example,
     * loadHelperAd with useGameGUI false makes providesGUI(Helper) true.
     */
    @Override
    public boolean providesGUI(ChannelType channel) {
        return (channel == ChannelType.Neutral ? !m_neutralVideoUsesGameGUI :
                (channel == ChannelType.Helper ? !m_helperVideoUsesGameGUI : !m_successVideoUsesGameGUI));
    }

    /**
     * Unlike providesGUI, a channel other than the three named ones, such as None, gets an empty
     * string here.
     */
    @Override
    public String tags(ChannelType channel) {
        return (channel == ChannelType.Success ? m_successTags :
                (channel == ChannelType.Helper ? m_helperTags :
                        (channel == ChannelType.Neutral ? m_neutralTags : "")));
    }

    @Override
    public void onCreate(Activity activity)
    {
        Log.d(CLASS_TAG, "onCreate");

        // extract app id
        int numAppId = 0;
        // If the manifest has no meta-data, app.metaData is null and the getInt call throws; the
        // empty catch then leaves numAppId at 0.
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            Bundle bundle = app.metaData;
            numAppId = bundle.getInt("fgl.aerserv.appId", 0);
        } catch (Exception e) {} // forget it

        // When the Perk achievement class is present, this branch only logs, so m_configured stays
        // false and every load reports its channel as unavailable.
        if(numAppId != 0 && AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.PerkAchievementNetwork")){
            Log.d(CLASS_TAG, "disabled due to including Perk that also uses Aerserv");
        }
        // does Aerser SDK classes appear present and appId available?
        else if(numAppId != 0 && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAerserv")) {

            // Only this branch sets m_activity and m_configured, which the load methods test
            // before doing anything else.
            m_activity = activity;
            m_configured = true;

            try {
                Log.d(CLASS_TAG, "initialize Aerserv for rewarded videos");
                // Initialization comes before listener registration, so an exception in init skips
                // both the listener and m_ready.
                AdAerserv.init(activity);

                // One listener serves all three channels; show results are routed by m_showingAs,
                // and readiness events go through the shared report methods.
                AdAerserv.setRewardedListener(new AdAerserv.AerservRewardedListener() {
                    @Override
                    public void onAerServEvent(AerServEvent event, List<Object> args) {
                        Log.d(CLASS_TAG, "onAerServEvent: " + event);
                        switch (event) {
                            case PRELOAD_READY:
                                Log.d(CLASS_TAG, "rewarded ad is available");
                                // Records the shared ad as ready and answers every channel whose
                                // load was pending.
                                reportInterstitialAsReady();
                                break;
                            // Dismiss and completion are handled alike. If the SDK sends completion
                            // before dismiss for one view, the channel's dismiss callback and
                            // success event fire twice.
                            case AD_DISMISSED:
                            case AD_COMPLETED:
                                Log.d(CLASS_TAG, "ad dismissed");
                                // The lock is held because m_showingAs and the channel trackers
                                // are also written by the show dialogs' Ok runnables.
                                synchronized (FGLReceiver.mSync) {
                                    switch (m_showingAs) {
                                        case Success:
                                            AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
                                            if (m_listener != null) m_listener.successVideoDismissed(AerservRewardNetwork.this);
                                            break;
                                        case Helper:
                                            AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
                                            if (m_listener != null) m_listener.helperVideoDismissed(AerservRewardNetwork.this);
                                            break;
                                        case Neutral:
                                            AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
                                            if (m_listener != null) m_listener.neutralVideoDismissed(AerservRewardNetwork.this);
                                            break;
                                    }
                                    // Only a dismissal clears m_showingAs. A completion leaves it
                                    // set, so a dismissal that follows still reaches the same
                                    // channel.
                                    if (event == AerServEvent.AD_DISMISSED) m_showingAs = ChannelType.None;
                                }
                                break;
                            case VC_REWARDED:
                                // A grant goes to whichever channel is showing, and nothing
                                // happens when m_showingAs is None.
                                Log.d(CLASS_TAG, "grant reward");
                                synchronized (FGLReceiver.mSync) {
                                    switch (m_showingAs) {
                                        case Success:
                                            if (m_listener != null) m_listener.successVideoRewardGranted(AerservRewardNetwork.this);
                                            AdsorbEvent.logEvent(m_successImpressionTracker, "reward_grant");
                                            // The same fixed amount, 0.05, is reported as ad
                                            // income for every grant, whatever the channel.
                                            PurchaseManager.reportAdIncome(m_activity, 0.05);
                                            break;
                                        case Helper:
                                            if (m_listener != null) m_listener.helperVideoRewardGranted(AerservRewardNetwork.this);
                                            AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_grant");
                                            PurchaseManager.reportAdIncome(m_activity, 0.05);
                                            break;
                                        case Neutral:
                                            if (m_listener != null) m_listener.neutralVideoRewardGranted(AerservRewardNetwork.this);
                                            AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_grant");
                                            PurchaseManager.reportAdIncome(m_activity, 0.05);
                                            break;
                                    }
                                }
                                break;

                            // A failure is first reported as a show failure for the channel being
                            // shown, if any. It then marks the ad unavailable, which also answers
                            // any pending loads.
                            case AD_FAILED:
                                Log.d(CLASS_TAG, "rewarded ad not available");
                                synchronized (FGLReceiver.mSync) {
                                    switch (m_showingAs) {
                                        case Success:
                                            if (m_listener != null) m_listener.successVideoFailed(AerservRewardNetwork.this);
                                            AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
                                            break;
                                        case Helper:
                                            if (m_listener != null) m_listener.helperVideoFailed(AerservRewardNetwork.this);
                                            AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
                                            break;
                                        case Neutral:
                                            if (m_listener != null) m_listener.neutralVideoFailed(AerservRewardNetwork.this);
                                            AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
                                            break;
                                    }
                                }
                                // Called after the lock is released;
                                // reportInterstitialAsUnavailable takes FGLReceiver.mSync itself.
                                reportInterstitialAsUnavailable();
                                break;
                        }
                    }
                });
                // Reached only when init and listener registration did not throw, so m_ready also
                // shows that the SDK calls above succeeded.
                synchronized (FGLReceiver.mSync) {
                    m_ready = true;
                    Log.d(CLASS_TAG, "Aerserv rewarded ads ready");
                }
            } catch (Exception e) {
                // m_configured is already true at this point, so loads still run and wait for
                // ad-state events, but shows fail because m_ready stays false.
                Log.d(CLASS_TAG, "exception while initializing Aerserv for rewarded ads: " + e.toString());
            }
        }
    }

    /**
     * The lifecycle hooks below keep no state for this network and do nothing.
     */
    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(CLASS_TAG, "onActivityResult");
    }

    @Override
    public boolean onBackPressed(Activity activity)
    {
        Log.d(CLASS_TAG, "onBackPressed");
        // Returning false leaves the back press unconsumed by this network.
        return false;
    }

    @Override
    public void setListener(RewardNetworkListener listener)
    {
        // A plain assignment made outside FGLReceiver.mSync; the new listener receives every
        // callback made after this point.
        m_listener = listener;
    }

    @Override
    public void loadSuccessAd(Activity activity, String strAchievement, String strReward, boolean useGameGUI)
    {
        synchronized (FGLReceiver.mSync) {
            // Without configuration the listener hears unavailable at once, and no tracker is
            // made.
            if (!m_configured || m_activity == null) {
                if (m_listener != null) {
                    Log.d(CLASS_TAG, "loadSuccessAd: not configured");
                    m_listener.successVideoUnavailable(this);
                }
                return;
            }

            m_strSuccessAchievement = strAchievement ;
            if (m_strSuccessAchievement == null) m_strSuccessAchievement = "";
            m_strSuccessReward = strReward;
            if (m_strSuccessReward == null) m_strSuccessReward = "";
            m_successVideoUsesGameGUI = useGameGUI;
            // Each load replaces the previous tracker, so display and grant events log against the
            // most recent load.
            m_successImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

            // Once the state is known, the answer is given now and any older pending flag is
            // cleared, so reportInterstitialAsReady or reportInterstitialAsUnavailable will not
            // send this channel a second answer.
            if (m_interstitialStateKnown) {
                m_successLoadPending = false;
                if (m_interstitialReady) {
                    Log.d(CLASS_TAG, "loadSuccessAd: video ready");
                    if (m_listener != null) m_listener.successVideoReady(this);
                } else {
                    Log.d(CLASS_TAG, "loadSuccessAd: video not ready");
                    if (m_listener != null) m_listener.successVideoUnavailable(this);
                    AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
                }
            } else {
                Log.d(CLASS_TAG, "wait on service to load success video");
                m_successLoadPending = true;
            }
        }
    }

    @Override
    public void showSuccessAd(final Activity activity, final String tag) {

        synchronized (FGLReceiver.mSync) {

            if (!m_ready || !m_interstitialStateKnown || !m_interstitialReady || activity == null) {
                Log.d(CLASS_TAG, "showSuccessAd: not configured");
                if (m_listener != null) {
                    m_listener.successVideoFailed(this);
                }
                return;
            }

            // present Ok/No choice to user and show video if Ok pressed
            AdsorbUtils.showRewardedAdDialog(
                    activity, m_strSuccessAchievement,
                    "Want " + m_strSuccessReward + "? Watch a short video and it is yours.",
                    "Ok",
                    new Runnable() {
                        @Override
                        public void run() {
                            // The Ok runnable runs later, after the dialog is answered, so it
                            // takes the lock again before changing shared state.
                            synchronized (FGLReceiver.mSync) {
                                try {
                                    AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_present", tag);
                                    // Set before showRewardedAd so that events fired during or
                                    // after the call are routed to the success channel.
                                    m_showingAs = ChannelType.Success;
                                    boolean bSuccess = AdAerserv.showRewardedAd(activity);
                                    // A false return is reported as a failure. m_showingAs keeps
                                    // the value Success until a dismissal clears it.
                                    if (!bSuccess) {
                                        m_listener.successVideoFailed(AerservRewardNetwork.this);
                                    }
                                } catch (Exception e) {
                                    Log.d(CLASS_TAG, "showSuccessAd: exception attempting to show video: " + e.toString());
                                    if (m_listener != null) {
                                        m_listener.successVideoFailed(AerservRewardNetwork.this);
                                    }
                                }
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.e(CLASS_TAG, "user opted out");
                            if (m_listener != null) {
                                m_listener.successVideoFailed(AerservRewardNetwork.this);
                            }
                        }
                    }, m_successVideoUsesGameGUI);
        }
    }

    @Override
    public void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean useGameGUI)
    {
        synchronized (FGLReceiver.mSync) {
            if (!m_configured || m_activity == null) {
                if (m_listener != null) {
                    Log.d(CLASS_TAG, "loadHelperAd: not configured");
                    m_listener.helperVideoUnavailable(this);
                }
                return;
            }

            m_strHelperCaption = strCaption;
            if (m_strHelperCaption == null) m_strHelperCaption = "";
            m_strHelperEnticeText = strEnticeText;
            if (m_strHelperEnticeText == null) m_strHelperEnticeText = "";
            m_strHelperReward = strReward;
            if (m_strHelperReward == null) m_strHelperReward = "";
            m_strHelperButtonLabel = strButtonLabel;
            if (m_strHelperButtonLabel == null) m_strHelperButtonLabel = "";
            m_helperVideoUsesGameGUI = useGameGUI;
            m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

            if (m_interstitialStateKnown) {
                m_helperLoadPending = false;
                if (m_interstitialReady) {
                    Log.d(CLASS_TAG, "loadHelperAd: video ready");
                    if (m_listener != null) m_listener.helperVideoReady(this);
                } else {
                    Log.d(CLASS_TAG, "loadHelperAd: video not ready");
                    if (m_listener != null) m_listener.helperVideoUnavailable(this);
                    AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
                }
            } else {
                Log.d(CLASS_TAG, "wait on service to load helper video");
                m_helperLoadPending = true;
            }
        }
    }

    @Override
    public void showHelperAd(final Activity activity, final String tag)
    {
        synchronized (FGLReceiver.mSync) {
            if (!m_ready || !m_interstitialStateKnown || !m_interstitialReady || activity == null) {
                Log.d(CLASS_TAG, "showHelperAd: not configured");
                if (m_listener != null) {
                    m_listener.helperVideoFailed(this);
                }
                return;
            }

            // present Ok/No choice to user and show video if Ok pressed
            AdsorbUtils.showRewardedAdDialog(
                    activity, m_strHelperCaption,
                    "Watch a short video and get " + m_strHelperReward + "!",
                    m_strHelperButtonLabel,
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (FGLReceiver.mSync) {
                                try {
                                    AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_present", tag);
                                    // Set before showing so the SDK events that follow are routed
                                    // to the helper channel.
                                    m_showingAs = ChannelType.Helper;
                                    boolean bSuccess = AdAerserv.showRewardedAd(activity);
                                    if (!bSuccess) {
                                        m_listener.helperVideoFailed(AerservRewardNetwork.this);
                                    }
                                } catch (Exception e) {
                                    Log.d(CLASS_TAG, "showHelperAd: exception attempting to show video: " + e.toString());
                                    if (m_listener != null) {
                                        m_listener.helperVideoFailed(AerservRewardNetwork.this);
                                    }
                                }
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.e(CLASS_TAG, "user opted out");
                            if (m_listener != null) {
                                m_listener.helperVideoFailed(AerservRewardNetwork.this);
                            }
                        }
                    }, m_helperVideoUsesGameGUI);
        }
    }

    @Override
    public void loadNeutralAd(Activity activity, String strCaption, String strBody, boolean useGameGUI)
    {
        synchronized (FGLReceiver.mSync) {
            if (!m_configured || m_activity == null) {
                if (m_listener != null) {
                    Log.d(CLASS_TAG, "loadNeutralAd: not configured");
                    m_listener.neutralVideoUnavailable(this);
                }
                return;
            }

            m_strNeutralCaption = strCaption;
            if (m_strNeutralCaption == null) m_strNeutralCaption = "";
            m_strNeutralBody = strBody;
            if (m_strNeutralBody == null) m_strNeutralBody = "";
            m_neutralVideoUsesGameGUI = useGameGUI;
            m_neutralImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

            if (m_interstitialStateKnown) {
                m_neutralLoadPending = false;
                if (m_interstitialReady) {
                    Log.d(CLASS_TAG, "loadNeutralAd: video ready");
                    if (m_listener != null) m_listener.neutralVideoReady(this);
                } else {
                    Log.d(CLASS_TAG, "loadNeutralAd: video not ready");
                    if (m_listener != null) m_listener.neutralVideoUnavailable(this);
                    AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
                }
            } else {
                Log.d(CLASS_TAG, "wait on service to load neutral video");
                m_neutralLoadPending = true;
            }
        }
    }

    @Override
    public void showNeutralAd(final Activity activity, final String tag)
    {
        synchronized (FGLReceiver.mSync) {
            if (!m_ready || !m_interstitialStateKnown || !m_interstitialReady || activity == null) {
                Log.d(CLASS_TAG, "showNeutralAd: not configured");
                if (m_listener != null) {
                    m_listener.neutralVideoFailed(this);
                }
                return;
            }

            // present Ok/No choice to user and show video if Ok pressed
            AdsorbUtils.showRewardedAdDialog(
                    activity, m_strNeutralCaption, m_strNeutralBody, "Ok",
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (FGLReceiver.mSync) {
                                try {
                                    AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_present", tag);
                                    // Set before showing so later dismiss, grant and fail events
                                    // go to the neutral callbacks.
                                    m_showingAs = ChannelType.Neutral;
                                    boolean bSuccess = AdAerserv.showRewardedAd(activity);
                                    if (!bSuccess) {
                                        m_listener.neutralVideoFailed(AerservRewardNetwork.this);
                                    }
                                } catch (Exception e) {
                                    Log.d(CLASS_TAG, "showNeutralAd: exception attempting to show video: " + e.toString());
                                    if (m_listener != null) {
                                        m_listener.neutralVideoFailed(AerservRewardNetwork.this);
                                    }
                                }
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.e(CLASS_TAG, "user opted out");
                            if (m_listener != null) {
                                m_listener.neutralVideoFailed(AerservRewardNetwork.this);
                            }
                        }
                    }, m_neutralVideoUsesGameGUI);
        }
    }

    /**
     * Called for PRELOAD_READY. It marks the shared ad known and ready, then gives each pending
     * channel one ready callback and clears its flag. Loads made afterwards answer ready directly.
     */
    void reportInterstitialAsReady()
    {
        synchronized (FGLReceiver.mSync) {

            m_interstitialStateKnown = true;
            m_interstitialReady = true;

            // The channels are answered in a fixed order: success, helper, neutral. Each is
            // answered only if its load is still pending.
            if (m_successLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: success video ready");
                m_successLoadPending = false;
                if (m_listener != null) m_listener.successVideoReady(this);
            }

            if (m_helperLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: helper video ready");
                m_helperLoadPending = false;
                if (m_listener != null) m_listener.helperVideoReady(this);
            }

            if (m_neutralLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: neutral video ready");
                m_neutralLoadPending = false;
                if (m_listener != null) m_listener.neutralVideoReady(this);
            }
        }
    }

    /**
     * Called for AD_FAILED. It marks the shared ad known but not ready, so later loads answer
     * unavailable at once and shows fail until the next PRELOAD_READY.
     */
    void reportInterstitialAsUnavailable()
    {
        synchronized (FGLReceiver.mSync) {

            m_interstitialStateKnown = true;
            m_interstitialReady = false;

            // Each pending channel gets an unavailable callback and a display_fail event on its
            // own tracker, which matches what a load does when it finds the ad already
            // unavailable.
            if (m_successLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: success video unavailable");
                m_successLoadPending = false;
                if (m_listener != null) m_listener.successVideoUnavailable(this);
                AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
            }

            if (m_helperLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: helper video unavailable");
                m_helperLoadPending = false;
                if (m_listener != null) m_listener.helperVideoUnavailable(this);
                AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
            }

            if (m_neutralLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: neutral video unavailable");
                m_neutralLoadPending = false;
                if (m_listener != null) m_listener.neutralVideoUnavailable(this);
                AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
            }
        }
    }
}
