package com.sysafen.enhance.waterfall;

import com.sysafen.enhance.Log;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * One level of a waterfall: a set of available SDKs, one of which is picked at random in
 * proportion to its weight.
 */
public class WaterfallLevel {

    class WeightedSdk  {
        public WeightedSdk(String sdkId, int weight) {
            // Ids are stored in lower case; exclusion checks compare ignoring case anyway.
            this.sdkId = sdkId.toLowerCase();
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }

        public String getSdkId() {
            return sdkId;
        }

        private String sdkId;
        private int weight;
    }

    private Set<WeightedSdk> sdks;
    private int level;
    private EnhanceWaterfall waterfall;

    /**
     * Contruct a new WaterfallLevel object
     * @param level the level of this waterfall level
     */
    public WaterfallLevel(int level, EnhanceWaterfall waterfall) {
        this.level = level;
        this.waterfall = waterfall;
        sdks = new HashSet<WeightedSdk>();
    }

    /**
     * Add an SDK with a weight to select with probability proportional to that weight
     * @param sdkId the id of the sdk
     * @param weight the weight of this sdk at this level
     */
    public void addSdk(String sdkId, int weight) {
        // Zero-weight SDKs and SDKs the waterfall cannot provide are never added, so they can
        // never be picked.
        if (weight != 0 && waterfall.hasSdkAvailable(sdkId)) {
            sdks.add(new WeightedSdk(sdkId, weight));
        }
    }

    /**
     * @param sdkIdArray array of sdk ids to exclude in this iteration
     * @return String representation of an SDK name or an empty string if no SDK is available
     */
    public String getRandomSdk(String[] sdkIdArray) {
        if (sdks.size()==0) {
            return "";
        }

        // First pass sums weights of non-excluded SDKs only, so excluded ones take no share of the
        // draw.
        int totalWeight = 0;
        for (WeightedSdk sdk : sdks) {
            boolean exclusion = false;
            // check for excluded sdks
            for(String excluded : sdkIdArray)
            {
                if (excluded != null && excluded.equalsIgnoreCase(sdk.getSdkId())) {
                    exclusion = true;
                    break;
                }
            }
            if (exclusion) {
                continue;
            }
            totalWeight += sdk.getWeight();
        }

        if (totalWeight !=0) {
            Random r = new Random();
            // Draw is in 1..totalWeight. With weights 3 and 1, draws 1-3 pick the first SDK and 4
            // the second.
            int sdkChoice = r.nextInt(totalWeight)+1;

            // Second pass must skip the same SDKs as the first, in the same set order, or the draw
            // no longer matches the summed weights.
            for (WeightedSdk sdk : sdks) {
                boolean exclusion = false;
                // check for excluded sdks
                for(String excluded : sdkIdArray)
                {
                    if (excluded != null && excluded.equalsIgnoreCase(sdk.getSdkId())) {
                        exclusion = true;
                        break;
                    }
                }
                if (exclusion) {
                    continue;
                }
                sdkChoice -= sdk.getWeight();
                if (sdkChoice <= 0) {
                    return sdk.getSdkId();
                }
            }
            Log.w("[Enhance]WaterfallLevel", "getRandomSdk failed: Reached unreachable section");
        }
        // An empty string means nothing could be picked: no SDKs, or all excluded.
        return "";
    }

    /**
     * @return the level of this waterfall level
     */
    public int getLevel() {
        return level;
    }
}
