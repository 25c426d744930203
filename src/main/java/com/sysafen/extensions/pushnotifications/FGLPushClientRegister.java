package com.sysafen.extensions.pushnotifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.sysafen.enhance.pushnotifications.Fudi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Static holder for GCM registration state and the HTTP calls to the notification server. The
 * background tasks read m_appContext, so register or unregister must run first.
 */
public class FGLPushClientRegister {
	
	public static final String KEY = "registerFunctionKey";
	
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Keys inside the preferences file returned by getGCMPreferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog; its result returns to the Activity
	 * under this code.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private static final String TAG = "FGLSDK::FGLPushClientRegister";
	
	public static Context m_appContext;
	public static GoogleCloudMessaging m_gcm;
	public static String m_regid;
	public static String m_senderId;
	public static String m_channel;
	
	/**
	 * All three endpoints share one base host, read from a system property with a default when
	 * unset.
	 */
	public static final String FGL_REGISTER_URL = System.getProperty("fgl.server.notifications.pushservice.example", "http://notifications.pushservice.example") + "/subscribe";
	public static final String FGL_UNREGISTER_URL = System.getProperty("fgl.server.notifications.pushservice.example", "http://notifications.pushservice.example") + "/unsubscribe";
	public static final String FGL_CHECK_URL = System.getProperty("fgl.server.notifications.pushservice.example", "http://notifications.pushservice.example") + "/status";
	
	public static void setChannel( String channel ) {
		m_channel = channel;
	}
	
	/**
	 * Registers with GoogleCloudMessaging and sends the registration to the notification server
	 *
	 *
	 * @param theSenderId  - the sender id provided to setup GoogleCloudMessaging
	 */
	public static void register( Context context, String theSenderId ) {
		Log.d( TAG, "register" );
		// checkPlayServices casts this to Activity when it shows a recovery dialog. A non-Activity
		// Context then throws, and the catch below only logs it.
		m_appContext = context;
		
		try {
			m_senderId = theSenderId;
			
			Log.d( TAG, "register - " + m_senderId );
			
			// Check device for Play Services APK
			if ( checkPlayServices() ) {
				m_gcm = GoogleCloudMessaging.getInstance( m_appContext );
				m_regid = getRegistrationId( m_appContext );
				
				// An empty id (none stored, or stored under another app version) triggers a fresh
				// GCM registration. Otherwise the stored id is only sent to the server again.
				if ( m_regid.length() == 0 ) {
					new RegisterInBackgroundTask().execute();
				} else {
					Log.i( TAG, "Already registered - resend: " + m_regid );
					new ResendInBackgroundTask().execute();
				}
			} else {
				Log.e( TAG, "Google Play Services not found" );
			}
		} catch ( Exception e ) {
			Log.d( TAG, "Exception in register: " + e.toString() );
			e.printStackTrace();
		}
	}
	
