/* Stand-in for the Pokkt SDK's gratification of a watched video. */
package com.app.pokktsdk.model;

/**
 * Keeps all three values as the strings it is given.
 */
public class VideoResponse {
    private final String coinStatus;
    private final String transactionId;
    private final String coins;

    public VideoResponse(String coinStatus, String transactionId, String coins) {
        this.coinStatus = coinStatus;
        this.transactionId = transactionId;
        this.coins = coins;
    }

    public String getCoinStatus() {
        return coinStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getCoins() {
        return coins;
    }
}
