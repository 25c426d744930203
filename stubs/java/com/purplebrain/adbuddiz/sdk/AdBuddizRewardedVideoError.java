/*
 * Stand-in for the AdBuddiz SDK (com.purplebrain.adbuddiz.sdk), which can't be had here: a plain ad
 * network. A rewarded-video fetch makes a video ready; a show plays it at once and reports its
 * completion (or a failure when none was fetched) to the delegate on the main thread.
 */
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizRewardedVideoError
{
    NO_VIDEO_FETCHED
}
