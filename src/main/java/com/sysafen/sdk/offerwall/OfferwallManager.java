/*
 * Holds a static registry of offerwall networks, creates those present in the build, and forwards
 * Activity lifecycle calls to each of them. Networks report back through onOfferwallReady,
 * onOfferwallUnavailable and onOfferwallDismissed. These update a ready map and a combined flag,
 * and notify FGLReceiver only when the overall state flips. List order sets priority, so the first
 * ready network is shown. onCreate must run first because it builds the list every other call
 * iterates.
 */
package com.sysafen.sdk.offerwall;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OfferwallManager
{
	private final static String TAG = "FGLSDK::OfferwallManager";

	/**
	 * Order is priority: Tapjoy is added before NativeX.
	 */
	private static List<OfferwallNetwork> m_networks = new ArrayList<OfferwallNetwork>();
	/**
	 * Keyed by network name; only presence matters, since every stored value is true.
	 */
	private static Map<String, Boolean> m_readyNetworks = new HashMap<String, Boolean>();
	private static boolean m_offerwallReady = false;

	public static void onCreate(final Activity activity)
	{
		Log.d(TAG, "onCreate");

		// Rebuilds the list but leaves m_readyNetworks as it was, so readiness from an earlier
		// onCreate carries over.
		m_networks = new ArrayList<OfferwallNetwork>();
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.offerwall.TapjoyOfferwallNetwork"))
			m_networks.add(new TapjoyOfferwallNetwork());
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.offerwall.NativeXOfferwallNetwork"))
			m_networks.add(new NativeXOfferwallNetwork());

		// start each offer wall network
		for (OfferwallNetwork curNetwork : m_networks)
			curNetwork.onCreate(activity);
	}

	public static void onDestroy(Activity activity)
	{
		Log.d(TAG, "onDestroy");
		if (m_networks != null)
			for (OfferwallNetwork curNetwork : m_networks)
				curNetwork.onDestroy(activity);
	}

	public static void onStart(Activity activity)
	{
		Log.d(TAG, "onStart");
		if (m_networks != null)
			for (OfferwallNetwork curNetwork : m_networks)
				curNetwork.onStart(activity);
	}

	public static void onStop(Activity activity)
	{
		Log.d(TAG, "onStop");
		if (m_networks != null)
			for (OfferwallNetwork curNetwork : m_networks)
				curNetwork.onStop(activity);
	}

	public static void onPause(Activity activity)
	{
		Log.d(TAG, "onPause");
		if (m_networks != null)
			for (OfferwallNetwork curNetwork : m_networks)
				curNetwork.onPause(activity);
	}

	public static void onResume(Activity activity)
	{
		Log.d(TAG, "onResume");
		if (m_networks != null)
			for (OfferwallNetwork curNetwork : m_networks)
				curNetwork.onResume(activity);
	}

	public static void showOfferwall(Activity activity)
	{
		Log.d(TAG, "showOfferwall");
		if (m_networks != null)
		{
			// The break means at most one network is shown per call, the earliest ready one in
			// list order.
			for (int i = 0; i < m_networks.size(); ++i)
			{
				if (m_readyNetworks.containsKey(m_networks.get(i).name()))
				{
					Log.d(TAG, "show for " + m_networks.get(i).name());
					m_networks.get(i).showOfferwall(activity);
					break;
				}
			}
		}
	}

	public static void executeCommand(Activity activity, String name, JSONObject args)
	{
		Log.d(TAG, "executeCommand " + name);
		for (OfferwallNetwork curNetwork : m_networks)
			curNetwork.executeCommand(activity, name, args);
	}

	public static void refreshOfferwallStatus(Context context)
	{
		Log.d(TAG, "refreshOfferwallStatus");
		// Re-sends the current combined state, naming the highest-priority ready network.
		if (m_offerwallReady)
			FGLReceiver.onOfferwallReady(context, selectNetwork());
		else
			FGLReceiver.onOfferwallUnavailable(context);
	}

	private static String selectNetwork()
	{
		if (m_readyNetworks != null)
			for (int i = 0; i < m_networks.size(); ++i)
				if (m_readyNetworks.containsKey(m_networks.get(i).name()))
					return m_networks.get(i).name();
		// Reached when no listed network is in the ready map.
		return "";
	}

	public static void onOfferwallReady(Context context, String networkName)
	{
		Log.d(TAG, "onOfferWallReady for " + networkName);

		m_readyNetworks.put(networkName, true);
		// FGLReceiver hears only the first transition to ready. If nativex becomes ready first it
		// is named; a later Tapjoy ready updates the map silently, though refreshOfferwallStatus
		// would then name Tapjoy.
		if (!m_offerwallReady)
		{
			m_offerwallReady = true;
			FGLReceiver.onOfferwallReady(context, selectNetwork());
		}
	}

	public static void onOfferwallUnavailable(Context context, String networkName)
	{
		Log.d(TAG, "onOfferwallUnavailable for " + networkName);

		if (m_readyNetworks.containsKey(networkName))
			m_readyNetworks.remove(networkName);

		// Fires whenever the map ends up empty, even if the reporting network was never ready, so
		// repeated NO_AD events re-send unavailable.
		if (m_readyNetworks.isEmpty())
		{
			m_offerwallReady = false;
			FGLReceiver.onOfferwallUnavailable(context);
		}
	}

	public static void onOfferwallDismissed(Context context, String networkName)
	{
		Log.d(TAG, "onOfferWallDismissed for " + networkName);

		// Dismissal does not change ready state; networks report readiness again after their own
		// re-fetch.
		FGLReceiver.onOfferwallDismissed(context);
	}
}
