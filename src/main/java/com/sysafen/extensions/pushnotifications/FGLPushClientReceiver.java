/*
 * Receives GCM broadcasts and chooses who handles them. If the AppEnvoy receiver class is found, a
 * payload without a "URL" key goes to it. Anything else starts FGLPushClientIntentService as
 * wakeful work.
 */
package com.sysafen.extensions.pushnotifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.sysafen.sdk.AdsorbUtils;
import com.mobileposse.client.sdk.core.gcm.MPGcmBroadcastReceiver;

public class FGLPushClientReceiver extends WakefulBroadcastReceiver {
	
	private static final String TAG = "FGLSDK::FGLPushClientReceiver";
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		boolean bProcessed = false;
		
		if ( !bProcessed ) {
			if ( AdsorbUtils.doesClassExist( "com.mobileposse.client.sdk.core.gcm.MPGcmBroadcastReceiver" ) ) {
				try {
					// if the payload carries no URL and AppEnvoy is present,
					// pass it off to AppEnvoy
					Bundle bundle = intent.getExtras();
					// The "URL" key marks a payload meant for FGLPushClientIntentService.
					if ( !( bundle.containsKey( "URL" ) ) ) { // not an FGL notification payload
						Log.d( TAG, "forward to AppEnvoy" );
						// This is set before the forward, so a payload whose forward throws is
						// still not sent to the service.
						bProcessed = true;
						MPGcmBroadcastReceiver rcv = new MPGcmBroadcastReceiver();
						rcv.onReceive( context, intent );
					}
				} catch ( Exception e ) {
					Log.d( TAG, "exception calling AppEnvoy receiver: " + e.toString() );
					e.printStackTrace();
				}
			}
		}
		
		if ( !bProcessed ) {
			
			ComponentName comp = new ComponentName( context.getPackageName(),
			                                        FGLPushClientIntentService.class.getName() );
			// setComponent points the broadcast intent at the service explicitly;
			// startWakefulService holds a wake lock until the service calls completeWakefulIntent.
			startWakefulService( context, ( intent.setComponent( comp ) ) );
			setResultCode( Activity.RESULT_OK );
		}
	}
}
