/*
 * Carries a list of CallRecord entries read from the call_records key; the list stays null when
 * that key is absent.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;
import com.obvavel.telephony.roamapp.db.model.CallRecord;

import java.io.Serializable;
import java.util.List;

public class CallRecordRDO implements Serializable {
    @SerializedName("call_records")
    public List<CallRecord> callRecords;
}
