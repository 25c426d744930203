package com.sysafen.thirdparty.common;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;

import fgl.com.chartboost.sdk.Chartboost;
import fgl.com.chartboost.sdk.ChartboostDelegate;
import fgl.com.chartboost.sdk.Model.CBError;

/**
 * Wrapper that starts Chartboost once, when an app id, a signature and rewarded ads are
 * configured, and turns its rewarded-video events into availability, show, click, reward and close
 * calls.
 */
public class CommonChartboost extends CommonSdk
{
	/**
	 * An abstract class with empty defaults, so a subclass overrides only the events it needs.
	 */
	public static abstract class Listener
	{
		// Called when a rewarded video is cached (true) or fails to load (false).
		public void onAdAvailabilityChanged(boolean adAvailable) {};

		// Called when a rewarded video is displayed.
		public void onAdShowing() {};

		// Called if the user clicked through the Ad.
		public void onAdClicked() {};

		// Called when a rewarded video was watched to its end.
		public void onAdRewardGranted() {};

		// Called when the rewarded video is dismissed.
		public void onAdClosed() {};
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
		return "Chartboost";
	}

	public String getSdkVersion()
	{
		// "0.0.0" is returned when the SDK call throws.
		String result = "0.0.0";
		try {
			result = Chartboost.getSDKVersion();
		}
		catch (Exception e) {
			logVersionError("exception in Chartboost.getSDKVersion: " + e.toString(), e);
		}
		catch (Error e) {
			logVersionError("error in Chartboost.getSDKVersion: " + e.toString(), e);
		}
		return result;
	}

	public String getSdkId()
	{
		return "chartboost";
	}

	public static CommonChartboost getInstance()
	{
		return m_instance;
	}

	public CommonChartboost()
	{
		// Only the first instance registers itself and starts the SDK. Later instances stay
		// unconfigured and never start it.
		if (null == m_instance) {
			m_instance = this;

			final String appId = Enhance.getStringMetadata("fgl.chartboost.app_id");
			final String appSignature = Enhance.getStringMetadata("fgl.chartboost.app_signature");

			// The app id, the signature and the rewarded flag are all required. If any is missing,
			// the SDK is not started.
			if (!RewardedAdSdk.getBooleanMetadata("fgl.chartboost.rewarded_enable") || null == appId || null == appSignature) {
				logDebug("not configured");
			}
			else {
				try {
					logDebug("initialize SDK");
					// Needs a foreground activity at the moment of construction.
					Chartboost.startWithAppId(Enhance.getForegroundActivity(), appId, appSignature);
					Chartboost.setDelegate(getDelegate());
					// Reached only if both start and setDelegate returned without throwing.
					m_configured = true;
				}
				catch (Exception e) {
					logError("exception initializing Chartboost: " + e.toString(), e);
				}
				catch (Error e) {
					logError("error initializing Chartboost: " + e.toString(), e);
				}
			}
		}
	}

	private ChartboostDelegate getDelegate()
	{
		// The listener is read at each event, so one set later still receives events; events
		// before then are dropped.
		return new ChartboostDelegate() {
			@Override
			public void didCacheRewardedVideo(String location) {
				logDebug("didCacheRewardedVideo: " + location);
				if (null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdAvailabilityChanged(true);
			}

			@Override
			public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
				logDebug("didFailToLoadRewardedVideo: " + location + ", error: " + error);
				if (null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdAvailabilityChanged(false);
			}

			@Override
			public void didDisplayRewardedVideo(String location) {
				if (null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdShowing();
			}

			@Override
			public void didClickRewardedVideo(String location) {
				if (null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdClicked();
			}

			@Override
			public void didCompleteRewardedVideo(String location, int reward) {
				// The reward amount is only logged. The listener is told just that a reward was
				// granted.
				logDebug("didCompleteRewardedVideo: " + location + ", reward: " + reward);
				if (null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdRewardGranted();
			}

			@Override
			public void didDismissRewardedVideo(String location) {
				if (null != m_rewardedAdsListener)
					m_rewardedAdsListener.onAdClosed();
			}
		};
	}

	/**
	 * False unless the SDK started.
	 */
	boolean m_configured;
	static CommonChartboost m_instance = null;
	Listener m_rewardedAdsListener;
}
