/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony), which can't be had here: a plain ad network.
 * After configure every zone has a video ready; a show plays it at once and reports start, reward and
 * end on the main thread.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony
{
    static final Handler main = new Handler(Looper.getMainLooper());
    static final List<String> zones = new ArrayList<String>();
    static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

    /** Makes a video ready in each zone, told to the availability listeners on the main thread. */
    public static void configure(Activity activity, String clientOptions, String appId, String[] zoneIds)
    {
        zones.addAll(Arrays.asList(zoneIds));
        // Every zone is reported ready at once; real AdColony reports a zone only once its video
        // is cached.
        main.post(new Runnable() {
            public void run() {
                for (String zone : zoneIds)
                    for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners))
                        listener.onAdColonyAdAvailabilityChange(true, zone);
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
    {
        availabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener)
    {
        v4vcListeners.add(listener);
    }
}
