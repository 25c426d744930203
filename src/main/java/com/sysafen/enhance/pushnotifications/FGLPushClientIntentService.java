/*
 * Turns push messages delivered to the app into system notifications on the service's background
 * worker thread. FGLPushClientReceiver hands each wakeful broadcast to onHandleIntent, which
 * classifies it by GCM message type. Send errors and server-side deletions are only logged, while
 * ordinary messages go to sendNotification. sendNotification reads the payload keys intent, URL,
 * thumb, title and message, picks icons, and posts a notification that opens the URL when tapped.
 * Each non-null intent ends with completeWakefulIntent, so the wake lock taken by the receiver is
 * released.
 */
package com.sysafen.enhance.pushnotifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.sysafen.enhance.Log;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import fgl.android.support.v4.app.NotificationCompat;

public class FGLPushClientIntentService extends IntentService
{

    private static final String TAG = "enhance.sdk.pushnotifications.FGLPushClientIntentService";

    /**
     * IntentService needs a no-argument constructor; the string passed up names its worker thread.
     */
    public FGLPushClientIntentService() {
        super("FGLPushClientIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // With a null intent there is nothing to classify and no wake lock to release, so the
        // whole body is skipped.
        if (intent != null)
        {
            try
            {
                // getExtras can return null; the isEmpty call below would then throw, and the
                // outer catch logs it.
                Bundle extras = intent.getExtras();
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                String messageType = gcm.getMessageType(intent);

                // Empty extras carry no payload, so nothing is logged or shown; only the wake lock
                // is released.
                if (!extras.isEmpty()) {
                    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                        Log.d(TAG, "Send error: " + extras.toString());
                    }
                    else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                        Log.d(TAG, "Deleted messages on server: " + extras.toString());
                    }
                    else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                        // This inner try keeps a notification failure away from the outer catch;
                        // either way control still reaches completeWakefulIntent.
                        try
                        {
                            Log.i(TAG, "Received: " + extras.toString());
                            sendNotification(extras);
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "exception calling sendNotification: " + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, "exception in onHandleIntent: " + ex.toString());
                ex.printStackTrace();;
            }
            catch (Error er)
            {
                // Errors are caught as well, so completeWakefulIntent below still runs after them.
                Log.e(TAG, "error in onHandleIntent: " + er.toString());
                er.printStackTrace();;
            }

            // This runs after both catches, so the wake lock taken by startWakefulService in the
            // receiver is released whether or not handling succeeded.
            FGLPushClientReceiver.completeWakefulIntent(intent);
        }
    }


    // Put the message into a notification and post it.
    void sendNotification(Bundle msg) {

        Log.d(TAG, "received payload: " + msg);
        
        try
        {
        
            String intentType = null;
            String intentUrl = null;
            String intentThumb = null;
            // title falls back to this text when the payload has no title key; the other fields
            // stay null and are checked below.
            String title = "Notification";
            String message = null;

            if (msg.containsKey("intent"))
            {
                intentType = msg.getString("intent");
            }
            if (msg.containsKey("URL"))
            {
                intentUrl = msg.getString("URL");
            }
            if (msg.containsKey("thumb"))
            {
                intentThumb = msg.getString("thumb");
            }
            if (msg.containsKey("title"))
            {
                title = msg.getString("title");
            }
            if (msg.containsKey("message"))
            {
                message = msg.getString("message");
            }

            // All of intent, URL, thumb and message are required, and the intent type is matched
            // ignoring case. For example, {intent:"URL", URL:..., thumb:"how", message:"Hi"}
            // passes, while a payload without thumb is only logged as unsupported.
            if (intentType != null && intentType.equalsIgnoreCase("url") && intentUrl != null && intentThumb != null && message != null)
            {
                int BIG_ICON = 0;

                Log.d(TAG, "payload has all the required data, intent type is known, build notification");

                int SMALL_ICON;

                // thumb is compared case-sensitively: "dg" and "how" select their own drawables,
                // and any other value, including "DG", falls back to the dragon pair.
                // getIdentifier returns 0 for a name not found in the package's resources.
                if (intentThumb.equals("dg"))
                {
                    SMALL_ICON = getResources().getIdentifier("dg_small", "drawable", getPackageName());
                    BIG_ICON = getResources().getIdentifier("dg_large", "drawable", getPackageName());
                }
                else if (intentThumb.equals("how"))
                {
                    SMALL_ICON = getResources().getIdentifier("how_small", "drawable", getPackageName());
                    BIG_ICON = getResources().getIdentifier("how_large", "drawable", getPackageName());
                }
                else
                {
                    SMALL_ICON = getResources().getIdentifier("dragon_small", "drawable", getPackageName());
                    BIG_ICON = getResources().getIdentifier("dragon_large", "drawable", getPackageName());
                }

                Context context = getApplicationContext();

                try
                {
                    // App-supplied drawables named sm_notification_icon and big_notification_icon
                    // override the thumb-based choice when their id is non-zero, each icon
                    // independently of the other.
                    int sm_icon_id = context.getResources().getIdentifier("sm_notification_icon", "drawable", context.getPackageName());
                    if (sm_icon_id != 0)
                    {
                        SMALL_ICON = sm_icon_id;
                    }
                    int big_icon_id = context.getResources().getIdentifier("big_notification_icon", "drawable", context.getPackageName());
                    if (big_icon_id != 0)
                    {
                        BIG_ICON = big_icon_id;
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "exception checking for app-specific notification icons: " + e.toString());
                    e.printStackTrace();
                }

                // we have a url intent - the only one we currently support
                Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));

                // The notification opens mainIntent in whatever handles ACTION_VIEW for the URL.
                // Auto-cancel is off, so it stays in the shade after being tapped. It uses the
                // default sound, vibration and lights and shows the full message through
                // BigTextStyle. It is always posted with id 0, so each new notification replaces
                // the previous one.
                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Create notification, and set its intent to be our built intent.
                Notification notif = new NotificationCompat.Builder(context)
                    .setAutoCancel(false)
                    .setContentIntent(PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(SMALL_ICON)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), BIG_ICON))
                    .setTicker("Notification")
                    .setWhen(System.currentTimeMillis())
                    .build();

                // Display notification.
                nm.notify(0, notif);

            }
            else
            {
                Log.e(TAG, "payload is missing intent, url, thumb or message, or intent type isn't supported; ignore");
            }
        }
        catch (Exception e)
        {
            // Exceptions from reading the payload or building the notification stop here, so
            // sendNotification does not throw them back to onHandleIntent.
            Log.e(TAG, "exception parsing payload in sendNotification: " + e.toString());
            e.printStackTrace();
        }

    }
}
