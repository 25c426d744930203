/*
 * Stand-in for Google Mobile Ads' AdMob extras (com.google.android.gms.ads.mediation.admob), part of
 * Play services, which can't be had here: it keeps the bundle it is given.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {
    final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }
}
