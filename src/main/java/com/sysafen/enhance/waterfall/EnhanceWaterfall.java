/*
 * Holds the active waterfall for one ad or analytics type and turns it into an ordered list of SDK
 * objects taken from an SdkCollection. WaterfallData objects feed it through setDefaultData, which
 * only fills an empty slot, or through setDataFromServer, which always replaces it.
 * getSdkWaterfallList then resolves each name in the order the data gives.
 */
package com.sysafen.enhance.waterfall;

import com.sysafen.enhance.Log;
import com.sysafen.enhance.sdks.SdkCollection;
import com.sysafen.enhance.sdks.implementation.core.Sdk;

import java.util.LinkedList;
import java.util.List;

public class EnhanceWaterfall<T extends Sdk> {

    private static final String TAG = "enhance.sdk.EnhanceWaterfall";

    private SdkCollection <T> sdkProvider;
    private String type;
    private WaterfallData currentData;

    public EnhanceWaterfall(SdkCollection<T> sdks, String type){
        setSdkProvider(sdks);
        this.type = type;
    }

    public void setSdkProvider(SdkCollection <T> sdks) {
        sdkProvider = sdks;
    }

    public SdkCollection<T> getSdkProvider() {
        return sdkProvider;
    }

    public String getType() {
        return type;
    }

    public void setDefaultData(WaterfallData defaultMediationData){
        // A waterfall that is already set is kept, so a default arriving later does not overwrite
        // it.
        if (currentData == null) {
            currentData = defaultMediationData;
        }
    }

    public void setDataFromServer(WaterfallData newMediationData){
        currentData = newMediationData;
    }

    public boolean hasSdkAvailable(String name) {
        // The name is lowercased before the lookup.
        return sdkProvider.has(name.toLowerCase());
    }

    public List<T> getSdkWaterfallList() {
        if (currentData != null) {
            String[] sdkNames = currentData.getSdkWaterfall();
            List<T> sdkList = new LinkedList<>();
            for (String name: sdkNames) {
                // Empty names are skipped, and a name repeated in the data produces repeated
                // entries.
                if (!name.isEmpty()) {
                    sdkList.add(sdkProvider.get(name));
                }
            }
            return sdkList;
        } else {
            Log.d(TAG, "ERROR, no waterfall defined for: "+getType());
            return new LinkedList<>();
        }
    }

    public WaterfallIterator<T> getSdkWaterfall() {
        return new WaterfallIterator<>(this);
    }

}
