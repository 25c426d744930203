/*
 * Stand-in for the Mediabrix SDK's event listener (com.mediabrix.android.api), which can't be had
 * here: the events the stand-in MediabrixAPI sends on the main thread, each naming its zone.
 */
package com.mediabrix.android.api;

public interface IAdEventsListener {
    void onStarted(String status);

    void onAdReady(String target);

    void onAdUnavailable(String target);

    void onAdRewardConfirmation(String target);

    void onAdClosed(String target);
}
