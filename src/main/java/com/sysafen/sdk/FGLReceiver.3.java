package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.showAd.CommandShowAdHandler;
import com.sysafen.sdk.showRewarded.RewardNetwork;

public class FGLReceiver extends BroadcastReceiver {
	static String mProfile = null;
	static String mCurrentPlacement = "default";

	static int mConfiguredAdDelay = 0;
	static boolean mAutoLoadSuccessAds = false;
	static boolean mAutoLoadHelperAds = false;
	static boolean mAutoLoadNeutralAds = false;
	static boolean mLegacyHelperAdReady = false;
	static int mLegacyNumAdsBeforeAskingFirst = 5;
	static boolean mLegacyMeasureRescueWithoutFill = false;
	static long mLastInterstitialTimestamp = 0;
	static long m_adUnblockTime = 0;
	static ActuallyFreeView mActuallyFreeView;
	
		public static ImpressionTracker mInterstitialTracker = null;

	public static void onRewardedAdNetworksUpdated(Context context) {
		if(mAutoLoadSuccessAds || mAutoLoadHelperAds || mAutoLoadNeutralAds) {
			Log.i("FGLSDK::FGLReceiver", "rewarded ad networks list updated, reload ads");
			stopAutoLoadTimer((Activity) context);
			autoLoadRewardedAds((Activity) context, RewardNetwork.ChannelType.Any);
			startAutoLoadTimer((Activity) context);
		}
	}
	
	public static void showInterstitialAd(Context context) {
		if(areAdsSuspended(context)) {
			long adsSuspendedTimeInSeconds = 0;

			try {
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
				long adResumeTimeInSeconds = sharedPref.getLong("adsorb_suspendads_until", 0);
				
				if(adResumeTimeInSeconds != 0) {
					long secondsSinceEpoch = System.currentTimeMillis() / 1000;
					if(adResumeTimeInSeconds >= secondsSinceEpoch) {
						adsSuspendedTimeInSeconds = (adResumeTimeInSeconds - secondsSinceEpoch);
					}
				}
			} catch (Exception e) {
			}
			
			if(adsSuspendedTimeInSeconds != 0) {
				int hoursLeft = (int)adsSuspendedTimeInSeconds / 3600;
				long remainder = (int)adsSuspendedTimeInSeconds - hoursLeft * 3600;
				long minutesLeft = remainder / 60;
				remainder -= minutesLeft * 60;
				long secondsLeft = remainder;
				Log.i("FGLSDK::FGLReceiver", "ads suspended for " + String.format("%02d:%02d:%02d", hoursLeft, minutesLeft, secondsLeft) + ", don't show interstitial ad");
			} else {
				Log.i("FGLSDK::FGLReceiver", "ads suspended, don't show interstitial ad");
			}

			// ads are blocked, but still report the failure through the callback
			onInterstitialAdFailed(context);
		} else {
			long curTime = 0;
			// first-launch block still armed
			if (m_adUnblockTime != 0) {
				curTime = System.currentTimeMillis();
				if (curTime < m_adUnblockTime) {
					Log.d("FGLSDK::FGLReceiver", "ads not allowed for the next " + ((m_adUnblockTime - curTime) / 1000) + " seconds due to first-launch block");
					onInterstitialAdFailed(context);
					return;
				}
				
				// time has elapsed, clear var so we don't check date/time next time
				m_adUnblockTime = 0;
				Log.d("FGLSDK::FGLReceiver", "allow ads now, clear first-launch block");
				
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
				sharedPref.edit().putBoolean("ads_unblocked", true).commit();
				
				mLastInterstitialTimestamp = 0;
			}

			long adDelaySeconds = 0;
			
			// read the manifest
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				if(ai.metaData != null) {
					if(ai.metaData.containsKey("fgl.interstitialdelay")) {
						adDelaySeconds = ai.metaData.getInt("fgl.interstitialdelay", 0);
					}
				}
			} catch(Exception ignore) {
			}
			
			if(mConfiguredAdDelay > 0) {
				adDelaySeconds = mConfiguredAdDelay;
			}
			
			// wildtangent gets a minimum delay
			String fglMarket = null;
			
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				if(ai.metaData != null) {
					fglMarket = ai.metaData.getString("fgl.market");
				}
			} catch(Exception ignore) {
			}
			
