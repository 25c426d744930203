/*
 * Stand-in for the Vungle SDK's ad settings (com.vungle.publisher), which can't be had here: it keeps
 * what it is given.
 */
package com.vungle.publisher;

public class AdConfig {
    boolean incentivized;
    boolean soundEnabled;
    String placement;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
