/*
 * Keeps track of which overlay ad SDKs have an ad loaded and converts their individual reports
 * into app events sent only when readiness changes. A subclass calls onOverlayAdReady or
 * onOverlayAdUnavailable. Both edit a static set shared by every overlay SDK and notify the app
 * when that set first gains a member or is left empty. They then apply the same logic per
 * placement using the overlayAd waterfalls. onWaterfallDownloaded re-applies ready SDKs to new
 * waterfall data, and refreshConnectorState sends the aggregate state a single time per process.
 */
package com.sysafen.enhance.sdks.implementation;

import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.sdks.implementation.overlay.Position;
import com.sysafen.enhance.waterfall.WaterfallClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OverlayAdSdk extends Sdk {

    private static final String TAG = "enhance.sdk.OverlayAdSdk";

    @Override
    public final String getSdkType() {
        return "Overlay";
    }

    @Override
    public boolean autoEnable() {
        return true;
    }

    //use only the states we got directly from the sdk
    static Set<OverlayAdSdk> m_readySdks = new HashSet<OverlayAdSdk>();

    //use only the states we got directly from the sdk
    static Map<String, HashSet<OverlayAdSdk> > m_readySdksPerPlacement = new HashMap<String, HashSet<OverlayAdSdk> >();

    /**
     * Only logs; loading changes no readiness state.
     */
    public void onOverlayAdLoading() {
        logDebug("onOverlayAdLoading");
    }

    /**
     * Returns early without a touchscreen, so no overlay SDK becomes ready on such devices.
     */
    public void onOverlayAdReady() {
        if(!canShow())
            return;

        logDebug("onOverlayAdReady");

        // Read before this SDK is added: if A is already ready, B's report adds B without sending
        // onOverlayAdReady again.
        boolean isAlreadyReady = !m_readySdks.isEmpty();
        if(!m_readySdks.contains(this)) {
            m_readySdks.add(this);

            Enhance.showDebugToast("Overlay ad loaded for " + getSdkName());
        }

        if(isAlreadyReady == false)
            Enhance.dispatchEventToApp("onOverlayAdReady");

        // Called on every ready report, repeats included, so placements pick up the current
        // waterfalls.
        onOverlayAdStateChange(true);
    }

    /**
     * Unlike the ready path, this is not gated on a touchscreen; the app event is sent whenever
     * the set is empty after removal, even if this SDK was absent.
     */
    public void onOverlayAdUnavailable() {
        logDebug("onOverlayAdUnavailable");

        //remove me from ready list
        if(m_readySdks.contains(this)) {
            m_readySdks.remove(this);
        }

        //check if list did become empty
        if(m_readySdks.isEmpty()) {
            Enhance.dispatchEventToApp("onOverlayAdUnavailable");
        }

        onOverlayAdStateChange(false);
    }

    /**
     * Empty here; a click reported through this method changes no state.
     */
    public void onOverlayAdClicked()
    {
    }

    /**
     * For each overlayAd waterfall that lists this SDK, adds it to or removes it from that
     * placement's set, sending a placement event on the first ready SDK or when the set empties.
     */
    private void onOverlayAdStateChange(boolean found) {
        try {
            ArrayList<String> waterfalls = WaterfallClient.getInstance().getWaterfallsBeginningBy("overlayAd");

            for(int i=0;i<waterfalls.size(); i++ ) {
                String waterfall = waterfalls.get(i);

                JSONArray waterfallObject = WaterfallClient.getInstance().getWaterfallData(waterfall);
                if(waterfallObject == null)
                    continue;

                boolean containsNetwork = false;

                // A configured single SDK is treated as present in every overlayAd waterfall,
                // without reading the JSON.
                String singleSdk = SdkManagement.overlayAdSdks.getSingleSdk();
                if(singleSdk != null) {
                    containsNetwork = singleSdk.equals(getSdkId());
                } else {
                    // Scans priority groups, each mapping SDK ids to integer weights, stopping at
                    // the first group where this SDK's weight is non-zero; a weight of 0 does not
                    // count.
                    for(int j=0; !containsNetwork && j<waterfallObject.length(); j++) {
                        //check in each priority sub-array
                        JSONObject obj = waterfallObject.getJSONObject(j);

                        //each sub-array has several network names, each with proability
                        Iterator<String> networkNames = obj.keys();
                        while(networkNames.hasNext()) {
                            String curNetworkName = networkNames.next();
                            if(curNetworkName.equals(getSdkId())) {
                                //found the sdk, note the probability
                                if(obj.getInt(curNetworkName) != 0)
                                    containsNetwork = true;
                            }
                        }
                    }
                }

                if(!containsNetwork)
                    continue; //skip to next waterfall

                //this waterfall contains our network

                //get placement name
                String trimmedPlacement = "default";
                // Splits at the first underscore: "overlayAd_menu" yields "menu" and "overlayAd"
                // alone yields "default".
                if(waterfall.indexOf("_") >= 0)
                    trimmedPlacement = waterfall.substring(waterfall.indexOf("_") + 1);

                boolean isAlreadyReady = false;
                // Creates the placement set on first use so the get calls below never return null.
                if(!m_readySdksPerPlacement.containsKey(trimmedPlacement))
                    m_readySdksPerPlacement.put(trimmedPlacement, new HashSet<OverlayAdSdk>());
                else
                    isAlreadyReady = !m_readySdksPerPlacement.get(trimmedPlacement).isEmpty();

                if(found) {
                    // Computed before adding this SDK, so only a placement's empty to non-empty
                    // change sends the event.
                    boolean wasPlacementReady = isAlreadyReady || !m_readySdksPerPlacement.get(trimmedPlacement).isEmpty();

                    if(!m_readySdksPerPlacement.get(trimmedPlacement).contains(this)) {
                        m_readySdksPerPlacement.get(trimmedPlacement).add(this);
                    }

                    if(!wasPlacementReady) {
                        Bundle bundle = new Bundle();
                        bundle.putString("placement", trimmedPlacement);
                        Enhance.dispatchEventToApp("onOverlayAdReadyForPlacement", bundle);
                    }
                } else {
                    //remove me from ready list
                    if(m_readySdksPerPlacement.get(trimmedPlacement).contains(this)) {
                        m_readySdksPerPlacement.get(trimmedPlacement).remove(this);
                    }

                    //check if list did become empty
                    if(m_readySdksPerPlacement.get(trimmedPlacement).isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("placement", trimmedPlacement);
                        Enhance.dispatchEventToApp("onOverlayAdUnavailableForPlacement", bundle);
                    }
                }
            }

        } catch(Throwable t) {
            // Exceptions, for example from getInt on a non-integer weight, are logged and skip the
            // waterfalls not yet processed.
            logError("error dispatching overlay ad events per placement: " + t.toString(), t);
        }
    }

    /**
     * Re-runs found=true for each ready SDK; since it only adds, a placement whose new waterfall
     * drops the SDK keeps its old entry.
     */
    public static void onWaterfallDownloaded() {
        Log.d(TAG, "onWaterfallDownloaded");

        //for each ready SDK, check that it is available in the new waterfall
        Iterator<OverlayAdSdk> iter = m_readySdks.iterator();
        while(iter.hasNext()) {
            iter.next().onOverlayAdStateChange(true);
        }
    }

    /**
     * Shared by all overlay SDKs, so refreshConnectorState reports only on its first call in the
     * process.
     */
    static boolean m_connectorStateRefreshed = false;
    @Override
    public void refreshConnectorState() {
        if(m_connectorStateRefreshed)
            return;

        Log.d(TAG, "refreshConnectorState");

        // Sends the present aggregate state rather than a change: ready if m_readySdks has any
        // member.
        m_connectorStateRefreshed = true;

        if(m_readySdks.isEmpty())
            Enhance.dispatchEventToApp("onOverlayAdUnavailable");
        else
            Enhance.dispatchEventToApp("onOverlayAdReady");
    }

    /*
     * Abstract methods
     */

    public abstract boolean showOverlay(Position position);
    public abstract boolean showOverlay(float x, float y, float w, float h);
    public abstract boolean showOverlay(Position position, String placementName);
    public abstract boolean showOverlay(float x, float y, float w, float h, String placementName);

    public abstract void hideOverlay();

    public abstract void refreshOverlay();

    /*
     * Utility APIs
     */
    public static boolean canShow() {
        return Enhance.hasTouchscreen();
    }

    /**
     * Each getter returns false, null or 0 without a touchscreen instead of reading metadata.
     */
    public static boolean getBooleanMetadata(String key) {
        if(!canShow())
            return false;

        return Enhance.getBooleanMetadata(key);
    }

    public static String getStringMetadata(String key) {
        if(!canShow())
            return null;

        return Enhance.getStringMetadata(key);
    }

    public static int getIntMetadata(String key) {
        if(!canShow())
            return 0;

        return Enhance.getIntMetadata(key);
    }

    public static long getLongMetadataFromPrefixedString(String key) {
        if(!canShow())
            return 0;

        return Enhance.getLongMetadataFromPrefixedString(key);
    }
}
