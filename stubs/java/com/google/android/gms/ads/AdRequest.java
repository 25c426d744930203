/*
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads), part of Play services,
 * which can't be had here: a request with nothing in it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
