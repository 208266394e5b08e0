/*
 * Event carrying an integer count, which is zero until setCount is called.
 */
package com.obvavel.telephony.roamapp.event;

public class CounterEvent extends TextEvent {
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }


}
