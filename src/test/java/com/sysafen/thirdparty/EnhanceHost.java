package com.sysafen.thirdparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sysafen.enhance.injection.ActivityInjectionTemplate;
import com.sysafen.enhance.waterfall.WaterfallClient;
import com.sysafen.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host app's part for the adapter tests: the adapters' meta-data, the stand-in server as
 * Enhance's servers, the template activity resumed, and every event Enhance sent to the app since
 * it started. Enhance keeps its state in statics, so it starts once per Robolectric sandbox: the
 * tests that use this host run in a sandbox of their own (@Config(instrumentedPackages =
 * "com.sysafen.thirdparty")), where Enhance starts with these settings.
 */
public final class EnhanceHost {
    /** Events to the app (com.sysafen.ADSORB_EVENT) since Enhance started in this sandbox. */
    public static final List<Intent> events = new ArrayList<>();
    /**
     * Guards the single receiver: start() runs once per test in the same sandbox, and a second
     * receiver would record every event twice.
     */
    private static boolean recording;

    private EnhanceHost() {
    }

    /** Starts (or resumes) the host activity once the settings are in place; returns it. */
    public static Activity start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, since the adapters read their settings when Enhance
        // starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData();
        if (!recording) {
            recording = true;
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    events.add(intent);
                }
            }, new IntentFilter("com.sysafen.ADSORB_EVENT"));
        }
        Activity activity = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup().get();
        // The adapters are registered 100 ms after the resume; the waterfall arrives from the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Up to 500 rounds of 10 ms, about 5 s; it ends without failing if the waterfall never
        // arrives.
        for (int i = 0; i < 500 && !WaterfallClient.getInstance().isWaterfallDownloaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs what the download's completion posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Sends a command as the game does, and lets the main thread run. */
    public static void send(Activity activity, Intent command) {
        activity.sendBroadcast(command.setAction("com.sysafen.INVOKE"));
        // Lets the main thread handle the command before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events of a type, in order. */
    public static List<Intent> events(String type) {
        List<Intent> found = new ArrayList<>();
        for (Intent event : events) {
            if (type.equals(event.getStringExtra("type"))) {
                found.add(event);
            }
        }
        return found;
    }

    /** The settings under which each adapter starts (README: Settings). */
    private static Bundle metaData() {
        Bundle meta = new Bundle();
        meta.putInt("fgl.unityads.app_id", 1);
        meta.putString("fgl.unityads.rewarded_zone", "rewardedVideo");
        meta.putBoolean("fgl.mediabrix.rewarded_enable", true);
        meta.putString("fgl.mediabrix.base_url", "https://mediabrix.example");
        meta.putString("fgl.mediabrix.app_id", "app");
        // SUCCESS ads only: no helper zone
        meta.putString("fgl.mediabrix.ad_target_reward", "reward");
        meta.putBoolean("fgl.chartboost.rewarded_enable", true);
        meta.putString("fgl.chartboost.app_id", "app");
        meta.putString("fgl.chartboost.app_signature", "signature");
        meta.putBoolean("fgl.heyzap.rewarded_enable", true);
        meta.putString("fgl.heyzap.publisher_key", "publisher");
        meta.putString("fgl.admob.rewarded.ad_unit", "ad-unit");
        meta.putBoolean("fgl.loopme.rewarded_enable", true);
        meta.putString("fgl.loopme.rewarded.app_key", "app");
        meta.putString("applovin.sdk.key", "key");
        meta.putBoolean("fgl.applovin.rewarded_enable", true);
        meta.putString("fgl.vungle.app_id", "app");
        meta.putBoolean("fgl.vungle.rewarded_enable", true);
        // AnalyticsGoogleTest expects this id as each hit's tid.
        meta.putString("fgl.googleanalytics.propertyid", "UA-1-1");
        return meta;
    }
}
