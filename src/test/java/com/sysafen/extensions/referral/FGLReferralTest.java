/*
 * Writes the install-tracking flag into the app's meta-data and sends the store's INSTALL_REFERRER
 * broadcast. It then drains the main looper so the receiver runs, and reads the referrer saved in
 * the gaInstallData preferences. The untracked case runs first, while those preferences are still
 * empty, so its null result can only mean nothing was written.
 */
package com.sysafen.extensions.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer broadcast, as the store sends it, handed on to Google Analytics when the app asks. */
@RunWith(RobolectricTestRunner.class)
public class FGLReferralTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String referrerAfter(boolean trackInstalls, String referrer) {
        Bundle meta = new Bundle();
        meta.putBoolean("com.sysafen.track.ga.installs", trackInstalls);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Robolectric delivers the broadcast on the main looper, so the receiver has run, and the
        // preference can be read, only after idle().
        shadowOf(Looper.getMainLooper()).idle();
        return app.getSharedPreferences("gaInstallData", Context.MODE_PRIVATE).getString("referrer", null);
    }

    @Test
    public void installReferrerReachesGoogleAnalyticsOnlyWhenTracked() {
        assertEquals(null, referrerAfter(false, "utm_source=untracked"));
        assertEquals("utm_source=tracked", referrerAfter(true, "utm_source=tracked"));
    }
}
