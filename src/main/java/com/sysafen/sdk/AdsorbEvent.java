package com.sysafen.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.adsorb.tracking.SessionTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 
 * <p>This class allows the logging of Adsorb specific events.</p> 
 */
public class AdsorbEvent {

	private static final String TAG = "FGLSDK::AdsorbEvent";
	
	/** 
	 * <p>Use this event name to signal that we have successfully shown a fullscreen Ad within this application. Used only for metric tracking.</p>
	 */
	public static final String EVENT_ADS_SHOW_SUCCESS = "ad_display_success";

	/** 
	 * <p>Use this event name to signal that we have just attempted to show a fullscreen Ad within this application, but the Ad did not display. Used only for metric tracking.</p>
	 */
	public static final String EVENT_ADS_SHOW_FAIL = "ad_display_fail";

	/** 
	 * <p>Use this event name to signal that the user has clicked on an Ad that was shown within this application. Used only for metric tracking.</p>
	 */
	public static final String EVENT_ADS_CLICK = "ad_click";

	/** 
	 * <p>Use this event name to signal that a fullscreen Ad shown within this application has completed. Used only for metric tracking.</p>
	 */
	public static final String EVENT_ADS_SHOW_COMPLETED = "ad_display_completed";
	

	/** 
	 * <p>Use this event name to signal that we have successfully shown a Helper within this application. Used only for metric tracking.</p>
	 */
	public static final String EVENT_HELPER_SHOW_SUCCESS = "helper_display_success";

	/** 
	 * <p>Use this event name to signal that we have just attempted to show a Helper within this application, but the Helper did not display. Used only for metric tracking.</p>
	 */
	public static final String EVENT_HELPER_SHOW_FAIL = "helper_display_fail";

	public static final String EVENT_HELPER_PRESENT = "helper_display_present";

	public static final String EVENT_HELPER_GRANT = "helper_grant";


	public static final String EVENT_NEUTRAL_SHOW_SUCCESS = "neutral_display_success";

	public static final String EVENT_NEUTRAL_SHOW_FAIL = "neutral_display_fail";

	public static final String EVENT_NEUTRAL_PRESENT = "neutral_display_present";

	public static final String EVENT_NEUTRAL_GRANT = "neutral_grant";


	public static final String EVENT_REWARD_SHOW_SUCCESS = "reward_display_success";

	public static final String EVENT_REWARD_SHOW_FAIL = "reward_display_fail";

	public static final String EVENT_REWARD_PRESENT = "reward_display_present";

	public static final String EVENT_REWARD_GRANT = "reward_grant";


	public static final String EVENT_MORE_GAMES_CLICK = "moregames_click";

	public static final String EVENT_MORE_GAMES_CLOSE = "moregames_close";


	public static final String EVENT_RATING_ACCEPT = "rating_accept";

	public static final String EVENT_RATING_DECLINE = "rating_decline";


	/** 
	 * <p>Use this event name to signal that the player has just completed a multiplayer game. Used only for metric tracking.</p>
	 */
	public static final String EVENT_MULTIPLAYER_COMPLETE_GAME = "complete_game";	

	/** 
	 * <p>Use this event name to signal that the player has just forfeited a multiplayer game. Used only for metric tracking.</p>
	 */
	public static final String EVENT_MULTIPLAYER_FORFEIT_GAME = "forfeit_game";	

	/** 
	 * <p>Use this event name to signal that the player has just started a multiplayer game. Used only for metric tracking.</p>
	 */
	public static final String EVENT_MULTIPLAYER_GAME_STARTED = "game_started";	

	/** 
	 * <p>Use this event name to signal that a multiplayer game has just ended. Used only for metric tracking.</p>
	 */
	public static final String EVENT_MULTIPLAYER_GAME_ENDED = "game_ended";	


