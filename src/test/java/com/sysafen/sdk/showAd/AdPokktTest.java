package com.sysafen.sdk.showAd;

import static org.junit.Assert.assertEquals;

import com.sysafen.sdk.AdsorbHost;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.pokkt.FGLPokktManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Pokkt's interstitial through the Adsorb start: its settings and "pokkt" in the mediation list. */
@RunWith(RobolectricTestRunner.class)
public class AdPokktTest {
    @Test
    public void showAdPlaysAPokktVideoAndReportsItDismissed() throws Exception {
        // a new launch of the app: the process-wide state it rests on starts afresh
        AdsorbHost.setStatic(FGLReceiver.class, "mRunning", false);
        AdsorbHost.setStatic(FGLPokktManager.class, "isInitialized", false);
        // Forces the mediation list to be fetched again when the host starts.
        CommandShowAdHandler.networkListDownloaded = false;
        AdsorbHost host = new AdsorbHost("fgl.supported_ad_networks", "pokkt",
                "fgl.pokkt.securityKey", "key", "fgl.pokkt.applicationId", "app");
        // Waits at most 200 x 25 ms, about 5 s, so that showAd sees pokkt in the list.
        for (int i = 0; i < 200 && CommandShowAdHandler.networkListDownloading; i++) {
            Thread.sleep(25);
        }
        host.command("showAd");

        host.event("onInterstitialAdDismissed");
        // Only the two outcomes are kept, so the ad must end dismissed exactly once and never
        // failed.
        assertEquals(Arrays.asList("onInterstitialAdDismissed"), host.types("onInterstitialAdDismissed", "onInterstitialAdFailed"));
        host.stop();
    }
}
