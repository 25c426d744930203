/*
 * Tests that the setLocalNotification command stores the notification in Enhance's preferences,
 * that pausing the activity schedules it as an alarm, and that firing the alarm's PendingIntent
 * posts a notification that reopens the activity. The ActivityController is kept so the test can
 * drive the pause itself.
 */
package com.sysafen.enhance.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.injection.ActivityInjectionTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void notificationSetByCommandIsArmedOnPauseAndOpensTheActivity() throws Exception {
        ActivityController<ActivityInjectionTemplate> controller = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup();
        ActivityInjectionTemplate activity = controller.get();
        activity.sendBroadcast(new Intent("com.sysafen.INVOKE").putExtra("command", "setLocalNotification")
                .putExtra("enable", true).putExtra("title", "Come back").putExtra("message", "Your gift waits").putExtra("delay", 60));
        assertEquals("Your gift waits", Enhance.getEnhancePreferences().getString("local_notif_message", null));

        // The time is taken just before the pause, so the alarm's trigger time can be measured
        // from it.
        long before = System.currentTimeMillis();
        controller.pause();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Adding 500 before dividing rounds the millisecond gap to the nearest second: a trigger
        // 60020 ms after before gives (60020 + 500) / 1000 = 60, matching the delay of 60 given in
        // seconds.
        assertEquals(60, (alarm.getTriggerAtMs() - before + 500) / 1000);

        // Sending the PendingIntent delivers the broadcast as the alarm would; idling lets the
        // receiver run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Come back", shadowOf(notification).getContentTitle());
        assertEquals(com.sysafen.sdk.R.drawable.loc_notification_icon, notification.getSmallIcon().getResId());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityInjectionTemplate.class.getName(), opened.getComponent().getClassName());
        // Reading with a default of 0 means that 1 can only come from the extra set on the intent.
        assertEquals(1, opened.getIntExtra("fgl_ln_is_notification", 0));
    }
}
