/*
 * Stand-in for the Vungle SDK's event listener (com.vungle.publisher), which can't be had here: the
 * events the stand-in VunglePub sends on the main thread. Each is a no-op by default, so a listener
 * implements the events it needs.
 */
package com.vungle.publisher;

public interface EventListener {
    default void onAdPlayableChanged(boolean isAdPlayable) {
    }

    default void onAdUnavailable(String reason) {
    }

    default void onAdStart() {
    }

    default void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
    }

    /** The older SDK's end event, which the Adsorb listeners implement. */
    default void onAdEnd(boolean wasCallToActionClicked) {
    }

    default void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
    }
}
