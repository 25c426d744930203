package com.sysafen.enhance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sysafen.thirdparty.EnhanceHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Android host's part, run by name (README: How the hosts start it), not by the test run: under
 * Robolectric it starts the application and the template activity with the adapters' settings and the
 * stand-in server (EnhanceHost), sends the commands of its command line as the game does, lets the main
 * looper run, and prints each event that comes back on com.sysafen.ADSORB_EVENT and each activity started.
 * A command is "name[,extra=value...]": true/false are booleans, "extra:int=n" an int, other values strings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class EnhanceExample {
    /**
     * JUnit takes a class, not arguments, so the commands go through a system property, one per
     * line. The exit status is 0 only when the run passed.
     */
    public static void main(String[] args) {
        System.setProperty("enhance.example.commands", String.join("\n", args));
        Result result = JUnitCore.runClasses(EnhanceExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Lets the main looper (and its clock) and the background work run for a second; prints what came back. */
    public static int runAndPrint(Activity activity, int printed) throws Exception {
        // 10 rounds of 20 ms real sleep plus 100 ms of looper clock: one second on the main
        // looper, 200 ms for background threads.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // printed carries over between calls, so each event is printed once.
        for (; printed < EnhanceHost.events.size(); printed++) {
            Intent event = EnhanceHost.events.get(printed);
            System.out.println("  event " + event.getStringExtra("type") + " " + event.getExtras());
        }
        // Drains the queue of started activities, so each is printed once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + started.getComponent().getClassName() + " " + started.getExtras());
        }
        return printed;
    }

    @Test
    public void run() throws Exception {
        Activity activity = EnhanceHost.start();
        System.out.println("started " + activity.getClass().getName());
        int printed = runAndPrint(activity, 0);
        for (String command : System.getProperty("enhance.example.commands", "").split("\n")) {
            if (command.isEmpty()) continue;
            String[] parts = command.split(",");
            Intent intent = new Intent("com.sysafen.INVOKE").putExtra("command", parts[0]);
            for (int i = 1; i < parts.length; i++) {
                // The limit of 2 keeps any further "=" in the value. A part without "=" has no
                // value and throws.
                String[] extra = parts[i].split("=", 2);
                // "count:int=3" puts the int 3 under "count"; the 4 characters ":int" are cut from
                // the name.
                if (extra[0].endsWith(":int")) intent.putExtra(extra[0].substring(0, extra[0].length() - 4), Integer.parseInt(extra[1]));
                else if (extra[1].equals("true") || extra[1].equals("false")) intent.putExtra(extra[0], Boolean.parseBoolean(extra[1]));
                else intent.putExtra(extra[0], extra[1]);
            }
            System.out.println("> " + command);
            activity.sendBroadcast(intent);
            printed = runAndPrint(activity, printed);
        }
    }
}
