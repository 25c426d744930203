/*
 * Shows an offerwall for the optional placement extra when OfferwallSdk.canShow allows it. The
 * offerwall waterfall is walked, each SDK's showOfferwall result is stored, and a debug toast
 * appears when the overall result is false.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.OfferwallSdk;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

public class CommandShowOfferwall extends Command
{
	private static final String TAG = "enhance.sdk.CommandShowOfferwall";
	
	public String getCommandName()
	{
		return "showOfferwall";
	}
	
	@Override
	public void execute(Activity activity, Intent intent)
	{
		String placement = null;
		
		try
		{
			// A missing extras bundle is swallowed and placement stays null, which is passed on
			// unchanged; unlike the interstitial command, 'default' is not rewritten.
			placement = intent.getExtras().getString("placement");
		}
		catch(Exception t){}
		
		if(OfferwallSdk.canShow())
		{
			if(placement == null || placement.length() == 0)
			{
				Log.d(TAG, "show offerwall");
			}
			else
			{
				Log.d(TAG, "show offerwall for placement: "+placement);
			}
			
			EnhanceWaterfall<OfferwallSdk> waterfall = new EnhanceWaterfall<OfferwallSdk>(SdkManagement.offerwallSdks, "offerwall");
			// The placement goes to WaterfallData as well as to each SDK's showOfferwall.
			new WaterfallData(waterfall, placement); //initialize waterfall data

			WaterfallIterator<OfferwallSdk> adWaterfall = waterfall.getSdkWaterfall();
			while(adWaterfall.hasNextSdk())
			{
				OfferwallSdk sdk = adWaterfall.nextSdk();							
				adWaterfall.storeResult(sdk.showOfferwall(placement));
			}
			
			if(!adWaterfall.getSdkResult())
			{
				Log.d(TAG, "No offerwall could be shown!");
				Enhance.showDebugToast("Not offerwall ready");
			}
		}
		else 
		{
			// When blocked, only this log line results; no session event is recorded, unlike a
			// blocked interstitial.
			Log.d(TAG, "not allowed to show offerwall");
		}
	}
}
