package com.sysafen.thirdparty.common;

import com.heyzap.sdk.ads.HeyzapAds;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;

/**
 * Wrapper that starts Heyzap once, only when a publisher key is present and rewarded ads are
 * enabled.
 */
public class CommonHeyzap extends CommonSdk
{
	public boolean isConfigured()
	{
		return m_configured;
	}

	public String getSdkName()
	{
		return "Heyzap";
	}

	public String getSdkVersion()
	{
		// Heyzap's version is not known here.
		return "0.0.0";
	}

	public String getSdkId()
	{
		return "heyzap";
	}

	public static CommonHeyzap getInstance()
	{
		return m_instance;
	}

	public CommonHeyzap()
	{
		// Only the first instance registers itself and starts the SDK. Later ones stay
		// unconfigured.
		if (null == m_instance) {
			m_instance = this;

			String publisherKey = Enhance.getStringMetadata("fgl.heyzap.publisher_key");
			// Both the key and the rewarded flag are required.
			if (null != publisherKey && RewardedAdSdk.getBooleanMetadata("fgl.heyzap.rewarded_enable")) {
				try {
					logDebug("initialize SDK");
					// No interstitial status listener: Enhance uses Heyzap for rewarded ads only.
					HeyzapAds.start(publisherKey, Enhance.getForegroundActivity(), 0, null);
					// Reached only if start returned without throwing.
					m_configured = true;
				}
				catch (Exception e) {
					logError("exception in HeyzapAds.start: " + e.toString(), e);
				}
				catch (Error e) {
					logError("error in HeyzapAds.start: " + e.toString(), e);
				}
			}
			else {
				logDebug("not configured");
			}
		}
	}

	/**
	 * False unless Heyzap started.
	 */
	boolean m_configured;
	static CommonHeyzap m_instance = null;
}
