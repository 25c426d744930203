/*
 * Stand-in for the AppLovin SDK's incentivized interstitial (com.applovin.adview), which can't be had
 * here: a plain network. A preload loads an ad and reports it on the main thread; a show of the
 * loaded ad calls displayed, playback began, reward verified, playback ended (fully watched) and
 * hidden on the main thread.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd loaded;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = new AppLovinAd();
            listener.adReceived(loaded);
        });
    }

    public void show(Activity activity, final AppLovinAdRewardListener reward,
            final AppLovinAdVideoPlaybackListener playback, final AppLovinAdDisplayListener display,
            final AppLovinAdClickListener click) {
        final AppLovinAd ad = loaded;
        loaded = null;
        if (ad == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> display.adDisplayed(ad));
        main.post(() -> playback.videoPlaybackBegan(ad));
        main.post(() -> reward.userRewardVerified(ad, new HashMap<String, String>()));
        main.post(() -> playback.videoPlaybackEnded(ad, 100, true));
        main.post(() -> display.adHidden(ad));
    }
}
