/*
 * Connects the app to Amazon Device Messaging (ADM) and to a push backend over HTTP. register and
 * unregister check that the ADM classes exist and that the device supports ADM. register then
 * either starts ADM registration or resends the stored registration id, and unregister starts
 * unregistration when an id exists. ADM answers through onRegistered and onUnregistered, which
 * update the static registration id and post to the backend on an AsyncTask. The static fields
 * m_appContext, m_channel and m_regid are shared by all these entry points, and the backend posts
 * read m_appContext, so register or unregister must run first. onMessage passes incoming pushes to
 * sendNotification, which turns a complete payload into a system notification that opens a URL.
 */
package com.sysafen.enhance.pushnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.sysafen.enhance.Log;

import fgl.android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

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

public class FGLADMMessageHandler extends ADMMessageHandlerBase 
{
	private static final String TAG = "enhance.sdk.pushnotifications.FGLADMMessageHandler";

	/**
	 * All three backend endpoints share one base address read from the same system property, with
	 * a built-in fallback.
	 */
	public static final String FGL_REGISTER_URL = System.getProperty("fgl.server.push.example", "http://push.example") + "/subscribe";
	public static final String FGL_UNREGISTER_URL = System.getProperty("fgl.server.push.example", "http://push.example") + "/unsubscribe";
	public static final String FGL_CHECK_URL = System.getProperty("fgl.server.push.example", "http://push.example") + "/status";
	/**
	 * Null until setChannel is called; each backend call writes "HiddenObject" back here when it
	 * finds it null.
	 */
	public static String m_channel;
	/**
	 * Holds ADM's registration id; set by register or onRegistered, cleared by onUnregistered, and
	 * sent as "registration" on subscribe.
	 */
	public static String m_regid;
	/**
	 * Set by register and unregister; the backend senders call getPackageName on it, so a post
	 * before either call fails inside the sender's catch.
	 */
	public static Context m_appContext;

	public static void setChannel(String channel)
	{
		Log.d(TAG, "setChannel: " + channel);
		FGLADMMessageHandler.m_channel = channel;
	}
	
	public static void register(Context context)
	{
		Log.d(TAG, "register");
		FGLADMMessageHandler.m_appContext = context;
		
    	/*
    	 * check if ADM classes are available, to be safe
    	 * 
    	 */		
		boolean ADMAvailable = false;
		// Probes for the ADM class by name. Both Exception and Error are swallowed, so a device
		// without the ADM library only leaves the flag false instead of crashing the caller.
		try
		{
			Class.forName("com.amazon.device.messaging.ADM");
			
			ADMAvailable = true;
		}
		catch (Exception e ) {}
		catch (Error e) {}
		
		try
		{
			if (ADMAvailable)
			{
			    // Create the ADM object.
			    ADM adm = new ADM(m_appContext);
				
			    // Check whether ADM is supported on this device.
			    if (adm.isSupported()) 
			    {
			    	// grab the registration id, ADM is installed.
					m_regid = adm.getRegistrationId();

					// A null id means this device is not registered yet; startRegister is
					// asynchronous and its result arrives through onRegistered.
					if (m_regid == null) 
					{
						Log.d(TAG, "Start ADM registration");
						adm.startRegister();
					} 
					else 
					{
						// We have already registered, resend up the registration id to the server.
						Log.i(TAG, "Already registered - resend: " + m_regid);
						// An existing id is posted again on every register call, so the backend
						// receives the current package and channel each time.
						new SendRegistrationInBackgroundTask().execute();
					}
			    }
			    else
			    {
			    	Log.e(TAG, "ADM Services not supported");
			    }
			}
			else
			{
				Log.e(TAG, "ADM Services not found");
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "Exception in register: " + e.toString());
			e.printStackTrace();
		}
	}

	
	public static void unregister(Context context)
	{
		Log.d(TAG, "unregister");
		FGLADMMessageHandler.m_appContext = context;
		
    	/*
    	 * check if ADM classes are available, to be safe
    	 * 
    	 */		
		boolean ADMAvailable = false;
		try
		{
			Class.forName("com.amazon.device.messaging.ADM");
			
			ADMAvailable = true;
		}
		catch (Exception e ) {}
		catch (Error e) {}
		
		try
		{
			if (ADMAvailable)
			{
			    // Create the ADM object.
			    ADM adm = new ADM(m_appContext);
				
			    // Check whether ADM is supported on this device.
			    if (adm.isSupported()) 
			    {
					// Unregistration starts only when an id exists; the backend unsubscribe is
					// then sent from onUnregistered.
					if (adm.getRegistrationId() != null) 
					{
						Log.d(TAG, "Start ADM unregistration");
						adm.startUnregister();
					} 
					else 
					{
						Log.i(TAG, "Already unregistered");
					}
			    }
			    else
			    {
			    	Log.e(TAG, "ADM Services not supported");
			    }
			}
			else
			{
				Log.e(TAG, "ADM Services not found");
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "Exception in unregister: " + e.toString());
			e.printStackTrace();
		}
	}

	
    @Override
    protected void onRegistered(String newRegistrationId) 
    {
        // Publish the new registrationId to the server
        Log.i(TAG, "onRegistered: " + newRegistrationId);
        
        // The id is stored before the task starts, because the background sender reads it from
        // this static field.
        FGLADMMessageHandler.m_regid = newRegistrationId;
        new SendRegistrationInBackgroundTask().execute();
    }

