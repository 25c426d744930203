/*
 * Sets up push notifications for the app's market and shows or removes an opt-in overlay view.
 * initialize reads the channel from metadata and hands it to setPushChannel. setPushChannel
 * accepts only a null, "googleplay" or "amazon" market, passes the channel to that market's
 * registration class and to PushSignupView, then starts upgradePushNotificationUser on a
 * background thread to sync the stored opt-in flag with the server status. insertPushSignupView
 * and removePushSignupView share the static view fields and flags. Both touch views on the UI
 * thread with fade animations, and the view's dismissal listener routes back into
 * removePushSignupView.
 */
package com.sysafen.enhance.pushnotifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;

import java.util.Map;

public class FGLPushManager {

    /**
     * Passed to FGLPushClientRegister.register whenever a token has to be requested for a null or
     * "googleplay" market.
     */
    public static final String GCM_PUSH_PROJECT_ID = "769173077996";
    private static final String TAG = "enhance.sdk.pushnotifications.FGLPushManager";

    /**
     * Set before the metadata lookup, so initialize does its work at most once per process, even
     * when no channel is configured.
     */
    private static Boolean m_initialized = false;
    /**
     * Set only when a supported market accepts a channel, so the first accepted channel wins; with
     * an unsupported market it stays false and a later setPushChannel call can still try.
     */
    private static Boolean m_pushChannelSet = false;

    /**
     * Full-screen wrapper layout added as content view to hold the signup view; it and
     * m_pushSignupView are nulled together after the fade-out removal succeeds.
     */
    private static RelativeLayout m_pushRootView = null;
    private static PushSignupView m_pushSignupView = null;
    /**
     * Set as soon as removal starts so repeated dismissals run one removal; insertPushSignupView
     * resets it when it creates a new view.
     */
    private static boolean m_pushSignupRemoved = false;
    /**
     * Set when the user dismisses the view and "fgl.enhance.push_keepclosed" is true; from then on
     * insertPushSignupView returns early for the life of this static state.
     */
    private static boolean m_pushSignupNoReopen = false;

    public static void initialize(Activity activity)
    {
        if (!m_initialized) {
            m_initialized = true;
            String pushChannel = Enhance.getStringMetadata("fgl.enhance.push_channel");
            if (pushChannel != null)
            {
                Log.d(TAG, "Initialize FGL push notifications with channel: " + pushChannel);
                setPushChannel(activity, pushChannel);
            }
            else
            {
                Log.d(TAG, "Push notifications channel not configured");
            }
        }
    }

