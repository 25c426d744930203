package com.sysafen.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import com.sysafen.extensions.pushnotifications.FGLADMMessageHandler;
import com.sysafen.extensions.pushnotifications.FGLPushClientRegister;
import com.sysafen.sdk.showRewarded.RewardNetwork;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Relays SDK ad, offer, incentive and multiplayer callbacks to the game as local broadcasts with
 * action "com.sysafen.ADSORB_EVENT", where the "type" extra names the event. Most shared state is
 * static and guarded by mSync, so every method here works without an instance.
 */
public class FGLReceiver extends BroadcastReceiver {

	/**
	 * Each of these five maps records, per filter, that its event has already been broadcast. A
	 * second call with the same filter is ignored until that filter's entry is removed, so the
	 * game sees each event at most once per filter.
	 */
	static HashMap<String, Boolean> mNeutralRewardedAdReady = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdUnavailable = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdDismissed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardedAdFailed = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mNeutralRewardGranted = new HashMap<String, Boolean>();

	/**
	 * Only the keys are read here. When this map is empty, the all-filters path reports the single
	 * filter "default" instead.
	 */
	static HashMap<String, String> mNeutralNetworkFilters = new HashMap<String, String>();

	static String mNeutralRewardedAdType = null;

	static boolean mAutoLoadNeutralAds = false;
	/**
	 * Ready, unavailable, dismissed and failed update this flag on every call, even when the
	 * per-filter map suppresses the broadcast.
	 */
	static boolean mAutoNeutralAdReady = false;
	
	static boolean mLegacyNeutralAdReady = false;
	
    static String mLegacyNeutralAdType;
    /**
     * The value written to "adsorb_legacy_ads_remaining" whenever the legacy counter is re-armed
     * after a dismissal, failure or granted reward.
     */
    static int mLegacyNumAdsBeforeAskingAgain = 15;

    /**
     * Lock shared by all the readiness state. Java monitors are reentrant, so the all-filters
     * method can call onNeutralRewardedAdUnavailable while already holding it.
     */
    public static Object mSync = new Object();

	static boolean mPushChannelSet = false;
	
	static HashMap<String, Boolean> mReadyAdOverlays = new HashMap<String, Boolean>();
	static HashMap<String, Boolean> mReadyAdBanners = new HashMap<String, Boolean>();
	
