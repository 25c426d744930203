/*
 * Tests that an INSTALL_REFERRER broadcast is stored in the referral preferences file. The
 * referrer is URL-decoded and kept raw, and it is split at '&' into pairs that are cut at their
 * first '='; a key with no '=' is stored as "true". The tag takes utm_source, or the whole
 * referrer when it has no pairs.
 */
package com.sysafen.enhance.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences sendReferrer(String referrer) {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        return context.getSharedPreferences("com.sysafen.enhance.referral", Context.MODE_PRIVATE);
    }

    @Test
    public void playReferrerIsDecodedAndSplitIntoItsFile() {
        // Decoded, this is utm_source=google&utm_campaign=a=b&debug; its three pairs plus tag and
        // raw_referrer make the five entries counted below.
        SharedPreferences prefs = sendReferrer("utm_source%3Dgoogle%26utm_campaign%3Da%3Db%26debug");

        assertEquals("google", prefs.getString("tag", null));
        assertEquals("google", prefs.getString("utm_source", null));
        assertEquals("a=b", prefs.getString("utm_campaign", null));
        assertEquals("true", prefs.getString("debug", null));
        assertEquals("utm_source=google&utm_campaign=a=b&debug", prefs.getString("raw_referrer", null));
        assertEquals(5, ReferralReceiver.retrieveReferral(context).size());
    }

    @Test
    public void plainReferrerBecomesTheTagAndAnEmptyOneKeepsIt() {
        // The plain referrer becomes the tag, and the empty one sent after it leaves both tag and
        // raw_referrer as they were.
        sendReferrer("friend42");
        SharedPreferences prefs = sendReferrer("");

        assertEquals("friend42", prefs.getString("tag", null));
        assertEquals("friend42", prefs.getString("raw_referrer", null));
    }
}
