/*
 * Starts the host through EnhanceHost and checks the rewarded-ad events it records. Start alone
 * must yield one overall ready event and one per-placement ready event each for neutral and
 * success, with none for helper. Asking to show on HELPER must add one unavailable reply and no
 * showing event. readyEventsFor counts the recorded per-placement ready events whose placement
 * extra matches.
 */
package com.sysafen.enhance.sdks.implementation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.thirdparty.EnhanceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rewarded ready sets, under the adapters of EnhanceHost: seven networks ready for any placement,
 * Mediabrix for SUCCESS only; the waterfall names Mediabrix alone for SUCCESS and HELPER.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sysafen.thirdparty")
public class RewardedAdSdkTest {
    /**
     * The match uses equals, so it is case-sensitive, and an event with no placement extra never
     * counts because equals returns false for null.
     */
    private static int readyEventsFor(String placement) {
        int n = 0;
        for (Intent event : EnhanceHost.events("onRewardAdReceivedForPlacement")) {
            n += placement.equals(event.getStringExtra("placement")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void readyIsSentOncePerPlacementForTheNetworksItsWaterfallNames() throws Exception {
        EnhanceHost.start();

        assertEquals(1, EnhanceHost.events("onRewardAdReceived").size());
        assertEquals(1, readyEventsFor("neutral"));
        assertEquals(1, readyEventsFor("success"));
        assertEquals(0, readyEventsFor("helper"));
    }

    @Test
    public void rewardIsUnavailableWhenNoNetworkOfThePlacementIsReady() throws Exception {
        Activity activity = EnhanceHost.start();
        // Both counts are taken after start, so the assertions measure only what the show command
        // adds, whatever start already emitted.
        int unavailable = EnhanceHost.events("onRewardUnavailable").size();
        int showing = EnhanceHost.events("onRewardedAdShowing").size();

        EnhanceHost.send(activity, new Intent().putExtra("command", "showRewardedAd").putExtra("placement", "HELPER"));

        assertEquals(unavailable + 1, EnhanceHost.events("onRewardUnavailable").size());
        assertEquals(showing, EnhanceHost.events("onRewardedAdShowing").size());
    }
}
