package com.sysafen.enhance;

/**
 * Enhance's logging: each line goes to android.util.Log under the caller's tag.
 */
public class Log {

	/**
	 * Called first by Enhance.onStartApplication, before any Context exists. Lines go straight to
	 * android.util.Log, so there is nothing to set up.
	 */
	public static void initialize() {
	}

	/**
	 * The tag and message pass through unchanged.
	 */
	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	/**
	 * android.util.Log appends the throwable's stack trace to the message.
	 */
	public static void d(String tag, String message, Throwable t) {
		android.util.Log.d(tag, message, t);
	}

	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable t) {
		android.util.Log.e(tag, message, t);
	}
}