	/** 
	 * <p>Use this event name to signal that the Rescue From Ads opt-in was refused.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_REFUSE_OPTIN = "rescuefromads_refuse_optin";	
	
	/** 
	 * <p>Use this event name to signal that the Rescue From Ads teaser was refused.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_REFUSE_TEASER = "rescuefromads_refuse_teaser";	


	/** 
	 * <p>Use this event name to signal that the Rescue From Ads opt-in was shown.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_SHOW_OPTIN = "rescuefromads_show_optin";	

	/** 
	 * <p>Use this event name to signal that the Rescue From Ads teaser was shown.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_SHOW_TEASER = "rescuefromads_show_teaser";	


	/** 
	 * <p>Use this event name to signal that the user has accepted the Rescue From Ads opt-in.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_ACCEPT_OPTIN = "rescuefromads_accept_optin";	
	
	/** 
	 * <p>Use this event name to signal that the user has accepted the Rescue From Ads teaser.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_ACCEPT_TEASER = "rescuefromads_accept_teaser";	


	/** 
	 * <p>Use this event name to signal a missed Rescue From Ads opt-in opportunity because an ad was not filled.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_MISSEDOPPORTUNITY_OPTIN = "rescuefromads_nofill_optin";	
	
	/** 
	 * <p>Use this event name to signal a missed Rescue From Ads teaser opportunity because an ad was not filled.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_MISSEDOPPORTUNITY_TEASER = "rescuefromads_nofill_teaser";	
	
	/** 
	 * <p>Use this event name to signal that the player has just bought the in-app product to remove ads.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_BUY_INAPP = "rescuefromads_buy_inapp";	

	/** 
	 * <p>Use this event name to signal that ads have been suspended through Rescue From Ads.</p>
	 */
	public static final String EVENT_RESCUEFROMADS_SUSPEND_ADS = "rescuefromads_suspend_ads";	


	/** 
	 * <p>Use this event name to signal an impression of getting the networks list.</p>
	 */
	public static final String IMPRESSION_GET_NETWORKS_LIST = "get_networks_list";

	/** 
	 * <p>Use this event name to signal the successful download of the networks list.</p>
	 */
	public static final String EVENT_NETWORKS_LIST_SUCCESS = "networks_list_success";
	
	/** 
	 * <p>Use this event name to signal the failed download of the networks list.</p>
	 */
	public static final String EVENT_NETWORKS_LIST_FAIL = "networks_list_fail";
	

	/** 
	 * <p>Use this event name to signal an impression of resuming ads.</p>
	 */
	public static final String IMPRESSION_RESUME_ADS = "resume_ads";

	/** 
	 * <p>Use this event name to signal an impression of suspending ads.</p>
	 */
	public static final String IMPRESSION_SUSPEND_ADS = "suspend_ads";


	/** 
	 * <p>Use this event name to signal an impression of resuming rewarded ads.</p>
	 */
	public static final String IMPRESSION_RESUME_REWARDED_ADS = "resume_rewarded_ads";

	/** 
	 * <p>Use this event name to signal an impression of suspending rewarded ads.</p>
	 */
	public static final String IMPRESSION_SUSPEND_REWARDED_ADS = "suspend_rewarded_ads";


	/** 
	 * <p>Use this event name to signal an impression of local notification in the game.</p>
	 */
	public static final String IMPRESSION_LOCAL_NOTIFICATION = "local_notification";

	/** 
	 * <p>Use this event name to signal an impression of push notification in the game.</p>
	 */
	public static final String IMPRESSION_PUSH_NOTIFICATION = "push_notification";

	/** 
	 * <p>Use this event name to signal an impression of a newsletter offer.</p>
	 */
	public static final String IMPRESSION_NEWSLETTER = "newsletter";

	/** 
	 * <p>Use this event name to signal the impression of the more games button in the app.</p>
	 */
	public static final String IMPRESSION_MOREGAMES = "more_games";
	
	/** 
	 * <p>Use this event name to signal the impression of the more games wall in the app.</p>
	 */
	public static final String IMPRESSION_MOREGAMES_WALL = "more_games_wall";

