/*
 * Listener that routes manage interstitial events into the AdShowBase helpers through AdManage's
 * static state. Caching marks an ad available, a load error clears availability and the tracker,
 * appearing logs success, and disappearing reports click and close and then loads the next ad.
 */
package com.sysafen.sdk.showAd;

import android.util.Log;

import com.sysafen.sdk.AdsorbEvent;
import com.manage.managesdk.InterstitialAdListener;

final class AdManage$1 implements InterstitialAdListener {
  public void didCacheInterstitial() {
    Log.d("FGLSDK::AdManage", "didCacheInterstitial");
    AdManage.adReceived(AdShowBase.adActivity, "manage");
    AdManage.isAvailable = true;
  }

  public void popoverDidFailToLoadWithError(Exception exception) {
    String message;
    // A null exception becomes "unknown", so the failure event always carries a message.
    if(exception != null) {
      message = exception.toString();
    } else {
      message = "unknown";
    }

    Log.e("FGLSDK::AdManage", "popoverDidFailToLoadWithError", exception);
    AdManage.adFailed(AdShowBase.adActivity, "manage");
    AdManage.isAvailable = false;
    AdsorbEvent.logEvent(AdManage.impressionTracker, "ad_display_fail", message);
    AdManage.impressionTracker = null;
  }

  public void willAppear() {
    Log.d("FGLSDK::AdManage", "willAppear");
    AdManage.adShowing(AdShowBase.adActivity, "manage");
    AdsorbEvent.logEvent(AdManage.impressionTracker, "ad_display_success");
  }

  public void willDisappear(DisappearReason reason) {
    Log.d("FGLSDK::AdManage", "willDisappear reason:" + reason);
    // A clicked ad reports adClicked before adSucceeded, so both handlers see it.
    if(reason == DisappearReason.UserClicked) {
      AdManage.adClicked(AdShowBase.adActivity, "manage");
    }
    
    AdManage.adSucceeded(AdShowBase.adActivity, "manage");

    AdManage.impressionTracker = null;
    // Reloading after each dismissal keeps an ad cached for the next display.
    AdManage.mInterstitialAd.load();
    
  }

public void onRewardedAdFinished() {
	Log.d("FGLSDK::AdManage", "onRewardedAdFinished");
	
}
}
