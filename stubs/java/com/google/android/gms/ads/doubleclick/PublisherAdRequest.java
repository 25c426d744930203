/*
 * Stand-in for Google Mobile Ads' publisher ad request (com.google.android.gms.ads.doubleclick), part
 * of Play services, which can't be had here: a request that keeps the network extras added to it.
 */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {
    final List<NetworkExtras> networkExtras;

    private PublisherAdRequest(List<NetworkExtras> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static final class Builder {
        private final List<NetworkExtras> networkExtras = new ArrayList<>();

        public Builder addNetworkExtras(NetworkExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new ArrayList<>(networkExtras));
        }
    }
}
