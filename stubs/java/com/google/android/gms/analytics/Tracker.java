/*
 * Stand-in for a Google Analytics tracker (com.google.android.gms.analytics), part of Play services,
 * which can't be had here: send() keeps each hit, with the tracking id under "tid" and the screen name
 * last set under "screenName", in sent.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** The hits every tracker was sent, in order. */
    public static final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setAnonymizeIp(boolean anonymize) {
    }

    public void setSessionTimeout(long sessionTimeout) {
    }

    public void setSampleRate(double sampleRate) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Kept in sent only; the real tracker dispatches the hit to Google Analytics.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", trackingId);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        sent.add(hit);
    }
}
