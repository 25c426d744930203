package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import com.sysafen.data.Fudi;
import com.sysafen.dsoNotify.DeviceSharedObject;
import com.sysafen.extensions.pushnotifications.FGLADMMessageHandler;
import com.sysafen.extensions.pushnotifications.FGLPushClientRegister;
import com.sysafen.sdk.achievement.AchievementManager;
import com.sysafen.sdk.showAd.CommandShowAdHandler;
import com.sysafen.sdk.showRewarded.RewardNetwork;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds the SDK's process-wide ad and push state in static fields. Code that reads or writes the
 * rewarded-ad state, the timers or the preroll flags takes mSync first.
 */
public class FGLReceiver extends BroadcastReceiver {

    static HashMap<String, Boolean> mHelperRewardedAdReady = new HashMap<>();
    static HashMap<String, Boolean> mHelperRewardedAdUnavailable = new HashMap<>();

    static HashMap<String, Boolean> mNeutralRewardedAdReady = new HashMap<>();
    static HashMap<String, Boolean> mNeutralRewardedAdUnavailable = new HashMap<>();

    static int mConfiguredAdSuspensionHoursNeutral = 2;
    static HashMap<String, JSONObject> mHelperNetworkVars = new HashMap<>();

    static Timer mAutoLoadTimer = null;

    static boolean mPrerollCanShowAds = false;
    public static Object mSync = new Object();
    static boolean mActuallyFreeViewAutoShowing = false;

