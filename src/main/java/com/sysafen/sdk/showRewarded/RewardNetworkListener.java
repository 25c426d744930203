package com.sysafen.sdk.showRewarded;

/**
 * What a RewardNetwork reports, per channel: a load ends in ready or unavailable, a show in
 * reward granted (or not), then dismissed, or in failed.
 */
public interface RewardNetworkListener
{
    /**
     * Every callback names its sender, so one listener can serve all registered networks.
     */
    void successVideoReady(RewardNetwork rewardNetwork);
    void successVideoUnavailable(RewardNetwork rewardNetwork);
    void successVideoDismissed(RewardNetwork rewardNetwork);
    /**
     * Ends a show in place of dismissed.
     */
    void successVideoFailed(RewardNetwork rewardNetwork);
    /**
     * Sent before the matching dismissed call, and only when the reward is earned.
     */
    void successVideoRewardGranted(RewardNetwork rewardNetwork);

    void helperVideoReady(RewardNetwork rewardNetwork);
    void helperVideoUnavailable(RewardNetwork rewardNetwork);
    void helperVideoDismissed(RewardNetwork rewardNetwork);
    void helperVideoFailed(RewardNetwork rewardNetwork);
    void helperVideoRewardGranted(RewardNetwork rewardNetwork);

    void neutralVideoReady(RewardNetwork rewardNetwork);
    void neutralVideoUnavailable(RewardNetwork rewardNetwork);
    void neutralVideoDismissed(RewardNetwork rewardNetwork);
    void neutralVideoFailed(RewardNetwork rewardNetwork);
    void neutralVideoRewardGranted(RewardNetwork rewardNetwork);
}
