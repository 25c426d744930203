/*
 * Stand-in for the Vungle SDK (com.vungle.publisher), which can't be had here: a plain network. Once
 * started it caches an ad and reports it playable; playAd of a cached ad sends start, a completed
 * view and end (a successful view) to the listeners on the main thread and caches the next one,
 * playAd without one sends unavailable.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private EventListener[] listeners = new EventListener[0];
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        cacheAd();
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = eventListeners;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Plays with the global ad settings (the older SDK's call). */
    public void playAd() {
        playAd(globalAdConfig);
    }

    public void playAd(AdConfig config) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!playable) {
            main.post(() -> {
                for (EventListener l : listeners) l.onAdUnavailable("no ad cached");
            });
            return;
        }
        playable = false;
        main.post(() -> {
            for (EventListener l : listeners) l.onAdStart();
        });
        main.post(() -> {
            for (EventListener l : listeners) l.onVideoView(true, 15000, 15000);
            for (EventListener l : listeners) l.onAdEnd(true, false);
            for (EventListener l : listeners) l.onAdEnd(false);
        });
        cacheAd();
    }

    private void cacheAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            playable = true;
            for (EventListener l : listeners) l.onAdPlayableChanged(true);
        });
    }
}
