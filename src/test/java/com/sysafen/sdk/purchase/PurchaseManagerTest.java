/*
 * Checks that install and purchase reports reach ApprelatedPurchaseNetwork. Its static reports
 * list holds strings of the form "install <adId>" or "purchase <adId> <item> <cents>". Reports
 * arrive from background tasks, so reports(count) polls until enough are in. The list is cleared
 * before each test.
 */
package com.sysafen.sdk.purchase;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sysafen.sdk.AdsorbHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearReports() {
        ApprelatedPurchaseNetwork.reports.clear();
    }

    /** Waits for the tracking tasks to hand the network its reports. */
    static List<String> reports(int count) throws InterruptedException {
        // Up to 100 waits of 50 ms, five seconds in all. The extra 100 ms afterwards lets a
        // surplus report land, so a count check can catch a duplicate.
        for (int i = 0; i < 100 && ApprelatedPurchaseNetwork.reports.size() < count; i++)
            Thread.sleep(50);
        Thread.sleep(100);
        // Copied, so reports that come later do not change what the test compares.
        return new ArrayList<String>(ApprelatedPurchaseNetwork.reports);
    }

    @Test
    public void firstLaunchAndPurchasesThroughTheAdsorbStartReachThePurchaseNetwork() throws Exception {
        AdsorbHost host = new AdsorbHost();
        host.command("reportPurchase", "product", "coins_100", "price", 0.99);

        String adId = PurchaseManager.getAdvertisingId(context);
        List<String> reports = reports(2);
        Collections.sort(reports);  // the two tasks run side by side
        // The price 0.99 is reported as 99 whole cents.
        assertEquals("[install " + adId + ", purchase " + adId + " coins_100 99]", reports.toString());
        host.stop();
    }

    @Test
    public void firstLaunchIsReportedOncePerInstall() throws Exception {
        PurchaseManager.onCreate(context);
        // The second onCreate is the same install, so only one install report may arrive.
        PurchaseManager.onCreate(context);

        List<String> reports = reports(1);
        assertEquals(1, reports.size());
        assertEquals("install " + PurchaseManager.getAdvertisingId(context), reports.get(0));
    }

    @Test
    public void purchaseWithoutItemIsReportedAsDefaultInWholeCents() throws Exception {
        PurchaseManager.registerPurchaseNetwork(new ApprelatedPurchaseNetwork(), context);
        // A null item is reported as "default". The expected 29 shows the cents are rounded rather
        // than truncated, since 0.29 * 100 as a double is 28.999999999999996.
        PurchaseManager.reportPurchase(context, null, 0.29);

        assertEquals("purchase " + PurchaseManager.getAdvertisingId(context) + " default 29", reports(1).get(0));
    }
}
