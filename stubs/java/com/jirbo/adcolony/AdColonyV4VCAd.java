/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony), which can't be had here: a plain ad network.
 * After configure every zone has a video ready; a show plays it at once and reports start, reward and
 * end on the main thread.
 */
package com.jirbo.adcolony;

import java.util.ArrayList;

public class AdColonyV4VCAd extends AdColonyAd
{
    final String zoneId;
    AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId)
    {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener)
    {
        this.listener = listener;
        return this;
    }

    /** Plays the zone's video if it was configured: started, the reward, then the end of the attempt. */
    public void show()
    {
        AdColony.main.post(new Runnable() {
            public void run() {
                shown = AdColony.zones.contains(zoneId);
                if (shown) {
                    if (listener != null) listener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                    // The reward always succeeds here; real AdColony can report a reward that
                    // failed.
                    for (AdColonyV4VCListener v4vc : new ArrayList<AdColonyV4VCListener>(AdColony.v4vcListeners))
                        v4vc.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
                }
                if (listener != null) listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
            }
        });
    }
}
