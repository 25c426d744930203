/*
 * Adapts the AdUnity rewarded-video wrapper to the RewardNetwork interface, serving three channels
 * (success, helper, neutral) from one shared Unity ad. onCreate reads manifest meta-data and
 * registers with AdUnity only when an app id is present, rewarded mode is on and none of three
 * mediation flags is set. Its listener feeds availability changes into reportInterstitialAsReady
 * or reportInterstitialAsUnavailable. Load methods store each channel's dialog text and either
 * answer at once from the last known availability or park the request until the first availability
 * callback. Show methods open a confirmation dialog and, on accept, record the channel in
 * m_showingAs so completion and failure callbacks reach that channel's listener methods, with
 * shared state guarded by FGLReceiver.mSync.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.sysafen.sdk.showAd.AdUnity;

public class UnityRewardNetwork implements RewardNetwork {
	private final static String CLASS_TAG = "FGLSDK::UnityRewardNetwork";

	/**
	 * Assigned only when onCreate's configuration checks pass; every load method requires it to be
	 * non-null before doing any work.
	 */
	Activity m_activity;
	RewardNetworkListener m_listener;

	/**
	 * m_configured turns true once the manifest checks pass, even if AdUnity initialisation then
	 * throws, and load methods test it; m_ready turns true only after init and listener
	 * registration succeed, and show methods test that instead.
	 */
	boolean m_configured;
	boolean m_ready;

	String m_strSuccessAchievement;
	String m_strSuccessReward;
	boolean m_successVideoUsesGameGUI;

	String m_strHelperCaption;
	String m_strHelperEnticeText;
	String m_strHelperReward;
	String m_strHelperButtonLabel;
	boolean m_helperVideoUsesGameGUI;

	String m_strNeutralCaption;
	String m_strNeutralBody;
	boolean m_neutralVideoUsesGameGUI;

	/**
	 * m_interstitialStateKnown stays false until the first availability callback, and until then
	 * loads are parked in the pending flags below rather than answered; m_interstitialReady holds
	 * the latest availability and is shared by all three channels.
	 */
	boolean m_interstitialStateKnown;
	boolean m_interstitialReady;

	/**
	 * One flag per channel, set when a load arrived before availability was known; the two report
	 * methods clear each flag as they dispatch its deferred answer.
	 */
	boolean m_successLoadPending;
	boolean m_helperLoadPending;
	boolean m_neutralLoadPending;

	String m_successTags = "short";
	String m_helperTags = "short";
	String m_neutralTags = "short";

	/**
	 * Each load replaces its channel's tracker with a fresh impression, so later present, grant,
	 * success and fail events are logged against the most recent load of that channel.
	 */
	ImpressionTracker m_successImpressionTracker = null;
	ImpressionTracker m_helperImpressionTracker = null;
	ImpressionTracker m_neutralImpressionTracker = null;

	/**
	 * Channel currently on screen; set just before AdUnity.showRewardedAd and reset to None after
	 * completion, it decides which listener methods and trackers the Unity callbacks use.
	 */
	RewardNetwork.ChannelType m_showingAs = RewardNetwork.ChannelType.None;

	@Override
	public String name() {
		return "unity";
	}

	@Override
	public String type(ChannelType channel) {
		return "video";
	}

	@Override
	public boolean providesGUI(ChannelType channel) {
		// Success and None both fall to the last branch, so a None query reports the success
		// channel's setting; a channel provides its own GUI exactly when the game's GUI is not
		// used.
		if (channel == RewardNetwork.ChannelType.Neutral) {
			return !m_neutralVideoUsesGameGUI;
		} else if (channel == RewardNetwork.ChannelType.Helper) {
			return !m_helperVideoUsesGameGUI;
		} else {
			return !m_successVideoUsesGameGUI;
		}
	}

	@Override
	public String tags(ChannelType channel) {
		// Any channel other than the three named ones, such as None, maps to an empty string.
		return (channel == RewardNetwork.ChannelType.Success) ? m_successTags : ((channel == RewardNetwork.ChannelType.Helper) ? m_helperTags : ((channel == RewardNetwork.ChannelType.Neutral ? m_neutralTags : "")));
	}

	@Override
	public void onCreate(final Activity activity) {
		Log.d(CLASS_TAG, "onCreate");

		String appId = null;
		boolean isRewarded = false;
		boolean bHeyzapMediationEnabled = false;
		boolean bSupersonicMediationEnabled = false;
		boolean bAdApptrMediationEnabled = false;

		// Meta-data is fetched three times, each in its own try, so an exception in one read (for
		// example a null metaData bundle) leaves only that group at its defaults above.
		try {
			ApplicationInfo app = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			if (app.metaData.containsKey("fgl.unityads.app_id")) {
				appId = app.metaData.getString("fgl.unityads.app_id");
				// Bundle.getString yields null when the manifest value was parsed as an integer,
				// so the numeric form is read as a fallback; for example 12345 becomes "12345",
				// while 0 is treated as absent and leaves appId null.
				if (appId == null) {
					int nAppId = app.metaData.getInt("fgl.unityads.app_id", 0);
					if (nAppId != 0) {
						appId = Integer.toString(nAppId);
					}
				}
			}
		} catch (final Exception ignored) {
		}

		try {
			ApplicationInfo app = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			isRewarded = app.metaData.getBoolean("fgl.unityads.rewarded", false);
		} catch (final Exception ignored) {
		}

		try {
			ApplicationInfo app = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			bHeyzapMediationEnabled = app.metaData.getBoolean("fgl.heyzap.mediation", false);
			bSupersonicMediationEnabled = app.metaData.getBoolean("fgl.supersonic.mediation", false);
			bAdApptrMediationEnabled = app.metaData.getBoolean("fgl.adapptr.enabled", false);
		} catch (final Exception ignored) {
		}

		// All six conditions must hold; the doesClassExist check keeps the AdUnity calls below
		// from running when that class is not present. Otherwise the else chain only logs a
		// reason, testing the mediation flags in that order, and the network stays unconfigured so
		// loads answer unavailable.
		if (appId != null && isRewarded && !bHeyzapMediationEnabled && !bSupersonicMediationEnabled && !bAdApptrMediationEnabled && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdUnity")) {
			m_activity = activity;
			// Set before init, so an exception from AdUnity leaves m_configured true while m_ready
			// stays false.
			m_configured = true;

			try {
				Log.d(CLASS_TAG, "initialize Unity for rewarded videos");
				AdUnity.init(activity);

				AdUnity.setRewardedListener(new AdUnity.RewardedListener() {
					@Override
					public void onAdAvailabilityChanged(boolean isAvailable) {
						Log.d(CLASS_TAG, "onAdAvailabilityChanged, isAvailable: " + isAvailable);
						// Gaining availability needs no per-channel handling; it only resolves
						// parked loads and lets shows proceed.
						if (isAvailable) {
							Log.d(CLASS_TAG, "rewarded ad is available");

							reportInterstitialAsReady();
						} else {
							Log.d(CLASS_TAG, "rewarded ad not available");
							synchronized (FGLReceiver.mSync) {
								// Loss of availability is always recorded as the shared
								// ad-state change, so pending loads resolve as unavailable.
								// During a show it is also reported as a failure of the
								// channel being shown.
								switch (m_showingAs) {
									case Success:
										if (m_listener != null) {
											m_listener.successVideoFailed(UnityRewardNetwork.this);
										}
										// Logged on the tracker created by this channel's latest
										// load.
										AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
										break;
									case Helper:
										if (m_listener != null) {
											m_listener.helperVideoFailed(UnityRewardNetwork.this);
										}
										AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
										break;
									case Neutral:
										if (m_listener != null) {
											m_listener.neutralVideoFailed(UnityRewardNetwork.this);
										}
										AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
										break;
									default:
										break;
								}
								// Runs after the show failure is reported so parked loads are
								// resolved as well; the nested lock on mSync is allowed because
								// Java monitors are reentrant.
								reportInterstitialAsUnavailable();
							}

						}
					}

					@Override
					public void onAdCompleted(boolean grantReward) {
						Log.d(CLASS_TAG, "onAdCompleted, grantReward: " + grantReward);

						// Grant is dispatched before the dismissal below, so a listener sees the
						// reward and then the dismissal for the same show; with m_showingAs at
						// None nothing is granted or logged.
						if (grantReward) {
							synchronized (FGLReceiver.mSync) {
								switch (m_showingAs) {
									case Success:
										if (m_listener != null) {
											m_listener.successVideoRewardGranted(UnityRewardNetwork.this);
										}
										AdsorbEvent.logEvent(m_successImpressionTracker, "reward_grant");
										// Each granted reward also reports a fixed ad income
										// amount through PurchaseManager, using the activity
										// stored in onCreate.
										PurchaseManager.reportAdIncome(m_activity, 0.05);
										break;
									case Helper:
										if (m_listener != null) {
											m_listener.helperVideoRewardGranted(UnityRewardNetwork.this);
										}
										AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_grant");
										PurchaseManager.reportAdIncome(m_activity, 0.05);
										break;
									case Neutral:
										if (m_listener != null) {
											m_listener.neutralVideoRewardGranted(UnityRewardNetwork.this);
										}
										AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_grant");
										PurchaseManager.reportAdIncome(m_activity, 0.05);
										break;
								}
							}
						}

						// m_showingAs is reset after dismissal, so a later availability-lost
						// callback outside a show is not charged to the last channel shown.
						synchronized (FGLReceiver.mSync) {
							// Dismissal is reported for every completed show, whether or not the
							// reward was granted.
							switch (m_showingAs) {
								case Success:
									AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
									if (m_listener != null) {
										m_listener.successVideoDismissed(UnityRewardNetwork.this);
									}
									break;
								case Helper:
									AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
									if (m_listener != null) {
										m_listener.helperVideoDismissed(UnityRewardNetwork.this);
									}
									break;
								case Neutral:
									AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
									if (m_listener != null) {
										m_listener.neutralVideoDismissed(UnityRewardNetwork.this);
									}
									break;
							}
							m_showingAs = RewardNetwork.ChannelType.None;
						}

					}
				});

				// Reached only when init and listener registration did not throw; the catch below
				// leaves m_ready false, so every show falls to its failure branch.
				synchronized (FGLReceiver.mSync) {
					m_ready = true;
					Log.d(CLASS_TAG, "Unity rewarded ads ready");
				}

			} catch (Exception e) {
				Log.d(CLASS_TAG, "exception while initializing Unity for rewarded ads: " + e.toString());
			}
		} else if (bHeyzapMediationEnabled) {
			Log.d(CLASS_TAG, "backing off due to Heyzap mediation");
		} else if (bSupersonicMediationEnabled) {
			Log.d(CLASS_TAG, "backing off due to Supersonic mediation");
		} else if (bAdApptrMediationEnabled) {
			Log.d(CLASS_TAG, "backing off due to AdApptr mediation");
		} else {
			Log.d(CLASS_TAG, "not configured for rewarded ads");
		}
	}

	/**
	 * Lifecycle hooks do nothing; AdUnity is driven only through the init call and listener set up
	 * in onCreate.
	 */
	@Override
	public void onResume(final Activity activity) {
	}

	@Override
	public void onPause(final Activity activity) {
	}

	@Override
	public void onDestroy(final Activity activity) {

	}

	@Override
	public void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
	}

	@Override
	public void onActivityResult(final Activity activity, int requestCode, int resultCode, final Intent data) {
		Log.d(CLASS_TAG, "onActivityResult");
	}

	/**
	 * Returns false, so the back press is never consumed by this network.
	 */
	@Override
	public boolean onBackPressed(final Activity activity) {
		Log.d(CLASS_TAG, "onBackPressed");
		return false;
	}

	/**
	 * One listener serves all three channels; callbacks fired later go to whichever listener is
	 * set at that moment.
	 */
	@Override
	public void setListener(final RewardNetworkListener listener) {
		m_listener = listener;
	}

	@Override
	public void loadSuccessAd(final Activity activity, String strAchievement, String strReward, boolean useGameGUI) {
		// Null texts become empty so the dialog strings built in showSuccessAd never contain
		// "null". With availability known the answer is immediate and any parked flag is cleared;
		// otherwise the load is parked in m_successLoadPending. An unconfigured network answers
		// unavailable at once, without creating an impression.
		synchronized (FGLReceiver.mSync) {
			if (m_configured && m_activity != null) {
				m_strSuccessAchievement = strAchievement;
				if (m_strSuccessAchievement == null) {
					m_strSuccessAchievement = "";
				}
				m_strSuccessReward = strReward;
				if (m_strSuccessReward == null) {
					m_strSuccessReward = "";
				}
				m_successVideoUsesGameGUI = useGameGUI;
				// A new impression is created on every load, replacing the tracker of any earlier
				// success load.
				m_successImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

				if (m_interstitialStateKnown) {
					m_successLoadPending = false;
					if (m_interstitialReady) {
						Log.d(CLASS_TAG, "loadSuccessAd: video ready");
						if (m_listener != null) {
							m_listener.successVideoReady(this);
						}
					} else {
						Log.d(CLASS_TAG, "loadSuccessAd: video not ready");
						if (m_listener != null) {
							m_listener.successVideoUnavailable(this);
						}
						AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
					}
				} else {
					Log.d(CLASS_TAG, "wait on service to load success video");
					m_successLoadPending = true;
				}
			} else {
				if (m_listener != null) {
					Log.d(CLASS_TAG, "loadSuccessAd: not configured");
					m_listener.successVideoUnavailable(this);
				}
			}
		}
	}

	@Override
	public void showSuccessAd(final Activity activity, final String tag) {
		synchronized (FGLReceiver.mSync) {
			// All four must hold: init finished, availability known and currently true, and an
			// activity to host the dialog; any miss is reported as a video failure, not as
			// unavailability.
			if (m_ready && m_interstitialStateKnown && m_interstitialReady && activity != null) {

				// The body is built from the stored reward text, so a reward of "50 coins" gives
				// "Want 50 coins? Watch a short video and it is yours." The first runnable runs on
				// accept, the second on decline, and the last argument passes the channel's
				// game-GUI flag.
				AdsorbUtils.showRewardedAdDialog(activity, m_strSuccessAchievement, "Want " + m_strSuccessReward + "? Watch a short video and it is yours.", "Ok", new Runnable() {
					@Override
					public void run() {
						synchronized (FGLReceiver.mSync) {
							try {
								AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_present", tag);
								// Set before the show call so callbacks fired during or after
								// playback are charged to this channel; a false return is reported
								// as a failure at once.
								m_showingAs = RewardNetwork.ChannelType.Success;
								boolean bSuccess = AdUnity.showRewardedAd(activity);
								if (!bSuccess) {
									m_listener.successVideoFailed(UnityRewardNetwork.this);
								}
							} catch (Exception e) {
								Log.d(CLASS_TAG, "showSuccessAd: exception attempting to show video: " + e.toString());
								if (m_listener != null) {
									m_listener.successVideoFailed(UnityRewardNetwork.this);
								}
							}
						}
					}
				}, new Runnable() {
					@Override
					public void run() {
						// Declining the dialog is reported to the listener as a failed video, the
						// same as a show error.
						Log.e(CLASS_TAG, "user opted out");
						if (m_listener != null) {
							m_listener.successVideoFailed(UnityRewardNetwork.this);
						}
					}
				}, m_successVideoUsesGameGUI);
			} else {
				Log.d(CLASS_TAG, "showSuccessAd: not configured");
				if (m_listener != null) {
					m_listener.successVideoFailed(this);
				}
			}
		}
	}

	@Override
	public void loadHelperAd(final Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean useGameGUI) {
		// Same flow as loadSuccessAd, with four texts normalised to empty and the helper pending
		// flag, tracker and event names.
		synchronized (FGLReceiver.mSync) {
			if (m_configured && m_activity != null) {
				m_strHelperCaption = strCaption;
				if (m_strHelperCaption == null) {
					m_strHelperCaption = "";
				}
				m_strHelperEnticeText = strEnticeText;
				if (m_strHelperEnticeText == null) {
					m_strHelperEnticeText = "";
				}
				m_strHelperReward = strReward;
				if (m_strHelperReward == null) {
					m_strHelperReward = "";
				}
				m_strHelperButtonLabel = strButtonLabel;
				if (m_strHelperButtonLabel == null) {
					m_strHelperButtonLabel = "";
				}
				m_helperVideoUsesGameGUI = useGameGUI;
				m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

				if (m_interstitialStateKnown) {
					m_helperLoadPending = false;
					if (m_interstitialReady) {
						Log.d(CLASS_TAG, "loadHelperAd: video ready");
						if (m_listener != null) {
							m_listener.helperVideoReady(this);
						}
					} else {
						Log.d(CLASS_TAG, "loadHelperAd: video not ready");
						if (m_listener != null) {
							m_listener.helperVideoUnavailable(this);
						}
						AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
					}
				} else {
					Log.d(CLASS_TAG, "wait on service to load helper video");
					m_helperLoadPending = true;
				}
			} else {
				if (m_listener != null) {
					Log.d(CLASS_TAG, "loadHelperAd: not configured");
					m_listener.helperVideoUnavailable(this);
				}
			}
		}
	}

	@Override
	public void showHelperAd(final Activity activity, final String tag) {
		synchronized (FGLReceiver.mSync) {
			if (m_ready && m_interstitialStateKnown && m_interstitialReady && activity != null) {
				// Unlike the success dialog, the button label comes from loadHelperAd; a reward of
				// "3 lives" gives the body "Watch a short video and get 3 lives!".
				AdsorbUtils.showRewardedAdDialog(activity, m_strHelperCaption, "Watch a short video and get " + m_strHelperReward + "!", m_strHelperButtonLabel, new Runnable() {
					@Override
					public void run() {
						synchronized (FGLReceiver.mSync) {
							try {
								AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_present", tag);
								m_showingAs = RewardNetwork.ChannelType.Helper;
								boolean bSuccess = AdUnity.showRewardedAd(activity);
								if (!bSuccess) {
									m_listener.helperVideoFailed(UnityRewardNetwork.this);
								}
							} catch (Exception e) {
								Log.d(CLASS_TAG, "showHelperAd: exception attempting to show video: " + e.toString());
								if (m_listener != null) {
									m_listener.helperVideoFailed(UnityRewardNetwork.this);
								}
							}
						}
					}
				}, new Runnable() {
					@Override
					public void run() {
						Log.e(CLASS_TAG, "user opted out");
						if (m_listener != null) {
							m_listener.helperVideoFailed(UnityRewardNetwork.this);
						}
					}
				}, m_helperVideoUsesGameGUI);
			} else {
				Log.d(CLASS_TAG, "showHelperAd: not configured");
				if (m_listener != null) {
					m_listener.helperVideoFailed(this);
				}

			}
		}
	}

	@Override
	public void loadNeutralAd(final Activity activity, String strCaption, String strBody, boolean useGameGUI) {
		// Same flow as loadSuccessAd, with caption and body normalised to empty and the neutral
		// pending flag, tracker and event names.
		synchronized (FGLReceiver.mSync) {
			if (m_configured && m_activity != null) {
				m_strNeutralCaption = strCaption;
				if (m_strNeutralCaption == null) {
					m_strNeutralCaption = "";
				}
				m_strNeutralBody = strBody;
				if (m_strNeutralBody == null) {
					m_strNeutralBody = "";
				}
				m_neutralVideoUsesGameGUI = useGameGUI;
				m_neutralImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

				if (m_interstitialStateKnown) {
					m_neutralLoadPending = false;
					if (m_interstitialReady) {
						Log.d(CLASS_TAG, "loadNeutralAd: video ready");
						if (m_listener != null) {
							m_listener.neutralVideoReady(this);
						}
					} else {
						Log.d(CLASS_TAG, "loadNeutralAd: video not ready");
						if (m_listener != null) {
							m_listener.neutralVideoUnavailable(this);
						}
						AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
					}
				} else {
					Log.d(CLASS_TAG, "wait on service to load neutral video");
					m_neutralLoadPending = true;
				}
			} else {
				if (m_listener != null) {
					Log.d(CLASS_TAG, "loadNeutralAd: not configured");
					m_listener.neutralVideoUnavailable(this);
				}

			}
		}
	}

	@Override
	public void showNeutralAd(final Activity activity, final String tag) {
		synchronized (FGLReceiver.mSync) {
			if (m_ready && m_interstitialStateKnown && m_interstitialReady && activity != null) {
				// Neutral dialogs show the caption and body exactly as stored by loadNeutralAd,
				// with a fixed "Ok" button.
				AdsorbUtils.showRewardedAdDialog(activity, m_strNeutralCaption, m_strNeutralBody, "Ok", new Runnable() {
					@Override
					public void run() {
						synchronized (FGLReceiver.mSync) {
							try {
								AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_present", tag);
								m_showingAs = RewardNetwork.ChannelType.Neutral;
								boolean bSuccess = AdUnity.showRewardedAd(activity);
								if (!bSuccess) {
									m_listener.neutralVideoFailed(UnityRewardNetwork.this);
								}
							} catch (Exception e) {
								Log.d(CLASS_TAG, "showNeutralAd: exception attempting to show video: " + e.toString());
								if (m_listener != null) {
									m_listener.neutralVideoFailed(UnityRewardNetwork.this);
								}
							}
						}
					}
				}, new Runnable() {
					@Override
					public void run() {
						Log.e(CLASS_TAG, "user opted out");
						if (m_listener != null) {
							m_listener.neutralVideoFailed(UnityRewardNetwork.this);
						}
					}
				}, m_neutralVideoUsesGameGUI);
			} else {
				Log.d(CLASS_TAG, "showNeutralAd: not configured");
				if (m_listener != null) {
					m_listener.neutralVideoFailed(this);
				}
			}
		}
	}

	/**
	 * Marks the shared ad known and available, then answers every parked load with ready in the
	 * order success, helper, neutral. Each flag is cleared before its callback so each parked load
	 * is answered once, and any load made after this point is answered directly instead of parked.
	 */
	void reportInterstitialAsReady() {

		synchronized (FGLReceiver.mSync) {

			m_interstitialStateKnown = true;
			m_interstitialReady = true;

			if (m_successLoadPending) {
				Log.d(CLASS_TAG, "dispatch pending event: success video ready");
				m_successLoadPending = false;
				if (m_listener != null) {
					m_listener.successVideoReady(this);
				}
			}
			if (m_helperLoadPending) {
				Log.d(CLASS_TAG, "dispatch pending event: helper video ready");
				m_helperLoadPending = false;
				if (m_listener != null) {
					m_listener.helperVideoReady(this);
				}
			}
			if (m_neutralLoadPending) {
				Log.d(CLASS_TAG, "dispatch pending event: neutral video ready");
				m_neutralLoadPending = false;
				if (m_listener != null) {
					m_listener.neutralVideoReady(this);
				}
			}

		}
	}

	/**
	 * Mirrors reportInterstitialAsReady but answers parked loads as unavailable and logs a fail
	 * event on each one's tracker. Afterwards, loads answer unavailable and shows fail until a
	 * later availability callback marks the ad ready again.
	 */
	void reportInterstitialAsUnavailable() {

		synchronized (FGLReceiver.mSync) {

			m_interstitialStateKnown = true;
			m_interstitialReady = false;

			if (m_successLoadPending) {
				Log.d(CLASS_TAG, "dispatch pending event: success video unavailable");
				m_successLoadPending = false;
				if (m_listener != null) {
					m_listener.successVideoUnavailable(this);
				}
				AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
			}
			if (m_helperLoadPending) {
				Log.d(CLASS_TAG, "dispatch pending event: helper video unavailable");
				m_helperLoadPending = false;
				if (m_listener != null) {
					m_listener.helperVideoUnavailable(this);
				}
				AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
			}
			if (m_neutralLoadPending) {
				Log.d(CLASS_TAG, "dispatch pending event: neutral video unavailable");
				m_neutralLoadPending = false;
				if (m_listener != null) {
					m_listener.neutralVideoUnavailable(this);
				}

				AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
			}
		}
	}
}
