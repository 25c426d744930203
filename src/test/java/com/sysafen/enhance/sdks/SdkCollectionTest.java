/*
 * Tests that SdkManagement.commonSdks keeps only the first SDK included for an id. Two probes with
 * the id "probe" are included, and a setSDKValue command is sent through the host activity. Only
 * the first probe is returned by get and receives the value.
 */
package com.sysafen.enhance.sdks;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sysafen.enhance.injection.ActivityInjectionTemplate;
import com.sysafen.enhance.sdks.implementation.CommonSdk;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkCollectionTest {

    /**
     * The probe reports itself configured and records each setValue call in its own map, so the
     * test can see which instance the command reached.
     */
    static class ProbeSdk extends CommonSdk {
        final Map<String, String> values = new HashMap<>();
        public String getSdkId() { return "probe"; }
        public String getSdkName() { return "Probe"; }
        public String getSdkVersion() { return "1"; }
        public boolean isConfigured() { return true; }
        @Override public void setValue(String key, String value) { values.put(key, value); }
    }

    @Test
    public void onlyTheFirstSdkOfAnIdIsIncludedEnabledAndReached() {
        ProbeSdk first = new ProbeSdk();
        ProbeSdk second = new ProbeSdk();
        SdkManagement.commonSdks.include(first);
        SdkManagement.commonSdks.include(second);

        ActivityInjectionTemplate activity = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup().get();
        // The command selects the SDK by the "id" extra and passes "key" and "value" to its
        // setValue.
        activity.sendBroadcast(new Intent("com.sysafen.INVOKE").putExtra("command", "setSDKValue")
                .putExtra("id", "probe").putExtra("key", "volume").putExtra("value", "3"));

        assertEquals(first, SdkManagement.commonSdks.get("probe"));
        assertEquals("{volume=3}", first.values.toString());
        // The second probe, included under the same id, received nothing.
        assertEquals("{}", second.values.toString());
    }
}