			if((fglMarket != null) && fglMarket.equalsIgnoreCase("wildtangent") && (adDelaySeconds < 120)) {
				adDelaySeconds = 120;
				Log.i("FGLSDK::FGLReceiver", "setting minimum delay for wildtangent: " + adDelaySeconds);
			}
			
			if(adDelaySeconds > 0) {
				curTime = System.currentTimeMillis();
				long delayMS = adDelaySeconds * 1000;
				if(mLastInterstitialTimestamp != 0) {
					long timeDiff = curTime - mLastInterstitialTimestamp;
					if(timeDiff < delayMS) {
						Log.i("FGLSDK::FGLReceiver", "interstitials not allowed for another " + ((delayMS - timeDiff) / 1000) + " seconds");
						onInterstitialAdFailed(context);
						return;
					}
				}
				
				mLastInterstitialTimestamp = curTime;
				Log.d("FGLSDK::FGLReceiver", "arm delay for next interstitial ad: " + (delayMS / 1000) + " seconds");
			}
					
			if(FGLReceiver.getProfile(context).equals("autorescue")) {
				// reduce the remaining ads before asking to launch
				
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
				int nNewLegacyCounter = mLegacyNumAdsBeforeAskingFirst;
				try {
					nNewLegacyCounter = sharedPref.getInt("adsorb_legacy_ads_remaining", mLegacyNumAdsBeforeAskingFirst);
				} catch (Exception e) {
				}
								
				if(nNewLegacyCounter > 0) {
					--nNewLegacyCounter;
				}
				sharedPref.edit().putInt("adsorb_legacy_ads_remaining", nNewLegacyCounter).commit();
				
				if((nNewLegacyCounter <= 0) && (mLegacyHelperAdReady || mLegacyMeasureRescueWithoutFill) && (Build.VERSION.SDK_INT >= 11)) {
					Log.d("FGLSDK::FGLReceiver", "show big rescue from ads opt-in activity");
					Intent i = new Intent((Activity) context,  RescueFromAdsActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					try {
						((Activity)context).startActivityForResult(i, 20040406);
						return;
					} catch (Exception e) {
						Log.e("FGLSDK::FGLReceiver", "exception launching RescueFromAdsActivity: " + e.toString());
						e.printStackTrace();
					}
				} else if(nNewLegacyCounter > 0) {
					Log.d("FGLSDK::FGLReceiver", nNewLegacyCounter + " ads before rescue opt-in");
				} else if(!mLegacyHelperAdReady) {
					Log.d("FGLSDK::FGLReceiver", "no rescue helper ad ready");
					if (Build.VERSION.SDK_INT >= 11) {
						AdsorbEvent.logImpression(mCurrentPlacement, "rescuefromads_nofill_optin");
					}
				}
			}
			
			Log.i("FGLSDK::FGLReceiver", "Show interstitial ad");
			mInterstitialTracker = AdsorbEvent.logImpression("display_opportunity", "", "interstitial", "", "");

			CommandShowAdHandler.resetAdIndex();
			CommandShowAdHandler.createNewFallback();
			
			CommandShowAdHandler.handleShowCommand(context, true);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public static void showMoreGames(final Context context) {
		if(AdsorbUtils.hasInternetConnectivity(context)) {
			String fglMarket = null;
			
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				if(ai.metaData != null) {
					fglMarket = ai.metaData.getString("fgl.market");
				}
			} catch(Exception ignore) {
			}
			
			if(fglMarket == null) {
				fglMarket = "googleplay";
			}

			try {				
				final ProgressDialog pd = ProgressDialog.show(context, "", "Loading...", true);

				String packageName = context.getPackageName();
				
				String url = "http://catalog.example/v/2/"+fglMarket+"/"+packageName;
				AlertDialog.Builder moreGamesBuilder = new AlertDialog.Builder(context);
				WebView moreGamesWebView = new WebView(context);
				Log.d("FGLSDK::FGLReceiver", "Show more games browser at url: "+url);
			
				moreGamesWebView.getSettings().setJavaScriptEnabled(true);
				moreGamesWebView.getSettings().setUseWideViewPort(true);
				moreGamesWebView.getSettings().setBuiltInZoomControls(true);
				moreGamesWebView.getSettings().setLoadWithOverviewMode(true);
				moreGamesWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				moreGamesBuilder.setView(moreGamesWebView);
				
				final ImpressionTracker impressionTracker = AdsorbEvent.logImpression(mCurrentPlacement, "more_games");
				moreGamesBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						Log.d("FGLSDK::FGLReceiver", "Dismiss more games browser");
						AdsorbEvent.logEvent(impressionTracker, "moregames_close");

						onShowMoreGamesDismissed(context);
					}
					
				});

