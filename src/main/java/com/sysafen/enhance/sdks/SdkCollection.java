package com.sysafen.enhance.sdks;

import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.implementation.core.Sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * SDKs are keyed by getSdkId, and the first one registered under an ID is kept.
 */
public class SdkCollection<T extends Sdk> {
	
	private Map<String, T> sdks = new HashMap<>();
	
	public void include(T sdk) {
		// An SDK with an ID that is already present is ignored. It is not stored, not enabled and
		// not logged.
		if(!this.sdks.containsKey(sdk.getSdkId())) {
			this.sdks.put(sdk.getSdkId(), sdk);
			if(sdk.autoEnable()) sdk.enable();
			Log.d("Enhance.SdkManagement", "Including SDK: " + sdk.toString());
		}
	}

    /**
     * Retrieve an SDK by its ID, or null if no SDK with an ID matching the query exists.
     */
	public T get(String sdkId) {
		if(!has(sdkId)) {
			return null;
		}
		return this.sdks.get(sdkId);
	}

    /**
     * If true, at least one SDK with the given ID exists in this SdkCollection.
     */
	public boolean has(String sdkId) {
		return this.sdks.containsKey(sdkId);
	}

    /**
     * Returns the ID rather than the SDK. Returns null for an empty collection or one with several
     * entries.
     */
    public String getSingleSdk() {
        return(
            sdks.size() == 1 ?
            sdks.entrySet().iterator().next().getKey() :
            null
        );
    }
	
	@Override
	public String toString() {
		StringBuilder sdkIdsString = new StringBuilder();
		boolean needSeperator = false;
		// IDs are joined with spaces in HashMap order, which is not insertion order.
		for(Map.Entry<String, T> sdk : this.sdks.entrySet()) {
			if(needSeperator) {
				sdkIdsString.append(" ");
			}
			sdkIdsString.append(sdk.getKey());
			needSeperator = true;
		}
		return sdkIdsString.toString();
	}
}
