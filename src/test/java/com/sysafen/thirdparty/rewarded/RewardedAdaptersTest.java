/*
 * Shows a rewarded ad through Enhance for each adapter that the host's meta-data registers. Each
 * show must add exactly one reward event, tagged with that adapter's sdkId and the ITEM reward
 * type. The event list lasts for the whole sandbox, so each check compares counts from before and
 * after the show.
 */
package com.sysafen.thirdparty.rewarded;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.thirdparty.EnhanceHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sysafen.thirdparty")
public class RewardedAdaptersTest {
    @Test
    public void eachRegisteredRewardedAdapterGrantsItsReward() throws Exception {
        Activity activity = EnhanceHost.start();
        // placement -> the adapter its waterfall names (stubs/data/waterfall.json); Mediabrix serves SUCCESS
        String[][] shows = {{"unity", "unity"}, {"chartboost", "chartboost"}, {"admob", "admob"}, {"heyzap", "heyzap"},
                {"loopme", "loopme"}, {"applovin", "applovin"}, {"vungle", "vungle"}, {"SUCCESS", "mediabrix"}};
        for (String[] show : shows) {
            List<Intent> granted = EnhanceHost.events("onRewardGranted");
            // The events list holds every event since Enhance started in this sandbox, so this
            // count is where this show's grant must land: with 3 earlier grants, the new one is at
            // index 3.
            int before = granted.size();
            EnhanceHost.send(activity, new Intent().putExtra("command", "showRewardedAd").putExtra("placement", show[0]));

            granted = EnhanceHost.events("onRewardGranted");
            assertEquals(show[1], before + 1, granted.size());
            assertEquals(show[1], granted.get(before).getStringExtra("sdkId"));
            assertEquals("ITEM", granted.get(before).getStringExtra("rewardType"));
        }
    }

    /** A closed AdMob video is followed by the next one. */
    @Test
    public void admobGrantsAgainAfterAVideoIsClosed() throws Exception {
        Activity activity = EnhanceHost.start();
        // Two shows in a row: the second grants only if closing the first video left AdMob ready
        // again.
        for (int show = 0; show < 2; show++) {
            int before = EnhanceHost.events("onRewardGranted").size();
            EnhanceHost.send(activity, new Intent().putExtra("command", "showRewardedAd").putExtra("placement", "admob"));
            assertEquals(before + 1, EnhanceHost.events("onRewardGranted").size());
        }
    }
}
