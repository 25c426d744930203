/*
 * Turns the alarm broadcast armed by LocalNotification into a visible notification. It reads the
 * title, message, user data, activity name and icon resource from the intent's extras. It then
 * builds an intent that opens that activity in this package, carrying the user data and a
 * notification flag. Finally it posts an auto-cancelling, high-priority notification whose tap
 * launches that intent. Any failure, including a missing activity extra, is logged and swallowed.
 */
package com.sysafen.enhance.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import com.sysafen.enhance.Log;

import fgl.android.support.v4.app.NotificationCompat;

@SuppressLint("LongLogTag")
public class FGLLocalNotificationReceiver extends BroadcastReceiver 
{
    private static final String TAG = "enhance.sdk.FGLLocalNotificationReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String strMessage = intent.getStringExtra("fgl_ln_message");

        try
        {
            // Defaults to 0 when absent; the alarm intent LocalNotification builds never sets this
            // extra, so those alarms deliver 0.
            int nUserData = intent.getIntExtra("fgl_ln_userdata", 0); 
            
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            Intent mainIntent = new Intent();
            String strPackageName = context.getPackageName();
            String strActivityName = intent.getStringExtra("fgl_ln_activity");
            
            // A name with no dot is taken as relative to the package, so "MainActivity" becomes
            // package + ".MainActivity"; a name containing a dot is used unchanged. A null name
            // throws here and no notification is posted.
            if (!strActivityName.contains("."))
                strActivityName = strPackageName + "." + strActivityName;
            
            Log.i(TAG, "received local notification, for package: " + strPackageName + " and fully qualified activity: " + strActivityName);
            
            // The package comes from the receiving context; the "fgl_ln_package" extra is not
            // read.
            mainIntent.setClassName(strPackageName, strActivityName);
            mainIntent.putExtra("fgl_ln_userdata", nUserData);
            // Sets the flag the launched activity can check to tell that it was opened by a tap on
            // this notification.
            mainIntent.putExtra("fgl_ln_is_notification", 1);
            
            Notification notif = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(intent.getStringExtra("fgl_ln_title"))
                .setContentText(strMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strMessage))
                .setSmallIcon(intent.getIntExtra("fgl_ln_iconresource", 0))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), intent.getIntExtra("fgl_ln_iconresource", 0)))
                .setTicker(intent.getStringExtra("fgl_ln_title"))
                .setCategory("event")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .build();

            // The fixed id 0 makes each new notification replace the previous one from this
            // receiver instead of stacking.
            notificationManager.notify(0, notif);
        }
        catch (Throwable t)
        {
            Log.e(TAG, "error in onReceive(): " + t.toString(), t);
        }
    }
}
