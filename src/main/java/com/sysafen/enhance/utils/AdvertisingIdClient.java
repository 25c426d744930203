package com.sysafen.enhance.utils;

import android.content.Context;

/**
 * Reads the device's advertising ID through Play services. The call blocks, so make it off the
 * main thread; the ID may be null.
 */
public class AdvertisingIdClient {

	public static class Info {
		private final String id;

		Info(String id) {
			// The ID may be null.
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) {
		// This blocks, and failures from Play services are not caught here.
		return new Info(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
	}
}
