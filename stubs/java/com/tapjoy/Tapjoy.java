/*
 * Stand-in for the Tapjoy SDK (offer wall and virtual currency), which can't be had here. A connect
 * with a key connects; the currency balance grows by the offers completed on a TJPlacement's wall,
 * and each balance request hands what was earned since the last one to the earned-currency
 * listener. Callbacks run on the main thread.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    static final String CURRENCY = "coins";
    static final Handler main = new Handler(Looper.getMainLooper());
    static boolean connected;
    static int balance;
    static int reportedBalance;
    static TJEarnedCurrencyListener earnedCurrencyListener;

    private Tapjoy() {
    }

    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        main.post(new Runnable() {
            public void run() {
                connected = sdkKey != null && sdkKey.length() > 0;
                if (connected)
                    listener.onConnectSuccess();
                else
                    listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * The id is ignored in this stub, unlike Tapjoy, which keeps it as the user's id.
     */
    public static void setUserID(String id) {
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        main.post(new Runnable() {
            public void run() {
                if (!connected) {
                    listener.onGetCurrencyBalanceResponseFailure("not connected");
                    return;
                }
                int earned = balance - reportedBalance;
                reportedBalance = balance;
                if (earned > 0 && earnedCurrencyListener != null)
                    earnedCurrencyListener.onEarnedCurrency(CURRENCY, earned);
                listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
            }
        });
    }
}
