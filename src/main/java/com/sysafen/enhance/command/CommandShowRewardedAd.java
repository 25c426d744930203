package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.enhance.tracking.EnhanceEvent;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

/**
 * Handles the "showRewardedAd" command. The app always hears back through onRewardGranted,
 * onRewardDeclined or onRewardUnavailable, including when no ad can be shown.
 */
public class CommandShowRewardedAd extends Command {

	private static final String TAG = "enhance.sdk.CommandShowRewardedAd";
	
	public String getCommandName() {
		return "showRewardedAd";
	}
	
	@Override
	public void execute(final Activity activity, Intent data) {
		String placementStr = null;
		try {
			placementStr = data.getExtras().getString("placement");
		} catch(Exception e) {}
		// Only the exact uppercase strings "SUCCESS" and "HELPER" select those placements; null,
		// lowercase or unknown values mean NEUTRAL.
		Placement placement = Placement.NEUTRAL;
		if((placementStr != null) && (placementStr.equals("SUCCESS"))) {
			placement = Placement.SUCCESS;
		} else if((placementStr != null) && (placementStr.equals("HELPER"))) {
			placement = Placement.HELPER;
		} else {
			placement = Placement.NEUTRAL;
		}
		// The lowercased string goes to the waterfall data and logs, while the enum chosen above
		// is what SDKs receive.
		if(placementStr != null)
			placementStr = placementStr.toLowerCase();
		if(RewardedAdSdk.canShow()) { 		
			Log.d(TAG, "show rewarded ad with placement "+placementStr);
			
			// create new waterfall iterator for sdks on the relevant sdk stack
			EnhanceWaterfall<RewardedAdSdk> waterfall = new EnhanceWaterfall<RewardedAdSdk>(SdkManagement.rewardedAdSdks, "rewardedAd");		
			// set waterfall data	
			new WaterfallData(waterfall, placementStr);
			WaterfallIterator<RewardedAdSdk> adWaterfall = waterfall.getSdkWaterfall();
			
			// depending on order of stack, this will get rewarded ads from different sdks
			while(adWaterfall.hasNextSdk()) {	
				final RewardedAdSdk sdk = adWaterfall.nextSdk();
				
				// Only the first SDK reporting availability gets a show request, because
				// storeResult(true) ends the walk; the stack order decides which one that is.
				if(sdk.isAvailable(placement)) {	
					Log.d(TAG, "rewarded ad available for "+sdk.getSdkName());		
					adWaterfall.storeResult(true);
					// A final copy is needed because the anonymous Runnable cannot capture the
					// reassigned local placement.
					final Placement finalPlacement = placement;
					// SDK show calls run on the UI thread, so the ad appears after execute
					// returns; the result stored above only reflects availability.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// give control to enhance waterfall and sdk
							sdk.showRewardedAd(new RewardCallback() {
								@Override
								public void onRewardGranted(int rewardValue, RewardType rewardType) {			
									Log.d(TAG, "onRewardGranted, rewardValue: "+rewardValue+", rewardType: "+rewardType);	
									EnhanceEvent.getInstance().logSessionEvent("e_reward_grant", sdk.getSdkId());		
									
									Bundle params = new Bundle();
									params.putInt("rewardValue", rewardValue);
									params.putString("rewardType", rewardType.toString());		
									params.putString("sdkId", sdk.getSdkId());
									
									// give control to app
									Enhance.dispatchEventToApp("onRewardGranted", params);
								}
								@Override
								public void onRewardDeclined() {
									Log.d(TAG, "onRewardDeclined");
									// give control to app
									Enhance.dispatchEventToApp("onRewardDeclined");
								}
								@Override
								public void onRewardUnavailable() {
									Log.d(TAG, "onRewardUnavailable");
									// give control to app
									Enhance.dispatchEventToApp("onRewardUnavailable");
								}
							}, finalPlacement);
						}
					});
				} else {
					adWaterfall.storeResult(false);
				}
			}
			// Reached when no SDK was available, so the app still receives onRewardUnavailable and
			// is not left waiting.
			if(!adWaterfall.getSdkResult()) {
				Log.d(TAG, "no rewarded ad is ready to show");
				// give control back to app
				Enhance.dispatchEventToApp("onRewardUnavailable");
				Enhance.showDebugToast("No rewarded ad ready"); 
			}
		} else {
			Log.d(TAG, "not allowed to show rewarded ads");
			// give control to app
			Enhance.dispatchEventToApp("onRewardUnavailable");
			Enhance.showDebugToast("Not allowed to show rewarded ads"); 
		}
	}

}
