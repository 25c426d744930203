/*
 * Registers the first constructed instance as a static singleton and, when an AppLovin SDK key is
 * present and interstitials or rewarded ads are enabled in metadata, initializes the AppLovin SDK
 * against the foreground activity. Other code reaches the instance through getInstance and checks
 * isConfigured before relying on the SDK.
 */
package com.sysafen.thirdparty.common;

import com.applovin.sdk.AppLovinSdk;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;

public class CommonApplovin extends CommonSdk
{
	public boolean isConfigured()
	{
		return m_configured;
	}

	public String getSdkName()
	{
		return "AppLovin";
	}

	public String getSdkVersion()
	{
		String result = "0.0.0";
		try {
			result = "7.2.0";
		}
		catch(Exception e) {
			logVersionError("exception in getSdkVersion: " + e.toString(), e);
		}
		catch(Error e) {
			logVersionError("error in getSdkVersion: " + e.toString(), e);
		}
		return result;
	}

	public String getSdkId()
	{
		return "applovin";
	}

	public static CommonApplovin getInstance()
	{
		return m_instance;
	}

	public CommonApplovin()
	{
		// Only the first construction initializes; later instances leave the static instance and
		// the SDK untouched, and their own configured flag stays false.
		if (null == m_instance) {
			m_instance = this;

			// Get AppLovin SDK key to check if AppLovin initialization is needed
			String key = Enhance.getStringMetadata("applovin.sdk.key");
			// Both a key and at least one enabled ad type are required; a key with both flags
			// false logs not configured.
			if (null != key && (InterstitialAdSdk.getBooleanMetadata("fgl.applovin.interstitials_enable")
					|| RewardedAdSdk.getBooleanMetadata("fgl.applovin.rewarded_enable"))) {
				try {
					logDebug("initialize SDK");
					AppLovinSdk.initializeSdk(Enhance.getForegroundActivity());
					// AppLovin initialized
					m_configured = true;
				}
				catch (Exception e) {
					logError("exception in AppLovinSdk.initializeSdk: " + e.toString(), e);
				}
				catch (Error e) {
					logError("error in AppLovinSdk.initializeSdk: " + e.toString(), e);
				}
			}
			else {
				logDebug("not configured");
			}
		}
	}

	boolean m_configured;
	static CommonApplovin m_instance = null;
}
