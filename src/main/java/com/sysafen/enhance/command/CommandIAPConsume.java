/*
 * Asks the in-app payment waterfall to consume the sku taken from the intent extras, using an SDK
 * that is available and has that sku. Results come back through the callback, which logs a session
 * event with the SDK id and dispatches onIAPConsumeSuccess or onIAPConsumeFailed to the app. When
 * no SDK stored true during the walk, onIAPConsumeFailed is dispatched straight away instead.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.InAppPaymentSdk;
import com.sysafen.enhance.sdks.implementation.inapppayment.InAppPaymentConsumeCallback;
import com.sysafen.enhance.tracking.EnhanceEvent;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

public class CommandIAPConsume extends Command
{
	private static final String TAG = "enhance.sdk.CommandIAPConsume";
	
	public String getCommandName()
	{
		return "IAPConsume";
	}
	
	@Override
	public void execute(Activity activity, Intent intent)
	{
		String sku = null;
		
		try
		{
			// Without an extras bundle this throws; the exception is swallowed and sku stays null.
			sku = intent.getExtras().getString("sku");
		}
		catch(Exception t){}
		
		Log.d(TAG, "attempt iap with sku " + sku);
		
		EnhanceWaterfall<InAppPaymentSdk> waterfall = new EnhanceWaterfall<InAppPaymentSdk>(SdkManagement.inAppPaymentSdks, "inAppPayment");
		new WaterfallData(waterfall); //initialize waterfall data

		WaterfallIterator<InAppPaymentSdk> adWaterfall = waterfall.getSdkWaterfall();
		while(adWaterfall.hasNextSdk())
		{
			final InAppPaymentSdk sdk = adWaterfall.nextSdk();
			Log.d(TAG, "IAP available for " + sdk.getSdkName());
			// Availability is checked before the sku, and a failing check stores false so the
			// final result reflects it.
			if(sdk.isAvailable() && sdk.hasSku(sku))
			{
				adWaterfall.storeResult(true);
				sdk.consume(new InAppPaymentConsumeCallback()
				{
					public void onConsumeSuccess()
					{
						Log.d(TAG, "onConsumeSuccess");
						EnhanceEvent.getInstance().logSessionEvent("e_iap_consume_success", sdk.getSdkId());
						Enhance.dispatchEventToApp("onIAPConsumeSuccess");
					}
		
					public void onConsumeFailed()
					{
						Log.d(TAG, "onConsumeFailed");
						EnhanceEvent.getInstance().logSessionEvent("e_iap_consume_failed", sdk.getSdkId());
						Enhance.dispatchEventToApp("onIAPConsumeFailed");
					}
				}, sku);
			}
			else
			{
				adWaterfall.storeResult(false);
			}
		}
		
		// Example: with no in-app payment SDKs, or none that accepted, the result is false and the
		// app hears of the failure here rather than from a callback.
		if(!adWaterfall.getSdkResult())
		{
			Log.d(TAG, "no inapp is ready to use");
			
			Enhance.dispatchEventToApp("onIAPConsumeFailed");	
		}
	}
}
