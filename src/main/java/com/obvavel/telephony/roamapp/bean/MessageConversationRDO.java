/*
 * Carries MessageConversation entries from the message_records key, the same key MessageRecordRDO
 * reads into a different element type.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;
import com.obvavel.telephony.roamapp.db.model.MessageConversation;

import java.io.Serializable;
import java.util.List;

public class MessageConversationRDO implements Serializable {
    @SerializedName("message_records")
    public List<MessageConversation> messageConversations;
}
