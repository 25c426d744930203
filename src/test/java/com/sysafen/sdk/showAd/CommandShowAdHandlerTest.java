/*
 * Drives the host's interstitial and banner paths end to end under Robolectric, with the stub
 * mediation server in place of the real one. setUp resets the process-wide statics, starts the
 * stub server, installs the manifest meta-data and registers the event listener, and all of this
 * must happen before start() launches the host. Each test then sends INVOKE commands, or calls the
 * handler's statics directly. It checks three things: the networks the handler logged as tried,
 * the rows in the ad-management database, and the event types the host broadcast back.
 */
package com.sysafen.sdk.showAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.sysafen.sdk.AdsorbHost;
import com.sysafen.sdk.FGLInjectionTemplate;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The interstitial jobs through the Adsorb start: FGLInjectionTemplate as host, commands as INVOKE. */
@RunWith(RobolectricTestRunner.class)
public class CommandShowAdHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the type extra of each ADSORB_EVENT in arrival order. Tests check both membership and
     * exact sequence, so events.clear() is used wherever only a command's own events should count.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent.getStringExtra("type"));
        }
    };
    /**
     * Stays null in tests that never call start(), which is why tearDown checks it before closing
     * anything.
     */
    private ActivityController<FGLInjectionTemplate> host;

    /** Each test is a new launch of the app: the process-wide state it rests on starts afresh. */
    @Before
    public void setUp() throws Exception {
        // These statics outlive a test, so they are reset through reflection; otherwise the
        // previous test's running flag and profile would carry into this launch.
        AdsorbHost.setStatic(FGLReceiver.class, "mRunning", false);
        AdsorbHost.setStatic(FGLReceiver.class, "mProfile", null);
        // The stub must be listening before start(), because launching the host triggers the
        // mediation-list download.
        StubServer.start();
        Bundle meta = new Bundle();
        // vungle shows only below API 21, applovin and heyzap have no key, inmobi has no adapter
        meta.putString("fgl.supported_ad_networks", "vungle,admob,applovin,heyzap,inmobi");
        meta.putString("fgl.admob.ad_unit_id", "interstitial-unit");
        meta.putString("fgl.admob.banner_ad_unit_id", "banner-unit");
        // Replaces the package's meta-data, which the host reads at launch; tests that add keys
        // must do so before calling start().
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // If this flag were left true from an earlier test, the next launch would skip fetching
        // the list.
        CommandShowAdHandler.networkListDownloaded = false;
        // Registered before launch so that events broadcast during start-up are captured too.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.sysafen.ADSORB_EVENT"));
    }

    /** Closes the host; the banner's readiness is process-wide, so the next launch starts without it. */
    @After
    public void tearDown() {
        if (host != null) {
            // Drives the activity through its normal teardown lifecycle in order.
            host.pause().stop().destroy();
        }
        // Reporting the admob banner as unavailable clears the readiness that
        // bannerCommandsShowAndRemoveTheBanner sets.
        FGLReceiver.onAdBannerUnavailable(app, "admob");
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /** Starts the host; returns once the mediation list is fetched and the networks set up. */
    private FGLInjectionTemplate start() throws InterruptedException {
        host = Robolectric.buildActivity(FGLInjectionTemplate.class).setup();
        // Polls every 25 ms for at most 5 s (200 × 25 ms) while the download is in flight. On
        // timeout the test goes on anyway and its assertions report the failure.
        for (int i = 0; i < 200 && CommandShowAdHandler.networkListDownloading; i++) {
            Thread.sleep(25);
        }
        // Runs the main-looper tasks the download posted, such as setting up the networks, before
        // the host is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return host.get();
    }

    /**
     * Extras come in key/value pairs. For example, command("showAdBanner", "position", "top")
     * yields position=top. An odd count throws when the last key's value is read.
     */
    private void command(String command, String... extras) {
        Intent intent = new Intent("com.sysafen.INVOKE").putExtra("command", command);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        host.get().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and runs whatever it posts, so the
        // command's effects are in place when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rebuilds the order in which networks were tried from the handler's log lines, which makes it
     * depend on the exact message prefix. Callers clear ShadowLog first so only one command's
     * attempts are counted.
     */
    private static List<String> shown() {
        List<String> networks = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FGLSDK::CommandShowAdHandler")) {
            if (item.msg.startsWith("Show ad from network: ")) {
                networks.add(item.msg.substring("Show ad from network: ".length()));
            }
        }
        return networks;
    }

    /**
     * Seeds the database with weight-1 rows, standing in for a list saved by an earlier launch.
     */
    private static void store(String... networks) {
        AdManagementDatabaseHelper helper = new AdManagementDatabaseHelper(RuntimeEnvironment.getApplication());
        for (String network : networks) {
            AdManagementObject ad = new AdManagementObject();
            ad.setAdNetwork(network);
            ad.setWeight(1);
            helper.insertAdNetwork(ad);
        }
    }

    /**
     * Renders each stored row as name(weight), following AdManagementObject's toString as the
     * assertions show it.
     */
    private static String stored() {
        List<String> rows = new ArrayList<String>();
        AdManagementDatabaseHelper.AdManagementDatabaseCursor cursor =
                new AdManagementDatabaseHelper(RuntimeEnvironment.getApplication()).queryAdNetworks();
        while (cursor.moveToNext()) {
            rows.add(cursor.getAdNetwork().toString());
        }
        cursor.close();
        return rows.toString();
    }

    @Test
    public void serverListIsStoredAndUsed() throws Exception {
        store("heyzap");
        start();

        // Confirms the host asked the stub for this package's mediation list.
        assertTrue(StubServer.received.contains("/" + app.getPackageName() + "/mediation"));
        // the stored list is replaced; heyzap, at weight 0, is left out
        assertEquals("[vungle(2), admob(1), applovin(1)]", stored());
        // The in-memory list matches the stored rows, so the list the handler draws from is the
        // server's one.
        assertEquals("[vungle(2), admob(1), applovin(1)]", CommandShowAdHandler.masterAdNetworkArray.toString());
    }

    @Test
    public void showAdFallsOverToTheNetworkThatShowsAndEndsDismissed() throws Exception {
        start();
        ShadowLog.clear();
        command("showAd");

        List<String> shown = shown();
        // Only the last attempt matters here: earlier networks fail over, and the walk ends at
        // admob, which shows.
        assertEquals("admob", shown.get(shown.size() - 1));
        assertTrue(events.contains("onInterstitialAdDismissed"));
        assertFalse(events.contains("onInterstitialAdFailed"));
    }

    /** inmobi has no adapter in this build: it fails over as a failed network does, to the end. */
    @Test
    public void storedListIsUsedWithoutServerAndAllFailing() throws Exception {
        // Binds a free port and closes it at once, so nothing listens there; the download then
        // fails and the handler must fall back to the list stored in the database.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("fgl.server.android-ads.adsorb.com", "http://127.0.0.1:" + closed.getLocalPort());
        store("vungle", "inmobi");
        start();
        ShadowLog.clear();
        events.clear();
        command("showAd");

        assertEquals("[vungle(1), inmobi(1)]", CommandShowAdHandler.masterAdNetworkArray.toString());
        // Both stored networks are tried, and the host reports a single failure rather than one
        // per network.
        assertEquals(2, shown().size());
        assertEquals(Arrays.asList("onInterstitialAdFailed"), events);
    }

    /** The walk goes down the drawn order and stops at the first network that shows. */
    @Test
    public void failOverFollowsTheDrawnOrder() throws Exception {
        FGLInjectionTemplate activity = start();
        ShadowLog.clear();
        // Sets the fallback order directly, bypassing the weighted draw; resetAdIndex makes the
        // walk start from the first entry.
        CommandShowAdHandler.currentFallbackArray = new ArrayList<String>(Arrays.asList("inmobi", "vungle", "admob", "applovin"));
        CommandShowAdHandler.resetAdIndex();
        CommandShowAdHandler.handleShowCommand(activity, true);
        shadowOf(Looper.getMainLooper()).idle();

        // applovin is never tried, because admob shows and ends the walk.
        assertEquals(Arrays.asList("inmobi", "vungle", "admob"), shown());
    }

    /** AdBuddiz caches, and so shows, once the manifest's publisher key has reached its SDK. */
    @Test
    public void adBuddizShowsWithTheManifestsPublisherKey() throws Exception {
        // Adds the key to the bundle setUp installed, before the host starts and reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("fgl.adbuddiz.publisher_key", "key");
        FGLInjectionTemplate activity = start();
        // The idle after init lets AdBuddiz finish caching, so the show that follows has an ad to
        // play.
        AdBuddizMain.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        CommandShowAdHandler.currentFallbackArray = new ArrayList<String>(Arrays.asList("adbuddiz"));
        CommandShowAdHandler.resetAdIndex();
        CommandShowAdHandler.handleShowCommand(activity, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onInterstitialAdDismissed"), events);
    }

    /** Interstitials that become available while a shown ad is on its way leave its failure to be reported. */
    @Test
    public void aShownAdsFailureIsReportedThoughInterstitialsBecameAvailableMeanwhile() throws Exception {
        FGLInjectionTemplate activity = start();
        // a launch whose list comes while the ad that showAd asked for is loading
        AdsorbHost.setStatic(FGLReceiver.class, "mInterstitialAdsAvailable", false);
        AdsorbHost.setStatic(FGLReceiver.class, "mInterstitialAdDismissed", false);
        AdsorbHost.setStatic(FGLReceiver.class, "mInterstitialAdFailed", false);
        events.clear();
        FGLReceiver.onInterstitialAdsAvailable(activity);
        FGLReceiver.onInterstitialAdFailed(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onInterstitialAdsAvailable", "onInterstitialAdFailed"), events);
    }

    @Test
    public void weightedChoiceDrawsUpToThreeDistinctNetworksByWeight() {
        ArrayList<AdManagementObject> master = new ArrayList<AdManagementObject>();
        // Each entry is name:weight, for a total weight of 6.
        for (String network : new String[] {"a:3", "b:1", "c:1", "d:1"}) {
            AdManagementObject ad = new AdManagementObject();
            ad.setAdNetwork(network.split(":")[0]);
            ad.setWeight(Integer.parseInt(network.split(":")[1]));
            master.add(ad);
        }
        CommandShowAdHandler.masterAdNetworkArray = master;
        int aFirst = 0;
        // Over 2000 draws, a should come first about 2000 × 3/6 = 1000 times; the 900–1100 window
        // allows for random spread.
        for (int i = 0; i < 2000; i++) {
            List<String> drawn = CommandShowAdHandler.createWeightedAdArray();
            assertEquals(3, drawn.size());
            // The HashSet check proves that no network appears twice within one draw.
            assertEquals(3, new HashSet<String>(drawn).size());
            if (drawn.get(0).equals("a")) aFirst++;
        }
        // a is drawn first with 3/6
        assertTrue("a first " + aFirst, aFirst > 900 && aFirst < 1100);
        // Drawing leaves the master list's entries and weights unchanged.
        assertEquals("[a(3), b(1), c(1), d(1)]", master.toString());

        // With only a and b left, a draw returns 2 entries: its length is capped by the number of
        // networks available.
        master.subList(2, 4).clear();
        assertEquals(2, CommandShowAdHandler.createWeightedAdArray().size());
    }

    @Test
    public void bannerCommandsShowAndRemoveTheBanner() throws Exception {
        FGLInjectionTemplate activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as a new child at index before.
        int before = content.getChildCount();

        command("showAdBanner", "position", "top");
        assertEquals(before + 1, content.getChildCount());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((AdView) content.getChildAt(before)).getLayoutParams();
        // position=top maps to Gravity.TOP in the banner's FrameLayout params.
        assertEquals(Gravity.TOP, params.gravity);
        assertTrue(events.contains("onAdBannerReady"));

        command("hideAdBanner");
        // hideAdBanner takes the AdView out again, bringing the child count back to where it
        // started.
        assertEquals(before, content.getChildCount());
    }
}
