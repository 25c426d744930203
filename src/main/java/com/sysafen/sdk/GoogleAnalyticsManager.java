/*
 * Keeps one lazily created instance that builds a Google Analytics tracker from the app's manifest
 * metadata and forwards screen views and events to it. onCreateStatic must run first. Until then,
 * or when the property id is missing or setup throws early, m_appTracker stays null and both
 * report methods do nothing. Each method that reads or writes the fields does so inside a block
 * synchronized on the instance.
 */
package com.sysafen.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Manager class that handles integration with Google Analytics
 */
public class GoogleAnalyticsManager
{
	private static final String TAG = "FGLSDK::GoogleAnalyticsManager";
	
	static GoogleAnalyticsManager mInstance = null;
	
	boolean m_initialized;
	boolean m_ready;
	Tracker m_appTracker;
	
	public static GoogleAnalyticsManager getInstance()
	{
		if(mInstance == null)
			mInstance = new GoogleAnalyticsManager();
		return mInstance;
	}
	
	public static void onCreateStatic(Application context)
	{
		//do initialization
		getInstance().onCreate(context);
	}
	
	private void onCreate(Application context)
	{
		synchronized(this)
		{
			if(m_initialized)
				return;
			// The flag is set before any setup work, so later calls return at once even when this
			// attempt found no property id or failed.
			m_initialized = true;

			Log.d(TAG, "onCreate");

			//get our ids from the metadata
			//check to see if ga support is enabled for this app
        	String propertyId = null;
			try
        	{
				ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
        		// If the app has no metadata bundle, metaData is null and the exception is
        		// swallowed, leaving propertyId null and logging "not configured".
        		propertyId = app.metaData.getString("fgl.googleanalytics.propertyid");
        	}
        	catch(Exception ex)
        	{					
        	}
			
			if(propertyId != null)
			{
				//initialize
				try
				{
					Log.d(TAG, "initialize");

					GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
					analytics.enableAutoActivityReports(context);
					analytics.setDryRun(false);
					// The tracker is assigned before it is configured, so an exception in a later
					// setter leaves a partly configured tracker in use.
					m_appTracker = analytics.newTracker(propertyId);
					m_appTracker.enableAdvertisingIdCollection(true);
					m_appTracker.setAnonymizeIp(true);
					m_appTracker.setSessionTimeout(3000);
					// A sample rate of 100.0 percent sends every hit.
					m_appTracker.setSampleRate(100.0);
					
					Log.d(TAG, "ready");
				}
				catch(Exception ex)
				{
					Log.d(TAG, "exception while initializing: " + ex.toString());
					ex.printStackTrace();				
				}
			}
			else
			{
				Log.d(TAG, "not configured");
			}
		}
	}

	public void reportScreenView(String screenName)
	{
		synchronized(this)
		{
	    	if(m_appTracker != null)
	    	{
		    	try
		    	{
		    		Log.d(TAG, "report screen view: " + screenName);

		    		// The screen name is set on the tracker itself, so it stays in place for hits
		    		// sent after this one.
		    		m_appTracker.setScreenName(screenName);

		    		m_appTracker.send(new HitBuilders.ScreenViewBuilder().build());
		    	}
		    	catch(Exception ex)
		    	{
					Log.d(TAG, "exception in reportScreenView: " + ex.toString());
					ex.printStackTrace();
		    	}
			}
		}
	}

	public void reportGameEvent(String category, String action, long value)
	{
		synchronized(this)
		{
	    	if(m_appTracker != null)
	    	{
		    	try
		    	{
		    		Log.d(TAG, "report game event: " + category);
		    		
		    		HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();
		    		eb.setCategory(category);
		    		// The action goes into the label field; with a null action only the category
		    		// is sent, so reportGameEvent("level", null, 5) drops the 5.
		    		if(action != null)
		    		{
			    		eb.setLabel(action);
			    		eb.setValue(value);
		    		}
		    		
		    		m_appTracker.send(eb.build());
		    	}
		    	catch(Exception ex)
		    	{
					Log.d(TAG, "exception in reportGameEvent: " + ex.toString());
					ex.printStackTrace();
		    	}
			}
		}
	}
}
