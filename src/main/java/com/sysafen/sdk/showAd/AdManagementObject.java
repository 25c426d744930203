package com.sysafen.sdk.showAd;

/**
 * One entry of the interstitial mediation list: a network name and its weight in the weighted draw.
 */
public class AdManagementObject {

    private String adNetwork;
    private int weight;

    public AdManagementObject() {
    }

    /**
     * A field-by-field copy. The name is an immutable String, so changing the copy never changes
     * the original.
     */
    public AdManagementObject(AdManagementObject other) {
        adNetwork = other.adNetwork;
        weight = other.weight;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // For example, "nativex" with weight 3 prints "nativex(3)". An unset object prints
        // "null(0)".
        return adNetwork + "(" + weight + ")";
    }
}
