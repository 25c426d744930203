/*
 * Schedules one reminder notification to appear once the user has been away from the app for a set
 * delay. enable and disable only store settings (title, message, delay and an enabled flag) in
 * Enhance's shared preferences. onSessionStopped reads them and, when enabled, sets a wake-up
 * alarm that fires FGLLocalNotificationReceiver after the delay. onSessionStarted cancels that
 * alarm. As a result, the notification shows only if the app stays stopped for the whole delay.
 * The settings persist across launches. Each public method logs errors instead of throwing, and
 * callers reach it through a lazily created, stateless singleton.
 */
package com.sysafen.enhance.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;

import java.util.Calendar;

public class LocalNotification 
{
    private static final String TAG = "enhance.sdk.LocalNotification";
    
    /**
     * Created by the first getInstance call; the class holds no other state.
     */
    private static LocalNotification m_instance = null;
    
    //Singleton Implementation
    public static LocalNotification getInstance()
    {
        if (null == m_instance)
            m_instance = new LocalNotification();
        return m_instance;
    }
    
    /**
     * Only stores the settings; nothing is scheduled until onSessionStopped. commit writes them
     * before returning.
     */
    public void enable(String strNotificationTitle, String strNotificationMessage, int nDelayInSeconds)
    {
        try
        {
            Log.d(TAG, "enable");
            SharedPreferences sharedPreferences = Enhance.getEnhancePreferences();
            sharedPreferences.edit()
                .putString("local_notif_title", strNotificationTitle)
                .putString("local_notif_message", strNotificationMessage)
                .putInt("local_notif_delay", nDelayInSeconds)
                .putBoolean("local_notif_enabled", true)
                .commit();
        }
        catch (Throwable t)
        {
            Log.e(TAG, "error in enable: " + t.toString(), t);
        }
    }
    
    /**
     * Clears only the enabled flag; the stored title, message and delay stay in place, and no
     * alarm is cancelled here.
     */
    public void disable()
    {
        try
        {
            Log.d(TAG, "disable");
            SharedPreferences sharedPreferences = Enhance.getEnhancePreferences();
            sharedPreferences.edit()
                .putBoolean("local_notif_enabled", false)
                .commit();
        }
        catch (Throwable t)
        {
            Log.e(TAG, "error in enable: " + t.toString(), t);
        }
    }
    
    public void onSessionStarted(Activity activity)
    {
        try
        {
            SharedPreferences sharedPreferences = Enhance.getEnhancePreferences();
            boolean bNotificationsEnabled = false;
            // getBoolean throws if the key holds another type; the inner catch then leaves the
            // flag false.
            try { bNotificationsEnabled = sharedPreferences.getBoolean("local_notif_enabled", false); } catch (Exception ex) {} 
            Log.d(TAG, "onSessionStarted, notifications enabled: " + bNotificationsEnabled);
            if (bNotificationsEnabled)
            {
                // Cancels the alarm armed when the previous session stopped, so returning before
                // the delay ends suppresses the notification.
                disarmLocalNotification(activity);
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG, "error in onSessionStopped: " + t.toString(), t);
        }
        
    }

    public void onSessionStopped(Activity activity)
    {
        try
        {
            SharedPreferences sharedPreferences = Enhance.getEnhancePreferences();
            boolean bNotificationsEnabled = false;
            try { bNotificationsEnabled = sharedPreferences.getBoolean("local_notif_enabled", false); } catch (Exception ex) {} 
            Log.d(TAG, "onSessionStopped, notifications enabled: " + bNotificationsEnabled);
            if (bNotificationsEnabled)
            {
                // When nothing was stored, the delay defaults to 86400 seconds (one day) and the
                // title and message to "".
                armLocalNotification(activity, 
                        sharedPreferences.getString("local_notif_title", ""), 
                        sharedPreferences.getString("local_notif_message", ""),
                        sharedPreferences.getInt("local_notif_delay", 86400));
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG, "error in onSessionStopped: " + t.toString(), t);
        }
    }
    
    private void armLocalNotification(Context context, String strTitle, String strMessage, int nDelaySeconds)
    {
        try
        {
            Log.d(TAG, "armLocalNotification" + " with delay: " + nDelaySeconds);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // Starts at the current time; the delay is added further down.
            Calendar cal = Calendar.getInstance();

            // Used as the title only when strTitle is null.
            String strAppName = "Notification";
            int nIconResId = 0;

            try
            {
                // labelRes is 0 when the label is not a string resource; getString(0) then throws
                // and "Notification" is kept.
                final int nAppNameStringId = context.getApplicationInfo().labelRes;
                strAppName = context.getString(nAppNameStringId);
            }
            catch (Exception ex) {}

            try
            {
                nIconResId = context.getApplicationInfo().icon;
            }
            catch (Exception ex) {}
            
            //see if a game dev has included a loc_notification_icon resource, then use this for notification icon
            try
            {
                // getIdentifier returns 0 when no such drawable exists, so the app icon found
                // above is kept.
                int optionalId = context.getResources().getIdentifier("loc_notification_icon", "drawable", context.getPackageName());
                if (0 != optionalId)
                    nIconResId = optionalId;
            }  
            catch (Exception ex) 
            {
                Log.e(TAG, "exception checking for app-specific local notification icon: " + ex.toString());
                ex.printStackTrace();
            }
            
            // With a delay of 3600 and a current time of 10:00, the alarm is set for 11:00.
            cal.add(Calendar.SECOND, nDelaySeconds);

            Intent calendarIntent = new Intent(context, FGLLocalNotificationReceiver.class);
            calendarIntent.putExtra("fgl_ln_title", (null == strTitle) ? strAppName : strTitle);
            calendarIntent.putExtra("fgl_ln_message", strMessage);
            
            //remember which activity to bring up when the notification is tapped
            String value = context.getApplicationContext().getPackageName();
            Log.d(TAG, "local notification will wake activity from package: " + value); 
            calendarIntent.putExtra("fgl_ln_package", value);
            // The cast requires an Activity; onSessionStopped passes the stopping activity.
            // getLocalClassName gives the name relative to the package, which the receiver
            // qualifies again.
            value =  ((Activity)context).getLocalClassName();
            Log.d(TAG, "local notification will wake activity named: " + value); 
            calendarIntent.putExtra("fgl_ln_activity", value);
            calendarIntent.putExtra("fgl_ln_iconresource", nIconResId);
            // Request code 0 with FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent
            // and creates a new one with these extras.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, calendarIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // AlarmManager matches intents without regard to extras, so this clears any alarm
            // already set for this receiver before the new one is set.
            am.cancel(sender);
            // Uses wall-clock time and wakes the device when the alarm fires.
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

            Log.d(TAG, "local notification armed for time: " + cal.toString());

        }
        catch (Exception ex)
        {
            Log.d(TAG, "exception executing armLocalNotification:" + ex.toString());
        }
    }
    
    private void disarmLocalNotification(Context context)
    {
        try
        {
            Log.d(TAG, "disarmLocalNotification");
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // An intent with no extras still matches the armed one, because matching uses the
            // target and request code 0, not the extras.
            am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, FGLLocalNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
            Log.d(TAG, "local notification disarmed");
        }
        catch (Exception ex)
        {
            Log.d(TAG, "exception executing disarmLocalNotification:" + ex.toString());
        }
    }
}
