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

/**
 * Provides support for showing interstitial advertisements during gameplay at 'natural breaks'.
 * 
 * Any connector of this type should extend this instead of the Sdk superclass.
 *
 */
public abstract class InterstitialAdSdk extends Sdk {

    private static final String TAG = "enhance.sdk.InterstitialAdSdk";

	/**
	 * Check and display an interstitial devoid of any custom waterfall placement name or tags.
	 */
	public abstract boolean showInterstitialAd();

    /** Check and display an interstitial with the provided custom waterfall placement name. */
	public abstract boolean showInterstitialAd(String placement);

    /**
	 * Call this to immediately stop showing an interstitial if one is visible.
	 */
	public abstract void forceHide();

	// indicates whether the connector state has already been refreshed
	static boolean m_connectorStateRefreshed;
	// a set of the SDKs that have interstitials ready
	static Set<InterstitialAdSdk> m_readySdks = new HashSet<>();
	// a per-interstitial-placement set of connectors that are ready to display advertising for
	// a given placement
	static Map<String, HashSet<InterstitialAdSdk>> m_readySdksPerPlacement =
		new HashMap<>();


    @Override
	public final String getSdkType() {
		return "InterstitialAd";
	}

	@Override
    public boolean autoEnable() { return true; }

    /** Invoke when loading starts. */
	public void onInterstitialLoading() {
		logDebug("onInterstitialLoading");
	}

    /** Invoke when load completes. */
	public void onInterstitialReady() {
		// Without a touchscreen, ready reports are dropped entirely. The SDK never enters any
		// ready set, and no ready event is sent.
		if (!canShow()) return;
		logDebug("onInterstitialReady");
		// Captured before adding, so the app-level event fires only on the change from empty to
		// non-empty. Example: A ready sends the event; then B ready, or A ready again, sends
		// nothing.
		boolean wasEmpty = m_readySdks.isEmpty();
		if(!m_readySdks.contains(this)) {
			m_readySdks.add(this);
			Enhance.showDebugToast("Interstitial loaded for " + getSdkName());
		}
		if(wasEmpty) {
			Enhance.dispatchEventToApp("onInterstitialReady");
		}
		// Runs even for an SDK already in the set. Adding to a set twice has no effect, but the
		// per-placement event still depends on that set being empty.
		onInterstitialStateChange(true);
	}
	
	/** Connectors can call this when they no longer have an interstitial ready. */
	public void onInterstitialUnavailable() {
		logDebug("onInterstitialUnavailable");
		// Unlike onInterstitialReady, this is not gated by canShow.
		if (m_readySdks.contains(this)) {
			m_readySdks.remove(this);
		}
		// Fires whenever the set is empty after removal, so repeated calls repeat the event.
		if (m_readySdks.isEmpty()) {
			Enhance.dispatchEventToApp("onInterstitialUnavailable");
		}
		onInterstitialStateChange(false);
	}

