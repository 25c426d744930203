/*
 * Handles push intents that FGLPushClientReceiver starts as wakeful work, sorting them by GCM
 * message type. Send errors and server-side deletions are only logged. A regular message is turned
 * into a system notification whose tap opens a URL, and an impression is then logged. Exceptions
 * and errors are caught and logged, so the wakeful intent is released after any of them.
 */
package com.sysafen.extensions.pushnotifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class FGLPushClientIntentService extends IntentService {
	
	private static final String TAG = "FGLSDK::FGLPushClientIntentService";
	
	public FGLPushClientIntentService() {
		
		// IntentService uses this name for its worker thread.
		super( "FGLPushClientIntentService" );
		
	}
	
	@Override
	protected void onHandleIntent( Intent intent ) {
		
		// A null intent skips all work, including completeWakefulIntent, because there is no
		// wakeful intent to release.
		if ( intent != null ) {
			
			try {
				Bundle extras = intent.getExtras();
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( this );
				String messageType = gcm.getMessageType( intent );
				
				// Empty extras carry no payload, so nothing is shown; message types other than the
				// three checked below are ignored.
				if ( !extras.isEmpty() ) {
					
					if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ) ) {
						
						Log.d( TAG, "Send error: " + extras.toString() );
						
					} else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) ) {
						
						Log.d( TAG, "Deleted messages on server: " + extras.toString() );
						
					} else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) ) {
						
						// This inner catch keeps a failure while building the notification local
						// and logged, without skipping later steps.
						try {
							Log.i( TAG, "Received: " + extras.toString() );
							sendNotification( extras );
						} catch ( Exception e ) {
							Log.e( TAG, "exception calling sendNotification: " + e.toString() );
							e.printStackTrace();
						}
					}
				}
				
			} catch ( Exception ex ) {
				Log.e( TAG, "exception in onHandleIntent: " + ex.toString() );
				ex.printStackTrace();
			} catch ( Error er ) {
				Log.e( TAG, "error in onHandleIntent: " + er.toString() );
				er.printStackTrace();
			}
			
			// Releases the wake lock taken by startWakefulService in FGLPushClientReceiver;
			// without it the device would stay awake after the work ends.
			FGLPushClientReceiver.completeWakefulIntent( intent );
		}
	}
	
	/**
	 * Reads the optional keys intent, URL, thumb, title and message, and title defaults to
	 * "Notification". For example, {intent:"URL", URL:u, thumb:"dg", message:"Hi"} passes the
	 * check because intent matches case-insensitively, and it yields a notification with the dg
	 * icons that opens u.
	 */
	void sendNotification( Bundle msg ) {
		
		Log.d( TAG, "received payload: " + msg );
		
		try {
			String intent = null;
			String url = null;
			String thumb = null;
			String title = "Notification";
			String message = null;
			
			if ( msg.containsKey( "intent" ) ) {
				intent = msg.getString( "intent" );
			}
			
			if ( msg.containsKey( "URL" ) ) {
				url = msg.getString( "URL" );
			}
			
			if ( msg.containsKey( "thumb" ) ) {
				thumb = msg.getString( "thumb" );
			}
			
			if ( msg.containsKey( "title" ) ) {
				title = msg.getString( "title" );
			}
			
			if ( msg.containsKey( "message" ) ) {
				message = msg.getString( "message" );
			}
			
			// All of intent, URL, thumb and message must be present, and intent must equal "url";
			// otherwise the payload is dropped with only a log line.
			if ( intent == null || !intent.equalsIgnoreCase( "url" ) || url == null || thumb == null || message == null ) {
				Log.e( TAG, "payload is missing intent, url, thumb or message, or intent type isn't supported; ignore" );
			} else {
				Log.d( TAG, "payload has all the required data, intent type is known, build notification" );
				
				int sm_notification_icon = 0;
				int big_notification_icon = 0;
				
				// thumb selects a bundled icon pair; any value other than "dg" or "how" falls back
				// to the dragon pair.
				if ( thumb.equals( "dg" ) ) {
					sm_notification_icon = R.drawable.dg_small;
					big_notification_icon = R.drawable.dg_large;
				} else if ( thumb.equals( "how" ) ) {
					sm_notification_icon = R.drawable.how_small;
					big_notification_icon = R.drawable.how_large;
				} else {
					sm_notification_icon = R.drawable.dragon_small;
					big_notification_icon = R.drawable.dragon_large;
				}
				
				Context appContext = getApplicationContext();
				
				try {
					// A drawable of this name in the host app overrides the thumb choice;
					// getIdentifier returns 0 when it is absent, which keeps the earlier icon.
					int resId = appContext.getResources().getIdentifier( "sm_notification_icon", "drawable", appContext.getPackageName() );
					if ( resId != 0 ) {
						sm_notification_icon = resId;
					}
					
					resId = appContext.getResources().getIdentifier( "big_notification_icon", "drawable", appContext.getPackageName() );
					if ( resId != 0 ) {
						big_notification_icon = resId;
					}
				} catch ( Exception e ) {
					Log.e( TAG, "exception checking for app-specific notification icons: " + e.toString() );
					e.printStackTrace();
				}
				
				// Tapping the notification sends ACTION_VIEW for the payload URL.
				Intent mainIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
				
				NotificationManager notificationManager = (NotificationManager) appContext.getSystemService( Context.NOTIFICATION_SERVICE );
				Notification notif = new NotificationCompat.Builder( appContext )
				.setAutoCancel( false )
				.setContentIntent( PendingIntent.getActivity( appContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT ) )
				.setContentTitle( title )
				.setContentText( message )
				.setStyle( new NotificationCompat.BigTextStyle().bigText( message ) )
				.setDefaults( Notification.DEFAULT_ALL )
				.setSmallIcon( sm_notification_icon )
				.setLargeIcon( BitmapFactory.decodeResource( appContext.getResources(),
				                                             big_notification_icon ) )
				.setTicker( "Notification" )
				.setWhen( System.currentTimeMillis() )
				.build();
				
				// The fixed id 0 makes each new notification replace the previous one instead of
				// stacking.
				notificationManager.notify( 0, notif );
				
				// Reached only after notify returns, so failed builds log no impression.
				AdsorbEvent.logImpression( FGLReceiver.getCurrentPlacement(), "push_notification" );
			}
		} catch ( Exception e ) {
			Log.e( TAG, "exception parsing payload in sendNotification: " + e.toString() );
			e.printStackTrace();
		}
	}
}
