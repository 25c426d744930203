/*
 * Forwards each received push broadcast to FGLPushClientIntentService in the same package while
 * holding a wake lock that the service releases when it finishes.
 */
package com.sysafen.enhance.pushnotifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import fgl.android.support.v4.content.WakefulBroadcastReceiver;

public class FGLPushClientReceiver extends WakefulBroadcastReceiver
{
    private static final String TAG = "enhance.sdk.pushnotifications.FGLPushClientReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Retargeting the incoming intent itself keeps its extras, so the service sees the
        // original push payload.
        ComponentName comp = new ComponentName(context.getPackageName(), FGLPushClientIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
