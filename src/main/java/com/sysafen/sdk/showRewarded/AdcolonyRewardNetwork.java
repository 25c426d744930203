package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.showAd.AdOpera;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

//////////
//
// AdcolonyRewardNetwork
//
public class AdcolonyRewardNetwork implements RewardNetwork
{
	//////////
	//
	// private member data
	//
	private static final String CLASS_TAG = "FGLSDK::AdcolonyRewardNetwork";
	private String m_zoneId = "";
	Activity m_activity;
	RewardNetworkListener m_listener;
	String m_appKey;
	String m_strSuccessAchievement, m_strSuccessReward;
	String m_strHelperCaption, m_strHelperEnticeText, m_strHelperReward, m_strHelperButtonLabel;
	String m_strNeutralCaption, m_strNeutralBody;
	boolean m_configured;
	boolean m_successLoadPending;
	boolean m_zoneAvailabilityKnown;
	boolean m_videoAvailable;
	boolean m_videoStarted;
	boolean m_helperLoadPending;
	boolean m_neutralLoadPending;
	boolean m_successVideoUsesGameGUI, m_helperVideoUsesGameGUI, m_neutralVideoUsesGameGUI;
	ChannelType m_showingAs;
	/**
	 * Starts true so a V4VC reward callback that arrives before any show grants nothing. Each
	 * positive dialog button sets it false; the first successful reward sets it true again, so one
	 * show grants at most one reward.
	 */
	boolean
		m_rewardReported;


	//////////
	//
	// protected member data
	//
	ImpressionTracker
		m_successImpressionTracker,
		m_helperImpressionTracker,
		m_neutralImpressionTracker;


	//////////
	//
	// public member data
	//
	String
		m_successTags,
		m_helperTags,
		m_neutralTags;


	//////////
	//
	// AdcolonyRewardNetwork constructor
	//
	public AdcolonyRewardNetwork()
	{
		// All three channels start with the tag "long", and nothing in this class changes it.
		m_successTags =
		m_helperTags =
		m_neutralTags = "long";
		m_rewardReported = true;
		m_successImpressionTracker =
		m_helperImpressionTracker =
		m_neutralImpressionTracker = null;
	}


	//////////
	//
	// Retrieves the name for this reward network
	//
	@Override
	public String name()
	{
		return "adcolony";
	}


	//////////
	//
	// Retrieves the type of rewards this network provides.  This can be:
	//    "video" - Meaning it plays a video
	//
	@Override
	public String type(ChannelType channel)
	{
		return "video";
	}


	//////////
	//
	// Return true if this reward network provides GUI.
	// Returns true if this provides GUI through the native API.
	// Returns false if this does not provide GUI through the native API, and instead has to rely on the game's GUI.
	//
	@Override
	public boolean providesGUI(ChannelType channel)
	{
		// Any channel other than Neutral or Helper uses the Success setting.
		if (channel == ChannelType.Neutral)
		{
			return (!m_neutralVideoUsesGameGUI);
		}
		else if (channel == ChannelType.Helper)
		{
			return (!m_helperVideoUsesGameGUI);
		}
		else
		{
			return (!m_successVideoUsesGameGUI);
		}
	}


	//////////
	//
	// Allows the FGLSDK to request tags, as relating to this specific ad network for the designated RewardNetwork.ChannelType
	//
	@Override
	public String tags(ChannelType channel)
	{
		// A null channel, or one not listed here, gets an empty tag string.
		return
			(channel == ChannelType.Success ? m_successTags
		:	(channel == ChannelType.Helper  ? m_helperTags
		:	(channel == ChannelType.Neutral ? m_neutralTags : ""	)));
	}


