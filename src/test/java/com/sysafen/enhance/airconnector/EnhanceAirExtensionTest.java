/*
 * Tests the AIR extension's context attached to a host started by EnhanceHost: each function is
 * looked up by name in the context's map and called with FREObject string arguments, and status
 * events sent to the AIR side are collected as "code level" strings. A rewarded network defined
 * here is added to SdkManagement before start, so rewarded calls for placement "vungle" reach it.
 * The call helper idles the main looper after each call so the work it posts is done before the
 * result is checked.
 */
package com.sysafen.enhance.airconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.analytics.Tracker;
import com.sysafen.enhance.sdks.SdkManagement;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.EnhanceHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The AIR runtime's part: the extension's context, attached to the host activity, called by function name. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sysafen.enhance.airconnector")
public class EnhanceAirExtensionTest {
    /** A rewarded network that grants the coins it is set to, or is declined at 0; it takes Vungle's place, alone in its placement "vungle". */
    static class CoinsNetwork extends RewardedAdSdk {
        /**
         * Static so a test can set it between calls; the network reads it each time an ad is
         * shown, and the value carries over to later tests in the same JVM.
         */
        static int coins;
        public String getSdkId() { return "vungle"; }
        public String getSdkName() { return "Coins"; }
        public String getSdkVersion() { return "1"; }
        public boolean isAvailable(Placement placement) { return true; }
        public void forceHide() { }
        /**
         * initCallbacks must come first so the grant and completion that follow reach this
         * placement's callbacks; with coins at 0 only completion is reported, and the AIR side
         * receives onRewardDeclined.
         */
        public void showRewardedAd(RewardCallback callbacks, Placement placement) {
            initCallbacks(callbacks, placement);
            if (coins > 0) onRewardedAdGranted(coins, RewardType.COINS);
            onRewardedAdCompleted();
        }
    }

    private Activity activity;
    private Map<String, FREFunction> functions;
    private final FREContext context = new EnhanceAirExtension().createContext("");
    private final List<String> statusEvents = new ArrayList<>();

    @Before
    public void startTheHostAndTheExtension() throws Exception {
        // The network is included before EnhanceHost.start so it is in place when Enhance starts.
        SdkManagement.rewardedAdSdks.include(new CoinsNetwork());
        activity = EnhanceHost.start();
        // Code and level are joined by a space, so an empty level leaves a trailing space, as in
        // the expected strings below.
        context.attach(activity, (code, level) -> statusEvents.add(code + " " + level));
        functions = context.getFunctions();
    }

    private FREObject call(String function, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) objects[i] = FREObject.newObject(args[i]);
        // An unknown function name gets null from the map, and this call then throws a
        // NullPointerException.
        FREObject result = functions.get(function).call(context, objects);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Returns the messages Robolectric logged under the tag, oldest first.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void eachFunctionAnswersWhatTheJavaSideComputed() throws Exception {
        // The package info is changed before the getters are called so they answer from these
        // values; the expected "dark" for theme shows that the spaces in "lives,3; theme, dark"
        // are not kept in the answer.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "2.5";
        info.versionCode = 25;
        info.applicationInfo.metaData.putString("fgl.enhance.market", "amazon");
        info.applicationInfo.metaData.putString("fgl.enhance.custom_vars", "lives,3; theme, dark");

        assertEquals(14, functions.size());
        // ready events so far: rewarded ads for SUCCESS and NEUTRAL (none for HELPER), no interstitial
        assertTrue(call("isRewardedAdReady", "SUCCESS").getAsBool());
        assertEquals(false, call("isRewardedAdReady", "HELPER").getAsBool());
        assertEquals(false, call("isInterstitialReady", "default").getAsBool());
        assertEquals(false, call("isSpecialOfferReady").getAsBool());
        assertEquals(false, call("isOfferwallReady").getAsBool());

        // The interstitial function returns null, and its effect is the web view activity started
        // with the server's URL.
        assertNull(call("showInterstitialAd", "default"));
        assertEquals("https://webview.example/interstitial.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertNull(call("showSpecialOffer"));
        assertTrue(logged("Enhance").contains("No special offer could be shown!"));
        assertNull(call("showOfferwall"));
        assertTrue(logged("enhance.sdk.CommandShowOfferwall").contains("No offerwall could be shown!"));
        assertNull(call("logEvent", "level_end", "level", "3"));
        // The last hit recorded by Tracker carries the event name as its category.
        assertEquals("level_end", Tracker.sent.get(Tracker.sent.size() - 1).get("category"));
        assertNull(call("logMessage", "game", "hello"));
        assertEquals("[hello]", logged("game").toString());

        assertEquals("2.5", call("getAppVersionName").getAsString());
        assertEquals(25, call("getAppVersionCode").getAsInt());
        assertEquals("amazon", call("getMarket").getAsString());
        assertEquals("dark", call("getConfigVariable", "theme").getAsString());
        // A variable that is not configured is answered with an object whose string is null.
        assertNull(call("getConfigVariable", "level").getAsString());
    }

    @Test
    public void theRewardEventsReachTheAirSideAsStatusEvents() {
        // In call order: SUCCESS grants an item, HELPER has no ready network, 50 coins are
        // granted, and 0 coins make the ad declined, giving four status events.
        call("showRewardedAd", "SUCCESS");
        call("showRewardedAd", "HELPER");
        CoinsNetwork.coins = 50;
        call("showRewardedAd", "vungle");
        CoinsNetwork.coins = 0;
        call("showRewardedAd", "vungle");

        assertEquals("[onItemRewardGranted , onRewardUnavailable , onCoinsRewardGranted 50, onRewardDeclined ]", statusEvents.toString());
    }
}
