/*
 * Adapts the HyprMX video ad library to the RewardNetwork interface and serves three channels
 * (success, helper and neutral), each of which loads a video, asks the user in a confirmation
 * dialog and then shows it. onCreate must run first. It reads the distributor and property IDs
 * from the app's manifest meta-data, fetches the Google advertising ID on a worker thread, then
 * initializes HyprMX on the UI thread and sets m_ready. Loads requested before that point are
 * parked in pending flags and replayed once initialization finishes. Shared fields are guarded by
 * the FGLReceiver.mSync lock. m_showingAs, set when a video starts, routes the later
 * HyprMXListener callbacks to the matching channel's listener events and impression tracker.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;
import com.hyprmx.android.sdk.api.data.Offer;
import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OfferHolder;

import java.util.HashMap;

//--------------------------------------------------------------------------------------------------
public class HyprMXRewardNetwork implements RewardNetwork, HyprMXHelper.HyprMXListener {
//--------------------------------------------------------------------------------------------------

    private final static String CLASS_TAG = "FGLSDK::HyprMXRewardNetwork";


    public String name() {

        // Identifier of this network, also passed as the source name to the impression tracker
        // that each load method creates.
        return "hyprmx";
    }


    public String type(ChannelType type) {

        // Every channel is reported as a video, whatever type is passed.
        return "video";
    }


    /**
     * The answer is the inverse of the usesGameGUI flag stored by the last load on that channel.
     * Before any load the flags are false, so this returns true.
     */
    public boolean providesGUI(ChannelType type) {

        if (type == ChannelType.Neutral)

            return !m_neutralVideoUsesGameGUI;


        if (type == ChannelType.Helper)

            return !m_helperVideoUsesGameGUI;


        // Any type other than Neutral or Helper, Success included, falls through to the success
        // flag.
        return !m_successVideoUsesGameGUI;
    }


    public String tags(ChannelType type) {

        // Each tags field starts as "long". A type matching none of the three channels yields an
        // empty string.
        return (type == ChannelType.Success) ? m_successTags :

                (type == ChannelType.Helper) ? m_helperTags :

                        (type == ChannelType.Neutral) ? m_neutralTags : "";
    }


