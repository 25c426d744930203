/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM), which can't be had here.
 * register gives a registration id made from the senders and the app and keeps it until unregister
 * drops it; getMessageType reads the message_type extra of an incoming GCM intent (none: a message).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        // The id is derived locally from the package and the senders, unlike GCM, whose servers
        // issue it.
        String source = context.getPackageName() + Arrays.toString(senderIds);
        String id = "gcm-" + UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8));
        registrations().edit().putString(context.getPackageName(), id).commit();
        return id;
    }

    public void unregister() throws IOException {
        registrations().edit().remove(context.getPackageName()).commit();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    private SharedPreferences registrations() {
        return context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
    }
}
