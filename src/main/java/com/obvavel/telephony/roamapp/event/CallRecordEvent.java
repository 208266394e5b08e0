/*
 * Wraps one CallRecord in an event; the inherited text stays unset because the no-argument
 * TextEvent constructor runs.
 */
package com.obvavel.telephony.roamapp.event;

import com.obvavel.telephony.roamapp.db.model.CallRecord;

public class CallRecordEvent extends TextEvent {
    public CallRecord record;

    public CallRecordEvent(CallRecord record) {
        super();
        this.record = record;
    }

    public CallRecord getRecord() {
        return record;
    }


}
