package com.sysafen.sdk.achievement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * One achievement backend. AchievementManager calls every method with FGLReceiver.mSync held, so
 * implementations should not block for long.
 */
public interface AchievementNetwork
{
    /**
     * Returns the name of the achievement network implementation.
     */
    public String name();

    /**
     * Perform one-time initialization when the main gameplay activity is created,
     * before any service-specific initialization.
     *
     * @param activity The Activity context to use for loading resources, etc.
     */
    public void onCreate(Activity activity);
    
    public void onDestroy(Activity activity);
    public void onStart(Activity activity);
    public void onStop(Activity activity);
    public void onPause(Activity activity);
    public void onResume(Activity activity);

    /**
     * Return true to consume the back press; AchievementManager then stops asking the remaining
     * networks.
     */
    public boolean onBackPressed(Activity activity);
    public void onConfigurationChanged(Activity activity, Configuration newConfig);

    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data);
    public void onNewIntent(Activity activity, Intent intent);

    public void executeCommand(Activity activity, String strCommand, JSONObject params);
    /**
     * The name is never null when called from AchievementManager; a null is replaced by an empty
     * string.
     */
    public void reportAchievement(String achievementName);
}
