/*
 * Hides overlay ads by walking the overlay-ad waterfall and calling hideOverlay on each SDK it
 * yields. When zerocode banners are enabled, nothing is hidden and the command is only logged.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

public class CommandHideOverlayAd extends Command
{
	public String getCommandName()
	{
		return "hideOverlayAd";
	}
	
	@Override
	public void execute(Activity activity, Intent intent)
	{
		try
		{
			if(Enhance.isZerocodeBannerEnabled())
			{
				Log.d("Enhance", "ignore "+getCommandName()+" due to zerocode banners");
			}
			else
			{
				EnhanceWaterfall<OverlayAdSdk> waterfall = new EnhanceWaterfall<OverlayAdSdk>(SdkManagement.overlayAdSdks, "overlayAd");
				new WaterfallData(waterfall); //initialize waterfall data

				WaterfallIterator<OverlayAdSdk> adWaterfall = waterfall.getSdkWaterfall();
				// No result is stored per SDK, so each SDK the iterator yields is asked to hide,
				// not just the first.
				while(adWaterfall.hasNextSdk())
				{
					OverlayAdSdk sdk = adWaterfall.nextSdk();
					sdk.hideOverlay();
				}
			}
		}
		catch(Exception t)
		{
			// An exception from waterfall setup or from any SDK is logged here, and the remaining
			// SDKs in the loop are then skipped.
			Log.e("Enhance", "exception in CommandHideOverlayAd.execute: " + t.toString(), t);
		}
	}
}
