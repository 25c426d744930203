/*
 * Drives the Mediabrix rewarded ads through the one MediabrixAPI instance. A load picks the zone
 * for its ad kind and does one of three things: reports it unavailable, queues it until onStarted,
 * or fetches it with the last stored text variables. The events listener then maps zone names back
 * to an ad kind and forwards readiness, reward and close to the single RewardedAdListener. Only
 * the first instance is set up and kept; later constructors do nothing.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;

import java.util.HashMap;

/**
 * Wrapper that initializes Mediabrix once and loads and shows its two rewarded ad kinds: success
 * ads in the reward zone, helper ads in the views zone. Loads asked for before the service has
 * started wait for it.
 */
public class CommonMediabrix extends CommonSdk
{
	/**
	 * SUCCESS uses the reward zone and m_successVars; HELPER uses the views zone and m_helperVars.
	 */
	public enum RewardedAdType { SUCCESS, HELPER }

	public interface RewardedAdListener
	{
		void onAdLoading(RewardedAdType adType);
		void onAdAvailabilityChanged(RewardedAdType adType, boolean adAvailable);
		void onAdShowing(RewardedAdType adType);
		void onRewardGranted(RewardedAdType adType);
		void onAdDismissed(RewardedAdType adType);
	}

	public void setRewardedAdListener(RewardedAdListener l)
	{
		m_rewardedAdListener = l;
	}

	public boolean isConfigured()
	{
		return m_configured;
	}

	public String getSdkName()
	{
		return "Mediabrix";
	}

	public String getSdkVersion()
	{
		// A fixed string, not read from the SDK.
		return "1.8.2.001";
	}

	public String getSdkId()
	{
		return "mediabrix";
	}

	public static CommonMediabrix getInstance()
	{
		return m_instance;
	}

	public CommonMediabrix()
	{
		// Only the first constructor sets up the SDK; getInstance returns that first instance.
		if (null == m_instance) {
			m_instance = this;

			final String baseUrl = Enhance.getStringMetadata("fgl.mediabrix.base_url");
			final String appId = Enhance.getStringMetadata("fgl.mediabrix.app_id");
			// A missing zone only turns off its own ad kind.
			m_successZone = Enhance.getStringMetadata("fgl.mediabrix.ad_target_reward");
			m_helperZone = Enhance.getStringMetadata("fgl.mediabrix.ad_target_views");

			// Rewarded ads must be enabled and both the base URL and the app id present; zones are
			// checked later, on each load.
			if (!RewardedAdSdk.getBooleanMetadata("fgl.mediabrix.rewarded_enable") || null == baseUrl || null == appId) {
				logDebug("not configured");
			}
			else {
				try {
					logDebug("initialize SDK");
					MediabrixAPI.getInstance().initialize(Enhance.getForegroundActivity(), baseUrl, appId, getEventsListener());
					// Set only when initialize returned without throwing; until then every load
					// reports unavailable.
					m_configured = true;
				}
				catch (Exception e) {
					logError("exception initializing Mediabrix: " + e.toString(), e);
				}
				catch (Error e) {
					logError("error initializing Mediabrix: " + e.toString(), e);
				}
			}
		}
	}

	/**
	 * The texts are stored before loading, so a queued load sends the latest ones once the service
	 * starts.
	 */
	public void loadSuccessAd(String achievementText, String rewardText)
	{
		HashMap<String, String> vars = new HashMap<>();
		vars.put("achievementText", achievementText);
		vars.put("rewardText", rewardText);
		m_successVars = vars;
		load(RewardedAdType.SUCCESS);
	}

	/**
	 * useGameGUI is not passed on: Mediabrix always draws its own GUI.
	 */
	public void loadHelperAd(String caption, String enticeText, String rewardText, String buttonLabel, String icon, boolean useGameGUI)
	{
		HashMap<String, String> vars = new HashMap<>();
		vars.put("rescueTitle", caption);
		vars.put("enticeText", enticeText);
		vars.put("rewardText", rewardText);
		vars.put("optinbuttonText", buttonLabel);
		// The icon key is left out when no icon is given.
		if (null != icon)
			vars.put("rewardIcon", icon);
		m_helperVars = vars;
		load(RewardedAdType.HELPER);
	}

	public void showSuccessAd()
	{
		show(RewardedAdType.SUCCESS);
	}

	public void showHelperAd()
	{
		show(RewardedAdType.HELPER);
	}

	String zoneOf(RewardedAdType adType)
	{
		return adType == RewardedAdType.SUCCESS ? m_successZone : m_helperZone;
	}

	/**
	 * The helper zone is matched first, as the Adsorb network does, so the two zones must differ.
	 */
	RewardedAdType typeOf(String zone)
	{
		// For example, with reward zone "a" and views zone "b", "b" maps to HELPER and "a" to
		// SUCCESS. Any other name, or null, maps to null, so its event is ignored.
		if (null != m_helperZone && m_helperZone.equals(zone))
			return RewardedAdType.HELPER;
		if (null != m_successZone && m_successZone.equals(zone))
			return RewardedAdType.SUCCESS;
		return null;
	}

