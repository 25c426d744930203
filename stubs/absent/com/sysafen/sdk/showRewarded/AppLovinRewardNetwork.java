/*
 * Compile-only declaration of an optional module this build leaves out: the AppLovin rewarded-video
 * network, which RewardNetworkManager creates only behind AdsorbUtils.doesClassExist(...).
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * All load, show and lifecycle methods are empty, and setListener drops its listener, so no
 * callback ever fires; every query returns fixed values whatever the channel type.
 */
public class AppLovinRewardNetwork implements RewardNetwork
{
    public String name() { return "applovin"; }
    public String type(ChannelType channelType) { return "video"; }
    public boolean providesGUI(ChannelType channelType) { return true; }
    public String tags(ChannelType channelType) { return ""; }
    public void onCreate(Activity activity) { }
    public void onDestroy(Activity activity) { }
    public void onPause(Activity activity) { }
    public void onResume(Activity activity) { }
    public void onConfigurationChanged(Activity activity, Configuration newConfig) { }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }
    public boolean onBackPressed(Activity activity) { return false; }
    public void setListener(RewardNetworkListener listener) { }
    public void loadSuccessAd(Activity activity, String strAchievement, String strReward, boolean useGameGUI) { }
    public void showSuccessAd(Activity activity, String tag) { }
    public void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean useGameGUI) { }
    public void showHelperAd(Activity activity, String tag) { }
    public void loadNeutralAd(Activity activity, String strCaption, String strBody, boolean useGameGUI) { }
    public void showNeutralAd(Activity activity, String tag) { }
}
