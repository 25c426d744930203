/*
 * Builds one waterfall as an ordered list of weighted levels, either from the downloaded
 * configuration or from a JSON string, and hands it to its EnhanceWaterfall. Construction looks up
 * the type, optionally suffixed with a placement, in WaterfallClient and registers the result as
 * the default. loadFromJson appends levels and records validity, which setAsDefault and
 * setFromServer check before passing the data on. getSdkWaterfall then draws SDK names from the
 * levels in three rounds.
 */
package com.sysafen.enhance.waterfall;

import com.sysafen.enhance.Log;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterfallData {


    private LinkedList<WaterfallLevel> waterfallLevels;
    private EnhanceWaterfall waterfall;
    /**
     * Starts true, so data that was never loaded counts as valid but empty. A failed load sets it
     * false, and a later successful load sets it back.
     */
    private boolean valid = true;

    public WaterfallData(EnhanceWaterfall waterfall){
        initializeWith(waterfall, null);
    }

    public WaterfallData(EnhanceWaterfall waterfall, String placement){
        initializeWith(waterfall, placement);
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isEmpty() {
        return waterfallLevels.isEmpty();
    }

    private void initializeWith(EnhanceWaterfall waterfall, String placement) {
        this.waterfall = waterfall;
        waterfallLevels = new LinkedList<>();
        // Try to get JSON data from server, if any, and load waterfall from it
        if (waterfall.getType() != null) {
            String suffix = "";
            // With type "interstitialAd" and placement "preroll" the lookup key becomes
            // "interstitialAd_preroll"; a null or empty placement uses the bare type.
            if (placement != null && placement.length() != 0) {
                suffix = "_" + placement;
            }
            JSONArray serverJson = WaterfallClient.getInstance().getWaterfallData(waterfall.getType() + suffix);
            // Fall back to regular waterfall type if no placement specific JSON was found
            if (serverJson == null) {
                serverJson = WaterfallClient.getInstance().getWaterfallData(waterfall.getType());
            }
            // When the client has nothing for either key, the data stays empty and is not
            // registered with the waterfall.
            if (serverJson != null) {
                Log.d("Enhance.waterfall", "set JSON from server: " + serverJson);
                loadFromJson(serverJson);
                setAsDefault();
            }
        }
    }

    public boolean loadFromJson(String json) {
        try{
            return loadFromJson(new JSONArray(json));
        } catch (Exception e){
            Log.e("Enhance.waterfall", "Failed to load from JSON", e);
            this.valid = false;
            return false;
        }
    }

    public boolean loadFromJson(JSONArray json) {
        try{

            // Option to override waterfall if only one SDK enabled for this ad type
            String overrideSdkId = waterfall.getSdkProvider().getSingleSdk();
            // When only a single SDK is enabled for this type, the whole JSON is replaced by one
            // level holding that SDK at weight 1.
            if (overrideSdkId != null) {
                Log.d("Enhance.waterfall", "Only one SDK enabled in app for " + waterfall.getType() + ", override waterfall for: "+overrideSdkId);
                appendLevel().addSdk(overrideSdkId, 1);
            } else {
                // Levels are appended after any already present. Each array element becomes one
                // level in order, and each key of that element is an SDK name with its integer
                // weight. A non-numeric weight makes getInt throw, leaving the data invalid but
                // keeping the levels added so far.
                for (int i = 0, waterfallLength = json.length(); i < waterfallLength; i++) {
                    WaterfallLevel level = appendLevel();
                    JSONObject sdksByWeight = json.getJSONObject(i);
                    Iterator<String> keys = sdksByWeight.keys();
                    while (keys.hasNext()) {
                        String sdkId = keys.next();
                        int weight = sdksByWeight.getInt(sdkId);
                        level.addSdk(sdkId, weight);
                    }
                }

            }
            valid = true;
            return true;
        } catch (Exception e){
            Log.e("Enhance.waterfall", "Failed to load from JSON", e);
            this.valid = false;
            return false;
        }
    }

    public WaterfallLevel appendLevel() {
        // The new level's index is its position in the list, 0 for the first.
        WaterfallLevel newLevel = new WaterfallLevel(waterfallLevels.size(), waterfall);
        waterfallLevels.add(newLevel);
        return newLevel;
    }


    public void setAsDefault() {
        if (!valid){
            Log.e("Enhance.waterfall", "Invalid waterfall data attempted to be set (as default)");
        } else {
            // The waterfall keeps this data only when it has none yet.
            waterfall.setDefaultData(this);
        }
    }

    public void setFromServer() {
        if (!valid){
            Log.e("Enhance.waterfall", "Invalid waterfall data attempted to be set (from server)");
        } else {
            waterfall.setDataFromServer(this);
        }
    }


    public String[] getSdkWaterfall() {
        // There are three slots per level: with two levels A and B the array gets six entries,
        // filled A, B, A, B, A, B.
        String[] out = new String[waterfallLevels.size() * 3];

        int n = 0;
        for (int y = 0; y < 3; y++){
            for (int x = 0; x < waterfallLevels.size(); x++){
                // The partly filled array is passed with each draw, so the level sees the names
                // already chosen.
                out[n++] = waterfallLevels.get(x).getRandomSdk(out);
            }
        }

        return out;
    }
}
