/*
 * Handles the "showSpecialOffer" command by reading a prompt flag and a placement. If
 * SpecialOfferSdk.canShow() allows it, it builds a waterfall over the special offer SDK stack,
 * seeded with a built-in JSON config that is set as the default. It asks each SDK from that
 * waterfall whether an offer is ready. A ready SDK shows its offer either directly or, when prompt
 * is true, only after the user accepts a dialog on the UI thread.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.SpecialOfferSdk;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

public class CommandShowSpecialOffer extends Command {

	private static final String TAG = "enhance.sdk.CommandShowSpecialOffer";
	
	public String getCommandName() {
		return "showSpecialOffer";
	}
	
	@Override
	public void execute(final Activity activity, Intent data) {
		Log.d(TAG, "show special offer");
		boolean prompt = false;
		String placement = null;
		// If the extras are null, the exception is swallowed and the defaults stay: no prompt and
		// a null placement.
		try {
			prompt = data.getExtras().getBoolean("prompt", false);
			placement = data.getExtras().getString("placement");
		} catch(Exception e) {}
		if(SpecialOfferSdk.canShow()) {		
			if((placement==null) || (placement.length()==0))
				Log.d(TAG, "show special offer");
			else
				Log.d(TAG, "show special offer for placement: "+placement);
			
			// create new waterfall iterator for sdks on the relevant sdk stack
			EnhanceWaterfall<SpecialOfferSdk> waterfall = new EnhanceWaterfall<SpecialOfferSdk>(SdkManagement.specialOfferSdks, "specialOffer");		
			// set waterfall data
			WaterfallData waterfallData = new WaterfallData(waterfall, placement);		
			// load config
			waterfallData.loadFromJson("[{pretio: 1}]");
			// use the loaded config as default
			waterfallData.setAsDefault();
			WaterfallIterator<SpecialOfferSdk> adWaterfall = waterfall.getSdkWaterfall();
			
			// depending on order of stack, this will get special offer from different sdks
			while(adWaterfall.hasNextSdk()) {	
				final SpecialOfferSdk sdk = adWaterfall.nextSdk();
				
				if(sdk.isSpecialOfferReady()) {
					Log.d(TAG, "special offer available for "+sdk.getSdkName()+", ask user");
					// True is recorded as soon as an offer is ready, before any dialog.
					// getSdkResult() therefore reports readiness, not whether the user accepted.
					adWaterfall.storeResult(true);
					
					if(prompt) {
						// AlertDialog must be built and shown on the UI thread, and execute may be
						// running elsewhere.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
								
								alertbox.setTitle("Get a bonus gift!");
								alertbox.setMessage("You reward has been granted! "+
													"Would you like to claim an extra FREE gift?");
		                 
								// The neutral button is the only path to showSpecialOffer in
								// prompt mode. The negative button and cancelling only log.
								alertbox.setNeutralButton("Claim gift now!", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										Log.d(TAG, "user accepted to show special offer");
										sdk.showSpecialOffer();
									}
								});
		 	         
								alertbox.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										Log.d(TAG, "user opted out of special offer");
									}
								});
		 	         
								alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface arg0) {
										Log.d(TAG, "user cancelled special offer dialog");
									}
								});
		 	         
								AlertDialog alertDialog = alertbox.create();
								// Touching outside the dialog does not dismiss it, but the back
								// key can still cancel it, which reaches the cancel listener.
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();
							}
						});
					} else {
						// Without a prompt, the offer is shown directly on the thread running
						// execute.
						sdk.showSpecialOffer();
					}
				} else {
					// An SDK without a ready offer records false, and the loop moves on to the
					// next SDK.
					adWaterfall.storeResult(false);
				}
			}
			// Failure here is only logged; no event is sent to the app.
			if(!adWaterfall.getSdkResult()) {
				Log.d("Enhance", "No special offer could be shown!"); 
			}
		} else {
			Log.d("Enhance", "not allowed to show special offers");
		}
	}

}
