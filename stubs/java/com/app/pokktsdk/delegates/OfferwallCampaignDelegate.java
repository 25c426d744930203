/* Stand-in for the Pokkt SDK's offer wall campaign delegate. */
package com.app.pokktsdk.delegates;

import android.content.Context;

public interface OfferwallCampaignDelegate {
    void earnedCoins(int coins);

    void earnedCoins(int coins, String transactionId);

    void requestFailed(String message);

    void onOfferwallCampaignCheck(Context context, boolean campaignsAvailable);

    void onOfferwallClosed(Context context);
}
