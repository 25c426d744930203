/*
 * Single callback that hands received push data over as a string.
 */
package com.sysafen.enhance.sdks.implementation.pushdata;

public interface PushDataCallback {
	void onPushDataReceived(String data);
}
