/*
 * Compile-only declaration of AppEnvoy's GCM receiver (com.mobileposse), an optional module this
 * build leaves out; the Adsorb push receiver forwards to it only when the class exists.
 */
package com.mobileposse.client.sdk.core.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MPGcmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