//----------------------------------------------------------------------------------------------
    Activity m_activity;
    /**
     * One impression tracker per channel, replaced each time that channel's load method runs.
     * Every later event of that load goes to it, including the dismiss and grant events logged
     * from the HyprMXListener callbacks.
     */
    ImpressionTracker m_successImpressionTracker = null;
    ImpressionTracker m_helperImpressionTracker = null;
    ImpressionTracker m_neutralImpressionTracker = null;
    /**
     * Receives ready, unavailable, failed, dismissed and reward callbacks. Each call site checks
     * it for null, so events are dropped while no listener is set.
     */
    RewardNetworkListener m_listener;
    /**
     * Set when onCreate finds both IDs. While it is false, the load methods report the channel
     * unavailable instead of fetching.
     */
    boolean m_configured;
    /**
     * Set on the UI thread after HyprMX initialization. Until then loads are only marked pending,
     * and show calls fail.
     */
    boolean m_ready;
    /**
     * Held as strings even when the manifest stores the values as numbers.
     */
    String m_distributorId;
    String m_propertyId;
    /**
     * Channel of the video most recently started by a show method's ok action. It is null before
     * that, and the HyprMXListener callbacks treat null like Neutral.
     */
    ChannelType m_showingAs;
    //----------------------------------------------------------------------------------------------


    public void onCreate(final Activity activity) {

        Log.d(CLASS_TAG, "onCreate");


        // Reset first, so a failed or partial meta-data read below leaves the network unconfigured
        // instead of keeping IDs from an earlier call.
        m_distributorId = null;
        m_propertyId = null;


        // Any exception here is swallowed and leaves the IDs null. Examples are a missing package
        // entry or an app without meta-data, where metaData is null.
        try {

            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);


            // Both keys must be present; with only one of them, neither ID is read.
            if (info.metaData.containsKey("fgl.hyprmx.distributorId") && info.metaData.containsKey("fgl.hyprmx.propertyId")) {

                m_distributorId = info.metaData.getString("fgl.hyprmx.distributorId");

                // Bundle.getString returns null when the stored value is not a String, which
                // happens when the manifest value is numeric. The int is then read and converted,
                // so a value of 12345 becomes "12345".
                if (m_distributorId == null)

                    m_distributorId = String.valueOf(info.metaData.getInt("fgl.hyprmx.distributorId"));


                m_propertyId = info.metaData.getString("fgl.hyprmx.propertyId");

                if (m_propertyId == null)

                    m_propertyId = String.valueOf(info.metaData.getInt("fgl.hyprmx.propertyId"));
            }
        } catch (Exception unused) {
        }


        // Without both IDs the activity is not kept and m_configured stays false, so every later
        // load reports its channel unavailable.
        if (m_distributorId == null || m_propertyId == null) {

            Log.d(CLASS_TAG, "missing distributor ID or property ID, not configured");

        } else {

            // Kept so the fetch methods can post work to the UI thread, and for the income report
            // after a completed video.
            m_activity = activity;

            m_configured = true;


            Log.d(CLASS_TAG, "IDs found");


            // getAdvertisingIdInfo blocks and cannot be called on the main thread. The ID is
            // therefore fetched on this worker thread, and only the HyprMX setup is posted back to
            // the UI thread.
            Thread thread = new Thread(new Runnable() {

                public void run() {

                    try {

                        AdvertisingIdClient.Info adInfo;


                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_activity);


                        // If the advertising ID lookup throws, control jumps to the outer catch
                        // and m_ready never becomes true. Loads then stay parked as pending.
                        final String googleAdvertisingId = adInfo.getId();


                        Looper.prepare();  // Can be used to initialize a worker thread, with a message queue that is set up to handle messages sent from threads.


                        // This catch covers only posting the runnable. Exceptions thrown inside it
                        // happen later on the UI thread and are not caught here.
                        try {

                            Log.d(CLASS_TAG, "initialize HyprMX");


                            // Initialize HyprMX on the UI thread

                            m_activity.runOnUiThread(new Runnable() {

                                public void run() {


                                    // Creates the helper from both IDs and the advertising ID. The
                                    // parameterless getInstance on the next lines relies on this
                                    // call having run first.
                                    HyprMXHelper.getInstance(m_activity, m_distributorId, m_propertyId, googleAdvertisingId);

                                    // An empty map is passed as the required information.
                                    HashMap<String, String> information = new HashMap<String, String>();
                                    HyprMXHelper.getInstance().setRequiredInformation(information);

                                    // Passes null in place of a saved-state bundle.
                                    HyprMXHelper.handleOnCreate(m_activity, null);


                                    // Readiness and the pending flags change under the same lock
                                    // the load methods hold. A load therefore either sees m_ready
                                    // true and fetches itself, or sets its pending flag before
                                    // this block reads it, so no request is lost.
                                    synchronized (FGLReceiver.mSync) {

                                        m_ready = true;


                                        Log.d(CLASS_TAG, "HyprMX initialized and ready");


                                        if (m_successLoadPending) {

                                            Log.d(CLASS_TAG, "load pending, fetch success video now");


                                            // The flag is cleared before fetching so each parked
                                            // request is replayed once. Because this code already
                                            // runs on the UI thread, the fetch's runOnUiThread
                                            // executes its body immediately.
                                            m_successLoadPending = false;

                                            doFetchSuccessVideo();
                                        }


                                        // The three channels are checked independently, so several
                                        // parked loads can all be replayed here.
                                        if (m_helperLoadPending) {

                                            Log.d(CLASS_TAG, "load pending, fetch helper video now");


                                            m_helperLoadPending = false;

                                            doFetchHelperVideo();
                                        }


                                        if (m_neutralLoadPending) {

                                            Log.d(CLASS_TAG, "load pending, fetch neutral video now");


                                            m_neutralLoadPending = false;

                                            doFetchNeutralVideo();
                                        }
                                    }
                                }
                            });

                        } catch (Exception ex) {

                            Log.d(CLASS_TAG, "exception while initializing HyprMX: " + ex.toString());
                        }


                        // Reached only after a successful advertising ID lookup. loop() then
                        // blocks this worker thread for as long as its looper runs.
                        Looper.loop();  // Loop to process messages
                    } catch (Exception ex) {

                        Log.d(CLASS_TAG, "exception while obtaining Google advertising ID: " + ex.toString());
                    }
                }
            });


            thread.start();
        }
    }


    /**
     * This and the following lifecycle hooks do nothing for this network.
     */
    public void onDestroy(Activity activity) {
    }


    public void onPause(Activity activity) {
    }


    public void onResume(Activity activity) {
    }


    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }


    /**
     * Forwards every activity result to HyprMX, passing this object, which implements
     * HyprMXListener, as the listener.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        Log.d(CLASS_TAG, "onActivityResult");

        HyprMXHelper.processActivityResult(activity, requestCode, resultCode, data, this);
    }


    /**
     * Lets HyprMX react to the back key, then always returns false.
     */
    public boolean onBackPressed(Activity activity) {

        Log.d(CLASS_TAG, "onBackPressed");


        HyprMXHelper.handleOnBackPressed();


        return false;
    }


    public void setListener(RewardNetworkListener listener) {

        m_listener = listener;
    }


    //------------------------------------------------------------------------------------------
    boolean m_successVideoUsesGameGUI;
    boolean m_helperVideoUsesGameGUI;
    boolean m_neutralVideoUsesGameGUI;
    /**
     * Pending flags record loads requested before m_ready. The initialization block in onCreate
     * clears and replays them.
     */
    boolean m_successLoadPending;
    boolean m_helperLoadPending;
    boolean m_neutralLoadPending;
    /**
     * One readiness flag shared by all three channels. Any load clears it, the latest prepare
     * result sets or clears it, and the ok action of any show clears it.
     */
    boolean m_offerReady;
    /**
     * Dialog texts stored by the load methods, with null replaced by an empty string.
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
     * Created by the fetch methods. Each fetch replaces the previous presentation for its channel,
     * and a show requires it to be non-null.
     */
    HyprMXPresentation m_successPresentation = null;
    HyprMXPresentation m_helperPresentation = null;
    HyprMXPresentation m_neutralPresentation = null;
    String m_successTags = "long";
    String m_helperTags = "long";
    String m_neutralTags = "long";
    //------------------------------------------------------------------------------------------


    public void loadSuccessAd(final Activity activity, final String strAchievement, final String strReward, final boolean usesGameGUI) {

        // Checked and stored under the shared lock so this cannot interleave with the
        // initialization block that flushes pending loads.
        synchronized (FGLReceiver.mSync) {

            if (m_configured && m_activity != null) {

                m_strSuccessAchievement = strAchievement;

                // Null becomes "" so the dialog text built in showSuccessAd never contains "null".
                if (m_strSuccessAchievement == null)

                    m_strSuccessAchievement = "";


                m_strSuccessReward = strReward;

                if (m_strSuccessReward == null)

                    m_strSuccessReward = "";


                m_successVideoUsesGameGUI = usesGameGUI;


                // Readiness is cleared before fetching, so a show attempted while this fetch is
                // running fails instead of using an earlier offer.
                m_offerReady = false;


                // A fresh tracker is created on each load, so this load's fetch, show and
                // completion events are all logged against it.
                m_successImpressionTracker = AdsorbEvent.logImpression("rewarded", name());


                // A second load before initialization only sets the flag again, so one fetch is
                // replayed, with the texts of the latest call.
                if (m_ready) {

                    doFetchSuccessVideo();

                } else {

                    Log.d(CLASS_TAG, "service not started yet, wait on service to load success video");


                    m_successLoadPending = true;
                }

            } else if (m_listener != null) {

                // If no listener is set, an unconfigured load does nothing at all.
                Log.d(CLASS_TAG, "loadSuccessAd: not configured");


                m_listener.successVideoUnavailable(this);
            }
        }
    }


    /**
     * Takes no lock itself; its callers hold it, either in loadSuccessAd or in the locked
     * initialization block. The body runs on the UI thread, where a new presentation is created
     * and prepared, and prepare reports back through the listener's callbacks.
     */
    void doFetchSuccessVideo() {

        // With no stored activity nothing is fetched and the listener hears nothing.
        if (m_activity != null) {

            m_activity.runOnUiThread(new Runnable() {

                public void run() {

                    try {

                        m_successPresentation = new HyprMXPresentation();

                        m_successPresentation.prepare(new OfferHolder.OnOffersAvailableResponseReceivedListener() {

                            public void onOffersAvailable(OffersAvailableResponse response) {

                                Log.d(CLASS_TAG, "onOffersAvailable");


                                // Marks the offer usable for showSuccessAd, then tells the
                                // listener it may call show.
                                m_offerReady = true;

                                if (m_listener != null)

                                    m_listener.successVideoReady(HyprMXRewardNetwork.this);
                            }


                            public void onNoOffersAvailable(OffersAvailableResponse response) {

                                Log.d(CLASS_TAG, "onNoOffersAvailable");


                                m_offerReady = false;

                                if (m_listener != null)

                                    m_listener.successVideoUnavailable(HyprMXRewardNetwork.this);


                                // A fetch with no offers logs a display failure on this load's
                                // tracker with the reason "Unavailable".
                                AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
                            }


                            // Reported to the listener like an empty response, but m_offerReady is
                            // left as it is; the load already cleared it.
                            public void onError(int errorCode) {

                                Log.d(CLASS_TAG, "error " + errorCode);

                                if (m_listener != null)

                                    m_listener.successVideoUnavailable(HyprMXRewardNetwork.this);


                                AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
                            }
                        });

                    } catch (Exception ex) {

                        // Exceptions from creating or preparing the presentation are reported the
                        // same way as an empty response.
                        Log.d(CLASS_TAG, "exception in loadSuccessAd:" + ex.toString());


                        if (m_listener != null)

                            m_listener.successVideoUnavailable(HyprMXRewardNetwork.this);


                        AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
                    }
                }
            });
        }
    }


    /**
     * Showing takes two steps: this method checks readiness and opens a confirmation dialog, and
     * only the dialog's ok action starts the video. Any failed check reports successVideoFailed at
     * once.
     */
    public void showSuccessAd(final Activity activity, final String tag) {

        synchronized (FGLReceiver.mSync) {

            // All four conditions must hold; a null activity fails the same way as a missing
            // offer.
            if (m_ready && m_offerReady && m_successPresentation != null && activity != null) {

                final Runnable okMethod = new Runnable() {

                    public void run() {

                        // The ok action runs later from the dialog, so it takes the lock again.
                        synchronized (FGLReceiver.mSync) {

                            try {

                                // Clearing the flag stops a second show from reusing this offer.
                                // m_showingAs is set before show so the HyprMXListener callbacks
                                // reach the success channel.
                                m_offerReady = false;

                                m_showingAs = ChannelType.Success;


                                AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_present", tag);


                                m_successPresentation.show(activity);

                            } catch (Exception ex) {

                                // If show throws, m_showingAs already says Success, but the
                                // listener receives successVideoFailed.
                                Log.d(CLASS_TAG, "showSuccessAd: exception attempting to show video: " + ex.toString());


                                if (m_listener != null)

                                    m_listener.successVideoFailed(HyprMXRewardNetwork.this);
                            }
                        }
                    }
                };


                // Declining the dialog is reported as a failed video, not as a dismissal.
                final Runnable declineMethod = new Runnable() {

                    public void run() {

                        Log.e(CLASS_TAG, "user opted out");


                        if (m_listener != null)

                            m_listener.successVideoFailed(HyprMXRewardNetwork.this);
                    }
                };


                // The achievement text is the title. With a reward of "100 coins" the body reads
                // "Want 100 coins? Watch a short video and it is yours.". The stored usesGameGUI
                // flag is passed through to the dialog helper.
                AdsorbUtils.showRewardedAdDialog(activity, m_strSuccessAchievement, "Want " + m_strSuccessReward + "? Watch a short video and it is yours.", "Ok", okMethod, declineMethod, m_successVideoUsesGameGUI);

            } else {

                // m_ready false covers both an unconfigured network and one whose initialization
                // has not finished, and both are logged as not configured.
                if (m_ready)

                    Log.d(CLASS_TAG, "showSuccessAd: offer not ready (m_offerReady = " + m_offerReady + ", m_successPresentation = " + m_successPresentation);

                else

                    Log.d(CLASS_TAG, "showSuccessAd: not configured");



                if (m_listener != null)

                    m_listener.successVideoFailed(HyprMXRewardNetwork.this);
            }
        }
    }


    /**
     * Same flow as loadSuccessAd with four texts. It also clears the shared m_offerReady, so a
     * prepared offer from another channel cannot be shown until a prepare succeeds again.
     */
    public void loadHelperAd(final Activity activity, final String strCaption, final String strEnticeText, final String strReward, final String strButtonLabel, final boolean usesGameGUI) {

        synchronized (FGLReceiver.mSync) {

            if (m_configured && m_activity != null) {

                m_strHelperCaption = strCaption;

                if (m_strHelperCaption == null)

                    m_strHelperCaption = "";


                m_strHelperEnticeText = strEnticeText;

                if (m_strHelperEnticeText == null)

                    m_strHelperEnticeText = "";


                m_strHelperReward = strReward;

                if (m_strHelperReward == null)

                    m_strHelperReward = "";


                m_strHelperButtonLabel = strButtonLabel;

                if (m_strHelperButtonLabel == null)

                    m_strHelperButtonLabel = "";


                m_helperVideoUsesGameGUI = usesGameGUI;


                m_offerReady = false;


                // The helper tracker is replaced here, so dismiss and grant events from a later
                // helper show use this load's tracker.
                m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded", name());


                if (m_ready) {

                    doFetchHelperVideo();

                } else {

                    Log.d(CLASS_TAG, "service not started yet, wait on service to load helper video");


                    // Parked until the initialization block in onCreate replays it through
                    // doFetchHelperVideo.
                    m_helperLoadPending = true;
                }

            } else if (m_listener != null) {

                Log.d(CLASS_TAG, "loadHelperAd: not configured");


                m_listener.helperVideoUnavailable(this);
            }
        }
    }


    /**
     * Mirrors doFetchSuccessVideo, but uses the helper presentation, the helper listener events
     * and the helper tracker.
     */
    void doFetchHelperVideo() {

        if (m_activity != null) {

            m_activity.runOnUiThread(new Runnable() {

                public void run() {

                    try {

                        m_helperPresentation = new HyprMXPresentation();

                        m_helperPresentation.prepare(new OfferHolder.OnOffersAvailableResponseReceivedListener() {

                            public void onOffersAvailable(OffersAvailableResponse response) {

                                Log.d(CLASS_TAG, "onOffersAvailable");


                                // Marks the shared offer flag usable, then tells the listener that
                                // showHelperAd may be called.
                                m_offerReady = true;

                                if (m_listener != null)

                                    m_listener.helperVideoReady(HyprMXRewardNetwork.this);
                            }


                            public void onNoOffersAvailable(OffersAvailableResponse response) {

                                Log.d(CLASS_TAG, "onNoOffersAvailable");


                                m_offerReady = false;

                                if (m_listener != null)

                                    m_listener.helperVideoUnavailable(HyprMXRewardNetwork.this);


                                AdsorbEvent.logEvent(m_helperImpressionTracker, "neutral_display_fail", "Unavailable");
                            }


                            public void onError(int errorCode) {

                                Log.d(CLASS_TAG, "error " + errorCode);

                                if (m_listener != null)

                                    m_listener.helperVideoUnavailable(HyprMXRewardNetwork.this);


                                AdsorbEvent.logEvent(m_helperImpressionTracker, "neutral_display_fail", "Unavailable");
                            }
                        });

                    } catch (Exception ex) {

                        Log.d(CLASS_TAG, "exception in loadHelperAd:" + ex.toString());


                        if (m_listener != null)

                            m_listener.helperVideoUnavailable(HyprMXRewardNetwork.this);


                        AdsorbEvent.logEvent(m_helperImpressionTracker, "neutral_display_fail", "Unavailable");
                    }
                }
            });
        }
    }


    /**
     * Mirrors showSuccessAd, but the dialog button shows the caller's label and the present event
     * is "helper_display_present".
     */
    public void showHelperAd(final Activity activity, final String tag) {

        synchronized (FGLReceiver.mSync) {

            if (m_ready && m_offerReady && m_helperPresentation != null && activity != null) {

                final Runnable okMethod = new Runnable() {

                    public void run() {

                        synchronized (FGLReceiver.mSync) {

                            try {

                                m_offerReady = false;

                                // Set before show so the HyprMXListener callbacks route to the
                                // helper listener events and tracker.
                                m_showingAs = ChannelType.Helper;


                                AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_present", tag);


                                m_helperPresentation.show(activity);

                            } catch (Exception ex) {

                                Log.d(CLASS_TAG, "showHelperAd: exception attempting to show video: " + ex.toString());


                                if (m_listener != null)

                                    m_listener.helperVideoFailed(HyprMXRewardNetwork.this);
                            }
                        }
                    }
                };


                // Declining is reported as helperVideoFailed, not as a dismissal.
                final Runnable declineMethod = new Runnable() {

                    public void run() {

                        Log.e(CLASS_TAG, "user opted out");


                        if (m_listener != null)

                            m_listener.helperVideoFailed(HyprMXRewardNetwork.this);
                    }
                };


                // With a reward of "3 hints" the body reads "Watch a short video and get 3
                // hints!". A null label passed to the load shows as empty button text.
                AdsorbUtils.showRewardedAdDialog(activity, m_strHelperCaption, "Watch a short video and get " + m_strHelperReward + "!", m_strHelperButtonLabel, okMethod, declineMethod, m_helperVideoUsesGameGUI);

            } else {

                // A false m_ready is logged as not configured even while initialization is still
                // running.
                if (m_ready)

                    Log.d(CLASS_TAG, "showHelperAd: offer not ready (m_offerReady = " + m_offerReady + ", m_helperPresentation = " + m_helperPresentation);

                else

                    Log.d(CLASS_TAG, "showHelperAd: not configured");


                if (m_listener != null)

                    m_listener.helperVideoFailed(HyprMXRewardNetwork.this);
            }
        }
    }



    /**
     * Keeps only a caption and a body. The body is shown as given, with no reward wording added.
     */
    public void loadNeutralAd(final Activity activity, final String strCaption, final String strBody, final boolean usesGameGUI) {

        synchronized (FGLReceiver.mSync) {

            if (m_configured && m_activity != null) {

                m_strNeutralCaption = strCaption;

                if (m_strNeutralCaption == null)

                    m_strNeutralCaption = "";


                m_strNeutralBody = strBody;

                if (m_strNeutralBody == null)

                    m_strNeutralBody = "";


                m_neutralVideoUsesGameGUI = usesGameGUI;


                m_offerReady = false;


                // Replaced on each neutral load; the neutral-branch callbacks log to whichever
                // tracker is current.
                m_neutralImpressionTracker = AdsorbEvent.logImpression("rewarded", name());


                if (m_ready) {

                    doFetchNeutralVideo();

                } else {

                    Log.d(CLASS_TAG, "service not started yet, wait on service to load neutral video");


                    // Parked until initialization, like the other channels.
                    m_neutralLoadPending = true;
                }

            } else if (m_listener != null) {

                Log.d(CLASS_TAG, "loadNeutralAd: not configured");


                m_listener.neutralVideoUnavailable(this);
            }
        }
    }

    /**
     * Mirrors doFetchSuccessVideo for the neutral presentation, listener events and tracker.
     */
    void doFetchNeutralVideo() {

        if (m_activity != null) {

            m_activity.runOnUiThread(new Runnable() {

                public void run() {

                    try {

                        m_neutralPresentation = new HyprMXPresentation();

                        m_neutralPresentation.prepare(new OfferHolder.OnOffersAvailableResponseReceivedListener() {

                            public void onOffersAvailable(OffersAvailableResponse response) {

                                Log.d(CLASS_TAG, "onOffersAvailable");


                                // Marks the shared offer flag usable, then tells the listener that
                                // showNeutralAd may be called.
                                m_offerReady = true;

                                if (m_listener != null)

                                    m_listener.neutralVideoReady(HyprMXRewardNetwork.this);
                            }


                            public void onNoOffersAvailable(OffersAvailableResponse response) {

                                Log.d(CLASS_TAG, "onNoOffersAvailable");


                                m_offerReady = false;

                                if (m_listener != null)

                                    m_listener.neutralVideoUnavailable(HyprMXRewardNetwork.this);


                                AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
                            }


                            public void onError(int errorCode) {

                                Log.d(CLASS_TAG, "error " + errorCode);

                                if (m_listener != null)

                                    m_listener.neutralVideoUnavailable(HyprMXRewardNetwork.this);


                                AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
                            }
                        });

                    } catch (Exception ex) {

                        Log.d(CLASS_TAG, "exception in loadNeutralAd:" + ex.toString());


                        if (m_listener != null)

                            m_listener.neutralVideoUnavailable(HyprMXRewardNetwork.this);


                        AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
                    }
                }
            });
        }
    }


    /**
     * Mirrors showSuccessAd for the neutral channel.
     */
    public void showNeutralAd(final Activity activity, final String tag) {

        synchronized (FGLReceiver.mSync) {

            if (m_ready && m_offerReady && m_neutralPresentation != null && activity != null) {

                final Runnable okMethod = new Runnable() {

                    public void run() {

                        synchronized (FGLReceiver.mSync) {

                            try {

                                m_offerReady = false;

                                // Set before show so the callbacks take the neutral branch.
                                m_showingAs = ChannelType.Neutral;


                                AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_present", tag);


                                m_neutralPresentation.show(activity);

                            } catch (Exception ex) {

                                Log.d(CLASS_TAG, "showNeutralAd: exception attempting to show video: " + ex.toString());


                                if (m_listener != null)

                                    m_listener.neutralVideoFailed(HyprMXRewardNetwork.this);
                            }
                        }
                    }
                };


                final Runnable declineMethod = new Runnable() {

                    public void run() {

                        Log.e(CLASS_TAG, "user opted out");


                        if (m_listener != null)

                            m_listener.neutralVideoFailed(HyprMXRewardNetwork.this);
                    }
                };


                // The button text is fixed to "Ok" and the body is the stored caller text.
                AdsorbUtils.showRewardedAdDialog(activity, m_strNeutralCaption, m_strNeutralBody, "Ok", okMethod, declineMethod, m_neutralVideoUsesGameGUI);

            } else {

                // A false m_ready is logged as not configured even while initialization is still
                // running.
                if (m_ready)

                    Log.d(CLASS_TAG, "showNeutralAd: offer not ready (m_offerReady = " + m_offerReady + ", m_neutralPresentation = " + m_neutralPresentation);

                else

                    Log.d(CLASS_TAG, "showNeutralAd: not configured");


                if (m_listener != null)

                    m_listener.neutralVideoFailed(HyprMXRewardNetwork.this);
            }
        }
    }


    //--------------------------------------------------------------------------------------------------
    //HyprMXListener


    public void onNoContentAvailable() {

        // Only logged; no channel listener is notified.
        Log.d(CLASS_TAG, "onNoContentAvailable");
    }


    /**
     * A cancelled video counts as dismissed without a reward. The display-success event is still
     * logged, but only when a listener is set.
     */
    public void onOfferCancelled(Offer offer) {

        Log.d(CLASS_TAG, "onOfferCancelled");


        synchronized (FGLReceiver.mSync) {

            // Routing uses the channel recorded by the last ok action; both null and Neutral land
            // in the neutral branch.
            if (m_showingAs == ChannelType.Success) {

                if (m_listener != null) {

                    m_listener.successVideoDismissed(this);


                    AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
                }

            } else if (m_showingAs == ChannelType.Helper) {

                if (m_listener != null) {

                    m_listener.helperVideoDismissed(this);


                    AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
                }

            } else if (m_listener != null) {

                m_listener.neutralVideoDismissed(this);


                AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
            }
        }
    }


    /**
     * Completion grants the reward and then dismisses, in that order, and logs the grant event
     * before display success. Both are skipped if no listener is set, but the income report at the
     * end runs whatever the channel or listener.
     */
    public void onOfferCompleted(Offer offer) {

        Log.d(CLASS_TAG, "onOfferCompleted");


        if (m_showingAs == ChannelType.Success) {

            if (m_listener != null) {

                m_listener.successVideoRewardGranted(this);

                m_listener.successVideoDismissed(this);


                AdsorbEvent.logEvent(m_successImpressionTracker, "reward_grant");
                AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
            }

        } else if (m_showingAs == ChannelType.Helper) {

            if (m_listener != null) {

                m_listener.helperVideoRewardGranted(this);

                m_listener.helperVideoDismissed(this);


                AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_grant");
                AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
            }

        } else if (m_listener != null) {

            m_listener.neutralVideoRewardGranted(this);

            m_listener.neutralVideoDismissed(this);


            AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_grant");
            AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
        }


        // Report a fixed income of 0.05 per completed video
        PurchaseManager.reportAdIncome(m_activity, 0.05);
    }


    /**
     * Opt-out is treated as a dismissal without a reward and logs no tracker event. The routing is
     * the same as in onOfferCancelled.
     */
    public void onUserOptedOut() {

        Log.d(CLASS_TAG, "onUserOptedOut");


        if (m_showingAs == ChannelType.Success) {

            if (m_listener != null)

                m_listener.successVideoDismissed(this);

        } else if (m_showingAs == ChannelType.Helper) {

            if (m_listener != null)

                m_listener.helperVideoDismissed(this);

        } else if (m_listener != null)

            m_listener.neutralVideoDismissed(this);
    }


    //HyprMXListener
    //------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
