/*
 * Abstract base for special-offer adapters that keeps, in static collections shared by every
 * subclass instance, the adapters with an offer ready, both globally and per placement. Ready and
 * unavailable reports update the global set first, then onSpecialOfferStateChange walks every
 * waterfall whose name begins with "specialOffer". For each waterfall that enables this adapter,
 * it updates the set for that waterfall's placement. The events fire only on the empty/non-empty
 * transitions. The showing, clicked, completed and failed hooks only log, and
 * refreshConnectorState re-dispatches the global state once per process.
 */
package com.sysafen.enhance.sdks.implementation;

import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.waterfall.WaterfallClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SpecialOfferSdk extends Sdk
{
    private static final String TAG = "enhance.sdk.SpecialOfferSdk";

    public final String getSdkType() { return "SpecialOfferSdk"; }

    public boolean autoEnable() { return true; }

    /**
     * Static, so only the first refreshConnectorState call on any instance dispatches; nothing in
     * this class resets it.
     */
    static boolean m_connectorStateRefreshed;

    /**
     * Adapters with an offer ready; the first one added fires onSpecialOfferReady, and being empty
     * after a removal fires onSpecialOfferUnavailable.
     */
    static Set<SpecialOfferSdk> m_readySdks = new HashSet<>();
    /**
     * Keyed by the placement suffix of each enabling waterfall, with "default" for a name without
     * an underscore.
     */
    static Map<String, HashSet<SpecialOfferSdk>> m_readySdksPerPlacement = new HashMap<>();

    public abstract boolean isSpecialOfferReady();
    public abstract void showSpecialOffer();

    public void onSpecialOfferLoading()
    {
        logDebug("onSpecialOfferLoading");
    }

    /**
     * Ignored on devices without a touchscreen; the emptiness check before the add limits the
     * global event to the first ready adapter, for example only A's call when A and then B report.
     */
    public void onSpecialOfferReady()
    {
        if (canShow()) {
            logDebug("onSpecialOfferReady");
            boolean specialReceived = m_readySdks.isEmpty();
            if (!m_readySdks.contains(this)) {
                m_readySdks.add(this);
            }
            if (specialReceived) {
                Enhance.dispatchEventToApp("onSpecialOfferReady");
            }

            onSpecialOfferStateChange(true);
        }
    }

    /**
     * Not gated by canShow, and fires the unavailable event every time the set is empty
     * afterwards, even if this adapter was never in it.
     */
    public void onSpecialOfferUnavailable()
    {
        logDebug("onSpecialOfferUnavailable");
        if (m_readySdks.contains(this))
        {
            m_readySdks.remove(this);
        }
        if (m_readySdks.isEmpty())
        {
            Enhance.dispatchEventToApp("onSpecialOfferUnavailable");
        }

        onSpecialOfferStateChange(false);
    }

    public void onSpecialOfferShowing()
    {
        logDebug("onSpecialOfferShowing");
    }

    public void onSpecialOfferClicked()
    {
        logDebug("onSpecialOfferClicked");
    }

    public void onSpecialOfferCompleted()
    {
        logDebug("onSpecialOfferCompleted");
    }

    public void onSpecialOfferFailedToShow()
    {
        logDebug("onSpecialOfferFailedToShow");
    }


    /**
     * Unlike the rewarded version there is no placement argument: the adapter is recorded under
     * every waterfall that enables it. For example, being enabled in "specialOffer" and
     * "specialOffer_main" updates both "default" and "main". No internal record is kept, so
     * nothing replays this state when waterfalls change, and one try means a JSON error skips the
     * remaining waterfalls.
     */
    private void onSpecialOfferStateChange(boolean specialOfferAvailable)
    {
        try
        {
            // Get all placements in the latest waterfalls
            ArrayList<String> waterfalls = WaterfallClient.getInstance().getWaterfallsBeginningBy("specialOffer");
            for(int i=0; i < waterfalls.size(); i++)
            {
                String waterfallName = waterfalls.get(i);
                JSONArray adNetworkArray = WaterfallClient.getInstance().getWaterfallData(waterfallName);
                if(adNetworkArray != null)
                {
                    boolean sdkEnabledInWaterfall = false;
                    //A single sdk is whitelisted in the config
                    String forcedSdkId = SdkManagement.specialOfferSdks.getSingleSdk();
                    if(forcedSdkId != null) {
                        sdkEnabledInWaterfall = forcedSdkId.equals(getSdkId());
                    }

                    else {
                        // Each element maps network ids to priorities; a non-zero priority for
                        // this adapter's id enables it, and the loop stops at the first match.
                        for (int j = 0; !sdkEnabledInWaterfall && j < adNetworkArray.length(); j++) {
                            JSONObject obj = adNetworkArray.getJSONObject(j);
                            Iterator<String> iterator = obj.keys();
                            while (iterator.hasNext()) {
                                String curNetworkName = iterator.next();
                                if (curNetworkName.equals(getSdkId())) {
                                    int networkPriority = obj.getInt(curNetworkName);
                                    if (networkPriority != 0) {
                                        // this waterfall includes the requested network
                                        sdkEnabledInWaterfall = true;
                                    }
                                }
                            }
                        }
                    }
                    if(sdkEnabledInWaterfall) {
                        // This waterfall includes the SDK
                        // Retrieve placement parsed from waterfallName
                        String tempPlacementName = "default";
                        if(waterfallName.indexOf("_") >= 0)
                        {
                            // Text after the first underscore, for example "specialOffer_main"
                            // gives "main".
                            tempPlacementName = waterfallName.substring(waterfallName.indexOf("_") + 1);
                        }

                        // This SDK has this desired placement in the latest experiments
                        String placementName = tempPlacementName;
                        if (!m_readySdksPerPlacement.containsKey(placementName)) {
                            m_readySdksPerPlacement.put(placementName, new HashSet<>());
                        }

                        if (specialOfferAvailable) {
                            // Read before the add so the placement event fires only when the set
                            // goes from empty to non-empty.
                            boolean specialOfferReceived = m_readySdksPerPlacement.get(placementName).isEmpty();
                            if (!m_readySdksPerPlacement.get(placementName).contains(this)) {
                                m_readySdksPerPlacement.get(placementName).add(this);
                            }
                            if (specialOfferReceived) {
                                Bundle extras = new Bundle();
                                extras.putString("placement", placementName);
                                Enhance.dispatchEventToApp("onSpecialOfferReadyForPlacement", extras);
                            }
                        } else {
                            if (m_readySdksPerPlacement.get(placementName).contains(this)) {
                                m_readySdksPerPlacement.get(placementName).remove(this);
                            }
                            // Fires whenever the placement set is empty after this step, including
                            // when this adapter was not in it.
                            if (m_readySdksPerPlacement.get(placementName).isEmpty()) {
                                Bundle extras = new Bundle();
                                extras.putString("placement", placementName);
                                Enhance.dispatchEventToApp("onSpecialOfferUnavailableForPlacement", extras);
                            }
                        }
                    }
                }
            }
        }
        catch(Throwable e) { logError("error dispatching special offer events per placement: " + e.toString(), e); }
    }


    /**
     * Sends only the global ready or unavailable event, with no per-placement replay; there is no
     * try here, so an exception from dispatch reaches the caller after the flag is already set.
     */
    public void refreshConnectorState()
    {
        if (!m_connectorStateRefreshed)
        {
            Log.d(TAG, "refreshConnectorState");
            m_connectorStateRefreshed = true;

            if (m_readySdks.isEmpty())
            {
                Enhance.dispatchEventToApp("onSpecialOfferUnavailable");

            }
            else
            {
                Enhance.dispatchEventToApp("onSpecialOfferReady");
            }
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