	public static final String IMPRESSION_ACTUALLY_FREE_GAMES = "actually_free_games";

	public static final String IMPRESSION_START_SESSION = "start_game";

	public static final String IMPRESSION_END_SESSION = "exit_game";

	public static final String IMPRESSION_GAME_EVENT = "game_event";

	public static final String IMPRESSION_GMS_VERSION = "gms_version";

	public static final String IMPRESSION_INSTALL = "install";

	public static final String IMPRESSION_RATING = "rating";


	/**
	 * Set before the worker thread starts, so a second onCreate call does nothing even while the
	 * session is still being created; it is never reset, so a failed session creation is not
	 * retried.
	 */
	static boolean mInitialized = false;
	/**
	 * Null until the background thread finishes createNewSession; every log method checks it under
	 * mSync to decide between sending now and queueing.
	 */
	static SessionTracker mSessionTracker = null;
	static Object mSync = new Object();

	/**
	 * Impressions logged before the session exists; they are replayed and cleared in
	 * SessionImpressionEventListener once the session ID arrives.
	 */
	static ArrayList<QueuedImpression> mQueuedImpressions = new ArrayList<AdsorbEvent.QueuedImpression>();
	static ArrayList<QueuedSessionEvent> mQueuedSessionEvents = new ArrayList<AdsorbEvent.QueuedSessionEvent>();

	/**
	 * Returns at once; the session is created on a separate thread, so calls made right after
	 * onCreate land in the queues.
	 */
	public static void onCreate(final Context context) { 
		Log.d(TAG, "onCreate"); 

		if (!mInitialized) {
			mInitialized = true;
			try { 

				// create the SessionTracker on a background thread with its own looper
				Thread t = new Thread()
				{
					public void run() 
					{
		            	// The thread gets its own Looper, and Looper.loop() below keeps it alive
		            	// so the SessionTracker can be served on this thread after run() would
		            	// otherwise have ended.
		            	Looper.prepare();

		            	String strMarket = null; 

		            	try {

		    		        // The market comes from the "fgl.market" manifest meta-data; a missing
		    		        // key, missing meta-data or lookup failure all fall back to "unknown".
		    		        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
		    		        if (ai.metaData != null) {
		    		        	strMarket = ai.metaData.getString("fgl.market");
		    		        }

		            	} catch(PackageManager.NameNotFoundException e) {

		            	}

		    			if (strMarket == null) {
		    				strMarket = "unknown";
		    			}

		                String androidId = null;
			            try {
			            	// The advertising ID call blocks, which is one reason this runs off
			            	// the main thread; any failure leaves the ID null, and it becomes
			            	// "unknown" below.
			            	androidId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
			            } catch (Exception e) {
			            	Log.d(TAG, "exception getting advertising ID: " + e.toString()); 
			            }

		            	try {

		    	            if (androidId == null) {
		    	            	androidId = "unknown";
		    	            }

		    				Log.d(TAG, "initialize session"); 
		    				// This listener is what flushes the queues, so the session must be
		    				// created with it or queued items are never sent.
		    				SessionTracker tracker = SessionTracker.createNewSession(context, context.getPackageName(), androidId, strMarket, new SessionImpressionEventListener());

		    				// The tracker is published only after it is fully built, under the
		    				// same lock the log methods use to read it.
		    				synchronized (mSync) { 
		    					mSessionTracker = tracker; 
		    				}

		            	} catch(Exception e) {
			            	Log.d(TAG, "exception calling SessionTracker.createNewSession: " + e.toString()); 
		            	}

		                // Blocks for the life of the thread; nothing shown here quits this looper.
		                Looper.loop();
		            }
			    };

			    t.start(); 	


			} catch(Exception ex) {
				Log.e(TAG, "exception in onCreate: " + ex.toString());
				ex.printStackTrace();
			} catch (Error er) {
				Log.e(TAG, "error in onCreate: " + er.toString());
				er.printStackTrace();
			}
		} 
	}

