/*
 * Handles the "showOverlayAd" command by reading position, placement, rectangle and zerocode
 * values from the intent extras, then asking each overlay SDK on the stack to show an overlay.
 * Nothing is shown when zerocode banners are enabled and the command lacks zerocode=true, or when
 * OverlayAdSdk.canShow() refuses. A named position takes precedence over a rectangle. Both paths
 * walk the SDK stack through a waterfall iterator, store each SDK's show result, and log when
 * getSdkResult() reports failure.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.sdks.implementation.overlay.Position;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

public class CommandShowOverlayAd extends Command {

	private static final String TAG = "enhance.sdk.CommandShowOverlayAd";
	
	public String getCommandName() {
		return "showOverlayAd";
	}
	
	@Override
	public void execute(Activity activity, Intent data) {
		String positionName = null;
		String x = null;
		String y = null;
		String width = null;
		String height = null;
		String placement = null;
		boolean zerocode = false;
		// If getExtras() returns null, the getString calls throw, the exception is swallowed, and
		// the values stay null or false. A missing position therefore falls through to the
		// rectangle branch.
		try {
			positionName = data.getExtras().getString("position");
			placement = data.getExtras().getString("placement");
		} catch(Exception e) {}
		try {
			x = data.getExtras().getString("x");
			y = data.getExtras().getString("y");
			width = data.getExtras().getString("width");
			height = data.getExtras().getString("height");
		} catch(Exception e) {}
		try {
			zerocode = data.getExtras().getBoolean("zerocode");
		} catch(Exception e) {}
		// When zerocode banners are on, only commands flagged zerocode=true get past this check.
		if(Enhance.isZerocodeBannerEnabled() && (!zerocode)) {
			Log.d("Enhance", "ignore "+getCommandName()+" due to zerocode banners");
		} else if(!OverlayAdSdk.canShow()) {
			Log.d("Enhance", "not allowed to show overlay ads");
		} else {
			// If a position is given, any x/y/width/height values are ignored.
			if(positionName != null) {
				try {
					// Any value other than "BOTTOM" (case-insensitive), such as "center" or "top",
					// maps to TOP.
					Position position = Position.TOP; 
					if(positionName.equalsIgnoreCase("BOTTOM")) 
						position = Position.BOTTOM;
					if((placement==null) || (placement.length()==0))
						Log.d(TAG, "show overlay at position "+position);
					else
						Log.d(TAG, "show overlay at position "+position+" for placement: "+placement);	
					
					// create new waterfall iterator for sdks on the relevant sdk stack
					EnhanceWaterfall<OverlayAdSdk> waterfall = new EnhanceWaterfall<OverlayAdSdk>(SdkManagement.overlayAdSdks, "overlayAd");		
					// set waterfall data
					new WaterfallData(waterfall, placement);
					WaterfallIterator<OverlayAdSdk> adWaterfall = waterfall.getSdkWaterfall();
					
					// depending on order of stack, this will get overlay ads from different sdks
					while(adWaterfall.hasNextSdk()) {
						OverlayAdSdk sdk = adWaterfall.nextSdk();	
						
						// The boolean returned by showOverlay is handed to the iterator, so
						// getSdkResult() reflects what the SDKs reported.
						adWaterfall.storeResult(sdk.showOverlay(position));
					}
					// Only the position path shows a debug toast; the rectangle path only logs.
					if(!adWaterfall.getSdkResult()) {
						Log.d(TAG, "No overlay ad could be shown!");
						Enhance.showDebugToast("Not overlay ad ready"); 
					}
				} catch(Exception e) {
					Log.e(TAG, "exception in CommandShowOverlayAd.execute: "+e.toString(), e);
				}
			} else if((x != null) && (y != null) && (width != null) && (height != null)) {
				try {
					// Non-numeric input such as "10px" throws NumberFormatException, which is
					// caught below, so no SDK is asked. Input such as "12.5" parses to 12.5f.
					float posx = Float.parseFloat(x);
					float posy = Float.parseFloat(y);
					float w = Float.parseFloat(width);
					float h = Float.parseFloat(height);
					
					if((placement==null) || (placement.length()==0))
						Log.d(TAG, "show overlay at rect");
					else 
						Log.d(TAG, "show overlay at rect for placement: "+placement);
					
					// create new waterfall iterator for sdks on the relevant sdk stack
					EnhanceWaterfall<OverlayAdSdk> waterfall = new EnhanceWaterfall<OverlayAdSdk>(SdkManagement.overlayAdSdks, "overlayAd");		
					// set waterfall data
					new WaterfallData(waterfall, placement);
					WaterfallIterator<OverlayAdSdk> adWaterfall = waterfall.getSdkWaterfall();
					
					// depending on order of stack, this will get overlay ads from different sdks
					while(adWaterfall.hasNextSdk()) {
						OverlayAdSdk sdk = adWaterfall.nextSdk();
						
						adWaterfall.storeResult(sdk.showOverlay(posx, posy, w, h));
					}
					if(!adWaterfall.getSdkResult()) {
						Log.d(TAG, "No overlay ad could be shown!"); 
					}
				} catch(Exception e) {
					Log.e(TAG, "exception in CommandShowOverlayAd.execute: "+e.toString(), e);
				}
			}
		}
	}

}
