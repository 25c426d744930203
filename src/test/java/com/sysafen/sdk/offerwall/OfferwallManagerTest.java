/*
 * Drives the offer wall commands through AdsorbHost with different offer network settings,
 * checking readiness, the wall shown, the currency granted and the dismissal. OfferwallManager
 * keeps which walls are ready in static fields, so they are cleared by reflection before each
 * test. Each test then builds its own host with its own meta-data, and tearDown stops it. Walls
 * show here as AlertDialogs, and completeOffer accepts the latest one.
 */
package com.sysafen.sdk.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sysafen.sdk.AdsorbHost;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The offer wall jobs through the Adsorb start. */
@RunWith(RobolectricTestRunner.class)
public class OfferwallManagerTest {
    private AdsorbHost host;

    @Before
    public void forgetReadyWalls() throws Exception {
        // the manager keeps which walls are ready for the life of the process
        Field ready = OfferwallManager.class.getDeclaredField("m_readyNetworks");
        // The field is private and static, so it is opened first and read with get(null). Clearing
        // empties the manager's own map in place.
        ready.setAccessible(true);
        ((Map<?, ?>) ready.get(null)).clear();
        Field anyReady = OfferwallManager.class.getDeclaredField("m_offerwallReady");
        anyReady.setAccessible(true);
        // The single any-wall-ready flag must be reset as well, or isOfferwallReady could answer
        // true from an earlier test.
        anyReady.setBoolean(null, false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Completes the offer on the wall that is showing, which closes it. */
    private static void completeOffer() {
        AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
        wall.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showOfferwallShowsTheReadyWallAndTheCurrencyEarnedIsGranted() throws Exception {
        host = new AdsorbHost("fgl.tapjoy.sdkkey", "key", "fgl.tapjoy.offerwall", "wall");
        host.command("refreshState");
        // refreshState makes the configured network report its wall ready, naming itself in the
        // event.
        assertEquals("tapjoy", host.event("onOfferwallReady").getStringExtra("network"));

        host.command("showOfferwall");
        completeOffer();

        assertTrue(host.event("onOfferwallDismissed") != null);
        // The results carry the network-specific command that showed the wall, not showOfferwall.
        assertTrue(host.results().contains("{\"success\":true,\"command\":\"tapjoyShowOfferwall\"}"));
        assertEquals(10, host.event("onVirtualCurrencyGranted").getIntExtra("amount", 0));
    }

    @Test
    public void delayedTapjoyConnectsOnTheGamesCommandAndReportsReadiness() throws Exception {
        host = new AdsorbHost("fgl.tapjoy.sdkkey", "key", "fgl.tapjoy.offerwall", "wall", "fgl.tapjoy.delayedconnect", true);
        host.command("executeCommand", "name", "isOfferwallReady");
        // With delayed connect nothing connects at start, so the first readiness answer is false.
        assertEquals("{\"ready\":false,\"command\":\"isOfferwallReady\"}", host.results().get(0));

        host.command("executeCommand", "name", "tapjoyConnect", "params", "{\"userId\":\"player1\"}");
        host.event("onOfferwallReady");
        host.command("executeCommand", "name", "isOfferwallReady");

        // results() keeps every command result in order, so index 1 is the second isOfferwallReady
        // answer.
        assertEquals("{\"ready\":true,\"command\":\"isOfferwallReady\"}", host.results().get(1));
    }

    @Test
    public void nativeXWallIsShownWhenTapjoyHasNoneReady() throws Exception {
        // Tapjoy connects but, with no offer wall placement, never has a wall ready
        host = new AdsorbHost("fgl.tapjoy.sdkkey", "key", "fgl.nativeX.app_id", "app");
        host.command("refreshState");
        // The ready event names the second network, the one with a wall.
        assertEquals("nativex", host.event("onOfferwallReady").getStringExtra("network"));

        host.command("showOfferwall");
        completeOffer();

        assertEquals(10, host.event("onVirtualCurrencyGranted").getIntExtra("amount", 0));
        assertTrue(host.event("onOfferwallDismissed") != null);
    }
}
