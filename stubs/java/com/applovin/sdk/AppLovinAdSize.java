/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), which can't be had here: the ad sizes asked for.
 */
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}
