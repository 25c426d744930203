/*
 * Connects the AdBuddiz rewarded video service to the reward network interface, serving three
 * channels (success, helper, neutral) that all share one fetched video. onCreate reads manifest
 * metadata, initializes the service, installs a delegate and requests the first video. The
 * delegate's callbacks record whether a video is available and answer any loads that were waiting
 * for that result. Each load*Ad stores dialog text and opens an impression tracker, then either
 * answers at once or marks itself pending; each show*Ad opens a confirm dialog whose ok action
 * records the showing channel and plays the video. Most shared state is read and written under
 * FGLReceiver.mSync, because loads, dialog actions and service callbacks arrive separately.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.sysafen.sdk.showAd.AdBuddizMain;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizRewardedVideoDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizRewardedVideoError;

public class AdBuddizRewardNetwork implements RewardNetwork
{
	private static final String CLASS_TAG = "FGLSDK::AdBuddizRewardNetwork";
	
	// network
	boolean m_configured;
	
	// lifecycle
	Activity m_activity;
	
	// application developer listener
	RewardNetworkListener m_listener;
	
	// video tags we report on
	String m_successTags = "short";
	/**
	 * All three channels report the same tag; tags() returns these by channel.
	 */
	String m_helperTags = "short";
	String m_neutralTags = "short";
	
	// game play shim state

	boolean m_successVideoUsesGameGUI; // show video without asking user?
	String m_strSuccessAchievement; // what did the user earn
	String m_strSuccessReward; // what is the reward
	/**
	 * Replaced by every loadSuccessAd, so present, grant, display and fail events attach to the
	 * impression of the most recent load.
	 */
	ImpressionTracker m_successImpressionTracker = null;

	boolean m_helperVideoUsesGameGUI; // show video without asking user?
	String m_strHelperCaption; // what's the caption to show user?
	String m_strHelperEnticeText; // what do we ask the user to watch
	String m_strHelperReward; // what is the reward
	String m_strHelperButtonLabel; // what button should we show user with caption
	ImpressionTracker m_helperImpressionTracker = null;

	boolean m_neutralVideoUsesGameGUI; // show video without asking user?
	String m_strNeutralCaption; // what's the caption to show user?
	String m_strNeutralBody; // what do we ask the user to watch
	ImpressionTracker m_neutralImpressionTracker = null;

	/**
	 * Set by a dialog's ok action just before the video plays, and reset to None by didComplete,
	 * didNotComplete and didFail; the delegate uses it to pick which channel's listener and
	 * tracker get each callback.
	 */
	ChannelType m_showingAs;
	
	/**
	 * True only once initialization and the first fetch request in onCreate ran without an
	 * exception; the show methods require it, while the load methods check only m_configured.
	 */
	boolean m_ready; 
	
	/**
	 * Reset to false after every dismissal while the next fetch runs, so a load made in that gap
	 * waits instead of answering from stale state.
	 */
	boolean m_interstitialStateKnown; // we don't know, we haven't checked for ready
	/**
	 * Meaningful only while m_interstitialStateKnown is true; an ok action clears it before
	 * playing, so the same fetched video can't be offered twice.
	 */
	boolean m_interstitialReady; // we know network thinks we are ready
	
	/**
	 * Cleared by whichever of reportInterstitialAsReady or reportInterstitialAsUnavailable runs
	 * next, or by a later load that finds the state already known, so each pending load gets
	 * exactly one answer.
	 */
	boolean m_successLoadPending; // we need to report ready to listener
	boolean m_helperLoadPending; // we need to report ready to listener
	boolean m_neutralLoadPending; // we need to report ready to listener
	
	// nothing is being shown yet
	public AdBuddizRewardNetwork()
	{
		// didFail treats None as a fetch failure rather than a display failure.
		m_showingAs = ChannelType.None;
	}
	
	// implement reward network interface
	public String name()
	{
		return "adbuddiz";
	}
	
	/**
	 * Every channel, including None, reports the same type.
	 */
	public String type( ChannelType channel )
	{
		return "video";
	}

	/**
	 * True means the network shows its own confirm dialog. For example, loadHelperAd(..., true)
	 * makes providesGUI(Helper) return false; None and any other channel fall through to the
	 * success flag.
	 */
	public boolean providesGUI( ChannelType channel )
	{
		if ( channel == ChannelType.Neutral )
			return (m_neutralVideoUsesGameGUI) ? false: true ;
		else if ( channel == ChannelType.Helper )
			return (m_helperVideoUsesGameGUI) ? false: true ;
		else
			return (m_successVideoUsesGameGUI) ? false: true ;
	}
	
	/**
	 * A channel other than the three named ones, such as None, gets an empty string.
	 */
	public String  tags( ChannelType channel )
	{
		return (channel == ChannelType.Success) ?
				m_successTags :
				(channel == ChannelType.Helper ) ?
						m_helperTags :
						(channel == ChannelType.Neutral) ?
								m_neutralTags :
								"" ;
	}

	// lifecycle
	public void onCreate(final Activity activity)
	{
		Log.d(CLASS_TAG, "onCreate");
		
		// enable ads if we find configuration
		
		String strAdBuddizPubKey = null;
		boolean bAdBuddizRewarded = false;
		
		// Both reads catch every exception, including a missing metaData bundle, so a broken
		// manifest simply counts as unconfigured.
		try 
    	{
			strAdBuddizPubKey = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).metaData.getString("fgl.adbuddiz.publisher_key");
    	} catch (Exception e) {	strAdBuddizPubKey = null; };

		try 
    	{
			bAdBuddizRewarded = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).metaData.getBoolean("fgl.adbuddiz.rewarded", false);
    	} catch (Exception e) {	bAdBuddizRewarded = false; };
    	
    	
    	// have we configuration?
    	
	    if ( strAdBuddizPubKey == null || bAdBuddizRewarded == false || ! AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdBuddizMain"))
	    {
	    	Log.d(CLASS_TAG, "not configured for rewarded ads" );
	    	return;
	    }
	    
	    // flip configured into okay

	    m_activity = activity;
    	// Set before the try below, so if initialization throws, loads still run and may wait, but
    	// shows fail because m_ready stays false.
    	m_configured = true;
    	
	    try {
	    	
	    	Log.d(CLASS_TAG, "initialize AdBuddiz for rewarded videos" );
	    	
	    	AdBuddizMain.init(activity);
	        
	    	// The delegate is the only source of availability state, and each callback takes mSync
	    	// before touching shared fields.
	    	AdBuddiz.RewardedVideo.setDelegate( new AdBuddizRewardedVideoDelegate()
	    	{
				
				@Override
				public void didFetch()
				{
					Log.d(CLASS_TAG, "didFetch");
							
					// Marks the shared video as available and answers every load still waiting.
					reportInterstitialAsReady();
				}
				
				@Override
				public void didFail( AdBuddizRewardedVideoError error )
				{
					Log.d(CLASS_TAG, "didFail");
		
					// report failure for the channel being shown, else note the service has nothing
				
					synchronized( FGLReceiver.mSync )
					{
						// m_showingAs is None except from a dialog's ok action until dismissal or
						// a display failure, so a fetch failure reaches the default branch and
						// marks the shared video unavailable; a failure while a video is shown
						// reports a display failure on that channel instead.
						switch( m_showingAs )
						{
							case Success:
							{
								if ( m_listener != null )
									m_listener.successVideoFailed( AdBuddizRewardNetwork.this );
								
								AdsorbEvent.logEvent( m_successImpressionTracker, "reward_display_fail", "Unavailable" );
								break;
							}
							
							case Helper:
							{
								if ( m_listener != null )
									m_listener.helperVideoFailed( AdBuddizRewardNetwork.this );
								
								AdsorbEvent.logEvent( m_helperImpressionTracker, "helper_display_fail", "Unavailable" );
								break;
							}
							
							case Neutral:
							{
								if ( m_listener != null )
									m_listener.neutralVideoFailed( AdBuddizRewardNetwork.this );
								
								AdsorbEvent.logEvent( m_neutralImpressionTracker, "neutral_display_fail", "Unavailable" );
								break;
							}
							
							default:
								reportInterstitialAsUnavailable();
								break;				}
						// Cleared so that a later failure counts as a fetch failure again.
						m_showingAs = ChannelType.None;
					}
				}
				
				@Override
				public void didComplete()
				{
					Log.d(CLASS_TAG, "didComplete");
					
					synchronized( FGLReceiver.mSync )
					{
						// Rewards are reported before the dismissal below. When no channel is
						// showing, nothing is granted and no income is reported.
						switch( m_showingAs )
						{
							case Success:
							{
								if ( m_listener != null )
									m_listener.successVideoRewardGranted( AdBuddizRewardNetwork.this );
								
								AdsorbEvent.logEvent( m_successImpressionTracker, "reward_grant" );
								// Each granted video reports a fixed 0.05 of income, the same for
								// every channel.
								PurchaseManager.reportAdIncome(m_activity,0.05);
								break;
							}
							
							case Helper:
							{
								if ( m_listener != null )
									m_listener.helperVideoRewardGranted( AdBuddizRewardNetwork.this );
								
								AdsorbEvent.logEvent( m_helperImpressionTracker, "helper_grant" );
								PurchaseManager.reportAdIncome(m_activity,0.05);
								break;
							}
							
							case Neutral:
							{
								if ( m_listener != null )
									m_listener.neutralVideoRewardGranted( AdBuddizRewardNetwork.this );
								
								AdsorbEvent.logEvent( m_neutralImpressionTracker, "neutral_grant" );
								PurchaseManager.reportAdIncome(m_activity,0.05);
								break;
							}
						}
					}
					
					// based on type of show, report dismissal
					
					synchronized( FGLReceiver.mSync )
					{
						// The next video is fetched below; until its result comes, a load (such as
						// one made on this dismissal) waits for it.
						m_interstitialStateKnown = false;
						// m_showingAs still holds the channel seen by the grant block above, which
						// leaves it untouched; it is cleared only at the end of this block.
						switch( m_showingAs )
						{
							case Success:
							{
								AdsorbEvent.logEvent( m_successImpressionTracker, "reward_display_success" );
								
								if ( m_listener != null )
									m_listener.successVideoDismissed( AdBuddizRewardNetwork.this );
								break;
							}
							
							case Helper:
							{
								AdsorbEvent.logEvent( m_helperImpressionTracker, "helper_display_success" );
								
								if ( m_listener != null )
									m_listener.helperVideoDismissed( AdBuddizRewardNetwork.this );
								break;
							}
							
							case Neutral:
							{
								AdsorbEvent.logEvent( m_neutralImpressionTracker, "neutral_display_success" );
								
								if ( m_listener != null )
									m_listener.neutralVideoDismissed( AdBuddizRewardNetwork.this );
								break;
							}
						}
						m_showingAs = ChannelType.None;
					}
					
					// fetch the next
					
					Log.d(CLASS_TAG, "fetch next rewarded video" );
					
					// Uses the activity captured in onCreate, not the one passed to show; the
					// result comes back through didFetch or didFail.
					AdBuddiz.RewardedVideo.fetch(activity);
				}
				
				@Override
				public void didNotComplete()
				{
					// Same dismissal path as didComplete, but without a grant or income; the
					// dismissal event is still logged as a display success.
					Log.d(CLASS_TAG, "didNotComplete");
					
					// based on type of show, report dismissal
					
					synchronized( FGLReceiver.mSync )
					{
						// The state becomes unknown until the fetch below answers, as in
						// didComplete.
						m_interstitialStateKnown = false;
						switch( m_showingAs )
						{
							case Success:
							{
								AdsorbEvent.logEvent( m_successImpressionTracker, "reward_display_success" );
								
								if ( m_listener != null )
									m_listener.successVideoDismissed( AdBuddizRewardNetwork.this );
								break;
							}
							
							case Helper:
							{
								AdsorbEvent.logEvent( m_helperImpressionTracker, "helper_display_success" );
								
								if ( m_listener != null )
									m_listener.helperVideoDismissed( AdBuddizRewardNetwork.this );
								break;
							}
							
							case Neutral:
							{
								AdsorbEvent.logEvent( m_neutralImpressionTracker, "neutral_display_success" );
								
								if ( m_listener != null )
									m_listener.neutralVideoDismissed( AdBuddizRewardNetwork.this );
								break;
							}
							
							default:
							break;
						}
						m_showingAs = ChannelType.None;
					}
					
					// fetch the next
					
					Log.d(CLASS_TAG, "fetch next rewarded video" );
					
					AdBuddiz.RewardedVideo.fetch(activity);
				}
			});
	    	
			Log.d(CLASS_TAG, "fetch rewarded video" );
			
	    	AdBuddiz.RewardedVideo.fetch(activity);
	    	
	    	synchronized( FGLReceiver.mSync )
		   	{
	    		// Reached only after the delegate was installed and the first fetch request
	    		// returned without throwing.
	    		m_ready = true;
	    	
	    		Log.d(CLASS_TAG, "AdBuddiz rewarded ads ready" );

	    	}
	    } catch ( Exception e ) { Log.d(CLASS_TAG, "exception while initializing AdBuddiz for rewarded ads: " + e.toString() ); }

	}

	/**
	 * These lifecycle hooks do nothing, so service and availability state carry on across pause,
	 * resume and destroy.
	 */
	@Override
	public void onDestroy(Activity activity)
	{		
	}

	@Override
	public void onPause(Activity activity)
	{		
	}

	@Override
	public void onResume(Activity activity)
	{	
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data)
	{
		Log.d(CLASS_TAG, "onActivityResult");
	}
	
	@Override
	public boolean onBackPressed(Activity activity)
	{
		Log.d(CLASS_TAG, "onBackPressed");

		// Returning false never consumes the back press.
		return false;
	}	
	
	// implement reward network interface
	public void setListener( RewardNetworkListener listener )
	{
		// May be null; every callback site checks for null, so listener events raised while it is
		// null are dropped, not queued.
		m_listener = listener;
	}

	public void loadSuccessAd( Activity activity, String strAchievement, String strReward, boolean bUseGameGUI )
	{				
		synchronized( FGLReceiver.mSync )
		{	
			// if not configured, then not ready
			if ( ! m_configured || m_activity == null )
			{
				// With no configuration and no listener, the call has no effect and opens no
				// tracker.
				if ( m_listener != null )
				{
			    	Log.d(CLASS_TAG, "loadSuccessAd: not configured"  );
					m_listener.successVideoUnavailable( AdBuddizRewardNetwork.this );
				}
			}
			else {
				
				// note our state
				
				m_strSuccessAchievement = (strAchievement == null) ? "": strAchievement;
				m_strSuccessReward = (strReward == null ) ? "" : strReward;
				m_successVideoUsesGameGUI = bUseGameGUI;
				// A new impression is logged on every call, even a repeated one, replacing the
				// previous tracker.
				m_successImpressionTracker = AdsorbEvent.logImpression("rewarded",name());
	
				// if we have received state from the service, then report status
				
				if ( m_interstitialStateKnown )
				{
					// Answered now, so any earlier pending flag is cleared to keep the next ready
					// callback from sending a duplicate answer.
					m_successLoadPending = false;
					
					if ( m_interstitialReady )
					{
				    	Log.d(CLASS_TAG, "loadSuccessAd: video ready"  );
						if ( m_listener != null )
							m_listener.successVideoReady( AdBuddizRewardNetwork.this );
					}
					else
					{
				    	Log.d(CLASS_TAG, "loadSuccessAd: video not ready"  );
						if ( m_listener != null )
							m_listener.successVideoUnavailable( AdBuddizRewardNetwork.this );
						
						AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail","Unavailable");
					}
				}
				
				// else note that we are waiting
				
				else {
					Log.d(CLASS_TAG, "wait on service to load success video" );
					// Repeated loads while waiting just keep the flag set, producing one answer
					// that uses the latest stored texts.
					m_successLoadPending = true;
				}
			}
		}
	}
	
	public void showSuccessAd( final Activity activity, final String tag )
	{
		synchronized( FGLReceiver.mSync )
		{
			// After a video plays, m_interstitialReady is false and the state is unknown until the
			// next didFetch, so a second show fails at once.
			if ( ! m_ready || ! m_interstitialStateKnown || ! m_interstitialReady || activity == null )
			{
				Log.d(CLASS_TAG, "showSuccessAd: not configured" );
				if ( m_listener != null )
					m_listener.successVideoFailed( AdBuddizRewardNetwork.this );
			}
			else
			{
				// The prompt is built from the stored reward; for the reward "50 coins" it reads
				// "Want 50 coins? Watch a short video and it is yours."
				AdsorbUtils.showRewardedAdDialog( activity, m_strSuccessAchievement,
						"Want " + m_strSuccessReward + "? Watch a short video and it is yours.",
						"Ok", 
						// ok
						new Runnable() {
							public void run() {
								// The ok action runs later, once the user accepts, so it takes the
								// lock again; m_showingAs is set before show so that callbacks
								// from this playback reach the success channel.
								synchronized( FGLReceiver.mSync )
								{
									try {
										AdsorbEvent.logEvent(m_successImpressionTracker,"reward_display_present",tag);
										
										m_showingAs = ChannelType.Success;
										m_interstitialReady = false;
										
										AdBuddiz.RewardedVideo.show( activity );
									} catch ( Exception e ) { 
						            	Log.d(CLASS_TAG, "showSuccessAd: exception attempting to show video: " +e.toString() );
										if ( m_listener != null )
											m_listener.successVideoFailed( AdBuddizRewardNetwork.this );
						        	}
						        }
							}
						},
						// cancel	
						new Runnable() {
							// Declining the offer is reported as a failed video; availability is
							// left untouched, so the same video can still be offered by a later
							// show.
							public void run() {
						    	Log.e(CLASS_TAG, "user opted out" );
								if ( m_listener != null )
									m_listener.successVideoFailed( AdBuddizRewardNetwork.this );
						        }
						}, m_successVideoUsesGameGUI );
			}
		}
	}

	/**
	 * Works like loadSuccessAd, storing the caption, entice text, reward and button label for
	 * showHelperAd's dialog.
	 */
	public void loadHelperAd(
			Activity activity,
			String strCaption,
			String strEnticeText,
			String strReward, 
			String strButtonLabel,
			boolean bUseGameGUI )
	{
		synchronized( FGLReceiver.mSync )
		{	
			// if not configured, then not ready
			if ( ! m_configured || m_activity == null )
			{
				if ( m_listener != null )
				{
			    	Log.d(CLASS_TAG, "loadHelperAd: not configured"  );
					m_listener.helperVideoUnavailable( AdBuddizRewardNetwork.this );
				}
			}
			else {
				
				// note our state
				
				m_strHelperCaption = (strCaption == null) ? "": strCaption;
				m_strHelperEnticeText = (strEnticeText == null) ? "": strEnticeText;
				m_strHelperReward = (strReward == null ) ? "" : strReward;
				m_strHelperButtonLabel = (strButtonLabel == null) ? "" : strButtonLabel;
				m_helperVideoUsesGameGUI = bUseGameGUI;
				m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded",name());
		
				
				// if we have received state, report now
				
				if ( m_interstitialStateKnown )
				{
					m_helperLoadPending = false;
					
					if ( m_interstitialReady )
					{
				    	Log.d(CLASS_TAG, "loadHelperAd: video ready"  );
						if ( m_listener != null )
							m_listener.helperVideoReady( AdBuddizRewardNetwork.this );
					}
					else
					{
				    	Log.d(CLASS_TAG, "loadHelperAd: video not ready"  );
						if ( m_listener != null )
							m_listener.helperVideoUnavailable( AdBuddizRewardNetwork.this );
						
						AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
					}
				}
				
				// else note pending
				
				else {
					Log.d(CLASS_TAG, "wait on service to load helper video" );
					m_helperLoadPending = true;
				}
			}
		}
	}
	
	public void showHelperAd( final Activity activity, final String tag )
	{
		synchronized( FGLReceiver.mSync )
		{
			if ( ! m_ready || ! m_interstitialStateKnown || ! m_interstitialReady || activity == null )
			{
				Log.d(CLASS_TAG, "showHelperAd: not configured" );
				if ( m_listener != null )
					m_listener.helperVideoFailed( AdBuddizRewardNetwork.this );
			}
			else
			{
				// Uses the caption and button label from loadHelperAd; for the reward "a hint" the
				// text reads "Watch a short video and get a hint!".
				AdsorbUtils.showRewardedAdDialog( activity, m_strHelperCaption,
						"Watch a short video and get " + m_strHelperReward + "!",
						m_strHelperButtonLabel, 
						// ok
						new Runnable() {
							public void run() {
								synchronized( FGLReceiver.mSync )
								{
									try {
										AdsorbEvent.logEvent(m_helperImpressionTracker,"helper_display_present", tag);
										
										// Recorded before show so that delegate callbacks route to
										// the helper listener and tracker.
										m_showingAs = ChannelType.Helper;
										m_interstitialReady = false;
										
										AdBuddiz.RewardedVideo.show( activity );
									} catch ( Exception e ) { 
						            	Log.d(CLASS_TAG, "showHelperAd: exception attempting to show video: " + e.toString() );
										if ( m_listener != null )
											m_listener.helperVideoFailed( AdBuddizRewardNetwork.this );
						        	}
						        }
							}
						},
						// cancel	
						new Runnable() {
							// As with the success channel, declining is reported as a failure and
							// the video stays available.
							public void run() {
						    	Log.e(CLASS_TAG, "user opted out" );
								if ( m_listener != null )
									m_listener.helperVideoFailed( AdBuddizRewardNetwork.this );
						        }
						},
						m_helperVideoUsesGameGUI );
			}
		}
	}

	/**
	 * Works like loadSuccessAd, storing the caption and body text that showNeutralAd later shows
	 * verbatim.
	 */
	public void loadNeutralAd( Activity activity, String strCaption, String strBody, boolean bUseGameGUI )
	{				
		synchronized( FGLReceiver.mSync )
		{	
			// if not configured, then not ready
			if ( ! m_configured || m_activity == null )
			{
				if ( m_listener != null )
				{
			    	Log.d(CLASS_TAG, "loadNeutralAd: not configured"  );
					m_listener.neutralVideoUnavailable( AdBuddizRewardNetwork.this );
				}
			}
			else {
				
				// note our state
				
				m_strNeutralCaption = ((strCaption == null) ? "": strCaption);
				m_strNeutralBody = ( strBody == null ) ? "" : strBody;
				m_neutralVideoUsesGameGUI = bUseGameGUI;
				m_neutralImpressionTracker = AdsorbEvent.logImpression("rewarded",name());
		
				
				// if we have received state, report now
				
				if ( m_interstitialStateKnown )
				{
					m_neutralLoadPending = false;
					
					if ( m_interstitialReady )
					{
				    	Log.d(CLASS_TAG, "loadNeutralAd: video ready"  );
						if ( m_listener != null )
							m_listener.neutralVideoReady( AdBuddizRewardNetwork.this );
					}
					else
					{
				    	Log.d(CLASS_TAG, "loadNeutralAd: video not ready"  );
						if ( m_listener != null )
							m_listener.neutralVideoUnavailable( AdBuddizRewardNetwork.this );
						
						AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
					}
				}
				
				// else note wait
				
				else {
					Log.d(CLASS_TAG, "wait on service to load neutral video" );
					m_neutralLoadPending = true;
				}
			}
		}
	}
	
	public void showNeutralAd( final Activity activity, final String tag )
	{
		synchronized( FGLReceiver.mSync )
		{
			if ( ! m_ready || ! m_interstitialStateKnown || ! m_interstitialReady || activity == null )
			{
				Log.d(CLASS_TAG, "showNeutralAd: not configured" );
				if ( m_listener != null )
					m_listener.neutralVideoFailed( AdBuddizRewardNetwork.this );
			}
			else
			{
				// Unlike the other channels, the body is passed through as given, with a fixed
				// "Ok" button.
				AdsorbUtils.showRewardedAdDialog( activity, m_strNeutralCaption, m_strNeutralBody, "Ok", 
						// ok
						new Runnable() {
							public void run() {
								synchronized( FGLReceiver.mSync )
								{
									try {
										AdsorbEvent.logEvent(m_neutralImpressionTracker,"neutral_display_present", tag);
										
										// Recorded before show so that delegate callbacks route to
										// the neutral listener and tracker.
										m_showingAs = ChannelType.Neutral;
										m_interstitialReady = false;
										
										AdBuddiz.RewardedVideo.show( activity );
									} catch ( Exception e ) { 
						            	Log.d(CLASS_TAG, "showNeutralAd: exception attempting to show video: " + e.toString() );
										if ( m_listener != null )
											m_listener.neutralVideoFailed( AdBuddizRewardNetwork.this );
						        	}
						        }
							}
						},
						// cancel	
						new Runnable() {
							// As with the other channels, declining is reported as a failure and
							// the video stays available.
							public void run() {
						    	Log.e(CLASS_TAG, "user opted out" );
								if ( m_listener != null )
									m_listener.neutralVideoFailed( AdBuddizRewardNetwork.this );
						        }
						},
						m_neutralVideoUsesGameGUI );
			}
		}
	}
	
	// internal helpers
	
	void reportInterstitialAsReady()
	{
		// Called from didFetch. It answers each pending channel in the order success, helper,
		// neutral, and clears each flag before calling the listener so that each load is answered
		// only once.
		synchronized( FGLReceiver.mSync )
		{
			// note state
			
			m_interstitialStateKnown = true;
			m_interstitialReady = true;
			
			// process pending loads
			
			if ( m_successLoadPending )
			{
				Log.d(CLASS_TAG, "dispatch pending event: success video ready"  );
				
				m_successLoadPending = false;
				
				if ( m_listener != null )
					m_listener.successVideoReady( AdBuddizRewardNetwork.this );
			}
			
			if ( m_helperLoadPending )
			{
				Log.d(CLASS_TAG, "dispatch pending event: helper video ready"  );
				
				m_helperLoadPending = false;
				
				if ( m_listener != null )
					m_listener.helperVideoReady( AdBuddizRewardNetwork.this );
			}
			
			if ( m_neutralLoadPending )
			{
				Log.d(CLASS_TAG, "dispatch pending event: neutral video ready"  );
				
				m_neutralLoadPending = false;
				
				if ( m_listener != null )
					m_listener.neutralVideoReady( AdBuddizRewardNetwork.this );
			}
		}
	}
	
	/**
	 * Called from didFail only when no video is showing. Each pending channel also gets a fail
	 * event logged on its own tracker, the same event a load logs when it finds the video already
	 * unavailable.
	 */
	void reportInterstitialAsUnavailable()
	{
		synchronized( FGLReceiver.mSync )
		{
			// note state
			
			m_interstitialStateKnown = true;
			m_interstitialReady = false;
			
			// process pending loads
			
			if ( m_successLoadPending )
			{
				Log.d(CLASS_TAG, "dispatch pending event: success video unavailable"  );
				
				m_successLoadPending = false;
				
				if ( m_listener != null )
					m_listener.successVideoUnavailable( AdBuddizRewardNetwork.this );
				
				AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail","Unavailable");
			}
			
			if ( m_helperLoadPending )
			{
				Log.d(CLASS_TAG, "dispatch pending event: helper video unavailable"  );
				
				m_helperLoadPending = false;
				
				if ( m_listener != null )
					m_listener.helperVideoUnavailable( AdBuddizRewardNetwork.this );
				
				AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
			}
			
			if ( m_neutralLoadPending )
			{
				Log.d(CLASS_TAG, "dispatch pending event: neutral video unavailable"  );
				
				m_neutralLoadPending = false;
				
				if ( m_listener != null )
					m_listener.neutralVideoUnavailable( AdBuddizRewardNetwork.this );
				
				AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
			}
		}
	}
}
