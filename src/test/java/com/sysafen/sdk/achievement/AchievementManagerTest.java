/*
 * Drives the achievement commands through an AdsorbHost with Play Games enabled and "show" as the
 * name that opens the achievements screen. It checks which names end up in the static
 * Games.Achievements.unlocked list, which setUp clears before each test.
 */
package com.sysafen.sdk.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.sysafen.sdk.AdsorbHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The achievement jobs through the Adsorb start, over the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AchievementManagerTest {
    private AdsorbHost host;

    @Before
    public void setUp() throws Exception {
        Games.Achievements.unlocked.clear();
        host = new AdsorbHost("fgl.google.gms.enabled", true, "fgl.google.gms.showachievementsid", "show");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void signInOpensTheAchievementsOnceAndReportedAchievementsUnlock() throws Exception {
        host.command("executeCommand", "name", "gmsRequestSignIn");
        // Waits for the sign-in result, so the report below comes after sign-in.
        host.event("onCommandResult");
        host.command("reportAchievement", "name", "first_win");

        assertEquals("[{\"success\":true,\"command\":\"gmsRequestSignIn\"}]", host.results().toString());
        ShadowActivity.IntentForResult screen = shadowOf(host.activity()).getNextStartedActivityForResult();
        // The achievements screen is started for a result once sign-in succeeds.
        assertEquals(20001, screen.requestCode);
        assertEquals("[first_win]", Games.Achievements.unlocked.toString());
    }

    @Test
    public void theShowNameSignsInInsteadOfUnlockingAndReportsBeforeSignInAreDropped() throws Exception {
        host.command("reportAchievement", "name", "first_win");
        // Reporting the show name signs in instead of unlocking. The earlier report, made before
        // sign-in, leaves the list empty.
        host.command("reportAchievement", "name", "show");

        assertTrue(host.event("onCommandResult").getStringExtra("result").contains("\"success\":true"));
        assertTrue(Games.Achievements.unlocked.isEmpty());
    }
}
