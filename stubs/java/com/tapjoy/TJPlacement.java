/*
 * Stand-in for the Tapjoy SDK's placement, which can't be had here: once connected, requestContent
 * loads a wall with one offer; showContent shows it as a dialog, where completing the offer adds
 * its coins to the balance. Callbacks run on the main thread in the SDK's order.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TJPlacement {
    static final int OFFER_COINS = 10;

    final Context context;
    final String name;
    final TJPlacementListener listener;
    boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.context = context;
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        Tapjoy.main.post(new Runnable() {
            public void run() {
                if (!Tapjoy.connected) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(-1, "not connected"));
                    return;
                }
                contentReady = true;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady)
            return;
        contentReady = false;
        Tapjoy.main.post(new Runnable() {
            public void run() {
                listener.onContentShow(TJPlacement.this);
                new AlertDialog.Builder(context)
                        .setTitle(name)
                        .setMessage("Complete an offer to earn " + OFFER_COINS + " " + Tapjoy.CURRENCY)
                        .setPositiveButton("Complete offer", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Tapjoy.balance += OFFER_COINS;
                            }
                        })
                        .setNegativeButton("Close", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                listener.onContentDismiss(TJPlacement.this);
                            }
                        })
                        .show();
            }
        });
    }
}