				final AlertDialog moreGamesDialog = moreGamesBuilder.create();
				moreGamesDialog.setCanceledOnTouchOutside(false);

				moreGamesWebView.setWebChromeClient(new WebChromeClient());
				moreGamesWebView.setWebViewClient(new WebViewClient() {

					public void onPageFinished(WebView view, String url) {
						if (pd != null && pd.isShowing()) {
							Thread t = new Thread() {
								public void run() {
									try {
										sleep(1000);
									} catch (InterruptedException e) {
									}
									pd.dismiss();
								}
							};
							t.start();
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						String WRAPPER_MARKET_URL_PREFIX = "wrapper://";
						
						String GOOGLE_PLAY_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
						String GOOGLEPLAY_URL_SCHEME = "market://";
								
						if(url.startsWith(WRAPPER_MARKET_URL_PREFIX)) {
							if(url.equals(WRAPPER_MARKET_URL_PREFIX+"close/")) {
								moreGamesDialog.dismiss();
								Log.d("FGLSDK::FGLReceiver", "Close more games browser from url handler");
								AdsorbEvent.logEvent(impressionTracker, "moregames_close");
								
								onShowMoreGamesDismissed(context);
							}
						} else if(url.startsWith(GOOGLE_PLAY_URL_PREFIX)) {
							String szPackageName = url.substring(GOOGLE_PLAY_URL_PREFIX.length());
							
							String szAlternateURL = GOOGLEPLAY_URL_SCHEME+"details?id="+szPackageName;
							
							AdsorbEvent.logEvent(impressionTracker, "moregames_click", szAlternateURL);

							Intent marketLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(szAlternateURL));
							marketLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							context.startActivity(marketLinkIntent);
						} else {
							view.loadUrl(url);
						}
						
						return true;
					}
				});
				
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

				moreGamesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				moreGamesDialog.show();
				moreGamesDialog.getWindow().setAttributes(lp);
				
