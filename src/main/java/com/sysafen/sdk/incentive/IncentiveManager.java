/*
 * The SDK's incentive manager, called by FGLInjectionTemplate and FGLReceiver: a prompt offers the
 * player the incentive in a dialog; accepting enables it and declining disables it, answered through
 * FGLReceiver.onIncentiveEnabled / onIncentiveDisabled.
 */
package com.sysafen.sdk.incentive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sysafen.sdk.FGLReceiver;

/**
 * All six lifecycle hooks are empty; only promptIncentive does any work.
 */
public class IncentiveManager {
    static final String NETWORK = "incentive";

    public static void onCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void promptIncentive(final Activity activity, final String name, final String text) {
        // The dialog is built and shown on the activity's UI thread, so promptIncentive can be
        // called from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(name)
                        .setMessage(text)
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog's title goes back as the incentive name, with the
                                // "incentive" network tag.
                                FGLReceiver.onIncentiveEnabled(activity, name, NETWORK);
                            }
                        })
                        .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog any other way, such as with the back button,
                                // calls neither receiver method.
                                FGLReceiver.onIncentiveDisabled(activity, name, NETWORK);
                            }
                        })
                        .show();
            }
        });
    }
}