	/**
	 * Called when the session gets its ID. The queues are drained here without taking mSync, while
	 * the log methods add to them under mSync.
	 */
	static class SessionImpressionEventListener implements ImpressionTracker.ImpressionEventListener {
	    public void onImpressionIdReceived() {

	    	Log.d(TAG, "session ID received, flush delayed impressions and sevents");

	    	for (QueuedImpression i : mQueuedImpressions) {
	    		i.log();
	    	}
	    	// Cleared only after every item is logged, so an item added while the loop runs can be
	    	// lost by this clear.
	    	mQueuedImpressions.clear();

	    	for (QueuedSessionEvent i : mQueuedSessionEvents) {
	    		i.log();
	    	}
	    	mQueuedSessionEvents.clear();
	    }  
	}


	// classes and events you can stick in ArrayLists to be delayed until we do the session initialize server call
	static class QueuedSessionEvent {
		private String mEvent;
		private String mParam;

		public QueuedSessionEvent(String event, String param) { 
			mEvent = event;
			mParam = param;
		}

		public void log() {
			if (mSessionTracker != null) {
				Log.d(TAG, "log delayed session event " + mEvent + " with param " + mParam); 
        		mSessionTracker.logEvent(mEvent, mParam);
			}
		}
	}

	/**
	 * An impression held back until the session exists. Any tracker it produces is not handed back
	 * to the caller, who already received null.
	 */
	static class QueuedImpression {
		String mEventName, mSlotName, mNetwork, mParam, mMeta; 
		ImpressionTracker.ImpressionEventListener mListener;

		public QueuedImpression(String eventName, String slotName, String network, String param, String meta, ImpressionTracker.ImpressionEventListener listener) { 
			mEventName = eventName; 
			mSlotName = slotName;
			mNetwork = network;
			mParam = param;
			mMeta = meta;
			mListener = listener;
		}

		public void log() {
			
			if (mSessionTracker != null) {

				if (mEventName != null) {

					if (mNetwork != null) {
						Log.d(TAG, "log delayed impression with event " + mEventName + " and slot " + mSlotName + " for network " + mNetwork); 	
					} else { 
						Log.d(TAG, "log delayed impression with event " + mEventName + " and slot " + mSlotName); 
					}

				} else {

					if (mNetwork != null) {
						Log.d(TAG, "log delayed impression with slot " + mSlotName + " for network " + mNetwork); 	
					} else { 
						Log.d(TAG, "log delayed impression with slot " + mSlotName); 
					}

				}

        		// The result is dropped; follow-up events can reach this impression only through
        		// mListener.
        		mSessionTracker.logImpressionWithListener(mEventName, mSlotName, mNetwork, mParam, mMeta, mListener);
			}
		}
	}


	/** 
	 * <p>Logs a session event, which can optionally have a parameter too.  Some examples listed below.</p>
	 * <pre>
 * AdsorbEvent.logSessionEvent("savegame", "slot3");
 * AdsorbEvent.logSessionEvent("savegame", "slot1");
	 * </pre>
	 * <p>Events logged before the session is initialized are queued.</p>
	 *  
	 * @param event     an event (required) corresponding to one of the session events above but may also be an game event you made up
	 * @param param     an event parameter (optional) to describe the session event's params
	 */
	public static void logSessionEvent(String event, String param) {

		synchronized (mSync) {

			if (mSessionTracker != null) {
				Log.d(TAG, "log session event " + event + " with param " + param); 
        		mSessionTracker.logEvent(event, param);
			} else {
				mQueuedSessionEvents.add(new QueuedSessionEvent(event, param));
			} 
		}
	}


