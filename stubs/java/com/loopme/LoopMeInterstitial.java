/*
 * Stand-in for the LoopMe SDK's interstitial (com.loopme), which can't be had here: a plain network.
 * A load reports an ad loaded on the main thread; a show of the loaded ad reports show, video end
 * and hide, and a show without one reports a load failure.
 */
package com.loopme;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.loopme.common.LoopMeError;

public class LoopMeInterstitial {
    public interface Listener {
        void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialLoadFail(LoopMeInterstitial interstitial, LoopMeError error);

        void onLoopMeInterstitialShow(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialHide(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialClicked(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialLeaveApp(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialExpired(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial interstitial);
    }

    private Listener listener;
    private boolean loaded;

    public static LoopMeInterstitial getInstance(String appKey, Activity activity) {
        return new LoopMeInterstitial();
    }

    public void useMobileNetworkForCaching(boolean enabled) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Every load succeeds here; the real SDK can report a load failure.
            loaded = true;
            listener.onLoopMeInterstitialLoadSuccess(this);
        });
    }

    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        if (!loaded) {
            main.post(() -> listener.onLoopMeInterstitialLoadFail(this, new LoopMeError("no ad loaded")));
            return;
        }
        loaded = false;
        main.post(() -> listener.onLoopMeInterstitialShow(this));
        main.post(() -> listener.onLoopMeInterstitialVideoDidReachEnd(this));
        main.post(() -> listener.onLoopMeInterstitialHide(this));
    }
}
