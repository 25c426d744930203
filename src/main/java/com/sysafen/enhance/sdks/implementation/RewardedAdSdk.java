/*
 * Abstract base for rewarded-ad adapters that tracks which adapters have an ad loaded, in static
 * collections shared by every subclass instance, and turns changes in that state into app events.
 * Subclasses report loading through onRewardedAdReady and onRewardedAdUnavailable. These update
 * the global ready set and then, through onRewardedAdStateChange, the per-placement sets, checked
 * against the waterfalls whose names begin with "rewardedAd". A show is expected to begin with
 * initCallbacks; the adapter then reports grant and completion, or failure, and the stored
 * callback is resolved once and cleared. onWaterfallDownloaded and refreshConnectorState
 * re-dispatch the stored readiness.
 */
package com.sysafen.enhance.sdks.implementation;

import android.content.Intent;
import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.enhance.waterfall.WaterfallClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RewardedAdSdk extends Sdk
{
    private static final String TAG = "enhance.sdk.RewardedAdSdk";

    public final String getSdkType() { return "RewardedAd"; }

    public boolean autoEnable() { return true; }

    static Map<String, Boolean> m_readinessReported = new HashMap<>();
    /**
     * Adapters holding a loaded ad for any placement; going from empty to non-empty fires
     * onRewardAdReceived, and being empty after a removal fires onRewardAdFailed.
     */
    static Set<RewardedAdSdk> m_readySdks = new HashSet<>();
    /**
     * Keyed by lowercase placement name; holds only adapters that are also enabled in a waterfall
     * for that placement (or for the neutral fallback), and drives the per-placement app events.
     */
    static Map<String, HashSet<RewardedAdSdk>> m_readySdksPerPlacement = new HashMap<>();
    /**
     * Records readiness per placement whatever the waterfalls contain, so onWaterfallDownloaded
     * can replay it against newer waterfall data.
     */
    static Map<String, HashSet<RewardedAdSdk>> m_readySdksPerPlacementInternal = new HashMap<>();
    /**
     * Static, so the first refreshConnectorState call on any instance does the work and every
     * later call does nothing; nothing in this class resets it.
     */
    static boolean m_connectorStateRefreshed;

    public abstract boolean isAvailable(Placement placement);
    public abstract void showRewardedAd(RewardCallback callbacks, Placement placement);
    public abstract void forceHide();

    public void onRewardedAdLoading()
    {
        logDebug("onRewardedAdLoading");
    }

    /**
     * Ignored entirely on devices without a touchscreen, so such devices never see a ready event.
     */
    public void onRewardedAdReady(Placement placement)
    {
        if (canShow())
        {
            logDebug("onRewardedAdReady for placement: " + placement);
            try
            {
                // Read before the add so the app event fires only on the empty-to-non-empty
                // transition: if adapter A and then adapter B report ready, only A's call
                // dispatches, and a repeat report from A also dispatches nothing.
                boolean rewardReceived = m_readySdks.isEmpty();
                if (!m_readySdks.contains(this))
                {
                    m_readySdks.add(this);
                    Enhance.showDebugToast("Rewarded ad loaded for " + getSdkName());
                }
                if (rewardReceived)
                {
                    Enhance.dispatchEventToApp("onRewardAdReceived");
                }
            }
            catch(Throwable e) { logError("error in onRewardedAdReady: " + e.toString(), e); }

            // dispatch event per placement
            if (placement == Placement.ANY)
            {
                // Contribute to SUCCESS, NEUTRAL and HELPER
                onRewardedAdStateChange(true, Placement.SUCCESS);
                onRewardedAdStateChange(true, Placement.NEUTRAL);
                onRewardedAdStateChange(true, Placement.HELPER);
            }
            else
            {
                // Contribute to specified placement
                onRewardedAdStateChange(true, placement);
            }

        }

    }

    /**
     * Unlike onRewardedAdReady this is not gated by canShow, so removals and failure events still
     * happen on devices without a touchscreen.
     */
    public void onRewardedAdUnavailable(Placement placement)
    {
        logDebug("onRewardedAdUnavailable for placement: " + placement);
        try
        {
            if (m_readySdks.contains(this))
            {
                m_readySdks.remove(this);
            }
            // Checked after every report, so each unavailable report fires onRewardAdFailed while
            // the set is empty, even if this adapter was never in it.
            if (m_readySdks.isEmpty())
            {
                Enhance.dispatchEventToApp("onRewardAdFailed");
            }
        }
        catch(Throwable e) { logError("error in onRewardedAdUnavailable: " + e.toString(), e); }

        // dispatch event per placement
        if (placement == Placement.ANY)
        {
            // Contribute to SUCCESS, NEUTRAL and HELPER
            onRewardedAdStateChange(false, Placement.SUCCESS);
            onRewardedAdStateChange(false, Placement.NEUTRAL);
            onRewardedAdStateChange(false, Placement.HELPER);
        }
        else
        {
            // Contribute to specified placement
            onRewardedAdStateChange(false, placement);
        }
    }

    /**
     * First updates the internal per-placement record, then finds the "rewardedAd" waterfalls for
     * the placement and, if this adapter is enabled in one, updates m_readySdksPerPlacement under
     * the requested placement name, firing an event on the empty/non-empty transitions. Everything
     * is inside one try, so a JSON or lookup error is logged and the remaining waterfalls are
     * skipped.
     */
    private void onRewardedAdStateChange(boolean rewardAvailable, Placement placement)
    {

        try
        {
            // Internal management
            if (rewardAvailable)
            {
                String placementName = placement.toString().toLowerCase();
                if (!m_readySdksPerPlacementInternal.containsKey(placementName))
                {
                    m_readySdksPerPlacementInternal.put(placementName, new HashSet<>());
                }
                if (!m_readySdksPerPlacementInternal.get(placementName).contains(this))
                {
                    m_readySdksPerPlacementInternal.get(placementName).add(this);
                }
            }
            else
            {
                String placementName = placement.toString().toLowerCase();
                if (m_readySdksPerPlacementInternal.containsKey(placementName) && m_readySdksPerPlacementInternal.get(placementName).contains(this))
                {
                    m_readySdksPerPlacementInternal.get(placementName).remove(this);
                }
            }

            // Get all placements reported in the latest waterfall
            ArrayList<String> waterfalls = WaterfallClient.getInstance().getWaterfallsBeginningBy("rewardedAd");
            // Set of placement names that have waterfall data, used only to decide whether the
            // requested placement falls back to neutral.
            Set<String> placementsDefinedInLatestWaterfall = new HashSet<>();
            for(int i=0; i < waterfalls.size(); i++)
            {
                String waterfallName = waterfalls.get(i);
                JSONArray adNetworkArray = WaterfallClient.getInstance().getWaterfallData(waterfallName);
                if(adNetworkArray != null)
                {
                    // Retrieve placement parsed from waterfallName
                    String tempPlacementName = "neutral";
                    // The placement is the text after the first underscore, for example
                    // "rewardedAd_success" gives "success" and "rewardedAd_a_b" gives "a_b"; a
                    // name with no underscore, such as "rewardedAd", counts as neutral.
                    if(waterfallName.indexOf("_") >= 0)
                    {
                        tempPlacementName = waterfallName.substring(waterfallName.indexOf("_") + 1);
                    }

                    // register placement only once
                    if(!placementsDefinedInLatestWaterfall.contains(tempPlacementName))
                    {
                        placementsDefinedInLatestWaterfall.add(tempPlacementName);
                    }

                }
            }

            // Fall back to neutral if the latest waterfalls don't define the placement
            String desiredPlacement = placement.toString().toLowerCase();
            if(!placementsDefinedInLatestWaterfall.contains(desiredPlacement))
            {
                // For example, HELPER with only "rewardedAd" and "rewardedAd_success" present
                // makes the check use the neutral waterfall, while the result is still recorded
                // under "helper".
                desiredPlacement = "neutral";
            }

            for(int i=0; i < waterfalls.size(); i++)
            {
                String waterfallName = waterfalls.get(i);
                JSONArray adNetworkArray = WaterfallClient.getInstance().getWaterfallData(waterfallName);
                if(adNetworkArray != null)
                {
                    // Retrieve placement parsed from waterfallName
                    String parsedPlacementName = "neutral";
                    if(waterfallName.indexOf("_") >= 0)
                    {
                        parsedPlacementName = waterfallName.substring(waterfallName.indexOf("_") + 1);
                    }

                    // dispatch event only if it concerns the desired placement
                    if(parsedPlacementName.equalsIgnoreCase(desiredPlacement))
                    {
                        boolean sdkEnabledInWaterfall = false;
                        // A non-null single SDK id overrides the waterfall contents: only that
                        // adapter counts as enabled, in every matching waterfall.
                        String forcedSdkId = SdkManagement.rewardedAdSdks.getSingleSdk();
                        if(forcedSdkId != null)
                        {
                            // A single sdk is whitelisted in the config
                            sdkEnabledInWaterfall = forcedSdkId.equals(getSdkId());
                        }
                        else
                        {
                            // Each array element is an object mapping network ids to priorities; a
                            // non-zero priority for this adapter's id enables it, and the loop
                            // stops at the first element that does. A non-numeric priority makes
                            // getInt throw, which the outer catch logs.
                            for (int j = 0; !sdkEnabledInWaterfall && j < adNetworkArray.length(); j++)
                            {

                                JSONObject obj = adNetworkArray.getJSONObject(j);
                                Iterator<String> iterator = obj.keys();
                                while (iterator.hasNext())
                                {
                                    String curNetworkName = iterator.next();
                                    if (curNetworkName.equals(getSdkId()))
                                    {
                                        int networkPriority = obj.getInt(curNetworkName);
                                        if (networkPriority != 0)
                                        {
                                            // this waterfall includes the requested network
                                            sdkEnabledInWaterfall = true;
                                        }
                                    }
                                }
                            }
                        }

                        if(sdkEnabledInWaterfall)
                        {
                            // This SDK has this desired placement in the latest experiments
                            String placementName = placement.toString().toLowerCase();
                            // The key is the requested placement, not desiredPlacement, so
                            // neutral-fallback readiness is still reported under the placement the
                            // adapter named.
                            if (!m_readySdksPerPlacement.containsKey(placementName))
                            {
                                m_readySdksPerPlacement.put(placementName, new HashSet<>());
                            }

                            if (rewardAvailable)
                            {
                                // When several waterfalls match, later passes find the set already
                                // non-empty, so at most one received event fires per call.
                                boolean rewardReceived = m_readySdksPerPlacement.get(placementName).isEmpty();
                                if (!m_readySdksPerPlacement.get(placementName).contains(this))
                                {
                                    m_readySdksPerPlacement.get(placementName).add(this);
                                }
                                if (rewardReceived)
                                {
                                    Bundle extras = new Bundle();
                                    extras.putString("placement", placementName);
                                    Enhance.dispatchEventToApp("onRewardAdReceivedForPlacement", extras);
                                }
                            }
                            else
                            {
                                if (m_readySdksPerPlacement.get(placementName).contains(this))
                                {
                                    m_readySdksPerPlacement.get(placementName).remove(this);
                                }
                                // Fires whenever the set is empty after this step, even if this
                                // adapter was not in it, and once more for each further matching
                                // waterfall.
                                if (m_readySdksPerPlacement.get(placementName).isEmpty())
                                {
                                    Bundle extras = new Bundle();
                                    extras.putString("placement", placementName);
                                    Enhance.dispatchEventToApp("onRewardAdFailedForPlacement", extras);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Throwable e) { logError("error dispatching rewarded ad events per placement: " + e.toString(), e); }
    }

    /// to init network in showRewardAd before any call to onRewardxxx functions.
    boolean m_callbacksArmed;
    /**
     * App callback for the current show, set to null after its first report so the app gets at
     * most one granted, declined or unavailable result per initCallbacks.
     */
    RewardCallback m_callbacks;
    /**
     * Reward details recorded by onRewardedAdGranted and reported only when the ad completes; each
     * completion or failure resets them to 0 and ITEM.
     */
    boolean m_rewardGranted;
    int m_rewardValue;
    RewardType m_rewardType;

    /**
     * Resets the reward to its defaults so a grant from an earlier show cannot be reported again;
     * null callbacks are accepted, and completion then only logs. m_callbacksArmed is not set back
     * to false anywhere in this class.
     */
    public void initCallbacks(RewardCallback callbacks, Placement placement)
    {
        logDebug("initCallbacks, callbacks defined: " + (callbacks != null) + ", placement: " + placement);
        m_callbacksArmed = true;
        m_callbacks = callbacks;
        m_rewardGranted = false;
        m_rewardValue = 0;
        m_rewardType = RewardType.ITEM;
    }

    // Non abstract methods to report events to App
    public void onRewardedAdShowing(Placement placement)
    {
        logDebug("onRewardedAdShowing for placement: " + placement);
        Enhance.dispatchEventToApp("onRewardedAdShowing");
    }

    public void onRewardedAdClicked(Placement placement)
    {
        logDebug("onRewardedAdClicked for placement: " + placement);
    }

    /**
     * Only records the reward; the app is told in onRewardedAdCompleted, and a later grant in the
     * same show overwrites this one.
     */
    public void onRewardedAdGranted(int rewardValue, RewardType rewardType)
    {
        logDebug("onRewardedAdGranted, rewardValue: " + rewardValue + ", rewardType: " + rewardType );
        m_rewardGranted = true;
        m_rewardValue = rewardValue;
        m_rewardType = rewardType;
    }

    /**
     * With callbacks armed and present, reports the stored grant, or a decline if no grant
     * arrived, then clears the callback. The reward reset and the onRewardedAdCompleted app event
     * happen in every case, even when initCallbacks was never called.
     */
    public void onRewardedAdCompleted()
    {
        logDebug("onRewardedAdCompleted");
        if (m_callbacksArmed)
        {
            if (m_callbacks != null)
            {
                if (m_rewardGranted)
                {
                    logDebug("report onRewardGranted, rewardValue: " + m_rewardValue + ", rewardType: " + m_rewardType);
                    m_callbacks.onRewardGranted(m_rewardValue, m_rewardType);
                }
                else
                {
                    logDebug("report onRewardDeclined");
                    m_callbacks.onRewardDeclined();
                }
                m_callbacks = null;
            }
            else
            {
                logDebug("no callbacks defined");
            }

            // Sent whenever callbacks are armed, even with no callback object, and asks Enhance to
            // handle a "showSpecialOffer" command with the prompt flag on the foreground activity.
            Intent intent = new Intent();
            intent.putExtra("command", "showSpecialOffer");
            intent.putExtra("prompt", true);
            Enhance.emulateBroadcastReceive(Enhance.getForegroundActivity(), intent);
        }
        else
        {
            logError("ERROR, you must call initCallbacks() at the start of showRewardedAd()");
        }
        m_rewardGranted = false;
        m_rewardValue = 0;
        m_rewardType = RewardType.ITEM;
        Enhance.dispatchEventToApp("onRewardedAdCompleted");
    }

    /**
     * Reports unavailable to the app callback and clears it; unlike completion it dispatches no
     * app-level event and sends no special-offer command.
     */
    public void onRewardedAdFailedToShow(Placement placement)
    {
        logDebug("onRewardedAdFailedToShow for placement: " + placement);
        if (m_callbacksArmed)
        {
            if (m_callbacks != null)
            {
                logDebug("report onRewardUnavailable");
                m_callbacks.onRewardUnavailable();
                m_callbacks = null;
            }
            else
            {
                logDebug("no callbacks defined");
            }
        }
        else
        {
            logError("ERROR, you must call initCallbacks() at the start of showRewardedAd()");
        }

        m_rewardGranted = false;
        m_rewardValue = 0;
        m_rewardType = RewardType.ITEM;

    }

    // Static methods...


    public static void onWaterfallDownloaded()
    {
        // Replays stored positive readiness per placement through onRewardedAdStateChange, so the
        // per-placement sets follow the current waterfalls; events fire only for placements whose
        // set was empty, so readiness already announced is not repeated. Adapters no longer
        // enabled in any waterfall are not removed from m_readySdksPerPlacement here.
        Log.d(TAG, "onWaterfallDownloaded");

        // 3 possible placements in the waterfall: success, neutral and helper
        // 1- SUCCESS
        HashSet<RewardedAdSdk> s = m_readySdksPerPlacementInternal.get(Placement.SUCCESS.toString().toLowerCase());
        if (s != null)
        {
            Iterator<RewardedAdSdk> iter = s.iterator();
            while (iter.hasNext())
            {
                RewardedAdSdk sdk = iter.next();
                // Safe to iterate while calling this, because a true state only adds to the
                // internal set when the adapter is missing, and it is already present.
                sdk.onRewardedAdStateChange(true, Placement.SUCCESS);
            }
        }

        // 2- HELPER
        s = m_readySdksPerPlacementInternal.get(Placement.HELPER.toString().toLowerCase());
        if (s != null)
        {
            Iterator<RewardedAdSdk> iter = s.iterator();
            while (iter.hasNext())
            {
                RewardedAdSdk sdk = iter.next();
                sdk.onRewardedAdStateChange(true, Placement.HELPER);
            }
        }

        // 3- NEUTRAL
        s = m_readySdksPerPlacementInternal.get(Placement.NEUTRAL.toString().toLowerCase());
        if (s != null)
        {
            Iterator<RewardedAdSdk> iter = s.iterator();
            while (iter.hasNext())
            {
                RewardedAdSdk sdk = iter.next();
                sdk.onRewardedAdStateChange(true, Placement.NEUTRAL);
            }
        }

    }

    /**
     * An instance method guarded by the static flag: it sends the global state as a single
     * received or failed event, then replays the per-placement state. The flag is set before the
     * work, so a thrown error still stops later attempts.
     */
    public void refreshConnectorState()
    {
        if (!m_connectorStateRefreshed)
        {
            m_connectorStateRefreshed = true;
            Log.d(TAG, "refreshConnectorState");
            try
            {
                if (m_readySdks.isEmpty())
                {
                    Enhance.dispatchEventToApp("onRewardAdFailed");
                }
                else
                {
                    Enhance.dispatchEventToApp("onRewardAdReceived");
                }

                // placements
                onWaterfallDownloaded();


            }
            catch(Throwable e) { logError("error in refreshConnectorState: " + e.toString(), e); }
        }
    }

    // The methods below are just proxies to Enhance.xxx

    public static boolean canShow()
    {
        // A touchscreen exists?
        return Enhance.hasTouchscreen();
    }

    /**
     * Without a touchscreen this returns false instead of querying Enhance.
     */
    public static boolean getBooleanMetadata(String key)
    {
        if(canShow())
            return Enhance.getBooleanMetadata(key);
        return false;
    }

    /**
     * Without a touchscreen this returns null instead of querying Enhance.
     */
    public static String getStringMetadata(String key)
    {
        if(canShow())
            return Enhance.getStringMetadata(key);
        return null;
    }

    /**
     * Without a touchscreen this returns 0 instead of querying Enhance.
     */
    public static int getIntMetadata(String key)
    {
        if(canShow())
            return Enhance.getIntMetadata(key);
        return 0;
    }

    /**
     * Without a touchscreen this returns 0 instead of querying Enhance.
     */
    public static long getLongMetadataFromPrefixedString(String key)
    {
        if(canShow())
            return Enhance.getLongMetadataFromPrefixedString(key);
        return 0;
    }
}
