/*
 * Native extension entry point called by the AIR runtime; apart from logging, its only work is
 * handing out contexts.
 */
package com.sysafen.airconnector;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdsorbAirExtension implements FREExtension {

	public static final String CLASS_TAG = "AdsorbAirExtension";
	private static final String AIR_CONNECTOR_VERSION = "1.5.14";
	
	@Override
	public FREContext createContext(String contextType) {
		Log.d(CLASS_TAG, "createContext");
		// contextType is ignored, so every context type gets a new AdsorbAirExtensionContext.
		return new AdsorbAirExtensionContext();
	}

	@Override
	public void initialize() {
		Log.d(CLASS_TAG, "initialize AIR connector version " + AIR_CONNECTOR_VERSION);
	}

	@Override
	public void dispose() {
		Log.d(CLASS_TAG, "dispose");
	}
}
