/*
 * Tests that go through ActivityInjectionTemplate: a com.sysafen.INVOKE broadcast runs the named
 * command and its answer returns as a local broadcast, an explicit broadcast to the local
 * notification receiver posts a notification, and the busy-wait spinner is added to and removed
 * from the activity's content view. Each test idles the main looper so posted work finishes before
 * the assertions.
 */
package com.sysafen.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.sysafen.enhance.injection.ActivityInjectionTemplate;
import com.sysafen.enhance.notification.FGLLocalNotificationReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnhanceTest {

    @Test
    public void invokeBroadcastThroughTheTemplateRunsTheNamedCommand() {
        ActivityInjectionTemplate activity = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup().get();
        final List<String> events = new ArrayList<>();
        // Command answers arrive as local com.sysafen.ADSORB_EVENT broadcasts; the receiver
        // records the "type" of each one.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("type"));
            }
        }, new IntentFilter("com.sysafen.ADSORB_EVENT"));

        activity.sendBroadcast(new Intent("com.sysafen.INVOKE").putExtra("command", "IAPAttemptPurchase").putExtra("sku", "coins_100"));
        shadowOf(Looper.getMainLooper()).idle();

        // No in-app payment SDK is included, so the purchase fails at once.
        assertEquals("[onIAPPurchaseFailed]", events.toString());
        // The answer arrives only through the local broadcast manager; no broadcast intent is left
        // recorded on the application's shadow.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void actionlessBroadcastFromTheTemplateIsDelivered() {
        ActivityInjectionTemplate activity = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup().get();

        // The intent names its receiver class and has no action; fgl_ln_activity names the
        // activity class the notification is to open.
        activity.sendBroadcast(new Intent(activity, FGLLocalNotificationReceiver.class)
                .putExtra("fgl_ln_title", "Come back").putExtra("fgl_ln_activity", ActivityInjectionTemplate.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Come back", shadowOf(shadowOf(notifications).getNotification(0)).getContentTitle());
    }

    @Test
    public void hideBusyWaitRemovesTheSpinnerWithItsLayout() {
        ActivityInjectionTemplate activity = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        Enhance.showBusyWait();
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner's layout is the only child added to android.R.id.content, which is empty
        // here, so hiding it brings the count back to 0.
        assertEquals(1, content.getChildCount());
        Enhance.hideBusyWait();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }
}
