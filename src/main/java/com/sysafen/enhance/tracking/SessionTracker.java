/*
 * Builds the boot-time session tracker and the per-event impression trackers that hang off it.
 * createNewSession constructs a SessionTracker, which reports an "e_boot" impression carrying a
 * JSON snapshot of the device, and stores it as the static shared instance. Later callers reach
 * that instance through getInstance and call logImpression or logImpressionWithListener. These
 * create child ImpressionTracker objects that reuse the session's package data and advertising id
 * and receive the session itself as their parent argument.
 */
package com.sysafen.enhance.tracking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

/**
 * Impression tracker specialization for Enhance SDK events.
 * Creating a new session replaces the shared SessionTracker instance.
 */
public class SessionTracker extends ImpressionTracker {
	
	
	/**
	 * The shared session is null until the first createNewSession call, and every later call
	 * replaces it rather than merging with it.
	 */
	static SessionTracker 	_instance = null;
	/**
	 * The application context is kept for child trackers so that they do not hold on to the
	 * activity passed at creation.
	 */
	Context					_appContext;
	
	
	public static SessionTracker getInstance() {
		return _instance;
	}
	
	public static SessionTracker createNewSession( Context activityContext, String packageName, String packageVersionName, int packageVersionCode, String packageEnhanceId, String advertisingId, ImpressionEventListener listener )
	{
		_instance = new SessionTracker( activityContext, packageName, packageVersionName, packageVersionCode, packageEnhanceId, advertisingId, listener );
		return _instance;
	}
	
	public static SessionTracker createNewSession( Context activityContext, String packageName, String packageVersionName, int packageVersionCode, String packageEnhanceId, String advertisingId, String userId, ImpressionEventListener listener )
	{
		_instance = new SessionTracker( activityContext, packageName, packageVersionName, packageVersionCode, packageEnhanceId, advertisingId, userId, listener );
		return _instance;
	}
	
	
	protected SessionTracker( Context activityContext, String packageName, String packageVersionName, int packageVersionCode, String packageEnhanceId, String advertisingId, ImpressionEventListener listener )
	{
		// Arguments follow the order logImpression uses: the "e_boot" event with "unknown" as its
		// parameter, no ad unit or waterfall type, the device JSON in the slot logImpression fills
		// with the connection type, and null where child trackers pass their session. deviceData
		// receives the activity itself because it needs it for display metrics.
		super( activityContext.getApplicationContext(), packageName, packageVersionName, packageVersionCode, packageEnhanceId, "e_boot", "unknown", null, null, deviceData(activityContext), null, null, advertisingId, null, listener );
		_appContext = activityContext.getApplicationContext();
	}
	
	protected SessionTracker( Context activityContext, String packageName, String packageVersionName, int packageVersionCode, String packageEnhanceId, String advertisingId, String userId, ImpressionEventListener listener )
	{
		// Same as the other constructor, except that the user id replaces "unknown" as the event
		// parameter.
		super( activityContext.getApplicationContext(), packageName, packageVersionName, packageVersionCode, packageEnhanceId, "e_boot", userId, null, null, deviceData(activityContext), null, null, advertisingId, null, listener );
		_appContext = activityContext.getApplicationContext();
	}
	

	/**
	 * Log a new ImpressionTracker event
	 */
	public ImpressionTracker logImpression( String event, String eventParam, String adUnitId, String waterfallType, String connectionType, String mediationName, String appSessionId )
	{
		// Package name, version and Enhance id are inherited fields of this session. Passing this
		// links the child to the session, and the null listener means no callback for this event.
		return new ImpressionTracker( _appContext, impPackageName, impPackageVersionName, impPackageVersionCode, impPackageEnhanceId, event, eventParam, adUnitId, waterfallType, connectionType, mediationName, appSessionId, advertisingId, this, null );
	}
	
	public ImpressionTracker logImpressionWithListener( String event, String eventParam, String adUnitId, String waterfallType, String connectionType, String mediationName, String appSessionId, ImpressionEventListener listener )
	{
		return new ImpressionTracker( _appContext, impPackageName, impPackageVersionName, impPackageVersionCode, impPackageEnhanceId, event, eventParam, adUnitId, waterfallType, connectionType, mediationName, appSessionId, advertisingId, this, listener );
	}
	
	/**
	 * Grab some data about the device (exception safe)
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	static String deviceData( Context activityContext )
	{
		// Each group below sits in its own try block, so a failure in one group keeps whatever the
		// others added. If every group fails, the result is the empty object "{}".
		JSONObject metrics = new JSONObject();
		
		try {
			metrics.put("Build.ID", Build.ID);
			metrics.put("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);
			metrics.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
			metrics.put("Build.BRAND", Build.BRAND);
			metrics.put("Build.HARDWARE", Build.HARDWARE);
			metrics.put("Build.MANUFACTURER", Build.MANUFACTURER);
		} catch(Exception ex) {}
		
		try {
			// The cast needs an Activity. With any other context it throws, the catch skips the
			// block, and no pixel sizes are recorded.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			metrics.put("DisplayMetrics.widthPixels", dm.widthPixels );
			metrics.put("DisplayMetrics.heightPixels", dm.heightPixels );
		} catch(Exception ex) {}
		
		try {
			Configuration resConfig = activityContext.getResources().getConfiguration();
			// Keys put before an exception stay in the object, so a failure later in this block
			// still keeps the locale.
			metrics.put("Configuration.locale", resConfig.locale.toString());
			// screenWidthDp and screenHeightDp exist from API 13 and densityDpi from API 17, so
			// these checks keep older devices from reading missing fields.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				metrics.put("Configuration.screenWidthDp", resConfig.screenWidthDp);
				metrics.put("Configuration.screenHeightDp", resConfig.screenHeightDp);
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				metrics.put("Configuration.densityDpi", resConfig.densityDpi);
			}
			metrics.put("Configuration.fontScale", resConfig.fontScale);
			metrics.put("Configuration.touchscreen", resConfig.touchscreen);
			metrics.put("Configuration.mcc", resConfig.mcc);
			metrics.put("Configuration.mnc", resConfig.mnc);
			metrics.put("Configuration.uiMode", resConfig.uiMode);
			metrics.put("Configuration.screenLayout", resConfig.screenLayout);
		} catch(Exception ex) {}
		
		return metrics.toString();
	}
}
