package com.sysafen.enhance.airconnector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.enhance.EnhanceExample;
import com.sysafen.thirdparty.EnhanceHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The AIR runtime's part, run by name (README: How the hosts start it), not by the test run: with the
 * host started as in EnhanceExample, it loads the extension's initializer, creates a context attached to
 * the host activity, calls the functions of its command line ("name[,argument...]", arguments as
 * ActionScript strings), and prints their results and the status events dispatched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class EnhanceAirExample {
    /**
     * JUnitCore runs the class without arguments, so the calls travel as one newline-joined system
     * property; an argument therefore cannot contain a newline.
     */
    public static void main(String[] args) {
        System.setProperty("enhance.example.calls", String.join("\n", args));
        Result result = JUnitCore.runClasses(EnhanceAirExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = EnhanceHost.start();
        // the host's manifest settings that the extension reads (FglEnhancePlus)
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // Set on the host's live package info before the extension is created, so every call reads
        // these values; custom_vars has the form "name,value;name,value".
        metaData.putString("fgl.enhance.market", "googleplay");
        metaData.putString("fgl.enhance.custom_vars", "lives,3;theme,dark");
        // A running count of host events, passed to runAndPrint and replaced by its result after
        // each call.
        int printed = EnhanceHost.events.size();
        FREExtension extension = (FREExtension) Class.forName("com.sysafen.enhance.airconnector.EnhanceAirExtension").getDeclaredConstructor().newInstance();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.attach(activity, (code, level) -> System.out.println("  status event " + code + " level=" + level));
        Map<String, FREFunction> functions = context.getFunctions();
        System.out.println("functions " + functions.keySet());
        for (String call : System.getProperty("enhance.example.calls", "").split("\n")) {
            // An empty property splits into one empty string, which must not become a call.
            if (call.isEmpty()) continue;
            // Split on commas: "getConfigVariable,theme" calls getConfigVariable with the one
            // string "theme"; an argument cannot contain a comma.
            String[] parts = call.split(",");
            FREObject[] args = new FREObject[parts.length - 1];
            for (int i = 1; i < parts.length; i++) args[i - 1] = FREObject.newObject(parts[i]);
            System.out.println("> " + call + " returns " + functions.get(parts[0]).call(context, args));
            printed = EnhanceExample.runAndPrint(activity, printed);
        }
        // The context is disposed before the extension that created it.
        context.dispose();
        extension.dispose();
    }
}
