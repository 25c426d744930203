/*
 * Stand-in for Amazon Device Messaging (ADM), which can't be had here. startRegister makes a
 * registration id for the app, keeps it, and hands it to the app's ADMMessageReceiver in a
 * REGISTRATION broadcast; startUnregister drops it and broadcasts the id as unregistered.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Always true here; real ADM reports false on devices without ADM support.
     */
    public boolean isSupported() {
        return true;
    }

    public String getRegistrationId() {
        return registrations().getString(context.getPackageName(), null);
    }

    public void startRegister() {
        String id = "adm-" + UUID.randomUUID();
        registrations().edit().putString(context.getPackageName(), id).commit();
        broadcast("registration_id", id);
    }

    public void startUnregister() {
        String id = getRegistrationId();
        registrations().edit().remove(context.getPackageName()).commit();
        broadcast("unregistered", id);
    }

    private void broadcast(String key, String id) {
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName()).putExtra(key, id));
    }

    private SharedPreferences registrations() {
        return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }
}