	/** 
	 * <p>Logs an impression for a slot.  Returns null and queues the impression if the session is not yet initialized.</p>
	 *  
	 * @param slotName     the slot name
	 * @param network      the network (optional)
	 * @return the tracker to chain events with logEvent, or null
	 */
	public static ImpressionTracker logImpression(String slotName, String network) {

		synchronized (mSync) {

			ImpressionTracker tracker = null;

			if (mSessionTracker != null) {
				if (network != null) {
					Log.d(TAG, "log impression with slot " + slotName + " for network " + network);
				} else {
					Log.d(TAG, "log impression with slot " + slotName);
				}
				tracker = mSessionTracker.logImpression("impression", slotName, network, null, null);
			} else {
				mQueuedImpressions.add(new QueuedImpression("impression", slotName, network, null, null, null));
			}

			return tracker;

		}
	}


	/** 
	 * <p>Logs an impression for a slot with a parameter.  Returns null and queues the impression if the session is not yet initialized.</p>
	 *  
	 * @param slotName     the slot name
	 * @param network      the network (optional)
	 * @param param        an impression parameter (optional)
	 * @return the tracker to chain events with logEvent, or null
	 */
	public static ImpressionTracker logImpression(String slotName, String network, String param) {

		synchronized (mSync) {

			ImpressionTracker tracker = null;

			if (mSessionTracker != null) {
				if (network != null) {
					Log.d(TAG, "log impression with slot " + slotName + " for network " + network + " and param " + param); 
				} else {
					// When network is null, param is left out of this log line but is still sent.
					Log.d(TAG, "log impression with slot " + slotName);
				}
				tracker = mSessionTracker.logImpression("impression", slotName, network, param, null);
			} else {
				mQueuedImpressions.add(new QueuedImpression("impression", slotName, network, param, null, null));
			}

			return tracker;
		}
	}


	/** 
	 * <p>Logs an impression with an event name.  Returns null and queues the impression if the session is not yet initialized.</p>
	 *  
	 * @param eventName    the impression event name
	 * @param slotName     the slot name
	 * @param network      the network (optional)
	 * @param param        an impression parameter (optional)
	 * @param meta         impression meta data (optional)
	 * @return the tracker to chain events with logEvent, or null
	 */
	public static ImpressionTracker logImpression(String eventName, String slotName, String network, String param, String meta) {

		synchronized (mSync) {

			ImpressionTracker tracker = null;

			if (mSessionTracker != null) {
				if (network != null) {
					Log.d(TAG, "log impression with event " + eventName + " and slot " + slotName + " for network " + network);
				} else {
					Log.d(TAG, "log impression with event " + eventName + " and slot " + slotName);
				} 
				tracker = mSessionTracker.logImpression(eventName, slotName, network, param, meta);
			} else {
				mQueuedImpressions.add(new QueuedImpression(eventName, slotName, network, param, meta, null));
			}

			return tracker;
		}
	}


	/** 
	 * <p>Logs an impression with an event name and a listener.  Returns null and queues the impression if the session is not yet initialized.</p>
	 *  
	 * @param eventName    the impression event name
	 * @param slotName     the slot name
	 * @param network      the network (optional)
	 * @param param        an impression parameter (optional)
	 * @param meta         impression meta data (optional)
	 * @param listener     the impression listener (optional)
	 * @return the tracker to chain events with logEvent, or null
	 */
	public static ImpressionTracker logImpressionWithListener(String eventName, String slotName, String network, String param, String meta, ImpressionTracker.ImpressionEventListener listener) {

		synchronized (mSync) {

			ImpressionTracker tracker = null;

			if (mSessionTracker != null) {
				if (network != null) { 
					Log.d(TAG, "log impression with event " + eventName + " and slot " + slotName + " for network " + network);
				} else {
					Log.d(TAG, "log impression with event " + eventName + " and slot " + slotName);
				}
				tracker = mSessionTracker.logImpressionWithListener(eventName, slotName, network, param, meta, listener);
			} else {
				if (network != null) { 
					Log.d(TAG, "queue impression with event " + eventName + " and slot " + slotName + " for network " + network);
				} else {
					Log.d(TAG, "queue impression with event " + eventName + " and slot " + slotName);
				}
				mQueuedImpressions.add(new QueuedImpression(eventName, slotName, network, param, meta, listener));
			}

			return tracker;
		}
	}


