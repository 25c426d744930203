/*
 * Handles Pokkt offerwall callbacks by logging each one: coins earned with or without a
 * transaction ID, request failures, campaign availability checks and the offerwall closing. It
 * keeps no state and forwards nothing.
 */
package com.sysafen.sdk.pokkt;

import android.content.Context;
import android.util.Log;

import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;

public class OfferwallDelegate implements OfferwallCampaignDelegate {
    private static final String TAG = "FGLSDK::Pokt::OfferwallDelegate";

    @Override
    public void earnedCoins(int coins) {
        Log.d(TAG, "earnedCoins: "+coins);
    }

    @Override
    public void earnedCoins(int coins, String transaction_id) {
        Log.d(TAG, "earnedCoins: "+coins+" with transaction_id: "+transaction_id);
    }

    @Override
    public void requestFailed(String message) {
        Log.d(TAG, "requestFailed: "+message);
    }

    @Override
    public void onOfferwallCampaignCheck(Context context, boolean campaignsAvailable) {
        Log.d(TAG, "onOfferwallCampaignCheck, campaignsAvailable: "+campaignsAvailable);
    }

    @Override
    public void onOfferwallClosed(Context context) {
        Log.d(TAG, "onOfferwallClosed");
    }
}
