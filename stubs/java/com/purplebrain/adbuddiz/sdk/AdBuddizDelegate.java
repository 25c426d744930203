/*
 * Stand-in for the AdBuddiz SDK (com.purplebrain.adbuddiz.sdk), which can't be had here: the
 * interstitial events the stand-in AdBuddiz sends on the main thread.
 */
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizDelegate
{
    void didCacheAd();
    void didShowAd();
    void didFailToShowAd(AdBuddizError error);
    void didClick();
    void didHideAd();
}
