/*
 * Stand-in for the HyprMX SDK (com.hyprmx.android.sdk), which can't be had here: a plain offer
 * network. Once the helper is made every prepare has an offer; a show starts the offer viewer for a
 * result, and that result, handed to processActivityResult, completes or cancels the offer.
 */
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OfferHolder;

public class HyprMXPresentation
{
    public static final String ACTION_SHOW_OFFER = "com.hyprmx.android.sdk.SHOW_OFFER";
    static final int REQUEST_CODE = 0x4879;

    public void prepare(final OfferHolder.OnOffersAvailableResponseReceivedListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (HyprMXHelper.getInstance() != null)
                    listener.onOffersAvailable(new OffersAvailableResponse());
                else
                    listener.onNoOffersAvailable(new OffersAvailableResponse());
            }
        });
    }

    public void show(Activity activity)
    {
        activity.startActivityForResult(new Intent(ACTION_SHOW_OFFER), REQUEST_CODE);
    }
}
