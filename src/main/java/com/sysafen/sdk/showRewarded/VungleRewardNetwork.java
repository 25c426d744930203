/*
 * Adapts the Vungle video SDK to the RewardNetwork interface through three channels, Success,
 * Helper and Neutral, which share one playable-ad state. onCreate reads a publisher key and a
 * mediation flag from the manifest metadata, initializes the SDK below API 21 and registers an
 * event listener that feeds the shared state. Each load call stores its channel's dialog text and
 * a new impression tracker. It then answers at once from the shared state, or marks the channel
 * pending until reportInterstitialAsReady or reportInterstitialAsUnavailable answers it. Each show
 * call passes accept and decline Runnables to AdsorbUtils.showRewardedAdDialog; accepting records
 * m_showingAs and plays the ad, so the SDK callbacks can route end, failure and reward events to
 * that channel under the FGLReceiver.mSync lock.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleRewardNetwork implements RewardNetwork
{
    private static final String CLASS_TAG        = "FGLSDK::VungleRewardNetwork";

    /**
     * Set true in onCreate only when a publisher key is present and the mediation flag is off,
     * then reset to false on API 21 and above; every load call needs it, together with a non-null
     * m_activity, to do anything beyond reporting unavailable.
     */
    boolean m_configured;
    Activity m_activity;
    /**
     * Becomes true only after SDK init, listener registration and the global config have all
     * succeeded; onPause, onResume and every show call check it, so a failed or skipped init makes
     * them no-ops or failures.
     */
    boolean m_ready;
    String m_publisherKey; // passed to the Vungle SDK in onCreate

    // Separate state for each channel.
    RewardNetworkListener m_listener;
    /**
     * Each flag is written by its channel's load call, inverted by providesGUI and passed as the
     * last argument to the dialog helper in the matching show call.
     */
    boolean m_neutralVideoUsesGameGUI;
    boolean m_successVideoUsesGameGUI;
    boolean m_helperVideoUsesGameGUI;
    /**
     * The dialog strings below are filled by the load calls, which replace null with "", and are
     * read later by the show calls to build the dialog text.
     */
    String m_strSuccessAchievement;
    String m_strSuccessReward;
    String m_strHelperCaption;
    String m_strHelperEnticeText;
    String m_strHelperReward;
    String m_strHelperButtonLabel;
    String m_strNeutralCaption;
    String m_strNeutralBody;

    /**
     * No shown code reassigns these, so tags() always gives "short" for the three real channels.
     */
    String m_successTags = "short";
    String m_helperTags = "short";
    String m_neutralTags = "short";

    /**
     * Each load call replaces its channel's tracker with a new impression, so all later events for
     * that channel, including SDK callbacks, are logged against the most recent load; each tracker
     * stays null until its first load.
     */
    ImpressionTracker m_successImpressionTracker = null;
    ImpressionTracker m_helperImpressionTracker = null;
    ImpressionTracker m_neutralImpressionTracker = null;

    // A single ready state shared by all channels; pending channels are
    // notified once it becomes known.
    boolean m_interstitialStateKnown;
    /**
     * Only meaningful while m_interstitialStateKnown is true; both are set together by the two
     * report methods and cleared together when the SDK reports the ad not playable.
     */
    boolean m_interstitialReady;

    // set right before a video is played
    ChannelType m_showingAs = RewardNetwork.ChannelType.None;

    // delay reporting whether a particular channel is loaded, until the
    // shared state is known
    boolean m_successLoadPending;
    boolean m_helperLoadPending;
    boolean m_neutralLoadPending;

    /**
     * Also passed to AdsorbEvent.logImpression as the network name for every channel's tracker.
     */
    public String name()
    {
        return "vungle";
    }

    /**
     * Same value for every channel, including None.
     */
    public String type(ChannelType ct)
    {
        return "video";
    }

    // The channel provides its own GUI unless the game's GUI is used for it.
    public boolean providesGUI(ChannelType channelType)
    {
        // Starts as true, but every branch below overwrites it, so the result is always the
        // inverse of one of the three flags.
        boolean rc = true;

        // Success, None and any other value fall to the final branch and use the success flag; for
        // example, a Helper load with helperVideoUsesGameGUI true makes this return false for
        // Helper.
        if (channelType == ChannelType.Neutral) rc = m_neutralVideoUsesGameGUI ? false : true;
        else if (channelType == ChannelType.Helper) rc = m_helperVideoUsesGameGUI ? false : true;
        else rc = m_successVideoUsesGameGUI ? false : true;

        return rc;
    }

    /**
     * The None channel, and any value not listed, gets an empty tag.
     */
    public String tags(ChannelType channelType)
    {
        // Tags are hardcoded to 'short'.
        return ( channelType == ChannelType.Success ? m_successTags :
                 channelType == ChannelType.Helper ? m_helperTags :
                 channelType == ChannelType.Neutral ? m_neutralTags :
                 "" );
    }

    public void onCreate(Activity activity)
    {
        Log.d(CLASS_TAG, "onCreate");

        // Reset first so that a failed metadata lookup leaves the key null and onCreate takes the
        // not-configured branch.
        m_publisherKey = null;
        boolean bHeyzapMediationEnabled = false;
        // Any exception from the lookup is swallowed, including the NullPointerException thrown
        // when the application declares no meta-data and metaData is null; the key then stays
        // null.
        try {
            ApplicationInfo ai2 = activity.getPackageManager().getApplicationInfo( activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES );
            m_publisherKey = ai2.metaData.getString("fgl.vungle.rewarded_publisher_key");
            // An absent mediation flag reads as false, so only an explicit true makes this adapter
            // back off.
            bHeyzapMediationEnabled = ai2.metaData.getBoolean("fgl.heyzap.mediation", false);
        }
        catch (Exception e) {};

        // Both conditions must hold: with the mediation flag true, the adapter stays unconfigured
        // even when a key is present.
        if (m_publisherKey != null && !bHeyzapMediationEnabled)
        {
            // m_activity is stored before the version check, so on API 21 and above it is set
            // while m_configured ends up false.
            m_activity = activity;
            m_configured = true;

            Log.d(CLASS_TAG, "IDs found");
            try {

                // On API 21 and above the network is marked not configured and m_ready stays false.
                // Load calls then answer unavailable at once, as no listener is registered that
                // could resolve the shared state, and show calls fail.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Log.d(CLASS_TAG, "not supported on Android version " + android.os.Build.VERSION.SDK_INT);
                    m_configured = false;
                    return;
                }

                Log.d(CLASS_TAG, "initialize Vungle for rewarded videos");
                VunglePub vunglePub = VunglePub.getInstance();
                // The activity and publisher key reach the SDK here; everything that follows
                // depends on this call not throwing.
                vunglePub.init(m_activity, m_publisherKey);

                vunglePub.setEventListeners(new EventListener() {
                        // A true value answers all pending loads as ready. A false value makes the
                        // shared state unknown, so later loads go pending and show calls fail
                        // until the SDK reports a change again.
                        public void onAdPlayableChanged(final boolean isAdPlayable)
                        {
                            Log.d(CLASS_TAG, "onAdPlayableChanged, isAdPlayable: " + isAdPlayable);
                            if (isAdPlayable)
                            {
                                Log.d(CLASS_TAG, "rewarded ad is available");
                                reportInterstitialAsReady();
                            }
                            else
                            {
                                m_interstitialStateKnown = false;
                                m_interstitialReady = false;
                            }
                        }

                        // The same SDK signal means different things depending on m_showingAs:
                        // during a show it fails that channel's video, otherwise it resolves the
                        // shared state as unavailable.
                        public void onAdUnavailable(final String reason)
                        {
                            Log.d(CLASS_TAG, "onAdUnavailable with reason: "+ reason);
                            // Taken so that m_showingAs and the pending flags are read under the
                            // same lock that the load and show calls write them under.
                            synchronized (FGLReceiver.mSync) {
                                // If we are in the middle of showing, this path should be treated as a failure -- after all, an ad is being displayed.
                                switch (m_showingAs) {
                                case Success:
                                    if (m_listener != null)
                                        m_listener.successVideoFailed(VungleRewardNetwork.this);
                                    AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail","Unavailable");
                                    break;
                                case Helper:
                                    if (m_listener != null)
                                        m_listener.helperVideoFailed(VungleRewardNetwork.this);
                                    AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail","Unavailable");
                                    break;
                                case Neutral:
                                    if (m_listener != null)
                                        m_listener.neutralVideoFailed(VungleRewardNetwork.this);
                                    AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail","Unavailable");
                                    break;
                                default:
                                    // Not showing: the shared state becomes unavailable.
                                    reportInterstitialAsUnavailable();
                                    break;
                                }
                            }
                        }

                        public void onAdStart()
                        {
                            Log.d(CLASS_TAG, "onAdStart");
                        }

                        // Dismisses the channel that was playing and logs its display success,
                        // then clears m_showingAs.
                        public void onAdEnd(final boolean wasCallToActionClicked)
                        {
                            Log.d(CLASS_TAG, "onAdEnd");
                            synchronized (FGLReceiver.mSync) {
                                switch (m_showingAs) {
                                case Success:
                                    AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
                                    if (m_listener != null)
                                        m_listener.successVideoDismissed(VungleRewardNetwork.this);
                                    break;
                                case Helper:
                                    AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
                                    if (m_listener != null)
                                        m_listener.helperVideoDismissed(VungleRewardNetwork.this);
                                    break;
                                case Neutral:
                                    AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
                                    if (m_listener != null)
                                        m_listener.neutralVideoDismissed(VungleRewardNetwork.this);
                                    break;
                                }
                                // Resetting to None sends a later onAdUnavailable to the default
                                // branch, which updates the shared state, instead of failing a
                                // video that has already finished.
                                m_showingAs = ChannelType.None;
                            }
                        }

                        // Rewards are granted only for a completed view; a view that ends early
                        // still reaches onAdEnd but grants nothing here.
                        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis)
                        {
                            Log.d(CLASS_TAG, "onVideoView isCompletedView: "+ isCompletedView);
                            // When m_showingAs is None, no case matches and no reward or income is
                            // reported.
                            if (isCompletedView)
                            {
                                synchronized (FGLReceiver.mSync) {
                                    switch (m_showingAs) {
                                    case Success:
                                        if(m_listener != null)
                                            m_listener.successVideoRewardGranted(VungleRewardNetwork.this);
                                        AdsorbEvent.logEvent(m_successImpressionTracker, "reward_grant");
                                        // Each of the three channels reports the same income
                                        // amount for a completed view.
                                        PurchaseManager.reportAdIncome(m_activity, 0.05);
                                        break;
                                    case Helper:
                                        if(m_listener != null)
                                            m_listener.helperVideoRewardGranted(VungleRewardNetwork.this);
                                        AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_grant");
                                        PurchaseManager.reportAdIncome(m_activity, 0.05);
                                        break;
                                    case Neutral:
                                        if(m_listener != null)
                                            m_listener.neutralVideoRewardGranted(VungleRewardNetwork.this);
                                        AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_grant");
                                        PurchaseManager.reportAdIncome(m_activity, 0.05);
                                        break;
                                    }
                                }
                            }
                        }
                    });

                // Reward only if the video is completed.
                AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
                // These global settings match the per-play AdConfig that each show call builds, so
                // both paths play with sound and as incentivized.
                globalAdConfig.setSoundEnabled(true);
                globalAdConfig.setIncentivized(true);

                // m_ready is set under the lock so that show calls see it together with the shared
                // state.
                synchronized (FGLReceiver.mSync) {
                    m_ready = true;
                    Log.d(CLASS_TAG, "Vungle initialized and ready");
                    // Queries the SDK directly so the shared state can become ready without
                    // waiting for a change callback; if no ad is playable, the state stays unknown
                    // and loads wait as pending.
                    if (vunglePub.isAdPlayable())
                        reportInterstitialAsReady();
                }
            }
            catch (java.lang.Exception e) {
                // Any failure during init leaves m_ready false while m_configured stays true, so
                // later loads wait as pending and show calls fail.
                Log.d(CLASS_TAG, "exception while initializing Vungle: " + e.toString());
            }
        }
        else
            Log.d(CLASS_TAG, bHeyzapMediationEnabled ? "backing off due to Heyzap mediation" : "missing rewarded publisher key, not configured");
    }

    public void onDestroy(Activity activity)
    {
    }

    public void onPause(Activity activity)
    {
        // Skipped until init has succeeded, so the SDK singleton only receives lifecycle calls
        // after init has been called on it.
        if (!m_ready) return;
        Log.d(CLASS_TAG, "onPause");
        VunglePub.getInstance().onPause();
    }

    public void onResume(Activity activity)
    {
        // Same guard as onPause, keeping pause and resume calls balanced.
        if (!m_ready) return;
        Log.d(CLASS_TAG, "onResume");
        VunglePub.getInstance().onResume();
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig)
    {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        Log.d(CLASS_TAG, "onActivityResult");
    }

    public boolean onBackPressed(Activity activity)
    {
        Log.d(CLASS_TAG, "onBackPressed");
        // Returning false leaves the back press unhandled by this network.
        return false;
    }

    /**
     * Every callback checks the listener for null when it fires, so a listener set after a pending
     * load still receives that load's answer, and a null listener silences all callbacks.
     */
    public void setListener(RewardNetworkListener listener)
    {
        m_listener = listener;
    }

    public void loadSuccessAd(Activity activity, String strAchievement, String strReward, boolean successVideoUsesGameGUI)
    {
        // The whole load runs under the shared lock so the state check and the pending flag cannot
        // interleave with the SDK callbacks.
        synchronized (FGLReceiver.mSync) {
            if ( m_configured && m_activity != null ) {
                // Null texts become "" so the show call always builds its dialog from non-null
                // strings.
                m_strSuccessAchievement = strAchievement; if ( m_strSuccessAchievement == null ) m_strSuccessAchievement = "";
                m_strSuccessReward = strReward; if ( m_strSuccessReward == null ) m_strSuccessReward = "";

                m_successVideoUsesGameGUI = successVideoUsesGameGUI;

                // A new tracker is created on every load; an earlier pending load that is answered
                // later logs its events against this newer tracker.
                m_successImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

                // Answer from the shared state if known, otherwise wait for it.
                if (m_interstitialStateKnown) {
                    // Cleared in case an earlier load left this channel pending, so a known state
                    // answers the channel once, here.
                    m_successLoadPending = false;
                    if (m_interstitialReady) {
                        Log.d(CLASS_TAG, "loadSuccessAd: video ready");
                        if (m_listener != null)
                            m_listener.successVideoReady(this);
                    } else {
                        Log.d(CLASS_TAG, "loadSuccessAd: video not ready");
                        if (m_listener != null)
                            m_listener.successVideoUnavailable(this);
                        // Only the unavailable branch logs a failure event; a ready answer logs
                        // nothing until the video is presented.
                        AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail","Unavailable");
                    }
                } else {
                    Log.d(CLASS_TAG, "wait on service to load success video");
                    // Answered later, exactly once, by whichever report method runs first.
                    m_successLoadPending = true;
                }
            } else {
                // Without a configuration no tracker is created and nothing is logged, so an
                // unconfigured network leaves only the listener call.
                if (m_listener != null) {
                    Log.d(CLASS_TAG, "loadSuccessAd: not configured");
                    m_listener.successVideoUnavailable(this);
                }
            }
        }
    }

    public void showSuccessAd(Activity activity, final String tag)
    {
        synchronized (FGLReceiver.mSync) {
            // Only show when we know the video is pre-cached.
            if ( m_ready && m_interstitialStateKnown && m_interstitialReady && activity != null ) {
                // For a reward of "50 coins" the body reads "Want 50 coins? Watch a short video
                // and it is yours.", and the button is always "Ok".
                AdsorbUtils.showRewardedAdDialog (
                                                                       activity,
                                                                       m_strSuccessAchievement,
                                                                       "Want " + m_strSuccessReward + "? Watch a short video and it is yours.",
                                                                       "Ok",
                                                                       new Runnable() {
                                                                               // The accept action locks again because it runs when
                                                                               // the helper invokes it, after the lock taken by
                                                                               // showSuccessAd has been released.
                                                                               public void run() {
                                                                                   synchronized (FGLReceiver.mSync) {
                                                                                       try {
                                                                                           // Log the presentation before playing the video.
                                                                                           AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_present",tag);
                                                                                           // Set before playAd so that SDK callbacks fired
                                                                                           // during playback route to the Success channel.
                                                                                           m_showingAs = ChannelType.Success;
                                                                                           AdConfig overrideConfig = new AdConfig();
                                                                                           overrideConfig.setIncentivized(true);
                                                                                           overrideConfig.setSoundEnabled(true);
                                                                                           // Each channel plays with its own placement name and
                                                                                           // per-play config, which sits on top of the global
                                                                                           // config set in onCreate.
                                                                                           overrideConfig.setPlacement("Success");
                                                                                           VunglePub.getInstance().playAd(overrideConfig);
                                                                                       }
                                                                                       catch (Exception ex) {
                                                                                           // If playAd throws, m_showingAs stays Success, and
                                                                                           // the listener is told the video failed.
                                                                                           Log.d(CLASS_TAG, "showSuccessAd: exception attempting to show video: " + ex.toString());
                                                                                           if (m_listener != null) m_listener.successVideoFailed(VungleRewardNetwork.this);
                                                                                       }
                                                                                   }
                                                                               }
                                                                       },
                                                                       new Runnable() {
                                                                               public void run() {
                                                                                   // Declining reports a failure to the listener but
                                                                                   // logs no event to the impression tracker.
                                                                                   Log.e(CLASS_TAG, "user opted out");
                                                                                   if(m_listener != null)
                                                                                       m_listener.successVideoFailed(VungleRewardNetwork.this);
                                                                               }
                                                                       },
                                                                       m_successVideoUsesGameGUI
                                                                       );
            } else {
                // Reached when init did not succeed, when the shared state is unknown or
                // unavailable, or when activity is null; every one of these reports a failed
                // video.
                Log.d(CLASS_TAG, "showSuccessAd: not configured");
                if(m_listener != null)
                    m_listener.successVideoFailed(this);
            }
        }
    }

    public void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean helperVideoUsesGameGUI)
    {
        // Same flow as loadSuccessAd, with four dialog strings and the helper tracker and pending
        // flag.
        synchronized (FGLReceiver.mSync) {
            if (m_configured && m_activity != null) {
                m_strHelperCaption = strCaption; if (m_strHelperCaption == null) m_strHelperCaption = "";
                m_strHelperEnticeText = strEnticeText; if (m_strHelperEnticeText == null) m_strHelperEnticeText = "";
                m_strHelperReward = strReward; if (m_strHelperReward == null) m_strHelperReward = "";
                m_strHelperButtonLabel = strButtonLabel; if (m_strHelperButtonLabel == null) m_strHelperButtonLabel = "";

                m_helperVideoUsesGameGUI = helperVideoUsesGameGUI;

                // Replaces the helper tracker, so events from any earlier pending helper load are
                // logged here.
                m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

                // Answer from the shared state if known, otherwise wait for it.
                if (m_interstitialStateKnown) {
                    // Clearing the flag stops a later report method from answering this channel a
                    // second time.
                    m_helperLoadPending = false;
                    if (m_interstitialReady) {
                        Log.d(CLASS_TAG, "loadHelperAd: video ready");
                        if (m_listener != null)
                            m_listener.helperVideoReady(this);
                    } else {
                        Log.d(CLASS_TAG, "loadHelperAd: video not ready");
                        if (m_listener != null)
                            m_listener.helperVideoUnavailable(this);
                        // As with the other channels, only the unavailable answer logs a failure
                        // event.
                        AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail","Unavailable");
                    }
                } else {
                    Log.d(CLASS_TAG, "wait on service to load helper video");
                    // Waits for reportInterstitialAsReady or reportInterstitialAsUnavailable to
                    // answer the helper channel.
                    m_helperLoadPending = true;
                }
            } else {
                if (m_listener != null) {
                    Log.d(CLASS_TAG, "loadHelperAd: not configured");
                    m_listener.helperVideoUnavailable(this);
                }
            }
        }
    }

    public void showHelperAd(Activity activity, final String tag)
    {
        synchronized (FGLReceiver.mSync) {
            // Only show when we know the video is pre-cached.
            if ( m_ready && m_interstitialStateKnown && m_interstitialReady && activity != null ) {
                // Caption and button label come from loadHelperAd; a reward of "3 hints" gives the
                // body "Watch a short video and get 3 hints!".
                AdsorbUtils.showRewardedAdDialog(
                                                 activity,
                                                 m_strHelperCaption,
                                                 "Watch a short video and get " + m_strHelperReward + "!",
                                                 m_strHelperButtonLabel,
                                                 new Runnable() {
                                                         public void run() {
                                                             synchronized (FGLReceiver.mSync) {
                                                                 try {
                                                                     // Log the presentation before playing the video.
                                                                     AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_present", tag);
                                                                     // Set under the lock before playAd so the SDK
                                                                     // callbacks route to the Helper channel.
                                                                     m_showingAs = ChannelType.Helper;
                                                                     AdConfig overrideConfig = new AdConfig();
                                                                     overrideConfig.setIncentivized(true);
                                                                     overrideConfig.setSoundEnabled(true);
                                                                     overrideConfig.setPlacement("Helper");
                                                                     VunglePub.getInstance().playAd(overrideConfig);
                                                                 }
                                                                 catch (Exception ex) {
                                                                     Log.d(CLASS_TAG, "showHelperAd: exception attempting to show video: " + ex.toString());
                                                                     if (m_listener != null) m_listener.helperVideoFailed(VungleRewardNetwork.this);
                                                                 }
                                                             }
                                                         }
                                                 },
                                                 new Runnable() {
                                                         public void run() {
                                                             // Declining fails the helper video through the
                                                             // listener only, with no tracker event.
                                                             Log.e(CLASS_TAG, "user opted out");
                                                             if(m_listener != null)
                                                                 m_listener.helperVideoFailed(VungleRewardNetwork.this);
                                                         }
                                                 },
                                                 m_helperVideoUsesGameGUI
                                                 );
            } else {
                // Covers the same four failing conditions as showSuccessAd.
                Log.d(CLASS_TAG, "showHelperAd: not configured");
                if(m_listener != null)
                    m_listener.helperVideoFailed(this);
            }
        }
    }

    public void loadNeutralAd(Activity activity, String strCaption, String strBody, boolean neutralVideoUsesGameGUI)
    {
        // Same flow as the other load calls, with a caption and body for the neutral dialog.
        synchronized (FGLReceiver.mSync) {
            if (m_configured && m_activity != null) {
                m_strNeutralCaption = strCaption; if (m_strNeutralCaption == null) m_strNeutralCaption = "";
                m_strNeutralBody = strBody; if (m_strNeutralBody == null) m_strNeutralBody = "";

                m_neutralVideoUsesGameGUI = neutralVideoUsesGameGUI;

                // Each neutral load starts a new impression, which replaces the previous neutral
                // tracker.
                m_neutralImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

                // Answer from the shared state if known, otherwise wait for it.
                if (m_interstitialStateKnown) {
                    // Clears any earlier pending neutral load, since this call answers the channel
                    // directly.
                    m_neutralLoadPending = false;
                    if (m_interstitialReady) {
                        Log.d(CLASS_TAG, "loadNeutralAd: video ready");
                        if (m_listener != null)
                            m_listener.neutralVideoReady(this);
                    } else {
                        Log.d(CLASS_TAG, "loadNeutralAd: video not ready");
                        if (m_listener != null)
                            m_listener.neutralVideoUnavailable(this);
                        AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail","Unavailable");
                    }
                } else {
                    Log.d(CLASS_TAG, "wait on service to load neutral video");
                    // Waits for the shared state; the neutral answer comes from one of the report
                    // methods.
                    m_neutralLoadPending = true;
                }
            } else {
                if (m_listener != null) {
                    Log.d(CLASS_TAG, "loadNeutralAd: not configured");
                    m_listener.neutralVideoUnavailable(this);
                }
            }
        }
    }

    public void showNeutralAd(Activity activity, final String tag)
    {
        synchronized (FGLReceiver.mSync) {
            // Only show when we know the video is pre-cached.
            if ( m_ready && m_interstitialStateKnown && m_interstitialReady && activity != null ) {
                // Unlike the other channels, the body is passed through unchanged and the button
                // is always "Ok".
                AdsorbUtils.showRewardedAdDialog(
                                                                       activity,
                                                                       m_strNeutralCaption,
                                                                       m_strNeutralBody,
                                                                       "Ok",
                                                                       new Runnable() {
                                                                               public void run() {
                                                                                   synchronized (FGLReceiver.mSync) {
                                                                                       try {
                                                                                           // Log the presentation before playing the video.
                                                                                           AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_present", tag);
                                                                                           // Set before playAd so the neutral callbacks find
                                                                                           // the right channel.
                                                                                           m_showingAs = ChannelType.Neutral;
                                                                                           AdConfig overrideConfig = new AdConfig();
                                                                                           overrideConfig.setIncentivized(true);
                                                                                           overrideConfig.setSoundEnabled(true);
                                                                                           overrideConfig.setPlacement("Neutral");
                                                                                           VunglePub.getInstance().playAd(overrideConfig);
                                                                                       }
                                                                                       catch (Exception ex) {
                                                                                           Log.d(CLASS_TAG, "showNeutralAd: exception attempting to show video: " + ex.toString());
                                                                                           if (m_listener != null) m_listener.neutralVideoFailed(VungleRewardNetwork.this);
                                                                                       }
                                                                                   }
                                                                               }
                                                                       },
                                                                       new Runnable() {
                                                                               public void run() {
                                                                                   // Declining fails the neutral video through the
                                                                                   // listener only.
                                                                                   Log.e(CLASS_TAG, "user opted out");
                                                                                   if(m_listener != null)
                                                                                       m_listener.neutralVideoFailed(VungleRewardNetwork.this);
                                                                               }
                                                                       },
                                                                       m_neutralVideoUsesGameGUI
                                                                       );
            } else {
                // Covers the same four failing conditions as the other show calls.
                Log.d(CLASS_TAG, "showNeutralAd: not configured");
                if(m_listener != null)
                    m_listener.neutralVideoFailed(this);
            }
        }
    }

    /**
     * Called from onAdPlayableChanged(true) and from the end of onCreate; the second call already
     * holds the lock, which Java monitors allow to be taken again by the same thread.
     */
    void reportInterstitialAsReady()
    {
        synchronized (FGLReceiver.mSync) {
            // Marking the state known first means loads that arrive after this answer at once
            // instead of going pending.
            m_interstitialStateKnown = true;
            m_interstitialReady = true;

            if (m_successLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: success video ready");
                // Each flag is cleared before the listener is called, so every pending channel is
                // answered at most once, even if the listener loads again from inside the
                // callback.
                m_successLoadPending = false;
                if (m_listener != null)
                    m_listener.successVideoReady(VungleRewardNetwork.this);
            }

            if (m_helperLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: helper video ready");
                m_helperLoadPending = false;
                if (m_listener != null)
                    m_listener.helperVideoReady(VungleRewardNetwork.this);
            }

            if (m_neutralLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: neutral video ready");
                m_neutralLoadPending = false;
                if (m_listener != null)
                    m_listener.neutralVideoReady(VungleRewardNetwork.this);
            }
        }
    }


    /**
     * Called only from onAdUnavailable when no channel is showing; it sets the shared state to
     * known-unavailable and fails every pending load.
     */
    void reportInterstitialAsUnavailable()
    {
        synchronized (FGLReceiver.mSync) {
            m_interstitialStateKnown = true;
            // Until the SDK reports an ad playable again, loads answer unavailable at once and
            // show calls fail.
            m_interstitialReady = false;

            if (m_successLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: success video unavailable");
                m_successLoadPending = false;
                if (m_listener != null)
                    m_listener.successVideoUnavailable(VungleRewardNetwork.this);
                // Each pending channel logs the same failure event that its load call logs when it
                // finds the state already unavailable, so both paths record the same events.
                AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail","Unavailable");
            }

            if (m_helperLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: helper video unavailable");
                m_helperLoadPending = false;
                if (m_listener != null)
                    m_listener.helperVideoUnavailable(VungleRewardNetwork.this);
                // Logged against the helper tracker created by the most recent helper load.
                AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail","Unavailable");
            }

            if (m_neutralLoadPending) {
                Log.d(CLASS_TAG, "dispatch pending event: neutral video unavailable");
                m_neutralLoadPending = false;
                if (m_listener != null)
                    m_listener.neutralVideoUnavailable(VungleRewardNetwork.this);
                // Logged against the neutral tracker created by the most recent neutral load,
                // matching the failure event that loadNeutralAd logs directly.
                AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
            }
        }
    }
}
