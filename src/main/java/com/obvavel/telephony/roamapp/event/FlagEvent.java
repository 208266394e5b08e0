/*
 * Event carrying one enabled flag, fixed at construction because there is no setter.
 */
package com.obvavel.telephony.roamapp.event;

public class FlagEvent extends TextEvent {
    /**
     * 是否使能
     */
    private boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
