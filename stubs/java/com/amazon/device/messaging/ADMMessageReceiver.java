/*
 * Stand-in for Amazon Device Messaging's ADMMessageReceiver, which can't be had here: it hands each
 * ADM broadcast (registration or message) on to the app's ADMMessageHandlerBase service.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> handler;

    public ADMMessageReceiver(Class<?> handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, handler));
    }
}
