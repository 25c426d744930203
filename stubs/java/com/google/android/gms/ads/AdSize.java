/*
 * Stand-in for Google Mobile Ads' ad size (com.google.android.gms.ads), part of Play services, which
 * can't be had here: a banner's height in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    final int height;

    /**
     * Only the height is kept; the real BANNER is 320 by 50 dp.
     */
    private AdSize(int height) {
        this.height = height;
    }
}