	void load(RewardedAdType adType)
	{
		String zone = zoneOf(adType);
		// An unconfigured SDK, a missing zone or an empty zone name each report the kind
		// unavailable at once, with no loading event.
		if (!m_configured || null == zone || zone.length() == 0) {
			logDebug("no zone for " + adType + " ads");
			if (null != m_rewardedAdListener)
				m_rewardedAdListener.onAdAvailabilityChanged(adType, false);
			return;
		}
		if (null != m_rewardedAdListener)
			m_rewardedAdListener.onAdLoading(adType);
		// Loads made before onStarted only set a flag, so several early loads of one kind become a
		// single fetch.
		if (!m_serviceStarted) {
			logDebug("service not started yet, " + adType + " load waits for it");
			if (adType == RewardedAdType.SUCCESS)
				m_successLoadPending = true;
			else
				m_helperLoadPending = true;
			return;
		}
		fetch(adType);
	}

	void fetch(RewardedAdType adType)
	{
		// A load that throws is reported as unavailable; success is reported later by onAdReady.
		try {
			logDebug("load " + adType + " ad");
			MediabrixAPI.getInstance().load(Enhance.getForegroundActivity(), zoneOf(adType),
					adType == RewardedAdType.SUCCESS ? m_successVars : m_helperVars);
		}
		catch (Exception e) {
			logError("exception in MediabrixAPI.load: " + e.toString(), e);
			if (null != m_rewardedAdListener)
				m_rewardedAdListener.onAdAvailabilityChanged(adType, false);
		}
		catch (Error e) {
			logError("error in MediabrixAPI.load: " + e.toString(), e);
			if (null != m_rewardedAdListener)
				m_rewardedAdListener.onAdAvailabilityChanged(adType, false);
		}
	}

	/**
	 * Mediabrix has no shown event, so showing is reported once the show call has returned.
	 */
	void show(RewardedAdType adType)
	{
		// No readiness check is made before showing; onAdShowing is sent once the show call
		// returns.
		Activity activity = Enhance.getForegroundActivity();
		logDebug("show " + adType + " ad");
		MediabrixAPI.getInstance().show(activity, zoneOf(adType));
		if (null != m_rewardedAdListener)
			m_rewardedAdListener.onAdShowing(adType);
	}

	private IAdEventsListener getEventsListener()
	{
		return new IAdEventsListener() {
			public void onStarted(String status) {
				logDebug("onStarted: " + status);
				// Set before the queued fetches, so any later load fetches directly instead of
				// queueing.
				m_serviceStarted = true;
				// Each pending flag is cleared before its load so a queued load runs once.
				if (m_successLoadPending) {
					m_successLoadPending = false;
					fetch(RewardedAdType.SUCCESS);
				}
				if (m_helperLoadPending) {
					m_helperLoadPending = false;
					fetch(RewardedAdType.HELPER);
				}
			}

			public void onAdReady(String target) {
				logDebug("onAdReady: " + target);
				// Events for a zone matching neither configured zone are dropped.
				RewardedAdType adType = typeOf(target);
				if (null != adType && null != m_rewardedAdListener)
					m_rewardedAdListener.onAdAvailabilityChanged(adType, true);
			}

			public void onAdUnavailable(String target) {
				logDebug("onAdUnavailable: " + target);
				RewardedAdType adType = typeOf(target);
				if (null != adType && null != m_rewardedAdListener)
					m_rewardedAdListener.onAdAvailabilityChanged(adType, false);
			}

			public void onAdRewardConfirmation(String target) {
				logDebug("onAdRewardConfirmation: " + target);
				RewardedAdType adType = typeOf(target);
				if (null != adType && null != m_rewardedAdListener)
					m_rewardedAdListener.onRewardGranted(adType);
			}

			public void onAdClosed(String target) {
				logDebug("onAdClosed: " + target);
				RewardedAdType adType = typeOf(target);
				if (null != adType && null != m_rewardedAdListener)
					m_rewardedAdListener.onAdDismissed(adType);
			}
		};
	}

	boolean m_configured;
	/**
	 * False until onStarted; loads made before then wait on the pending flags below.
	 */
	boolean m_serviceStarted;
	boolean m_successLoadPending;
	boolean m_helperLoadPending;
	/**
	 * Zone names from the meta-data; a null or empty zone turns its ad kind off.
	 */
	String m_successZone;
	String m_helperZone;
	/**
	 * The texts of the last load of each kind, sent with every fetch of that kind.
	 */
	HashMap<String, String> m_successVars;
	HashMap<String, String> m_helperVars;
	RewardedAdListener m_rewardedAdListener;
	static CommonMediabrix m_instance = null;
}
