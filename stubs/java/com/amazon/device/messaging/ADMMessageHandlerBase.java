/*
 * Stand-in for Amazon Device Messaging's ADMMessageHandlerBase, which can't be had here: an
 * IntentService that turns the intents its ADMMessageReceiver hands on into the callbacks.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
    protected ADMMessageHandlerBase(String className) {
        super(className);
    }

    protected abstract void onMessage(Intent intent);

    /**
     * Never called here, unlike real ADM on failed registration.
     */
    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(intent.getStringExtra("unregistered"));
        } else {
            onRegistered(intent.getStringExtra("registration_id"));
        }
    }
}
