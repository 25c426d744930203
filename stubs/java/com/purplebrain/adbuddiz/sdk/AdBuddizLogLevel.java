/*
 * Stand-in for the AdBuddiz SDK (com.purplebrain.adbuddiz.sdk), which can't be had here: how much it
 * logs (the stand-in logs nothing).
 */
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizLogLevel
{
    Info
}
