/*
 * Stand-in for the Mediabrix SDK (com.mediabrix.android.api), which can't be had here: a plain
 * network. initialize reports the service started; a load after that readies an ad for its zone; a
 * show of a ready zone confirms the reward and closes, a show of another reports it unavailable.
 * Events go to the listener on the main thread.
 */
package com.mediabrix.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MediabrixAPI {
    private static final MediabrixAPI instance = new MediabrixAPI();

    private final Set<String> readyZones = new HashSet<>();
    private IAdEventsListener listener;

    public static MediabrixAPI getInstance() {
        return instance;
    }

    public void initialize(Context context, String baseUrl, String appId, final IAdEventsListener eventsListener) {
        listener = eventsListener;
        post(() -> eventsListener.onStarted("started"));
    }

    public void load(Context context, final String zone, HashMap<String, String> vars) {
        post(() -> {
            if (listener == null) {
                return;
            }
            readyZones.add(zone);
            listener.onAdReady(zone);
        });
    }

    public void show(Activity activity, final String zone) {
        post(() -> {
            if (listener == null) {
                return;
            }
            if (readyZones.remove(zone)) {
                listener.onAdRewardConfirmation(zone);
                listener.onAdClosed(zone);
            } else {
                listener.onAdUnavailable(zone);
            }
        });
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    /** The service stops: ready ads are dropped and no more events are sent. */
    public void onDestroy(Activity activity) {
        post(() -> {
            readyZones.clear();
            listener = null;
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
