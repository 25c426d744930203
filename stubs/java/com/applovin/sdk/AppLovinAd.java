/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), which can't be had here:
 * an ad that the stand-in loaded.
 */
package com.applovin.sdk;

public class AppLovinAd {
}
