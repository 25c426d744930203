/*
 * Two kinds of reward a grant can carry: item or coins.
 */
package com.sysafen.enhance.sdks.implementation.rewarded;

public enum RewardType {
	ITEM,
	COINS
}
