package com.sysafen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sysafen.stubs.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Adsorb start for tests: the host app's manifest meta-data, FGLInjectionTemplate as the host
 * activity, the game's commands as com.sysafen.INVOKE broadcasts, and the Adsorb events kept.
 */
public class AdsorbHost {
    /**
     * The list's own lock must be held while iterating, which is why every reader below
     * synchronizes on it.
     */
    public final List<Intent> events = Collections.synchronizedList(new ArrayList<Intent>());
    public ActivityController<FGLInjectionTemplate> controller;

    /** Starts the host with the given meta-data ("key", value, ...). */
    public AdsorbHost(Object... meta) throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // Arguments come in key, value pairs: an odd count overruns the array, and a value that is
        // neither Boolean nor String fails the cast.
        for (int i = 0; i < meta.length; i += 2) {
            if (meta[i + 1] instanceof Boolean)
                bundle.putBoolean((String) meta[i], (Boolean) meta[i + 1]);
            else
                bundle.putString((String) meta[i], (String) meta[i + 1]);
        }
        // The SDK reads meta-data at start, so it is set before the activity is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
        // Registered before setup, so events raised while the activity starts are also kept.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter("com.sysafen.ADSORB_EVENT"));
        controller = Robolectric.buildActivity(FGLInjectionTemplate.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public FGLInjectionTemplate activity() {
        return controller.get();
    }

    /** Sends a command ("name", then extra names and values) as the game does. */
    public void command(String command, Object... extras) {
        Intent intent = new Intent("com.sysafen.INVOKE").putExtra("command", command);
        // Values are Double, Integer or else String; any other type fails the cast.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Double)
                intent.putExtra((String) extras[i], (Double) extras[i + 1]);
            else if (extras[i + 1] instanceof Integer)
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        activity().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last event of the type, waiting up to 5 s for it (timer and background threads answer late). */
    public Intent event(String type) throws InterruptedException {
        // 200 rounds of 25 ms give about 5 s. The search runs newest first, and a timeout returns
        // null rather than failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (int j = events.size() - 1; j >= 0; j--)
                    if (type.equals(events.get(j).getStringExtra("type")))
                        return events.get(j);
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The command results received so far, one JSON text each. */
    public List<String> results() {
        List<String> results = new ArrayList<String>();
        synchronized (events) {
            for (Intent event : events)
                if ("onCommandResult".equals(event.getStringExtra("type")))
                    results.add(event.getStringExtra("result"));
        }
        return results;
    }

    /** The types of the events received so far, of the types given. */
    public List<String> types(String... types) {
        List<String> wanted = Arrays.asList(types), found = new ArrayList<String>();
        synchronized (events) {
            for (Intent event : events)
                if (wanted.contains(event.getStringExtra("type")))
                    found.add(event.getStringExtra("type"));
        }
        return found;
    }

    public void stop() {
        // Pause, stop and destroy are run in lifecycle order; destroying a resumed activity skips
        // those callbacks.
        controller.pause().stop().destroy();
    }

    /** Runs the main looper until the stand-in server was sent a request holding the text. */
    public static String sent(String text) throws InterruptedException {
        // Returns the first match, which may be a request from an earlier test unless received was
        // cleared. After about 5 s it fails and lists everything received.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (StubServer.received) {
                for (String request : StubServer.received)
                    if (request.contains(text)) return request;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("not sent: " + text + " in " + StubServer.received);
    }

    /** The host's meta-data of two rewarded networks, Mediabrix and HyprMX, past the push opt-in. */
    public static Bundle rewardedMetaData() {
        Bundle metaData = new Bundle();
        metaData.putString("fgl.mediabrix.base_url", "https://mediabrix.example");
        metaData.putString("fgl.mediabrix.app_id", "app");
        metaData.putString("fgl.mediabrix.ad_target_reward", "reward_zone");
        metaData.putString("fgl.mediabrix.ad_target_views", "views_zone");
        metaData.putString("fgl.hyprmx.distributorId", "distributor");
        metaData.putString("fgl.hyprmx.propertyId", "property");
        metaData.putBoolean("fgl.adsorb.skip_optin", true);
        return metaData;
    }

    /** Sets a static field that the process keeps from one test to the next. */
    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