    /**
     * Shows the signup overlay at the metadata location, defaulting to "top_left"; returns early
     * for other markets and after a permanent dismissal, and creates nothing if a view already
     * exists, so repeated calls never stack overlays.
     */
    public static void insertPushSignupView(Activity activity)
    {
        Log.d(TAG, "insertPushSignupView");
        final Activity finalActivity = activity;
        final String strMarket = Enhance.getAppMarket();
        String fglViewLocation = Enhance.getStringMetadata("fgl.enhance.pushview_location");
        float fglViewScale = Enhance.getFloatMetadata("fgl.adsorb.pushview_scale");
        if (fglViewScale <= 0.0f) fglViewScale = 1.0f; // default to 1 for no scale

        if (fglViewLocation == null) {
            fglViewLocation = "top_left";
        }

        // A null market passes, matching setPushChannel, which treats null like "googleplay".
        if ((strMarket != null) && (!strMarket.equals("googleplay")) && (!strMarket.equals("amazon"))) {
            // unrecognized market, do nothing
            return;
        }

        if (m_pushSignupNoReopen) {
            // user selected not to be reminded to opt-in, do nothing
            return;
        }

        final String finalViewLocation = fglViewLocation;
        // The null check and the view creation both run on the UI thread, so two inserts posted
        // back to back still produce a single view.
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("RtlHardcoded")
            public void run() {
                if (m_pushSignupView == null) {

                    // Create an instance of WindowManager.LayoutParams() class
                    WindowManager.LayoutParams windowManagerLayoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT
                    );

                    Log.d(TAG, "insert push notifications signup view at: " + finalViewLocation);
                    // Create an instance of RelativeLayout.LayoutParams() class for next view
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );

                    // Matching ignores case, e.g. "Bottom_Center" selects CENTER_HORIZONTAL plus
                    // ALIGN_PARENT_BOTTOM.
                    if (finalViewLocation.equalsIgnoreCase("top_right")) {
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    }
                    else if (finalViewLocation.equalsIgnoreCase("top_center")) {
                        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    }
                    else if (finalViewLocation.equalsIgnoreCase("bottom_left")) {
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    }
                    else if (finalViewLocation.equalsIgnoreCase("bottom_right")) {
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    }
                    else if (finalViewLocation.equalsIgnoreCase("bottom_center")) {
                        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    }
                    else {
                        // Reached for "top_left" and also for any unrecognized location string.
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    }

                    // Clears the removal guard so this new view can be removed once.
                    m_pushSignupRemoved = false;
                    m_pushSignupView = new PushSignupView(finalActivity);

                    // Every dismissal, by the user or not, goes through removePushSignupView; only
                    // the flag decides whether reopening is blocked.
                    m_pushSignupView.setListener(new PushSignupView.Listener() {
                        @Override
                        public void onViewDismissed(boolean bDismissedByUser) {
                            Log.d(TAG, "push: onViewDismissed, by user: " + bDismissedByUser);
                            removePushSignupView(finalActivity, bDismissedByUser);
                        }
                    });

                    // One-second linear fade in; fillAfter keeps the view fully opaque afterwards.
                    AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnim.setDuration(1000);
                    alphaAnim.setInterpolator(new LinearInterpolator());
                    alphaAnim.setFillAfter(true);

                    m_pushRootView = new RelativeLayout(finalActivity);
                    m_pushRootView.addView(m_pushSignupView, relativeLayoutParams);

                    // Adds the wrapper on top of the activity's existing content instead of
                    // replacing it.
                    finalActivity.addContentView(m_pushRootView, windowManagerLayoutParams);

                    m_pushSignupView.startAnimation(alphaAnim);

                    Log.d(TAG, "inserted push notifications signup view");
                }
            }
        });
    }

    /**
     * Returns if there is no view or removal has already begun; the guard is set here, before the
     * UI work is posted, so a second call during the fade does nothing.
     */
    public static void removePushSignupView(Activity activity, boolean mPushDismissedByUser)
    {
        Log.d(TAG, "removePushSignupView");
        if ((m_pushSignupView == null) || (m_pushSignupRemoved)) return;
        m_pushSignupRemoved = true;
        // Runs on the caller's thread, before the fade-out is posted.
        m_pushSignupView.dismiss(); // commits an opt-in toggled before the screen changed

        // check if view is to be closed permanently
        boolean bKeepClosed = Enhance.getBooleanMetadata("fgl.enhance.push_keepclosed");
        // A programmatic dismissal never blocks future inserts, even when keepclosed is set.
        if (bKeepClosed && mPushDismissedByUser) {
            m_pushSignupNoReopen = true;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 200 ms linear fade out, held at fully transparent until the view is detached.
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(200);
                alphaAnim.setInterpolator(new LinearInterpolator());
                alphaAnim.setFillAfter(true);

                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Handler() binds to the looper of the thread running this callback, so
                        // the detach runs as a later message rather than inside the animation
                        // callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (m_pushSignupView != null && m_pushRootView != null) {
                                        Log.d(TAG, "remove push notifications signup view");
                                        // Detaches the wrapper from its parent, finalizes the
                                        // signup view and clears both fields so the next insert
                                        // builds a fresh view; if any step throws, the exception
                                        // is ignored and the fields keep their values.
                                        ViewGroup rootViewParent = (ViewGroup)m_pushRootView .getParent();
                                        rootViewParent.removeView(m_pushRootView);
                                        m_pushSignupView.finalize();
                                        Log.d(TAG, "removed push notifications signup view");
                                        m_pushRootView = null;
                                        m_pushSignupView = null;
                                    }
                                }
                                catch (Exception ignore) {
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                m_pushSignupView.startAnimation(alphaAnim);
            }
        });
    }

    /**
     * A null channel is ignored; a null market follows the "googleplay" path, and any other market
     * leaves m_pushChannelSet false.
     */
    static void setPushChannel(Context context, String channel)
    {
        // set the push channel once only
        if ((!m_pushChannelSet) && (channel != null))
        {
            String strMarket = Enhance.getAppMarket();
            Log.d(TAG, "setPushChannel: " + channel);
            if (strMarket == null || strMarket.equalsIgnoreCase("googleplay")) {
                Log.d(TAG, "market is " + strMarket + ", set channel to " + channel);
                m_pushChannelSet = true;
                FGLPushClientRegister.setChannel(channel);
                PushSignupView.setChannel(channel);

                // silently initialize the app push setting
                SharedPreferences prefs = context.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE);
                // Written synchronously with commit, so the flag is stored before the background
                // status check starts.
                prefs.edit().putBoolean("adsorb_optin_checked", true).commit();

                // Update the FGL push notification user
                upgradePushNotificationUser(context, channel);
            }
            else if (strMarket != null && strMarket.equalsIgnoreCase("amazon")) {
                Log.d(TAG, "market is " + strMarket + ", set channel to " + channel);
                m_pushChannelSet = true;
                FGLADMMessageHandler.setChannel(channel);
                PushSignupView.setChannel(channel);

                // silently initialize the app push setting
                SharedPreferences prefs = context.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("adsorb_optin_checked", true).commit();

                upgradePushNotificationUser(context, channel);
            }
        }
    }

    /**
     * Runs on a new thread that calls Looper.prepare so code on it can use a Looper; Looper.loop
     * at the end blocks, so the thread stays alive handling messages after the checks.
     */
    static void upgradePushNotificationUser(Context context, String channel)
    {
        // Check the notification optin status of channel for the installing user, and update
        Log.d(TAG, "upgradePushNotificationUser, channel: " + channel);
        final Context context_final = context;
        final String channel_final = channel;
        Thread t; t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                String strMarket = Enhance.getAppMarket();
                if (strMarket == null || strMarket.equalsIgnoreCase("googleplay")) {
                    String sResponse = FGLPushClientRegister.checkIfSignedUp(context_final, channel_final);
                    Log.d(TAG, "GCM push notification status: " + sResponse + " for channel: " + channel_final);

                    // "SUBSCRIBED" and "GETTOKEN" store opt-in as true, and "GETTOKEN" also
                    // requests a token; "UNSUBSCRIBED" stores false; any other reply falls through
                    // to the device shared object lookup.
                    if (sResponse.equalsIgnoreCase("SUBSCRIBED") || sResponse.equalsIgnoreCase("GETTOKEN")) {
                        Log.d(TAG, "user has opted into the GCM push notifications for channel: " + channel_final);
                        context_final.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE).edit().putBoolean("adsorb_optin_pushnotif", true).commit();

                        if (sResponse.equalsIgnoreCase("GETTOKEN")) {
                            Log.d(TAG, "request token");
                            FGLPushClientRegister.register(context_final, GCM_PUSH_PROJECT_ID);
                        }
                    }
                    else if (sResponse.equalsIgnoreCase("UNSUBSCRIBED")) {
                        Log.d(TAG, "user has opted out of the GCM push notifications for channel: " + channel_final);
                        context_final.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE).edit().putBoolean("adsorb_optin_pushnotif", false).commit();
                    }
                    else {
                        // check if need to signup automatically for current push save data channel
                        Log.d(TAG, "ask the old notifications system");
                        try {
                            // Looked up by device id, package name and market; only an object that
                            // came from the server is examined, and any exception is logged with
                            // nothing stored.
                            DeviceSharedObject dso = DeviceSharedObject.getFromServer(Fudi.get(context_final), context_final.getPackageName(), strMarket);
                            if (dso != null && dso.fromServer) {
                                Log.d(TAG, "DSO received: " + dso.data);
                                boolean bDoAutoOptIn = false;
                                for (Map.Entry<String, Object> entry : dso.data.entrySet()) {
                                    // Key matching ignores case, e.g. for channel "news" an entry
                                    // "NotifyNews" with value "TRUE" or Boolean true triggers auto
                                    // opt-in and a token request.
                                    if (entry.getKey().equalsIgnoreCase("notify" + channel_final)) {
                                        Object obj = entry.getValue();
                                        if (obj != null) {
                                            try {
                                                if (obj.toString().equalsIgnoreCase("true")) {
                                                    bDoAutoOptIn = true;
                                                }
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    }
                                }
                                if (bDoAutoOptIn) {
                                    Log.d(TAG, "user was opted into the old notifications, auto opt-in to GCM for channel " + channel_final);
                                    context_final.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE).edit().putBoolean("adsorb_optin_pushnotif", true).commit();

                                    // request a GCM token for the channel
                                    FGLPushClientRegister.register(context_final, GCM_PUSH_PROJECT_ID);
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "exception getting DSO: " + e.toString());
                        }
                    }
                }
                else if (strMarket != null && strMarket.equalsIgnoreCase("amazon")) {
                    String sResponse = FGLADMMessageHandler.checkIfSignedUp(context_final, channel_final);
                    Log.d(TAG, "Amazon push notification status: " + sResponse + " for channel: " + channel_final);
                    if (sResponse.equalsIgnoreCase("SUBSCRIBED") || sResponse.equalsIgnoreCase("GETTOKEN")) {
                        Log.d(TAG, "user has opted into the Amazon push notifications for channel: " + channel_final);
                        context_final.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE).edit().putBoolean("adsorb_optin_pushnotif", true).commit();

                        if (sResponse.equalsIgnoreCase("GETTOKEN")) {
                            Log.d(TAG, "request token");
                            FGLADMMessageHandler.register(context_final);
                        }
                    }
                    else if (sResponse.equalsIgnoreCase("UNSUBSCRIBED")) {
                        Log.d(TAG, "user has opted out of the Amazon push notifications for channel: " + channel_final);
                        context_final.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE).edit().putBoolean("adsorb_optin_pushnotif", false).commit();
                    }
                    else {
                        // An unknown Amazon status falls back to the manifest metadata flag; a
                        // missing flag or failed lookup leaves it false, so no preference is
                        // written and no registration happens.
                        boolean amazonAutoOptIn = false;
                        try {
                            // Missing metadata or a failed lookup keeps the default false.
                            ApplicationInfo ai = context_final.getPackageManager().getApplicationInfo(context_final.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                            if (ai.metaData != null) {
                                amazonAutoOptIn = ai.metaData.getBoolean("fgl.adsorb.amazon_push_optin");
                            }
                        }
                        catch (Exception ignore) {
                        }

                        Log.d(TAG, "user not registered to Amazon push notifications yet, auto opt-in: " + amazonAutoOptIn);
                        if (amazonAutoOptIn) {
                            context_final.getSharedPreferences("com.sysafen.enhance.settings", Context.MODE_PRIVATE).edit().putBoolean("adsorb_optin_pushnotif", true).commit();
                            FGLADMMessageHandler.register(context_final);
                        }
                    }
                }
                Looper.loop();
            }
        };
        t.start();
    }
}
