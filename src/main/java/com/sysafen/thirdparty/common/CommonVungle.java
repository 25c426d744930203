/*
 * Starts the Vungle publisher SDK once, forwards activity pause and resume to it, and translates
 * its event callbacks into calls on two optional Listener objects, one for interstitials and one
 * for rewarded ads. The first constructed instance becomes the static singleton, and its
 * configured flag gates every later SDK call. The anonymous EventListener from getEventListener
 * reads the listener fields when each event arrives, so listeners set after initialization still
 * receive later events.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class CommonVungle extends CommonSdk
{
	/**
	 * Base class with empty default methods, so a subclass overrides only the events it handles.
	 */
	public static abstract class Listener
	{
		// Called when an ad becomes playable (true) or unavailable (false).
		public void onAdAvailabilityChanged(boolean adAvailable) {};

		// Called when an ad starts playing
		public void onAdShowing() {};

		// Called if the user clicked through the Ad.
		public void onAdClicked() {};

		// Called when the ad ends after a successful view.
		public void onAdRewardGranted() {};

		// Called when the ad is ended.
		public void onAdClosed() {};
	}

	public void setInterstitialsListener(Listener l)
	{
		m_interstitialsListener = l;
	}

	public void setRewardedAdsListener(Listener l)
	{
		m_rewardedAdsListener = l;
	}

	public boolean isConfigured()
	{
		return m_configured;
	}

	public String getSdkName()
	{
		return "Vungle";
	}

	public String getSdkVersion()
	{
		String result = "0.0.0";

		try {
			result = "VungleDroid/4.1.0";

			// The prefix is stripped, so VungleDroid/4.1.0 is returned as 4.1.0; a string without
			// the prefix would be returned unchanged.
			String prefix = "VungleDroid/";
			if (result.startsWith(prefix))
				result = result.substring(prefix.length());
		}
		catch (Exception e) {
			logVersionError("exception getting version: " + e.toString(), e);
		}
		catch (Error e) {
			logVersionError("error getting version: " + e.toString(), e);
		}
		return result;
	}

	public String getSdkId()
	{
		return "vungle";
	}

	public static CommonVungle getInstance()
	{
		return m_instance;
	}

	public CommonVungle()
	{
		if (null == m_instance) {
			final String appID = Enhance.getStringMetadata("fgl.vungle.app_id");

			m_instance = this;

			// Not configured when both ad types are disabled or the app id metadata is null;
			// either enabled type together with an app id proceeds.
			if ((!InterstitialAdSdk.getBooleanMetadata("fgl.vungle.interstitials_enable")
					&& !RewardedAdSdk.getBooleanMetadata("fgl.vungle.rewarded_enable")) || null == appID) {
				logDebug("not configured");
			}
			else {
				try {
					logDebug("initialize SDK");
					// Event listeners and sound are set right after init on the same shared
					// VunglePub instance; if any step throws, the configured flag stays false.
					VunglePub vunglePub = VunglePub.getInstance();
					vunglePub.init(Enhance.getForegroundActivity(), appID);
					vunglePub.setEventListeners(getEventListener());
					vunglePub.getGlobalAdConfig().setSoundEnabled(true);
					m_configured = true;
				}
				catch (Exception e) {
					logError("exception initializing Vungle: " + e.toString(), e);
				}
				catch (Error e) {
					logError("error initializing Vungle: " + e.toString(), e);
				}
			}
		}
	}

	/**
	 * Returns false without touching the SDK when not configured, and also when the SDK call
	 * throws.
	 */
	public boolean isAdPlayable()
	{
		boolean result = false;
		try {
			if (m_configured) {
				VunglePub vunglePub = VunglePub.getInstance();
				result = vunglePub.isAdPlayable();
			}
		}
		catch (Exception e) {
			logError("exception in isAdPlayable: " + e.toString(), e);
		}
		catch (Error e) {
			logError("error in isAdPlayable: " + e.toString(), e);
		}
		return result;
	}

	@Override
	public void activityOnPause(Activity activity)
	{
		// Pause and resume reach the SDK only after a successful initialization.
		if (m_configured) {
			try {
				logDebug("onPause");
				VunglePub.getInstance().onPause();
			}
			catch (Exception e) {
				logError("exception in VunglePub.onPause: " + e.toString(), e);
			}
			catch (Error e) {
				logError("error in VunglePub.onPause: " + e.toString(), e);
			}
		}
	}

	@Override
	public void activityOnResume(Activity activity)
	{
		if (m_configured) {
			try {
				logDebug("onResume");
				VunglePub.getInstance().onResume();
			}
			catch (Exception e) {
				logError("exception in VunglePub.onResume: " + e.toString(), e);
			}
			catch (Error e) {
				logError("error in VunglePub.onResume: " + e.toString(), e);
			}
		}
	}

	private EventListener getEventListener()
	{
		return new EventListener() {

			public void onAdPlayableChanged(boolean isAdPlayable) {
				logDebug("onAdPlayableChanged: " + isAdPlayable);
				// Only a true value is forwarded here; a false value is just logged, and listeners
				// hear false through onAdUnavailable.
				if (isAdPlayable) {
					if (null != m_interstitialsListener)
						m_interstitialsListener.onAdAvailabilityChanged(true);

					if (null != m_rewardedAdsListener)
						m_rewardedAdsListener.onAdAvailabilityChanged(true);
				}
			}

			public void onAdUnavailable(String reason) {
				logDebug("onAdUnavailable: " + reason);
				if (null != m_interstitialsListener)
					m_interstitialsListener.onAdAvailabilityChanged(false);

				if (null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdAvailabilityChanged(false);
			}

			// Both listeners receive every event, interstitials first; neither is told which ad
			// type is playing.
			public void onAdStart() {
				if (null != m_interstitialsListener)
					m_interstitialsListener.onAdShowing();

				if (null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdShowing();
			}

			public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
				logDebug("onAdEnd, wasCallToActionClicked: " + wasCallToActionClicked
						+ ", wasViewSuccessful: " + wasSuccessfulView);

				// End handling runs in a fixed order: click, then reward, then close. For example
				// wasSuccessfulView true with no click gives the rewarded listener
				// onAdRewardGranted then onAdClosed, while the interstitial listener gets only
				// onAdClosed.
				if (wasCallToActionClicked) {
					if (null != m_interstitialsListener)
						m_interstitialsListener.onAdClicked();

					if (null != m_rewardedAdsListener)
						m_rewardedAdsListener.onAdClicked();
				}

				// Only the rewarded listener is told of a reward, and only after a successful
				// view.
				if (wasSuccessfulView && null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdRewardGranted();

				if (null != m_interstitialsListener)
					m_interstitialsListener.onAdClosed();

				if (null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdClosed();
			}
		};
	}

	boolean m_configured;
	static CommonVungle m_instance = null;
	Listener m_interstitialsListener;
	Listener m_rewardedAdsListener;
}
