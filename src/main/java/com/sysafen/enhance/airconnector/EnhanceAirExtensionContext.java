/*
 * Bridges ActionScript calls to the static FglEnhance and FglEnhancePlus APIs. getFunctions maps
 * each ActionScript function name to an inner FREFunction, and the runtime invokes that function's
 * call with the caller's arguments. Query functions wrap their result in a new FREObject, while
 * show and log functions return null. Every call catches its own exceptions and logs them, so a
 * failed query reaches ActionScript as null rather than as an error. The rewarded-ad function
 * alone reports back later, by dispatching status events on this context from its callback.
 */
package com.sysafen.enhance.airconnector;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.enhance.connector.FglEnhance;
import com.sysafen.enhance.connector.FglEnhancePlus;

import java.util.HashMap;
import java.util.Map;

public class EnhanceAirExtensionContext extends FREContext{
	public static final String TAG = "FGLSDK::EnhanceAirExtensionContext";

	/**
	 * The context holds no state of its own, so there is nothing to release here.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on each call, and its keys are the exact names ActionScript must use
		// to call each function, so renaming a key breaks that caller.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		Log.d(TAG,"getFunctions");
		
		functions.put("isInterstitialReady", new EnhanceFREIsInterstitialReady());
		functions.put("showInterstitialAd", new EnhanceFREShowInterstitialAd());
		
		functions.put("isRewardedAdReady", new EnhanceFREIsRewardedAdReady());
		functions.put("showRewardedAd", new EnhanceFREShowRewardedAd());

		functions.put("isSpecialOfferReady", new EnhanceFREIsSpecialOfferReady());
		functions.put("showSpecialOffer", new EnhanceFREShowSpecialOffer());
		
		functions.put("isOfferwallReady", new EnhanceFREIsOfferwallReady());
		functions.put("showOfferwall", new EnhanceFREShowOfferwall());
		
		functions.put("logEvent", new EnhanceFRELogEvent());
		functions.put("logMessage", new EnhanceFRELogMessage());
		
		functions.put("getAppVersionName", new EnhanceFREGetAppVersionName());
		functions.put("getAppVersionCode", new EnhanceFREGetAppVersionCode());
		functions.put("getMarket", new EnhanceFREGetMarket());
		
		functions.put("getConfigVariable", new EnhanceFREGetConfigVariable());
		
		return functions;
	}
	
	
	/**
	 * Reads a placement type string from args[0] and wraps the result of
	 * FglEnhance.isInterstitialReady in an FREObject.
	 */
	public class EnhanceFREIsInterstitialReady implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			
			// Stays null when args is empty, when args[0] cannot be read as a string or when the
			// lookup throws, so ActionScript then receives null instead of false.
			FREObject retour = null;
			try{
				String placementType = args[0].getAsString();
				retour = FREObject.newObject(FglEnhance.isInterstitialReady(placementType));
			}catch (Exception e) {
				Log.e(TAG,"Exception in EnhanceFREIsRewardedAdReady:"+e.toString());
				e.printStackTrace();
			}
			return retour;
		}

	}
	
	/**
	 * Shows the interstitial for the placement in args[0]; a missing argument only produces a
	 * logged error, and null is returned either way.
	 */
	public class EnhanceFREShowInterstitialAd implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try{
				String placementType = args[0].getAsString();
				Log.d(TAG,"showInterstitialAd");
				FglEnhance.showInterstitialAd(placementType);
			}catch (Exception e) {
				Log.e(TAG,"exception in EnhanceFREShowInterstitialAd:"+e.toString());
			}
			return null;
		}

	}
	
	public class EnhanceFREIsRewardedAdReady implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			
			FREObject retour = null;
			try{
				String placementType = args[0].getAsString();
				retour = FREObject.newObject(FglEnhance.isRewardedAdReady(placementType));
			}catch (Exception e) {
				Log.e(TAG,"Exception in EnhanceFREIsRewardedAdReady:"+e.toString());
				e.printStackTrace();
			}
			return retour;
		}

	}
	
	/**
	 * Starts a rewarded ad for the placement in args[0] and returns at once; the outcome arrives
	 * later through the anonymous RewardCallback, which turns each result into a status event.
	 */
	public class EnhanceFREShowRewardedAd implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try{
				String placementType = args[0].getAsString();
				Log.d(TAG,"showRewardedAd");
				// The callback belongs to this non-static inner class, so dispatchStatusEventAsync
				// goes to the enclosing EnhanceAirExtensionContext that registered the function.
				FglEnhance.showRewardedAd(new FglEnhance.RewardCallback() {
					@Override
					public void onRewardGranted(int reward, FglEnhance.RewardType rewardType) {   
						Log.i(TAG,"onRewardGranted");
						// The event code names the outcome and the level carries the payload: a
						// reward of 50 coins dispatches code onCoinsRewardGranted with level "50",
						// while any other reward type sends onItemRewardGranted with an empty
						// level and drops the amount.
						if (rewardType == FglEnhance.RewardType.COINS) {
							dispatchStatusEventAsync("onCoinsRewardGranted", Integer.toString(reward));
						} else {
							dispatchStatusEventAsync("onItemRewardGranted", "");
						}
					}
					@Override
					public void onRewardDeclined() {
						Log.i(TAG,"onRewardDeclined");
						dispatchStatusEventAsync("onRewardDeclined", "");
					}
					@Override
					public void onRewardUnavailable() {
						Log.i(TAG,"onRewardUnavailable");
						dispatchStatusEventAsync("onRewardUnavailable", "");
					}
				}, placementType);
			}catch (Exception e) {
				Log.e(TAG,"exception in EnhanceFREShowRewardedAd:"+e.toString());
				e.printStackTrace();
			}
			return null;
		}

	}
	
	/**
	 * Takes no arguments, and any that are passed are ignored.
	 */
	public class EnhanceFREIsSpecialOfferReady implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			
			FREObject retour = null;
			try{
				retour = FREObject.newObject(FglEnhance.isSpecialOfferReady());
			}catch (Exception e) {
				Log.e(TAG,"Exception in EnhanceFREIsSpecialOfferReady:"+e.toString());
				e.printStackTrace();
			}
			return retour;
		}

	}
	
	/**
	 * Ignores its arguments and returns null whether or not the offer is shown.
	 */
	public class EnhanceFREShowSpecialOffer implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try{
				Log.d(TAG,"showSpecialOffer");
				FglEnhance.showSpecialOffer();
			}catch (Exception e) {
				Log.e(TAG,"exception in EnhanceFREShowSpecialOffer:"+e.toString());
			}
			return null;
		}

	}
	
	public class EnhanceFREIsOfferwallReady implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			
			FREObject retour = null;
			try{
				retour = FREObject.newObject(FglEnhance.isOfferwallReady());
			}catch (Exception e) {
				Log.e(TAG,"Exception in EnhanceFREIsOfferwallReady:"+e.toString());
				e.printStackTrace();
			}
			return retour;
		}

	}

	public class EnhanceFREShowOfferwall implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try{
				Log.d(TAG,"showOfferwall");
				FglEnhance.showOfferwall();
			}catch (Exception e) {
				Log.e(TAG,"exception in EnhanceFREShowOfferwall:"+e.toString());
			}
			return null;
		}

	}

	/**
	 * Accepts up to three string arguments: an event type, then an optional parameter key and
	 * value.
	 */
	public class EnhanceFRELogEvent implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			
			String eventType = null;
			String eventParamKey = null;
			String eventParamValue = null;
			
			// each argument is optional; a missing or unreadable one stays null
			try{
				eventType = args[0].getAsString();
			}catch (Exception e) {
				
			}
			try{
				eventParamKey = args[1].getAsString();
			}catch (Exception e) {
				
			}
			try{
				eventParamValue = args[2].getAsString();
			}catch (Exception e) {
				
			}
			
			// Without an event type nothing is logged. With a key, the three-argument form is used
			// even when the value is null, so logEvent("x", "k") passes a null value. Without a
			// key, any value is dropped.
			if(eventType != null){
				try{
					Log.d(TAG,"logEvent");
					if(eventParamKey != null){
						FglEnhance.logEvent(eventType,eventParamKey,eventParamValue);
					}else{
						FglEnhance.logEvent(eventType);
					}
				}catch (Exception e) {
					Log.e(TAG,"exception in EnhanceFREShowInterstitialAd:"+e.toString());
				}
			}

			return null;
		}

	}
	
	/**
	 * Passes args[0] and args[1] straight to FglEnhancePlus.logMessage; if either is missing, the
	 * whole call is skipped and logged, unlike logEvent, which tolerates missing arguments.
	 */
	public class EnhanceFRELogMessage implements FREFunction {

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {

			try{
				FglEnhancePlus.logMessage(args[0].getAsString(), args[1].getAsString());
			}catch (Exception e) {
				Log.e(TAG,"exception in EnhanceFRELogMessage:"+e.toString(),e);
			}
			
			return null;
		}

	}
	
	
	/**
	 * Wraps FglEnhancePlus.getAppVersionName in an FREObject, or returns null if the lookup or the
	 * wrapping throws.
	 */
	public class EnhanceFREGetAppVersionName implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject retour = null;
			try{
				retour = FREObject.newObject(FglEnhancePlus.getAppVersionName());
			}catch (Exception e) {
				Log.e(TAG,"Exception in EnhanceFREGetAppVersionName:"+e.toString(),e);
				e.printStackTrace();
			}
			return retour;
		}
	}
	
	/**
	 * Follows the same pattern as the version name function, but for the version code.
	 */
	public class EnhanceFREGetAppVersionCode implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject retour = null;
			try{
				retour = FREObject.newObject(FglEnhancePlus.getAppVersionCode());
			}catch (Exception e) {
				Log.e(TAG,"Exception in EnhanceFREGetAppVersionCode:"+e.toString(),e);
				e.printStackTrace();
			}
			return retour;
		}
	}
	
	/**
	 * Returns the market value from FglEnhancePlus in the same way, or null on failure.
	 */
	public class EnhanceFREGetMarket implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject retour = null;
			try{
				retour = FREObject.newObject(FglEnhancePlus.getMarket());
			}catch (Exception e) {
				Log.e(TAG,"Exception in EnhanceFREGetMarket:"+e.toString(),e);
				e.printStackTrace();
			}
			return retour;
		}
	}
	
	/**
	 * Looks up a configuration variable by the name given in args[0].
	 */
	public class EnhanceFREGetConfigVariable implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject retour = null;
			try{
				FREObject firstArgument = args[0];
				String firstArgumentAsString = null;
				// A null first argument is passed on as a null name instead of throwing, but an
				// empty args array still throws, and the call then returns null.
				if (firstArgument != null) {
					firstArgumentAsString = firstArgument.getAsString();
				}
				
				retour = FREObject.newObject(FglEnhancePlus.getConfigVariable(firstArgumentAsString));
			}catch (Exception e) {
				Log.e(TAG,"Exception in EnhanceFREGetConfigVariable:"+e.toString(),e);
				e.printStackTrace();
			}
			return retour;
		}
	}
}
