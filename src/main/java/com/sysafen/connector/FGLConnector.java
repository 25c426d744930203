/*
 * Turns plain static method calls into command broadcasts, each with action "com.sysafen.INVOKE"
 * and a "command" extra naming the operation, sent through a host activity. It also listens for
 * local "com.sysafen.ADSORB_EVENT" broadcasts. onEvent caches what those events report (ready
 * rewarded ads per kind and filter, incentive states, overlay readiness) and then forwards each
 * known event to a single listener. The getters answer only from that cache, so they return null
 * or false until the matching event has arrived. initialize must run first: until it does, every
 * command is dropped with an error log.
 */
package com.sysafen.connector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sysafen.sdk.AdsorbUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Connector for hosts that drive Adsorb through calls rather than intents (the AIR extension): sends
 * each call as its FGLReceiver command through the host activity, as the game would, hands the
 * events Adsorb sends back to the listener, and answers the getters from what those events brought.
 */
public class FGLConnector
{
    static final String TAG = "FGLConnector";

    /**
     * Set only by initialize. While it is null, send drops commands and
     * arePushNotificationsEnabled answers false.
     */
    private static Activity mHostActivity = null;
    /**
     * Holds a single listener; setListener replaces it. The cache in onEvent is updated whether or
     * not a listener is set.
     */
    private static FGLEventListener mListener = null;
    /** The last ready event of each rewarded ad kind and filter, keyed "type:filter". */
    private static final Map<String, Intent> mReadyRewardedAds = new HashMap<String, Intent>();
    /** The last state of each incentive, by name. */
    private static final Map<String, Boolean> mIncentives = new HashMap<String, Boolean>();
    /**
     * Holds the last overlay event's state; false until any overlay event arrives.
     */
    private static boolean mAdOverlayReady = false;

