/*
 * Keeps one process-wide event tracker that starts a root tracking session, then opens a child
 * session impression and forwards later events through it. initialize must run first: its listener
 * sets the running flag, sends the install event once and starts the first session, and until then
 * onSessionStarted and onSessionStopped track nothing. onSessionStopped sends a stored referral
 * tag once, and logSessionEvent calls are dropped while no session impression exists. Each
 * forwarded event, plus the referrer event, is also handed to every registered observer.
 */
package com.sysafen.enhance.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.referral.ReferralReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EnhanceEvent {
    private static final String TAG = "enhance.sdk.EnhanceEvent";

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static EnhanceEvent m_instance = null;

    /**
     * Root session from SessionTracker, set by initialize and used to create the session
     * impression and the one-time install and referrer impressions.
     */
    private SessionTracker m_rootTracker;
    /**
     * Impression for the current session; logSessionEvent forwards nothing while this is null.
     */
    private ImpressionTracker m_sessionTracker;
    /**
     * Zero means no session has been tracked yet, which forces the next start to count as new.
     */
    private long m_sessionStartTimeMillis;
    /**
     * Set on every stop, even before the root tracker runs, so the five-minute gap is measured
     * from the later of start and stop.
     */
    private long m_sessionStopTimeMillis;
    /**
     * Turns true only once the root session receives its impression ID.
     */
    private boolean m_rootTrackerRunning;

    // observers to get logged events callbacks
    private List<EnhanceEventObserver> m_eventObservers = new ArrayList<>();

    /**
     * Receives each forwarded event with its integer parameters already turned into strings, and
     * empty strings in unused slots.
     */
    public interface EnhanceEventObserver {
        void logEvent(String eventType, String stringParam1, String stringParam2, String intParam1AsString, String intParam2AsString);
    }

    public static EnhanceEvent getInstance() {
        if(m_instance == null)
            m_instance = new EnhanceEvent();

        return m_instance;
    }

    /**
     * The contains check keeps an observer from being registered twice, so it gets each event
     * once.
     */
    public void addObserver(EnhanceEventObserver observer){
        try {
            if(!m_eventObservers.contains(observer)){
                m_eventObservers.add(observer);
            }
        } catch(Exception e) {
           Log.d(TAG, "exception adding observer: " + e.toString(), e);
        }
    }

    public void removeObserver(EnhanceEventObserver observer){
        try {
            if(m_eventObservers.contains(observer)){
                m_eventObservers.remove(observer);
            }
        } catch(Exception e) {
            Log.d(TAG, "exception removing observer: " + e.toString(), e);
        }
    }

    /**
     * Reads the package version info and the injection id metadata, then passes them with
     * advertisingId and an empty referral string to the root session. Any failure, such as missing
     * package info, is only logged and leaves the root tracker unset, so later session calls do
     * nothing.
     */
    public void initialize(final String advertisingId) {
        try {
            Log.d(TAG, "initialize session");
            Context appContext = Enhance.getApplicationContext();

            String ref = "";

            String packageName = appContext.getPackageName();
            String enhanceId = Enhance.getStringMetadata("fgl.enhance.injection.id");
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
m_rootTracker = SessionTracker.createNewSession(appContext, packageName, packageInfo.versionName, packageInfo.versionCode, enhanceId, advertisingId, ref,
        new ImpressionTracker.ImpressionEventListener() {
            @Override
            public void onImpressionIdReceived() {
                Log.d(TAG, "events initialized");
                m_rootTrackerRunning = true;

                // upon initializing the events system, check the install flag and send an event if needed
                if(!Enhance.getEnhancePreferences().getBoolean("install_tracked", false)) {
                    m_rootTracker.logImpressionWithListener("e_install", null, null, null, null, null, null,
                            new ImpressionTracker.ImpressionEventListener() {
                                @Override
                                public void onImpressionIdReceived() {
                                    Log.d(TAG, "install event sent successfully");

                                    // log that we've sent the install message to our preferences so we don't again
                                    Enhance.getEnhancePreferences().edit().putBoolean("install_tracked", true).commit();
                                }
                            });
                } else {
                    Log.d(TAG, "install event already sent");
                }

                // upon initializing the event system, track the first session as well
                onSessionStarted();
            }
        });
} catch (Exception e) {
Log.d(TAG, "exception calling SessionTracker.createNewSession: " + e.toString());
}
}

    /**
     * Example: start at 0 min, stop at 10 min and resume at 13 min gives a 3-minute gap from the
     * later stop time, so no new session; resuming at 16 min gives 6 minutes, and a new
     * e_session_start impression replaces m_sessionTracker.
     */
    public void onSessionStarted() {
        if (m_rootTracker != null && m_rootTrackerRunning) {
            long curTimeMillis = System.currentTimeMillis();

            // a new session is tracked on first start or after 5 minutes since the last one
            boolean startedNew = true;
            if (m_sessionStartTimeMillis != 0) {
                // Five minutes is 300000 ms, measured from whichever of start or stop is later.
                if ((curTimeMillis - Math.max(m_sessionStartTimeMillis, m_sessionStopTimeMillis)) < 5 * 60 * 1000) {
                    startedNew = false;
                }
            }

            if (startedNew) {
                Log.d(TAG, "track new session");
                m_sessionStartTimeMillis = curTimeMillis;
                m_sessionTracker = m_rootTracker.logImpression("e_session_start", "fgl", "fgl_managed", null, null, "2", null);
            }
        }
    }

    /**
     * The stop time is recorded before the running check so onSessionStarted can always measure
     * the gap.
     */
    public void onSessionStopped() {
        m_sessionStopTimeMillis = System.currentTimeMillis();
        if (m_rootTracker != null && m_rootTrackerRunning) {
            Context context = Enhance.getApplicationContext();
            if (context != null) {
                Map<String, String> referrer = ReferralReceiver.retrieveReferral(context);

                // No stored referral means there is nothing to report for this stop.
                if (referrer == null || referrer.size() == 0) {
                    return;
                }

                String tag = null;

                if (referrer.containsKey("tag")) {
                    tag = referrer.get("tag");
                }

                if (tag != null) {
                    // send referrer message if it hasn't been sent before
                    if (!Enhance.getEnhancePreferences().getBoolean("referrer_tracked", false)) {
                        // log the session referrer event to any observers
                        logToObservers("e_referrer", tag, "", "", "");

                        m_rootTracker.logImpressionWithListener("e_referrer", tag, null, null, null, null, null,
                                new ImpressionTracker.ImpressionEventListener() {
                                    @Override
                                    public void onImpressionIdReceived() {
                                        Log.d(TAG, "referrer event sent successfully");

                                        // log that we've sent the referrer message to our preferences so we don't again
                                        Enhance.getEnhancePreferences().edit().putBoolean("referrer_tracked", true).commit();
                                    }
                                });
                    } else {
                        Log.d(TAG, "referrer event already sent");
                    }
                }
            }
        }
    }

    /**
     * Until a session impression exists, events reach neither the server nor the observers.
     */
    public void logSessionEvent(String eventType, String stringParam1) {
        if (m_sessionTracker != null) {
            Log.d(TAG, "log session event " + eventType + " with stringParam1: " + stringParam1);

            m_sessionTracker.logEvent(eventType, stringParam1, "", "", "");

            // log the session event to any observers
            logToObservers(eventType, stringParam1, "", "", "");
        }
    }

    public void logSessionEvent(String eventType, String stringParam1, String stringParam2) {
        if (m_sessionTracker != null) {
            Log.d(TAG, "log session event " + eventType + " with stringParam1: " + stringParam1 + ", stringParam2: " + stringParam2);

            m_sessionTracker.logEvent(eventType, stringParam1, stringParam2, "", "");

            // log the session event to any observers
            logToObservers(eventType, stringParam1, stringParam2, "", "");
        }
    }

    public void logSessionEvent(String eventType, String stringParam1, String stringParam2, int intParam1) {
        if (m_sessionTracker != null) {
            Log.d(TAG, "log session event " + eventType + " with stringParam1: " + stringParam1 + ", stringParam2: " + stringParam2 + ", intParam1: " + intParam1);

            // Integers go out as decimal strings; unused slots are empty strings, which the
            // impression's event sender leaves out of the request.
            m_sessionTracker.logEvent(eventType, stringParam1, stringParam2, Integer.toString(intParam1), "");

            // log the session event to any observers
            logToObservers(eventType, stringParam1, stringParam2, Integer.toString(intParam1), "");
        }
    }

    public void logSessionEvent(String eventType, String stringParam1, String stringParam2, int intParam1, int intParam2) {
        if (m_sessionTracker != null) {
            Log.d(TAG, "log session event " + eventType + " with stringParam1 " + stringParam1 + ", stringParam2: " + stringParam2 + ", intParam1: " + intParam1 + ", intParam2: " + intParam2);

            m_sessionTracker.logEvent(eventType, stringParam1, stringParam2, Integer.toString(intParam1), Integer.toString(intParam2));

            // log the session event to any observers
            logToObservers(eventType, stringParam1, stringParam2, Integer.toString(intParam1), Integer.toString(intParam2));
        }
    }

    /**
     * Observers are called in registration order, synchronously on the caller's thread.
     */
    private void logToObservers(String eventType, String stringParam1, String stringParam2, String intParam1AsString, String intParam2AsString){
        for(EnhanceEventObserver observer : m_eventObservers){
            observer.logEvent(eventType, stringParam1, stringParam2, intParam1AsString, intParam2AsString);
        }
    }
}
