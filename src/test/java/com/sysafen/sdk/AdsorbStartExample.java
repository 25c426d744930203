package com.sysafen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sysafen.stubs.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Adsorb start: does the host app's part and no more. It starts the host activity
 * FGLInjectionTemplate under Robolectric (with the stand-in server in place of the SDK's servers),
 * sends each command of -Dadsorb.commands as the game does, lets the looper run, and prints each
 * com.sysafen.ADSORB_EVENT that comes back with its extras, and the title of each dialog shown. Not in
 * the default test run; run it by name (README: How the hosts start it) with the commands as its arguments.
 * A command is "name" or "name?extra=value&...", each extra typed as the game's connector sends it;
 * "meta?key=value&..." is the host's manifest meta-data instead, each key typed as the SDK reads it.
 * The display is the tests' large one, on which the screens' text-fitting loops end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class AdsorbStartExample {
    /**
     * These lists fix the extra types for query keys. Any other key goes out as a String, apart
     * from valuedata (long) and price (double), and a Bundle read of the wrong type returns the
     * default.
     */
    static final List<String> INTS = Arrays.asList("hours", "delay", "score", "duration",
            "fgl.interstitialdelay", "fgl.rating_plea_frequency", "fgl.aerserv.appId");
    static final List<String> FLOATS = Arrays.asList("x1", "y1", "x2", "y2", "fgl.adsorb.pushview_scale");
    static final List<String> BOOLEANS = Arrays.asList("allow_overlays", "use_game_gui", "debug", "iconMode",
            "fgl.adapptr.enabled", "fgl.adbuddiz.rewarded", "fgl.adsorb.allow_optout", "fgl.adsorb.amazon_push_optin",
            "fgl.adsorb.push_keepclosed", "fgl.adsorb.skip_optin", "fgl.appenvoy.debug", "fgl.appenvoy.enabled",
            "fgl.charboost.attribution_only", "fgl.google.gms.enabled", "fgl.heyzap.mediation", "fgl.heyzap.mediationtest",
            "fgl.heyzap.rewarded", "fgl.pokkt.debug", "fgl.show_preroll_interstitial", "fgl.supersonic.mediation",
            "fgl.tapjoy.delayedconnect", "fgl.unityads.debug", "fgl.unityads.rewarded", "com.sysafen.track.ga.installs");

    public static void main(String[] args) {
        // The arguments are joined with spaces and split on whitespace again, so a value that
        // holds a space must be written as %20.
        System.setProperty("adsorb.commands", String.join(" ", args));
        Result result = JUnitCore.runClasses(AdsorbStartExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is 0 when the run passed and 1 when it failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Bundle meta = null;  // the manifest's own: none
        List<String> commands = new ArrayList<>();
        // Without the property, the only command run is refreshState.
        for (String arg : System.getProperty("adsorb.commands", "refreshState").trim().split("\\s+")) {
            if (arg.startsWith("meta?")) {
                // "meta?" is parsed like a command and its "command" extra is removed; each later
                // "meta?" argument replaces the earlier one.
                meta = command(arg).getExtras();
                meta.remove("command");
            } else commands.add(arg);
        }
        // This is set before the host starts, because the SDK reads its meta-data at startup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        Activity host = start(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent event) {
                StringBuilder line = new StringBuilder("event");
                for (String key : event.getExtras().keySet()) {
                    line.append(' ').append(key).append('=').append(event.getExtras().get(key));
                }
                System.out.println(line);
            }
        }).get();
        Dialog shown = null;
        for (String command : commands) {
            System.out.println("command " + command);
            send(host, command);
            // replies from the server, the networks' and the timer threads (e.g. onVirtualCurrencyGranted) come later
            for (int i = 0; i < 50; i++) {
                // 50 × 10 ms gives each command about 0.5 s for late replies.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog is printed once, when it first shows, even though later commands still find
            // it as the latest.
            if (dialog != shown && dialog != null && dialog.isShowing())
                System.out.println("dialog " + shadowOf(shown = dialog).getTitle());
        }
    }

    /** Starts the stand-in server and the host activity, and hands each Adsorb event to the listener. */
    static ActivityController<FGLInjectionTemplate> start(BroadcastReceiver listener) throws Exception {
        StubServer.start();
        ActivityController<FGLInjectionTemplate> host = Robolectric.buildActivity(FGLInjectionTemplate.class).setup();
        LocalBroadcastManager.getInstance(host.get()).registerReceiver(listener, new IntentFilter("com.sysafen.ADSORB_EVENT"));
        return host;
    }

    /** Sends one command as the game does and lets the looper run. */
    static void send(Activity host, String command) {
        host.sendBroadcast(command(command));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The INVOKE intent the game sends for "name?extra=value&...". */
    static Intent command(String spec) {
        // The name becomes the last path segment and the query becomes the extras,
        // percent-decoded, so "title=Come%20back" gives "Come back"; a bad number throws from its
        // parse.
        Uri uri = Uri.parse("adsorb:///" + spec);
        Intent intent = new Intent("com.sysafen.INVOKE").putExtra("command", uri.getLastPathSegment());
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            if (INTS.contains(key)) intent.putExtra(key, Integer.parseInt(value));
            else if (FLOATS.contains(key)) intent.putExtra(key, Float.parseFloat(value));
            else if (BOOLEANS.contains(key)) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (key.equals("valuedata")) intent.putExtra(key, Long.parseLong(value));
            else if (key.equals("price")) intent.putExtra(key, Double.parseDouble(value));
            else intent.putExtra(key, value);
        }
        return intent;
    }
}