	/** 
	 * <p>Logs an event following an impression.  Does nothing if the tracker is null.</p>
	 *  
	 * @param impressionTracker     the tracker received from logImpression
	 * @param event                 an event (required)
	 */
	public static void logEvent(ImpressionTracker impressionTracker, String event) { 

		// A null tracker, as returned while impressions are queued, quietly drops the event.
		if (impressionTracker != null) {
			Log.d(TAG, "log event " + event + " following impression for network " + impressionTracker.getNetwork()); 
			impressionTracker.logEvent(event);
		} 
	}
	

	/** 
	 * <p>Logs an event following an impression.  Does nothing if the tracker is null.</p>
	 *  
	 * @param impressionTracker     the tracker received from logImpression
	 * @param event                 an event (required)
	 * @param param                 an event parameter (optional)
	 */
	public static void logEvent(ImpressionTracker impressionTracker, String event, String param) { 

		if (impressionTracker != null) {
			// A null param goes to the one-argument form instead of passing null through.
			if (param != null) {
				Log.d(TAG, "log event " + event + " (" + param + ") following impression for network " + impressionTracker.getNetwork()); 
				impressionTracker.logEvent(event, param);
			} else {
				Log.d(TAG, "log event " + event + " following impression for network " + impressionTracker.getNetwork()); 
				impressionTracker.logEvent(event);
			}
		}
	}
	

	/** 
	 * <p>Logs an event following an impression.  Does nothing if the tracker is null.</p>
	 *  
	 * @param impressionTracker     the tracker received from logImpression
	 * @param event                 an event (required)
	 * @param param                 an event parameter (optional)
	 * @param meta                  a second event parameter (optional)
	 */
	public static void logEvent(ImpressionTracker impressionTracker, String event, String param, String meta) { 

		if (impressionTracker != null) {
			Log.d(TAG, "log event " + event + " (" + param + ", " + meta + ") following impression for network " + impressionTracker.getNetwork()); 
			impressionTracker.logEvent(event, param, meta);
		} 
		
	}
	

	/** 
	 * <p>Logs an event following an impression.  Does nothing if the tracker is null.</p>
	 *  
	 * @param impressionTracker     the tracker received from logImpression
	 * @param event                 an event (required)
	 * @param param                 an event parameter (optional)
	 * @param param2                an integer event parameter
	 */
	public static void logEvent(ImpressionTracker impressionTracker, String event, String param, int param2) { 

		if (impressionTracker != null) {
			Log.d(TAG, "log event " + event + " (" + param + ", " + param2 + ") following impression for network " + impressionTracker.getNetwork()); 
			impressionTracker.logEvent(event, param, param2);
		} 
		
	}

	/**
	 * Returns "Locality, Country" for the first match, for example "Paris, France". Either part
	 * can print as "null". On failure it returns one of the "Unavailable" strings, each marking a
	 * different cause. The lookup blocks, so callers should keep it off the main thread.
	 */
	public static String getAddress (double lat, double lng, Context mContext) {
		String myAddress = null;
	
		if (Geocoder.isPresent()) {

			try {

				Geocoder myLocation = new Geocoder(mContext, Locale.getDefault());
				List<Address> myList = myLocation.getFromLocation(lat, lng, 1);

				if (myList != null && myList.size() > 0) {

			        Address address = myList.get(0);

			        myAddress = address.getLocality() + ", ";
			        myAddress += address.getCountryName();

				} else {

			    	myAddress = "Unavailable(3)";
				}

			} catch (Exception e) {

				Log.e("MyAPP", "Reverse geo lookup failed" , e);	
				myAddress = "Unavailable (0)";
			}
		} else {

			myAddress = "Unavailable (1)";
		}

		return myAddress;
	}

}
