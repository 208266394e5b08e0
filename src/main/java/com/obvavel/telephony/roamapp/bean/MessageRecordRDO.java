/*
 * Carries MessageRecord entries read from the message_records key; the list stays null if the
 * reply omits it.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;
import com.obvavel.telephony.roamapp.db.model.MessageRecord;

import java.io.Serializable;
import java.util.List;

public class MessageRecordRDO implements Serializable {

    @SerializedName("message_records")
    public List<MessageRecord> messageRecords;
}
