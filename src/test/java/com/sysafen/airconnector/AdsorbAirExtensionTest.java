/*
 * Tests that drive the AIR extension context by function name, as a game would. launchAnew clears
 * static state by reflection and starts StubServer. Each test may then edit metaData before
 * calling start, which installs that bundle, launches the host, waits for the interstitial list
 * and calls initialize. call wraps Java values and idles the main looper once. await keeps idling
 * until a recorded "code level" status event appears, and the tests assert on those strings and on
 * function results.
 */
package com.sysafen.airconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.sdk.AdsorbHost;
import com.sysafen.sdk.FGLInjectionTemplate;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.crosspromo.CrossPromoAdView;
import com.sysafen.sdk.crosspromo.CrossPromoWallActivity;
import com.sysafen.sdk.showAd.CommandShowAdHandler;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;
import com.sysafen.stubs.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The AIR runtime's part on the Adsorb start: the extension's context, attached to the host activity
 * FGLInjectionTemplate, called by function name; the commands reach FGLReceiver, its events come back
 * as status events.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsorbAirExtensionTest {
    /**
     * The same Bundle object is installed as the app's meta-data in start. The push test edits it
     * after start and expects the answers to change.
     */
    private final Bundle metaData = AdsorbHost.rewardedMetaData();
    /**
     * Synchronized because the status listener may add events off the test thread while await and
     * the tests read the list.
     */
    private final List<String> statusEvents = Collections.synchronizedList(new ArrayList<String>());
    /**
     * JUnit builds a new test instance for each test, so every test gets its own context.
     */
    private final FREContext context = new AdsorbAirExtension().createContext("");
    private ActivityController<FGLInjectionTemplate> host;
    private Map<String, FREFunction> functions;

    /** Each test is a new launch of the app: the process-wide state of Adsorb starts afresh. */
    @Before
    public void launchAnew() throws Exception {
        // Without these resets, one test would inherit the running receiver, the filters or the
        // downloaded list of an earlier test in the same JVM.
        AdsorbHost.setStatic(RewardNetworkManager.class, "m_instance", null);
        AdsorbHost.setStatic(RewardNetworkManager.class, "mRunning", false);
        for (String flag : new String[] {"mRunning", "mGameCanReceiveEvents", "mAutoLoadSuccessAds", "mAutoSuccessAdReady"})
            AdsorbHost.setStatic(FGLReceiver.class, flag, false);
        FGLReceiver.getSuccessNetworkFilters().clear();
        AdsorbHost.setStatic(CommandShowAdHandler.class, "networkListDownloading", false);
        AdsorbHost.setStatic(CommandShowAdHandler.class, "networkListDownloaded", false);
        StubServer.start();
    }

    /** Starts the host with the manifest's meta-data (once its interstitial list has come), attaches the context to it and calls initialize, as the game does first. */
    void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Must be set before the activity is built, since the host reads the meta-data during
        // setup.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        host = Robolectric.buildActivity(FGLInjectionTemplate.class).setup();
        // the interstitial mediation list comes from the server
        Field downloading = CommandShowAdHandler.class.getDeclaredField("networkListDownloading");
        downloading.setAccessible(true);
        // Waits at most 200 × 25 ms = 5 s while the download flag is true. If no download is in
        // progress, the loop exits at once.
        for (int i = 0; i < 200 && downloading.getBoolean(null); i++)
            Thread.sleep(25);
        // Events are stored as "code level", so an event with an empty level reads "code " with a
        // trailing space, as in "onInterstitialAdDismissed ".
        context.attach(host.get(), (code, level) -> statusEvents.add(code + " " + level));
        functions = context.getFunctions();
        call("initialize");
    }

    /** Calls the function with ActionScript values (Java null for null) and lets the main looper run. */
    FREObject call(String function, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // null stays null, and Boolean and Integer map to their own kinds. Anything else is
            // cast to String, so a Double argument would throw ClassCastException.
            objects[i] = arg == null ? null : arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
                    : arg instanceof Integer ? FREObject.newObject((Integer) arg) : FREObject.newObject((String) arg);
        }
        // An unknown function name gives a null FREFunction here and a NullPointerException.
        FREObject result = functions.get(function).call(context, objects);
        // One idle runs the tasks already posted, so synchronous effects of the call are visible
        // when it returns; slower answers need await.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Runs the main looper until the status event "code level" has come. */
    void await(String event) throws InterruptedException {
        // Polls up to 500 × 10 ms, about 5 s plus idle time. The failure message lists the events
        // that did come.
        for (int i = 0; i < 500 && !statusEvents.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(event + " not in " + statusEvents, statusEvents.contains(event));
    }

    @Test
    public void interstitialAdEndsDismissedOrFailed() throws Exception {
        // The networks are put into the bundle before start, because the host reads them at
        // launch.
        metaData.putString("fgl.supported_ad_networks", "admob");
        metaData.putString("fgl.admob.ad_unit_id", "interstitial-unit");
        start();
        call("showInterstitialAd");
        await("onInterstitialAdDismissed ");

        // while ads are suspended, the ad fails
        call("suspendAdsForHours", 2);
        call("showInterstitialAd");
        await("onInterstitialAdFailed ");
    }

    @Test
    public void rewardedAdIsReadyGrantedAndDismissedAndTheGettersNameItsNetworkPerFilter() throws Exception {
        start();
        // A null name sets the default filter, whose events carry the level "default"; the second
        // call adds a filter named "long".
        call("filterSuccessAds", null, "video");
        call("filterSuccessAds", "long", "hyprmx");
        call("loadSuccessAd", "Level 2", "50 coins", false);
        await("onSuccessRewardedAdReady default");
        await("onSuccessRewardedAdReady long");
        // The (Object) cast passes one null argument rather than a null varargs array; a null name
        // reads the default filter.
        assertEquals("mediabrix", call("getSuccessAdNetworkName", (Object) null).getAsString());
        assertEquals("video", call("getSuccessAdNetworkType", "default").getAsString());
        assertEquals("short,highvalue", call("getSuccessAdNetworkTags", "default").getAsString());
        assertEquals("hyprmx", call("getSuccessAdNetworkName", "long").getAsString());
        assertEquals("long", call("getSuccessAdNetworkTags", "long").getAsString());
        // No helper network is set up, so its name is null and it provides no GUI.
        assertNull(call("getHelperAdNetworkName", "default").getAsString());
        assertFalse(call("doesHelperAdProvideGUI", "default").getAsBool());

        call("showSuccessAd", null, null);
        await("onSuccessRewardedAdDismissed default");
        assertTrue(statusEvents.indexOf("onSuccessRewardGranted default") >= 0);
        // The grant must come before the dismissal in the event order, not just somewhere in the
        // list.
        assertTrue(statusEvents.indexOf("onSuccessRewardGranted default") < statusEvents.indexOf("onSuccessRewardedAdDismissed default"));
    }

    @Test
    public void notificationsLocalArmedOnLeavingPushAsTheMarketAndThePlayerAllow() throws Exception {
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.get().getSystemService(Context.ALARM_SERVICE));
        call("enableLocalNotification", "Crops are ready");
        // The alarm is armed when the host pauses, not when the function is called.
        host.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Expected one day ahead, 86,400,000 ms, with a 5000 ms tolerance.
        assertEquals(System.currentTimeMillis() + 86400000L, alarm.triggerAtTime, 5000);
        assertEquals("Crops are ready", shadowOf(alarm.operation).getSavedIntent().getStringExtra("fgl_ln_message"));
        host.resume();
        call("enableLocalNotificationWithDelay", "Come back", "Crops are ready", 60);
        host.pause();
        alarm = alarms.peekNextScheduledAlarm();
        // A delay of 60 gives 60,000 ms, so the delay argument is in seconds.
        assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 5000);
        assertEquals("Come back", shadowOf(alarm.operation).getSavedIntent().getStringExtra("fgl_ln_title"));
        host.resume();
        call("disableLocalNotification");
        // Disabling removes the armed alarm, so none is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm());

        assertTrue(call("arePushNotificationsAvailable").getAsBool());
        call("enablePushNotifications");
        assertTrue(call("arePushNotificationsEnabled").getAsBool());
        call("disablePushNotifications");
        assertFalse(call("arePushNotificationsEnabled").getAsBool());
        // The market value is read on each call: the first value keeps push available, the second
        // makes it unavailable.
        metaData.putString("fgl.market", "amazon");
        assertTrue(call("arePushNotificationsAvailable").getAsBool());
        metaData.putString("fgl.market", "wildtangent");
        assertFalse(call("arePushNotificationsAvailable").getAsBool());
    }

    @Test
    public void screensEventsMoreGamesAndIncentivesReachAdsorb() throws Exception {
        start();
        call("enterGameScreen", "level1", false);
        assertEquals("level1", FGLReceiver.getCurrentPlacement());
        call("reportGameEventWithValue", "level_end", "stars", 3);
        assertTrue(AdsorbHost.sent("level_end").contains("stars"));

        awaitOverlayReady();  // the cross-promotion games have come
        call("showMoreGames");
        Intent wall = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CrossPromoWallActivity.class.getName(), wall.getComponent().getClassName());
        // Finishing the wall activity is what produces the dismissed event awaited next.
        Robolectric.buildActivity(CrossPromoWallActivity.class, wall).setup().get().finish();
        await("onShowMoreGamesDismissed ");

        call("promptIncentive", "double_xp", "Play daily for double XP");
        // The prompt alone grants nothing; only the positive button grants the reward.
        assertFalse(call("isIncentiveRewardGranted", "double_xp").getAsBool());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the click's posted work has run before the grant is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call("isIncentiveRewardGranted", "double_xp").getAsBool());
    }

    void awaitOverlayReady() throws Exception {
        // Polls up to 500 times, 10 ms apart; each call also idles the main looper.
        for (int i = 0; i < 500 && !call("isAdOverlayReady").getAsBool(); i++)
            Thread.sleep(10);
        assertTrue(call("isAdOverlayReady").getAsBool());
    }

    @Test
    public void overlayShowsAdvancesAndHidesTheCrossPromotionGames() throws Exception {
        start();
        awaitOverlayReady();
        ViewGroup content = host.get().findViewById(android.R.id.content);
        // The asserted width of 100 is 110 − 10, so the third and fourth arguments are the right
        // and bottom edges, not a size.
        call("showAdOverlay", 10, 20, 110, 70, 0, false);
        // The overlay is expected as the content view's last child.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay instanceof CrossPromoAdView);
        assertEquals(100, overlay.getLayoutParams().width);
        overlay.performClick();
        assertTrue(shadowOf(host.get()).getNextStartedActivity().getDataString().contains("puzzlequest"));
        // After advancing, the same view opens the next game, so the second click starts a
        // different link.
        call("advanceAdOverlay");
        overlay.performClick();
        assertTrue(shadowOf(host.get()).getNextStartedActivity().getDataString().contains("dragonmatch"));

        call("hideAdOverlay", 0);
        // A second of looper time lets the hide complete before the view is checked for
        // detachment.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(overlay.getParent());
    }

    @Test
    public void multiplayerGameStartsWithItsSeedAndEnds() throws Exception {
        start();
        call("showMultiplayerWall");
        shadowOf(Looper.getMainLooper()).idle();
        // The last event after the wall is shown must be the start event, carrying an integer seed
        // that may be negative.
        String started = statusEvents.get(statusEvents.size() - 1);
        assertTrue(started, started.matches("onMultiplayerGameStarted -?\\d+"));
        call("updateMultiplayerScore", 5);
        call("completeMultiplayerGame", 9);
        await("onMultiplayerGameEnded ");
    }
}
