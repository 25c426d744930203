/*
 * Forwards a custom analytics event named by the intent's eventType extra to each SDK the
 * analytics waterfall yields. At most one parameter is attached, built from the param1Key and
 * param1Value extras.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

import java.util.HashMap;
import java.util.Map;

public class CommandLogEvent extends Command
{
	private static final String TAG = "enhance.sdk.CommandLogEvent";
	
	public String getCommandName()
	{
		return "logEvent";
	}
	
	@Override
	public void execute(Activity activity, Intent intent)
	{
		String eventType = null;
		String eventParamKey = null;
		String eventParamValue = null;
		
		// Each extra is read in its own try, so a failure reading one leaves only that value null.
		try
		{
			eventType = intent.getExtras().getString("eventType");
		}
		catch(Exception t){}

		try
		{
			eventParamKey = intent.getExtras().getString("param1Key");
		}
		catch(Exception t){}
		
		try
		{
			eventParamValue = intent.getExtras().getString("param1Value");
		}
		catch(Exception t){}
		
		Log.d(TAG, "log event '" + eventType+"'");
		
		// Without an event type nothing is sent; the log line above then prints 'null'.
		if(eventType != null)
		{
			Map<String, String> customParameters = null;
			
			// The map is built only when a key is present, and the value may still be null, e.g. a
			// key 'level' with no param1Value gives a map of level to null.
			if(eventParamKey != null)
			{
				customParameters = new HashMap<String, String>();
				customParameters.put(eventParamKey, eventParamValue);
			}

			EnhanceWaterfall<AnalyticsSdk> waterfall = new EnhanceWaterfall<AnalyticsSdk>(SdkManagement.analyticsSdks, "analytics");
			new WaterfallData(waterfall); //initialize waterfall data
			
			WaterfallIterator<AnalyticsSdk> adWaterfall = waterfall.getSdkWaterfall();
			while(adWaterfall.hasNextSdk())
			{
				AnalyticsSdk sdk = adWaterfall.nextSdk();
				// SDKs get the overload without parameters when no key was supplied, never an
				// empty map.
				if(customParameters != null)
				{
					sdk.logCustomEvent(eventType, customParameters);
				}
				else
				{
					sdk.logCustomEvent(eventType);
				}
			}
		}
	}
}
