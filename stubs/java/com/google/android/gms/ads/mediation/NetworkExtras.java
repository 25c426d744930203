/*
 * Stand-in for Google Mobile Ads' mediation extras (com.google.android.gms.ads.mediation), part of
 * Play services, which can't be had here: the type of the extras a request carries.
 */
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
