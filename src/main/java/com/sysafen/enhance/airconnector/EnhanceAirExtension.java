/*
 * Entry point the AIR runtime uses for this native extension: every createContext call, whatever
 * the context type, returns a new EnhanceAirExtensionContext, while initialize and dispose only
 * write log lines.
 */
package com.sysafen.enhance.airconnector;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class EnhanceAirExtension implements FREExtension {

	public static final String TAG = "FGLSDK::EnhanceAirExtension";
	
	private static final String AIR_CONNECTOR_VERSION = "2.3.0";

	@Override
	public FREContext createContext(String contextType) {
		Log.d(TAG,"createContext");
		return new EnhanceAirExtensionContext();
	}

	@Override
	public void initialize() {
		Log.d(TAG,"initialize AIR connector version " + AIR_CONNECTOR_VERSION);
	}

	@Override
	public void dispose() {
		Log.d(TAG,"dispose");
	}

}
