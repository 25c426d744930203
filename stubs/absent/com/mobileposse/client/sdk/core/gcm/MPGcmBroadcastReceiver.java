/*
 * Compile-only declaration of an optional module that this build leaves out (see stubs/absent/README.md):
 * the Mobile Posse AppEnvoy GCM receiver, with only the members its callers use. Never built or run.
 */
package com.mobileposse.client.sdk.core.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MPGcmBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {}
}
