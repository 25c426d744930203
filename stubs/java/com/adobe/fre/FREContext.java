/*
 * Stand-in for Adobe AIR's extension context (com.adobe.fre), which can't be had here. The runtime
 * attaches each context it creates to the host activity and to the ActionScript side, which receives
 * the status events on the main thread after the dispatching call has returned.
 */
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {
    private Activity activity;
    private BiConsumer<String, String> statusEvents = (code, level) -> { };

    /** The runtime's part: the host activity, and the ActionScript side's handler of status events (code, level). */
    public void attach(Activity activity, BiConsumer<String, String> statusEvents) {
        this.activity = activity;
        this.statusEvents = statusEvents;
    }

    /**
     * Null until attach runs; in AIR the runtime supplies the activity.
     */
    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(final String code, final String level) {
        final BiConsumer<String, String> to = statusEvents;
        new Handler(Looper.getMainLooper()).post(() -> to.accept(code, level));
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
