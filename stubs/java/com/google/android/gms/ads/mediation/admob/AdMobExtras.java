/*
 * Stand-in for Google Mobile Ads' AdMob extras (com.google.android.gms.ads.mediation.admob), part of
 * Play services, which can't be had here: extras made from a bundle, which the stand-in's ads don't
 * read.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {
    public AdMobExtras(Bundle extras) {
    }
}
