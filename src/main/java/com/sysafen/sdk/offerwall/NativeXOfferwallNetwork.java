/*
 * Connects a rewarded-ad SDK to OfferwallManager. onCreate installs a listener and starts the SDK
 * only when the AdNativeX wrapper class exists and reports itself needed. After a successful
 * session, the listener enables the network, reads an optional custom placement from the manifest
 * meta-data, and pre-fetches an ad for that placement or the default one. Events for the matching
 * placement become ready, unavailable or dismissed calls on the manager, and redeemed rewards are
 * summed into one virtual currency grant.
 */
package com.sysafen.sdk.offerwall;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.WindowManager;

import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.showAd.AdNativeX;
import com.nativex.monetization.business.reward.Reward;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.mraid.AdInfo;

import org.json.JSONObject;

public class NativeXOfferwallNetwork implements OfferwallNetwork
{
	private final static String TAG = "FGLSDK::NativeXOfferwallNetwork";
	/**
	 * Replaced on onCreate, onStart, onResume and showOfferwall, so listener callbacks act on the
	 * most recently supplied activity.
	 */
	private Activity m_hostActivity = null;
	/**
	 * Set only by a successful session; showOfferwall does nothing while it is false.
	 */
	private boolean m_isEnabled = false;
	/**
	 * Null means the default Player_Generated_Event placement; otherwise this name is fetched,
	 * shown and matched in onEvent.
	 */
	private String m_customPlacement;

	@Override
	public void onCreate(final Activity activity)
	{
		// Catching both Exception and Error means a failure while loading or starting the SDK is
		// logged instead of propagating to the host activity.
		try
		{
			m_hostActivity = activity;

			// Get the NativeX SDK running
			if (!AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdNativeX"))
				Log.d(TAG, "NativeX not included");
			else if (!AdNativeX.isNeeded(m_hostActivity))
				Log.d(TAG, "NativeX not configured");
			else
			{
				Log.d(TAG, "initialize NativeX");
				AdNativeX.ExternalListener listener = new AdNativeX.ExternalListener()
				{
					@Override
					public void createSessionCompleted(boolean success, boolean urlRedemptionEnabled, String userId)
					{
						Log.d(TAG, "createSessionCompleted, success: " + success);
						if (success)
						{
							m_isEnabled = true;
							// Reset before the lookup, so a missing key or a failed lookup leaves
							// the default placement in effect.
							m_customPlacement = null;
							try
							{
								// ApplicationInfo.metaData is null when the manifest has no
								// meta-data; the resulting exception is swallowed below and the
								// placement stays null.
								ApplicationInfo ai = m_hostActivity.getPackageManager().getApplicationInfo(m_hostActivity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
								m_customPlacement = ai.metaData.getString("fgl.nativeX.offerwall", null);
							}
							catch (Exception ex)
							{
							}

							// pre-fetch the ad for the default or the custom placement
							if (m_customPlacement == null)
								AdNativeX.fetchRewardedAd(m_hostActivity, NativeXAdPlacement.Player_Generated_Event);
							else
								AdNativeX.fetchCustomRewardedAd(m_hostActivity, m_customPlacement);
						}
					}

					@Override
					public void onEvent(AdEvent event, AdInfo ad, String arg)
					{
						// Events for any other placement are ignored; the default case compares
						// against the enum constant's string form.
						String matchingPlacement = m_customPlacement != null ? m_customPlacement : NativeXAdPlacement.Player_Generated_Event.toString();

						Log.d(TAG, "onEvent " + event + ", placement: " + ad.getPlacement() + ", message: " + arg);
						if (!ad.getPlacement().equals(matchingPlacement))
							return;

						switch (event)
						{
							case FETCHED:
								Log.d(TAG, "offerwall is ready");
								// name() is the key the manager's ready map is built from.
								OfferwallManager.onOfferwallReady(m_hostActivity, name());
								break;

							case NO_AD:
							case ERROR:
								// notify an error happened and we're not ready for rewards
								Log.d(TAG, "offerwall failed to fetch");
								OfferwallManager.onOfferwallUnavailable(m_hostActivity, name());
								break;

							case DISMISSED:
								// when a user dismisses a rewarded experience window
								// go ahead and start fetching the next rewarded user activity offer
								if (m_customPlacement != null)
								{
									Log.d(TAG, "custom placement, re-enable sleep mode");
									m_hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								}

								// pre-fetch next ad
								if (m_customPlacement != null)
									AdNativeX.fetchCustomRewardedAd(m_hostActivity, m_customPlacement);
								else
									AdNativeX.fetchRewardedAd(m_hostActivity, NativeXAdPlacement.Player_Generated_Event);
								// This passes the activity captured by onCreate, not
								// m_hostActivity.
								OfferwallManager.onOfferwallDismissed(activity, name());
								break;

							case DISPLAYED:
								// keep the screen on while a custom placement is shown
								if (m_customPlacement != null)
								{
									Log.d(TAG, "custom placement, disable sleep mode");
									m_hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								}
								break;
						}
					}

					@Override
					public void onRedeem(RedeemRewardData rewardData)
					{
						Log.d(TAG, "onRedeem: " + rewardData);
						// Amounts are doubles but the total is an int, and each += truncates:
						// rewards of 1.5 and 2.5 give 1, then 3, so 3 is granted. With no rewards,
						// 0 is granted.
						int amount = 0;
						for (Reward reward : rewardData.getRewards())
						{
							Log.d(TAG, "Reward: " + "rewardName:" + reward.getRewardName() + " rewardId:" + reward.getRewardId() + " amount:" + Double.toString(reward.getAmount()));
							amount += reward.getAmount();
						}

						// grant reward
						Log.d(TAG, "grant virtual currency: " + amount);
						FGLReceiver.onVirtualCurrencyGranted(m_hostActivity, amount);
					}
				};
				// The listener is installed before init, so session and ad callbacks started by
				// init reach it.
				AdNativeX.setExternalListener(listener);
				AdNativeX.init(m_hostActivity);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception in onCreate: " + e.toString());
			e.printStackTrace();
		}
		catch (Error e)
		{
			Log.d(TAG, "error in onCreate: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public String name()
	{
		// Must stay unique among networks, because OfferwallManager keys readiness by this string.
		return "nativex";
	}

	@Override
	public void onDestroy(Activity activity)
	{
	}

	@Override
	public void onStart(Activity activity)
	{
		// Keeps callbacks pointed at the activity that is currently starting.
		m_hostActivity = activity;
	}

	@Override
	public void onStop(Activity activity)
	{
	}

	@Override
	public void onPause(Activity activity)
	{
	}

	@Override
	public void onResume(Activity activity)
	{
		m_hostActivity = activity;
	}

	/**
	 * Commands broadcast by OfferwallManager are ignored by this network.
	 */
	@Override
	public void executeCommand(Activity activity, String name, JSONObject args)
	{
	}


	@Override
	public void showOfferwall(Activity activity)
	{
		try
		{
			// bail if SDK not available (or if it wasn't started)
			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdNativeX") && m_isEnabled)
			{
				// Later DISPLAYED and DISMISSED events change window flags on this activity.
				m_hostActivity = activity;
				if (m_customPlacement != null)
					AdNativeX.showCustomRewardedAd(activity, m_customPlacement);
				else
					AdNativeX.showRewardedAd(activity, NativeXAdPlacement.Player_Generated_Event);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception in onCreate: " + e.toString());
			e.printStackTrace();
		}
		catch (Error e)
		{
			Log.d(TAG, "error in onCreate: " + e.toString());
			e.printStackTrace();
		}
	}
}
