/*
 * Starts an in-app purchase for the sku in the intent extras by walking the in-app payment
 * waterfall and handing the purchase to an SDK that is available and knows that sku. The outcome
 * arrives later through the callback, which logs a session event tagged with the SDK id and
 * dispatches onIAPPurchaseSuccess or onIAPPurchaseFailed to the app. If the waterfall's result is
 * false after the walk, onIAPPurchaseFailed is dispatched at once, with no callback involved.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.InAppPaymentSdk;
import com.sysafen.enhance.sdks.implementation.inapppayment.InAppPaymentPurchaseCallback;
import com.sysafen.enhance.tracking.EnhanceEvent;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

public class CommandIAPAttemptPurchase extends Command
{
	private static final String TAG = "enhance.sdk.CommandIAPAttemptPurchase";
	
	public String getCommandName()
	{
		return "IAPAttemptPurchase";
	}
	
	@Override
	public void execute(Activity activity, Intent intent)
	{
		String sku = null;
		
		try
		{
			// A missing extras bundle throws and is swallowed, leaving sku null, which still goes
			// to hasSku and attemptPurchase as is.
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
			// Both conditions must hold; an available SDK that lacks the sku stores false like an
			// unavailable one.
			if(sdk.isAvailable() && sdk.hasSku(sku))
			{
				adWaterfall.storeResult(true);
				sdk.attemptPurchase(new InAppPaymentPurchaseCallback()
				{
					public void onPurchaseSuccess()
					{
						Log.d(TAG, "onPurchaseSuccess");
						EnhanceEvent.getInstance().logSessionEvent("e_iap_purchase_success", sdk.getSdkId());
						Enhance.dispatchEventToApp("onIAPPurchaseSuccess");
					}
		
					public void onPurchaseFailed()
					{
						Log.d(TAG, "onPurchaseFailed");
						EnhanceEvent.getInstance().logSessionEvent("e_iap_purchase_failed", sdk.getSdkId());
						Enhance.dispatchEventToApp("onIAPPurchaseFailed");
					}
				}, sku);
			}
			else
			{
				adWaterfall.storeResult(false);
			}
		}
		
		// Example: two SDKs, one unavailable and one without the sku, store false twice, so the
		// app gets the failure event here immediately.
		if(!adWaterfall.getSdkResult())
		{
			Log.d(TAG, "no inapp is ready to use");
			
			Enhance.dispatchEventToApp("onIAPPurchaseFailed");	
		}
	}
}
