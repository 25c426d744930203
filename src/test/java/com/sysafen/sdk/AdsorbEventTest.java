/*
 * Drives AdsorbEvent's tracking calls and reads the requests that StubServer received. It checks
 * that the boot event from onCreate yields a session id and that later impressions and events
 * carry that id as parent. freshProcess clears the static initialization flag and session tracker
 * before each test, so each test behaves as a new launch with its own session. sessionId polls
 * until the session tracker holds a non-zero eventId, which is read reflectively from
 * ImpressionTracker's private field.
 */
package com.sysafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsorbEventTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void freshProcess() throws Exception {
        StubServer.start();
        StubServer.received.clear();
        AdsorbEvent.mInitialized = false;
        AdsorbEvent.mSessionTracker = null;
    }

    /** The event id of the session that onCreate started, once the tracking server gave it. */
    static long sessionId() throws Exception {
        // The boot request is already recorded, so each AdsorbHost.sent call here returns at once
        // after draining the main looper; that gives up to 200 drains for the server's id to be
        // stored on the tracker.
        for (int i = 0; i < 200 && (AdsorbEvent.mSessionTracker == null || eventId(AdsorbEvent.mSessionTracker) == 0); i++)
            AdsorbHost.sent("eventType=boot");
        return eventId(AdsorbEvent.mSessionTracker);
    }

    static long eventId(ImpressionTracker tracker) throws Exception {
        java.lang.reflect.Field field = ImpressionTracker.class.getDeclaredField("eventId");
        field.setAccessible(true);
        return field.getLong(tracker);
    }

    @Test
    public void sessionStartsOnCreateAndLaterImpressionsCarryItsId() throws Exception {
        AdsorbEvent.onCreate(activity);
        assertTrue(AdsorbHost.sent("eventType=boot").contains("packageName=" + activity.getPackageName()));
        long session = sessionId();

        AdsorbEvent.logImpression("level_end", "admob");
        String impression = AdsorbHost.sent("string2=level_end");
        assertTrue(impression, impression.contains("eventType=impression&string1=admob"));
        assertTrue(impression, impression.endsWith("&parent=" + session));
    }

    @Test
    public void impressionsAndSessionEventsLoggedBeforeTheSessionAreSentUnderItsId() throws Exception {
        // Before onCreate, logImpression returns null and both calls are held. Once onCreate
        // starts the session, both go out with its id as parent.
        assertEquals(null, AdsorbEvent.logImpression("push_notification", null));
        AdsorbEvent.logSessionEvent("savegame", "slot3");
        AdsorbEvent.onCreate(activity);

        String impression = AdsorbHost.sent("string2=push_notification");
        String event = AdsorbHost.sent("eventType=savegame");
        long session = sessionId();
        assertTrue(impression, impression.endsWith("&parent=" + session));
        assertTrue(event, event.contains("string1=slot3") && event.endsWith("&parent=" + session));
    }

    @Test
    public void eventsOfAnImpressionWaitForItsIdAndStayQueuedWhenItFails() throws Exception {
        AdsorbEvent.onCreate(activity);
        sessionId();

        ImpressionTracker stored = AdsorbEvent.logImpression("shop", "vungle");
        // A stored impression's own eventId becomes the click's parent, so the click is sent under
        // that impression rather than under the session.
        AdsorbEvent.logEvent(stored, "click", "offer", 2);
        String click = AdsorbHost.sent("eventType=click");
        assertTrue(click, click.contains("string1=offer&int1=2&") && click.endsWith("&parent=" + eventId(stored)));

        String server = System.getProperty("fgl.server.events.metrics.example");
        // The events server property is pointed at a /down path for the menu impression, and the
        // finally block restores it so requests that follow use the usual path.
        System.setProperty("fgl.server.events.metrics.example", server + "/down");
        try {
            AdsorbEvent.logEvent(AdsorbEvent.logImpression("menu", "vungle"), "close");
            AdsorbHost.sent("/down/log-event");
        } finally {
            System.setProperty("fgl.server.events.metrics.example", server);
        }
        // The sleep and idle give a queued close event time to go out before the check that it
        // never did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StubServer.received.toString(), StubServer.received.stream().noneMatch(r -> r.contains("eventType=close")));
    }
}
