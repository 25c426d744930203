/*
 * Downloads this app's JSON waterfall configuration, keeps it in memory and serves per-type
 * waterfalls from it. download starts a background GetPayloadTask, which fetches the payload and,
 * on a timeout, falls back to the last copy saved in SharedPreferences or to the built-in default.
 * onPostExecute parses the payload on the main thread, stores it, saves a backup and notifies the
 * Listener. The payload object and the downloading flag are shared state; they block a second
 * download while one runs or after one has succeeded.
 */
package com.sysafen.enhance.waterfall;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterfallClient
{
	private static final String TAG = "enhance.sdk.WaterfallClient";
	
	/**
	 * Lazily created shared client; getInstance creates it on first use.
	 */
	private static WaterfallClient m_instance = null;
	private JSONObject m_payloadJson;
	/**
	 * True from the start of download until onPostExecute runs.
	 */
	private boolean m_downloading;
	private Listener m_listener;
    /**
     * Built-in configuration, used only when a download times out and no earlier payload was
     * saved. Each top-level key is a waterfall type holding an array of levels, and each level
     * maps SDK names to weights.
     */
    private static final String m_defaultPayload =
"{\"interstitialAd\":[{\"applovin\":1},{\"chartboost\":1},{\"adbuddiz\":1,\"admob\":1,\"mediabrix\":1,\"heyzap\":1},{\"admob\":1,\"adbuddiz\":1},{\"airpush\":1,\"amazon\":1,\"inmobi\":1,\"maas\":1,\"nativex\":1,\"vungle\":1},{\"manage\":1},{\"aerserv\":1,\"appnext\":1,\"avocarrot\":1,\"displayio\":1,\"facebook\":1,\"ironsource\":1,\"revmob\":1,\"startapp\":1},{\"loopme\":1},{\"mopub\":1,\"rhythmone\":1},{\"tapdaq\":1},{\"crosspromo\":1},{\"fgl_crosspromo\":1},{\"kidoz\":1}],\"rewardedAd\":[{\"applovin\":1},{\"chartboost\":1},{\"unity\":1},{\"mediabrix\":1},{\"heyzap\":1,\"adbuddiz\":1},{\"adcolony\":1,\"inmobi\":1,\"nativex\":1,\"vungle\":1},{\"hyprmx\":1},{\"aerserv\":1,\"appnext\":1,\"bee7\":1,\"displayio\":1,\"ironsource\":1,\"pollfish\":1,\"revmob\":1,\"startapp\":1,\"tapjoy\":1},{\"loopme\":1,\"trialpay\":1},{\"mopub\":1,\"rhythmone\":1,\"woobi\":1},{\"survata\":1},{\"giftgaming\":1}],\"analytics\":[{\"flurry\":1},{\"googleanalytics\":1},{\"appsflyer\":1,\"huqio\":1},{\"firebase\":1},{\"clevertap\":1,\"deltadna\":1,\"gameanalytics\":1},{\"mixpanel\":1}],\"interstitialAd_preroll\":[{\"applovin\":1},{\"chartboost\":1},{\"adbuddiz\":1,\"admob\":1,\"mediabrix\":1,\"heyzap\":1},{\"admob\":1,\"adbuddiz\":1},{\"airpush\":1,\"amazon\":1,\"inmobi\":1,\"maas\":1,\"nativex\":1,\"vungle\":1},{\"manage\":1},{\"aerserv\":1,\"appnext\":1,\"avocarrot\":1,\"displayio\":1,\"facebook\":1,\"ironsource\":1,\"revmob\":1,\"startapp\":1},{\"loopme\":1},{\"mopub\":1,\"rhythmone\":1},{\"tapdaq\":1},{\"crosspromo\":1},{\"fgl_crosspromo\":1},{\"kidoz\":1}],\"overlayAd\":[{\"applovin\":1},{\"chartboost\":1},{\"adbuddiz\":1,\"admob\":1,\"mediabrix\":1,\"heyzap\":1},{\"admob\":1,\"adbuddiz\":1},{\"airpush\":1,\"amazon\":1,\"inmobi\":1,\"maas\":1,\"nativex\":1,\"vungle\":1},{\"manage\":1}],\"offerwall\":[{\"bee7\":1,\"fgl_crosspromo\":1,\"ironsource\":1,\"nativex\":1,\"superrewards\":1,\"tapjoy\":1,\"trialpay\":1,\"woobi\":1}]}";
	
	public static WaterfallClient getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new WaterfallClient();
		}
		
		return m_instance;
	}
	
	public void setListener(Listener listener)
	{
		m_listener = listener;
	}
	
	public void download()
	{
		// A failed download leaves the payload null and clears the flag, so calling this again
		// retries; after a success it does nothing.
		if (m_payloadJson == null && !m_downloading)
		{
			m_downloading = true;
			
			// Path segment used when the application context cannot be read.
			String strPackageName = "com.sysafen.defaults";
			
			try
			{
				strPackageName = Enhance.getApplicationContext().getPackageName();
			}
			catch (Exception ex) {}

			// The package name becomes the last path segment, so each app fetches its own
			// configuration.
			String strPayloadUrl = System.getProperty("fgl.server.enhance-config.example", "https://enhance-config.example") + "/" + strPackageName;
			// When this metadata flag is set, a fixed debug payload address replaces the per-app
			// one.
			if (Enhance.getBooleanMetadata("fgl.enhance.waterfall.debug")) {
				strPayloadUrl = System.getProperty("fgl.server.waterfall-debug.example", "https://waterfall-debug.example") + "/raw/gistfile1.txt";
			}
			
			// From API 11 on, plain execute runs tasks one at a time on a shared serial executor,
			// so the thread pool lets this download run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new GetPayloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strPayloadUrl);
			} else {
				new GetPayloadTask().execute(strPayloadUrl);
			}


		}
	}
	
	public boolean isWaterfallDownloaded()
	{
		// Only true once a payload has been parsed; both a download in progress and a failed one
		// give false.
		return !m_downloading && m_payloadJson != null;
	}
	
	public JSONArray getWaterfallData(String type)
	{
		// Stays null when nothing is loaded, when the type is absent, or when its value is not an
		// array, since getJSONArray then throws and the exception is swallowed.
		JSONArray waterfall = null;
		
		try
		{
			if (m_payloadJson != null && m_payloadJson.has(type))
			{
				waterfall = m_payloadJson.getJSONArray(type);
			}
		}
		catch (Exception ex) {}

		return waterfall;
	}
	
	public ArrayList<String> getWaterfallsBeginningBy( String prefix )
	{
		// With the default payload, prefix "interstitialAd" yields both "interstitialAd" and
		// "interstitialAd_preroll". The list is empty when nothing is loaded.
		ArrayList<String> waterfalls = new ArrayList<String>();

		try
		{
			if (m_payloadJson != null)
			{
				Iterator<?> keys = m_payloadJson.keys();
				while(keys.hasNext())
				{
					String key = (String) keys.next();
					if(key.startsWith(prefix))
					{
						waterfalls.add( key );
					}
				}
			}
		}
		catch (Exception ex) {}
		
		return waterfalls;		
	}
	
	/**
	 * Both callbacks do nothing by default, so a subclass overrides only what it needs.
	 */
	public abstract static class Listener
	{
		public void onWaterfallDownloaded( JSONObject mediationConfig, JSONObject mediationConfigApp ) {}
			
		public void onWaterfallError() {}
	}
	
	/**
	 * Runs the fetch off the main thread and hands the result string, or null on failure, to
	 * onPostExecute on the main thread.
	 */
	class GetPayloadTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... url)
		{
			String payload = null;
			
			// Without network the task returns null, which ends in onWaterfallError.
			if (Enhance.isNetworkAvailable())
			{				
				try
				{
					Log.d(TAG, "Get payload from: " + url[0]);
					
					URL aURL = new URL(url[0]);
						                  
					URLConnection conn = aURL.openConnection();
					// Connect and read each time out after 15 * 1000 = 15000 ms, and either
					// timeout leads to the fallback below.
					conn.setConnectTimeout(15*1000);
					conn.setReadTimeout(15*1000);
					// Caches are disabled so that each call gets the server's current copy.
					conn.setUseCaches(false);
					conn.connect();
					InputStream is = conn.getInputStream();
						
					BufferedInputStream bis = new BufferedInputStream( is, 1024 );
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
						
					byte[] buffer = new byte[1024];
					int bytesRead =  -1;
						 
					try {
						while ( (bytesRead = is.read(buffer)) != -1 ) {
							bos.write(buffer, 0, bytesRead);
						}
					} finally {
						bos.close();
					}

                    // The bytes are decoded with the platform default charset.
                    payload = bos.toString();

                    Log.d( TAG, "payload received" );
				}
				catch( SocketTimeoutException e ) {
					/*
					 * On timeout, fall back to the last good waterfall stored in
					 * SharedPreferences, or to the built-in default if there is none
					 */
                    SharedPreferences sharedPrefs = Enhance.getEnhancePreferences();

                    // Starting from null lets a missing or empty saved entry fall through to the
                    // built-in default.
                    payload = null;
                    if (sharedPrefs.contains("last_good_waterfall")) {
                        payload = sharedPrefs.getString("last_good_waterfall", null);
                    }

                    if (payload == null || payload.length() == 0) {
                        // Last resort
                        Log.d(TAG, "timeout downloading payload, use default");
                        payload = m_defaultPayload;
                    } else {
                        Log.d(TAG, "timeout downloading payload, use most recently downloaded one");
                    }
				}
				catch (Exception ex)
				{
					// Any other failure leaves the payload null, so the listener gets
					// onWaterfallError instead of a fallback.
					Log.e(TAG, "failed to download payload: " + ex.toString(), ex);
				}
				catch(Error er)
				{
					Log.e(TAG, "failed to download payload:" + er.toString(), er);
				}
			}
			else
			{
				Log.e(TAG, "no network connectivity");
			}
			
			return payload;
		}
		
		@Override
		protected void onPostExecute( String payload )
		{			
			try
			{
				// The flag is cleared first so that it is reset even when parsing throws below.
				m_downloading = false;
								
				if (payload != null)
				{
					// If parsing throws, the field keeps its earlier null and the catch reports an
					// error, so download can be tried again.
					m_payloadJson = new JSONObject(payload);
					
					Log.d(TAG, "response: " + String.valueOf(m_payloadJson));
					
					if (m_listener != null)
					{
						// Empty objects stand in when the payload lacks "_config" or "_app", so
						// the listener never receives null.
						JSONObject config = new JSONObject();
						JSONObject configApp = new JSONObject();
						
						if (m_payloadJson.has("_config"))
						{
							config = m_payloadJson.getJSONObject("_config");
						}
						
						if (m_payloadJson.has("_app"))
						{
							configApp = m_payloadJson.getJSONObject("_app");
						}

                        try {
                            // backup for later use to recover from timeouts
                            // when trying to download the waterfall from the server
                            SharedPreferences sharedPrefs = Enhance.getEnhancePreferences();
                            // commit writes synchronously on the main thread. This sits inside the
                            // listener check, so the backup is only written when a listener is
                            // set. A fallback payload used after a timeout is stored here again as
                            // well.
                            sharedPrefs.edit().putString("last_good_waterfall", payload).commit();
                        } catch (Throwable t) {}
						// This is called after the payload field is set, so the listener can
						// already read waterfalls through getWaterfallData.
						m_listener.onWaterfallDownloaded(config, configApp);
					}
				}
				else
				{
					if (m_listener != null)
					{
						m_listener.onWaterfallError();
					}
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG, "exception parsing JSON payload: " + ex.toString(), ex);
				
				if (m_listener != null)
				{
					m_listener.onWaterfallError();
				}
			}
			catch(Error er)
			{
				Log.e(TAG, "error parsing JSON payload:" + er.toString(), er);
				
				if (m_listener != null)
				{
					m_listener.onWaterfallError();
				}
			}
		}
	}
}
