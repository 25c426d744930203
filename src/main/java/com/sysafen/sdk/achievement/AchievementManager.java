/*
 * Keeps a static registry of achievement networks and fans every activity lifecycle event, command
 * and achievement report out to all of them. onCreate registers each optional network whose class
 * is present at runtime, and registerAchievementNetwork initializes each one before storing it by
 * name. Every dispatch here holds FGLReceiver.mSync, the lock object owned by FGLReceiver, so
 * registration and callbacks in this class do not interleave. onPause and onResume forward only on
 * a state change tracked by mRunning, and onBackPressed stops at the first network that consumes
 * the event.
 */
package com.sysafen.sdk.achievement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AchievementManager
{
    // Debugging
    private static final String TAG = "FGLSDK::AchievementManager";

    /**
     * Keyed by each network's name(), so a second network with the same name replaces the first,
     * which then gets no more callbacks. A HashMap's iteration order is unspecified, so networks
     * are not called in registration order.
     */
    static HashMap<String, AchievementNetwork> m_networkMap = new HashMap<String,AchievementNetwork>();
    /**
     * Starts false, so the first onResume forwards to the networks. A repeated onResume or onPause
     * without the opposite call in between is swallowed here rather than reaching the networks.
     */
    static boolean mRunning = false;; // Whether the app is in the running state

    /**
     * One-time initialization of this singleton class before any service-specific
     * initialization would take place.
     *
     * @param activity The Activity context to use for loading resources, etc.
     */
    public static void onCreate(Activity activity) {
        // Add available achievement network implementations
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.Bee7AchievementNetwork")) {
            // Only networks whose class is found at runtime are instantiated. Calling onCreate
            // again registers fresh instances, which replace the earlier ones under the same
            // names.
            Log.d(TAG, "Add Bee7");
            registerAchievementNetwork(new Bee7AchievementNetwork(), activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.TapstreamAchievementNetwork")) {
            Log.d(TAG, "Add Tapstream");
            registerAchievementNetwork(new TapstreamAchievementNetwork(), activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.TalkChainAchievementNetwork")) {
            Log.d(TAG, "Add TalkChain");
            registerAchievementNetwork(new TalkChainAchievementNetwork(), activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.LootsieAchievementNetwork")) {
            Log.d(TAG, "Add Lootsie");
            registerAchievementNetwork(new LootsieAchievementNetwork(), activity);
        }

        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.GoogleAchievementNetwork")) {
            Log.d(TAG, "Add Google Game Services");
            registerAchievementNetwork(new GoogleAchievementNetwork(), activity);
        }
    }
    
    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onDestroy(activity);
            }
        }
    }
    
    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onStart(activity);
            }
        }
    }
    
    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onStop(activity);
            }
        }
    }
    
    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
        synchronized (FGLReceiver.mSync) {
            if (mRunning) {
                mRunning = false;

                for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                    curNetwork.getValue().onPause(activity);
                }
            }
        }
    }
    
    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        synchronized (FGLReceiver.mSync) {
            if (!mRunning) {
                mRunning = true;

                for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                    curNetwork.getValue().onResume(activity);
                }
            }
        }
    }

    /**
     * Returns true as soon as one network reports that it handled the back press, and networks
     * later in the map's iteration order are then not asked. With no networks registered, the
     * result is false.
     */
    public static boolean onBackPressed(Activity activity) {
        Log.d(TAG, "onBackPressed");
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                if (curNetwork.getValue().onBackPressed(activity)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onConfigurationChanged(activity, newConfig);
            }
        }
    }
    
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent");
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onNewIntent(activity, intent);
            }
        }
    }

    /**
     * Every network receives every command; each one decides whether the command name is its own
     * and ignores the rest.
     */
    public static void executeCommand(Activity activity, String strCommand, JSONObject params) {
        Log.d(TAG, "executeCommand: " + strCommand + ", params: " + params);
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().executeCommand(activity, strCommand, params);
            }
        }
    }
    
    /**
     * A null name is turned into an empty string, so no network implementation is handed null.
     */
    public static void reportAchievement(String achievementName) {
        if (achievementName == null) {
            achievementName = "";
        }

        Log.d(TAG, "reportAchievement: " + achievementName);
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, AchievementNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().reportAchievement(achievementName);
            }
        }
    }

    // Static functions
    static void registerAchievementNetwork(AchievementNetwork rewardNetwork, Activity activity) {
        synchronized (FGLReceiver.mSync) {
            // onCreate runs before the put, so a network that throws during initialization is
            // never stored and never receives later callbacks.
            rewardNetwork.onCreate(activity);
            m_networkMap.put(rewardNetwork.name(), rewardNetwork);
        }
    }
}