    public static void onNeutralRewardedAdReady(Context context, RewardNetwork network, String filter) {
    	synchronized(mSync)
    	{
    		mAutoNeutralAdReady = true;
    		if (mNeutralRewardedAdReady != null && mNeutralRewardedAdReady.get(filter) == null) {
    			mNeutralRewardedAdReady.put(filter, true);
    			mNeutralRewardedAdType = network.type(RewardNetwork.ChannelType.Neutral);
    			Log.d("FGLSDK::FGLReceiver", "ready to display a neutral ad for filter '" + filter + "'");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardedAdReady")
    			    .putExtra("filter", filter)
    			    .putExtra("network_name", network.name())
    			    .putExtra("network_tags", network.tags(RewardNetwork.ChannelType.Neutral))
    			    .putExtra("network_provides_gui", network.providesGUI(RewardNetwork.ChannelType.Neutral))
    			    .putExtra("network_type", network.type(RewardNetwork.ChannelType.Neutral)));
            	
            	// getProfile may be called up to three times here. The legacy flags are set only
            	// for the "legacy", "legacy_iap" and "autorescue" profiles.
            	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
            	{
            		Log.d("FGLSDK::FGLReceiver", "neutral ad is ready for legacy profile");
            		mLegacyNeutralAdReady = true;
            		mLegacyNeutralAdType = network.type(RewardNetwork.ChannelType.Neutral);
            	}
    		}
    	}
    }

    public static void onNeutralRewardedAdUnavailable(Context context, String filter) {
    	synchronized(mSync)
    	{
    		mAutoNeutralAdReady = false;
    		if (mNeutralRewardedAdUnavailable != null && mNeutralRewardedAdUnavailable.get(filter) == null) {
    			mNeutralRewardedAdUnavailable.put(filter, true);
    			Log.d("FGLSDK::FGLReceiver", "neutral ad unavailable for filter '" + filter + "'");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardedAdUnavailable")
    			    .putExtra("filter", filter));
            	
            	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
            	{
        			mLegacyNeutralAdReady = false;
        			mLegacyNeutralAdType = null;
            		Log.d("FGLSDK::FGLReceiver", "neutral ad is unavailable for legacy profile");
            	}
    		}
    	}
    }

    public static void onNeutralRewardedAdUnavailableForAllFilters(Context context) {
    	synchronized(mSync)
    	{
			// With no known filters, the single filter "default" is reported instead. Each filter
			// that was already reported is skipped by the per-filter map, so only new filters
			// broadcast.
			if (mNeutralNetworkFilters != null && mNeutralNetworkFilters.isEmpty() == false)
			{
				// There are filters.  Flag all of them as unavailable.
				for (HashMap.Entry<String, String> entry : mNeutralNetworkFilters.entrySet())
				{
					onNeutralRewardedAdUnavailable(context, entry.getKey());
				}
			}
			else
			{
				onNeutralRewardedAdUnavailable(context, "default");
			}
    	}
    }

    public static void onNeutralRewardedAdDismissed(Context context, String filter) {    	
    	synchronized(mSync)
    	{
    		mAutoNeutralAdReady = false;
    		if (mNeutralRewardedAdDismissed != null && mNeutralRewardedAdDismissed.get(filter) == null) {
    			mNeutralRewardedAdDismissed.put(filter, true);
    			Log.d("FGLSDK::FGLReceiver", "finished displaying a neutral ad for filter '" + filter + "'");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardedAdDismissed")
    			    .putExtra("filter", filter));
            	
    	    	// The counter is not re-armed while ads are suspended, so the counter stored when
    	    	// the suspension began stays in place.
    	    	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
    	    	{
    	    		// if ads weren't just suspended...
    	    		
    	    		if (areAdsSuspended(context) == false)
    	    		{
		    			try {
		    				SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
		    				
		        		    // commit() writes synchronously, so the value is on disk before the
		        		    // broadcast handlers run any later logic.
		        		    settings.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();
		            		Log.d("FGLSDK::FGLReceiver", "legacy: reward not granted, re-arm counter for asking again later");
		        		} catch (Exception exc) {
		        			
		        		}
    	    		}
    	    	}
    	    	
    			if (mAutoLoadNeutralAds)
    			{
    				// auto load neutral ads if desired
    				
    	    		try {
    	    		    
    	        		// The cast throws for a context that is not an Activity. The catch below
    	        		// swallows that, and no auto-load happens. Stopping before loading and
    	        		// starting again afterwards restarts the timer interval from this event.
    	        		stopAutoLoadTimer((Activity)context);
    	            	autoLoadRewardedAds((Activity)context, RewardNetwork.ChannelType.Any);  
    	        		startAutoLoadTimer((Activity)context);
    	        	} catch (Exception exc) { }
    			}        	
    		}
    	}
    }

    public static void onNeutralRewardedAdFailed(Context context, String filter) {
    	synchronized(mSync)
    	{
    		mAutoNeutralAdReady = false;
    		
    		if (mNeutralRewardedAdFailed != null && mNeutralRewardedAdFailed.get(filter) == null) {
    			mNeutralRewardedAdFailed.put(filter, true);
    			Log.d("FGLSDK::FGLReceiver", "failed to display a neutral ad for filter '" + filter + "'");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardedAdFailed")
    			    .putExtra("filter", filter));
            	
    	    	// Same legacy handling as for a dismissal: the counter is re-armed only when ads
    	    	// are not currently suspended.
    	    	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
    	    	{
    	    		// if ads weren't just suspended...
    	    		
    	    		if (areAdsSuspended(context) == false)
    	    		{
		    			try {
		    				SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
			        		
		            	    settings.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();
		            		Log.d("FGLSDK::FGLReceiver", "legacy: neutral ad failed to show, re-arm counter for asking again later");
		        		} catch (Exception exc) {
		        			
		        		}
    	    		}
    	    	}
    	    	
    			if (mAutoLoadNeutralAds)
    			{
    				// auto load neutral ads if desired
    				
    	    		try {
    	    		    
    	        		stopAutoLoadTimer((Activity)context);
    	            	autoLoadRewardedAds((Activity)context, RewardNetwork.ChannelType.Any);  
    	        		startAutoLoadTimer((Activity)context);
    	        	} catch (Exception exc) { }
    			}        	
    		}
    	}
    }
 
    /**
     * Number of hours ads stay suspended after a legacy-profile neutral reward. For example, the
     * default 2 means two hours.
     */
    static int mConfiguredAdSuspensionHoursNeutral = 2;
    
    public static void onNeutralRewardGranted(Context context, String filter) {
    	synchronized(mSync)
    	{
    		if (mNeutralRewardGranted != null && mNeutralRewardGranted.get(filter) == null) {
    			mNeutralRewardGranted.put(filter, true);
    			Log.d("FGLSDK::FGLReceiver", "grant neutral ad reward");
            	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
    			    .putExtra("type", "onNeutralRewardGranted")
    			    .putExtra("filter", filter));	

    	    	if (getProfile(context).equals("legacy") || getProfile(context).equals("legacy_iap") || getProfile(context).equals("autorescue"))
    	    	{
    	    		// suspend ads for the configured number of hours
    	    		
    	    		Log.d("FGLSDK::FGLReceiver", "granted legacy neutral ad reward, suspend ads for " + mConfiguredAdSuspensionHoursNeutral + " hours");
    	    		// Ads are suspended before the counter is re-armed, so the counter only starts
    	    		// counting down again after the suspension ends.
    	    		suspendAdsForHours(context, mConfiguredAdSuspensionHoursNeutral);  
    	    		
    	    		// re-arm counter to ask again after resuming after the time out
    	    		
    	    		try {
    	    			SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
    	        		
    	    		    settings.edit().putInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingAgain).commit();
    	    			Log.d("FGLSDK::FGLReceiver", "legacy: re-arm counter for asking again after resuming");
    	            } catch (Exception exc) {
    	            
    	            }	
    	    	}
    		}        	
    	}
    }
    
    static int mPendingGrantedVirtualCurrency = 0;
    static boolean mGameCanReceiveEvents = false;
    
    /**
     * This method does not take mSync. Amounts accumulate until the game can receive events. For
     * example, grants of 5 and then 10 leave 15 pending. The pending total is not broadcast from
     * this method.
     */
    public static void onVirtualCurrencyGranted(Context context, int amount) {
    	if (mGameCanReceiveEvents)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "grant virtual currency, amount: " + amount);
	    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    .putExtra("type", "onVirtualCurrencyGranted")
			    .putExtra("amount", amount));
    	}
    	else
    	{
    		// hold onto the granted virtual currency until the game can receive it
    		
    		mPendingGrantedVirtualCurrency += amount;
    		Log.d("FGLSDK::FGLReceiver", "connector not started yet, store granted virtual currency amount: " + amount + ", total: " + mPendingGrantedVirtualCurrency);
    	}
    }
    
    public static void onOfferwallReady(Context context, String network) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onOfferwallReady")
		    .putExtra("network", network));    	
    }

    public static void onOfferwallUnavailable(Context context) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onOfferwallUnavailable"));    	
    }

    public static void onOfferwallDismissed(Context context) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onOfferwallDismissed"));    	
    }

    public static void onSpecialOfferReady(Context context, String network) {            
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onSpecialOfferReady")
		    .putExtra("network", network));    	
    }

    public static void onSpecialOfferUnavailable(Context context) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onSpecialOfferUnavailable"));    	
    }

    public static void onSpecialOfferDismissed(Context context) {
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onSpecialOfferDismissed"));    	
    }

    public static void onIncentiveEnabled(Context context, String incentiveName, String networkName) {
    	Log.d("FGLSDK::FGLReceiver", "incentive enabled: " + incentiveName);
    	
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onIncentiveEnabled")
		    .putExtra("name", incentiveName)
		    .putExtra("network", networkName));    	
    }

    public static void onIncentiveDisabled(Context context, String incentiveName, String networkName) {
    	Log.d("FGLSDK::FGLReceiver", "incentive disabled: " + incentiveName);
    	
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onIncentiveDisabled")
		    .putExtra("name", incentiveName)
		    .putExtra("network", networkName));    	
    }

    public static void onMultiplayerGameStarted(Context context, int randomSeed, String networkName) {            
    	Log.d("FGLSDK::FGLReceiver", "multiplayer game started by network " + networkName);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onMultiplayerGameStarted")
		    .putExtra("random_seed", randomSeed)
		    .putExtra("network", networkName));
    }
    
    public static void onMultiplayerGameEnded(Context context, String networkName) {            
    	Log.d("FGLSDK::FGLReceiver", "multiplayer game ended by network " + networkName);
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onMultiplayerGameEnded")
		    .putExtra("network", networkName));
    }

    public static void onShowMoreGamesDismissed(Context context) {            
    	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
		    .putExtra("type", "onShowMoreGamesDismissed"));    	
    }

    public static void onAdOverlayReady(Context context, String networkName) {    	
    	synchronized(mSync)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "overlay ad ready for network: " + networkName);
	    	
	    	// Emptiness is captured before the insert, so onAdOverlayReady fires only on the
	    	// change from no ready overlays to at least one. Later networks becoming ready stay
	    	// silent.
	    	boolean empty = mReadyAdOverlays.isEmpty();
	    	if (mReadyAdOverlays.containsKey(networkName) == false)
	    	{
		    	mReadyAdOverlays.put(networkName, true);
	    	}
	    	
	    	if (empty)
	    	{
	    		// the collection was once empty, so there is now a relative change of readiness
	    		
	    		Log.d("FGLSDK::FGLReceiver", "signal to app");
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    	    .putExtra("type", "onAdOverlayReady"));    
	    	}
    	}
    }
    
    public static void onAdOverlayUnavailable(Context context, String networkName) {    	
    	synchronized(mSync)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "overlay ad unavailable for network:" + networkName);
	    	
	    	// Removing a network that is not present is harmless. The broadcast fires on every
	    	// call that leaves the set empty, including calls made when it was already empty.
	    	if (mReadyAdOverlays.containsKey(networkName))
	    	{
		    	mReadyAdOverlays.remove(networkName);
	    	}
	    	
	    	if (mReadyAdOverlays.isEmpty())
	    	{
	    		// there no longer are any ready overlay ads, fire off message to the app
	    		
	    		Log.d("FGLSDK::FGLReceiver", "signal to app");
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    	    .putExtra("type", "onAdOverlayUnavailable"));    
	    	}
    	}
    }
    
    public static void onAdBannerReady(Context context, String networkName) {    	
    	synchronized(mSync)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "banner ad ready for network: " + networkName);
	    	
	    	// Same transition rule as for overlays: only the first ready banner network triggers
	    	// onAdBannerReady.
	    	boolean empty = mReadyAdBanners.isEmpty();
	    	if (mReadyAdBanners.containsKey(networkName) == false)
	    	{
		    	mReadyAdBanners.put(networkName, true);
	    	}
	    	
	    	if (empty)
	    	{
	    		// the collection was once empty, so there is now a relative change of readiness
	    		
	    		Log.d("FGLSDK::FGLReceiver", "signal to app");
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    	    .putExtra("type", "onAdBannerReady"));    
	    	}
    	}
    }
    
    public static void onAdBannerUnavailable(Context context, String networkName) {    	
    	synchronized(mSync)
    	{
	    	Log.d("FGLSDK::FGLReceiver", "banner ad unavailable for network:" + networkName);
	    	
	    	if (mReadyAdBanners.containsKey(networkName))
	    	{
		    	mReadyAdBanners.remove(networkName);
	    	}
	    	
	    	// Broadcast on every call that leaves no ready banner, even when none was ready
	    	// before.
	    	if (mReadyAdBanners.isEmpty())
	    	{
	    		// there no longer are any ready banner ads, fire off message to the app
	    		
	    		Log.d("FGLSDK::FGLReceiver", "signal to app");
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT") 
			    	    .putExtra("type", "onAdBannerUnavailable"));    
	    	}
    	}
    }
    
    /**
     * Schedules one local notification notificationDelay seconds from now. For example, 3600 fires
     * about an hour later. If notifyTitle is null, the app label is used, or "Notification" if
     * that lookup fails.
     */
    static void armLocalNotification(Context anyContext, String notifyTitle, String notifyMessage, int notificationDelay)
    {
		try
		{
			// Any exception in this method is caught and logged, so a failure leaves the alarm
			// unset without reaching the caller.
			AlarmManager am = (AlarmManager)anyContext.getSystemService(Context.ALARM_SERVICE);

			Calendar cal = Calendar.getInstance();
			
			String strAppName = "Notification";
			int nIconResId = 0;
			
			try
			{
				int nAppNameStringId = anyContext.getApplicationInfo().labelRes;
				strAppName = anyContext.getString(nAppNameStringId);
			}
			catch (Exception exc)
			{
				
			}
			
			// Try to use the calling app's icon as the default local notification icon.
			
			try
			{
				nIconResId = anyContext.getApplicationInfo().icon;
			}
			catch(Exception exc)
			{
				
			}

			try
			{
				// Look for a drawable manually specified for notification purposes.
				
				int optionalId = anyContext.getResources().getIdentifier("loc_notification_icon", "drawable", anyContext.getPackageName());
				if(optionalId != 0)
				{
					nIconResId = optionalId;
				}
			}
			catch (Exception exc)
			{
				Log.e("FGLSDK::FGLReceiver", "exception checking for app-specific local notification icon: " + exc.toString());
				exc.printStackTrace();
			}
			
			// Schedule the alarm!
			
			cal.add(Calendar.SECOND, notificationDelay);
			
			Intent calendarIntent = new Intent(anyContext, FGLNotificationReceiver.class);
			
			if (notifyTitle == null) notifyTitle = strAppName;
			
			calendarIntent.putExtra("fgl_ln_title", notifyTitle);
			calendarIntent.putExtra("fgl_ln_message", notifyMessage);
			
			String value = anyContext.getApplicationContext().getPackageName();
			Log.d("FGLSDK::FGLReceiver", "local notification will wake activity from package: " + value);
			
			calendarIntent.putExtra("fgl_ln_package", value);
			
			// The cast throws for a context that is not an Activity. The outer catch then logs it,
			// and no alarm is armed.
			value = ((Activity)anyContext).getLocalClassName();
			Log.d("FGLSDK::FGLReceiver", "local notification will wake activity named: " + value);
			
			calendarIntent.putExtra("fgl_ln_activity", value);
			calendarIntent.putExtra("fgl_ln_iconresource", nIconResId);
			// Request code 0 with the same target component means only one notification can be
			// pending. FLAG_CANCEL_CURRENT replaces any earlier one, together with its extras.
			PendingIntent sender = PendingIntent.getBroadcast(anyContext, 0, calendarIntent, PendingIntent.FLAG_CANCEL_CURRENT);            

			// Cancelling first clears any earlier alarm for this same PendingIntent before the new
			// time is set.
			am.cancel(sender);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);	
			
	    	Log.d("FGLSDK::FGLReceiver", "local notification armed");
		}
		catch (Exception exc) 
		{
			Log.d("FGLSDK::FGLReceiver", "exception executing armLocalNotification:" + exc.toString());    		
		}    
    }

    static void disarmLocalNotification(Context anyContext) {
		try
		{
			AlarmManager am = (AlarmManager)anyContext.getSystemService(Context.ALARM_SERVICE);
			// Extras are not part of PendingIntent matching, so this bare intent with request code
			// 0 matches the one armed above and cancels it.
			Intent calendarIntent = new Intent(anyContext, FGLNotificationReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(anyContext, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT);            

			am.cancel(sender);
			
	    	Log.d("FGLSDK::FGLReceiver", "local notification disarmed");
		}
		catch (Exception exc) 
		{
			Log.d("FGLSDK::FGLReceiver", "exception executing disarmLocalNotification:" + exc.toString());    		
		}    
    }
    
    /**
     * Takes effect once per process. A null channel, or a market that is neither Google Play nor
     * Amazon, leaves mPushChannelSet false, so a later call can still set it.
     */
    static void setPushChannel(Context context, String channel)
    {
    	if (mPushChannelSet == false && channel != null)
    	{
			Log.d("FGLSDK::FGLReceiver", "setPushChannel: " + channel);    		
    		
    		String strMarket = null;

			try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                
                if (ai.metaData != null)
                {
                	strMarket = ai.metaData.getString("fgl.market");
                }
			}
			catch (Exception exc)
			{
				// just press onward
			}
			
			// A missing "fgl.market" meta-data value, or a failed lookup, is treated as Google
			// Play.
			if (strMarket != null && strMarket.equalsIgnoreCase("googleplay") == false)
			{
				// The Amazon path requires the ADM handler class to be present. Without it,
				// nothing is set and the flag stays false.
				if (strMarket != null && strMarket.equalsIgnoreCase("amazon") && AdsorbUtils.doesClassExist("com.sysafen.extensions.pushnotifications.FGLADMMessageHandler"))
				{
					// market is Amazon
					
		    		Log.d("FGLSDK::FGLReceiver", "market is " + strMarket + ", set channel to " + channel);            	
					
		    		mPushChannelSet = true;         
		    		
		    		// install this channel as the default push channel (for both PushSignupView and forthcoming messages)
		    		
		    		FGLADMMessageHandler.setChannel(channel);          	
		    		PushSignupView.setChannel(channel);

			    	// Assume the user opted in.
	            	
					SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
	            	// The opt-in flag is written as true without asking the user, before any
	            	// pending user upgrade is attempted.
	            	settings.edit().putBoolean("adsorb_optin_checked", true).commit();
	            	
	                // in case there is an outstanding user ID that has yet to be sent out,
	            	// perform any impending upgrade
	            	
	            	upgradePushNotificationUser(context, channel);					
				}
			}
			else
			{
	    		// market is Google Play
				
	    		Log.d("FGLSDK::FGLReceiver", "market is " + strMarket + ", set channel to " + channel);            	
				
	    		mPushChannelSet = true;            		
	    		
	    		// install this channel as the default push channel (for forthcoming messages)
	    		
	    		FGLPushClientRegister.setChannel(channel);    
	    		
	    		// install this channel as the default push channel (for PushSignupView)
	    		
	    		PushSignupView.setChannel(channel);                    	
	    		
		    	// Assume the user opted in.
            	
				SharedPreferences settings = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
            	// Same opt-in write as in the Amazon path. It is stored before
            	// upgradePushNotificationUser runs.
            	settings.edit().putBoolean("adsorb_optin_checked", true).commit();
            	
                // in case there is an outstanding user ID that has yet to be sent out,
            	// perform any impending upgrade

            	upgradePushNotificationUser(context, channel);

			}
    	}
    }
}
