/*
 * Stand-in for the Vungle SDK's ad settings (com.vungle.publisher), which can't be had here: the
 * settings the callers give; the stand-in's ads play the same whatever they are.
 */
package com.vungle.publisher;

public class AdConfig {
    public void setIncentivized(boolean incentivized) {
    }

    public void setSoundEnabled(boolean soundEnabled) {
    }

    public void setPlacement(String placement) {
    }
}
