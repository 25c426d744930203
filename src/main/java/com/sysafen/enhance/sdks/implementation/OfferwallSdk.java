/*
 * Tracks which offerwall SDKs report content ready and turns those reports into app events that
 * fire only on transitions. Subclasses call onOfferwallReady and onOfferwallUnavailable. These
 * update a static set shared by all offerwall SDKs and send the aggregate event when the set first
 * fills or ends up empty. They then repeat the same bookkeeping per placement by scanning the
 * offerwall waterfalls. onWaterfallDownloaded replays ready SDKs against fresh waterfall data, and
 * refreshConnectorState reports the aggregate state once per process.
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

public abstract class OfferwallSdk extends Sdk {

    private static final String TAG = "enhance.sdk.OfferwallSdk";

    @Override
    public final String getSdkType() {
        return "Offerwall";
    }

    @Override
    public boolean autoEnable() {
        return true;
    }

    //use only the states we got directly from the sdk
    static Set<OfferwallSdk> m_readySdks = new HashSet<OfferwallSdk>();

    //use only the states we got directly from the sdk
    static Map<String, HashSet<OfferwallSdk> > m_readySdksPerPlacement = new HashMap<String, HashSet<OfferwallSdk> >();

    /**
     * Without a touchscreen this returns early, so the SDK is never counted as ready on such
     * devices.
     */
    public void onOfferwallReady() {
        if(!canShow())
            return;

        logDebug("onOfferwallReady");

        // Sampled before adding, so the app hears onOfferwallReady only when the first SDK becomes
        // ready: with A already ready, B's report adds B but sends nothing.
        boolean isAlreadyReady = !m_readySdks.isEmpty();
        if(!m_readySdks.contains(this)) {
            m_readySdks.add(this);

            Enhance.showDebugToast("Offerwall loaded for " + getSdkName());
        }

        if(isAlreadyReady == false)
            Enhance.dispatchEventToApp("onOfferwallReady");

        // Runs on every ready report, even repeated ones, so per-placement state follows the
        // current waterfalls.
        onOfferwallStateChange(true);
    }

    /**
     * The app event fires whenever the set is empty after removal, including when this SDK was
     * never in it.
     */
    public void onOfferwallUnavailable() {
        logDebug("onOfferwallUnavailable");

        //remove me from ready list
        if(m_readySdks.contains(this)) {
            m_readySdks.remove(this);
        }

        //check if list did become empty
        if(m_readySdks.isEmpty()) {
            Enhance.dispatchEventToApp("onOfferwallUnavailable");
        }

        onOfferwallStateChange(false);
    }

    public void onOfferwallShowing() {
        logDebug("onOfferwallShowing");
        Enhance.dispatchEventToApp("onOfferwallShowing");
    }

    public void onOfferwallCompleted() {
        logDebug("onOfferwallCompleted");
        Enhance.dispatchEventToApp("onOfferwallCompleted");
    }

    /**
     * Mirrors a change into m_readySdksPerPlacement for each offerwall waterfall listing this SDK,
     * sending a placement event when a placement gains its first ready SDK or is left with none.
     */
    private void onOfferwallStateChange(boolean found) {
        try {
            ArrayList<String> waterfalls = WaterfallClient.getInstance().getWaterfallsBeginningBy("offerwall");

            for(int i=0;i<waterfalls.size(); i++ ) {
                String waterfall = waterfalls.get(i);

                JSONArray waterfallObject = WaterfallClient.getInstance().getWaterfallData(waterfall);
                if(waterfallObject == null)
                    continue;

                boolean containsNetwork = false;

                // With a single SDK configured, only that SDK counts as present in every offerwall
                // waterfall and the JSON is not read.
                String singleSdk = SdkManagement.offerwallSdks.getSingleSdk();
                if(singleSdk != null) {
                    containsNetwork = singleSdk.equals(getSdkId());
                } else {
                    // Each entry is a priority group mapping SDK ids to an integer weight; a
                    // weight of 0 counts as absent, and the scan stops at the first non-zero
                    // match.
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
                // The placement is the text after the first underscore: "offerwall_shop" gives
                // "shop", "offerwall_a_b" gives "a_b", and a name with no underscore gives
                // "default".
                if(waterfall.indexOf("_") >= 0)
                    trimmedPlacement = waterfall.substring(waterfall.indexOf("_") + 1);

                boolean isAlreadyReady = false;
                if(!m_readySdksPerPlacement.containsKey(trimmedPlacement))
                    m_readySdksPerPlacement.put(trimmedPlacement, new HashSet<OfferwallSdk>());
                else
                    isAlreadyReady = !m_readySdksPerPlacement.get(trimmedPlacement).isEmpty();

                if(found) {
                    // Taken before this SDK is added, so the event fires only on the empty to
                    // non-empty change.
                    boolean wasPlacementReady = isAlreadyReady || !m_readySdksPerPlacement.get(trimmedPlacement).isEmpty();

                    if(!m_readySdksPerPlacement.get(trimmedPlacement).contains(this)) {
                        m_readySdksPerPlacement.get(trimmedPlacement).add(this);
                    }

                    if(!wasPlacementReady) {
                        Bundle bundle = new Bundle();
                        bundle.putString("placement", trimmedPlacement);
                        Enhance.dispatchEventToApp("onOfferwallReadyForPlacement", bundle);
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
                        Enhance.dispatchEventToApp("onOfferwallUnavailableForPlacement", bundle);
                    }
                }
            }

        } catch(Throwable t) {
            // A failure such as a non-numeric weight is logged and ends processing of the
            // remaining waterfalls.
            logError("error dispatching offerwall events per placement: " + t.toString(), t);
        }
    }

    /**
     * Replays found=true for each ready SDK against new waterfall data; it only adds, so
     * placements no longer listing an SDK are skipped, not cleared.
     */
    public static void onWaterfallDownloaded() {
        Log.d(TAG, "onWaterfallDownloaded");

        //for each ready SDK, check that it is available in the new waterfall
        Iterator<OfferwallSdk> iter = m_readySdks.iterator();
        while(iter.hasNext()) {
            iter.next().onOfferwallStateChange(true);
        }
    }

    /**
     * Static, so only the first refreshConnectorState call on any offerwall SDK reports state;
     * later calls return at once.
     */
    static boolean m_connectorStateRefreshed = false;
    @Override
    public void refreshConnectorState() {
        if(m_connectorStateRefreshed)
            return;

        Log.d(TAG, "refreshConnectorState");

        // Reports the current aggregate state, not a transition: ready if any SDK is in
        // m_readySdks.
        m_connectorStateRefreshed = true;

        if(m_readySdks.isEmpty())
            Enhance.dispatchEventToApp("onOfferwallUnavailable");
        else
            Enhance.dispatchEventToApp("onOfferwallReady");
    }

    /*
     * Abstract methods
     */

    public abstract boolean showOfferwall();
    public abstract boolean showOfferwall(String placementName);
    public abstract void forceHide();

    /*
     * Utility APIs
     */
    public static boolean canShow() {
        return Enhance.hasTouchscreen();
    }

    /**
     * Without a touchscreen these getters return false, null or 0 instead of reading metadata.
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
