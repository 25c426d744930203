/*
 * Checks that showSpecialOffer, sent through AdsorbHost with no offer network to serve it, falls
 * back to an alert dialog that confirms the optinReward, with the reward text inside its message.
 */
package com.sysafen.sdk.specialoffer;

import static org.junit.Assert.assertEquals;

import com.sysafen.sdk.AdsorbHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The special offer job through the Adsorb start, with no special-offer network in the build. */
@RunWith(RobolectricTestRunner.class)
public class SpecialOfferManagerTest {

    @Test
    public void withoutAnOfferTheRewardIsConfirmedInTheSdksOwnDialog() throws Exception {
        AdsorbHost host = new AdsorbHost();
        // The optinReward string, 50 gems, shows up word for word in the dialog message checked
        // below.
        host.command("showSpecialOffer", "optinReward", "50 gems");

        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Reward granted!", dialog.getTitle());
        assertEquals("You have been granted 50 gems!", dialog.getMessage());
        host.stop();
    }
}
