/*
 * Connects the game to the Tapjoy SDK as one OfferwallNetwork. onCreate reads an SDK key from the
 * app's manifest meta-data and either connects at once or waits for a "tapjoyConnect" command. On
 * a successful connection it sets the user ID, forwards earned currency to FGLReceiver, queries
 * the balance and prefetches the placement named in meta-data. The placement callbacks recompute
 * readiness and report it to OfferwallManager and, once a command asks for it, to FGLReceiver. A
 * failed show is reported straight away, while success is reported only when the wall is
 * dismissed, after which the placement is requested again.
 */
package com.sysafen.sdk.offerwall;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TapjoyOfferwallNetwork implements OfferwallNetwork
{
	// --- constants section ---
	private static final String TAG = "FGLSDK::TapjoyOfferwallNetwork";
	
	
	// --- member variables section ---
	boolean m_bTapjoyConfigured;
	/**
	 * Set once connect() has handed off to Tapjoy.connect without throwing, not when the
	 * connection succeeds. It gates activity start/stop forwarding and showOfferwall, and it
	 * blocks a second tapjoyConnect.
	 */
	boolean m_bTapjoyEnabled;
	/**
	 * Stays null until onConnectSuccess runs with a configured placement name, so every readiness
	 * test checks for null before calling isContentReady.
	 */
	TJPlacement m_offerWallPlacement;
	/**
	 * Set only by the tapjoyConnect command just before connect(), so it reaches Tapjoy only on a
	 * delayed connect.
	 */
	String m_tapjoyUserId;
	/**
	 * Kept so that a delayed tapjoyConnect can connect after onCreate has returned.
	 */
	String m_sdkKey;
	/**
	 * Turned on by the tapjoyReportOfferwallStatus command and never cleared; while true, every
	 * placement state change also sends a "ready" result to FGLReceiver.
	 */
	boolean m_bReportOfferwallStatus;
	

	@Override
	public String name() {
		return "tapjoy";
	}
	
	/**
	 * Each meta-data lookup has its own try block, so a missing package entry or a null metaData
	 * bundle leaves the default (null key, no delayed connect) instead of aborting. getBoolean
	 * returns false when the key is absent.
	 */
	@Override
	public void onCreate(final Activity activity)
	{
		try
		{
			Log.d(TAG, "onCreate");
			
			String sdkKey = null;
			try
			{
				ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
				sdkKey = ai.metaData.getString("fgl.tapjoy.sdkkey");
			}
			catch (Exception e)
			{
			}
			boolean bDelayedConnect=false;
			try
			{
				ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
				bDelayedConnect = ai.metaData.getBoolean("fgl.tapjoy.delayedconnect");
			}
			catch (Exception e)
			{
			}
			
			// Only a non-null key marks the network as configured; without it executeCommand
			// ignores every command and nothing connects.
			if (sdkKey != null)
			{
				m_bTapjoyConfigured = true;
				m_sdkKey = sdkKey;
				if (bDelayedConnect)
					Log.d(TAG, "game requests delayed connect");
				else
					connect(activity, m_sdkKey);
			}
			else
				Log.d(TAG, "not configured");
		}
		catch (Exception ex) {Log.e(TAG, "exception in onCreate: " + ex.toString()); ex.printStackTrace();}
		catch (Error er) {Log.d(TAG, "error in onCreate: " + er.toString()); er.printStackTrace();}
	}
	
	/**
	 * Starts the asynchronous Tapjoy connection. All placement setup happens later in
	 * onConnectSuccess, so m_offerWallPlacement cannot exist before the SDK reports success.
	 */
	private void connect(final Activity activity, String sdkKey)
	{
		try
		{
			Log.d(TAG, "connect");
			
			String offerWallName = null;
			try
			{
				ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
				offerWallName = ai.metaData.getString("fgl.tapjoy.offerwall");
			}
			catch (Exception e) {}
			// The anonymous listeners can capture only a final or effectively final local, hence
			// this copy.
			final String finalOfferWallName = offerWallName;
			
			Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
			Tapjoy.connect(activity.getApplicationContext(), sdkKey, connectFlags, new TJConnectListener() {
				@Override
				public void onConnectSuccess()
				{
					Log.d(TAG, "onConnectSuccess");
					try
					{
						// The user ID is applied before the listeners and placement are set up, so
						// later requests run with it.
						if (m_tapjoyUserId != null)
						{
							Log.d(TAG, "set user ID");
							Tapjoy.setUserID(m_tapjoyUserId);
						}
						Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
							@Override
							public void onEarnedCurrency(String currencyName, int amount)
							{
								Log.d(TAG, "virtual currency earned: " + amount + " " + currencyName);
								// Only the amount is forwarded; the currency name is just logged.
								com.sysafen.sdk.FGLReceiver.onVirtualCurrencyGranted(activity, amount);
							}
						});
						
						// The balance response is only logged, so this call has no effect on game
						// state.
						updateBalance();
						
						if (finalOfferWallName != null)
						{
							Log.d(TAG, "prefetch: " + finalOfferWallName);
							m_offerWallPlacement = new TJPlacement(activity, finalOfferWallName, new TJPlacementListener() {
								@Override
								public void onRequestSuccess(TJPlacement placement)
								{
									// Placement successfully fetched and is ready for presentation
									Log.d(TAG, "onRequestSuccess");
								}
								@Override
								public void onRequestFailure(TJPlacement placement, TJError error)
								{
									Log.d(TAG, "onRequestFailure: " + error.toString());
									// Readiness is recomputed from Tapjoy and the placement rather
									// than assumed from the callback type. The same expression
									// recurs in every callback and in the ready command.
									if (m_bReportOfferwallStatus)
									{
										try
										{
											JSONObject result = new JSONObject();
											result.put("ready", Tapjoy.isConnected() && m_offerWallPlacement != null && m_offerWallPlacement.isContentReady());
											com.sysafen.sdk.FGLReceiver.onCommandResult(activity, "tapjoyReportOfferwallStatus", result);
										}
										catch (Exception ex) {Log.e(TAG, "exception in onRequestFailure: " + ex.toString()); ex.printStackTrace();}
										catch (Error er) {Log.d(TAG, "error in onRequestFailure: " + er.toString()); er.printStackTrace();}
									}
									
									try
									{
									// The same ready test decides between the ready and
									// unavailable notices, so OfferwallManager hears about every
									// request outcome.
									if (Tapjoy.isConnected() && m_offerWallPlacement != null && m_offerWallPlacement.isContentReady())
										com.sysafen.sdk.offerwall.OfferwallManager.onOfferwallReady(activity, name());
									else
										com.sysafen.sdk.offerwall.OfferwallManager.onOfferwallUnavailable(activity, name());
									}
									catch (Exception ex) {Log.e(TAG, "exception in onRequestFailure: " + ex.toString()); ex.printStackTrace();}
									catch (Error er) {Log.d(TAG, "error in onRequestFailure: " + er.toString()); er.printStackTrace();}
								}
								@Override
								public void onContentReady(TJPlacement placement)
								{
									// The placement's content was successfully prefetched
									Log.d(TAG, "onContentReady");
									if (m_bReportOfferwallStatus)
									{
										try
										{
											JSONObject result = new JSONObject();
											result.put("ready", Tapjoy.isConnected() && m_offerWallPlacement != null && m_offerWallPlacement.isContentReady());
											com.sysafen.sdk.FGLReceiver.onCommandResult(activity, "tapjoyReportOfferwallStatus", result);
										}
										catch (Exception ex) {Log.e(TAG, "exception in onContentReady: " + ex.toString()); ex.printStackTrace();}
										catch (Error er) {Log.d(TAG, "error in onContentReady: " + er.toString()); er.printStackTrace();}
									}
									
									try
									{
									if (Tapjoy.isConnected() && m_offerWallPlacement != null && m_offerWallPlacement.isContentReady())
										com.sysafen.sdk.offerwall.OfferwallManager.onOfferwallReady(activity, name());
									else
										com.sysafen.sdk.offerwall.OfferwallManager.onOfferwallUnavailable(activity, name());
									}
									catch (Exception ex) {Log.e(TAG, "exception in onContentReady: " + ex.toString()); ex.printStackTrace();}
									catch (Error er) {Log.d(TAG, "error in onContentReady: " + er.toString()); er.printStackTrace();}
								}
								@Override
								public void onContentShow(TJPlacement placement)
								{
									// Called when the content is presented full screen to the user
									Log.d(TAG, "onContentShow");
								}
								@Override
								public void onContentDismiss(TJPlacement placement)
								{
									Log.d(TAG, "onContentDismiss");
									
									// Dismissal is where a successful tapjoyShowOfferwall is
									// reported. The show paths send only failures, so a caller
									// gets exactly one result per show attempt that reaches
									// showContent.
									try
									{
										JSONObject result = new JSONObject();
										result.put("success", true);
										com.sysafen.sdk.FGLReceiver.onCommandResult(activity, "tapjoyShowOfferwall", result);
									}
									catch (Exception ex) {Log.e(TAG, "exception reporting result in onContentDismiss: " + ex.toString()); ex.printStackTrace();}
									
									if (m_bReportOfferwallStatus)
									{
										try
										{
											JSONObject result = new JSONObject();
											result.put("ready", Tapjoy.isConnected() && m_offerWallPlacement != null && m_offerWallPlacement.isContentReady());
											com.sysafen.sdk.FGLReceiver.onCommandResult(activity, "tapjoyReportOfferwallStatus", result);
										}
										catch (Exception ex) {Log.e(TAG, "exception in onContentDismiss: " + ex.toString()); ex.printStackTrace();}
										catch (Error er) {Log.d(TAG, "error in onContentDismiss: " + er.toString()); er.printStackTrace();}
									}
									
									try
									{
									if (Tapjoy.isConnected() && m_offerWallPlacement != null && m_offerWallPlacement.isContentReady())
										com.sysafen.sdk.offerwall.OfferwallManager.onOfferwallReady(activity, name());
									else
										com.sysafen.sdk.offerwall.OfferwallManager.onOfferwallUnavailable(activity, name());
									}
									catch (Exception ex) {Log.e(TAG, "exception in onContentDismiss: " + ex.toString()); ex.printStackTrace();}
									catch (Error er) {Log.d(TAG, "error in onContentDismiss: " + er.toString()); er.printStackTrace();}
									
									// Requests fresh content so the next show has something
									// prefetched; its outcome comes back through onContentReady or
									// onRequestFailure above.
									try
									{
										m_offerWallPlacement.requestContent();
										// A new Timer is created on each dismissal; updateBalance
										// runs once after 200 ms on that timer's thread, not on
										// the UI thread.
										Timer reportCurrencyTimer	= new Timer();
										reportCurrencyTimer.schedule(new TimerTask() {
											@Override
											public void run()
											{
												updateBalance();
											}},
											200);
									}
									catch (Exception ex) {Log.e(TAG, "exception in onContentDismiss: " + ex.toString()); ex.printStackTrace();}
									catch (Error er) {Log.d(TAG, "error in onContentDismiss: " + er.toString()); er.printStackTrace();}
									
									// Sent last, after the show result and status reports, and
									// outside the try blocks, so an exception here reaches
									// Tapjoy's callback.
									com.sysafen.sdk.offerwall.OfferwallManager.onOfferwallDismissed(activity, name());
								}
								@Override
								public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s)
								{
									Log.d(TAG, "onPurchaseRequest: " + tjActionRequest.toString());
								}
								@Override
								public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int rewardAmount)
								{
									Log.d(TAG, "onRewardRequest: " + tjActionRequest.toString());
								}
							});
							m_offerWallPlacement.requestContent();
						}
					} catch (Exception ex) {Log.e(TAG, "exception in onConnectSuccess: " + ex.toString()); ex.printStackTrace();}
					catch (Error er) {Log.d(TAG, "error in onConnectSuccess: " + er.toString()); er.printStackTrace();}
				}
				
				@Override
				public void onConnectFailure()
				{
					Log.d(TAG, "onConnectFailure");
				}
			});
			// Reached even if the connection later fails, because onConnectFailure only logs. So
			// "enabled" does not mean connected, and the show paths check Tapjoy.isConnected()
			// separately.
			m_bTapjoyEnabled = true;
			Log.d(TAG, "ready");
		} catch (Exception ex) {Log.e(TAG, "exception in onCreate: " + ex.toString()); ex.printStackTrace();}
		catch (Error er) {Log.d(TAG, "error in onCreate: " + er.toString()); er.printStackTrace();}
	}
	
	@Override
	public void onDestroy(Activity activity)
	{
	}
	
	@Override
	public void onStart(Activity activity)
	{
		// Lifecycle events are forwarded only after connect() has run; before a delayed connect
		// they are dropped.
		if (m_bTapjoyEnabled)
			Tapjoy.onActivityStart(activity);		
	}
	
	@Override
	public void onStop(Activity activity)
	{
		if (m_bTapjoyEnabled)
			Tapjoy.onActivityStop(activity);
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
	public void showOfferwall(final Activity activity)
	{
		// When Tapjoy is not enabled or the activity is null, nothing is reported back at all.
		if (m_bTapjoyEnabled && activity != null)
		{
			try
			{
				JSONObject result = new JSONObject();
				try
				{
					if (Tapjoy.isConnected() && m_offerWallPlacement != null && m_offerWallPlacement.isContentReady())
					{
						Log.d(TAG, "Offerwall is ready, show");
						m_offerWallPlacement.showContent();
					}
					else
					{
						if (!Tapjoy.isConnected())
							Log.d(TAG, "Tapjoy not connected");
						else
							Log.d(TAG, "placement not ready");
						result.put("success", false);
						com.sysafen.sdk.FGLReceiver.onCommandResult(activity, "tapjoyShowOfferwall", result);
					}
				}
				catch (Exception ex) {Log.d(TAG, "exception in tapjoyShowOfferwall: " + ex.toString()); ex.printStackTrace();
					// Failure is reported from the inner catch. If building the result itself
					// throws, the outer catch only logs it and no result is sent.
					result.put("success", false);
					com.sysafen.sdk.FGLReceiver.onCommandResult(activity, "tapjoyShowOfferwall", result);
				}
			}
			catch (Exception ex) {Log.d(TAG, "exception in showOfferwall: " + ex.toString()); ex.printStackTrace();}
			catch (Error er) {Log.d(TAG, "exception in showOfferwall: " + er.toString()); er.printStackTrace();}
		}
	}
	
	@Override
	public void executeCommand(Activity activity, String command, JSONObject params)
	{
		// Every command needs a configured key and non-null arguments; an unrecognised command
		// falls through without a reply.
		if (m_bTapjoyConfigured && activity != null && command != null && params != null)
		{
			try
			{
				Log.d(TAG, "executeCommand: " + command + ", params: " + params);
				if (command.equals("isOfferwallReady"))
				{
					JSONObject result = new JSONObject();
					// For example, enabled and connected but with the placement still loading
					// gives isContentReady false, so "ready" is false. Any single failed condition
					// yields false.
					result.put("ready", !m_bTapjoyEnabled || !Tapjoy.isConnected() || m_offerWallPlacement == null || !m_offerWallPlacement.isContentReady() ? false : true);
					com.sysafen.sdk.FGLReceiver.onCommandResult(activity, "isOfferwallReady", result);
				}
				else if (command.equals("tapjoyReportOfferwallStatus"))
				{
					// params is already known to be non-null here, and its contents are ignored;
					// any params object turns reporting on.
					if (params != null)
						m_bReportOfferwallStatus = true;
				}
				else if (command.equals("tapjoyConnect"))
				{
					// Runs only while not yet enabled and with a key. If params lacks "userId",
					// getString throws JSONException, the outer catch logs it and connect() is not
					// called.
					if (params != null && !m_bTapjoyEnabled && m_sdkKey != null)
					{
						m_tapjoyUserId = params.getString("userId");
						connect(activity, m_sdkKey);
					}
				}
				else if (command.equals("tapjoyShowOfferwall"))
				{
					JSONObject result = new JSONObject();
					try
					{
						// Same logic as showOfferwall, but without the m_bTapjoyEnabled check;
						// Tapjoy.isConnected() covers that case.
						if (Tapjoy.isConnected() && m_offerWallPlacement != null && m_offerWallPlacement.isContentReady())
						{
							Log.d(TAG, "Offerwall is ready, show");
							m_offerWallPlacement.showContent();
						}
						else
						{
							if (!Tapjoy.isConnected())
								Log.d(TAG, "Tapjoy not connected");
							else
								Log.d(TAG, "placement not ready");
							result.put("success", false);
							com.sysafen.sdk.FGLReceiver.onCommandResult(activity, "tapjoyShowOfferwall", result);
						}
					}
					catch (Exception ex) {Log.d(TAG, "exception in tapjoyShowOfferwall: " + ex.toString()); ex.printStackTrace();
						result.put("success", false);
						com.sysafen.sdk.FGLReceiver.onCommandResult(activity, "tapjoyShowOfferwall", result);
					}
				}
			}
			catch (Exception ex) {Log.d(TAG, "exception in executeCommand: " + ex.toString()); ex.printStackTrace();}
			catch (Error er) {Log.d(TAG, "exception in executeCommand: " + er.toString()); er.printStackTrace();}
		}
	}
	
	/**
	 * Asks Tapjoy for the current balance asynchronously; both outcomes are only logged, and a
	 * synchronous exception or error is caught and logged too.
	 */
	private void updateBalance()
	{
		Log.d(TAG, "update currency balance..");
		try
		{
			Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
				@Override
				public void onGetCurrencyBalanceResponse(String currencyName, int balance)
				{
					Log.d(TAG, "onGetCurrencyBalanceResponse: " + balance + " " + currencyName);
				}
				
				@Override
				public void onGetCurrencyBalanceResponseFailure(String error)
				{
					Log.d(TAG, "onGetCurrencyBalanceResponseFailure: " + error);
				}
			});
		}
		catch (Exception ex) {Log.d(TAG, "exception in updateBalance: " + ex.toString()); ex.printStackTrace();}
		catch (Error er) {Log.d(TAG, "exception in updateBalance: " + er.toString()); er.printStackTrace();}
	}
	
}
