package com.sysafen.airconnector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.sdk.AdsorbHost;
import com.sysafen.sdk.FGLInjectionTemplate;
import com.sysafen.stubs.StubServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The AIR runtime's part, run by name (README: How the hosts start it), not by the test run: on the
 * Adsorb start (FGLInjectionTemplate with the stand-in server), it loads the extension's initializer,
 * creates a context attached to the host activity, calls the functions of its command line
 * ("name[,argument...]"; true/false, null and numbers are read as such, the rest as strings), and
 * prints their results and the status events dispatched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class AdsorbAirExample {
    /**
     * JUnit takes a class, not arguments, so the calls go through a system property, one per line.
     * The exit status is 0 only when the run passed.
     */
    public static void main(String[] args) {
        System.setProperty("adsorb.example.calls", String.join("\n", args));
        Result result = JUnitCore.runClasses(AdsorbAirExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the host's manifest settings: an interstitial network and two rewarded ones
        Bundle metaData = AdsorbHost.rewardedMetaData();
        metaData.putString("fgl.supported_ad_networks", "admob");
        metaData.putString("fgl.admob.ad_unit_id", "interstitial-unit");
        // The meta-data goes into the package info before the activity is built, so the host reads
        // it when it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = metaData;
        StubServer.start();
        Activity activity = Robolectric.buildActivity(FGLInjectionTemplate.class).setup().get();

        FREExtension extension = (FREExtension) Class.forName("com.sysafen.airconnector.AdsorbAirExtension").getDeclaredConstructor().newInstance();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.attach(activity, (code, level) -> System.out.println("  status event " + code + " level=" + level));
        Map<String, FREFunction> functions = context.getFunctions();
        // With no property, "initialize" alone runs. Started through main with no arguments, the
        // property is empty and no call runs.
        for (String call : System.getProperty("adsorb.example.calls", "initialize").split("\n")) {
            if (call.isEmpty()) continue;
            // Arguments are split on commas, so a string argument cannot hold one.
            String[] parts = call.split(",");
            // "initialize" gives an empty argument array; "foo,1,x" gives two arguments.
            FREObject[] args = new FREObject[parts.length - 1];
            for (int i = 1; i < parts.length; i++) args[i - 1] = value(parts[i]);
            // The name must be one the context registers; otherwise get returns null and the call
            // throws.
            System.out.println("> " + call + " returns " + functions.get(parts[0]).call(context, args));
            // the answers that come from the server and the networks' threads
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        context.dispose();
        extension.dispose();
    }

    static FREObject value(String text) {
        if (text.equals("null")) return null;
        if (text.equals("true") || text.equals("false")) return FREObject.newObject(Boolean.parseBoolean(text));
        // "42" and "-7" become Integers. "0.5", ".5" and "-1.25" become Doubles, while "1." and
        // "1e3" stay strings.
        if (text.matches("-?\\d+")) return FREObject.newObject(Integer.parseInt(text));
        if (text.matches("-?\\d*\\.\\d+")) return FREObject.newObject(Double.parseDouble(text));
        return FREObject.newObject(text);
    }
}