	//////////
	//
	// Allows the FGLSDK to notify the ad network that the activity is starting.
	// The activity will be that provided by OnCreate().
	//
	@Override
	public void onCreate(Activity activity)
	{
		String
			app_id   = null,
			zone_id  = null;
		boolean
			bHeyzapMediationEnabled = false,
			bSupersonicMediationEnabled = false,
			bAdApptrMediationEnabled = false,
			bOperaMediationEnabled = false;


		try
		{
			ApplicationInfo
				ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

			// metaData is null when the manifest has no meta-data; the NullPointerException that
			// follows leaves the network unconfigured.
			app_id   = ai.metaData.getString("fgl.adcolony.app_id");
			zone_id  = ai.metaData.getString("fgl.adcolony.zone_id");
			
			bHeyzapMediationEnabled = ai.metaData.getBoolean("fgl.heyzap.mediation", false);
			bSupersonicMediationEnabled = ai.metaData.getBoolean("fgl.supersonic.mediation", false);
			bAdApptrMediationEnabled = ai.metaData.getBoolean("fgl.adapptr.enabled", false);
		}
		catch (Exception nnfe) { }

		// AdOpera is referenced only after the class is found to exist. Without that check, the
		// call would fail to link in builds that leave AdOpera out.
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera"))
		{
			// AdOpera is available for our use
			bOperaMediationEnabled = AdOpera.isNeeded(activity);
		}

		// AdColony is configured only when both ids are present and no mediation layer is enabled.
		// Otherwise m_configured stays false, so every load reports unavailable and every show
		// reports failed.
		if (app_id != null && zone_id != null && !bHeyzapMediationEnabled && !bSupersonicMediationEnabled && !bAdApptrMediationEnabled && !bOperaMediationEnabled)
		{
			// Store our zone id
			m_zoneId = zone_id;
			
			String
				versionStr = "";
			
			try
			{
				PackageInfo
					pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

				versionStr = pi.versionName;
			}
			catch (Exception ex)
			{
				Log.e(CLASS_TAG, "exception getting app version: " + ex.toString());
			}
			
			String
				market = null;

			try
			{
				ApplicationInfo
					ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

				// This repeats the package lookup from the start of onCreate. Any failure here,
				// including a null metaData, only logs the error, and the store then defaults to
				// googleplay.
				market = ai.metaData.getString("fgl.market");
			}
			catch (Exception ex)
			{
				Log.e(CLASS_TAG, "exception getting market: " + ex.toString());
			}

			if (market == null)
			{
				market = "googleplay";
			}

			// Report "googleplay" to AdColony as "google"
			if (market.equals("googleplay"))
			{
				market = "google";
			}

			// We need to pass our zones in as an array. For video we will have just one zone.
			final String
				configParams = "version:" + versionStr + ",store:" + market,
				configAppId = app_id;
			final String[]
				zones = { m_zoneId };

			// Configure AdColony on the UI thread
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Configure AdColony
					AdColony.configure(activity, configParams, configAppId, zones);
					Log.d(CLASS_TAG, "initialized");

					// add AdColony listeners
					AdColonyAdAvailabilityListener listener = new AdColonyAdAvailabilityListener()
					{
						// This method will be called with each availability change for each zone we care about.
						@Override
						public void onAdColonyAdAvailabilityChange(boolean available, String zone_id)
						{
							Log.v(CLASS_TAG, "video ad zone " + zone_id + " available: " + available);
							// Zone ids are compared case-insensitively, and availability changes
							// for any other zone are ignored. m_zoneId starts as "" and is set
							// before configure is posted, so it is never null here.
							if (zone_id != null && m_zoneId != null && zone_id.equalsIgnoreCase(m_zoneId))
							{
								// This is the ad zone we care about
								m_zoneAvailabilityKnown = true;
								m_videoAvailable = available;
								Log.d(CLASS_TAG, " neutral video state known");
								Log.d(CLASS_TAG, " neutral video zone now available: " + available);

								// Do we have an event pending?
								if (m_successLoadPending)
								{
									// We have a pending event
									m_successLoadPending = false; // it is no longer pending
									if (m_videoAvailable)
									{
										// Video became available
										Log.d(CLASS_TAG, "dispatch pending event: success video ready");
										if (m_listener != null)
										{
											m_listener.successVideoReady(AdcolonyRewardNetwork.this);
										}
									}
									else
									{
										// Video did not become available
										Log.d(CLASS_TAG, "dispatch pending event: success video unavailable");
										if (m_listener != null)
										{
											m_listener.successVideoUnavailable(AdcolonyRewardNetwork.this);
										}
										
										//add mediation call
										AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
									}
								}
								if (m_helperLoadPending)
								{
									// We have a pending event
									m_helperLoadPending = false; // it is no longer pending
									if (m_videoAvailable)
									{
										// Video became available
										Log.d(CLASS_TAG, "dispatch pending event: helper video ready");
										if (m_listener != null)
										{
											m_listener.helperVideoReady(AdcolonyRewardNetwork.this);
										}
									}
									else
									{
										// Video did not become available
										Log.d(CLASS_TAG, "dispatch pending event: helper video unavailable");
										if (m_listener != null)
										{
											m_listener.helperVideoUnavailable(AdcolonyRewardNetwork.this);
										}
										
										//add mediation call
										AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
									}
								}
								if (m_neutralLoadPending)
								{
									// We have a pending event
									m_neutralLoadPending = false; // it is no longer pending
									if (m_videoAvailable)
									{
										// Video became available
										Log.d(CLASS_TAG, "dispatch pending event: neutral video ready");
										if (m_listener != null)
										{
											m_listener.neutralVideoReady(AdcolonyRewardNetwork.this);
										}
									}
									else
									{
										// Video did not become available
										Log.d(CLASS_TAG, "dispatch pending event: neutral video unavailable");
										if (m_listener != null)
										{
											m_listener.neutralVideoUnavailable(AdcolonyRewardNetwork.this);
										}

										//add mediation call
										AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
									}
								}
							}
						}	// end onAdColonyAdAvailabilityChange
					};
					AdColony.addAdAvailabilityListener(listener);

					AdColonyV4VCListener vev_listener = new AdColonyV4VCListener()
					{
						// This method will be called at the conclusion of a video ad
						// we can check to see whether our reward was successful and respond accordingly.
						@Override
						public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
						{
							if (reward.success())
							{
								Log.v(CLASS_TAG, "adcolony V4VC reward succeeded");
								// Grants only while no reward has yet been reported for the
								// current show. The not-shown path of the attempt-finished
								// callback also sets the flag once the video has started, so a
								// reward that arrives after that callback is dropped.
								if (m_listener != null && !m_rewardReported)
								{
									m_rewardReported = true;
									// The channel is read from m_showingAs, which the last
									// positive dialog action set. If another show began before
									// this reward arrived, the reward goes to that later channel.
									// Any value other than Success or Helper, including null, is
									// treated as Neutral.
									if (m_showingAs == ChannelType.Success)
									{
										m_listener.successVideoRewardGranted(AdcolonyRewardNetwork.this);
										AdsorbEvent.logEvent(m_successImpressionTracker, "reward_grant");
									}
									else if (m_showingAs == ChannelType.Helper)
									{
										m_listener.helperVideoRewardGranted(AdcolonyRewardNetwork.this);
										AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_grant");
									}
									else
									{
										m_listener.neutralVideoRewardGranted(AdcolonyRewardNetwork.this);
										AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_grant");
									}
								}
							}
							else
							{
								Log.v(CLASS_TAG, "adcolony V4VC reward failed");
							}
						}
					};
					AdColony.addV4VCListener(vev_listener);

					// Complete our initialization with our event handlers attached
					synchronized(AdcolonyRewardNetwork.this)
					{
						m_configured = true;
					}
				}	// end run
			});	// end activity.runOnUiThread()
		}	// end if we have the appid and zoneid
		else
		{
			if (bHeyzapMediationEnabled)
			{
				Log.d(CLASS_TAG, "backing off due to Heyzap mediation");
			}
			else if (bSupersonicMediationEnabled)
			{
				Log.d(CLASS_TAG, "backing off due to Supersonic mediation");
			}
			else if (bAdApptrMediationEnabled)
			{
				Log.d(CLASS_TAG, "backing off due to AdApptr mediation");
			}
			else if (bOperaMediationEnabled)
			{
				Log.d(CLASS_TAG, "backing off due to Opera mediation");
			}
			else
			{
				Log.d(CLASS_TAG, "missing app or zone ID, not configured");
			}
		}
	}


	//////////
	//
	// Called when the activity gets destroyed
	//
	@Override
	public void onDestroy(Activity activity)
	{
		Log.d(CLASS_TAG, "onDestroy");
	}


	//////////
	//
	// Allows the FGLSDK to notify the ad network that the activity is paused.
	// The activity will be that provided by OnCreate().
	//
	@Override
	public void onPause(Activity activity)
	{
		Log.d(CLASS_TAG, "onPause");
	}


	//////////
	//
	// Allows the FGLSDK to notify the ad network that the activity is resuming.
	// The activity will be that provided by OnCreate().
	//
	@Override
	public void onResume(Activity activity)
	{
		Log.d(CLASS_TAG, "onResume");
	}


	//////////
	//
	// Allows the FGLSDK to notify the ad network that the back button has been clicked
	// Also allows the ad network to consume the event if needed, by returning true.
	// The activity will be that provided by OnCreate().
	//
	@Override
	public boolean onBackPressed(Activity activity)
	{
		return false;
	}


	//////////
	//
	// Allows the FGLSDK to notify the ad network that a configuration change has occurred.
	// The activity will be that provided by OnCreate().
	//
	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{

	}


	//////////
	//
	// Allows the FGLSDK to notify the ad network that an activity result has occurred.
	// This allows the ad network to consume the event if needed.
	//
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{

	}


	//////////
	//
	// Allows the FGLSDK to set the listener for this ad network
	//
	@Override
	public void setListener(RewardNetworkListener listener)
	{
		m_listener = listener;
	}


	//////////
	//
	// Loads a success ad for the ad network, with the requested achievement and reward.
	// An example would be:  you achieved 10 kills:  you earned 5 gold coins.
	//
	@Override
	public void loadSuccessAd(Activity activity, String strAchievement, String strReward, boolean bVideoUsesGameGUI)
	{
		// Success, thread-safe once
		synchronized(FGLReceiver.mSync)
		{
			if (m_configured)
			{
				// Store achievements and reward for possible showing later
				m_strSuccessAchievement = strAchievement;
				// Null texts are stored as "" so that the dialog strings never contain "null".
				if (m_strSuccessAchievement == null) m_strSuccessAchievement = "";
				m_strSuccessReward = strReward;
				if (m_strSuccessReward == null) m_strSuccessReward = "";
				m_successVideoUsesGameGUI = bVideoUsesGameGUI;

				// A new impression tracker replaces the previous one on every load. Later success,
				// fail and grant events are logged against the most recent load.
				m_successImpressionTracker = AdsorbEvent.logImpression("rewarded", name());
				
				// Is our state known yet?
				if (m_zoneAvailabilityKnown)
				{
					// Yes, fire the corresponding event
					m_successLoadPending = false;
					if (m_videoAvailable)
					{
						// Video became available
						if (m_listener != null) m_listener.successVideoReady(this);
					}
					else
					{
						// Video did not become available
						if (m_listener != null) m_listener.successVideoUnavailable(this);
						
						//Added Mediation Call
						AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
					}
				}
				else
				{
					// No, set to pending for event later
					m_successLoadPending = true;
				}
			}
			else
			{
				// Not configured
				if (m_listener != null)
				{
					Log.d(CLASS_TAG, "loadSuccessAd: not configured");
					m_listener.successVideoUnavailable(this);
				}
			}
		}
	}


	//////////
	//
	// Shows a success ad which was previously ready. You must get a notification of showSuccessAd from the FGLReceiver.
	//
	@Override
	public void showSuccessAd(Activity activity, final String tag)
	{
		// Success, thread-safe once
		synchronized(FGLReceiver.mSync)
		{		
			// Shows only when configured, the zone state is known, and the zone was last reported
			// available. In every other case the caller gets successVideoFailed and no dialog
			// appears.
			if (m_zoneId != null && m_configured && m_zoneAvailabilityKnown && m_videoAvailable)
			{
				// The video was available, which for Adcolony means it is ready for our use
				final Activity
					finalActivity = activity;

				try
				{
					Log.d(CLASS_TAG, "showSuccessAd: video ad ready");
					AdsorbUtils.showRewardedAdDialog
					(
						finalActivity,
						m_strSuccessAchievement,
						"Want " + m_strSuccessReward + "? Watch a short video and it is yours.",
						"Ok",
						// Positive
						new Runnable()
						{
							public void run()
							{
								// The user clicked OK
								// Success, thread-safe once
								synchronized(FGLReceiver.mSync)
								{		
									try
									{
										// Show the ad
										Log.d(CLASS_TAG, "showSuccessAd: show video ad now");
										m_showingAs = ChannelType.Success;
										// Allows exactly one reward grant for this show. The flag
										// must be reset before ad.show() so that the V4VC callback
										// can grant the reward.
										m_rewardReported = false;
										m_videoStarted = false;

										// tracker events
										AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_present", tag);

										final AdColonyV4VCAd
											ad = (new AdColonyV4VCAd(AdcolonyRewardNetwork.this.m_zoneId)).withListener
											(
												new AdColonyAdListener()
												{
													// AdColony launched!
													@Override
													public void onAdColonyAdStarted(AdColonyAd ad)
													{
														Log.v(CLASS_TAG, "onAdColonyAdStarted");
														// This synchronizes on the anonymous
														// AdColonyAdListener, not on the network object.
														// Each ad has its own lock, so the lock does not
														// order these callbacks with the network's other
														// state.
														synchronized(this)
														{
															// m_videoStarted is set to true here and in the
															// not-shown path, and is set back to false when
															// each show begins.
															if (m_listener != null && !m_videoStarted)
															{
																m_videoStarted = true;
															}
														}
													}

													// The attempt has completed
													@Override
													public void onAdColonyAdAttemptFinished(AdColonyAd ad)
													{
														if (ad.shown())
														{
															Log.v(CLASS_TAG, "onAdColonyAdAttemptFinished (shown)");
															synchronized(this)
															{														
																if (m_listener != null)
																{
																	m_listener.successVideoDismissed(AdcolonyRewardNetwork.this);
																	
																	//add mediation call
																	AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
																}
															}
														}
														else
														{
															Log.v(CLASS_TAG, "onAdColonyAdAttemptFinished (not shown)");
															synchronized(this)
															{
																if (m_listener != null)
																{
																	// fire notification of diff events, depending on whether the video started
																	if (!m_videoStarted)
																	{
																		m_videoStarted = true;
	
																		m_listener.successVideoFailed(AdcolonyRewardNetwork.this);
																		
																		//mediation call
																		AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Failed to show");
																	}
																	else
																	{
																		// The video did actually play, so send this notification instead
																		m_rewardReported = true;
																		m_listener.successVideoDismissed(AdcolonyRewardNetwork.this);
																		
																		//mediation call
																		AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
																	}
																}
															}
														}
													}
												}
											);	// end withListener
										ad.show();
									}
									catch (Exception ex)
									{
										Log.d(CLASS_TAG, "showSuccessAd: exception attempting to show video");
										if (m_listener != null) m_listener.successVideoFailed(AdcolonyRewardNetwork.this);
									}
								}
							}
							// end Positive
						},
						
						// Negative
						new Runnable()
						{
							public void run()
							{
								// User declined the offer
								Log.e(CLASS_TAG, "user opted out");
								// Declining the dialog is reported as a failed show, not as a
								// dismissal.
								if (m_listener != null) m_listener.successVideoFailed(AdcolonyRewardNetwork.this);
							}
						},
						m_successVideoUsesGameGUI
					);
				}
				catch (Exception ex)
				{
					Log.e(CLASS_TAG, "exception in showSuccessAd: " + ex.toString());
					if (m_listener != null) m_listener.successVideoFailed(AdcolonyRewardNetwork.this);
				}
			}
			else
			{
				// The video did not become available
				Log.d(CLASS_TAG, "showSuccessAd: video ad unavailable");
				if (m_listener != null) m_listener.successVideoFailed(AdcolonyRewardNetwork.this);
			}
		}
	}	// end showSuccessAd()


	//////////
	//
	// Loads a helper ad for the ad network, with the requested rewarding before you view the ad itself.
	// An example would be:  Wow this game hard.  Watch a video and earn 5 hint coins!
	//
	@Override
	public void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean bVideoUsesGameGUI)
	{
		// Success, thread-safe once
		synchronized(FGLReceiver.mSync)
		{
			if (m_configured)
			{
				// Store achievements and reward for possible showing later
				m_strHelperCaption = strCaption;
				if (m_strHelperCaption == null) m_strHelperCaption = "";
				m_strHelperEnticeText = strEnticeText;
				if (m_strHelperEnticeText == null) m_strHelperEnticeText = "";
				m_strHelperReward = strReward;
				if (m_strHelperReward == null) m_strHelperReward = "";
				m_strHelperButtonLabel = strButtonLabel;
				if (m_strHelperButtonLabel == null) m_strHelperButtonLabel = "";
				m_helperVideoUsesGameGUI = bVideoUsesGameGUI;

				// Impression tracker
				m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded", name());
				
				// Is our state known yet?
				if (m_zoneAvailabilityKnown)
				{
					// Yes, fire the corresponding event
					m_helperLoadPending = false;
					if (m_videoAvailable)
					{
						// Video became available
						if (m_listener != null) m_listener.helperVideoReady(this);
					}
					else
					{
						// Video did not become available
						if (m_listener != null) m_listener.helperVideoUnavailable(this);
						
						// Added mediation call
						AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
					}
				}
				else
				{
					// No, set to pending for event later
					m_helperLoadPending = true;
				}
			}
			else
			{
				// Not configured
				if (m_listener != null)
				{
					Log.d(CLASS_TAG, "loadHelperAd: not configured");
					m_listener.helperVideoUnavailable(this);
				}
			}
		}
	}


	//////////
	//
	// Shows a helper ad for the ad network, with the requested rewarding before you view the ad itself.
	//
	@Override
	public void showHelperAd(Activity activity, final String tag)
	{
		// Success, thread-safe once
		synchronized(FGLReceiver.mSync)
		{
			if (m_zoneId != null && m_configured && m_zoneAvailabilityKnown && m_videoAvailable)
			{
				// The video was available, which for Adcolony means it is ready for our use
				final Activity
					finalActivity = activity;

				try
				{
					Log.d(CLASS_TAG, "showHelperAd: video ad ready");
					AdsorbUtils.showRewardedAdDialog
					(
						finalActivity,
						m_strHelperCaption,
						"Watch a short video and get " + m_strHelperReward + "!",
						m_strHelperButtonLabel,
						new Runnable()
						{
							public void run()
							{
								// Success, thread-safe once
								synchronized(FGLReceiver.mSync)
								{
									try
									{
										// Show the ad
										Log.d(CLASS_TAG, "showHelperAd: show video ad now");
										m_showingAs = ChannelType.Helper;
										m_rewardReported = false;
										m_videoStarted = false;

										// tracker events
										AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_present", tag);

										final AdColonyV4VCAd
											ad = (new AdColonyV4VCAd(AdcolonyRewardNetwork.this.m_zoneId)).withListener
											(
												new AdColonyAdListener()
												{
													// AdColony launched!
													@Override
													public void onAdColonyAdStarted(AdColonyAd ad)
													{
														Log.v(CLASS_TAG, "onAdColonyAdStarted");
														synchronized(this)
														{												
															if (m_listener != null && !m_videoStarted)
															{
																m_videoStarted = true;
															}
														}
													}

													// The attempt has completed
													@Override
													public void onAdColonyAdAttemptFinished(AdColonyAd ad)
													{
														if (ad.shown())
														{
															Log.v(CLASS_TAG, "onAdColonyAdAttemptFinished (shown)");
															synchronized(this)
															{														
																if (m_listener != null)
																{
																	m_listener.helperVideoDismissed(AdcolonyRewardNetwork.this);

																	// mediation call
																	AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
																}
															}
														}
														else
														{
															Log.v(CLASS_TAG, "onAdColonyAdAttemptFinished (not shown)");
															synchronized(this)
															{
																if (m_listener != null)
																{
																	// fire notification of diff events, depending on whether the video started
																	if (!m_videoStarted)
																	{
																		m_videoStarted = true;

																		m_listener.helperVideoFailed(AdcolonyRewardNetwork.this);
																		
																		//mediation call
																		AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Failed to show");
																	}
																	else
																	{
																		// Blocks any later reward for this helper show,
																		// because the video started but ended without being
																		// shown.
																		m_rewardReported = true;
																		m_listener.helperVideoDismissed(AdcolonyRewardNetwork.this);
																		
																		//mediation call
																		AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
																	}
																}
															}
														}
													}
												}
											);	// end withListener
										ad.show();
									}
									catch (Exception ex)
									{
										Log.d(CLASS_TAG, "showHelperAd: exception attempting to show video: " + ex.toString());
										if (m_listener != null) m_listener.helperVideoFailed(AdcolonyRewardNetwork.this);
									}
								}
							}
						},
						new Runnable()
						{
							public void run()
							{
								// User declined the offer
								Log.e(CLASS_TAG, "user opted out");
								if (m_listener != null) m_listener.helperVideoFailed(AdcolonyRewardNetwork.this);
							}
						},
						m_helperVideoUsesGameGUI
					);
				}
				catch (Exception ex)
				{
					Log.e(CLASS_TAG, "exception in showHelperAd: " + ex.toString());
					if (m_listener != null) m_listener.helperVideoFailed(AdcolonyRewardNetwork.this);
				}
			}
			else
			{
				// The video did not become available
				Log.d(CLASS_TAG, "showHelperAd: video ad unavailable");
				if (m_listener != null) m_listener.helperVideoFailed(AdcolonyRewardNetwork.this);
			}
		}
	}  // end showHelperAd()


	//////////
	//
	// Loads a neutral ad for the ad network.
	//
	@Override
	public void loadNeutralAd(Activity activity, String strCaption, String strBody, boolean bVideoUsesGameGUI)
	{
		// Success, thread-safe once
		synchronized(FGLReceiver.mSync)
		{
			if (m_configured)
			{
				// Store achievements and reward for possible showing later
				m_strNeutralCaption = strCaption;
				if (m_strNeutralCaption == null) m_strNeutralCaption = "";
				m_strNeutralBody = strBody;
				if (m_strNeutralBody == null) m_strNeutralBody = "";
				m_neutralVideoUsesGameGUI = bVideoUsesGameGUI;

				m_neutralImpressionTracker = AdsorbEvent.logImpression("rewarded", name());
				
				// Is our state known yet?
				if (m_zoneAvailabilityKnown)
				{
					// Yes, fire the corresponding event
					m_neutralLoadPending = false;
					if (m_videoAvailable)
					{
						// Video became available
						if (m_listener != null) m_listener.neutralVideoReady(this);
					}
					else
					{
						// Video did not become available
						if (m_listener != null) m_listener.neutralVideoUnavailable(this);
						
						//Added mediation call
						AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
					}
				}
				else
				{
					// No, set to pending for event later
					m_neutralLoadPending = true;
				}
			}
			else
			{
				// Not configured
				if (m_listener != null)
				{
					Log.d(CLASS_TAG, "loadNeutralAd: not configured");
					m_listener.neutralVideoUnavailable(this);
				}
			}
		}
	}


	//////////
	//
	// Shows a neutral ad for the ad network.
	//
	@Override
	public void showNeutralAd(Activity activity, final String tag)
	{
		// Success, thread-safe once
		synchronized(FGLReceiver.mSync)
		{
			if (m_zoneId != null && m_configured && m_zoneAvailabilityKnown && m_videoAvailable)
			{
				// The video was available, which for Adcolony means it is ready for our use
				final Activity
					finalActivity = activity;

				try
				{
					Log.d(CLASS_TAG, "showNeutralAd: video ad ready");
					// Neutral uses the caller's caption and body unchanged, with a fixed "Ok"
					// button.
					AdsorbUtils.showRewardedAdDialog
					(
						finalActivity,
						m_strNeutralCaption,
						m_strNeutralBody,
						"Ok",
						new Runnable()
						{
							public void run()
							{
								// Success, thread-safe once
								synchronized(FGLReceiver.mSync)
								{
									try
									{
										// Show the ad
										Log.d(CLASS_TAG, "showNeutralAd: show video ad now");
										m_showingAs = ChannelType.Neutral;
										m_rewardReported = false;
										m_videoStarted = false;

										// tracker events
										AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_present", tag);

										final AdColonyV4VCAd
											ad = (new AdColonyV4VCAd(AdcolonyRewardNetwork.this.m_zoneId)).withListener
											(
												new AdColonyAdListener()
												{
													// AdColony launched!
													@Override
													public void onAdColonyAdStarted(AdColonyAd ad)
													{
														Log.v(CLASS_TAG, "onAdColonyAdStarted");
														synchronized(this)
														{
															if (m_listener != null && !m_videoStarted)
															{
																m_videoStarted = true;
															}
														}
													}

													// The attempt has completed
													@Override
													public void onAdColonyAdAttemptFinished(AdColonyAd ad)
													{
														if (ad.shown())
														{
															Log.v(CLASS_TAG, "onAdColonyAdAttemptFinished (shown)");
															synchronized(this)
															{														
																if (m_listener != null)
																{
																	m_listener.neutralVideoDismissed(AdcolonyRewardNetwork.this);
																
																	//mediation event call
																	AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
																}
															}
														}
														else
														{
															Log.v(CLASS_TAG, "onAdColonyAdAttemptFinished (not shown)");
															synchronized(this)
															{
																if (m_listener != null)
																{
																	// fire notification of diff events, depending on whether the video started
																	if (!m_videoStarted)
																	{
																		m_videoStarted = true;

																		m_listener.neutralVideoFailed(AdcolonyRewardNetwork.this);
																	
																		//mediation call
																		AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Failed to show");
																	}
																	else
																	{
																		// Blocks any later reward for this neutral show,
																		// because the video started but ended without being
																		// shown.
																		m_rewardReported = true;
																		m_listener.neutralVideoDismissed(AdcolonyRewardNetwork.this);
																	
																		//mediation call
																		AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
																	}
																}
															}
														}
													}
												}
											);	// end withListener
										ad.show();
									}
									catch (Exception ex)
									{
										Log.d(CLASS_TAG, "showNeutralAd: exception attempting to show video: " + ex.toString());
										if (m_listener != null) m_listener.neutralVideoFailed(AdcolonyRewardNetwork.this);
									}
								}
							}
						},
						new Runnable()
						{
							public void run()
							{
								// User declined the offer
								Log.e(CLASS_TAG, "user opted out");
								if (m_listener != null) m_listener.neutralVideoFailed(AdcolonyRewardNetwork.this);
							}
						},
						m_neutralVideoUsesGameGUI
					);
				}
				catch (Exception ex)
				{
					Log.e(CLASS_TAG, "exception in showNeutralAd: " + ex.toString());
					if (m_listener != null) m_listener.neutralVideoFailed(AdcolonyRewardNetwork.this);
				}
			}
			else
			{
				// The video did not become available
				Log.d(CLASS_TAG, "showNeutralAd: video ad unavailable");
				if (m_listener != null) m_listener.neutralVideoFailed(AdcolonyRewardNetwork.this);
			}
		}
	}	// end showNeutralAd
}
