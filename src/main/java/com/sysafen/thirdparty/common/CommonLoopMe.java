/*
 * Decides once, from metadata flags, whether LoopMe ads are in use, and records that together with
 * the cellular video loading option for code that reaches the first constructed instance through
 * getInstance. No SDK is started here; being configured means only that at least one of
 * interstitials, banners or rewarded ads is enabled.
 */
package com.sysafen.thirdparty.common;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;

public class CommonLoopMe extends CommonSdk
{
	public static final String SDK_NAME = "LoopMe";
	public static final String SDK_ID = "loopme";
	public static final String SDK_VERSION = "5.1.11";

	public boolean isConfigured()
	{
		return m_configured;
	}

	public String getSdkName()
	{
		return SDK_NAME;
	}

	public String getSdkVersion()
	{
		return SDK_VERSION;
	}

	public String getSdkId()
	{
		return SDK_ID;
	}

	public static CommonLoopMe getInstance()
	{
		return m_instance;
	}

	public CommonLoopMe()
	{
		if (null == m_instance) {
			m_instance = this;

			try {
				// Not configured only when all three flags are false; any single enabled flag is
				// enough to take the configured branch.
				if (!InterstitialAdSdk.getBooleanMetadata("fgl.loopme.interstitials_enable") &&
						!OverlayAdSdk.getBooleanMetadata("fgl.loopme.banner_enable") &&
						!RewardedAdSdk.getBooleanMetadata("fgl.loopme.rewarded_enable")) {
					logDebug("not configured");
				}
				else {
					logDebug("initialize SDK");

					// No SDK call is made here; LoopMe is simply marked as configured.

					loadVideoWhenCellular = Enhance.getBooleanMetadata("fgl.loopme.load_when_cellular");
					m_configured = true;
				}
			}
			catch (Exception e) {
				logError("exception in LoopMe: " + e.toString(), e);
			}
			catch (Error e) {
				logError("error in LoopMe: " + e.toString(), e);
			}
		}
	}

	/**
	 * Stays false unless the configured branch ran, since the metadata value is read only there.
	 */
	public boolean canLoadVideoWhenCellular()
	{
		return loadVideoWhenCellular;
	}

	private boolean m_configured;
	private static CommonLoopMe m_instance;
	private boolean loadVideoWhenCellular;
}
