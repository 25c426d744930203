/*
 * Tests that start Enhance through EnhanceHost and drive it with command intents, then check what
 * reaches the host: started activities, dialogs, toasts, the events in EnhanceHost.events and the
 * requests logged by StubServer. Helpers read the host's mutable manifest metadata so a test can
 * change settings after start, build command intents, read the event list from a remembered index,
 * and poll the main looper until a request arrives. Event assertions first record
 * EnhanceHost.events.size(), because the list already holds events from startup.
 */
package com.sysafen.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sysafen.enhance.webview.WebViewActivity;
import com.sysafen.stubs.StubServer;
import com.sysafen.thirdparty.EnhanceHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Enhance started by the host (EnhanceHost: the adapters' settings, the stand-in server's waterfall,
 * stubs/data/waterfall.json), driven by the game's commands. Its own sandbox, where Enhance starts once;
 * the commands are instrumented, so that their clock is the main looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sysafen.enhance.command")
public class EnhanceStartTest {
    /**
     * Returns the live metadata Bundle that Robolectric's package manager shadow holds for the
     * package, so values put here are seen by code that reads the manifest settings afterwards.
     */
    private static Bundle metaData(Activity activity) {
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    /**
     * The command name goes in the "command" extra; callers chain further extras onto the returned
     * intent.
     */
    private static Intent command(String name) {
        return new Intent().putExtra("command", name);
    }

    /**
     * Collects the "type" extra of each event from index first to the end, in order; first equal
     * to the size gives an empty list, and a larger first makes subList throw.
     */
    private static List<String> typesSince(int first) {
        List<String> types = new ArrayList<>();
        for (Intent event : EnhanceHost.events.subList(first, EnhanceHost.events.size())) types.add(event.getStringExtra("type"));
        return types;
    }

    /** Runs the main looper until the stand-in server was sent a request holding the text. */
    private static String sent(String text) throws Exception {
        // Up to 300 rounds of idling the main looper and sleeping 20 ms, about six seconds in all,
        // because the requests are sent off the main thread; the first matching request in arrival
        // order is returned.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Locks the same list the server appends to, so this iteration does not overlap a
            // write.
            synchronized (StubServer.received) {
                for (String request : StubServer.received) if (request.contains(text)) return request;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not sent: " + text + " in " + StubServer.received);
    }

    /** The id the stand-in server gave a tracking request: it numbers the /log-event requests from 1. */
    private static String id(String request) {
        // The id is the exact request's position among the /log-event requests in arrival order,
        // plus one, so boot, install and session_start sent first get 1, 2 and 3; a request that
        // is not found gives indexOf -1 and so "0".
        List<String> tracking = new ArrayList<>();
        synchronized (StubServer.received) {
            for (String r : StubServer.received) if (r.startsWith("/log-event")) tracking.add(r);
        }
        return String.valueOf(tracking.indexOf(request) + 1);
    }

    @Test
    public void showAdShowsTheServersWebViewApartByTheIntervalWithTheRatingPromptEachPeriod() throws Exception {
        Activity activity = EnhanceHost.start();
        // The period is set after start; the test then expects the rating prompt in place of the
        // web view on the second showAd that is allowed by the interval.
        metaData(activity).putInt("fgl.enhance.rating_period", 2);

        EnhanceHost.send(activity, command("showAd"));
        // getNextStartedActivity consumes the intent, so the null checks below see only starts
        // caused after this point.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("https://webview.example/interstitial.html", shown.getStringExtra("url"));

        // minMillisBetweenInterstitials: 30 s
        EnhanceHost.send(activity, command("showAd"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advancing the main looper by 30 s also advances the interval's clock, because the
        // command package is instrumented.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        EnhanceHost.send(activity, command("showAd"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this game", shadowOf(prompt).getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the prompt is declined and the looper idles, the interstitial that was held back
        // starts.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commandsOfKindsWithNoSdkEndInTheirUnavailableAnswers() throws Exception {
        Activity activity = EnhanceHost.start();
        // Debug is set before the commands; the toast checks below are made with it on.
        metaData(activity).putBoolean("fgl.enhance.debug", true);
        // Events before this index come from startup and are left out of the check.
        int first = EnhanceHost.events.size();

        EnhanceHost.send(activity, command("showOverlayAd").putExtra("position", "BOTTOM"));
        EnhanceHost.send(activity, command("hideOverlayAd"));
        EnhanceHost.send(activity, command("refreshOverlayAd"));
        EnhanceHost.send(activity, command("showSpecialOffer").putExtra("placement", "shop"));
        EnhanceHost.send(activity, command("showOfferwall"));
        EnhanceHost.send(activity, command("IAPConsume").putExtra("sku", "coins_100"));

        assertTrue(ShadowToast.showedToast("Not overlay ad ready"));
        assertTrue(ShadowToast.showedToast("Not offerwall ready"));
        // Of the six commands only IAPConsume is expected to add an event: the overlay and
        // offerwall commands answer with toasts, and the special offer adds neither.
        assertEquals("[onIAPConsumeFailed]", typesSince(first).toString());
    }

    @Test
    public void refreshStateResendsTheReadyStatesOncePerProcess() throws Exception {
        Activity activity = EnhanceHost.start();
        int first = EnhanceHost.events.size();

        // the rewarded networks have reported ready; the web view interstitial never does
        EnhanceHost.send(activity, command("refreshState"));
        // A TreeSet sorts and removes duplicates, so the check holds whatever order the answers
        // arrive in and however many rewarded networks report.
        assertEquals("[onInterstitialUnavailable, onRewardAdReceived]", new TreeSet<>(typesSince(first)).toString());
        first = EnhanceHost.events.size();
        // A second refreshState in the same process adds no events.
        EnhanceHost.send(activity, command("refreshState"));
        assertEquals("[]", typesSince(first).toString());
    }

    @Test
    public void theSessionsTrackingEventsReachTheServer() throws Exception {
        Activity activity = EnhanceHost.start();

        // Each sent call blocks until that event arrives, and id numbers it by its position among
        // the /log-event requests, so the parent checks prove that install and session_start point
        // to the boot event.
        String boot = sent("eventType=e_boot");
        assertTrue(boot, sent("eventType=e_install").endsWith("&parent=" + id(boot)));
        String session = sent("eventType=e_session_start");
        assertTrue(session, session.endsWith("&parent=" + id(boot)));

        EnhanceHost.send(activity, command("showRewardedAd").putExtra("placement", "unity"));
        String chosen = sent("eventType=e_waterfall_success");
        // The waterfall success event carries the ad kind and placement and points to the session,
        // not to boot.
        assertTrue(chosen, chosen.contains("string1=rewardedAd&string2=unity&int1=1&") && chosen.endsWith("&parent=" + id(session)));
        assertTrue(sent("eventType=e_reward_grant&string1=unity&").endsWith("&parent=" + id(session)));
    }
}
