/*
 * Adapts the Heyzap incentivized video SDK to the RewardNetwork interface, serving three channels
 * (success, helper and neutral) from one shared ad. onCreate reads a publisher key and a rewarded
 * flag from the manifest metadata, initializes the SDK through AdHeyzap and starts a fetch.
 * doFetchInterstitial registers the SDK listeners and requests an ad on the UI thread. Load calls
 * answer at once when the ad state is known, or else set a pending flag that
 * reportInterstitialAsReady or reportInterstitialAsUnavailable resolves when the SDK answers. Show
 * calls open a confirmation dialog, record the accepted channel in m_showingAs and display the ad;
 * SDK callbacks use that channel to route dismissal, failure and reward to the listener, then
 * fetch again. Most shared state is read and written under the FGLReceiver.mSync lock.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.sysafen.sdk.showAd.AdHeyzap;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;

public class HeyzapRewardNetwork implements RewardNetwork
{
	private static final String CLASS_TAG = "FGLSDK::HeyzapRewardNetwork";
	
	/**
	 * Stored by onCreate only when configuration succeeds. The load methods treat null as "not
	 * configured", and the fetch and display steps use it as the UI thread host.
	 */
	Activity									m_activity;
	/**
	 * Set once in onCreate when both manifest values are present and never cleared.
	 */
	boolean m_configured;
	/**
	 * Set only after AdHeyzap.init returns without throwing; every show method requires it.
	 */
	boolean m_ready;
	/**
	 * False while a fetch is outstanding and true once either report method has run.
	 * m_interstitialReady is only meaningful when this is true.
	 */
	boolean m_interstitialStateKnown;
	boolean m_interstitialReady;
	/**
	 * Each pending flag marks a load that arrived before the fetch result. It is cleared when that
	 * load is answered, either immediately or by a report method.
	 */
	boolean m_successLoadPending;
	boolean m_helperLoadPending;
	boolean m_neutralLoadPending;
	/**
	 * Holds the game GUI flag from the latest load of each channel. It is passed to the dialog,
	 * and providesGUI returns its inverse.
	 */
	boolean m_successVideoUsesGameGUI;
	boolean m_helperVideoUsesGameGUI;
	boolean m_neutralVideoUsesGameGUI;
	RewardNetworkListener m_listener;
	String	m_strSuccessReward;
	/**
	 * The tags start as "short" and are never reassigned in this class.
	 */
	String	m_successTags = "short";
	ImpressionTracker m_successImpressionTracker = null;
	String	m_strSuccessAchievement;
	String	m_strHelperEnticeText;
	String	m_strHelperReward;
	String	m_helperTags = "short";
	ImpressionTracker m_helperImpressionTracker = null;
	String	m_strHelperButtonLabel;
	String	m_strHelperCaption;
	String	m_strNeutralBody;
	String	m_strNeutralCaption;
	String	m_neutralTags = "short";
	ImpressionTracker m_neutralImpressionTracker = null;
	/**
	 * Channel whose dialog the user accepted. The SDK callbacks switch on it to pick listener
	 * methods and trackers, and every fetch resets it to None.
	 */
	ChannelType								m_showingAs = ChannelType.None;
	
	@Override
	public String name()
	{
		// Also passed as the network name when impressions are logged.
		return "heyzap";
	}
	
	@Override
	public String type(ChannelType channel)
	{
		// Every channel reports "video", whatever the argument.
		return "video";
	}
	
	@Override
	public boolean providesGUI(ChannelType channel)
	{
		// Returns true when the caller asked not to use the game GUI for that channel. Example:
		// loadHelperAd(..., false) makes providesGUI(Helper) return true. Any channel other than
		// Neutral and Helper, including None, reads the success flag.
		boolean bUsesGameGUI;
		if ( channel == ChannelType.Neutral )
			bUsesGameGUI = ( m_neutralVideoUsesGameGUI == false );
		else if ( channel == ChannelType.Helper )
			bUsesGameGUI = ( m_helperVideoUsesGameGUI == false );
		else		
			bUsesGameGUI = ( m_successVideoUsesGameGUI == false );
		
		return bUsesGameGUI;
	}
	
	@Override
	public String tags(ChannelType channel)
	{
		// Any channel other than the three, such as None, gets an empty string.
		if ( channel == ChannelType.Success)
			return m_successTags;
		else if ( channel == ChannelType.Helper)
			return m_helperTags;
		else if ( channel == ChannelType.Neutral)
			return m_neutralTags;
		else
		return "";
	}
	
	@Override
	public void onCreate(Activity activity)
	{		
		Log.d(CLASS_TAG,"onCreate");
		
		// fetch required IDs from manifest
		String publisherKey = null;
		// These defaults leave the network unconfigured if the lookup throws. For example, when
		// the manifest declares no meta-data the bundle is null, getString throws, and the empty
		// catch keeps them.
		boolean rewardedVideos = false;
		try {
		    ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
		    Bundle metaData 		= app.metaData;
		    publisherKey 			= metaData.getString( "fgl.heyzap.publisher_key" );
		    // Bundle.getBoolean returns false when the key is absent, so a missing flag disables
		    // the network.
		    rewardedVideos 		= metaData.getBoolean( "fgl.heyzap.rewarded" );
		}
		catch ( Exception e )
		{
		}
		// Both values are required. Returning here leaves m_activity null and m_configured false,
		// so every later load reports unavailable and every show reports failed.
		if ( publisherKey == null || !rewardedVideos)
		{
			Log.d(CLASS_TAG, "missing SDK key or reward key, not configured");
			return;
		}
		// Configuration is recorded before SDK init, so an init that throws still leaves
		// m_configured true while m_ready stays false.
		m_activity = activity;
		m_configured = true;
		Log.d(CLASS_TAG, "IDs found");
		
		// initialize the SDK
		try
		{
			Log.d(CLASS_TAG, "initialize Heyzap for rewarded videos");
			AdHeyzap.init( m_activity );
			
			// doFetchInterstitial only posts a runnable to the UI thread, so the fetch itself
			// starts after this lock is released.
			synchronized (FGLReceiver.mSync)
			{				
				m_ready = true;
				
				Log.d(CLASS_TAG,"Heyzap initialized and ready");
				
				// prefetch an ad
				doFetchInterstitial();
			}
		}
		catch ( Exception e )
		{
			Log.d( CLASS_TAG, "exception while initializing Heyzap: " + e.toString() );		
		}
		
	}
		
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
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		Log.d(CLASS_TAG,"onActivityResult");
	}
	
	@Override
	public boolean onBackPressed(Activity activity)
	{		
		Log.d(CLASS_TAG,"onBackPressed");
		
		// always allow back button
		return false;
	}

    @Override
    public void setListener( RewardNetworkListener listener )
    {
    	// May stay null; every notification below checks for null before calling it.
    	m_listener = listener;
    }
    
	@Override
	public void loadSuccessAd(Activity activity, String strAchievement, final String strReward, final boolean bUseGameGUI)
	{		
		synchronized (FGLReceiver.mSync)
		{				
			// make sure we're configured
			if ( m_configured == false || m_activity == null )
			{
				if ( m_listener != null )
				{
					Log.d(CLASS_TAG,"loadSuccessAd: not configured");
					m_listener.successVideoUnavailable(this);
				}
				return;
			}
			
			// Null texts become "", so the dialog strings built later never contain "null".
			m_strSuccessAchievement = strAchievement;
			if ( m_strSuccessAchievement == null)
				m_strSuccessAchievement = "";
			m_strSuccessReward = strReward;
			if ( m_strSuccessReward == null)
				m_strSuccessReward = "";
			m_successVideoUsesGameGUI = bUseGameGUI;
			// Each load creates a new tracker. Later present, fail, success and grant events for
			// this channel attach to the most recent one.
			m_successImpressionTracker = AdsorbEvent.logImpression("rewarded", name());
			
			// check if we have a valid interstitial
			if ( m_interstitialStateKnown )
			{
				m_successLoadPending = false;
				if ( m_interstitialReady )
				{
					Log.d(CLASS_TAG,"loadSuccessAd: video ready");
	
					if ( m_listener != null )
						m_listener.successVideoReady(this);
				}
				else
				{
					Log.d(CLASS_TAG,"loadSuccessAd: video not ready");
					
					if ( m_listener != null )
						m_listener.successVideoUnavailable(this);
					AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
				}
			}
			else
			{
				Log.d(CLASS_TAG,"wait on service to load success video");
				
				// Stays set until reportInterstitialAsReady or reportInterstitialAsUnavailable
				// runs.
				m_successLoadPending = true;
			}
		}
	}
	
	@Override
	public void showSuccessAd(final Activity activity, final String tag)
	{
		synchronized (FGLReceiver.mSync)
		{
			// do we have a valid interstitial to present
			if ( m_ready && m_interstitialStateKnown && m_interstitialReady && IncentivizedAd.isAvailable() && activity != null)
			{
				// Example: a reward of "100 coins" gives the message "Want 100 coins? Watch a
				// short video and it is yours." The first runnable runs when the user accepts, the
				// second when the user declines.
				AdsorbUtils.showRewardedAdDialog(activity,
													m_strSuccessAchievement,
													"Want " + m_strSuccessReward + "? Watch a short video and it is yours.",
													"Ok",
													new Runnable() {
														public void run() {
															synchronized (FGLReceiver.mSync)
															{
																try
																{
																	AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_present", tag);
																	// Set before display so that the SDK callbacks
																	// report to the success channel.
																	m_showingAs = ChannelType.Success;
																	showInterstitial();
																}
																catch ( Exception e)
																{
																	Log.d(CLASS_TAG,"showSuccessAd: exception attempting to show video: " + e.toString());

																	if ( m_listener != null )
																		m_listener.successVideoFailed(HeyzapRewardNetwork.this);
																}
															}
														}
													},
													new Runnable() {
														public void run() {
															// Declining is reported through the same failed
															// callback as an unavailable video.
															Log.e(CLASS_TAG,"user opted out");

															if ( m_listener != null )
																m_listener.successVideoFailed(HeyzapRewardNetwork.this);
														}
													}
													,m_successVideoUsesGameGUI);
			}
			else
			{
				// "Not ready" covers m_ready being true while the cached state, SDK availability
				// or activity check fails.
				if ( m_ready )
					Log.d(CLASS_TAG,"showSuccessAd: video not ready");
				else
					Log.d(CLASS_TAG,"showSuccessAd: not configured");
				if ( m_listener != null )
					m_listener.successVideoFailed(this);	
			}
		}
	}
	
	@Override
	public void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward,
			String strButtonLabel, final boolean bUseGameGUI)
	{
		synchronized (FGLReceiver.mSync)
		{
			// make sure we're configured
			if ( m_configured == false || m_activity == null )
			{
				if ( m_listener != null )
				{
					Log.d(CLASS_TAG,"loadHelperAd: not configured");
					m_listener.helperVideoUnavailable(this);
				}
				return;
			}
			
			m_strHelperCaption = strCaption;
			if ( m_strHelperCaption == null )
				m_strHelperCaption = "";
			m_strHelperEnticeText = strEnticeText;
			if ( m_strHelperEnticeText == null )
				m_strHelperEnticeText = "";
			m_strHelperReward = strReward;
			if ( m_strHelperReward == null )
				m_strHelperReward = "";
			m_strHelperButtonLabel = strButtonLabel;
			if ( m_strHelperButtonLabel == null)
				m_strHelperButtonLabel = "";
			m_helperVideoUsesGameGUI = bUseGameGUI;
			// As with the success channel, each load starts a fresh tracker for the helper events.
			m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

			// check if we have a valid interstitial
			if ( m_interstitialStateKnown )
			{
				m_helperLoadPending = false;
				if ( m_interstitialReady )
				{
					Log.d(CLASS_TAG,"loadHelperAd: video ready");

					if ( m_listener != null )
						m_listener.helperVideoReady(this);
				}
				else
				{
					Log.d(CLASS_TAG,"loadHelperAd: video not ready");
					
					if ( m_listener != null )
						m_listener.helperVideoUnavailable(this);
					AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
				}
			}
			else
			{
				Log.d(CLASS_TAG,"wait on service to load helper video");
				
				m_helperLoadPending = true;
			}
		}
	}
	
	@Override
	public void showHelperAd(final Activity activity, final String tag)
	{
		synchronized (FGLReceiver.mSync)
		{
			// do we have a valid interstitial to present
			if ( m_ready && m_interstitialStateKnown && m_interstitialReady && IncentivizedAd.isAvailable() && activity != null)
			{
				// Example: a reward of "a hint" gives "Watch a short video and get a hint!". The
				// button uses the label from loadHelperAd, which may be "".
				AdsorbUtils.showRewardedAdDialog(activity,
													m_strHelperCaption,
													"Watch a short video and get " + m_strHelperReward + "!",
													m_strHelperButtonLabel,
													new Runnable() {
														public void run() {
															synchronized (FGLReceiver.mSync)
															{
																try
																{
																	AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_present", tag);
																	// Routes the SDK callbacks for this display to the
																	// helper listener methods.
																	m_showingAs = ChannelType.Helper;
																	showInterstitial();
																}
																catch ( Exception e)
																{
																	Log.d(CLASS_TAG,"showHelperAd: exception attempting to show video: " + e.toString());

																	if ( m_listener != null )
																		m_listener.helperVideoFailed(HeyzapRewardNetwork.this);
																}
															}
														}
													},
													new Runnable() {
														public void run() {
															// Declining is reported as a helper failure.
															Log.e(CLASS_TAG,"user opted out");

															if ( m_listener != null )
																m_listener.helperVideoFailed(HeyzapRewardNetwork.this);
														}
													}
													,m_helperVideoUsesGameGUI);
			}
			else
			{
				// Reached when any of the five conditions above fails.
				if ( m_ready )
					Log.d(CLASS_TAG,"showHelperAd: video not ready");
				else
					Log.d(CLASS_TAG,"showHelperAd: not configured");
				
				if ( m_listener != null )
					m_listener.helperVideoFailed(this);	
			}
		}
	}
	
	@Override
	public void loadNeutralAd(Activity activity, String strCaption, String strBody, final boolean bUseGameGUI)
	{
		synchronized (FGLReceiver.mSync)
		{
			// make sure we're configured
			if ( m_configured == false || m_activity == null )
			{
				if ( m_listener != null )
				{
					Log.d(CLASS_TAG,"loadNeutralAd: not configured");
					m_listener.neutralVideoUnavailable(this);
				}
				return;
			}
			
			m_strNeutralCaption = strCaption;
			if ( m_strNeutralCaption == null )
				m_strNeutralCaption = "";
			m_strNeutralBody = strBody;
			if ( m_strNeutralBody == null)
				m_strNeutralBody = "";
			m_neutralVideoUsesGameGUI = bUseGameGUI;
			// The neutral channel also starts a new tracker on each load.
			m_neutralImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

			// check if we have a valid interstitial
			if ( m_interstitialStateKnown )
			{
				m_neutralLoadPending = false;
				if ( m_interstitialReady )
				{
					Log.d(CLASS_TAG,"loadNeutralAd: video ready");

					if ( m_listener != null )
						m_listener.neutralVideoReady(this);
				}
				else
				{
					Log.d(CLASS_TAG,"loadNeutralAd: video not ready");
					
					if ( m_listener != null )
						m_listener.neutralVideoUnavailable(this);
					AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
				}
			}
			else
			{
				Log.d(CLASS_TAG,"wait on service to load neutral video");
				
				m_neutralLoadPending = true;
			}
		}
	}
	
	@Override
	public void showNeutralAd(final Activity activity, final String tag)
	{
		synchronized (FGLReceiver.mSync)
		{
			// do we have a valid interstitial to present
			if ( m_ready && m_interstitialStateKnown && m_interstitialReady && IncentivizedAd.isAvailable() && activity != null)
			{
				// The neutral body is shown as given, with a fixed "Ok" button.
				AdsorbUtils.showRewardedAdDialog(activity,
													m_strNeutralCaption,
													m_strNeutralBody,
													"Ok",
													new Runnable() {
														public void run() {
															synchronized (FGLReceiver.mSync)
															{
																try
																{
																	AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_present", tag);
																	// Routes the SDK callbacks for this display to the
																	// neutral listener methods.
																	m_showingAs = ChannelType.Neutral;
																	showInterstitial();
																}
																catch ( Exception e)
																{
																	Log.d(CLASS_TAG,"showNeutralAd: exception attempting to show video: " + e.toString());

																	if ( m_listener != null )
																		m_listener.neutralVideoFailed(HeyzapRewardNetwork.this);
																}
															}
														}
													},
													new Runnable() {
														public void run() {
															Log.e(CLASS_TAG,"user opted out");

															if ( m_listener != null )
																m_listener.neutralVideoFailed(HeyzapRewardNetwork.this);
														}
													}
													,m_neutralVideoUsesGameGUI);
			}
			else
			{
				// Reached when any of the five conditions above fails.
				if ( m_ready )
					Log.d(CLASS_TAG,"showNeutralAd: video not ready");
				else
					Log.d(CLASS_TAG,"showNeutralAd: not configured");
				
				if ( m_listener != null )
					m_listener.neutralVideoFailed(this);	
			}
		}
	}
	
	/**
	 * Requires m_activity to be non-null; it is only called after onCreate has stored it. The lock
	 * is taken again inside the runnable because the runnable runs later on the UI thread.
	 */
	void doFetchInterstitial()
	{		
		m_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					Log.d(CLASS_TAG,"doFetchInterstitial");
					
					synchronized (FGLReceiver.mSync)
					{					
						// start with no interstitial
						m_showingAs = ChannelType.None;
						// Clearing the known state makes loads that arrive during the fetch wait
						// for its result.
						m_interstitialStateKnown = false;
						m_interstitialReady = false;
						
						// register for the delegate
						IncentivizedAd.setOnStatusListener( new HeyzapAds.OnStatusListener() {
							
							@Override
							public void onShow( String tag ) 
							{
								Log.d(CLASS_TAG,"rewarded: onShow");
							}

							@Override
							public void onClick(String tag) 
							{
								Log.d(CLASS_TAG,"rewarded: onClick");
							}

							@Override
							public void onHide(String tag) 
							{
								// A hide is counted as a successful display whether or not the
								// reward completed. After reporting, the next ad is fetched. The
								// nested call only posts a runnable, and the monitor is reentrant.
								Log.d(CLASS_TAG,"rewarded: onHide");
								
								synchronized (FGLReceiver.mSync)
								{
									// report ad displayed (always a success)
									switch ( m_showingAs  )
									{
									case Success:
										AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
										if ( m_listener != null )
											m_listener.successVideoDismissed(HeyzapRewardNetwork.this);
										break;
									case Helper:
										AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
										if ( m_listener != null )
											m_listener.helperVideoDismissed(HeyzapRewardNetwork.this);
										break;
									case Neutral:
										AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
										if ( m_listener != null )
											m_listener.neutralVideoDismissed(HeyzapRewardNetwork.this);
									default:
										break;	
									}
									
									// download the next interstitial
									doFetchInterstitial();
								}
							}

							@Override
							public void onFailedToShow(String tag)
							{
								// A failed display is reported to the accepted channel, and a new
								// fetch replaces the ad.
								Log.d(CLASS_TAG,"rewarded: onFailedToShow");
								
								synchronized (FGLReceiver.mSync)
								{
									// report ad display attempt as failure
									switch ( m_showingAs  )
									{
									case Success:
										AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail");
										if ( m_listener != null )
											m_listener.successVideoFailed(HeyzapRewardNetwork.this);
										break;
									case Helper:
										AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail");
										if ( m_listener != null )
											m_listener.helperVideoFailed(HeyzapRewardNetwork.this);
										break;
									case Neutral:
										AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail");
										if ( m_listener != null )
											m_listener.neutralVideoFailed(HeyzapRewardNetwork.this);
									default:
										break;	
									}
									
									// download the next interstitial
									doFetchInterstitial();
								}
							}

							@Override
							public void onAvailable(String tag)
							{
								Log.d(CLASS_TAG,"rewarded: onAvailable");

								// Marks the ad ready and answers any pending loads.
								reportInterstitialAsReady();
							}

							@Override
							public void onFailedToFetch(String tag)
							{
								Log.d(CLASS_TAG,"rewarded: onFailedToFetch");

								// Marks the ad unavailable and answers any pending loads with
								// unavailable.
								reportInterstitialAsUnavailable();
							}

							@Override
							public void onAudioFinished()
							{
								Log.d(CLASS_TAG,"rewarded: onAudioFinished");
							}

							@Override
							public void onAudioStarted()
							{
								Log.d(CLASS_TAG,"rewarded: onAudioStarted");
							}
						});
						IncentivizedAd.setOnIncentiveResultListener( new HeyzapAds.OnIncentiveResultListener() {
							
							@Override
							public void onComplete( String tag ) 
							{
								Log.d(CLASS_TAG,"rewarded: onComplete");
								
								synchronized (FGLReceiver.mSync)
								{
									// Pays the reward to whichever channel is showing. The
									// listener is notified before the grant event is logged, and
									// each completed view reports a fixed 0.05 through
									// PurchaseManager.reportAdIncome.
									switch ( m_showingAs  )
									{
									case Success:
										if ( m_listener != null )
											m_listener.successVideoRewardGranted(HeyzapRewardNetwork.this);
                                        AdsorbEvent.logEvent(m_successImpressionTracker, "reward_grant");
										PurchaseManager.reportAdIncome(m_activity, 0.05);
										break;
									case Helper:
										if ( m_listener != null )
											m_listener.helperVideoRewardGranted(HeyzapRewardNetwork.this);
                                        AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_grant");
										PurchaseManager.reportAdIncome(m_activity, 0.05);
										break;
									case Neutral:
										if ( m_listener != null )
											m_listener.neutralVideoRewardGranted(HeyzapRewardNetwork.this);
                                        AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_grant");
										PurchaseManager.reportAdIncome(m_activity, 0.05);
										break;
									default:
										break;	
									}
								}
							}

							@Override
							public void onIncomplete( String tag ) 
							{
								// Only logged. No failure is reported here; onHide still delivers
								// the dismissed callback afterwards.
								Log.d(CLASS_TAG,"rewarded: onIncomplete");
							}								
						});
							
						// fetch the ad
						IncentivizedAd.fetch();
					}
				}
				catch (Exception e)
				{
					Log.d(CLASS_TAG,"exception in doFetchInterstitial:" + e.toString() );

					// An exception during setup is treated as a failed fetch, so pending loads
					// receive unavailable.
					reportInterstitialAsUnavailable();
				}
			}
		});
	}
	
	void showInterstitial()
	{
		// Uses the activity stored by onCreate, not the one passed to the show method.
		IncentivizedAd.display( m_activity );
	}
	
	void reportInterstitialAsReady()
	{
		synchronized (FGLReceiver.mSync)
		{
			// Example: if success and helper loads are pending, both get ready callbacks, in the
			// order success, helper, neutral. Their flags are cleared, so a repeated onAvailable
			// does not notify them again.
			m_interstitialStateKnown = true;
			m_interstitialReady = true;
			
			// check for pending load requests
			if ( m_successLoadPending )
			{
				Log.d( CLASS_TAG, "dispatch pending event: success video ready" );

				m_successLoadPending = false;
				if ( m_listener != null )
					m_listener.successVideoReady(this);
			}
			if ( m_helperLoadPending )
			{
				Log.d( CLASS_TAG, "dispatch pending event: helper video ready" );

				m_helperLoadPending = false;
				if ( m_listener != null )
					m_listener.helperVideoReady(this);
			}
			if ( m_neutralLoadPending )
			{
				Log.d( CLASS_TAG, "dispatch pending event: neutral video ready" );

				m_neutralLoadPending = false;
				if ( m_listener != null )
					m_listener.neutralVideoReady(this);
			}
		}
	}
	
	void reportInterstitialAsUnavailable()
	{
		synchronized (FGLReceiver.mSync) 
		{
			// Each pending channel gets an unavailable callback plus a fail event tagged
			// "Unavailable", matching what an immediate load logs.
			m_interstitialStateKnown = true;
			m_interstitialReady = false;
			
			// check for pending load requests
			if ( m_successLoadPending )
			{
				Log.d( CLASS_TAG, "dispatch pending event: success video unavailable" );

				m_successLoadPending = false;
				if ( m_listener != null )
					m_listener.successVideoUnavailable(this);
				AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
			}
			if ( m_helperLoadPending )
			{
				Log.d( CLASS_TAG, "dispatch pending event: helper video unavailable" );

				m_helperLoadPending = false;
				if ( m_listener != null )
					m_listener.helperVideoUnavailable(this);
				AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
			}
			if ( m_neutralLoadPending )
			{
				Log.d( CLASS_TAG, "dispatch pending event: neutral video unavailable" );

				m_neutralLoadPending = false;
				if ( m_listener != null )
					m_listener.neutralVideoUnavailable(this);
				AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
			}
		}
	}
}
