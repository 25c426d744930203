/*
 * Stand-in for the HyprMX SDK (com.hyprmx.android.sdk), which can't be had here: a plain offer
 * network. Once the helper is made every prepare has an offer; a show starts the offer viewer for a
 * result, and that result, handed to processActivityResult, completes or cancels the offer.
 */
package com.hyprmx.android.sdk.utility;

import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;

public class OfferHolder
{
    public interface OnOffersAvailableResponseReceivedListener
    {
        void onOffersAvailable(OffersAvailableResponse response);
        void onNoOffersAvailable(OffersAvailableResponse response);
        void onError(int errorCode);
    }
}
