/*
 * Stand-in for the AppLovin SDK's interstitial (com.applovin.adview), which can't be had here: a plain
 * network. The dialog it creates shows a loaded ad at once: displayed, then hidden, to the display
 * listener on the main thread.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener display;

            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                display = listener;
            }

            /** The stand-in's ads are never clicked. */
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            public void showAndRender(final AppLovinAd ad) {
                final AppLovinAdDisplayListener shownTo = display;
                if (shownTo == null) {
                    return;
                }
                Handler main = new Handler(Looper.getMainLooper());
                main.post(() -> shownTo.adDisplayed(ad));
                main.post(() -> shownTo.adHidden(ad));
            }
        };
    }
}