    /**
     * Runs on a new background thread because checkIfSignedUp and the server lookup may block. The
     * outcome is stored as "adsorb_optin_pushnotif" in "FGL_adsorb_preferences".
     */
    static void upgradePushNotificationUser(final Context context, final String sChannelName){
        Log.d("FGLSDK::FGLReceiver", "upgradePushNotificationUser, channel: " + sChannelName);
        Thread t = new Thread() {
            public void run() {
                // Gives this worker thread a Looper, so handlers or callbacks that the push
                // registration code creates on it have a message queue.
                Looper.prepare();

                String strMarket = null;
                try {
                    android.content.pm.ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                    if (app.metaData != null) {
                        strMarket = app.metaData.getString("fgl.market");
                    }
                } catch (Exception e) {
                    strMarket = null;
                }
                // If the market is missing or unreadable, strMarket is null and the GCM branch
                // runs. A market other than "googleplay" or "amazon" matches neither branch, so no
                // push state is touched.
                if(strMarket != null && !strMarket.equalsIgnoreCase("googleplay")){
                    if(strMarket != null && strMarket.equalsIgnoreCase("amazon")){
                        // Checks for the class first, so an app built without the push extension
                        // skips this path instead of failing when FGLADMMessageHandler loads.
                        if(AdsorbUtils.doesClassExist("com.sysafen.extensions.pushnotifications.FGLADMMessageHandler")){
                            String sResponse = FGLADMMessageHandler.checkIfSignedUp(context, sChannelName);
                            Log.d("FGLSDK::FGLReceiver", "Amazon push notification status: " + sResponse + " for channel: " + sChannelName);
                            // GETTOKEN counts as opted in. It also asks for a fresh token below,
                            // so the preference is written before registration starts.
                            if(sResponse.equalsIgnoreCase("SUBSCRIBED") || sResponse.equalsIgnoreCase("GETTOKEN")){
                                Log.d("FGLSDK::FGLReceiver", "user has opted into the Amazon push notifications for channel: " + sChannelName);
                                SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                                prefs.edit().putBoolean("adsorb_optin_pushnotif", true).commit();
                                if(sResponse.equalsIgnoreCase("GETTOKEN")){
                                    Log.d("FGLSDK::FGLReceiver", "request token");
                                    FGLADMMessageHandler.register(context);
                                }
                            }else if(sResponse.equalsIgnoreCase("UNSUBSCRIBED")){
                                Log.d("FGLSDK::FGLReceiver", "user has opted out of the Amazon push notifications for channel: " + sChannelName);
                                SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                                prefs.edit().putBoolean("adsorb_optin_pushnotif", false).commit();
                            }else{
                                // The status is neither subscribed nor unsubscribed. Opt in
                                // automatically only if the manifest sets the flag; a missing key
                                // or a failed lookup leaves it false.
                                boolean bAmazonAutoOptIn = false;
                                try {
                                    android.content.pm.ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                                    if(app.metaData != null){
                                        bAmazonAutoOptIn = app.metaData.getBoolean("fgl.adsorb.amazon_push_optin");
                                    }
                                }catch(Exception e) {
                                    bAmazonAutoOptIn = false;
                                }

                                Log.d("FGLSDK::FGLReceiver", "user not registered to Amazon push notifications yet, auto opt-in: " + bAmazonAutoOptIn);
                                if (bAmazonAutoOptIn) {
                                    SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                                    prefs.edit().putBoolean("adsorb_optin_pushnotif", true).commit();
                                    FGLADMMessageHandler.register(context);
                                }
                            }
                        }
                    }
                }else{
                    // The GCM branch also runs when no market is configured, so strMarket may be
                    // null when it is passed to getFromServer below.
                    String sResponse = FGLPushClientRegister.checkIfSignedUp(context, sChannelName);
                    Log.d("FGLSDK::FGLReceiver", "GCM push notification status: " + sResponse + " for channel: " + sChannelName);
                    if(sResponse.equalsIgnoreCase("SUBSCRIBED") || sResponse.equalsIgnoreCase("GETTOKEN")){
                        Log.d("FGLSDK::FGLReceiver", "user has opted into the GCM push notifications for channel: " + sChannelName);
                        SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                        prefs.edit().putBoolean("adsorb_optin_pushnotif", true).commit();
                        if(sResponse.equalsIgnoreCase("GETTOKEN")){
                            Log.d("FGLSDK::FGLReceiver", "request token");
                            FGLPushClientRegister.register(context, "YOUR_GCM_SENDER_ID");
                        }
                    }else if(sResponse.equalsIgnoreCase("UNSUBSCRIBED")){
                        Log.d("FGLSDK::FGLReceiver", "user has opted out of the GCM push notifications for channel: " + sChannelName);
                        SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                        prefs.edit().putBoolean("adsorb_optin_pushnotif", false).commit();
                    }else{
                        Log.d("FGLSDK::FGLReceiver", "ask the old notifications system");
                        try{
                            final DeviceSharedObject dso = DeviceSharedObject.getFromServer(Fudi.get(context), context.getPackageName(), strMarket);
                            // Only a copy actually fetched from the server is trusted here. A null
                            // result or a non-server result leaves the preference unchanged.
                            if(dso != null && dso.fromServer){
                                Log.d("FGLSDK::FGLReceiver", "DSO received: " + dso.data);
                                boolean bDoAutoOptIn = false;

                                // Keys are matched case-insensitively against "notify" + channel.
                                // Any matching entry whose value reads "true" turns opt-in on, and
                                // a later non-true entry does not turn it off.
                                for (Map.Entry<String, Object> entry : dso.data.entrySet()) {
                                    if(entry.getKey().equalsIgnoreCase("notify" + sChannelName)) {
                                        Object obj = entry.getValue();
                                        if(obj != null){
                                            try {
                                                if (obj.toString().equalsIgnoreCase("true")) {
                                                    bDoAutoOptIn = true;
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                                if(bDoAutoOptIn){
                                    Log.d("FGLSDK::FGLReceiver", "user was opted into the old notifications, auto opt-in to GCM for channel " + sChannelName);
                                    SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
                                    prefs.edit().putBoolean("adsorb_optin_pushnotif", true).commit();
                                    FGLPushClientRegister.register(context, "YOUR_GCM_SENDER_ID");
                                }
                            }
                        }catch(Exception e){
                            Log.d("FGLSDK::FGLReceiver", "exception getting DSO: " + e.toString());
                        }


                    }
                }
                // loop() returns only if this Looper is quit, so the thread stays alive after the
                // work above is done.
                Looper.loop();
            }
        };
        t.start();
    }

    /**
     * Shows the preroll interstitial only when the SDK allows it, ads are both available and
     * ready, and the manifest sets "fgl.show_preroll_interstitial". All of this is checked while
     * holding mSync.
     */
    static void showPrerollAd(Context context){
        synchronized (mSync) {
            try {

                if (FGLReceiver.mPrerollCanShowAds && mPrerollAdsAvailable && mPrerollAdsReady) {
                    boolean bShowPreroll = false;

                    try {
                        String strPackageName = context.getPackageName();
                        PackageManager mgr = context.getPackageManager();
                        android.content.pm.ApplicationInfo app = mgr.getApplicationInfo(strPackageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                        if (app.metaData != null) {
                            bShowPreroll = app.metaData.getBoolean("fgl.show_preroll_interstitial", false);
                        }
                    } catch (Exception e) {
                        bShowPreroll = false;
                    }

                    if (bShowPreroll) {
                        // The intent has no action. Only the "command" extra tells receive which
                        // handler to run.
                        Intent intent = new Intent();
                        intent.putExtra("command", "showAd");
                        receive(context, intent);
                    }
                }
            } catch (Exception e) {
                Log.d("FGLSDK::FGLReceiver", "exception in showPrerollAd: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot removal of the auto-shown views. The flag makes a second run, or a run after the
     * views were already dismissed, do nothing.
     */
    static class AutoRemoveAFViewTask extends TimerTask {
        private Activity mActivity;

        AutoRemoveAFViewTask(Activity activity) {
            mActivity = activity;
        }

        public void run() {
            Log.d("FGLSDK::FGLReceiver", "actually free games view removal timer fired");
            if(mActuallyFreeViewAutoShowing) {
                if(mActivity != null) {
                    // The flag is cleared before the removals. If they throw, the exception is
                    // swallowed and the views are not retried.
                    mActuallyFreeViewAutoShowing = false;
                    try {
                        removeActuallyFreeView(mActivity);
                        removePushSignupView(mActivity);
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
    }


    /**
     * Starts a fresh load for every channel that is enabled, not yet ready, and selected by
     * channel; Any selects all three. Nothing loads while ads are suspended.
     */
    static void autoLoadRewardedAds(Activity activity, RewardNetwork.ChannelType channel) {

        synchronized (mSync) {

            if (areAdsSuspended(activity)) {
                return;
            }

            if (!mAutoSuccessAdReady && mAutoLoadSuccessAds && (channel == RewardNetwork.ChannelType.Any || channel == RewardNetwork.ChannelType.Success)) {
                Log.d("FGLSDK::FGLReceiver", "autoLoadRewardedAds: success ad ready: " + mAutoSuccessAdReady + ", auto load: " + mAutoLoadSuccessAds);
                // Old per-network ready and unavailable entries are cleared before the new load,
                // so no result from the previous ad is read as current.
                mSuccessRewardedAdReady.clear();
                mSuccessRewardedAdUnavailable.clear();
                try {
                    Log.d("FGLSDK::FGLReceiver", "auto-load success ad");
                    RewardNetworkManager.getInstance(activity).loadSuccessAd(activity, mAutoSuccessAchievement, mAutoSuccessReward, mAutoSuccessGameGUI);
                } catch (Exception e) {
                    Log.d("FGLSDK::FGLReceiver", "exception executing loadSuccessAd:" + e.toString());
                    e.printStackTrace();
                }
            }

            if (!mAutoHelperAdReady && mAutoLoadHelperAds && (channel == RewardNetwork.ChannelType.Any || channel == RewardNetwork.ChannelType.Helper)) {
                Log.d("FGLSDK::FGLReceiver", "autoLoadRewardedAds: helper ad ready: " + mAutoHelperAdReady + ", auto load: " + mAutoLoadHelperAds);
                mHelperRewardedAdReady.clear();
                mHelperRewardedAdUnavailable.clear();
                try {

                    // These three profiles ignore the caption and text set by the game and show
                    // fixed ad-removal wording instead.
                    if (getProfile(activity).equals("legacy") || getProfile(activity).equals("legacy_iap") || getProfile(activity).equals("autorescue")) {

                        Log.d("FGLSDK::FGLReceiver", "auto-load helper ad for profile " + getProfile(activity));
                        String hourWord;

                        // Picks the plural for the offer text. With the default of 2 the text is
                        // "2 hours"; with 1 it is "1 hour". Any value of 1 or less uses the
                        // singular.
                        if (mConfiguredAdSuspensionHoursNeutral > 1) {
                            hourWord = "hours";
                        }
                        else {
                            hourWord = "hour";
                        }

                        if (getProfile(activity).equals("autorescue")) {
                            // The network vars are stored before loadHelperAd runs, so the load
                            // can find them. The JSON parse may throw, and it is caught below.
                            mHelperNetworkVars.put("mediabrix", new JSONObject("{ \"icon\": \"http://static.example/ads/no_ads.png\", \"useMBbutton\" : \"false\" }"));
                            RewardNetworkManager.getInstance(activity).loadHelperAd(activity, "Remove ads!", "Watch a short message and get", "No ads", "Tap to remove ads", false);
                        }
                        else {
                            mHelperNetworkVars.put("mediabrix", new JSONObject("{ \"icon\": \"http://static.example/ads/no_ads.png\" }"));
                            RewardNetworkManager.getInstance(activity).loadHelperAd(activity, "Remove ads!", "Watch a short message and suspend ads for", mConfiguredAdSuspensionHoursNeutral + " " + hourWord, "Tap to remove ads", false);
                        }

                    } else {
                        Log.d("FGLSDK::FGLReceiver", "auto-load helper ad");
                        RewardNetworkManager.getInstance(activity).loadHelperAd(activity, mAutoHelperCaption, mAutoHelperEnticement, mAutoHelperReward, mAutoHelperButton, mAutoHelperGameGUI);
                    }
                } catch (Exception e) {
                    Log.d("FGLSDK::FGLReceiver", "exception executing loadHelperAd:" + e.toString());
                    e.printStackTrace();
                }
            }

            // The neutral channel follows the same rule as the other two: clear the old state,
            // then load. A load failure is only logged.
            if (!mAutoNeutralAdReady && mAutoLoadNeutralAds && (channel == RewardNetwork.ChannelType.Any || channel == RewardNetwork.ChannelType.Neutral)) {
                Log.d("FGLSDK::FGLReceiver", "mAutoNeutralAdReady: neutral ad ready: " + mAutoNeutralAdReady + ", auto load: " + mAutoLoadNeutralAds);
                mNeutralRewardedAdReady.clear();
                mNeutralRewardedAdUnavailable.clear();
                try {
                    Log.d("FGLSDK::FGLReceiver", "auto-load neutral ad");
                    RewardNetworkManager.getInstance(activity).loadNeutralAd(activity, mAutoNeutralCaption, mAutoNeutralBody, mAutoNeutralGameGUI);
                } catch (Exception e) {
                    Log.d("FGLSDK::FGLReceiver", "exception executing loadNeutralAd:" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    static HashMap<String, Boolean> mSuccessRewardedAdReady = new HashMap<>();
    static HashMap<String, Boolean> mSuccessRewardedAdUnavailable = new HashMap<>();

    static String mAutoSuccessAchievement = null;
    static String mAutoSuccessReward = null;
    static String mAutoHelperCaption = null;
    static String mAutoHelperEnticement = null;
    static String mAutoHelperReward = null;
    static String mAutoHelperButton = null;
    static String mAutoNeutralCaption = null;
    static String mAutoNeutralBody = null;

    static boolean mAutoLoadSuccessAds = false;
    static boolean mAutoLoadHelperAds = false;
    static boolean mAutoLoadNeutralAds = false;

    static boolean mAutoSuccessGameGUI = false;
    static boolean mAutoHelperGameGUI = false;
    static boolean mAutoNeutralGameGUI = false;

    static boolean mAutoSuccessAdReady = false;
    static boolean mAutoHelperAdReady = false;
    static boolean mAutoNeutralAdReady = false;

    /**
     * Timer task that runs one auto-load pass across all channels on the Timer's own thread.
     * autoLoadRewardedAds takes mSync itself.
     */
    static class AutoLoadRewardedAdsTask extends TimerTask {
        private Activity mActivity;

        AutoLoadRewardedAdsTask(Activity activity) {
            mActivity = activity;
        }

        public void run() {
            Log.d("FGLSDK::FGLReceiver", "refresh timer fired");
            autoLoadRewardedAds(mActivity, RewardNetwork.ChannelType.Any);
        }
    }

    /**
     * Does nothing unless at least one channel has auto-load on. Any earlier timer is stopped
     * first, so at most one refresh is pending.
     */
    static void startAutoLoadTimer(final Activity activity){
        synchronized (mSync) {
            if (FGLReceiver.mAutoLoadSuccessAds || FGLReceiver.mAutoLoadHelperAds || FGLReceiver.mAutoLoadNeutralAds) {
                stopAutoLoadTimer(activity);
                // now set the timer to auto refresh the ad
                Log.d("FGLSDK::FGLReceiver", "start auto-load timer");
                mAutoLoadTimer = new Timer();
                // Runs once after 2 * 60 * 1000 = 120000 ms, not on a repeat. Another refresh
                // needs another call here.
                mAutoLoadTimer.schedule(new AutoLoadRewardedAdsTask(activity), 2 * 60 * 1000);
            }
        }
    }

    /**
     * Safe to call when no timer exists. Cancelling drops the pending task, but a task that is
     * already running still finishes.
     */
    static void stopAutoLoadTimer(final Activity activity){
        synchronized (mSync) {
            if (mAutoLoadTimer != null) {
                mAutoLoadTimer.cancel();
                mAutoLoadTimer = null;
            }
        }
    }

    static long mLegacyAchievementTimestamp = 0;

    /**
     * Reports the "timer" achievement. It records the fire time under mSync before reporting, so
     * readers holding the lock see a matching timestamp.
     */
    static class LegacyAchievementTask extends TimerTask {
        public void run(){
            Log.d("FGLSDK::FGLReceiver", "legacy timer achievement fired");
            synchronized (mSync) {
                mLegacyAchievementTimestamp = System.currentTimeMillis();
                AchievementManager.reportAchievement("timer");
            }
        }
    }

    static boolean mPrerollAdsAvailable = false;
    static boolean mPrerollAdsReady = false;

    static boolean mDisableIntentIntercepts = false;
    /**
     * Returns true only when an ACTION_VIEW intent was redirected to FGLURLInterceptActivity. The
     * caller should then not handle the intent itself. Any exception is logged and the method
     * returns false.
     */
    public static boolean interceptIntent(final Activity activity, final Intent intent){

        if(!mDisableIntentIntercepts && intent != null){
            try{
                String action = intent.getAction();
                if(action != null) {
                    if (action.equals(Intent.ACTION_VIEW) ) {

                        String wtAdUnitId = null;

                        try {
                            PackageManager mgr = activity.getPackageManager();
                            ApplicationInfo app =
                                    mgr.getApplicationInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                            // If metaData is null this throws; the exception is caught and the id
                            // becomes null, so no intercept happens.
                            wtAdUnitId = app.metaData.getString("fgl.wildtangent.ad_unit_id");
                        }
                        catch (Exception e) {
                            wtAdUnitId = null;
                        }

                        if (wtAdUnitId != null) {
                            Log.d("FGLSDK::FGLReceiver", "intercept external view intent " + intent + " as app is built for WildTangent");
                            Intent fglIntent = new Intent(activity, FGLURLInterceptActivity.class);
                            // NEW_TASK lets the intercept activity start in its own task.
                            // NO_HISTORY keeps it off the back stack once the user leaves it.
                            fglIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            activity.startActivity(fglIntent);
                            return true;
                        }
                    }
                }
            }catch(Exception e){
                Log.d("FGLSDK::FGLReceiver", "exception in interceptIntent: " + e.toString());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes the flag without mSync. interceptIntent reads it on each call.
     */
    public static void disableIntentIntercepts(boolean disable){
        Log.d("FGLSDK::FGLReceiver", "disable intent intercepts: " + disable);
        mDisableIntentIntercepts = disable;
    }

    /**
     * Returns a per-install ID stored under "uuid". It is made once and reused on later calls. It
     * is null if preferences or MD5 fail, and in that case nothing is stored, so the next call
     * tries again.
     */
    static String getUserId(Context context){
        String sUUID = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Activity.MODE_PRIVATE);
            sUUID = prefs.getString("uuid", null);

            if (sUUID != null) {
                Log.d("FGLSDK::FGLReceiver", "use cached user ID");
            }
            else {
                Log.d("FGLSDK::FGLReceiver", "generate user ID");
                UUID uuid = UUID.randomUUID();
                // The MD5 of a random UUID string gives 16 bytes. %032X prints them as 32
                // uppercase hex digits and zero-pads, so a digest whose first byte is 0x0A still
                // yields 32 characters instead of 31.
                MessageDigest m = MessageDigest.getInstance("MD5");
                byte[] data = uuid.toString().getBytes();
                m.update(data, 0, data.length);
                // Signum 1 keeps the digest non-negative, so no minus sign can appear in the hex
                // text.
                BigInteger i = new BigInteger(1, m.digest());
                String hashtext = String.format("%1$032X", i);
                sUUID = hashtext;

                // commit() writes synchronously, so the ID is on disk before it is returned.
                prefs.edit().putString("uuid", sUUID).commit();
            }
        }catch(Exception e){
            Log.e("FGLSDK::FGLReceiver", "exception in getUserId: " + e.toString());
            e.printStackTrace();
            sUUID = null;
        }
        return sUUID;
    }

    /**
     * Wraps the app's window callback and forwards every call to it. Only touch events are also
     * shown to the ad handler. The wrapped callback must be non-null, or every method throws.
     */
    public static class AdsorbWindowCallback implements Window.Callback {

        private Window.Callback mAppWindowCallback;

        public AdsorbWindowCallback(Window.Callback appWindowCallback) {
            this.mAppWindowCallback = appWindowCallback;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return mAppWindowCallback.dispatchKeyEvent(event);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return mAppWindowCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return mAppWindowCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // The ad handler sees each touch before the app does, whether or not the app then
            // consumes it. The return value is only the app's.
            CommandShowAdHandler.dispatchTouchEvent(event);
            return mAppWindowCallback.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return mAppWindowCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return mAppWindowCallback.dispatchTrackballEvent(event);
        }

        @SuppressLint("NewApi")
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return mAppWindowCallback.onWindowStartingActionMode(callback);
        }

        @Override
        public void onActionModeStarted(ActionMode event) {
            mAppWindowCallback.onActionModeStarted(event);

        }

        @Override
        public void onActionModeFinished(ActionMode event) {
            mAppWindowCallback.onActionModeFinished(event);

        }

        @Override
        public void onAttachedToWindow() {
            mAppWindowCallback.onAttachedToWindow();
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void onDetachedFromWindow() {
            mAppWindowCallback.onDetachedFromWindow();
        }

        @Override
        public void onContentChanged() {
            mAppWindowCallback.onContentChanged();
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return mAppWindowCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return mAppWindowCallback.onCreatePanelView(featureId);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return mAppWindowCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return mAppWindowCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            mAppWindowCallback.onPanelClosed(featureId, menu);

        }

        @Override
        public boolean onPreparePanel(int featureId, View v, Menu menu) {
            return mAppWindowCallback.onPreparePanel(featureId, v, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return mAppWindowCallback.onSearchRequested();
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            mAppWindowCallback.onWindowAttributesChanged(attrs);

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            mAppWindowCallback.onWindowFocusChanged(hasFocus);

        }

    }

}
