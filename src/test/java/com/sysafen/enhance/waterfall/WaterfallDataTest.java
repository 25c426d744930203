/*
 * Builds WaterfallData over an EnhanceWaterfall of NamedSdk instances, loads weight JSON into it
 * and checks the order getSdkWaterfall draws. The JSON is an array of levels, each an object of
 * SDK id to weight. The tests show that unregistered ids and zero weights are dropped, and that
 * "A" is matched to the registered "a". They also show that each round draws an SDK not yet drawn
 * and that unfilled slots are empty strings. A non-numeric weight makes loadFromJson return false,
 * after which setFromServer leaves the waterfall list empty.
 */
package com.sysafen.enhance.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysafen.enhance.sdks.SdkCollection;
import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterfallDataTest {

    /**
     * The id doubles as name, so the drawn order names each instance directly; both logging
     * methods do nothing.
     */
    static class NamedSdk extends AnalyticsSdk {
        final String id;
        NamedSdk(String id) { this.id = id; }
        public String getSdkId() { return id; }
        public String getSdkName() { return id; }
        public String getSdkVersion() { return "1"; }
        public void logCustomEvent(String eventId) {}
        public void logCustomEvent(String eventId, Map<String, String> eventProperties) {}
    }

    private static EnhanceWaterfall<NamedSdk> waterfall(String... ids) {
        SdkCollection<NamedSdk> sdks = new SdkCollection<>();
        for (String id : ids) sdks.include(new NamedSdk(id));
        return new EnhanceWaterfall<>(sdks, "probeWaterfall");
    }

    private static WaterfallData load(String json, String... ids) {
        WaterfallData data = new WaterfallData(waterfall(ids));
        data.loadFromJson(json);
        return data;
    }

    @Test
    public void levelsKeepRegisteredWeightedSdksAndEachRoundPicksANewOne() {
        WaterfallData data = load("[{\"A\":2,\"b\":0,\"nobody\":5},{\"c\":1,\"a\":1}]", "a", "b", "c");

        // Level 0 holds only a (b weighs 0, nobody is not registered); level 1 holds c and a.
        assertEquals(Arrays.asList("a", "c", "", "", "", ""), Arrays.asList(data.getSdkWaterfall()));
    }

    @Test
    public void eachSdkIsDrawnInProportionToItsWeight() {
        // With weights 3 and 1, a should come first in 3 of 4 draws, 0.75. Over 4000 draws the
        // spread is about sqrt(0.75*0.25/4000), about 0.007, so the 0.05 tolerance sits near seven
        // deviations wide.
        WaterfallData data = load("[{\"a\":3,\"b\":1}]", "a", "b");
        int firstA = 0;
        for (int i = 0; i < 4000; i++) {
            String[] order = data.getSdkWaterfall();
            assertEquals("", order[2]);
            if (order[0].equals("a")) firstA++;
        }
        assertEquals(0.75, firstA / 4000.0, 0.05);
    }

    @Test
    public void aSingleRegisteredSdkReplacesTheLevelsAndBadJsonIsInvalid() {
        // When only one SDK is registered, the levels are set aside and that SDK fills the first
        // slot, even though neither level names it.
        assertEquals(Arrays.asList("only", "", ""), Arrays.asList(load("[{\"a\":1},{\"b\":1}]", "only").getSdkWaterfall()));

        EnhanceWaterfall<NamedSdk> waterfall = waterfall("a", "b");
        WaterfallData bad = new WaterfallData(waterfall);
        // The second level's weight is a string, so the load is rejected as a whole.
        assertFalse(bad.loadFromJson("[{\"a\":1},{\"b\":\"heavy\"}]"));
        bad.setFromServer();
        assertTrue(waterfall.getSdkWaterfallList().isEmpty());
    }
}
