/*
 * Stand-in for the maker's repackaged copy of the support library's NotificationCompat
 * (fgl.android.support.v4.app), which can't be had here. It is the real
 * android.support.v4.app.NotificationCompat under the repackaged name.
 */
package fgl.android.support.v4.app;

import android.content.Context;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {

    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
        public Builder(Context context) {
            super(context);
        }
    }

    public static class BigTextStyle extends android.support.v4.app.NotificationCompat.BigTextStyle {
    }
}
