/*
 * Drives the incentive prompt and the multiplayer wall through AdsorbHost commands and checks the
 * events broadcast back. Each test builds its own host in setUp and stops it in tearDown, and
 * reads events from it by type.
 */
package com.sysafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The incentive and multiplayer commands through the Adsorb start, and their events back. */
@RunWith(RobolectricTestRunner.class)
public class IncentiveMultiplayerTest {
    private AdsorbHost host;

    @Before
    public void setUp() throws Exception {
        host = new AdsorbHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void promptIncentiveAcceptedEnablesTheIncentive() throws Exception {
        host.command("promptIncentive", "name", "daily_bonus", "text", "Come back tomorrow for a bonus");
        // The prompt is an AlertDialog. Clicking the positive button of the latest one Robolectric
        // recorded is the player accepting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("daily_bonus", host.event("onIncentiveEnabled").getStringExtra("name"));
    }

    @Test
    public void multiplayerGamesStartFromTheWallAndEndWhenCompletedOrCancelled() throws Exception {
        host.command("showMultiplayerWall");
        assertTrue(host.event("onMultiplayerGameStarted").hasExtra("random_seed"));
        host.command("updateMultiplayerScore", "score", 10);
        host.command("completeMultiplayerGame", "score", 12);
        host.command("showMultiplayerWall");
        host.command("cancelMultiplayerGame");

        // Filtered to these two types, the list must alternate start, end, start, end. That is one
        // game per wall opening, ended once by completion and once by cancellation. The score
        // update in between adds neither type.
        assertEquals("[onMultiplayerGameStarted, onMultiplayerGameEnded, onMultiplayerGameStarted, onMultiplayerGameEnded]",
                host.types("onMultiplayerGameStarted", "onMultiplayerGameEnded").toString());
    }
}
