/*
 * Carries call conversations from the call_records key along with the unread_number count, which
 * starts at 0 and stays 0 when the key is absent.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;
import com.obvavel.telephony.roamapp.db.model.CallConversation;

import java.io.Serializable;
import java.util.List;

public class CallConversationRDO implements Serializable {
    @SerializedName("call_records")
    public List<CallConversation> callRecords;

    @SerializedName("unread_number")
    public int unreadCount = 0;
}
