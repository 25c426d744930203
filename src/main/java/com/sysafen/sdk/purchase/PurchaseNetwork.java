package com.sysafen.sdk.purchase;

import android.content.Context;

/**
 * One purchase-tracking backend. PurchaseManager calls it on a background thread with its m_sync
 * held; amounts are whole cents, as strings.
 */
public interface PurchaseNetwork {

    public String name();

    public void onFirstLaunch(Context context, String adId);

    /**
     * Called for each ad income reported; cents is a whole number written as a string.
     */
    public void reportAdIncome(Context context, String adId, String cents);

    public void reportPurchase(Context context, String adId, String itemId, String cents);
}
