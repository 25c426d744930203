package com.sysafen.enhance.connector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Connector for hosts that drive Enhance through calls rather than intents (the AIR extension):
 * sends the Enhance commands to the host activity as the game would, keeps the ready states from the
 * events Enhance sends back, and hands the reward events to the callback of the last rewarded ad.
 * Enhance initializes it by reflection with each activity it starts.
 */
public class FglEnhance
{
    static final String TAG = "FglEnhance";

    public enum RewardType { COINS, ITEM }

    public interface RewardCallback
    {
        void onRewardGranted(int reward, RewardType rewardType);
        void onRewardDeclined();
        void onRewardUnavailable();
    }

    /** Each pair: the ready event and the unavailable event of one kind of ad; both have a "ForPlacement" form. */
    private static final String[][] READY_EVENTS = {
        {"onInterstitialReady", "onInterstitialUnavailable"},
        {"onRewardAdReceived", "onRewardAdFailed"},
        {"onSpecialOfferReady", "onSpecialOfferUnavailable"},
        {"onOfferwallReady", "onOfferwallUnavailable"},
    };

    private static Activity mHostActivity = null;
    private static RewardCallback mRewardCallback = null;
    /** The last state of each ready event, keyed by its name, and "name:placement" for a placement. */
    private static final Map<String, Boolean> mReadyStates = new HashMap<String, Boolean>();

    private static final BroadcastReceiver mEventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String type = String.valueOf(intent.getStringExtra("type"));
            for (String[] events : READY_EVENTS)
            {
                if (type.startsWith(events[0]) || type.startsWith(events[1]))
                {
                    String placement = type.endsWith("ForPlacement") ? ":" + intent.getStringExtra("placement") : "";
                    mReadyStates.put(events[0] + placement, type.startsWith(events[0]));
                }
            }

            // one answer for each rewarded ad shown
            RewardCallback callback = mRewardCallback;
            if (callback != null && (type.equals("onRewardGranted") || type.equals("onRewardDeclined") || type.equals("onRewardUnavailable")))
            {
                mRewardCallback = null;
                if (type.equals("onRewardGranted"))
                {
                    callback.onRewardGranted(intent.getIntExtra("rewardValue", 0), RewardType.valueOf(intent.getStringExtra("rewardType")));
                }
                else if (type.equals("onRewardDeclined"))
                {
                    callback.onRewardDeclined();
                }
                else
                {
                    callback.onRewardUnavailable();
                }
            }
        }
    };

    public static void initialize(Activity activity)
    {
        // The receiver is registered with the first activity and kept for the process.
        if (mHostActivity == null)
        {
            Log.d(TAG, "initialize");
            LocalBroadcastManager.getInstance(activity).registerReceiver(mEventReceiver, new IntentFilter("com.sysafen.ADSORB_EVENT"));
        }
        mHostActivity = activity;
    }

    public static Activity getHostActivity()
    {
        return mHostActivity;
    }

    /** A placement without a waterfall of its own is shown from the default one, so it has the default's state. */
    public static boolean isInterstitialReady(String placement)
    {
        String key = "onInterstitialReady:" + (placement == null || placement.length() == 0 ? "default" : placement);
        return isReady(mReadyStates.containsKey(key) ? key : "onInterstitialReady:default");
    }

    public static void showInterstitialAd(String placement)
    {
        sendCommand("showAd", "placement", placement);
    }

    /** The events name the placements in lower case; a placement other than SUCCESS or HELPER is shown as NEUTRAL. */
    public static boolean isRewardedAdReady(String placement)
    {
        String name = placement == null ? "" : placement.toLowerCase();
        return isReady("onRewardAdReceived:" + (name.equals("success") || name.equals("helper") ? name : "neutral"));
    }

    public static void showRewardedAd(RewardCallback callback, String placement)
    {
        mRewardCallback = callback;
        sendCommand("showRewardedAd", "placement", placement == null ? null : placement.toUpperCase());
    }

    public static boolean isSpecialOfferReady()
    {
        return isReady("onSpecialOfferReady");
    }

    public static void showSpecialOffer()
    {
        sendCommand("showSpecialOffer");
    }

    public static boolean isOfferwallReady()
    {
        return isReady("onOfferwallReady");
    }

    public static void showOfferwall()
    {
        sendCommand("showOfferwall");
    }

    public static void logEvent(String eventType)
    {
        sendCommand("logEvent", "eventType", eventType);
    }

    public static void logEvent(String eventType, String paramKey, String paramValue)
    {
        sendCommand("logEvent", "eventType", eventType, "param1Key", paramKey, "param1Value", paramValue);
    }

    private static boolean isReady(String key)
    {
        return Boolean.TRUE.equals(mReadyStates.get(key));
    }

    /** Sends the command with its extras (name, value, ...) through the host activity, as the game does. */
    private static void sendCommand(String command, String... extras)
    {
        Intent intent = new Intent("com.sysafen.INVOKE").putExtra("command", command);
        for (int i = 0; i + 1 < extras.length; i += 2)
        {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        if (mHostActivity != null)
        {
            mHostActivity.sendBroadcast(intent);
        }
        else
        {
            Log.e(TAG, "no host activity for " + command);
        }
    }
}