	/**
	 * Unregisters from GoogleCloudMessaging and from the notification server
	 *
	 *
	 * @param theSenderId  - the sender id provided to setup GoogleCloudMessaging
	 */
	public static void unregister( Context context, String theSenderId ) {
		Log.d( TAG, "unregister" );
		m_appContext = context;
		
		try {
			m_senderId = theSenderId;
			
			Log.d( TAG, "unregister - " + m_senderId );
			
			// Check device for Play Services APK
			if ( checkPlayServices() ) {
				m_gcm = GoogleCloudMessaging.getInstance( m_appContext );
				m_regid = getRegistrationId( m_appContext );
				
				if ( m_regid.length() != 0 ) {
					new UnregisterInBackgroundTask().execute();
				} else {
					Log.i( TAG, "Not registered" );
				}
			} else {
				Log.e( TAG, "Google Play Services not found" );
			}
		} catch ( Exception e ) {
			Log.d( TAG, "Exception in unregister: " + e.toString() );
			e.printStackTrace();
		}
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private static boolean checkPlayServices() {
		
		int resultCode = GooglePlayServicesUtil
		.isGooglePlayServicesAvailable( m_appContext );
		// Any result other than SUCCESS returns false, whether or not a dialog was shown; the
		// dialog's outcome is not awaited.
		if ( resultCode != ConnectionResult.SUCCESS ) {
			if ( GooglePlayServicesUtil.isUserRecoverableError( resultCode ) ) {
				GooglePlayServicesUtil.getErrorDialog( resultCode, (Activity) m_appContext,
				                                       PLAY_SERVICES_RESOLUTION_REQUEST ).show();
			} else {
				Log.e( TAG, "checkPlayServices: this device is not supported." );
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId( Context context ) {
		final SharedPreferences prefs = getGCMPreferences( context );
		String registrationId = prefs.getString( PROPERTY_REG_ID, "" );
		
		if ( registrationId.length() == 0 ) {
			Log.i( TAG, "Registration not found." );
			return "";
		}
		
		// A registration ID stored by a different app version is treated as missing
		int registeredVersion = prefs.getInt( PROPERTY_APP_VERSION, Integer.MIN_VALUE );
		int currentVersion = getAppVersion( context );
		if ( registeredVersion != currentVersion ) {
			Log.i( TAG, "App version changed." );
			return "";
		}
		return registrationId;
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGCMPreferences( Context context ) {
		// The file is named after the Context's runtime class. Register and unregister must be
		// given Contexts of the same class to see the same stored id.
		return context.getSharedPreferences( context.getClass().getSimpleName(),
		                                     Context.MODE_PRIVATE );
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion( Context context ) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
			.getPackageInfo( context.getPackageName(), 0 );
			return packageInfo.versionCode;
		} catch ( PackageManager.NameNotFoundException e ) {
			// Unchecked, so it surfaces in the caller's catch (register, unregister or a
			// background task).
			throw new RuntimeException( "Could not get package name: " + e );
		}
	}
	
	/**
	 * Registers the device on the notification server using the HTTP protocol.
	 */
	private static void sendRegistrationIdToBackend() {
		try {
			HttpClient client = new DefaultHttpClient();
			
			HttpPost request = new HttpPost( FGL_REGISTER_URL );
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add( new BasicNameValuePair( "package", m_appContext.getPackageName() ) );
			nameValuePairs.add( new BasicNameValuePair( "device", Fudi.get( m_appContext ) ) );
			nameValuePairs.add( new BasicNameValuePair( "registration", m_regid ) );
			// "HiddenObject" is the default when setChannel was never called, and it is written
			// back to m_channel.
			if ( m_channel == null ) { m_channel = "HiddenObject"; }
			nameValuePairs.add( new BasicNameValuePair( "channel", m_channel ) );
			
			Log.d( TAG, "sendRegistrationIdToBackend - " + nameValuePairs );
			
			request.setEntity( new UrlEncodedFormEntity( nameValuePairs, HTTP.UTF_8 ) );
			
			// The response body is read only for logging. Failures are logged here and not
			// rethrown, so callers cannot tell whether the server accepted the id.
			HttpResponse response = client.execute( request );
			InputStream inputStream = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( inputStream ) );
			StringBuilder stringBuilder = new StringBuilder();
			String bufferedStrChunk = null;
			
			while ( ( bufferedStrChunk = bufferedReader.readLine() ) != null ) {
				stringBuilder.append( bufferedStrChunk + "\n" );
			}
			inputStream.close();
			
			String result = stringBuilder.toString();
			Log.d( TAG, "sendRegistrationIdToBackend result: " + result );
			
		} catch ( Exception e ) {
			Log.e( TAG, "sendRegistrationIdToBackend: failed to register: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	/**
	 * Unregisters the device on the notification server using the HTTP protocol.
	 */
	private static void sendUnregistrationIdToBackend() {
		try {
			HttpClient client = new DefaultHttpClient();
			
			HttpPost request = new HttpPost( FGL_UNREGISTER_URL );
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add( new BasicNameValuePair( "package", m_appContext.getPackageName() ) );
			nameValuePairs.add( new BasicNameValuePair( "device", Fudi.get( m_appContext ) ) );
			if ( m_channel == null ) { m_channel = "HiddenObject"; }
			nameValuePairs.add( new BasicNameValuePair( "channel", m_channel ) );
			
			Log.d( TAG, "sendUnregistrationIdToBackend - " + nameValuePairs );
			
			request.setEntity( new UrlEncodedFormEntity( nameValuePairs, HTTP.UTF_8 ) );
			
			HttpResponse response = client.execute( request );
			InputStream inputStream = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( inputStream ) );
			StringBuilder stringBuilder = new StringBuilder();
			String bufferedStrChunk = null;
			
			while ( ( bufferedStrChunk = bufferedReader.readLine() ) != null ) {
				stringBuilder.append( bufferedStrChunk + "\n" );
			}
			inputStream.close();
			
			String result = stringBuilder.toString();
			Log.d( TAG, "sendUnregistrationIdToBackend result: " + result );
			
		} catch ( Exception e ) {
			Log.e( TAG, "sendUnregistrationIdToBackend: failed to register: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks if the user is signed up to the given channel
	 *
	 * @return the status reported by the server, or an empty string on failure
	 */
	public static String checkIfSignedUp( Context context, String channel ) {
		String result = "";
		
		try {
			if ( m_channel == null ) { m_channel = "HiddenObject"; }
			
			HttpClient client = new DefaultHttpClient();
			
			// String.valueOf turns a null channel into the text "null" before encoding.
			String params = "device=" + Fudi.get( context ) + "&channel=" + java.net.URLEncoder.encode( String.valueOf( channel ), "UTF-8" ) + "&package=" + context.getPackageName();
			
			HttpGet request = new HttpGet( FGL_CHECK_URL + "?" + params );
			result = null;
			
			Log.d( TAG, "checkIfSignedUp - " + params );
			HttpResponse response = client.execute( request );
			InputStream inputStream = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( inputStream ) );
			StringBuilder stringBuilder = new StringBuilder();
			String bufferedStrChunk = null;
			
			while ( ( bufferedStrChunk = bufferedReader.readLine() ) != null ) {
				stringBuilder.append( bufferedStrChunk + "\n" );
			}
			inputStream.close();
			
			String response_json = stringBuilder.toString();
			Log.d( TAG, "checkIfSignedUp response: " + response_json );
			
			// A body that is not JSON or has no "status" leaves result null, which becomes ""
			// below. So "" means either a network failure or no status.
			try {
				JSONObject obj = new JSONObject( response_json );
				result = obj.getString( "status" );
				Log.d( TAG, "checkIfSignedUp result: " + result );
			} catch ( Exception jsonException ) {
				Log.d( TAG, "exception parsing json response: " + jsonException.toString() );
			}
			
			if ( result == null ) { result = ""; }
			
		} catch ( Exception e ) {
			Log.e( TAG, "checkIfSignedUp: failed to check: " + e.getMessage() );
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
	 */
	private static void storeRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences( m_appContext );
		int appVersion = getAppVersion( m_appContext );
		Log.i( TAG, "Saving regId on app version " + appVersion );
		SharedPreferences.Editor editor = prefs.edit();
		// The current versionCode is saved with the id so getRegistrationId can discard the id
		// after an app update.
		editor.putString( PROPERTY_REG_ID, m_regid );
		editor.putInt( PROPERTY_APP_VERSION, appVersion );
		editor.commit();
	}
	
	/**
	 * Clears the registration ID and the app versionCode in the application's {@code SharedPreferences}.
	 */
	private static void clearRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences( m_appContext );
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove( PROPERTY_REG_ID );
		editor.remove( PROPERTY_APP_VERSION );
		editor.commit();
	}
	
	/**
	 * Unregisters from GCM, tells the notification server and clears the stored registration ID.
	 */
	private static class UnregisterInBackgroundTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground( Void... params ) {
			try {
				if ( m_gcm == null ) {
					m_gcm = GoogleCloudMessaging.getInstance( m_appContext );
				}
				// Order is GCM, then server, then local clear. If GCM unregister throws, the
				// server and the stored id stay untouched. A server failure is swallowed inside
				// the send, so the local id is still cleared.
				m_gcm.unregister();
				Log.d( TAG, "UnregisterInBackgroundTask: device unregistered" );
				
				sendUnregistrationIdToBackend();
				clearRegistrationId();
			} catch ( Exception e ) {
				Log.e( TAG, "exception in UnregisterInBackgroundTask:" + e.toString() );
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Sends the existing registration ID to the notification server again.
	 */
	private static class ResendInBackgroundTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground( Void... params ) {
			try {
				// Sends the m_regid that register loaded from preferences; nothing is stored
				// again.
				sendRegistrationIdToBackend();
			} catch ( Exception e ) {
				Log.e( TAG, "exception in ResendInBackgroundTask:" + e.toString() );
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Registers with GCM, sends the registration ID to the notification server and stores it.
	 */
	private static class RegisterInBackgroundTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground( Void... params ) {
			try {
				if ( m_gcm == null ) {
					m_gcm = GoogleCloudMessaging.getInstance( m_appContext );
				}
				
				// This call blocks on the network, hence doInBackground. Server send failures are
				// swallowed, so the id is stored even when the server was not reached.
				m_regid = m_gcm.register( m_senderId );
				Log.d( TAG, "RegisterInBackgroundTask: device registered, registration ID=" + m_regid );
				
				sendRegistrationIdToBackend();
				storeRegistrationId();
			} catch ( Exception e ) {
				Log.e( TAG, "exception in RegisterInBackgroundTask:" + e.toString() );
				e.printStackTrace();
			}
			return null;
		}
	}
	
}
