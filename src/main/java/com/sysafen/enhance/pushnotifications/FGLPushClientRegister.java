/*
 * Registers the device for push messages with Google Cloud Messaging and reports the registration
 * to a push backend over HTTP. The GCM registration id is cached in SharedPreferences together
 * with the app version. All state is static and shared: register and unregister store the context
 * and sender id, check Play services and read any cached id. They then start one of three
 * AsyncTasks that do the network work off the caller's thread and read those same fields when they
 * run. Call setChannel before register or unregister so its channel is sent; otherwise
 * HiddenObject is used.
 */
package com.sysafen.enhance.pushnotifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.sysafen.enhance.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class FGLPushClientRegister
{

    private static final String TAG = "enhance.sdk.pushnotifications.FGLPushClientRegister";

    /**
     * The three endpoints share one base taken from the fgl.server.push.backend.example system
     * property. It is read once when the class is initialised, so changing the property later does
     * not affect them.
     */
    public static final String FGL_REGISTER_URL = System.getProperty("fgl.server.push.backend.example", "http://push.backend.example") + "/subscribe";
    public static final String FGL_UNREGISTER_URL = System.getProperty("fgl.server.push.backend.example", "http://push.backend.example") + "/unsubscribe";
    public static final String FGL_CHECK_URL = System.getProperty("fgl.server.push.backend.example", "http://push.backend.example") + "/status";

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String KEY = "registerFunctionKey";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code given to the Play services error dialog, so the activity can recognise the
     * dialog's result in onActivityResult.
     */
    public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * These fields are shared between the public entry points and the background tasks. Each task
     * reads them when it runs, so a later register or unregister call can change what an earlier
     * task sends.
     */
    public static GoogleCloudMessaging m_gcm;
    public static Context m_appContext;
    public static String m_regid;
    public static String m_senderId;
    public static String m_channel;

    public static void setChannel(String theChannel)
    {
        m_channel = theChannel;
    }

    /**
     * When Play services reports a user-recoverable problem, aContext must be an Activity, because
     * checkPlayServices casts it to show the dialog; any exception here is logged and swallowed.
     */
    public static void register(Context aContext, String theSenderId)
    {
        Log.d(TAG, "register");

        m_appContext = aContext;

        try
        {

            m_senderId = theSenderId;

            Log.d(TAG, "register - " + m_senderId);

            if (checkPlayServices())
            {
               m_gcm = GoogleCloudMessaging.getInstance(m_appContext);
               m_regid = getRegistrationId(m_appContext);

               // getRegistrationId returns "" rather than null, both when nothing is cached and
               // when the app version changed, so an update forces a fresh GCM registration. A
               // current cached id is still re-posted to the backend on every call.
               if (m_regid.length() == 0)
               {
                   new RegisterInBackgroundTask().execute();
               }
               else
               {
                   Log.i(TAG, "Already registered - resend: " + m_regid);
                   new ResendInBackgroundTask().execute();
               }
            }
            else
            {
                Log.e(TAG, "Google Play Services not found");
            }
        }
        catch (Exception ex)
        {
            Log.d(TAG, "Exception in register: " + ex.toString());
            ex.printStackTrace();
        }
    }

    public static void unregister(Context aContext, String theSenderId)
    {
        Log.d(TAG, "unregister");

        m_appContext = aContext;
        
        try
        {
            m_senderId = theSenderId;
            Log.d(TAG, "unregister - " + m_senderId);
            
            if (checkPlayServices())
            {
                m_gcm = GoogleCloudMessaging.getInstance(m_appContext);
                m_regid = getRegistrationId(m_appContext);
                // An id stored under an older app version reads as "", so it counts as not
                // registered and no unregister is attempted.
                if (m_regid.length() != 0)
                {
                    new UnregisterInBackgroundTask().execute();
                }
                else
                {
                    Log.i(TAG, "Not registered");
                }
            }
            else
            {
                Log.e(TAG, "Google Play Services not found");
            }
        }
        catch (Exception ex)
        {
            Log.d(TAG, "Exception in unregister: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. On a user-recoverable code it shows the
     * resolution dialog and still returns false, so the caller skips this attempt.
     */
    private static boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_appContext);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)m_appContext, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Log.e(TAG, "checkPlayServices: this device is not supported.");
            }
            
            return false;
        }
        return true;
    }


    private static String getRegistrationId(Context context)
    {
        // Get the cached GCM registration id, if there is one, and
        // check if the app version has changed since we registered

        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.length() == 0)
        {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // check if app was updated; if so, the stored registration ID
        // is not reused with the new app version

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing stored version reads as Integer.MIN_VALUE, so an id saved without a version is
        // treated as stale unless versionCode is itself that value.
        if (registeredVersion != currentVersion)
        {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

   private static SharedPreferences getGCMPreferences(Context context)
   {
       // The preferences file is named after the context's class; for example, a MainActivity
       // context uses a file named MainActivity. Storing and lookup therefore only see the same id
       // when given contexts of the same class.
       return context.getSharedPreferences(context.getClass().getSimpleName(),
       Context.MODE_PRIVATE);
   }

   private static int getAppVersion(Context context)
   {
       try
       {
           // A versionCode that differs from the one saved by storeRegistrationId makes
           // getRegistrationId discard the cached id.
           PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
           return packageInfo.versionCode;
       }
       catch (PackageManager.NameNotFoundException e)
       {
           // should never happen
           throw new RuntimeException("Could not get package name: " + e);
       }
   }


   // Sends the registration ID to app server.
   private static void sendRegistrationIdToBackend()
   {
       // Posts package, device, registration and channel as a UTF-8 form, and reads the response
       // body only to log it. Every failure is caught here, so RegisterInBackgroundTask carries on
       // and stores the id even when the post did not succeed.
       try
       {
           HttpClient httpclient = new DefaultHttpClient();
           HttpPost httppost = new HttpPost(FGL_REGISTER_URL);

           List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
           nvPairs.add(new BasicNameValuePair("package", m_appContext.getPackageName()));
           nvPairs.add(new BasicNameValuePair("device", Fudi.get(m_appContext)));
           nvPairs.add(new BasicNameValuePair("registration", m_regid));

           // The default is written back into the shared m_channel, so later calls also send
           // HiddenObject until setChannel changes it.
           if (m_channel == null)
           {
               m_channel = "HiddenObject";
           }

           nvPairs.add(new BasicNameValuePair("channel", m_channel));

           Log.d(TAG, "sendRegistrationIdToBackend - " + nvPairs);

           httppost.setEntity(new UrlEncodedFormEntity(nvPairs, HTTP.UTF_8));

           HttpResponse response = httpclient.execute(httppost);

           InputStream is = response.getEntity().getContent();
           BufferedReader reader = new BufferedReader(new InputStreamReader(is));
           StringBuilder sb = new StringBuilder();
           String line = null;

           while ((line = reader.readLine()) != null)
           {
               sb.append(line + "\n");
           }
           is.close();

           String output = sb.toString();

           Log.d(TAG, "sendRegistrationIdToBackend result: " + output);
       }
       catch (Exception e)
       {
           Log.e(TAG, "sendRegistrationIdToBackend: failed to register: " + e.getMessage());
           e.printStackTrace();
       }
   }

   /**
    * Uses the register post's fields without registration and sends them to the unsubscribe
    * endpoint. Failures are logged and swallowed, so clearRegistrationId still runs after it.
    */
   private static void sendUnregistrationIdToBackend()
   {
       try
       {

           HttpClient httpclient = new DefaultHttpClient();
           HttpPost httppost = new HttpPost(FGL_UNREGISTER_URL);

           List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
           nvPairs.add(new BasicNameValuePair("package", m_appContext.getPackageName()));
           nvPairs.add(new BasicNameValuePair("device", Fudi.get(m_appContext)));

           if (m_channel == null)
           {
               m_channel = "HiddenObject";
           }

           nvPairs.add(new BasicNameValuePair("channel", m_channel));

           Log.d(TAG, "sendUnregistrationIdToBackend - " + nvPairs);

           httppost.setEntity(new UrlEncodedFormEntity(nvPairs, HTTP.UTF_8));

           HttpResponse response = httpclient.execute(httppost);


           InputStream is = response.getEntity().getContent();
           BufferedReader reader = new BufferedReader(new InputStreamReader(is));
           StringBuilder sb = new StringBuilder();
           String line = null;

           while ((line = reader.readLine()) != null)
           {
               sb.append(line + "\n");
           }

           is.close();

           String output = sb.toString();

           Log.d(TAG, "sendUnregistrationIdToBackend result: " + output);


       }
       catch (Exception e)
       {
           Log.e(TAG, "sendUnregistrationIdToBackend: failed to register: " + e.getMessage());
           e.printStackTrace();;
       }

   }

    /**
     * Performs a blocking GET on the calling thread and returns the status field of the JSON
     * reply. A body {"status":"yes"} returns "yes"; a failed request, read or parse, or a missing
     * field, returns "".
     */
    public static String checkIfSignedUp(Context context, String channel)
    {
        try
        {

            // Only m_channel is defaulted here; the query itself uses the channel argument, and
            // String.valueOf turns a null argument into the text "null".
            if (m_channel == null)
            {
                m_channel = "HiddenObject";
            }

            HttpClient httpclient = new DefaultHttpClient();
            String theParams =  "device=" + Fudi.get(context) + "&channel=" + java.net.URLEncoder.encode(String.valueOf(channel), "UTF-8") + "&package=" + context.getPackageName();
            HttpGet httpget = new HttpGet(FGL_CHECK_URL + "?" + theParams);

            String signedUp = null;

            Log.d(TAG, "checkIfSignedUp - " + theParams);

            HttpResponse response = httpclient.execute(httpget);

            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }

            is.close();

            String output = sb.toString();

            Log.d(TAG, "checkIfSignedUp response: " + output);

            try
            {
                JSONObject json = new JSONObject(output);
                signedUp = json.getString("status");

                Log.d(TAG, "checkIfSignedUp result: " + signedUp);
            }
            catch (Exception e)
            {
                Log.d(TAG, "exception parsing json response: " + e.toString());
            }

            if (signedUp == null)
            {
                signedUp = "";
            }

            return signedUp;

        }
        catch (Exception e)
        {
            Log.e(TAG, "checkIfSignedUp: failed to check: " + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Saves m_regid with the current versionCode; commit writes synchronously on the background
     * task's thread.
     */
    private static void storeRegistrationId()
    {
        final SharedPreferences prefs = getGCMPreferences(m_appContext);
        int appVersion = getAppVersion(m_appContext);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, m_regid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();

    }

    /**
     * Removes both keys, so getRegistrationId reports no registration afterwards.
     */
    private static void clearRegistrationId()
    {
        final SharedPreferences prefs = getGCMPreferences(m_appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PROPERTY_REG_ID);
        editor.remove(PROPERTY_APP_VERSION);
        editor.commit();
    }

    private static class UnregisterInBackgroundTask extends AsyncTask<Void, Void, Void>
    {
       @Override
       protected Void doInBackground(Void... params)
       {
           try
           {
               // unregister on GCM
               if (m_gcm == null)
               {
                   m_gcm = GoogleCloudMessaging.getInstance(m_appContext);
               }
               // unregister blocks, which is why it runs in doInBackground. If it throws, neither
               // the backend post nor the local clear happens.
               m_gcm.unregister();
               Log.d(TAG, "UnregisterInBackgroundTask: device unregistered");

               // unregister on our end...
               sendUnregistrationIdToBackend();
               clearRegistrationId();
           }
           catch (Exception e)
           {
               Log.e(TAG, "exception in UnregisterInBackgroundTask:" + e.toString());
               e.printStackTrace();;
           }
           return null;
       }
   }


    /**
    * Re-submits an existing registration to the backend
    */
    private static class ResendInBackgroundTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Posts the cached m_regid without contacting GCM and leaves the stored id and version
            // as they are.
            try
            {
                // Always send the registration ID to the app's servers;
                sendRegistrationIdToBackend();
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception in ResendInBackgroundTask:" + e.toString());
                e.printStackTrace();;
            }
            return null;
        }
    }

    private static class RegisterInBackgroundTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {

               // register on GCM
               if (m_gcm == null)
               {
                   m_gcm = GoogleCloudMessaging.getInstance(m_appContext);
               }

               // register blocks until GCM returns an id or throws. On a throw, the catch below
               // skips both the backend post and storeRegistrationId, so the next register call
               // tries again.
               m_regid = m_gcm.register(m_senderId);
               Log.d(TAG, "RegisterInBackgroundTask: device registered, registration ID=" + m_regid);

               // store and register
               sendRegistrationIdToBackend();
               storeRegistrationId();
            }
            catch (Exception e)
            {
               Log.e(TAG, "exception in RegisterInBackgroundTask:" + e.toString());
               e.printStackTrace();;
            }


           return null;
       }
   }
}
