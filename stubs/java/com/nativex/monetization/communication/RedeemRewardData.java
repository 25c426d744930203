/* Stand-in for the NativeX SDK's redeemed rewards. */
package com.nativex.monetization.communication;

import com.nativex.monetization.business.reward.Reward;

import java.util.List;

public class RedeemRewardData {
    private final List<Reward> rewards;

    public RedeemRewardData(List<Reward> rewards) {
        this.rewards = rewards;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    @Override
    public String toString() {
        return rewards.size() + " reward(s)";
    }
}
