/*
 * Stand-in for the maker's repackaged copy of the support library's LocalBroadcastManager
 * (android.support2.v4.content), which can't be had here. It hands on to the real
 * android.support.v4.content.LocalBroadcastManager, so its broadcasts reach the receivers
 * registered through either.
 */
package android.support2.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {
    /**
     * A new wrapper per call; the library returns one shared instance.
     */
    private final android.support.v4.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(android.support.v4.content.LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(android.support.v4.content.LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
