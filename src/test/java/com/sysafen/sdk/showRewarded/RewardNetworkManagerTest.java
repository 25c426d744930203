package com.sysafen.sdk.showRewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sysafen.sdk.AdsorbHost;
import com.sysafen.sdk.FGLInjectionTemplate;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.ApprelatedPurchaseNetwork;
import com.sysafen.sdk.showAd.CommandShowAdHandler;
import com.sysafen.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewarded video through the Adsorb start: the game's commands go to the host as
 * com.sysafen.INVOKE broadcasts, the answers come back as com.sysafen.ADSORB_EVENT. The stand-in
 * mediation server (stubs/data/mediation.json) orders the lists: success starts with Mediabrix
 * (tags short,highvalue), then networks left unconfigured here, then HyprMX (tag long); helper is
 * HyprMX then Mediabrix; neutral is AdColony then HyprMX; one unrewarded helper dismissal suspends
 * helper ads.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardNetworkManagerTest {
    final List<Intent> events = new ArrayList<Intent>();
    Bundle metaData = AdsorbHost.rewardedMetaData();
    FGLInjectionTemplate host;

    /** Each test is a new launch of the app: the process-wide state starts afresh, and is left so. */
    @Before
    @After
    public void resetProcessState() throws Exception {
        RewardNetworkManager.m_instance = null;
        RewardNetworkManager.mRunning = false;
        FGLReceiver.getSuccessNetworkFilters().clear();
        FGLReceiver.getHelperNetworkFilters().clear();
        FGLReceiver.getNeutralNetworkFilters().clear();
        for (String channel : new String[] {"Success", "Helper", "Neutral"}) {
            AdsorbHost.setStatic(FGLReceiver.class, "mAutoLoad" + channel + "Ads", false);
            AdsorbHost.setStatic(FGLReceiver.class, "mAuto" + channel + "AdReady", false);
        }
        AdsorbHost.setStatic(FGLReceiver.class, "mRunning", false);
        AdsorbHost.setStatic(CommandShowAdHandler.class, "networkListDownloading", false);
        AdsorbHost.setStatic(CommandShowAdHandler.class, "networkListDownloaded", false);
    }

    final BroadcastReceiver game = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };

    /** The host's meta-data configures Mediabrix, HyprMX and AdColony; the game listens to its events. */
    @Before
    public void configureHostAndListen() throws Exception {
        metaData.putString("fgl.adcolony.app_id", "app");
        metaData.putString("fgl.adcolony.zone_id", "zone");
        StubServer.start();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(game, new IntentFilter("com.sysafen.ADSORB_EVENT"));
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(game);
    }

    /** The game's command; the first one starts the host with the manifest's meta-data. */
    void send(String command, String... extras) throws InterruptedException {
        if (host == null) {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
            host = Robolectric.buildActivity(FGLInjectionTemplate.class).setup().get();
            // the mediation server's lists have come when the neutral one holds its two networks
            for (int i = 0; i < 500 && RewardNetworkManager.getInstance(host).m_neutralNetworks.size() != 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        Intent intent = new Intent("com.sysafen.INVOKE").putExtra("command", command);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        host.sendBroadcast(intent);
    }

    /** Runs the main looper until the event of this type (and filter) has come; returns it. */
    Intent await(String type, String filter) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent event : events)
                if (type.equals(event.getStringExtra("type")) && filter.equals(event.getStringExtra("filter")))
                    return event;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type + " for filter " + filter + " in " + types());
    }

    List<String> types() {
        List<String> types = new ArrayList<String>();
        for (Intent event : events)
            types.add(event.getStringExtra("type"));
        return types;
    }

    @Test
    public void successAdIsReadyThenGrantsItsRewardBeforeItIsDismissed() throws Exception {
        send("loadRewardedSuccessAd", "achievement", "Level 2", "reward", "50 coins");
        Intent ready = await("onSuccessRewardedAdReady", "default");
        assertEquals("mediabrix", ready.getStringExtra("network_name"));
        assertEquals("video", ready.getStringExtra("network_type"));
        assertEquals("short,highvalue", ready.getStringExtra("network_tags"));

        ApprelatedPurchaseNetwork.reports.clear();
        send("showRewardedSuccessAd");
        await("onSuccessRewardedAdDismissed", "default");
        List<String> types = types();
        assertTrue(types.indexOf("onSuccessRewardGranted") >= 0);
        assertTrue(types.indexOf("onSuccessRewardGranted") < types.indexOf("onSuccessRewardedAdDismissed"));
        // the granted video's income reaches the purchase network, in cents
        for (int i = 0; i < 100 && !ApprelatedPurchaseNetwork.reports.toString().contains("income"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ApprelatedPurchaseNetwork.reports.toString(), ApprelatedPurchaseNetwork.reports.toString().matches(".*income \\S+ 60\\b.*"));
    }

    /** The server puts HyprMX first; its offer viewer's result completes the offer. */
    @Test
    public void helperAdFromTheServersFirstNetworkCompletesThroughTheViewersResult() throws Exception {
        send("loadRewardedHelperAd", "caption", "Stuck?", "enticement", "Watch and get", "reward", "a hint", "button", "Watch");
        Intent ready = await("onHelperRewardedAdReady", "default");
        assertEquals("hyprmx", ready.getStringExtra("network_name"));
        assertEquals("long", ready.getStringExtra("network_tags"));

        send("showRewardedHelperAd");
        closeOfferViewer(Activity.RESULT_OK);
        await("onHelperRewardGranted", "default");
        await("onHelperRewardedAdDismissed", "default");
    }

    /** Mediabrix serves no neutral ads; the server's neutral list starts with AdColony. */
    @Test
    public void neutralAdIsShownByAdColony() throws Exception {
        send("loadRewardedNeutralAd");
        assertEquals("adcolony", await("onNeutralRewardedAdReady", "default").getStringExtra("network_name"));

        send("showRewardedNeutralAd");
        await("onNeutralRewardGranted", "default");
        await("onNeutralRewardedAdDismissed", "default");
    }

    /** maxDismissedHelperAds is 1: a helper ad closed without its reward suspends helper ads. */
    @Test
    public void anUnrewardedDismissalSuspendsTheChannel() throws Exception {
        send("loadRewardedHelperAd");
        await("onHelperRewardedAdReady", "default");
        send("showRewardedHelperAd");
        closeOfferViewer(Activity.RESULT_CANCELED);
        await("onHelperRewardedAdDismissed", "default");
        assertTrue(types().indexOf("onHelperRewardGranted") < 0);

        events.clear();
        send("loadRewardedHelperAd");
        await("onHelperRewardedAdReady", "default");
        send("showRewardedHelperAd");
        await("onHelperRewardedAdFailed", "default");
    }

    /** HyprMX's viewer, started for a result, closes; the host hands the result on. */
    void closeOfferViewer(int resultCode) {
        ShadowActivity shadowHost = shadowOf(host);
        ShadowActivity.IntentForResult viewer = null;
        for (int i = 0; i < 100 && viewer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowHost.getNextStartedActivityForResult();
        }
        shadowHost.receiveResult(viewer.intent, resultCode, null);
    }

    /** Each filter word must match the network's type, name or one of its tags; "!" excludes. */
    @Test
    public void filtersNarrowTheNetworksByTypeNameTagAndExclusion() throws Exception {
        send("filterSuccessAdByType", "name", "byType", "type", "video");
        send("filterSuccessAdByType", "name", "byName", "type", "hyprmx");
        send("filterSuccessAdByType", "name", "byTag", "type", "highvalue");
        send("filterSuccessAdByType", "name", "excluded", "type", "video !short");
        send("loadRewardedSuccessAd", "achievement", "Level 2", "reward", "50 coins");

        assertEquals("mediabrix", await("onSuccessRewardedAdReady", "byType").getStringExtra("network_name"));
        assertEquals("hyprmx", await("onSuccessRewardedAdReady", "byName").getStringExtra("network_name"));
        assertEquals("mediabrix", await("onSuccessRewardedAdReady", "byTag").getStringExtra("network_name"));
        assertEquals("hyprmx", await("onSuccessRewardedAdReady", "excluded").getStringExtra("network_name"));
    }

    /** Without meta-data no network is configured (AdColony included): each answers unavailable. */
    @Test
    public void withNoNetworkReadyTheAdIsUnavailableAndItsShowFails() throws Exception {
        metaData = null;
        send("loadRewardedNeutralAd");
        await("onNeutralRewardedAdUnavailable", "default");

        send("showRewardedNeutralAd");
        await("onNeutralRewardedAdFailed", "default");
    }

    /** A load that no network can serve is answered, not left waiting. */
    @Test
    public void aFilterThatMatchesNoNetworkIsAnsweredUnavailable() throws Exception {
        send("filterSuccessAdByType", "name", "none", "type", "nosuchtype");
        send("loadRewardedSuccessAd", "achievement", "Level 2", "reward", "50 coins");
        await("onSuccessRewardedAdUnavailable", "none");
    }

    /** Vungle plays below API 21 only; above it, a load that comes to Vungle is answered at once. */
    @Test
    public void vungleAboveApi21AnswersUnavailable() throws Exception {
        metaData.putString("fgl.vungle.rewarded_publisher_key", "key");
        send("filterSuccessAdByType", "name", "late", "type", "video !mediabrix !hyprmx !adbuddiz");
        send("loadRewardedSuccessAd", "achievement", "Level 2", "reward", "50 coins");
        await("onSuccessRewardedAdUnavailable", "late");
    }

    /** In auto mode a dismissal loads again at once; AdBuddiz answers that load from its next fetch. */
    @Test
    public void autoModeAdBuddizIsReadyAgainAfterItsVideo() throws Exception {
        metaData = new Bundle();
        metaData.putString("fgl.adbuddiz.publisher_key", "key");
        metaData.putBoolean("fgl.adbuddiz.rewarded", true);
        metaData.putBoolean("fgl.adsorb.skip_optin", true);
        send("filterSuccessAdByType", "name", "default", "type", "adbuddiz");
        send("setSuccessAdsAutoMode", "success_achievement", "Level 2", "success_reward", "50 coins");
        send("rewardedAdSetupComplete");
        assertEquals("adbuddiz", await("onSuccessRewardedAdReady", "default").getStringExtra("network_name"));

        events.clear();
        send("showRewardedSuccessAd");
        // a network's fetch takes its time: the load made on the dismissal comes before its result
        for (int i = 0; i < 500 && !types().contains("onSuccessRewardedAdDismissed"); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(100);
        assertEquals("adbuddiz", await("onSuccessRewardedAdReady", "default").getStringExtra("network_name"));
    }

    @Test
    public void autoModeLoadsOnceSetupIsComplete() throws Exception {
        send("setSuccessAdsAutoMode", "success_achievement", "Level 2", "success_reward", "50 coins");
        send("rewardedAdSetupComplete");

        assertEquals("mediabrix", await("onSuccessRewardedAdReady", "default").getStringExtra("network_name"));
    }
}
