package com.sysafen.connector;

/**
 * The Adsorb events that FGLConnector hands on, each named as the event it comes from. The rewarded
 * ad events carry the filter they are for, never null.
 */
public interface FGLEventListener
{
    /**
     * Each method is called once per matching event, on the thread the receiver runs on.
     */
    void onInterstitialAdsAvailable();
    void onInterstitialAdDismissed();
    void onInterstitialAdFailed();

    /**
     * The filter is "" when the event had none, never null.
     */
    void onSuccessRewardedAdReady(String filterName);
    void onSuccessRewardedAdUnavailable(String filterName);
    void onSuccessRewardedAdDismissed(String filterName);
    void onSuccessRewardedAdFailed(String filterName);
    void onSuccessRewardGranted(String filterName);

    void onHelperRewardedAdReady(String filterName);
    void onHelperRewardedAdUnavailable(String filterName);
    void onHelperRewardedAdDismissed(String filterName);
    void onHelperRewardedAdFailed(String filterName);
    void onHelperRewardGranted(String filterName);

    void onNeutralRewardedAdReady(String filterName);
    void onNeutralRewardedAdUnavailable(String filterName);
    void onNeutralRewardedAdDismissed(String filterName);
    void onNeutralRewardedAdFailed(String filterName);
    void onNeutralRewardGranted(String filterName);

    /**
     * 0 when the event carries no amount.
     */
    void onVirtualCurrencyGranted(int amount);
    /**
     * 0 when the event carries no seed.
     */
    void onMultiplayerGameStarted(int randomSeed);
    void onMultiplayerGameEnded();
    void onShowMoreGamesDismissed();
}
