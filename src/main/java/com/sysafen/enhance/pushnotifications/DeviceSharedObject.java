/*
 * Fetches a per-device record from a remote server with an HTTP GET and holds it in memory.
 * getFromServer sends three identifying headers, reads the whole response body and parses it as
 * JSON. It then copies the "subObjects" entries into data, any "serverSettings" entries into
 * serverSettings, and the "packageNames" array into a new instance. Any failure along the way,
 * including a missing "subObjects" key, produces an empty instance whose fromServer flag stays
 * false, so callers check that flag instead of catching exceptions.
 */
package com.sysafen.enhance.pushnotifications;

import com.sysafen.enhance.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSharedObject {
	
	/**
	 * Base address comes from a system property with a built-in fallback, and always ends in "/"
	 * so a path or query can be appended directly.
	 */
	public static final String SERVER_URI = System.getProperty("fgl.server.shared-data.example", "http://shared-data.example") + "/";
	public static final String API_URI = SERVER_URI + "event";
	public static final String TAG = "enhance.sdk.pushnotifications.DeviceSharedObject";
	
	/**
	 * A map of all their data.
	 */
	public HashMap<String, Object> data;
	
	/**
	 * A list of packages names the player has played.
	 */
	public JSONArray packageNames;
	
	/**
	 * True if the object came from the server.
	 */
	public Boolean fromServer;
	
	
	/**
	 * Filled from the response's optional "serverSettings" object; it is written only through
	 * putServerSetting.
	 */
	private HashMap<String, Object> serverSettings;
	
	/**
	 * These defaults are the same state getFromServer returns when the fetch fails, so an empty,
	 * non-server object is always usable.
	 */
	public DeviceSharedObject() {
		this.fromServer = false;
		this.data = new HashMap<String, Object>();
		this.serverSettings = new HashMap<String, Object>();
		this.packageNames = new JSONArray();
	}

	/**
	 * A later put with an existing key replaces the earlier value.
	 */
	public void putSubObject(String key, Object value) {
		this.data.put(key, value);
		
	}
	
	public void putServerSetting(String key, Object value) {
		this.serverSettings.put(key, value);
	}
	
	
	
	/**
	 * Get data from the server.
	 * 
	 * @param fudi	The user FUDI
	 * @param appPackageName	The package name of the app doing the calling
	 * @param context	The mobile context sent to the server
	 * @return DeviceSharedObject 
	 */
	
	public static DeviceSharedObject getFromServer(String fudi, String appPackageName, String context) {	
		HttpClient httpClient = new DefaultHttpClient();
		// Appends the current epoch milliseconds as the query, e.g. the base address + "?" +
		// 1234567890123, so each request URI differs from the last.
		String reqUri = SERVER_URI + "?" + new Date().getTime();
		
		HttpGet get = new HttpGet(reqUri);
		get.addHeader(new BasicHeader("dso-fudi", fudi));
		get.addHeader(new BasicHeader("dso-package", appPackageName));
		get.addHeader(new BasicHeader("dso-ctx", context));
		
		Log.d(TAG, "Fetching from server");

		DeviceSharedObject dso = null;
		try {
			HttpResponse response = httpClient.execute(get);
		    HttpEntity entity = response.getEntity();
		    InputStream instream = entity.getContent();	                      
		    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
		    StringBuilder sb = new StringBuilder();	                      
		    String line = null;
	                      
		   // readLine strips line endings, so "\n" is re-added; the JSON parser ignores this
		   // whitespace.
		   while ((line = reader.readLine()) != null) {
			   sb.append(line + "\n");
		   }
		   	
		   instream.close();
		   String result = sb.toString();
		   JSONObject json = new JSONObject(result);
		   
		   // A response without "subObjects" is treated as an error; the throw lands in the catch
		   // below, which returns an empty default object.
		   if (!json.has("subObjects")) {    
			   throw new Exception("API Error: " + result);
		   }
		   
		   dso = new DeviceSharedObject();
		   
		   // Set the key/values from subObjects
		   
		   JSONObject subObject = (JSONObject)json.get("subObjects");
		   
		   Log.d(TAG, "Got data");
		   
		   // JSON object keys are strings, so the cast from the untyped iterator holds.
		   Iterator<?> iter = subObject.keys();
		   while (iter.hasNext()) {
			   String key = (String)iter.next();
			   Log.d(TAG, key + ":" + subObject.get(key).toString());
			   dso.putSubObject(key, subObject.get(key));
		   }
		   
		   // Set the key/values from serverSettings
		   
		   if (json.has("serverSettings")) {
			   JSONObject settings = (JSONObject)json.get("serverSettings");
			   
			   Iterator<?> settingsIter = settings.keys();
			   while (settingsIter.hasNext()) {
				   String key = (String)settingsIter.next();
				   dso.putServerSetting(key, settings.get(key));
			   }
		   }
		   
		   // Set package name array
		   dso.packageNames = json.getJSONArray("packageNames");
		   
		   // Set last, so it is true only when every step above succeeded.
		   dso.fromServer = true;
		}
		catch (Exception e) {
			Log.e(TAG, "Failed to fetch data from server: " + e.toString());
			// Keeps the method from ever returning null.
			dso = new DeviceSharedObject();
		}
        
		return dso;
	}

}
