/*
 * Starts FGLInjectionTemplate through AdsorbStartExample.start and collects every Adsorb event in
 * a list. It then sends commands as INVOKE broadcasts and checks the results in FGLReceiver's
 * static state, the shared preferences, alarms, started activities, broadcasts and StubServer
 * requests. resetSharedState clears FGLReceiver's and AdsorbEvent's statics before each test.
 * Tests write meta-data with meta before start. The profile test instead sets mProfile to null
 * after start, so that the next command reads the new profile value.
 */
package com.sysafen.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sysafen.stubs.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The Adsorb command jobs, run from the Adsorb start as the game sends them. */
@RunWith(RobolectricTestRunner.class)
public class FGLReceiverJobsTest {
    /**
     * Filled by the local broadcast receiver registered in start; types() maps it to each event's
     * type extra in arrival order.
     */
    final List<Intent> events = new ArrayList<>();
    ActivityController<FGLInjectionTemplate> host;

    @Before
    public void resetSharedState() {
        // FGLReceiver keeps its state in static fields, which outlive one test
        FGLReceiver.mProfile = null;
        FGLReceiver.mCurrentPlacement = "default";
        FGLReceiver.mGameCanReceiveEvents = false;
        FGLReceiver.mPendingGrantedVirtualCurrency = 0;
        FGLReceiver.mAttributionMap.clear();
        FGLReceiver.mSuccessNetworkFilters.clear();
        FGLReceiver.mPushSignupView = null;
        AdsorbEvent.mInitialized = false;  // each test a new launch, with its own tracking session
        AdsorbEvent.mSessionTracker = null;
    }

