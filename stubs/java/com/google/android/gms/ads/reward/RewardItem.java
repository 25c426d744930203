/*
 * Stand-in for Google Mobile Ads' reward (com.google.android.gms.ads.reward), part of Play services,
 * which can't be had here: the reward of a watched video; its callers read nothing from it.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
