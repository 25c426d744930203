/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the Tapstream achievement network, with only the members its callers use. Never built or run.
 */
package com.sysafen.sdk.achievement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

public class TapstreamAchievementNetwork implements AchievementNetwork
{
    public String name() { return null; }
    public void onCreate(Activity activity) {}
    public void onDestroy(Activity activity) {}
    public void onStart(Activity activity) {}
    public void onStop(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onResume(Activity activity) {}
    public boolean onBackPressed(Activity activity) { return false; }
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {}
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
    public void onNewIntent(Activity activity, Intent intent) {}
    public void executeCommand(Activity activity, String strCommand, JSONObject params) {}
    public void reportAchievement(String achievementName) {}
}
