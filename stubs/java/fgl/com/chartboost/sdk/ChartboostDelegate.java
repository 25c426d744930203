/*
 * Stand-in for the Chartboost SDK's delegate, shaded as fgl.com.chartboost.sdk, which can't be had
 * here: the rewarded-video events the stand-in Chartboost sends on the main thread, each a no-op
 * until overridden.
 */
package fgl.com.chartboost.sdk;

import fgl.com.chartboost.sdk.Model.CBError;

/**
 * Only rewarded-video callbacks; the SDK declares more.
 */
public abstract class ChartboostDelegate {
    public void didCacheRewardedVideo(String location) {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayRewardedVideo(String location) {
    }

    public void didClickRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didDismissRewardedVideo(String location) {
    }
}
