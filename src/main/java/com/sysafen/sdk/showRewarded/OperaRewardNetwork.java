/*
 * Adapts the AdOpera rewarded-video service to the RewardNetwork interface for three channels:
 * success, helper and neutral. onCreate starts AdOpera only when that class exists and reports
 * itself needed, registers callbacks that cache whether an ad is available, and prefetches one.
 * Each load call stores dialog text and a GUI flag and starts an impression tracker. If
 * availability is already known it answers ready or unavailable at once; otherwise it marks the
 * channel pending until the first availability callback flushes it. Each show call opens a
 * confirmation dialog and, on accept, records the showing channel in m_showingAs so that grant,
 * dismissal and availability-loss callbacks reach that channel's listener methods, all under
 * FGLReceiver.mSync.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.sysafen.sdk.showAd.AdOpera;

public class OperaRewardNetwork implements RewardNetwork
{
	private static final String CLASS_TAG = "FGLSDK::OperaRewardNetwork";

	// Strings
	String m_strSuccessAchievement;
	/**
	 * Inserted into the success dialog body, which becomes "Want <reward>? Watch a short video and
	 * it is yours."; m_strSuccessAchievement is the dialog title.
	 */
	String m_strSuccessReward;
	/**
	 * Returned by tags(Success); nothing in this class assigns it after construction.
	 */
	String m_successTags = "short";

	/**
	 * Helper dialog title; m_strHelperReward goes into the body text and m_strHelperButtonLabel
	 * labels the accept button.
	 */
	String m_strHelperCaption;
	String m_strHelperEnticeText;
	String m_strHelperReward;
	String m_strHelperButtonLabel;
	String m_helperTags = "short";

	/**
	 * Neutral dialog title and body, passed to the dialog verbatim.
	 */
	String m_strNeutralCaption;
	String m_strNeutralBody;
	String m_neutralTags = "short";

	// State
	boolean m_configured;
	/**
	 * Stored by the matching load call; providesGUI returns its negation and the show call passes
	 * it as the dialog's last argument.
	 */
	boolean m_successVideoUsesGameGUI;
	boolean m_helperVideoUsesGameGUI;
	boolean m_neutralVideoUsesGameGUI;
	/**
	 * Set only after init, listener registration and prefetch all finish without an exception;
	 * every show call requires it.
	 */
	boolean m_ready;
	Activity m_activity;
	RewardNetworkListener m_listener;

	/**
	 * Stays false until AdOpera's first availability callback. While false, load calls cannot
	 * answer and set their pending flag instead.
	 */
	boolean m_interstitialStateKnown;
	/**
	 * One pending flag per channel; each is cleared either by the next load once the state is
	 * known or by the first availability report.
	 */
	boolean m_successLoadPending;
	boolean m_helperLoadPending;
	boolean m_neutralLoadPending;
	/**
	 * Last availability AdOpera reported; it only means something once m_interstitialStateKnown is
	 * true.
	 */
	boolean m_interstitialReady;

	/**
	 * Replaced on every load of its channel, so later events for that channel are logged against
	 * the newest tracker.
	 */
	ImpressionTracker m_successImpressionTracker = null;
	ImpressionTracker m_helperImpressionTracker = null;
	ImpressionTracker m_neutralImpressionTracker = null;

	/**
	 * Set just before AdOpera.showRewardedAd and reset to None on dismissal; while it is None, the
	 * grant, dismiss and availability-loss callbacks match no channel and notify no listener.
	 */
	ChannelType m_showingAs = ChannelType.None;

	@Override
	public String name()
	{
		return "opera";
	}

	@Override
	public String type(ChannelType channel)
	{
		return "video";
	}

	/**
	 * Returns the negation of the channel's useGameGUI flag; any channel other than Neutral or
	 * Helper, None included, reads the success flag. Example: loadHelperAd(..., true) makes
	 * providesGUI(Helper) return false.
	 */
	@Override
	public boolean providesGUI(ChannelType channel)
	{
		boolean bNeedsGUI;

		if (channel == ChannelType.Neutral)
		{
			bNeedsGUI = !m_neutralVideoUsesGameGUI;
		}
		else if (channel == ChannelType.Helper)
		{
			bNeedsGUI = !m_helperVideoUsesGameGUI;
		}
		else
		{
			bNeedsGUI = !m_successVideoUsesGameGUI;
		}

		return bNeedsGUI;
	}

	/**
	 * Channels other than the three named ones, such as None, get the empty string.
	 */
	@Override
	public String tags(ChannelType channel)
	{
		String tagsResult = "";
		if (channel == ChannelType.Success)
		{
			tagsResult = m_successTags;
		}
		else if (channel == ChannelType.Helper)
		{
			tagsResult = m_helperTags;
		}
		else if (channel == ChannelType.Neutral)
		{
			tagsResult = m_neutralTags;
		}
		return tagsResult;
	}

	@Override
	public void onCreate(Activity activity)
	{
		Log.d(CLASS_TAG, "onCreate");

		// for this network to be used the Opera class must exist in the build and be loaded
		if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera"))
		{
			// test if Opera is needed
			if (AdOpera.isNeeded(activity))
			{
				// Set before the try block, so a failure inside it leaves the network configured
				// but not ready: loads still proceed, but every show reports failure.
				m_activity = activity;
				m_configured = true;

				try
				{
					Log.d(CLASS_TAG, "initialize Opera for rewarded videos");
					AdOpera.init(activity);

					AdOpera.setRewardedListener(new AdOpera.RewardedListener()
					{
						@Override
						public void onAdAvailabilityChanged(boolean isAvailable)
						{
							// The ready path takes the lock inside reportInterstitialAsReady,
							// which also answers any loads that were waiting.
							if (isAvailable)
							{
								Log.d(CLASS_TAG, "rewarded ad is available");
								reportInterstitialAsReady();
							}
							else
							{
								Log.d(CLASS_TAG, "rewarded ad not available");

								synchronized (FGLReceiver.mSync)
								{
									// A drop in availability while a channel is showing counts as
									// a display failure for that channel. It always updates the
									// cached ready state and flushes pending loads. m_showingAs
									// returns to None once the shown ad is dismissed.
									switch (m_showingAs)
									{
										case Success:
											if(m_listener != null) m_listener.successVideoFailed(OperaRewardNetwork.this);
											AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
											break;
										case Helper:
											if(m_listener != null) m_listener.helperVideoFailed(OperaRewardNetwork.this);
											AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
											break;
										case Neutral:
											if(m_listener != null) m_listener.neutralVideoFailed(OperaRewardNetwork.this);
											AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
											break;
										default:
											break;
									}
									// Runs even when no channel is showing; the nested
									// synchronized block is harmless because Java monitors are
									// reentrant on the same thread.
									reportInterstitialAsUnavailable();
								}
							}
						}

						@Override
						public void onRewardGranted()
						{
							Log.d(CLASS_TAG, "grant reward");

							// Every grant that matches a channel reports the same fixed 0.05 ad
							// income; a grant while m_showingAs is None reports nothing.
							synchronized (FGLReceiver.mSync)
							{
								switch (m_showingAs)
								{
									case Success:
										if(m_listener != null) m_listener.successVideoRewardGranted(OperaRewardNetwork.this);
										AdsorbEvent.logEvent(m_successImpressionTracker, "reward_grant");
										PurchaseManager.reportAdIncome(m_activity, 0.05);
										break;
									case Helper:
										if(m_listener != null) m_listener.helperVideoRewardGranted(OperaRewardNetwork.this);
										AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_grant");
										PurchaseManager.reportAdIncome(m_activity, 0.05);
										break;
									case Neutral:
										if(m_listener != null) m_listener.neutralVideoRewardGranted(OperaRewardNetwork.this);
										AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_grant");
										PurchaseManager.reportAdIncome(m_activity, 0.05);
										break;
									default:
										break;
								}
							}
						}

						@Override
						public void onAdDismissed()
						{
							Log.d(CLASS_TAG, "ad dismissed");

							// The success event is logged before the listener hears of the
							// dismissal, and m_showingAs is cleared last so that later callbacks
							// no longer reach this channel.
							synchronized (FGLReceiver.mSync)
							{
								switch (m_showingAs)
								{
									case Success:
										AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
										if(m_listener != null) m_listener.successVideoDismissed(OperaRewardNetwork.this);
										break;
									case Helper:
										AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
										if(m_listener != null) m_listener.helperVideoDismissed(OperaRewardNetwork.this);
										break;
									case Neutral:
										AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
										if(m_listener != null) m_listener.neutralVideoDismissed(OperaRewardNetwork.this);
										break;
									default:
										break;
								}
								m_showingAs = ChannelType.None;
							}
						}
					});

					// pre-fetch a rewarded ad at launch time
					AdOpera.fetchRewardedAd();

					// Placed after the fetch, so an exception from init, listener setup or fetch
					// skips this assignment and leaves m_ready false.
					synchronized (FGLReceiver.mSync)
					{
						m_ready = true;
						Log.d(CLASS_TAG, "Opera rewarded ads ready");
					}
				}
				catch (Exception e)
				{
					// The exception is logged and swallowed; m_configured and m_activity keep the
					// values set above.
					Log.d(CLASS_TAG, "exception while initializing Opera for rewarded ads: " + e.toString());
				}
			}
		}
	}

	/**
	 * No lifecycle work is needed; AdOpera is initialized once in onCreate.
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
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		Log.d(CLASS_TAG, "onActivityResult");
	}

	/**
	 * Returning false leaves the back press unhandled by this network.
	 */
	@Override
	public boolean onBackPressed(Activity activity)
	{
		Log.d(CLASS_TAG, "onBackPressed");
		return false;
	}

	/**
	 * Not synchronized. Every callback path that reaches the listener checks it for null except
	 * the show-failure branches.
	 */
	@Override
	public void setListener(RewardNetworkListener listener)
	{
		m_listener = listener;
	}

	/**
	 * Null strings are stored as "" so the dialog text built at show time never contains "null".
	 */
	@Override
	public void loadSuccessAd(Activity activity, String strAchievement, String strReward, boolean useGameGUI)
	{
		synchronized (FGLReceiver.mSync)
		{
			// m_activity is assigned together with m_configured in onCreate, so both are set only
			// after the class check and isNeeded passed.
			if (m_configured && m_activity != null)
			{
				m_strSuccessAchievement = strAchievement;
				if (m_strSuccessAchievement == null)
				{
					m_strSuccessAchievement = "";
				}

				m_strSuccessReward = strReward;
				if (m_strSuccessReward == null)
				{
					m_strSuccessReward = "";
				}
				m_successVideoUsesGameGUI = useGameGUI;
				// A fresh tracker is started on each load, before the availability check, so even
				// an immediate "Unavailable" result is logged against it.
				m_successImpressionTracker = AdsorbEvent.logImpression("rewarded", this.name());
				// Once availability is known the caller gets an answer at once and any earlier
				// pending request for this channel is cancelled.
				if (m_interstitialStateKnown)
				{
					m_successLoadPending = false;
					if (m_interstitialReady)
					{
						Log.d(CLASS_TAG, "loadSuccessAd: video ready");
						if(m_listener != null) m_listener.successVideoReady(this);
					}
					else
					{
						Log.d(CLASS_TAG, "loadSuccessAd: video not ready");
						if(m_listener != null) m_listener.successVideoUnavailable(this);
						AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
					}
				}
				else
				{
					Log.d(CLASS_TAG, "wait on service to load success video");
					// The answer is deferred to reportInterstitialAsReady or
					// reportInterstitialAsUnavailable, whichever AdOpera triggers first.
					m_successLoadPending = true;
				}
			}
			else
			{
				// With no listener nothing happens in this branch, and no impression tracker is
				// created.
				if(m_listener != null)
				{
					Log.d(CLASS_TAG, "loadSuccessAd: not configured");
					m_listener.successVideoUnavailable(this);
				}
			}
		}
	}

	@Override
	public void showSuccessAd(final Activity activity, final String tag)
	{
		synchronized (FGLReceiver.mSync)
		{
			// All four conditions must hold; a null activity, a failed init or a last-known
			// unavailable state all end in successVideoFailed below.
			if (m_ready && m_interstitialStateKnown && m_interstitialReady && activity != null)
			{
				// The dialog's first Runnable runs when the user accepts and the second when they
				// decline.
				AdsorbUtils.showRewardedAdDialog(
					activity,
					m_strSuccessAchievement,
					"Want " + m_strSuccessReward + "? Watch a short video and it is yours.",
					"Ok",
					new Runnable()
					{
						public void run()
						{
							synchronized (FGLReceiver.mSync)
							{
								try
								{
									AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_present", tag);

									// Set before the show call so that callbacks AdOpera fires
									// during or after the show are routed to the success channel.
									m_showingAs = ChannelType.Success;
									boolean bSuccess = AdOpera.showRewardedAd(activity);
									if (!bSuccess)
									{
										m_listener.successVideoFailed(OperaRewardNetwork.this);
									}
								}
								catch (Exception e)
								{
									Log.d(CLASS_TAG, "showSuccessAd: exception attempting to show video: " + e.toString());
									if(m_listener != null) m_listener.successVideoFailed(OperaRewardNetwork.this);
								}
							}
						}
					},
					new Runnable()
					{
						// Declining reports a failure to the listener but logs no tracker event.
						public void run()
						{
							Log.e(CLASS_TAG, "user opted out");
							if (m_listener != null) m_listener.successVideoFailed(OperaRewardNetwork.this);
						}
					},
					m_successVideoUsesGameGUI
				);
			}
			else
			{
				// The message covers every failed precondition, not only a missing configuration.
				Log.d(CLASS_TAG, "showSuccessAd: not configured");
				if(m_listener != null) m_listener.successVideoFailed(this);
			}
		}
	}

	/**
	 * All four texts are normalized from null to "" in the same way as the success texts.
	 */
	@Override
	public void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean useGameGUI)
	{
		synchronized (FGLReceiver.mSync)
		{
			if (m_configured && m_activity != null)
			{
				m_strHelperCaption = strCaption;
				if (m_strHelperCaption == null)
				{
					m_strHelperCaption = "";
				}

				m_strHelperEnticeText = strEnticeText;
				if (m_strHelperEnticeText == null)
				{
					m_strHelperEnticeText = "";
				}

				m_strHelperReward = strReward;
				if (m_strHelperReward == null)
				{
					m_strHelperReward = "";
				}

				m_strHelperButtonLabel = strButtonLabel;
				if (m_strHelperButtonLabel == null)
				{
					m_strHelperButtonLabel = "";
				}
				m_helperVideoUsesGameGUI = useGameGUI;
				m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded", this.name());

				if (m_interstitialStateKnown)
				{
					m_helperLoadPending = false;
					if (m_interstitialReady)
					{
						Log.d(CLASS_TAG, "loadHelperAd: video ready");
						if(m_listener != null) m_listener.helperVideoReady(this);
					}
					else
					{
						Log.d(CLASS_TAG, "loadHelperAd: video not ready");
						if(m_listener != null) m_listener.helperVideoUnavailable(this);
						AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
					}
				}
				else
				{
					Log.d(CLASS_TAG, "wait on service to load helper video");
					m_helperLoadPending = true;
				}
			}
			else
			{
				if(m_listener != null)
				{
					Log.d(CLASS_TAG, "loadHelperAd: not configured");
					m_listener.helperVideoUnavailable(this);
				}
			}
		}
	}

	@Override
	public void showHelperAd(final Activity activity, final String tag)
	{
		synchronized (FGLReceiver.mSync)
		{
			if (m_ready && m_interstitialStateKnown && m_interstitialReady && activity != null)
			{
				// Example: with reward "3 hints" the body reads "Watch a short video and get 3
				// hints!", and the accept button shows the label given at load time.
				AdsorbUtils.showRewardedAdDialog(
					activity,
					m_strHelperCaption,
					"Watch a short video and get " + m_strHelperReward + "!",
					m_strHelperButtonLabel,
					new Runnable()
					{
						public void run()
						{
							synchronized (FGLReceiver.mSync)
							{
								try
								{
									AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_present", tag);

									// Must precede showRewardedAd for the same routing reason as
									// in the success channel.
									m_showingAs = ChannelType.Helper;
									boolean bSuccess = AdOpera.showRewardedAd(activity);
									if (!bSuccess)
									{
										m_listener.helperVideoFailed(OperaRewardNetwork.this);
									}
								}
								catch (Exception e)
								{
									Log.d(CLASS_TAG, "showHelperAd: exception attempting to show video: " + e.toString());
									if(m_listener != null) m_listener.helperVideoFailed(OperaRewardNetwork.this);
								}
							}
						}
					},
					new Runnable()
					{
						public void run()
						{
							Log.e(CLASS_TAG, "user opted out");
							if (m_listener != null) m_listener.helperVideoFailed(OperaRewardNetwork.this);
						}
					},
					m_helperVideoUsesGameGUI
				);
			}
			else
			{
				Log.d(CLASS_TAG, "showHelperAd: not configured");
				if(m_listener != null) m_listener.helperVideoFailed(this);
			}
		}
	}

	/**
	 * Only a caption and a body are kept; the body is shown as given, without a template.
	 */
	@Override
	public void loadNeutralAd(Activity activity, String strCaption, String strBody, boolean useGameGUI)
	{
		synchronized (FGLReceiver.mSync)
		{
			if (m_configured && m_activity != null)
			{
				m_strNeutralCaption = strCaption;
				if (m_strNeutralCaption == null)
				{
					m_strNeutralCaption = "";
				}

				m_strNeutralBody = strBody;
				if (m_strNeutralBody == null)
				{
					m_strNeutralBody = "";
				}

				m_neutralVideoUsesGameGUI = useGameGUI;
				m_neutralImpressionTracker = AdsorbEvent.logImpression("rewarded", this.name());

				if (m_interstitialStateKnown)
				{
					m_neutralLoadPending = false;
					if (m_interstitialReady)
					{
						Log.d(CLASS_TAG, "loadNeutralAd: video ready");
						if(m_listener != null) m_listener.neutralVideoReady(this);
					}
					else
					{
						Log.d(CLASS_TAG, "loadNeutralAd: video not ready");
						if(m_listener != null) m_listener.neutralVideoUnavailable(this);
						AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
					}
				}
				else
				{
					Log.d(CLASS_TAG, "wait on service to load neutral video");
					m_neutralLoadPending = true;
				}
			}
			else
			{
				if(m_listener != null)
				{
					Log.d(CLASS_TAG, "loadNeutralAd: not configured");
					m_listener.neutralVideoUnavailable(this);
				}
			}
		}
	}

	@Override
	public void showNeutralAd(final Activity activity, final String tag)
	{
		synchronized (FGLReceiver.mSync)
		{
			if (m_ready && m_interstitialStateKnown && m_interstitialReady && activity != null)
			{
				// Unlike the helper dialog, the accept button here is always "Ok".
				AdsorbUtils.showRewardedAdDialog(
					activity,
					m_strNeutralCaption,
					m_strNeutralBody,
					"Ok",
					new Runnable()
					{
						public void run()
						{
							synchronized (FGLReceiver.mSync)
							{
								try
								{
									AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_present", tag);

									// Routes the following AdOpera callbacks to the neutral
									// listener methods.
									m_showingAs = ChannelType.Neutral;
									boolean bSuccess = AdOpera.showRewardedAd(activity);
									if (!bSuccess)
									{
										m_listener.neutralVideoFailed(OperaRewardNetwork.this);
									}
								}
								catch (Exception e)
								{
									Log.d(CLASS_TAG, "showNeutralAd: exception attempting to show video: " + e.toString());
									if(m_listener != null) m_listener.neutralVideoFailed(OperaRewardNetwork.this);
								}
							}
						}
					},
					new Runnable()
					{
						public void run()
						{
							Log.e(CLASS_TAG, "user opted out");
							if (m_listener != null) m_listener.neutralVideoFailed(OperaRewardNetwork.this);
						}
					},
					m_neutralVideoUsesGameGUI
				);
			}
			else
			{
				Log.d(CLASS_TAG, "showNeutralAd: not configured");
				if(m_listener != null) m_listener.neutralVideoFailed(this);
			}
		}
	}

	//-----------------------------------------------------------------------
	// Internal member functions
	//-----------------------------------------------------------------------

	void reportInterstitialAsReady()
	{
		// Marks the state known and available, then answers each channel that has a pending load
		// once, clearing its flag so the answer is never repeated.
		synchronized (FGLReceiver.mSync)
		{
			m_interstitialStateKnown = true;
			m_interstitialReady = true;

			if (m_successLoadPending)
			{
				Log.d(CLASS_TAG, "dispatch pending event: success video ready");
				m_successLoadPending = false;
				if(m_listener != null) m_listener.successVideoReady(this);
			}

			if (m_helperLoadPending)
			{
				Log.d(CLASS_TAG, "dispatch pending event: helper video ready");
				m_helperLoadPending = false;
				if(m_listener != null) m_listener.helperVideoReady(this);
			}

			if (m_neutralLoadPending)
			{
				Log.d(CLASS_TAG, "dispatch pending event: neutral video ready");
				m_neutralLoadPending = false;
				if(m_listener != null) m_listener.neutralVideoReady(this);
			}
		}
	}

	/**
	 * Marks the state known and unavailable, then reports each pending channel unavailable and
	 * logs a fail event on its tracker, which the ready path does not.
	 */
	void reportInterstitialAsUnavailable()
	{
		synchronized (FGLReceiver.mSync)
		{
			m_interstitialStateKnown = true;
			m_interstitialReady = false;

			if (m_successLoadPending)
			{
				Log.d(CLASS_TAG, "dispatch pending event: success video unavailable");
				m_successLoadPending = false;
				if(m_listener != null) m_listener.successVideoUnavailable(this);
				// The success channel's fail event is named "reward_display_fail", matching the
				// name loadSuccessAd uses for the same case.
				AdsorbEvent.logEvent(m_successImpressionTracker,"reward_display_fail", "Unavailable");
			}
			if (m_helperLoadPending)
			{
				Log.d(CLASS_TAG, "dispatch pending event: helper video unavailable");
				m_helperLoadPending = false;
				if(m_listener != null) m_listener.helperVideoUnavailable(this);
				AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
			}
			if (m_neutralLoadPending)
			{
				Log.d(CLASS_TAG, "dispatch pending event: neutral video unavailable");
				m_neutralLoadPending = false;
				if(m_listener != null) m_listener.neutralVideoUnavailable(this);
				AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
			}
		}
	}
}
