/*
 * Tests Enhance's first start in a process that begins offline. The activity is launched with no
 * active network, and the test waits until Enhance logs onWaterfallError. It then restores the
 * network and broadcasts a connectivity change, and waits until WaterfallClient reports the
 * waterfall downloaded and StubServer has been asked for the package's path. instrumentedPackages
 * loads the waterfall classes in the test's sandbox. Finally it checks that the preroll blanket
 * shows and is gone after its limit.
 */
package com.sysafen.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysafen.enhance.injection.ActivityInjectionTemplate;
import com.sysafen.enhance.waterfall.WaterfallClient;
import com.sysafen.stubs.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The process's first start of Enhance, in a sandbox of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sysafen.enhance.waterfall")
public class EnhanceFirstStartTest {
    /**
     * Polls up to 300 × 20 ms, about 6 s, idling the main looper each time, then fails if the
     * condition still does not hold.
     */
    private static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void offlineAtTheFirstResumeTheConnectionBringsTheWaterfallAndWithItThePreroll() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so the same one can be restored after the offline start.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityInjectionTemplate activity = Robolectric.buildActivity(ActivityInjectionTemplate.class).setup().get();
        // 100 ms of looper time lets the work posted by the first resume run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        runUntil(() -> ShadowLog.getLogsForTag(Enhance.TAG).stream().anyMatch(log -> log.msg.equals("onWaterfallError")));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network alone is not enough; the broadcast is what tells the app the
        // connection is back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(() -> WaterfallClient.getInstance().isWaterfallDownloaded());
        assertTrue(StubServer.received.contains("/" + app.getPackageName()));

        // the server's _config enables the preroll: the game waits under a blanket for prerollMaxMillis (1 s)
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The blanket's message is the second child of the content view's first child.
        assertEquals("Loading, please wait", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getText().toString());
        // 1200 ms of wall-clock time passes the 1 s limit with 200 ms to spare; the following idle
        // runs the removal, leaving content empty.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }
}