	/**
	 * Every error, including JSON type errors, is caught and logged, so connector callbacks never
	 * throw from here.
	 */
	private void onInterstitialStateChange(boolean available) {

		try {
			// update the sets for all placements
			ArrayList<String> placements = WaterfallClient.getInstance()
					.getWaterfallsBeginningBy("interstitialAd");

			for (int i = 0; i < placements.size(); i++) {
				String curPlac = placements.get(i);
				JSONArray data = WaterfallClient.getInstance().getWaterfallData(curPlac);

				// check to see if our network is in that waterfall placement...
				if (
					data != null
				) {
                    // is there only one interstitial SDK?  If so, shortcut time
                    boolean found = false;
                    // With a single interstitial SDK, its weight is not checked; it counts for
                    // every waterfall that has data.
                    String singularSdk = SdkManagement.interstitialAdSdks.getSingleSdk();
                    if(singularSdk != null) {
                        found = singularSdk.equals(getSdkId());
                    } else {
                        // nope, multiple providers.  Search the JSONArray for the SDK id with
                        // a non-zero weight
                        for (int j = 0; !found && j < data.length(); j++) {
                            JSONObject obj = data.getJSONObject(j);
                            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                                String key = it.next();
                                // The SDK must appear with a non-zero weight in any entry. A
                                // non-numeric weight throws and is caught below.
                                if (key.equals(getSdkId()) && obj.getInt(key) != 0) {
                                    found = true;
                                }
                            }
                        }
                    }

					if (found) {
						// The placement is the text after the first "_".
						// "interstitialAd_level_end" gives "level_end"; "interstitialAd" gives
						// "default".
						String placement = "default";
						if (curPlac.indexOf("_") >= 0) {
							// we have a placement / tag
							placement = curPlac.substring(curPlac.indexOf("_") + 1);
						}
						if (!m_readySdksPerPlacement.containsKey(placement)) {
							// the set for this placement wasn't there, init
							m_readySdksPerPlacement.put(placement, new HashSet<>());
						}
					
						if (available) {
							// check to see if the set was empty before.  if so,
							// tell the players that they can now try and display
							// an interstitial.
							boolean wasEmpty =
								m_readySdksPerPlacement.get(placement).isEmpty();
							// also, if our SDK isn't in the set, add it so we know
							// we can display an interstitial for this placement if asked.
							if (!m_readySdksPerPlacement.get(placement).contains(this)) {
								m_readySdksPerPlacement.get(placement).add(this);
							}
							// The per-placement ready event fires only when this placement's set
							// goes from empty to non-empty.
							if (wasEmpty) {
                                Bundle b = new Bundle();
                                // pass the placement name along with the event
                                b.putString("placement", placement);
								Enhance.dispatchEventToApp(
									"onInterstitialReadyForPlacement", b
								);
							}
						} else {
							// remove us from the ready set if we're in there.
							if (m_readySdksPerPlacement.get(placement).contains(this)) {
								m_readySdksPerPlacement.get(placement).remove(this);
							}
							// verify that the set is empty.  if so, then we're
							// the last one and we need to report that to the players
							// that there are no interstitials currently ready for showing
							// for this placement.
							if (m_readySdksPerPlacement.get(placement).isEmpty()) {
                                // Sent whenever the set is empty after removal, including when
                                // this SDK was never in it.
                                Bundle b = new Bundle();
                                // pass the placement name along with the event
                                b.putString("placement", placement);
								Enhance.dispatchEventToApp(
									"onInterstitialUnavailableForPlacement", b
								);
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			logError("error dispatching interstitial events per placement: " +
				e.toString(),
				e
			);
		}
	}

	/** Indicate that interstitial display is taking place. */
	public void onInterstitialShowing() {
		logDebug("onInterstitialShowing");
		Enhance.dispatchEventToApp("onInterstitialShowing");
	}

	/** Indicate that a user has clicked from within the interstitial. */
	public void onInterstitialClicked() {
		logDebug("onInterstitialClicked");
	}

	/** Indicate that interstitial display is no longer taking place. */
	public void onInterstitialCompleted() {
		logDebug("onInterstitialCompleted");
		Enhance.dispatchEventToApp("onInterstitialCompleted");
	}

	/** Indicate that an interstitial failed to display. */
	public void onInterstitialFailedToShow() {
		logDebug("onInterstitialFailedToShow");
	}

	/** Update interstitial state from the Enhance layer. */
	@Override
	public void refreshConnectorState() {
		// Only on the first call: report the overall interstitial state to the app,
		// then the state per placement.
		if (!m_connectorStateRefreshed) {
			Log.d(TAG, "refreshConnectorState");
			// The flag is static, so only the first refresh by any interstitial connector sends
			// these events.
			m_connectorStateRefreshed = true;
			if (m_readySdks.isEmpty()) {
				Enhance.dispatchEventToApp("onInterstitialUnavailable");
			} else {
				Enhance.dispatchEventToApp("onInterstitialReady");
			}
			// update all waterfall placements set state as well
			onWaterfallDownloaded();
		}
	}

	/**
	 * Re-runs the available path for each ready SDK so new waterfall placements pick it up. It
	 * only adds to placement sets and never removes from them.
	 */
	public static void onWaterfallDownloaded() {
		// when the waterfall data comes in, we need to find out what state our
		// connector is in for all placements.
		for(Iterator<InterstitialAdSdk> iter =
				m_readySdks.iterator();
			iter.hasNext(); ) {
			// onInterstitialStateChange(true) does not modify m_readySdks, so iterating it here
			// cannot be disturbed by that call.
			iter.next().onInterstitialStateChange(true);
		}
	}

	/**
	 * Static and shared by all connectors. It also gates the metadata getters below.
	 */
	public static boolean canShow() {
		// if we can't touch the screen, we also can't touch a close button.
		return Enhance.hasTouchscreen();
	}

	/**
	 * Ask the Enhance service for a boolean tag.
	 */
	public static boolean getBooleanMetadata(String name) {
		// Without a touchscreen, each getter returns false, null or 0 without asking the service.
		// That 0 cannot be told apart from a stored 0.
		if (!canShow()) return false;
		return Enhance.getBooleanMetadata(name);
	}

	/** Ask the Enhance service for a string tag. */
	public static String getStringMetadata(String name) {
		if (!canShow()) return null;
		return Enhance.getStringMetadata(name);
	}

	/** Ask the Enhance service for an integer tag. */
	public static int getIntMetadata(String name) {
		if (!canShow()) return 0;
		return Enhance.getIntMetadata(name);
	}

	/** Ask the Enhance service for a long tag. */
	public static long getLongMetadataFromPrefixedString(String name) {
		if (!canShow()) return 0;
		return Enhance.getLongMetadataFromPrefixedString(name);
	}
}
