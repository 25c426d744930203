/*
 * Tests push sign-up and incoming messages through FGLPushManager against StubServer. Before each
 * test the server is started and its records cleared, FGLPushManager's static state is reset by
 * reflection so each test begins as a fresh process, and the push channel "Puzzle" is set in the
 * manifest metadata. Tests then drive the host with setCurrentScreen commands and poll the main
 * looper until the expected /status or /subscribe request arrives, or hand a GCM or ADM message to
 * its receiver and run the service that receiver started to get the posted notification.
 */
package com.sysafen.enhance.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sysafen.enhance.injection.ActivityInjectionTemplate;
import com.sysafen.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** A wide screen: Robolectric's text layout is one height at every size, which the view's fit loops must meet. */
@Config(qualifiers = "w1080dp-h1920dp")
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        StubServer.start();
        StubServer.received.clear();
        StubServer.subscriptions.clear();
        // Static fields outlive a test in the same class loader, so they are set back to their
        // starting values here.
        for (String name : new String[] {"m_initialized", "m_pushChannelSet"}) set(name, false);
        for (String name : new String[] {"m_pushSignupView", "m_pushRootView"}) set(name, null);
        metaData().putString("fgl.enhance.push_channel", "Puzzle");
    }

    /**
     * Writes a private static field of FGLPushManager; the null target works only because the
     * field is static, and a wrong name throws NoSuchFieldException.
     */
    static void set(String field, Object value) throws Exception {
        Field f = FGLPushManager.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The metadata Bundle is created when the package has none, so the put in setup never meets
     * null.
     */
    Bundle metaData() {
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        return info.metaData;
    }

    /** Runs the main looper until the push server was sent a request holding the text. */
    static String sent(String text) throws Exception {
        // Up to 200 rounds, each advancing the looper clock 50 ms and sleeping 25 ms, so that both
        // delayed posts and requests made off the main thread get time; if nothing matches, it
        // throws and lists everything received.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            synchronized (StubServer.received) {
                for (String request : StubServer.received)
                    if (request.contains(text)) return request;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("not sent: " + text + " in " + StubServer.received);
    }

    static void command(Activity host, String command, String name) {
        host.sendBroadcast(new Intent("com.sysafen.INVOKE").putExtra("command", command).putExtra("name", name));
        // Idling for one second lets the command run, along with any work it delays by up to that
        // long, before the test continues.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /**
     * Depth-first search of the view tree that returns the first PushSignupView found, or null.
     */
    static PushSignupView signupView(View view) {
        if (view instanceof PushSignupView) return (PushSignupView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PushSignupView found = signupView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void mainMenuShowsTheSignUpWhoseTapIsSentWhenTheScreenChanges() throws Exception {
        Activity host = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup().get();
        command(host, "setCurrentScreen", "main_menu");
        PushSignupView view = signupView(host.getWindow().getDecorView());

        long now = SystemClock.uptimeMillis();
        // The down and up at x 5, y height minus 5 land near the view's bottom-left corner, and
        // the test expects this tap to record the opt-in.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, view.getHeight() - 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, view.getHeight() - 5, 0));
        assertTrue(host.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE).getBoolean("adsorb_optin_pushnotif", false));

        // Leaving the main menu is what sends the subscription and removes the sign-up view.
        command(host, "setCurrentScreen", "gameplay");
        String subscribe = sent("/subscribe");
        assertTrue(subscribe, subscribe.contains("package=" + app.getPackageName() + "&device=" + Fudi.get(app)));
        assertTrue(subscribe, subscribe.contains("&registration=gcm-") && subscribe.endsWith("&channel=Puzzle"));
        assertEquals(null, signupView(host.getWindow().getDecorView()));
    }

    /** What the push server knows: the device signed up to the channel before, without a registration. */
    void knownDevice() throws Exception {
        // Posts a subscription without a registration straight to the push backend named in the
        // system property, then clears the received list so later polls see only the requests the
        // activity makes.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("fgl.server.push.backend.example") + "/subscribe").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("package=" + app.getPackageName() + "&device=" + Fudi.get(app) + "&channel=Puzzle").getBytes());
        assertEquals(200, post.getResponseCode());
        StubServer.received.clear();
    }

    @Test
    public void resumeChecksTheStatusAndRegistersADeviceTheServerKnows() throws Exception {
        knownDevice();
        Robolectric.buildActivity(ActivityInjectionTemplate.class).setup();

        // On resume the device's status is checked, and the subscribe that follows carries the
        // registration.
        assertTrue(sent("/status?device=" + Fudi.get(app) + "&channel=Puzzle&package=").endsWith(app.getPackageName()));
        assertTrue(sent("/subscribe").contains("&registration=gcm-"));
        assertTrue(app.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE).getBoolean("adsorb_optin_pushnotif", false));
    }

    @Test
    public void aDeviceOptedInOnTheSharedDataIsRegisteredWhenTheServerDoesNotKnowIt() throws Exception {
        // The shared data marks the device as opted in while the server has no subscription for
        // it; the finally block clears the entry so no other test sees it.
        StubServer.sharedData.put(Fudi.get(app), "{\"NOTIFYpuzzle\": \"true\"}");
        try {
            Robolectric.buildActivity(ActivityInjectionTemplate.class).setup();
            assertTrue(sent("/subscribe").contains("&registration=gcm-"));
        } finally {
            StubServer.sharedData.clear();
        }
    }

    /** The notification posted for a message, once the intent service has handled what the receiver started. */
    Notification notified(Class<? extends android.app.Service> service) throws Exception {
        // Idling delivers the broadcast to the receiver, which starts the service; that start
        // intent is handed to a service built by Robolectric. The loop then waits up to about five
        // seconds for notification 0 and returns null if it never appears.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(service, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200 && shadowOf(manager).getNotification(0) == null; i++) Thread.sleep(25);
        return shadowOf(manager).getNotification(0);
    }

    static Intent message(String action) {
        // The "intent" and "URL" extras make the notification open that address, and "thumb" "dg"
        // selects its icons, whose small one is the drawable "dg_small".
        return new Intent(action).putExtra("intent", "url").putExtra("URL", "https://games.example/new")
                .putExtra("thumb", "dg").putExtra("title", "New game").putExtra("message", "Play it now");
    }

    void assertOpensUrlWithItsIcons(Notification notification) {
        assertEquals("https://games.example/new", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertEquals("New game", notification.extras.getString(Notification.EXTRA_TITLE));
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        assertEquals(app.getResources().getIdentifier("dg_small", "drawable", app.getPackageName()), notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);
    }

    @Test
    public void anIncomingGcmMessagePostsTheNotificationThatOpensItsUrl() throws Exception {
        app.sendBroadcast(message("com.google.android.c2dm.intent.RECEIVE").setClass(app, FGLPushClientReceiver.class));
        assertOpensUrlWithItsIcons(notified(FGLPushClientIntentService.class));
    }

    @Test
    public void anIncomingAdmMessagePostsTheNotificationThatOpensItsUrl() throws Exception {
        // Unlike the GCM message, which names its receiver class, this one names only the package,
        // so the receiver is matched by its action.
        app.sendBroadcast(message("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName()));
        assertOpensUrlWithItsIcons(notified(FGLADMMessageHandler.class));
    }
}
