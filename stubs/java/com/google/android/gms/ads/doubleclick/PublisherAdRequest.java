/*
 * Stand-in for Google Mobile Ads' publisher ad request (com.google.android.gms.ads.doubleclick), part
 * of Play services, which can't be had here: a request; the stand-in's ads don't vary by the network
 * extras added to it.
 */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtras(NetworkExtras extras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
