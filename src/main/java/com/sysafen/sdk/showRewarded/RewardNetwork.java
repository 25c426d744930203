package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A rewarded-video network that RewardNetworkManager registers and asks in list order. One
 * network serves the success, helper and neutral channels; it answers each load and show through
 * the RewardNetworkListener it was given.
 */
public interface RewardNetwork
{
    /**
     * Passed to type, providesGUI and tags to pick which channel is asked about.
     */
    enum ChannelType { None, Success, Helper, Neutral, Any }

    String name();
    String type(ChannelType channelType);
    boolean providesGUI(ChannelType channelType);
    // Never null: the manager splits it on commas.
    String tags(ChannelType channelType);

    /**
     * Activity lifecycle calls, passed through from the host activity.
     */
    void onCreate(Activity activity);
    void onDestroy(Activity activity);
    void onPause(Activity activity);
    void onResume(Activity activity);
    void onConfigurationChanged(Activity activity, Configuration newConfig);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    boolean onBackPressed(Activity activity);

    /**
     * Must be set before any load, since loads and shows answer only through this listener.
     */
    void setListener(RewardNetworkListener listener);

    /**
     * useGameGUI asks for the game's own GUI. providesGUI says whether the network can supply one.
     */
    void loadSuccessAd(Activity activity, String strAchievement, String strReward, boolean useGameGUI);
    void showSuccessAd(Activity activity, String tag);

    void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean useGameGUI);
    void showHelperAd(Activity activity, String tag);

    void loadNeutralAd(Activity activity, String strCaption, String strBody, boolean useGameGUI);
    void showNeutralAd(Activity activity, String tag);
}
