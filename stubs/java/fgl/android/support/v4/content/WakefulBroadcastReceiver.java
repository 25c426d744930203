/*
 * Stand-in for the support library shaded under fgl.android.support.v4, which can't be had here: it
 * hands on to the real support library's WakefulBroadcastReceiver.
 */
package fgl.android.support.v4.content;

public abstract class WakefulBroadcastReceiver extends android.support.v4.content.WakefulBroadcastReceiver {
}
