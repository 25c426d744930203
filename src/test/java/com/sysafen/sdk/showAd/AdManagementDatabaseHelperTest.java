package com.sysafen.sdk.showAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagementDatabaseHelperTest {

    private static AdManagementObject ad(String network, int weight) {
        AdManagementObject ad = new AdManagementObject();
        ad.setAdNetwork(network);
        ad.setWeight(weight);
        return ad;
    }

    private static List<String> stored(AdManagementDatabaseHelper helper) {
        List<String> rows = new ArrayList<String>();
        AdManagementDatabaseHelper.AdManagementDatabaseCursor cursor = helper.queryAdNetworks();
        assertNull(cursor.getAdNetwork());
        while (cursor.moveToNext()) {
            rows.add(cursor.getAdNetwork().toString());
        }
        assertNull(cursor.getAdNetwork());
        cursor.close();
        return rows;
    }

    /** A second helper (the AsyncTask's) sees what the first wrote, and a wipe leaves none. */
    @Test
    public void storesWipesAndRereadsTheList() {
        AdManagementDatabaseHelper writer = new AdManagementDatabaseHelper(RuntimeEnvironment.getApplication());
        AdManagementDatabaseHelper reader = new AdManagementDatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(0, stored(reader).size());

        writer.insertAdNetwork(ad("applovin", 3));
        writer.insertAdNetwork(ad("it's; drop table ad_networks", 1));
        assertEquals("[applovin(3), it's; drop table ad_networks(1)]", stored(reader).toString());

        writer.deleteAdNetworks();
        writer.insertAdNetwork(ad("unity", 2));
        assertEquals("[unity(2)]", stored(reader).toString());
        writer.close();
        reader.close();
    }
}
