/*
 * Event carrying a label string, set only through the constructor.
 */
package com.obvavel.telephony.roamapp.event;

public class LabelEvent extends TextEvent {
    private String label;

    public LabelEvent(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
