/*
 * Shows an interstitial ad for an optional placement, gated by InterstitialAdSdk.canShow and a
 * server-configured minimum interval since this object's last attempt. Every ratingPeriod-th
 * eligible attempt (not for preroll, and only while the app is not marked rated) first shows a
 * rating dialog on the UI thread; accepting marks the app rated and opens rating with no ad, while
 * Later or backing out goes on to the ad. showInterstitialNow walks the interstitial waterfall,
 * storing each SDK's show result, and shows a debug toast when the overall result is false.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.tracking.EnhanceEvent;
import com.sysafen.enhance.waterfall.EnhanceWaterfall;
import com.sysafen.enhance.waterfall.WaterfallData;
import com.sysafen.enhance.waterfall.WaterfallIterator;

public class CommandShowInterstitial extends Command
{
	private static final String TAG = "enhance.sdk.CommandShowInterstitial";
	/**
	 * Time of the last attempt in wall-clock milliseconds; 0 means none yet, which skips the
	 * interval check. It is per instance, so the interval only holds across calls on the same
	 * object.
	 */
	private long m_lastAdTimestamp = 0L;
	
	public String getCommandName()
	{
		return "showAd";
	}
	
	@Override
	public void execute(Activity activity, Intent intent)
	{
		final long curTimestamp = System.currentTimeMillis();
		
		// A server value of 0 means no minimum interval.
		long minTimeBetweenInterstitials = Enhance.getServerConfigInt("minMillisBetweenInterstitials", 0);
		
		String placement = null;
		
		try
		{
			placement = intent.getExtras().getString("placement");
		}
		catch(Exception t){}
		
		if(InterstitialAdSdk.canShow())
		{
			// Example: minimum 30000, last attempt at 100000, now 120000; 20000 ms elapsed is
			// under 30000, so the attempt is logged as e_waterfall_failed_interval and dropped.
			if(m_lastAdTimestamp != 0L && minTimeBetweenInterstitials > 0 && (curTimestamp-m_lastAdTimestamp) < minTimeBetweenInterstitials)
			{
				Log.d(TAG, "minimum time between ads is "+minTimeBetweenInterstitials+"ms, only "+(curTimestamp-m_lastAdTimestamp)+"ms elapsed, don't show");

				EnhanceEvent.getInstance().logSessionEvent("e_waterfall_failed_interval", "interstitialAd", "", 0);
				return;
			}
			else
			{
				// The placement 'default', in any case, is treated as no placement, so null
				// reaches the waterfall.
				if(placement != null && placement.equalsIgnoreCase("default"))
				{
					placement = null;
				}
				
				if(placement == null || placement.length() == 0)
				{
					Log.d(TAG, "show interstitial ad");
				}
				else
				{
					Log.d(TAG, "show interstitial ad for placement: '"+placement+"'");
				}
			}			
			
			// The timestamp is recorded before any SDK is tried, and also when the rating dialog
			// is shown instead of the ad.
			m_lastAdTimestamp = curTimestamp;
			
			final String finalPlacement = placement;
			
			final int ratingPeriod = Enhance.getIntMetadata("fgl.enhance.rating_period");
			
			boolean doShowRatingPrompt = false;
			
			final SharedPreferences prefs = Enhance.getEnhancePreferences();
									
			// The rating counter only advances for non-preroll placements while the period is
			// positive and the app is not marked rated.
			if((placement == null||!placement.equals("preroll")) && ratingPeriod>0 && !prefs.getBoolean("app_is_rated", false))
			{
				// Example with a rating period of 5: a stored count of 4 becomes 5, meets the
				// period, triggers the prompt and is stored back as 0.
				long numInterstitials = prefs.getLong("interstitials_for_rating", 0L)+1;
				Log.d(TAG, "interstitials shown for rating: "+numInterstitials+" / "+ratingPeriod);
				if(numInterstitials>=ratingPeriod)
				{
					doShowRatingPrompt = true;
					numInterstitials = 0;
				}
				prefs.edit().putLong("interstitials_for_rating", numInterstitials).commit();
			}
			
			if(doShowRatingPrompt)
			{
				final Activity finalActivity = activity;
				// The dialog is built on the UI thread and this call returns before the user
				// answers; any ad is then shown from a dialog handler.
				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run()
					{
						try
						{
							AlertDialog.Builder ratingPleaBuilder = new AlertDialog.Builder(finalActivity);
							ratingPleaBuilder.setTitle("Rate this game");
							ratingPleaBuilder.setMessage("Give it five stars to help us build more great games for free!");
							ratingPleaBuilder.setNeutralButton("RATE NOW!",	new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface arg0, int arg1) 
								{
									Log.d(TAG, "rating accepted");
									// Accepting shows no ad this time, and app_is_rated stops all
									// later prompts and counting.
									prefs.edit().putBoolean("app_is_rated", true).commit();
									Enhance.rateGame();
								}
							});
							ratingPleaBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface arg0, int arg1) 
								{
									Log.d(TAG, "rating declined");
									showInterstitialNow(finalPlacement);
								}
							});
							ratingPleaBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() 
							{
								@Override
								public void onCancel(DialogInterface arg0)
								{
									Log.d(TAG, "backed out of rating prompt");
									showInterstitialNow(finalPlacement);
								}
							});
							AlertDialog ratingPleaDialog = ratingPleaBuilder.create();
							// Touching outside cannot dismiss the dialog, so it closes only
							// through a button or back, both of which are handled.
							ratingPleaDialog.setCanceledOnTouchOutside(false);
							ratingPleaDialog.show();
						}
						catch(Throwable t)
						{
							// If the dialog fails, the error is only logged and no ad is shown for
							// this call.
							Log.e(TAG, "error showing rating dialog: " + t.toString(), t);
						}
					}
				});	
			}
			else
			{
				showInterstitialNow(finalPlacement);
			}
		}
		else 
		{
			Log.d(TAG, "not allowed to show interstitial ads");
			
			EnhanceEvent.getInstance().logSessionEvent("e_waterfall_failed_interval", "interstitialAd", "", 0);
		}
	}
	
	public void showInterstitialNow(String placement)
	{
		Log.d(TAG, "showInterstitialNow: "+placement);
		
		EnhanceWaterfall<InterstitialAdSdk> waterfall = new EnhanceWaterfall<InterstitialAdSdk>(SdkManagement.interstitialAdSdks, "interstitialAd");
		// Here the placement is also handed to WaterfallData, not just to the SDKs.
		new WaterfallData(waterfall, placement); //initialize waterfall data
		
		WaterfallIterator<InterstitialAdSdk> adWaterfall = waterfall.getSdkWaterfall();
		while(adWaterfall.hasNextSdk())
		{
			InterstitialAdSdk sdk = adWaterfall.nextSdk();							
			adWaterfall.storeResult(sdk.showInterstitialAd(placement));
		}
		
		// The debug toast is the only signal of failure; the rating counter and timestamp have
		// already been updated.
		if(!adWaterfall.getSdkResult())
		{
			Log.d(TAG, "No interstitial ad could be shown!");
			Enhance.showDebugToast("No interstitial ad ready");
		}
	}
}
