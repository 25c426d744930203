/*
 * Stand-in for the Apprelated purchase-tracking service, which can't be had here: it keeps, in
 * memory and in order, the first launch, the purchases and the ad income it is told, one
 * "what adId [item] cents" line each.
 */
package com.sysafen.sdk.purchase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApprelatedPurchaseNetwork implements PurchaseNetwork {

    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public String name() {
        return "apprelated";
    }

    @Override
    public void onFirstLaunch(Context context, String adId) {
        reports.add("install " + adId);
    }

    @Override
    public void reportAdIncome(Context context, String adId, String cents) {
        reports.add("income " + adId + " " + cents);
    }

    @Override
    public void reportPurchase(Context context, String adId, String itemId, String cents) {
        reports.add("purchase " + adId + " " + itemId + " " + cents);
    }
}
