/*
 * Reports a reward granted with amount and type, declined, or unavailable.
 */
package com.sysafen.enhance.sdks.implementation.rewarded;

public interface RewardCallback {
	void onRewardGranted(int amount, RewardType type);
	void onRewardDeclined();
	void onRewardUnavailable();
}