    /**
     * Held in one static instance so that initialize can unregister the exact receiver it
     * registered before.
     */
    private static final BroadcastReceiver mEventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            onEvent(intent);
        }
    };

    /**
     * Passing null stops events from being forwarded, but onEvent still updates the cached states.
     */
    public static void setListener(FGLEventListener listener)
    {
        mListener = listener;
    }

    /** Keeps the activity the commands go through, listens to the events and asks Adsorb for its current state. */
    public static void initialize(Activity activity)
    {
        Log.d(TAG, "initialize");
        mHostActivity = activity;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        // Unregistering first keeps repeated initialize calls from registering the receiver twice,
        // which would deliver and forward each event twice. LocalBroadcastManager ignores a
        // receiver that is not registered.
        manager.unregisterReceiver(mEventReceiver);
        // Only local broadcasts from this process reach the receiver.
        manager.registerReceiver(mEventReceiver, new IntentFilter("com.sysafen.ADSORB_EVENT"));
        // Asks Adsorb to re-send its state so the caches fill up. It is sent after registering, so
        // the replies are not missed.
        send(command("refreshState"));
    }

    static void onEvent(Intent intent)
    {
        // String.valueOf turns a missing type into the string "null", so endsWith and the switch
        // below never see null; that value matches no case.
        String type = String.valueOf(intent.getStringExtra("type"));
        String filter = intent.getStringExtra("filter");
        if (type.endsWith("RewardedAdReady") || type.endsWith("RewardedAdUnavailable"))
        {
            // Maps both event forms to the ready key. For example, "onHelperRewardedAdUnavailable"
            // with no filter gives "onHelperRewardedAdReady:default", the same key its ready event
            // stored.
            String key = type.replace("Unavailable", "Ready") + ":" + filterName(filter);
            // Keeps the whole ready intent so the getters can read its network extras later; a
            // newer ready event for the same key replaces it.
            if (type.endsWith("Ready")) mReadyRewardedAds.put(key, intent);
            else mReadyRewardedAds.remove(key);
        }
        else if (type.equals("onAdOverlayReady") || type.equals("onAdOverlayUnavailable"))
        {
            mAdOverlayReady = type.equals("onAdOverlayReady");
        }
        else if (type.equals("onIncentiveEnabled") || type.equals("onIncentiveDisabled"))
        {
            // The last enabled or disabled event for a name wins. HashMap also accepts a null name
            // as a key.
            mIncentives.put(intent.getStringExtra("name"), type.equals("onIncentiveEnabled"));
        }

        // Read into a local once, so a setListener call during dispatch cannot change the listener
        // between the null check and the call.
        FGLEventListener listener = mListener;
        if (listener == null) return;
        // the AIR side takes no null level
        if (filter == null) filter = "";
        // Types with no case here, such as the overlay and incentive events, are cached above but
        // not forwarded.
        switch (type)
        {
            case "onInterstitialAdsAvailable": listener.onInterstitialAdsAvailable(); break;
            case "onInterstitialAdDismissed": listener.onInterstitialAdDismissed(); break;
            case "onInterstitialAdFailed": listener.onInterstitialAdFailed(); break;
            case "onSuccessRewardedAdReady": listener.onSuccessRewardedAdReady(filter); break;
            case "onSuccessRewardedAdUnavailable": listener.onSuccessRewardedAdUnavailable(filter); break;
            case "onSuccessRewardedAdDismissed": listener.onSuccessRewardedAdDismissed(filter); break;
            case "onSuccessRewardedAdFailed": listener.onSuccessRewardedAdFailed(filter); break;
            case "onSuccessRewardGranted": listener.onSuccessRewardGranted(filter); break;
            case "onHelperRewardedAdReady": listener.onHelperRewardedAdReady(filter); break;
            case "onHelperRewardedAdUnavailable": listener.onHelperRewardedAdUnavailable(filter); break;
            case "onHelperRewardedAdDismissed": listener.onHelperRewardedAdDismissed(filter); break;
            case "onHelperRewardedAdFailed": listener.onHelperRewardedAdFailed(filter); break;
            case "onHelperRewardGranted": listener.onHelperRewardGranted(filter); break;
            case "onNeutralRewardedAdReady": listener.onNeutralRewardedAdReady(filter); break;
            case "onNeutralRewardedAdUnavailable": listener.onNeutralRewardedAdUnavailable(filter); break;
            case "onNeutralRewardedAdDismissed": listener.onNeutralRewardedAdDismissed(filter); break;
            case "onNeutralRewardedAdFailed": listener.onNeutralRewardedAdFailed(filter); break;
            case "onNeutralRewardGranted": listener.onNeutralRewardGranted(filter); break;
            // A missing amount extra is forwarded as 0.
            case "onVirtualCurrencyGranted": listener.onVirtualCurrencyGranted(intent.getIntExtra("amount", 0)); break;
            // A missing seed extra is forwarded as 0.
            case "onMultiplayerGameStarted": listener.onMultiplayerGameStarted(intent.getIntExtra("random_seed", 0)); break;
            case "onMultiplayerGameEnded": listener.onMultiplayerGameEnded(); break;
            case "onShowMoreGamesDismissed": listener.onShowMoreGamesDismissed(); break;
        }
    }

    /** FGLReceiver's name for a filter not given. */
    private static String filterName(String filter)
    {
        // An empty filter is kept as is, so "" and null map to different keys.
        return filter == null ? "default" : filter;
    }

    private static Intent command(String name)
    {
        // putExtra returns the same intent, which lets callers chain their own extras onto the
        // command.
        return new Intent("com.sysafen.INVOKE").putExtra("command", name);
    }

    /** Sends the command through the host activity, as the game does. */
    private static void send(Intent command)
    {
        // With no host activity the command is dropped, not queued; only the log records it.
        if (mHostActivity != null)
        {
            // The command goes out as a regular broadcast through the activity, whereas events
            // come back as local broadcasts.
            mHostActivity.sendBroadcast(command);
        }
        else
        {
            Log.e(TAG, "no host activity for " + command.getStringExtra("command"));
        }
    }

    // interstitial ads

    public static void showInterstitialAd()
    {
        // Sends showAd with no extras; the result arrives as an interstitial dismissed or failed
        // event.
        send(command("showAd"));
    }

    // rewarded ads

    public static void setSuccessAdsVars(String network, String vars)
    {
        // Network and vars are passed through unchanged. The helper and neutral forms below differ
        // only in the command name.
        send(command("setRewardedSuccessAdVars").putExtra("network", network).putExtra("vars", vars));
    }

    public static void setHelperAdsVars(String network, String vars)
    {
        send(command("setRewardedHelperAdVars").putExtra("network", network).putExtra("vars", vars));
    }

    public static void setNeutralAdsVars(String network, String vars)
    {
        send(command("setRewardedNeutralAdVars").putExtra("network", network).putExtra("vars", vars));
    }

    public static void loadSuccessAd(String achievement, String reward, boolean useGameGUI)
    {
        // use_game_gui travels as a boolean extra. The helper and neutral load commands below
        // carry their own text fields under unprefixed keys.
        send(command("loadRewardedSuccessAd").putExtra("achievement", achievement).putExtra("reward", reward).putExtra("use_game_gui", useGameGUI));
    }

    public static void loadHelperAd(String caption, String enticement, String reward, String button, boolean useGameGUI)
    {
        send(command("loadRewardedHelperAd").putExtra("caption", caption).putExtra("enticement", enticement).putExtra("reward", reward)
                .putExtra("button", button).putExtra("use_game_gui", useGameGUI));
    }

    public static void loadNeutralAd(String caption, String body, boolean useGameGUI)
    {
        send(command("loadRewardedNeutralAd").putExtra("caption", caption).putExtra("body", body).putExtra("use_game_gui", useGameGUI));
    }

    public static void showSuccessAd(String filter, String tag)
    {
        // The filter and tag are sent as given, including null.
        send(command("showRewardedSuccessAd").putExtra("filter", filter).putExtra("tag", tag));
    }

    public static void showHelperAd(String filter, String tag)
    {
        send(command("showRewardedHelperAd").putExtra("filter", filter).putExtra("tag", tag));
    }

    public static void showNeutralAd(String filter, String tag)
    {
        send(command("showRewardedNeutralAd").putExtra("filter", filter).putExtra("tag", tag));
    }

    public static void filterSuccessAds(String name, String type)
    {
        // The command's "type" extra is the caller's type argument and has nothing to do with the
        // event "type" read in onEvent.
        send(command("filterSuccessAdByType").putExtra("name", name).putExtra("type", type));
    }

    public static void filterHelperAds(String name, String type)
    {
        send(command("filterHelperAdByType").putExtra("name", name).putExtra("type", type));
    }

    public static void filterNeutralAds(String name, String type)
    {
        send(command("filterNeutralAdByType").putExtra("name", name).putExtra("type", type));
    }

    public static void setSuccessAdsAutoMode(String achievement, String reward, boolean useGameGUI)
    {
        // The auto-mode keys carry a "success_" prefix, unlike the keys of loadSuccessAd; the
        // helper and neutral forms use "helper_" and "neutral_".
        send(command("setSuccessAdsAutoMode").putExtra("success_achievement", achievement).putExtra("success_reward", reward).putExtra("use_game_gui", useGameGUI));
    }

    public static void setHelperAdsAutoMode(String caption, String enticement, String reward, String button, boolean useGameGUI)
    {
        send(command("setHelperAdsAutoMode").putExtra("helper_caption", caption).putExtra("helper_enticement", enticement).putExtra("helper_reward", reward)
                .putExtra("helper_button", button).putExtra("use_game_gui", useGameGUI));
    }

    public static void setNeutralAdsAutoMode(String caption, String body, boolean useGameGUI)
    {
        send(command("setNeutralAdsAutoMode").putExtra("neutral_caption", caption).putExtra("neutral_body", body).putExtra("use_game_gui", useGameGUI));
    }

    public static void rewardedAdSetupComplete()
    {
        send(command("rewardedAdSetupComplete"));
    }

    /** The ready event of the ad kind for this filter, or null while none is ready. */
    private static Intent readyAd(String type, String filter)
    {
        // Builds the key the same way onEvent does. For example,
        // readyAd("onSuccessRewardedAdReady", null) reads "onSuccessRewardedAdReady:default".
        return mReadyRewardedAds.get(type + ":" + filterName(filter));
    }

    private static String network(String type, String filter, String extra)
    {
        Intent ready = readyAd(type, filter);
        // Returns null when no ready event is cached or when that event lacks the extra.
        return ready == null ? null : ready.getStringExtra(extra);
    }

    private static boolean providesGUI(String type, String filter)
    {
        Intent ready = readyAd(type, filter);
        // Returns false when no ad is ready or when the ready event has no network_provides_gui
        // extra.
        return ready != null && ready.getBooleanExtra("network_provides_gui", false);
    }

    public static String getSuccessAdNetworkName(String filter)
    {
        // The type string must match the event type exactly as onEvent stored it, or the lookup
        // finds nothing.
        return network("onSuccessRewardedAdReady", filter, "network_name");
    }

    public static String getSuccessAdNetworkType(String filter)
    {
        return network("onSuccessRewardedAdReady", filter, "network_type");
    }

    public static String getSuccessAdNetworkTags(String filter)
    {
        return network("onSuccessRewardedAdReady", filter, "network_tags");
    }

    public static boolean doesSuccessAdProvideGUI(String filter)
    {
        return providesGUI("onSuccessRewardedAdReady", filter);
    }

    public static String getHelperAdNetworkName(String filter)
    {
        return network("onHelperRewardedAdReady", filter, "network_name");
    }

    public static String getHelperAdNetworkType(String filter)
    {
        return network("onHelperRewardedAdReady", filter, "network_type");
    }

    public static String getHelperAdNetworkTags(String filter)
    {
        return network("onHelperRewardedAdReady", filter, "network_tags");
    }

    public static boolean doesHelperAdProvideGUI(String filter)
    {
        return providesGUI("onHelperRewardedAdReady", filter);
    }

    public static String getNeutralAdNetworkName(String filter)
    {
        return network("onNeutralRewardedAdReady", filter, "network_name");
    }

    public static String getNeutralAdNetworkType(String filter)
    {
        return network("onNeutralRewardedAdReady", filter, "network_type");
    }

    public static String getNeutralAdNetworkTags(String filter)
    {
        return network("onNeutralRewardedAdReady", filter, "network_tags");
    }

    public static boolean doesNeutralAdProvideGUI(String filter)
    {
        return providesGUI("onNeutralRewardedAdReady", filter);
    }

    // more games, newsletter, actually free games, ad suspension

    public static void showMoreGames()
    {
        send(command("moreGames"));
    }

    public static void showNewsletter()
    {
        send(command("newsletter"));
    }

    public static void showActuallyFreeGames()
    {
        send(command("actuallyFree"));
    }

    public static void suspendAdsForHours(int hours)
    {
        // Hours travel as an int extra.
        send(command("suspendAdsForHours").putExtra("hours", hours));
    }

    // achievements, incentives, purchases, attribution

    public static void reportAchievement(String name)
    {
        send(command("reportAchievement").putExtra("name", name));
    }

    public static void promptIncentive(String name, String text)
    {
        send(command("promptIncentive").putExtra("name", name).putExtra("text", text));
    }

    /** Whether the player took the incentive, as its last event said. */
    public static boolean isIncentiveRewardGranted(String name)
    {
        // An unknown name gives null, which Boolean.TRUE.equals turns into false without unboxing.
        return Boolean.TRUE.equals(mIncentives.get(name));
    }

    public static void reportPurchase(String product, double price)
    {
        // The price is sent as a double extra.
        send(command("reportPurchase").putExtra("product", product).putExtra("price", price));
    }

    public static void reportAttribution(String key, String value)
    {
        send(command("reportAttribution").putExtra("key", key).putExtra("value", value));
    }

    // notifications

    /** Shown a day after the game is left. */
    public static void enableLocalNotification(String message)
    {
        // Sends the same command as enableLocalNotificationWithDelay, but without title or delay
        // extras.
        send(command("enableLocalNotification").putExtra("message", message));
    }

    public static void enableLocalNotificationWithDelay(String title, String message, int delay)
    {
        // Title, message and delay are added to the same enableLocalNotification command; delay is
        // an int extra.
        send(command("enableLocalNotification").putExtra("title", title).putExtra("message", message).putExtra("delay", delay));
    }

    public static void disableLocalNotification()
    {
        send(command("disableLocalNotification"));
    }

    public static void setPushNotificationsChannel(String channel)
    {
        send(command("setPushNotificationsChannel").putExtra("channel", channel));
    }

    public static void enablePushNotifications()
    {
        send(command("enablePushNotifications"));
    }

    public static void disablePushNotifications()
    {
        send(command("disablePushNotifications"));
    }

    /** Adsorb has a push client for the market: GCM on Google Play (the default), ADM on Amazon if its handler is in. */
    public static boolean arePushNotificationsAvailable()
    {
        // A null market is treated as the default, Google Play.
        String market = null;
        try
        {
            // Any failure here, including a missing host activity, is caught and leaves market
            // null.
            Bundle metaData = mHostActivity.getPackageManager().getApplicationInfo(mHostActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) market = metaData.getString("fgl.market");
        }
        catch (Exception e)
        {
        }
        // Market names are compared case-insensitively. For example, "Amazon" without the handler
        // class gives false, and any other market name gives false.
        return market == null || market.equalsIgnoreCase("googleplay")
                || (market.equalsIgnoreCase("amazon") && AdsorbUtils.doesClassExist("com.sysafen.enhance.pushnotifications.FGLADMMessageHandler"));
    }

    /** The player's opt-in, as Adsorb keeps it. */
    public static boolean arePushNotificationsEnabled()
    {
        // Returns false without a host activity or when the preference has never been written.
        return mHostActivity != null && mHostActivity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE).getBoolean("adsorb_optin_pushnotif", false);
    }

    // game screens and events

    public static void enterGameScreen(String name, boolean allowOverlays)
    {
        // allow_overlays is sent as a boolean extra alongside the screen name.
        send(command("enterGameScreen").putExtra("name", name).putExtra("allow_overlays", allowOverlays));
    }

    public static void leaveGameScreen()
    {
        send(command("leaveGameScreen"));
    }

    public static void reportGameEvent(String name)
    {
        send(command("reportGameEvent").putExtra("name", name));
    }

    public static void reportGameEventWithValue(String name, String valueName, long valueData)
    {
        // valuedata is sent as a long extra, while the event and value names are strings.
        send(command("reportGameEventWithValue").putExtra("name", name).putExtra("valuename", valueName).putExtra("valuedata", valueData));
    }

    // multiplayer

    public static void showMultiplayerWall()
    {
        send(command("showMultiplayerWall"));
    }

    public static void updateMultiplayerScore(int score)
    {
        // The score is sent as an int extra; completeMultiplayerGame sends it the same way.
        send(command("updateMultiplayerScore").putExtra("score", score));
    }

    public static void completeMultiplayerGame(int score)
    {
        send(command("completeMultiplayerGame").putExtra("score", score));
    }

    public static void cancelMultiplayerGame()
    {
        send(command("cancelMultiplayerGame"));
    }

    // ad overlay

    public static boolean isAdOverlayReady()
    {
        // Reflects only the last overlay ready or unavailable event; it does not query Adsorb.
        return mAdOverlayReady;
    }

    public static void showAdOverlay(float x1, float y1, float x2, float y2, int duration, boolean debug)
    {
        // The corner coordinates travel as float extras, duration as an int and debug as a
        // boolean, all passed as given.
        send(command("showAdOverlay").putExtra("x1", x1).putExtra("y1", y1).putExtra("x2", x2).putExtra("y2", y2)
                .putExtra("duration", duration).putExtra("debug", debug));
    }

    public static void advanceAdOverlay()
    {
        send(command("advanceAdOverlay"));
    }

    public static void hideAdOverlay(int duration)
    {
        // The duration is sent as an int extra.
        send(command("hideAdOverlay").putExtra("duration", duration));
    }
}