    @Override
    protected void onRegistrationError(String error) 
    {
        // Show the reason for the registration error
    	Log.e(TAG, "onRegistrationError " + error);   
    }

    @Override
    protected void onUnregistered(String registrationId) 
    {
        // Remove the registration ID stored from the server
        Log.i(TAG, "onUnregistered: " + registrationId);
        
        // The unsubscribe post does not send the registration id, so clearing it first does not
        // affect that request.
        FGLADMMessageHandler.m_regid = null;
        new SendUnregistrationInBackgroundTask().execute();
    }


    /**
     * This must be included for the system to intantiate the class
     */
    public FGLADMMessageHandler() 
    {
        // The system creates the handler through this no-argument constructor, which passes this
        // class's name to the base class.
        super(FGLADMMessageHandler.class.getName());
    }

    /**
     * This class receives the broadcast from the Android Device Messaging service
     */
    public static class FGLMessageReceiver extends ADMMessageReceiver 
    {
        public FGLMessageReceiver() 
        {
            // Binds the receiver to this handler class, so ADM broadcasts it receives are
            // delivered to the handler's callbacks.
            super(FGLADMMessageHandler.class);
        }
    }

    /**
     * This is extended to provide a subclassed named when necessary
     * @param className
     */
    public FGLADMMessageHandler(String className) 
    {
        super(className);
    }


    @Override
    protected void onMessage(Intent intent) 
    {
    	try
    	{
	        // Extract the message
	        final Bundle extras = intent.getExtras();
	        Log.d(TAG, "onMessage");
	        // Null extras throw here and land in the outer catch, so nothing is shown. The inner
	        // try keeps one bad key from stopping the rest of the dump.
	        for (String key : extras.keySet()) 
	        {
	            // For each key/value pair, dump its value to the log.
	            try
	            {
	                Log.d(TAG, " " + key + " = " + extras.getString(key));		            
	            }
	            catch (Exception e)
	    		{
	    			Log.e(TAG, "exception dumping message: "  + e.toString());
	    			e.printStackTrace();
	    		}
	        }
	        
			sendNotification(extras);
    	}
    	catch (Exception e)
		{
			Log.e(TAG, "exception in onMessage: "  + e.toString());
			e.printStackTrace();
		}
    }

