/*
 * Mutable label holder, not an event; the label is null until setLabel.
 */
package com.obvavel.telephony.roamapp.event;

public class LabelHolder {

    private String label;

    public LabelHolder() {

    }

    public void setLabel(String label) {
        this.label = label;
    }

}