				moreGamesWebView.loadUrl(url);
				
			} catch(Exception e) {
				Log.d("FGLSDK::FGLReceiver", "exception showing more games browser: " + e.toString());
			} 
		} else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			
			Log.d("FGLSDK::FGLReceiver", "Show more games browser - no Internet connection");

			alertbox.setTitle("No Internet connection");
			alertbox.setMessage("You need to be connected to the Internet to use this feature.");
			
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					onShowMoreGamesDismissed(context);
				}
			});
			
			alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					onShowMoreGamesDismissed(context);
				}
			});
		
			final AlertDialog alertDialog = alertbox.create();
			alertDialog.setCanceledOnTouchOutside(false);

			alertDialog.show();
		}
	}
	
	public static void subscribeToNewsletter(Context context) {
		String newsletterEmailAddress = null;
		try {
			newsletterEmailAddress = context.getPackageName();
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			
			if(ai.metaData != null) {
				newsletterEmailAddress = ai.metaData.getString("fgl.newsletter_email");
			}

		} catch (Exception e) {}

		if( (newsletterEmailAddress == null) || (newsletterEmailAddress.length() <= 0)) {
			newsletterEmailAddress = "signup@mail.example";
		}
		
		String appName = "";
		
		try {
			int nAppNameStringId = context.getApplicationInfo().labelRes;			
			appName = " From - " + context.getString(nAppNameStringId);
		} catch (Exception e) {}
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);

	    String emailSubject = "Newsletter Sign Up" + appName;
	    String emailBody = "With this Android newsletter, you'll be first to learn about our new games and will be able to take advantage of special promotions available exclusively for subscribers!<br><br>You can unsubscribe at any time through a link in every email.<br><br>By sending this email, you agree to receive our Hidden Object newsletter.<br><br>We respect your privacy, and will never share your information.  Read our Privacy Policy:<br><a href=https://www.publisher.example/privacypolicy.php>https://www.publisher.example/privacypolicy.php</a>";
	    
	    emailIntent.setType("text/rfc822");
	    emailIntent.setData(Uri.parse("mailto:" + newsletterEmailAddress));
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL  , newsletterEmailAddress);
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT   , Html.fromHtml(emailBody));
	    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    
		try {
			context.startActivity(emailIntent);
			AdsorbEvent.logImpression(mCurrentPlacement, "newsletter");
		} catch (Exception e2) {
			Log.d("FGLSDK::FGLReceiver", "exception starting email activity: " + e2.toString());
		}
	}
	
	public static String getCurrentPlacement() {
		return mCurrentPlacement;
	}
	
	public static void setCurrentPlacement(String inPlacement) {
		if(inPlacement != null) {
			mCurrentPlacement = inPlacement;
		} else {
			mCurrentPlacement = "default";
		}
	}
	
	public static void showActuallyFreeGames(Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {}

		AdsorbEvent.logImpression(mCurrentPlacement, "actually_free_games");

		String url = "http://www.portal.example/?utm_source=game&utm_medium=menuButton&utm_campaign="+packageName;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(i);
	}
	
	public static void suspendAdsForHours(Context context, int hours) {
		if((hours <= 0) && (hours != -1)) {
			try {
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
				long adResumeTime = sharedPref.getLong("adsorb_suspendads_until", 0);
				
				if(adResumeTime != 0) {
					sharedPref.edit().putLong("adsorb_suspendads_until", 0).commit();
					AdsorbEvent.logImpression(mCurrentPlacement, "resume_ads");
					Log.d("FGLSDK::FGLReceiver", "resumed ads");
				}
			} catch (Exception e) {		
			}
		} else {
			long secondsSinceEpoch = System.currentTimeMillis() / 1000;

			try {
				long adResumeTimeInSeconds;
				if(hours != -1) {
					adResumeTimeInSeconds = secondsSinceEpoch + (hours * 60L * 60L);
				} else {
					adResumeTimeInSeconds = -1; // -1 means suspended permanently
				}
				SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);		
				sharedPref.edit().putLong("adsorb_suspendads_until", adResumeTimeInSeconds).commit();
	
				AdsorbEvent.logImpression(mCurrentPlacement, "suspend_ads");
				if(hours == -1) {
					Log.d("FGLSDK::FGLReceiver", "suspended ads permanently (premium)");
				} else {
					Log.d("FGLSDK::FGLReceiver", "suspended ads for " + hours + " hours");
				}
			} catch (Exception e) {
				Log.d("FGLSDK::FGLReceiver", "exception in suspendAdsForHours: " + e.toString());
			}
		}
	}
	
	public static boolean areAdsSuspended(Context context)  {
		boolean ret = false;

		// premium profile never shows ads
		if(getProfile(context).equals("premium")) {
			return true;
		}
		
		try {
			SharedPreferences sharedPref = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
			long adResumeTimeInSeconds = sharedPref.getLong("adsorb_suspendads_until", 0);
			
			if(adResumeTimeInSeconds != 0) {
				long secondsSinceEpoch = System.currentTimeMillis() / 1000;
				
				if( (secondsSinceEpoch < adResumeTimeInSeconds) || (adResumeTimeInSeconds == -1)) {
					ret = true;
				} else { // we're past the suspend timer
					sharedPref.edit().putLong("adsorb_suspendads_until", 0).commit();
					AdsorbEvent.logImpression(mCurrentPlacement, "resume_ads");
					
					Log.d("FGLSDK::FGLReceiver", "resumed ads");
				}
			}
		} catch (Exception e) {		
		}

		return ret;
	}
	
	public static String getProfile(Context context) {
		if(mProfile == null) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
		
				if(ai.metaData != null) {
					mProfile = ai.metaData.getString("fgl.adsorb_profile");
				}
			} catch(Exception ignore) {
			}
			
			if(mProfile == null) {
				mProfile = "";
			}
			
			mProfile = mProfile.toLowerCase();				
			
			Log.d("FGLSDK::FGLReceiver", "app profile is '" + mProfile + "'");
		}
		
		return mProfile;
	}
	
	public static void insertActuallyFreeView(Activity context) {
		final Activity finalActivity = context;
		String afViewLocation = null;
		
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			if(ai.metaData != null) {
				afViewLocation = ai.metaData.getString("fgl.adsorb.afview_location");
			}
		} catch (Exception ignore) {
			
		}

		if(afViewLocation == null) {
			afViewLocation = "bottom";
		}
		
		final String finalAfViewLocation = afViewLocation;
		context.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("FGLSDK::FGLReceiver", "insert actually free games view at: " + finalAfViewLocation);

				int gravity = Gravity.BOTTOM;
				if(finalAfViewLocation.equalsIgnoreCase("top")) {
					gravity = Gravity.TOP;
				}
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, 
					100, 
					gravity | Gravity.CENTER_HORIZONTAL);
				
				mActuallyFreeView = new ActuallyFreeView(finalActivity);
				
				AlphaAnimation alphaInAnimation = new AlphaAnimation(0, 1);
				alphaInAnimation.setDuration(1000);
				alphaInAnimation.setInterpolator(new LinearInterpolator());
				alphaInAnimation.setFillAfter(true);
				
				finalActivity.addContentView(mActuallyFreeView, params);
				mActuallyFreeView.startAnimation(alphaInAnimation);

				Log.d("FGLSDK::FGLReceiver", "inserted actually free games view");
			}
		});
	}
	
	public static void removeActuallyFreeView(Activity context) {
		if(mActuallyFreeView != null) {
			context.runOnUiThread(new Runnable() {
			public void run() {
				AlphaAnimation alphaOutAnimation = new AlphaAnimation(1, 0);
				alphaOutAnimation.setDuration(1000);
				alphaOutAnimation.setInterpolator(new LinearInterpolator());
				alphaOutAnimation.setFillAfter(true);
				alphaOutAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation anim) {
						new Handler().post(new Runnable() {
							public void run() {
								try {
									if(mActuallyFreeView != null) {
										Log.d("FGLSDK::FGLReceiver", "remove actually free games view");

										ViewGroup vg = (ViewGroup)(mActuallyFreeView.getParent());
										vg.removeView(mActuallyFreeView);
										mActuallyFreeView.finalize();

										Log.d("FGLSDK::FGLReceiver", "removed actually free games view");
										mActuallyFreeView = null;
									}
								} catch (Exception ignored) {};
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				
				mActuallyFreeView.startAnimation(alphaOutAnimation);
			}
			});
		}
	}}
