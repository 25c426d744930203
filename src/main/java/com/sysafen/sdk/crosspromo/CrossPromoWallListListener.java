package com.sysafen.sdk.crosspromo;

import org.json.JSONObject;

/**
 * Told of the game the player taps on the more-games wall.
 */
public interface CrossPromoWallListListener
{
    /**
     * appData is the game's object from the loaded list, carrying "_installed" when the game is on
     * the device.
     */
    void onAppClicked(JSONObject appData);
}
