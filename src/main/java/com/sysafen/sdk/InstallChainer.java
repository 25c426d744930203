package com.sysafen.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * utility class which chains the install referral broadcast intent to a 3rd party target.
 * Currently only supports google analytics.
 */
public class InstallChainer 
{
	private static final String TAG = "FGLSDK::InstallChainer";
	
	/**
	 * Handles an install referral broadcast intent.  If the app metadata enables google analytics install
	 * tracking, the intent is forwarded to the google analytics campaign tracking receiver.
	 */
	public static void onReceiveReferral(Context context, Intent intent)
	{
		Log.d(TAG, "handle install");
		
		boolean bTrackGAInstalls = false;
		try
		{
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			bTrackGAInstalls = app.metaData.getBoolean("com.sysafen.track.ga.installs", false);
		}
		catch(Exception ex)
		{					
		}

		// Checking for the class by name lets apps without the analytics library skip forwarding
		// instead of failing.
		if(bTrackGAInstalls && AdsorbUtils.doesClassExist("com.google.android.gms.analytics.CampaignTrackingReceiver"))
		{
			try
			{
				Log.d(TAG, "track google analytics install");

				CampaignTrackingReceiver ctr = new CampaignTrackingReceiver();
				ctr.onReceive(context, intent);
			}
			catch(Exception ex)
			{
				Log.d(TAG, "exception in onReceiveReferral: " + ex.toString());
				ex.printStackTrace();
			}
		    catch(Error er) 
		    {  
				Log.d(TAG, "error in onReceiveReferral: " + er.toString());
				er.printStackTrace();
		    }
		}
	}
}
