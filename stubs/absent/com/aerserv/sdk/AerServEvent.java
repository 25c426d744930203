/*
 * Compile-only declaration of an optional module this build leaves out: the Aerserv SDK's event
 * type, reached only through the absent showAd.AdAerserv (behind
 * AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAerserv")).
 */
package com.aerserv.sdk;

public enum AerServEvent
{
    PRELOAD_READY, AD_DISMISSED, AD_COMPLETED, VC_REWARDED, AD_FAILED
}
