/*
 * Stand-in for the AdBuddiz SDK (com.purplebrain.adbuddiz.sdk), which can't be had here: why an
 * interstitial was not shown.
 */
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError
{
    NO_MORE_AVAILABLE_ADS
}
