/*
 * Drives Enhance's logEvent command through EnhanceHost and reads the Google Analytics hit it made
 * from Tracker.sent. The tests pin the mapping: event type becomes category, param1Key becomes
 * action, param1Value becomes label, and a numeric value is also sent as value. The tracking id
 * comes from the host's fgl.googleanalytics.propertyid meta-data.
 */
package com.sysafen.thirdparty.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.analytics.Tracker;
import com.sysafen.thirdparty.EnhanceHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sysafen.thirdparty")
public class AnalyticsGoogleTest {
    private static Map<String, String> logEvent(Activity activity, String type, String key, String value) {
        EnhanceHost.send(activity, new Intent().putExtra("command", "logEvent").putExtra("eventType", type)
                .putExtra("param1Key", key).putExtra("param1Value", value));
        // EnhanceHost.send idles the main looper after the broadcast, so the hit for this command
        // is by then the last one recorded.
        return Tracker.sent.get(Tracker.sent.size() - 1);
    }

    @Test
    public void logEventSendsAGoogleAnalyticsEvent() throws Exception {
        Activity activity = EnhanceHost.start();

        Map<String, String> hit = logEvent(activity, "level_end", "level", "12");

        assertEquals("UA-1-1", hit.get("tid"));
        assertEquals("level_end", hit.get("category"));
        assertEquals("level", hit.get("action"));
        assertEquals("12", hit.get("label"));
        assertEquals("12", hit.get("value"));
    }

    @Test
    public void aTextValueIsOnlyTheLabelAndNoParameterOnlyTheCategory() throws Exception {
        Activity activity = EnhanceHost.start();

        Map<String, String> hit = logEvent(activity, "shop", "item", "sword");
        assertEquals("sword", hit.get("label"));
        // sword is not a number, so it fills only the label.
        assertFalse(hit.containsKey("value"));

        hit = logEvent(activity, "menu", null, null);
        assertEquals("menu", hit.get("category"));
        assertFalse(hit.containsKey("action"));
    }
}
