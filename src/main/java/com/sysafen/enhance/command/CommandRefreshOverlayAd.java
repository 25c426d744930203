/*
 * Handles the refreshOverlayAd command by walking the overlay-ad waterfall and calling hideOverlay
 * on each SDK it yields. Unlike the hide command, it does not check for zerocode banners.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

public class CommandRefreshOverlayAd extends Command
{
	public String getCommandName()
	{
		return "refreshOverlayAd";
	}
	
	@Override
	public void execute(Activity activity, Intent intent)
	{
		try
		{
			EnhanceWaterfall<OverlayAdSdk> waterfall = new EnhanceWaterfall<OverlayAdSdk>(SdkManagement.overlayAdSdks, "overlayAd");
			new WaterfallData(waterfall); //initialize waterfall data

			WaterfallIterator<OverlayAdSdk> adWaterfall = waterfall.getSdkWaterfall();
			while(adWaterfall.hasNextSdk())
			{
				OverlayAdSdk sdk = adWaterfall.nextSdk();
				sdk.hideOverlay();
			}
		}
		catch(Exception t)
		{
			// An exception from setup or any SDK is logged here and stops the walk, so later SDKs
			// are not reached.
			Log.e("Enhance", "exception in CommandRefreshOverlayAd.execute: " + t.toString(), t);
		}
	}
}
