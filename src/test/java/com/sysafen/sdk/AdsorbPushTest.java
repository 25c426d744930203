/*
 * Runs Adsorb's push handling under AdsorbHost. The channel, enable and disable commands must
 * produce subscribe and unsubscribe requests at StubServer. An incoming push must either post a
 * notification and log an impression, or be handed on without one. freshProcess clears
 * FGLReceiver's static channel flag and the server's recorded subscriptions and requests, so each
 * test starts clean. runStartedService does the system's part by taking the next service a
 * receiver started and running its create and startCommand.
 */
package com.sysafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sysafen.enhance.pushnotifications.FGLADMMessageHandler;
import com.sysafen.enhance.pushnotifications.Fudi;
import com.sysafen.extensions.pushnotifications.FGLPushClientIntentService;
import com.sysafen.extensions.pushnotifications.FGLPushClientReceiver;
import com.sysafen.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adsorb's push jobs from the Adsorb start: the push commands, and the messages that arrive. */
@RunWith(RobolectricTestRunner.class)
public class AdsorbPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        FGLReceiver.mPushChannelSet = false;
        StubServer.start();
        StubServer.subscriptions.clear();
        StubServer.received.clear();
    }

    /** Lets the service that a receiver started handle its intent, as the system would. */
    Intent runStartedService(Class<? extends Service> service) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        return started;
    }

    @Test
    public void gcmPushIsSubscribedOnTheChannelAndUnsubscribed() throws Exception {
        AdsorbHost host = new AdsorbHost();
        host.command("setPushNotificationsChannel", "channel", "Hidden Object");
        host.command("enablePushNotifications");
        String subscribe = AdsorbHost.sent("/subscribe");
        // The subscribe body carries the device id from Fudi and a registration starting with
        // gcm-. The channel is form-encoded, so the space in Hidden Object becomes +.
        assertTrue(subscribe, subscribe.contains("device=" + Fudi.get(app) + "&registration=gcm-"));
        assertTrue(subscribe, subscribe.endsWith("&channel=Hidden+Object"));

        // Waits up to 200 rounds of 25 ms until the host's preferences hold registration_id, so
        // the disable command runs after registration has been stored.
        for (int i = 0; i < 200 && !host.activity().getSharedPreferences("FGLInjectionTemplate", Context.MODE_PRIVATE).contains("registration_id"); i++)
            Thread.sleep(25);
        host.command("disablePushNotifications");
        assertTrue(AdsorbHost.sent("/unsubscribe").endsWith("&channel=Hidden+Object"));
    }

    @Test
    public void admPushOnAmazonIsSubscribedOnTheChannelAndUnsubscribed() throws Exception {
        // With fgl.market set to amazon, registration runs through FGLADMMessageHandler. The test
        // must run that service itself after each command, and both requests begin with
        // context=amazon.
        AdsorbHost host = new AdsorbHost("fgl.market", "amazon");
        host.command("setPushNotificationsChannel", "channel", "Puzzle");
        host.command("enablePushNotifications");
        runStartedService(FGLADMMessageHandler.class);
        String subscribe = AdsorbHost.sent("/subscribe");
        assertTrue(subscribe, subscribe.startsWith("/subscribe context=amazon&package=" + app.getPackageName()));
        assertTrue(subscribe, subscribe.contains("&registration=adm-") && subscribe.endsWith("&channel=Puzzle"));

        host.command("disablePushNotifications");
        runStartedService(FGLADMMessageHandler.class);
        assertTrue(AdsorbHost.sent("/unsubscribe").startsWith("/unsubscribe context=amazon&"));
    }

    /**
     * A push arriving as the c2dm RECEIVE action, addressed to FGLPushClientReceiver. intent=url
     * with a URL extra makes it a link push, and the thumb value how shows up as the
     * R.drawable.how_small icon.
     */
    static Intent message() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(RuntimeEnvironment.getApplication(), FGLPushClientReceiver.class)
                .putExtra("intent", "url").putExtra("URL", "https://games.example/new").putExtra("thumb", "how")
                .putExtra("title", "New game").putExtra("message", "Play it now");
    }

    Notification notified() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 40 times at 25 ms, about one second, for notification id 0, and returns null
        // if none was posted by then.
        for (int i = 0; i < 40 && shadowOf(manager).getNotification(0) == null; i++) Thread.sleep(25);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void anIncomingUrlPushPostsItsNotificationAndLogsTheImpression() throws Exception {
        new AdsorbHost();
        app.sendBroadcast(message());
        runStartedService(FGLPushClientIntentService.class);

        Notification notification = notified();
        // The notification's content intent opens the pushed URL.
        assertEquals("https://games.example/new", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertEquals(R.drawable.how_small, notification.getSmallIcon().getResId());
        // The impression is logged under push_notification with an empty string2 and a parent id.
        assertTrue(AdsorbHost.sent("eventType=impression&string1=push_notification&string2=").contains("&parent="));
    }

    @Test
    public void aPushOfAnotherKindIsHandedOnWithoutANotification() throws Exception {
        new AdsorbHost();
        Intent other = message();
        // Without a URL, the push is still handed to FGLPushClientIntentService but posts no
        // notification, so notified() waits its full second and returns null.
        other.removeExtra("URL");
        app.sendBroadcast(other);
        Intent started = runStartedService(FGLPushClientIntentService.class);
        assertEquals(FGLPushClientIntentService.class.getName(), started.getComponent().getClassName());
        assertNull(notified());
    }
}
