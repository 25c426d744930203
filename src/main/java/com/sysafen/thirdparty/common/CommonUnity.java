/*
 * Initializes Unity Ads once, from the app id and zone metadata, and fans the SDK's callbacks out
 * to an optional rewarded listener and an optional interstitial listener. The first constructed
 * instance becomes the static singleton. Its constructor passes a MyUnityAdsListener to
 * UnityAds.initialize, and that inner listener reads the two listener fields on every callback, so
 * listeners set later still receive subsequent events. Both listeners receive every event with its
 * placement id, whatever placement it concerns.
 */
package com.sysafen.thirdparty.common;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class CommonUnity extends CommonSdk
{
	public static final String SDK_ID = "unity";
	public static final String SDK_NAME = "Unity";

	public boolean isConfigured()
	{
		return m_isConfigured;
	}

	public String getSdkName()
	{
		return "Unity";
	}

	public String getSdkVersion()
	{
		String result = "0.0.0";
		try {
			result = UnityAds.getVersion();
		}
		catch(Exception e) {
			logVersionError("exception in UnityAds.getSDKVersion: " + e.toString(), e);
		}
		catch(Error e) {
			logVersionError("error in UnityAds.getSDKVersion: " + e.toString(), e);
		}
		return result;
	}

	public String getSdkId()
	{
		return "unity";
	}

	static public CommonUnity getInstance()
	{
		return m_instance;
	}

	public CommonUnity()
	{
		if (null == m_instance) {
			m_instance = this;

			logDebug("Consider Unity");

			final int unityAppId = Enhance.getIntMetadata("fgl.unityads.app_id");
			final boolean unityTestMode = Enhance.getBooleanMetadata("fgl.unityads.debug");

			// Initialization needs a positive app id and at least one of the two zone strings; for
			// example an app id of 0, or both zones null, logs not configured.
			if (unityAppId > 0 && (null != InterstitialAdSdk.getStringMetadata("fgl.unityads.video_zone")
					|| null != RewardedAdSdk.getStringMetadata("fgl.unityads.rewarded_zone"))) {
				try {
					logDebug("initialize SDK");
					// The int app id is passed to the SDK as its decimal string. If this call
					// throws, debug mode is not set and the configured flag stays false.
					UnityAds.initialize(Enhance.getForegroundActivity(),
							Integer.toString(unityAppId), new MyUnityAdsListener());
					if (unityTestMode) {
						logDebug("set debug mode");
						UnityAds.setDebugMode(true);
					}
					logDebug("ready");
					m_isConfigured = true;
				}
				catch (Exception e) {
					logError("exception in Unity: " + e.toString(), e);
				}
				catch (Error e) {
					logError("error in Unity: " + e.toString(), e);
				}
			}
			else {
				logDebug("not configured");
			}
		}
	}

	/**
	 * Callback interface for ad-type handlers; every method takes the placement id first,
	 * including onAdsError.
	 */
	public interface AdsListener
	{
		void onAdsReady(String placementId);
		void onAdsStart(String placementId);
		void onAdsFinish(String placementId, UnityAds.FinishState finishState);
		void onAdsError(String placementId, UnityAds.UnityAdsError error);
	}

	/**
	 * Replaces any previous rewarded listener; passing null stops relaying to it, because each
	 * callback skips a null listener.
	 */
	public void setRewardedAdsListener(AdsListener listener)
	{
		rewardedAdsListener = listener;
	}

	public void setInterstitialAdsListener(AdsListener listener)
	{
		interstitialAdsListener = listener;
	}

	static private CommonUnity m_instance = null;
	private boolean m_isConfigured;

	private AdsListener rewardedAdsListener;
	private AdsListener interstitialAdsListener;

	class MyUnityAdsListener implements IUnityAdsListener
	{
		@Override
		public void onUnityAdsReady(String placementId)
		{
			// In each callback the rewarded listener is notified before the interstitial listener.
			logDebug("onUnityAdsReady, placement: " + placementId);

			if (null != rewardedAdsListener) {
				rewardedAdsListener.onAdsReady(placementId);
			}

			if (null != interstitialAdsListener) {
				interstitialAdsListener.onAdsReady(placementId);
			}
		}

		@Override
		public void onUnityAdsStart(String placementId)
		{
			logDebug("onUnityAdsStart, placement: " + placementId);

			if (null != rewardedAdsListener) {
				rewardedAdsListener.onAdsStart(placementId);
			}

			if (null != interstitialAdsListener) {
				interstitialAdsListener.onAdsStart(placementId);
			}
		}

		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState)
		{
			logDebug("onUnityAdsFinish finishState: " + finishState + ", placement: " + placementId);

			if (null != rewardedAdsListener) {
				rewardedAdsListener.onAdsFinish(placementId, finishState);
			}

			if (null != interstitialAdsListener) {
				interstitialAdsListener.onAdsFinish(placementId, finishState);
			}
		}

		/**
		 * The SDK supplies the error before the placement id; the order is swapped when relaying
		 * to AdsListener.onAdsError.
		 */
		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError error, String placementId)
		{
			logDebug("onUnityAdsError error: " + error + ", placement: " + placementId);

			if (null != rewardedAdsListener) {
				rewardedAdsListener.onAdsError(placementId, error);
			}

			if (null != interstitialAdsListener) {
				interstitialAdsListener.onAdsError(placementId, error);
			}
		}
	}
}