    void start() throws Exception {
        host = AdsorbStartExample.start(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent event) {
                events.add(event);
            }
        });
    }

    void send(String command) {
        AdsorbStartExample.send(host.get(), command);
    }

    List<String> types() {
        List<String> types = new ArrayList<>();
        for (Intent event : events) types.add(event.getStringExtra("type"));
        return types;
    }

    /**
     * Adds to the existing meta-data Bundle, creating it if absent, so several calls accumulate;
     * values are always stored as strings.
     */
    static void meta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString(key, value);
    }

    SharedPreferences prefs() {
        return host.get().getSharedPreferences(FGLReceiver.FGL_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    @Test
    public void profileGateLegacyTakesOnlyItsCommandsAutorescueDropsRewardedSetUp() throws Exception {
        // Under the legacy profile, enterGameScreen is not taken and the placement stays default,
        // while refreshState still replays the banner status.
        meta("fgl.adsorb_profile", "legacy");
        start();
        send("enterGameScreen?name=level1");
        send("refreshState");
        assertEquals("default", FGLReceiver.getCurrentPlacement());
        assertTrue(types().contains("onAdBannerUnavailable"));

        // With the cached profile cleared, autorescue applies. The success filter for default is
        // not stored, but the screen change is.
        FGLReceiver.mProfile = null;
        meta("fgl.adsorb_profile", "autorescue");
        send("filterSuccessAdByType?name=default&type=video");
        send("enterGameScreen?name=level1");
        assertNull(FGLReceiver.getSuccessNetworkFilters().get("default"));
        assertEquals("level1", FGLReceiver.getCurrentPlacement());
    }

    @Test
    public void suspendAdsForHoursSuspendsForeverResumesAndEnds() throws Exception {
        start();
        send("suspendAdsForHours?hours=2");
        // hours=2 stores an end time in seconds, now/1000 + 7200, allowing 5 s of drift.
        assertEquals(System.currentTimeMillis() / 1000 + 2 * 3600, prefs().getLong("adsorb_suspendads_until", 0), 5);
        assertTrue(FGLReceiver.areAdsSuspended(host.get()));
        send("suspendAdsForHours?hours=-1");
        // -1 is stored as is and keeps ads suspended with no end time, while 0 ends the
        // suspension.
        assertEquals(-1, prefs().getLong("adsorb_suspendads_until", 0));
        assertTrue(FGLReceiver.areAdsSuspended(host.get()));
        send("suspendAdsForHours?hours=0");
        assertFalse(FGLReceiver.areAdsSuspended(host.get()));

        // a suspension whose time has passed ends by itself
        prefs().edit().putLong("adsorb_suspendads_until", System.currentTimeMillis() / 1000 - 1).commit();
        assertFalse(FGLReceiver.areAdsSuspended(host.get()));
        // Reading with default -2 shows that areAdsSuspended wrote 0 over the expired time rather
        // than removing the key.
        assertEquals(0, prefs().getLong("adsorb_suspendads_until", -2));
    }

    @Test
    public void localNotificationIsArmedOnPauseUntilDisabled() throws Exception {
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.get().getSystemService(Context.ALARM_SERVICE));
        // delay is sent as an int, from AdsorbStartExample's INTS, and counts seconds: 60 gives a
        // trigger about 60000 ms ahead.
        send("enableLocalNotification?title=Come%20back&message=Crops%20are%20ready&delay=60");
        // Nothing is scheduled when the command arrives; the alarm is armed only when the host
        // pauses.
        assertNull(alarms.peekNextScheduledAlarm());
        host.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 5000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Come back", fired.getStringExtra("fgl_ln_title"));
        assertEquals("Crops are ready", fired.getStringExtra("fgl_ln_message"));

        // The host resumes before the disable command, so the next pause is a normal lifecycle
        // step, and after disabling that pause arms no alarm.
        host.resume();
        send("disableLocalNotification");
        assertNull(alarms.peekNextScheduledAlarm());
        host.pause();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void refreshStateReplaysStatusAndHandsOnHeldBackCurrency() throws Exception {
        start();
        // A grant made before the game has asked for state is held back rather than broadcast, and
        // refreshState releases it.
        FGLReceiver.onVirtualCurrencyGranted(host.get(), 5);  // an offerwall grant before the game listens
        assertFalse(types().contains("onVirtualCurrencyGranted"));
        send("refreshState");
        assertTrue(types().contains("onAdBannerUnavailable"));
        // The held grant arrives after the status replay, so the test sleeps 500 ms and drains the
        // looper before reading the last event.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent granted = events.get(events.size() - 1);
        assertEquals("onVirtualCurrencyGranted", granted.getStringExtra("type"));
        assertEquals(5, granted.getIntExtra("amount", 0));
    }

    @Test
    public void newsletterMailsTheSignUpAddressAndActuallyFreeOpensThePortal() throws Exception {
        // newsletter starts an ACTION_SENDTO mailto intent to the meta-data address, also given in
        // EXTRA_EMAIL. actuallyFree starts an ACTION_VIEW whose URL ends with
        // utm_campaign=com.sysafen.sdk.
        meta("fgl.newsletter_email", "news@game.example");
        start();
        send("newsletter");
        Intent mail = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:news@game.example", mail.getDataString());
        assertArrayEquals(new String[] {"news@game.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        send("actuallyFree");
        Intent portal = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertTrue(portal.getDataString().endsWith("utm_campaign=com.sysafen.sdk"));
    }

    @Test
    public void hostBroadcastsOtherThanInvokeGoOnOrAreSwallowed() throws Exception {
        start();
        // Of these two broadcasts, only the one without an action remains in the application's
        // broadcast list. Neither yields an Adsorb event, so a command extra without the INVOKE
        // action runs no command.
        host.get().sendBroadcast(new Intent().putExtra("command", "refreshState"));
        host.get().sendBroadcast(new Intent("com.sysafen.HOSTAPP_PAUSE"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertNull(sent.get(0).getAction());
        assertTrue(events.isEmpty());
    }

    @Test
    public void invokeSentOutsideTheHostReachesTheManifestReceiver() throws Exception {
        start();
        // Sent from the application rather than the activity, the INVOKE still reaches the
        // receiver declared in the manifest and runs refreshState.
        RuntimeEnvironment.getApplication().sendBroadcast(AdsorbStartExample.command("refreshState"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(types().contains("onAdBannerUnavailable"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void mainMenuScreenShowsThePushSignUpUntilTheGameLeavesIt() throws Exception {
        // With the push view placed top_right, entering main_menu with allow_overlays attaches the
        // push sign-up view, and leaving the screen removes it.
        meta("fgl.adsorb.pushview_location", "top_right");
        start();
        send("enterGameScreen?name=main_menu&allow_overlays=true");
        assertEquals("main_menu", FGLReceiver.getCurrentPlacement());
        assertTrue(FGLReceiver.mPushSignupView.isAttachedToWindow());
        PushSignupView shown = FGLReceiver.mPushSignupView;
        send("leaveGameScreen");
        // idleFor advances the looper's clock by two seconds, which runs the delayed removal of
        // the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(FGLReceiver.mPushSignupView);
        assertFalse(shown.isAttachedToWindow());
    }

    @Test
    public void gameEventsAndAttributionReachTheTrackingServerOncePerKey() throws Exception {
        start();
        send("enterGameScreen?name=level1");
        send("reportGameEvent?name=boss_beaten");
        // reportGameEvent sends game_event as string1, the current placement as string2 and the
        // event name as string3.
        assertTrue(AdsorbHost.sent("string3=boss_beaten").contains("string1=game_event&string2=level1"));
        send("reportGameEventWithValue?name=coins&valuename=amount&valuedata=42");
        // With a value, the name moves to string1, game_event to string2, the value name to
        // string3 and valuedata, sent as a long, to meta.
        AdsorbHost.sent("string1=coins&string2=game_event&string3=amount&meta=42");
        send("reportAttribution?key=campaign&value=spring");
        // A second value for the same key is not sent. After 200 ms for any late request, exactly
        // one attribution request, the first, has reached the server.
        send("reportAttribution?key=campaign&value=summer");
        AdsorbHost.sent("eventType=attribution&string1=campaign&string2=spring");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StubServer.received.stream().filter(r -> r.contains("eventType=attribution")).count());
    }
}
