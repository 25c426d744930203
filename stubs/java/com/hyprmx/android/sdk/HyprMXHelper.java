/*
 * Stand-in for the HyprMX SDK (com.hyprmx.android.sdk), which can't be had here: a plain offer
 * network. Once the helper is made every prepare has an offer; a show starts the offer viewer for a
 * result, and that result, handed to processActivityResult, completes or cancels the offer.
 */
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hyprmx.android.sdk.api.data.Offer;

import java.util.HashMap;

public class HyprMXHelper
{
    static HyprMXHelper instance;

    public interface HyprMXListener
    {
        void onNoContentAvailable();
        void onOfferCancelled(Offer offer);
        void onOfferCompleted(Offer offer);
        void onUserOptedOut();
    }

    public static synchronized HyprMXHelper getInstance(Activity activity, String distributorId, String propertyId, String userId)
    {
        instance = new HyprMXHelper();
        return instance;
    }

    public static synchronized HyprMXHelper getInstance()
    {
        return instance;
    }

    public void setRequiredInformation(HashMap<String, String> information)
    {
    }

    public static void handleOnCreate(Activity activity, Bundle savedInstanceState)
    {
    }

    /** The offer viewer's result: RESULT_OK completes the offer, anything else cancels it. */
    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data, HyprMXListener listener)
    {
        if (requestCode != HyprMXPresentation.REQUEST_CODE || listener == null)
            return;
        if (resultCode == Activity.RESULT_OK)
            listener.onOfferCompleted(new Offer());
        else
            listener.onOfferCancelled(new Offer());
    }

    public static void handleOnBackPressed()
    {
    }
}