	/**
	 * Builds a form-encoded POST with context "amazon", the app package, the device id from
	 * Fudi.get, the registration id and the channel. The response is read only to be logged. It
	 * runs inside an AsyncTask because Android forbids network calls on the main thread.
	 */
	private static void sendRegistrationIdToBackend() 
	{
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
	        HttpPost post = new HttpPost(FGL_REGISTER_URL);
	        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	        pairs.add(new BasicNameValuePair("context", "amazon"));
	        pairs.add(new BasicNameValuePair("package", FGLADMMessageHandler.m_appContext.getPackageName()));
	        pairs.add(new BasicNameValuePair("device", Fudi.get(FGLADMMessageHandler.m_appContext)));
	        pairs.add(new BasicNameValuePair("registration", FGLADMMessageHandler.m_regid));
	        // The default is written back into the shared field, so later calls and the other
	        // senders see the same channel.
	        if (FGLADMMessageHandler.m_channel == null)
	        {
	        	FGLADMMessageHandler.m_channel = "HiddenObject";
	        }
	        pairs.add(new BasicNameValuePair("channel", FGLADMMessageHandler.m_channel));

	        Log.d(TAG, "sendRegistrationIdToBackend - " + pairs);

	        post.setEntity(new UrlEncodedFormEntity(pairs,HTTP.UTF_8));
	        HttpResponse response = httpClient.execute(post);
	        InputStream inputStream = response.getEntity().getContent();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
 		    StringBuilder sb = new StringBuilder();
 		    String result = null;
 		                      
 		    // shove all input lines together into one string
 		   while ((result = reader.readLine()) != null) { 
 			   sb.append(result + "\n"); 
 		   }
 		   
 		   inputStream.close();                
 		   result = sb.toString(); 
	        
	        Log.d(TAG, "sendRegistrationIdToBackend result: " + result);     
	        
		}
		catch (Exception e)
		{
			Log.e(TAG, "sendRegistrationIdToBackend: failed to register: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request as registration, minus the "registration" pair, sent to the unsubscribe
	 * endpoint.
	 */
	private static void sendUnregistrationIdToBackend() 
	{
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
	        HttpPost post = new HttpPost(FGLADMMessageHandler.FGL_UNREGISTER_URL);
	        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	        pairs.add(new BasicNameValuePair("context", "amazon"));
	        pairs.add(new BasicNameValuePair("package", FGLADMMessageHandler.m_appContext.getPackageName()));
	        pairs.add(new BasicNameValuePair("device", Fudi.get(FGLADMMessageHandler.m_appContext)));
	        if (FGLADMMessageHandler.m_channel == null)
	        {
	        	FGLADMMessageHandler.m_channel = "HiddenObject";
	        }
	        pairs.add(new BasicNameValuePair("channel", FGLADMMessageHandler.m_channel));

	        Log.d(TAG, "sendUnregistrationIdToBackend - " + pairs);

	        post.setEntity(new UrlEncodedFormEntity(pairs,HTTP.UTF_8));
	        HttpResponse response = httpClient.execute(post);
	        InputStream inputStream = response.getEntity().getContent();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
 		    StringBuilder sb = new StringBuilder();
 		    String result = null;
 		                      
 		    // shove all input lines together into one string
 		   while ((result = reader.readLine()) != null) { 
 			   sb.append(result + "\n"); 
 		   }
 		   
 		   inputStream.close();                
 		   result = sb.toString(); 
	        
	        Log.d(TAG, "sendUnregistrationIdToBackend result: " + result);     
		}
		catch (Exception e)
		{
			Log.e(TAG, "sendUnregistrationIdToBackend: failed to register: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs synchronously on the caller's thread, so on Android it must not be called from the main
	 * thread. It returns the response's "status" string, or "" on any network or parse failure.
	 */
	public static String checkIfSignedUp(Context appContext, String channel)
	{
		String result = "";
		try
		{
			if (FGLADMMessageHandler.m_channel == null)
	        {
	        	FGLADMMessageHandler.m_channel = "HiddenObject";
	        }
	        
			String URL = FGLADMMessageHandler.FGL_CHECK_URL;
			HttpClient httpClient = new DefaultHttpClient();
	        // String.valueOf turns a null channel into the text "null" before it is encoded.
	        String params = "context=amazon&device=" + Fudi.get(appContext) + "&channel=" + URLEncoder.encode(String.valueOf(channel), "UTF-8") + "&package=" + appContext.getPackageName();
	        HttpGet get = new HttpGet(URL + "?" + params);

	        Log.d(TAG, "checkIfSignedUp - " + params);

	        HttpResponse response = httpClient.execute(get);
	        InputStream inputStream = response.getEntity().getContent();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
 		    StringBuilder sb = new StringBuilder();
 		    String line = null;
 		                      
 		    // shove all input lines together into one string
 		   while ((line = reader.readLine()) != null) { 
 			   sb.append(line + "\n"); 
 		   }
 		   
 		   inputStream.close();                
 		   line = sb.toString();
 		   Log.d(TAG, "checkIfSignedUp response: " + line);
 		   
 		   // now get parse the json
 		  try 
 		  {
 			  JSONObject json = new JSONObject(line);
 			  result = json.getString("status");
 			  Log.d(TAG, "checkIfSignedUp result: " + result);
 		  }
 		  catch (Exception e) 
 		  {
 			  Log.d(TAG, "exception parsing json response: " + e.toString());
 		  }
 		   
 		  // Guarantees callers a non-null string.
 		  if (result == null)
 		  {
 			  result = "";
 		  }
	        
		}
		catch (Exception e)
		{
			Log.e(TAG, "checkIfSignedUp: failed to check: " + e.getMessage());
			e.printStackTrace();
		}
		
		return result;
	}
	

	
	/**
	 * A notification is built only when the payload has intent equal to "url" (ignoring case),
	 * plus URL, thumb and message; title defaults to "Notification". For example, intent "URL",
	 * thumb "dg" and message "Hi" with a URL pass the check, while a payload without thumb is only
	 * logged.
	 */
	void sendNotification(Bundle intentBundle)
    {
		Log.d(TAG, "received payload: " + intentBundle);
		
		try
		{
			String intent = null;
			String URL = null;
			String thumb = null;
			String alert = null;
			
			String title = "Notification";
			if (intentBundle.containsKey("intent"))
			{
				intent = intentBundle.getString("intent");
			}
			
			if (intentBundle.containsKey("URL"))
			{
				URL = intentBundle.getString("URL");
			}
			
			if (intentBundle.containsKey("thumb"))
			{
				thumb = intentBundle.getString("thumb");
			}
			
			if (intentBundle.containsKey("title"))
			{
				title = intentBundle.getString("title");	
			}
			
			if (intentBundle.containsKey("message"))
			{
				alert = intentBundle.getString("message");
			}

			if ( (intent == null) || (!intent.equalsIgnoreCase("url")) || (URL == null) || (thumb == null) || (alert == null) )
			{
				Log.e(TAG, "payload is missing intent, url, thumb or message, or intent type isn't supported; ignore");
			}
			else
			{
				Log.d(TAG, "payload has all the required data, intent type is known, build notification");
				
				// determine drawables based on thumb 
				
				int smallIconResId;
				int bigIconResId;
				// thumb picks a bundled icon pair: "dg", "how", or the "dragon" pair for any other
				// value. getIdentifier returns 0 when a name is not found.
				if (thumb.equals("dg"))
				{
					smallIconResId = getResources().getIdentifier("dg_small", "drawable", getPackageName());
					bigIconResId = getResources().getIdentifier("dg_large", "drawable", getPackageName());
				}
				else if (thumb.equals("how"))
				{
					smallIconResId = getResources().getIdentifier("how_small", "drawable", getPackageName());
					bigIconResId = getResources().getIdentifier("how_large", "drawable", getPackageName());
				}
				else
				{
					smallIconResId = getResources().getIdentifier("dragon_small", "drawable", getPackageName());
					bigIconResId = getResources().getIdentifier("dragon_large", "drawable", getPackageName());
				}
	
				Context context = getApplicationContext();
		
				// Icons defined by the host app override the thumb-based ones when present, since
				// a non-zero id means the resource exists.
				try
				{
					// check to see if client app has drawable for small notification icon
			    	int notifResId = context.getResources().getIdentifier("sm_notification_icon", "drawable", context.getPackageName());
			    	if (notifResId != 0)
			    	{
			    		// client app defined notification icon
			    		smallIconResId = notifResId;
			    	}
			    	
					// check to see if client app has drawable for large notification icon
			    	notifResId = context.getResources().getIdentifier("big_notification_icon", "drawable", context.getPackageName());
			    	if (notifResId != 0)
			    	{
			    		// client app defined notification icon
			    		bigIconResId = notifResId;
			    	}
				}
		    	catch (Exception e)
		    	{
		    		Log.e(TAG, "exception checking for app-specific notification icons: " + e.toString());
		    		e.printStackTrace();
		    	}
		    	
		    	// Tapping the notification opens the payload URL with a view intent.
		    	Intent contentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
				NotificationManager mNotificationManager;
				mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates
				// its extras. Auto-cancel is off, so the notification stays after it is tapped.
				Notification notif = new NotificationCompat.Builder(context)
					.setAutoCancel(false)
					.setContentIntent(PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT))
					.setContentTitle(title)
					.setContentText(alert)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(smallIconResId)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),bigIconResId))
					.setTicker("Notification")
					.setWhen(System.currentTimeMillis())
					.build();
		
				// The fixed id 0 makes each new push replace the previous notification instead of
				// stacking beside it.
				mNotificationManager.notify(0, notif);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception parsing payload in sendNotification: " + e.toString());
			e.printStackTrace();
		}
    }
	
	

	/**
	 * When ADM registration is complete, this async task is used as a helper method to encode up the
	 * registration ID.
	 * 
	 */
	private static class SendRegistrationInBackgroundTask extends AsyncTask<Void, Void, Void> 
	{

		/**
		 * Moves sendRegistrationIdToBackend off the UI thread. The sender catches its own
		 * exceptions, so this catch is only a backstop.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				Log.d(TAG, "SendRegistrationInBackgroundTask");
				sendRegistrationIdToBackend();
			}
			catch (Exception e)
			{
				Log.e(TAG, "exception in SendRegistrationInBackgroundTask:" + e.toString());
				e.printStackTrace();
			}
			return null;
		}
	}	
	
	/**
	 * When ADM unregistration is complete, this async task is used as a helper method to encode up the
	 * unregistration ID.
	 * 
	 */
	private static class SendUnregistrationInBackgroundTask extends AsyncTask<Void, Void, Void> 
	{

		/**
		 * Moves sendUnregistrationIdToBackend off the UI thread, with the same backstop catch as
		 * the registration task.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				Log.d(TAG, "SendUnregistrationInBackgroundTask");
				sendUnregistrationIdToBackend();
			}
			catch (Exception e)
			{
				Log.e(TAG, "exception in SendUnregistrationInBackgroundTask:" + e.toString());
				e.printStackTrace();
			}
			return null;
		}
		
	}	
}
