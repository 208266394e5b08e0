/*
 * Stores and reads the signed-in user's call history, SMS history, phone blacklist and a
 * phone-to-location cache in ObjectBox. Calls and messages are kept at two levels: detail rows
 * (CallRecord, MessageRecord) and one summary row per peer phone (CallConversation,
 * MessageConversation) that mirrors that phone's newest item. Local calls and messages update both
 * levels. Server lists are merged through the save methods, and the getLatest…ServerId methods
 * report the highest server id already stored. Deleting soft-flags detail rows, then removes or
 * rebuilds the summaries. Most methods read the user id from SessionManager; when it is empty,
 * reads return empty or 0 and writes do nothing.
 */
package com.obvavel.telephony.roamapp.db;

import android.text.TextUtils;

import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.db.model.Blacklist;
import com.obvavel.telephony.roamapp.db.model.Blacklist_;
import com.obvavel.telephony.roamapp.db.model.CallConversation;
import com.obvavel.telephony.roamapp.db.model.CallConversation_;
import com.obvavel.telephony.roamapp.db.model.CallRecord;
import com.obvavel.telephony.roamapp.db.model.CallRecord_;
import com.obvavel.telephony.roamapp.db.model.MessageConversation;
import com.obvavel.telephony.roamapp.db.model.MessageConversation_;
import com.obvavel.telephony.roamapp.db.model.MessageRecord;
import com.obvavel.telephony.roamapp.db.model.MessageRecord_;
import com.obvavel.telephony.roamapp.db.model.PhoneLocation;
import com.obvavel.telephony.roamapp.db.model.PhoneLocation_;
import com.obvavel.telephony.roamapp.util.SipUris;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneChatMessage;

/**
 * Process-wide singleton holding one Box per entity type; methods keep no state between calls
 * other than these boxes.
 */
public class CommunicationDao {

    /**
     * volatile is what makes the double-checked locking in getInstance correct, so another thread
     * never sees a half-built instance.
     */
    private static volatile CommunicationDao instance;

    private Box<CallConversation> callConversationBox;
    private Box<CallRecord> callRecordBox;
    private Box<MessageConversation> messageConversationBox;
    private Box<MessageRecord> messageRecordBox;
    private Box<Blacklist> blacklistBox;
    private Box<PhoneLocation> phoneLocationBox;

    /**
     * Needs RoamApplication.boxStore to be open before the first getInstance call, because the
     * boxes are bound here only once.
     */
    private CommunicationDao() {
        callConversationBox = RoamApplication.boxStore.boxFor(CallConversation.class);
        callRecordBox = RoamApplication.boxStore.boxFor(CallRecord.class);
        messageConversationBox = RoamApplication.boxStore.boxFor(MessageConversation.class);
        messageRecordBox = RoamApplication.boxStore.boxFor(MessageRecord.class);
        blacklistBox = RoamApplication.boxStore.boxFor(Blacklist.class);
        phoneLocationBox = RoamApplication.boxStore.boxFor(PhoneLocation.class);
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
     * check inside the lock stops two threads from each building an instance.
     */
    public static CommunicationDao getInstance() {
        if (instance == null) {
            synchronized (CommunicationDao.class) {
                if (instance == null) {
                    instance = new CommunicationDao();
                }
            }
        }

        return instance;
    }

    /**
     * 获取当前用户所有分组后的通话记录汇总
     *
     * @param missed 是否为未接通话
     */
    public List<CallConversation> getCallConversations(boolean missed) {
        // Stays an empty mutable list when no user is signed in.
        List<CallConversation> conversations = new ArrayList<>();

        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            // Missed and regular summaries are separate rows for the same phone, picked by
            // isMissed, and are ordered newest first by timestamp.
            conversations = callConversationBox.query().equal(CallConversation_.userId, userId).and()
                    .equal(CallConversation_.isMissed, missed).orderDesc(CallConversation_.timestamp)
                    .build().find();

            if (!conversations.isEmpty()) {
                List<String> phones = getBlacklistPhones();

                // Blacklisted phones are dropped in memory after the query; the surviving rows
                // keep their timestamp order.
                if (!phones.isEmpty()) {
                    List<CallConversation> list = new ArrayList<>();
                    for (CallConversation conversation : conversations) {
                        if (!phones.contains(conversation.getPhone())) {
                            list.add(conversation);
                        }
                    }
                    conversations = list;
                }
            }
        }

        return conversations;
    }

    /**
     * 获取当前用户通话最新服务器ID
     *
     * @param missed 是否为未接通话
     */
    public long getLatestCallServerId(boolean missed) {
        String userId = SessionManager.getInstance().getUserId();

        if (!TextUtils.isEmpty(userId)) {
            // Sorting by serverId descending and taking the first row gives the largest server id
            // for this user and list type; 0 is returned when there is no such row or no user.
            CallConversation conversation =
                    callConversationBox.query().equal(CallConversation_.userId, userId).and()
                            .equal(CallConversation_.isMissed, missed)
                            .orderDesc(CallConversation_.serverId).build().findFirst();
            if (conversation != null) {
                return conversation.getServerId();
            }
        }

        return 0L;
    }

    /**
     * 获取当前用户所有的通话记录
     *
     * @param phone  手机号
     * @param missed 是否为未接通话
     */
    public List<CallRecord> getCallRecords(String phone, boolean missed) {
        List<CallRecord> records = new ArrayList<>();

        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(phone)) {
            // Soft-deleted rows are left out, so records removed through deleteCallRecords no
            // longer appear here.
            QueryBuilder<CallRecord> builder = callRecordBox.query().equal(CallRecord_.phone, phone).and()
                    .equal(CallRecord_.userId, userId).and()
                    .equal(CallRecord_.deleted, false);

            // Status 2 is the code that recordCall and saveCallRecord give to an unanswered
            // incoming call, so this narrows the list to missed calls.
            if (missed) {
                // 未接通话
                builder.and().equal(CallRecord_.status, 2L);
            }

            records = builder.orderDesc(CallRecord_.timestamp).build().find();
        }

        return records;
    }

    /**
     * 获取当前用户某个电话号码最新服务器ID
     *
     * @param phone 电话号码
     */
    public long getCallRecordServerId(String phone) {
        String userId = SessionManager.getInstance().getUserId();

        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(phone)) {
            // Unlike getCallRecords, this query does not filter on deleted, so soft-deleted rows
            // still count toward the highest server id.
            CallRecord record = callRecordBox.query().equal(CallRecord_.phone, phone).and()
                    .equal(CallRecord_.userId, userId)
                    .orderDesc(CallRecord_.serverId).build().findFirst();
            if (record != null) {
                return record.getServerId();
            }
        }

        return 0L;
    }

    /**
     * 记录一次通话
     *
     * @param call 通话
     */
    public CallRecord recordCall(LinphoneCall call) {
        // Returns null without writing anything when call is null or no user is signed in.
        CallRecord record = null;

        String userId = SessionManager.getInstance().getUserId();
        if (call != null && !TextUtils.isEmpty(userId)) {
            LinphoneCallLog callLog = call.getCallLog();
            String from = callLog.getFrom().asString();
            String to = callLog.getTo().asString();
            // true means outgoing; the same flag is stored as the direction of the record and of
            // the summaries.
            boolean direction = call.getDirection() == CallDirection.Outgoing;
            String phone, selfPhone;
            // For an outgoing call the peer and own numbers both come from the To URI; for an
            // incoming call the peer comes from From/To resolution and the own number from To.
            if (direction) {
                phone = SipUris.parseToParam(to);
                selfPhone = SipUris.extractSipUser(to);
            } else {
                phone = SipUris.resolveParam(from, to, "from");
                selfPhone = SipUris.parseToParam(to);
            }
            String callId = callLog.getCallId();
            // A random UUID replaces an empty Call-ID so the record always has a callId, which
            // saveCallRecord and the summaries use to match rows.
            if (TextUtils.isEmpty(callId)) {
                callId = UUID.randomUUID().toString();
            }
            int status = callLog.getStatus().toInt();
            long timestamp = callLog.getTimestamp();
            // Only status 0 keeps the log's duration; for example, a call with status 2 is stored
            // with duration 0.
            int duration = status == 0 ? callLog.getCallDuration() : 0; // 不是接通通话，时长归零
            Object data = call.getUserData();
            String userData = data == null ? null : data.toString();

            // 保存通话记录
            record = new CallRecord(0, callId, phone, selfPhone, direction, status, timestamp, duration, userData, userId, false, 0);
            callRecordBox.put(record);

            // 获取通话记录指定条件下的最新记录
            CallConversation conversation = callConversationBox.query().equal(CallConversation_.phone, phone).and()
                    .equal(CallConversation_.userId, userId).and() // 指定当前登录用户
                    .equal(CallConversation_.isMissed, false)
                    .build().findFirst();
            if (conversation == null) {
                // The first call with this phone creates the summary; later calls overwrite it in
                // place, so there is one regular summary per phone and user.
                conversation = new CallConversation(0, callId, phone, selfPhone, direction, status, timestamp, duration, false, userId, 0);
            } else {
                conversation.setCallId(callId);
                conversation.setSelfPhone(selfPhone);
                conversation.setDirection(direction);
                conversation.setStatus(status);
                conversation.setTimestamp(timestamp);
                conversation.setDuration(duration);
                // The server id is cleared because the summary now describes a local call that the
                // server has not assigned an id to.
                conversation.setServerId(0L);
            }
            // 保存或更新
            callConversationBox.put(conversation);

            // A status-2 call also refreshes the missed summary. An existing missed summary only
            // takes the new callId, own phone and timestamp, so its direction, status and duration
            // stay as first stored.
            if (status == 2) {
                // 保存或更新未接通话
                CallConversation missedConversation = callConversationBox.query().equal(CallConversation_.phone, phone).and()
                        .equal(CallConversation_.userId, userId).and() // 指定当前登录用户
                        .equal(CallConversation_.isMissed, true)
                        .build().findFirst();
                if (missedConversation == null) {
                    missedConversation = new CallConversation(0, callId, phone, selfPhone, direction, status, timestamp, duration, true, userId, 0);
                } else {
                    missedConversation.setCallId(callId);
                    missedConversation.setSelfPhone(selfPhone);
                    missedConversation.setTimestamp(timestamp);
                    missedConversation.setServerId(0L);
                }
                // 保存或更新
                callConversationBox.put(missedConversation);
            }
        }

        return record;
    }

    /**
     * 保存一条通话（单独）
     *
     * @param conversation 通话
     * @param missed       是否为未接通话
     */
    public void saveCallConversation(CallConversation conversation, boolean missed) {
        // Does nothing when conversation is null or no user is signed in.
        String userId = SessionManager.getInstance().getUserId();
        if (conversation != null && !TextUtils.isEmpty(userId)) {
            // Every entry in the missed list is handled as incoming.
            if (missed) {
                conversation.setDirection(false);
            }
            // The peer number is the callee for outgoing calls and the caller for incoming ones;
            // it is the key used for the summary lookup below.
            conversation.setPhone(conversation.isDirection() ? conversation.getCallee() : conversation.getCaller());
            // 获取通话技记录指定条件下的最新记录
            CallConversation cache = callConversationBox.query().equal(CallConversation_.phone, conversation.getPhone()).and()
                    .equal(CallConversation_.userId, userId).and() // 指定当前登录用户
                    .equal(CallConversation_.isMissed, missed)
                    .build().findFirst();
            if (cache == null) {
                // The own number is the roamBoxPhone for outgoing calls and the callee for
                // incoming ones.
                conversation.setSelfPhone(conversation.isDirection() ? conversation.getRoamBoxPhone() : conversation.getCallee());
                // SIP codes are mapped to local statuses. Any 2xx code becomes 0 and keeps its
                // duration. Anything else gets duration 0, then status 1 if outgoing, 3 if
                // incoming with code 603, or 2 otherwise. For example, incoming "486" becomes
                // status 2 and incoming "603" becomes status 3.
                if (conversation.getSipCode().startsWith("2")) {
                    conversation.setStatus(0);
                } else {
                    conversation.setDuration(0);
                    if (conversation.isDirection()) {
                        conversation.setStatus(1);
                    } else if (conversation.getSipCode().equals("603")) {
                        conversation.setStatus(3);
                    } else {
                        conversation.setStatus(2);
                    }
                }
                conversation.setMissed(missed);
                conversation.setUserId(userId);
                callConversationBox.put(conversation);
            } else {
                // 相同的则忽略，否则to判短
                if (cache.getCallId().equals(conversation.getCallId())) {
                    // 仅当服务器ID为空时才更新
                    if (cache.getServerId() == 0) {
                        // The same callId means this is the server copy of the call the summary
                        // already shows, for example one stored by recordCall. Only a zero server
                        // id is filled in, so an id that is already set is never overwritten.
                        cache.setServerId(conversation.getServerId());
                        callConversationBox.put(cache);
                    }
                } else if (conversation.getTimestamp() > cache.getTimestamp()) {
                    // A different call replaces the summary only when it is newer. For example,
                    // with a cached timestamp of 1000, an entry at 900 is ignored and one at 1200
                    // is copied in, so the newest call wins whatever the input order.
                    cache.setCallId(conversation.getCallId());
                    cache.setSelfPhone(conversation.isDirection() ? conversation.getRoamBoxPhone() : conversation.getCallee());
                    cache.setDirection(conversation.isDirection());
                    if (conversation.getSipCode().startsWith("2")) {
                        cache.setStatus(0);
                        cache.setDuration(conversation.getDuration());
                    } else {
                        cache.setDuration(0);
                        // cache's direction was just copied from conversation, so this branch
                        // applies the same rule as the new-row case.
                        if (cache.isDirection()) {
                            cache.setStatus(1);
                        } else if (conversation.getSipCode().equals("603")) {
                            cache.setStatus(3);
                        } else {
                            cache.setStatus(2);
                        }
                    }
                    cache.setTimestamp(conversation.getTimestamp());
                    cache.setServerId(conversation.getServerId());
                    callConversationBox.put(cache);
                }
            }
        }
    }

    /**
     * 保存多条通话
     *
     * @param conversations 通话
     * @param missed        是否为未接通话
     */
    public void saveCallConversations(List<CallConversation> conversations, boolean missed) {
        // Entries are merged one by one; each entry goes through the null and timestamp checks of
        // saveCallConversation.
        if (conversations != null && !conversations.isEmpty()) {
            for (CallConversation conversation : conversations) {
                saveCallConversation(conversation, missed);
            }
        }
    }

    /**
     * 保存一条的通话记录
     *
     * @param record 通话
     */
    public void saveCallRecord(CallRecord record) {
        // Does nothing when record is null or no user is signed in; unlike recordCall, summaries
        // are not touched here.
        String userId = SessionManager.getInstance().getUserId();
        if (record != null && !TextUtils.isEmpty(userId)) {
            // 查找通话
            CallRecord cache = callRecordBox.query().equal(CallRecord_.callId, record.getCallId()).build().findFirst();
            if (cache == null) {
                // A server record owned by a different user id is treated as incoming for the
                // current user.
                if (!userId.equals(record.getUserId())) {
                    record.setDirection(false);
                }
                // Peer number, own number and status follow the same rules as in
                // saveCallConversation.
                record.setPhone(record.isDirection() ? record.getCallee() : record.getCaller());
                record.setSelfPhone(record.isDirection() ? record.getRoamBoxPhone() : record.getCallee());
                if (record.getSipCode().startsWith("2")) {
                    record.setStatus(0);
                } else {
                    record.setDuration(0);
                    if (record.isDirection()) {
                        record.setStatus(1);
                    } else if (record.getSipCode().equals("603")) {
                        record.setStatus(3);
                    } else {
                        record.setStatus(2);
                    }
                }
                // After saving, the row belongs to the signed-in user, so the user-scoped queries
                // find it.
                record.setUserId(userId);
                callRecordBox.put(record);
            } else {
                // An existing row only takes the server id, and it is overwritten even when it is
                // already non-zero.
                cache.setServerId(record.getServerId());
                callRecordBox.put(cache);
            }
        }
    }

    /**
     * 保存多条通话记录
     *
     * @param records 通话
     */
    public void saveCallRecords(List<CallRecord> records) {
        // Each record is merged separately; null entries are skipped by saveCallRecord.
        if (records != null && !records.isEmpty()) {
            for (CallRecord record : records) {
                saveCallRecord(record);
            }
        }
    }

    /**
     * 删除多个号码通话记录
     *
     * @param phones 手机号
     * @param missed 是否为未接通话
     */
    public void deleteCallRecords(List<String> phones, boolean missed) {
        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId) && phones != null && !phones.isEmpty()) {
            // The list is converted to an array because QueryBuilder.in takes an array.
            String[] phoneArray = phones.toArray(new String[phones.size()]);

            // Matching records are only flagged deleted, not removed, so they still count toward
            // getCallRecordServerId.
            QueryBuilder<CallRecord> builder = callRecordBox.query().in(CallRecord_.phone, phoneArray).and()
                    .equal(CallRecord_.userId, userId).and()
                    .equal(CallRecord_.deleted, false);

            if (missed) {
                // 未接通话
                builder.and().equal(CallRecord_.status, 2L);
            }

            List<CallRecord> records = builder.build().find();

            if (!records.isEmpty()) {
                // 清除通话记录
                for (CallRecord record : records) {
                    record.setDeleted(true);
                }
                // Writes all flagged rows back in one batch put.
                callRecordBox.put(records);
            }

            // For the missed list, missed summaries are removed outright. Then each regular
            // summary for these phones whose status is 2 is rebuilt from the newest undeleted
            // record, whatever its status, or removed if none is left.
            if (missed) {
                // 清除未接通话
                callConversationBox.query().in(CallConversation_.phone, phoneArray).and()
                        .equal(CallConversation_.userId, userId).and() // 指定当前登录用户
                        .equal(CallConversation_.isMissed, true)
                        .build().remove();

                // 清除通话记录中的未接通话
                List<CallConversation> callConversations = callConversationBox.query().in(CallConversation_.phone, phoneArray).and()
                        .equal(CallConversation_.userId, userId).and() // 指定当前登录用户
                        .equal(CallConversation_.isMissed, false)
                        .and().equal(CallConversation_.status, 2L)
                        .build().find();
                if (!callConversations.isEmpty()) {
                    for (CallConversation conversation : callConversations) {
                        // Example: if a phone's last call was missed and an earlier one answered,
                        // deleting its missed calls soft-deletes the missed record, and the
                        // summary is rebuilt from the answered call.
                        CallRecord record = callRecordBox.query().equal(CallRecord_.phone, conversation.getPhone())
                                .and().equal(CallRecord_.userId, userId)
                                .and().equal(CallRecord_.deleted, false)
                                .orderDesc(CallRecord_.timestamp).build()
                                .findFirst();

                        if (record == null) {
                            callConversationBox.remove(conversation);
                        } else {
                            conversation.setCallId(record.getCallId());
                            conversation.setSelfPhone(record.getSelfPhone());
                            conversation.setDirection(record.isDirection());
                            conversation.setStatus(record.getStatus());
                            conversation.setTimestamp(record.getTimestamp());
                            conversation.setDuration(record.getDuration());
                            conversation.setServerId(record.getServerId());

                            callConversationBox.put(conversation);
                        }
                    }
                }
            } else {
                // When clearing the full list, every summary for these phones is removed,
                // including missed ones, because isMissed is not filtered.
                callConversationBox.query().in(CallConversation_.phone, phoneArray).and()
                        .equal(CallConversation_.userId, userId)
                        .build().remove();
            }
        }
    }

    /**
     * 获取当前用户所有分组后的短信记录汇总
     */
    public List<MessageConversation> getMessageConversations() {
        // Same flow as getCallConversations, but messages have a single summary per phone with no
        // missed split.
        List<MessageConversation> conversations = new ArrayList<>();

        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            conversations = messageConversationBox.query().equal(MessageConversation_.userId, userId)
                    .orderDesc(MessageConversation_.timestamp)
                    .build().find();
            if (!conversations.isEmpty()) {
                List<String> phones = getBlacklistPhones();
                if (!phones.isEmpty()) {
                    List<MessageConversation> list = new ArrayList<>();
                    for (MessageConversation conversation : conversations) {
                        if (!phones.contains(conversation.getPhone())) {
                            list.add(conversation);
                        }
                    }
                    conversations = list;
                }
            }
        }

        return conversations;

    }

    /**
     * 获取当前用户通最新短信服务器ID
     */
    public long getLatestMessageServerId() {
        String userId = SessionManager.getInstance().getUserId();

        if (!TextUtils.isEmpty(userId)) {
            // Highest server id among this user's message summaries, or 0 when none exist or no
            // user is signed in.
            MessageConversation conversation =
                    messageConversationBox.query().equal(MessageConversation_.userId, userId)
                            .orderDesc(MessageConversation_.serverId).build().findFirst();
            if (conversation != null) {
                return conversation.getServerId();
            }
        }

        return 0L;
    }

    /**
     * 获取当前用户所有的短信记录
     *
     * @param phone     手机号
     * @param timestamp 之前的时间
     * @param size      取的条数
     */
    public List<MessageRecord> getMessageRecords(String phone, long timestamp, long size) {
        // Returns an empty list when no user is signed in or phone is empty.
        List<MessageRecord> records = new ArrayList<>();

        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(phone)) {
            QueryBuilder<MessageRecord> builder = messageRecordBox.query().equal(MessageRecord_.phone, phone).and()
                    .equal(MessageRecord_.userId, userId).and()
                    .equal(MessageRecord_.deleted, false);

            // Paging works backwards in time. timestamp > 0 keeps only strictly older messages,
            // size > 0 caps the count at the newest size rows, and the list is reversed to oldest
            // first. Example: with times 1..100, timestamp 51 and size 20 give 31..50; the next
            // page passes 31.
            if (timestamp > 0) {
                builder.and().less(MessageRecord_.timestamp, timestamp);
            }

            if (size > 0) {
                records = builder.orderDesc(MessageRecord_.timestamp).build().find(0, size);
            } else {
                records = builder.orderDesc(MessageRecord_.timestamp).build().find();
            }

            Collections.reverse(records);
        }

        return records;
    }

    /**
     * 根据关键词查询短信
     *
     * @param keyword 关键词
     */
    public List<MessageConversation> searchMessageConversations(String keyword) {
        // Returns an empty list when no user is signed in or keyword is empty.
        String userId = SessionManager.getInstance().getUserId();
        List<MessageConversation> conversations = new ArrayList<>();

        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(keyword)) {
            // Matches keyword inside the message text across this user's undeleted messages,
            // newest first.
            List<MessageRecord> records = messageRecordBox.query().equal(MessageRecord_.userId, userId).and()
                    .equal(MessageRecord_.deleted, false).and()
                    .contains(MessageRecord_.message, keyword)
                    .orderDesc(MessageRecord_.timestamp).build().find();

            if (!records.isEmpty()) {
                // 过滤黑名单
                List<String> blacklist = getBlacklistPhones();
                List<String> added = new ArrayList<>();
                // Keeps only the newest matching message per phone and skips blacklisted phones.
                // The summaries are built in memory from those messages and are not saved.
                for (MessageRecord record : records) {
                    String phone = record.getPhone();
                    if (!added.contains(phone) && !blacklist.contains(phone)) {
                        MessageConversation conversation = new MessageConversation(record);
                        conversations.add(conversation);
                        added.add(phone);
                    }
                }
            }
        }

        return conversations;
    }

    /**
     * 记录一条短信
     *
     * @param message 短信
     */
    public MessageRecord recordMessage(LinphoneChatMessage message) {
        // Returns null when message is null.
        MessageRecord record = null;

        if (message != null) {
            String from = message.getFrom().asString();
            String to = message.getTo().asString();
            String callId = message.getCustomHeader("Call-ID");
            // The message is stored as incoming (direction false) with state 2 and server id 0.
            // The user id is not checked here, so it is stored even when empty.
            String phone = SipUris.resolveToTarget(from, to);
            String selfPhone = SipUris.parseToParam(to);
            String text = message.getText();
            long timestamp = message.getTime();
            String userId = SessionManager.getInstance().getUserId();

            // 创建短信记录
            record = new MessageRecord(0, callId, phone, selfPhone, false, text, 2, timestamp, userId, false, 0);
            // 保存
            saveMessageRecord(record);
        }

        return record;
    }

    /**
     * Sets the send state (1 sending, 2 sent, 3 failed) of the message with callId; false if there is none.
     */
    public boolean updateMessageState(String callId, int state) {
        // The callId match is not limited to the current user; the first matching row is updated.
        MessageRecord record = messageRecordBox.query().equal(MessageRecord_.callId, callId).build().findFirst();
        if (record != null) {
            record.setState(state);
            messageRecordBox.put(record);
        }
        return record != null;
    }

    /**
     * 保存一条本地短信
     *
     * @param record 短信记录
     */
    public void saveMessageRecord(MessageRecord record) {
        // Does nothing when record is null.
        if (record != null) {
            // 保存短信
            messageRecordBox.put(record);
            // 获取短信记录指定条件下的最新记录
            MessageConversation conversation = messageConversationBox.query().equal(MessageConversation_.phone, record.getPhone()).and()
                    .equal(MessageConversation_.userId, record.getUserId())
                    .build().findFirst();
            if (conversation == null) {
                // A new summary is built straight from the record.
                conversation = new MessageConversation(record);
            } else {
                conversation.setCallId(record.getCallId());
                conversation.setSelfPhone(record.getSelfPhone());
                conversation.setDirection(record.isDirection());
                conversation.setMessage(record.getMessage());
                conversation.setTimestamp(record.getTimestamp());
                // Only incoming messages raise the unread count; for example, 2 becomes 3.
                // Outgoing messages update the text and time but leave the count as it is.
                if (!record.isDirection()) {
                    // 接收的短信：未读数+1
                    conversation.setUnreadCount(conversation.getUnreadCount() + 1);
                }
                // The server id is copied as is, so a local record with server id 0 clears the
                // summary's id.
                conversation.setServerId(record.getServerId());
            }
            // 保存或更新
            messageConversationBox.put(conversation);
        }
    }

    /**
     * 保存一条短信
     *
     * @param conversation 短信记录
     */
    public void saveMessageConversation(MessageConversation conversation) {
        // Does nothing when conversation is null or no user is signed in.
        String userId = SessionManager.getInstance().getUserId();
        if (conversation != null && !TextUtils.isEmpty(userId)) {
            // The peer number is the callee for outgoing messages and the caller for incoming
            // ones.
            conversation.setPhone(conversation.isDirection() ? conversation.getCallee() : conversation.getCaller());
            // Entries whose peer number is "ucmsg" are never stored.
            if (!conversation.getPhone().equals("ucmsg")) {
                // 获取短信记录指定条件下的最新记录
                MessageConversation cache = messageConversationBox.query().equal(MessageConversation_.phone, conversation.getPhone()).and()
                        .equal(MessageConversation_.userId, userId)
                        .build().findFirst();
                if (cache == null) {
                    // The own number is the roamBoxPhone when outgoing, otherwise the callee. The
                    // unread count and state are left as received.
                    conversation.setSelfPhone(conversation.isDirection() ? conversation.getRoamBoxPhone() : conversation.getCallee());
                    conversation.setUserId(userId);
                    // 保存
                    messageConversationBox.put(conversation);
                } else {
                    // 相同的则忽略，否则to判短
                    if (conversation.getCallId().equals(cache.getCallId())) {
                        // 仅当服务器ID为空时才更新
                        if (cache.getServerId() == 0) {
                            // The same callId means the summary already shows this message, so
                            // only a zero server id is filled in.
                            cache.setServerId(conversation.getServerId());
                            messageConversationBox.put(cache);
                        }
                    } else if (conversation.getTimestamp() > cache.getTimestamp()) {
                        // A different message replaces the summary only if it is newer; older
                        // entries are ignored, so the newest message wins whatever the input
                        // order.
                        cache.setCallId(conversation.getCallId());
                        cache.setSelfPhone(conversation.isDirection() ? conversation.getRoamBoxPhone() : conversation.getCallee());
                        cache.setDirection(conversation.isDirection());
                        cache.setMessage(conversation.getMessage());
                        cache.setTimestamp(conversation.getTimestamp());
                        cache.setServerId(conversation.getServerId());
                        // 保存
                        messageConversationBox.put(cache);
                    }
                }
            }
        }
    }

    /**
     * 保存多条短信
     *
     * @param conversations 短信列表
     */
    public void saveMessageConversations(List<MessageConversation> conversations) {
        // Each entry is merged separately; nulls and "ucmsg" entries are skipped inside
        // saveMessageConversation.
        if (conversations != null && !conversations.isEmpty()) {
            for (MessageConversation conversation : conversations) {
                saveMessageConversation(conversation);
            }
        }
    }

    /**
     * 保存一条服务器端的短信记录
     *
     * @param record 短信记录
     */
    public void saveRemoteMessageRecord(MessageRecord record) {
        // Does nothing when record is null or no user is signed in; summaries are not updated
        // here.
        String userId = SessionManager.getInstance().getUserId();
        if (record != null && !TextUtils.isEmpty(userId)) {
            // 查找短信通话
            MessageRecord cache = messageRecordBox.query().equal(MessageRecord_.callId, record.getCallId()).build().findFirst();
            if (cache == null) {
                // A server message owned by a different user id is treated as incoming for the
                // current user.
                if (!userId.equals(record.getUserId())) {
                    record.setDirection(false);
                }
                // Outgoing messages get state 2 on a 2xx SIP code, otherwise 3. Incoming messages
                // always get state 2.
                if (record.isDirection()) {
                    record.setPhone(record.getCallee());
                    record.setSelfPhone(record.getRoamBoxPhone());
                    record.setState(record.getSipCode().startsWith("2") ? 2 : 3);
                } else {
                    record.setPhone(record.getCaller());
                    record.setSelfPhone(record.getCallee());
                    record.setState(2);
                }
                record.setUserId(userId);

                messageRecordBox.put(record);
            } else {
                // An existing row only takes the server id, and it is overwritten even when it is
                // already set.
                cache.setServerId(record.getServerId());

                messageRecordBox.put(cache);
            }
        }
    }

    /**
     * 保存多条服务器端短信记录
     *
     * @param records 短信
     */
    public void saveRemoteMessageRecords(List<MessageRecord> records) {
        // Each record is merged separately; null entries are skipped by saveRemoteMessageRecord.
        if (records != null && !records.isEmpty()) {
            for (MessageRecord record : records) {
                saveRemoteMessageRecord(record);
            }
        }
    }

    /**
     * 删除多个号码短信记录
     *
     * @param phones 手机号
     */
    public void deleteMessageRecords(List<String> phones) {
        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId) && phones != null && !phones.isEmpty()) {
            // Messages are soft-deleted, while their summaries are removed outright, unread counts
            // included.
            String[] phoneArray = phones.toArray(new String[phones.size()]);
            // 清除短信记录
            List<MessageRecord> records = messageRecordBox.query().in(MessageRecord_.phone, phoneArray).and()
                    .equal(MessageRecord_.userId, userId).and()
                    .equal(MessageRecord_.deleted, false)
                    .build().find();
            if (!records.isEmpty()) {
                for (MessageRecord record : records) {
                    record.setDeleted(true);
                }
                messageRecordBox.put(records);
            }
            // 清除短信记录
            messageConversationBox.query().in(MessageConversation_.phone, phoneArray).and()
                    .equal(MessageConversation_.userId, userId) // 指定当前登录用户
                    .build().remove();
        }
    }

    /**
     * 根据通话ID删除短信记录
     *
     * @param callIds 通话ID
     */
    public void deleteMessageRecordsByCallId(List<String> callIds) {
        // Does nothing when no user is signed in or callIds is null or empty.
        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId) && callIds != null && !callIds.isEmpty()) {
            String[] callIdArray = callIds.toArray(new String[callIds.size()]);
            // 清除短信记录
            List<MessageRecord> records = messageRecordBox.query().in(MessageRecord_.callId, callIdArray).and()
                    .equal(MessageRecord_.deleted, false)
                    .build().find();
            if (!records.isEmpty()) {
                for (MessageRecord record : records) {
                    record.setDeleted(true);
                }
                messageRecordBox.put(records);

                // 更新短信记录
                String phone = records.get(0).getPhone();
                // 查找短信通话
                MessageConversation conversation = messageConversationBox.query().equal(MessageConversation_.phone, phone).and()
                        .equal(MessageConversation_.userId, userId).build().findFirst();
                // A refresh happens only when the summary was showing one of the deleted messages.
                // It is then rebuilt from the newest undeleted message, or removed when none
                // remain; the unread count is left unchanged.
                if (conversation != null && callIds.contains(conversation.getCallId())) {
                    // 最新的一条短信记录
                    MessageRecord message = messageRecordBox.query().equal(MessageRecord_.phone, phone).and()
                            .equal(MessageRecord_.userId, userId).and()
                            .equal(MessageRecord_.deleted, false)
                            .orderDesc(MessageRecord_.timestamp).build()
                            .findFirst();
                    if (message == null) {
                        messageConversationBox.remove(conversation);
                    } else {
                        conversation.setCallId(message.getCallId());
                        conversation.setSelfPhone(message.getSelfPhone());
                        conversation.setDirection(message.isDirection());
                        conversation.setMessage(message.getMessage());
                        conversation.setTimestamp(message.getTimestamp());
                        conversation.setServerId(message.getServerId());

                        messageConversationBox.put(conversation);
                    }
                }
            }
        }
    }

    /**
     * 获取当前用户未读短息数
     */
    public int getUnreadMessageCount() {
        // Returns 0 when no user is signed in.
        String userId = SessionManager.getInstance().getUserId();

        int unreadCount = 0;
        if (!TextUtils.isEmpty(userId)) {
            // Only summaries with unread messages are read, and blacklisted phones are skipped, so
            // blocked senders do not add to the total.
            List<MessageConversation> conversations =
                    messageConversationBox.query().equal(MessageConversation_.userId, userId).and()
                            .greater(MessageConversation_.unreadCount, 0L).build().find();
            if (!conversations.isEmpty()) {
                // 过滤黑名单
                List<String> phones = getBlacklistPhones();
                for (MessageConversation conversation : conversations) {
                    if (!phones.contains(conversation.getPhone())) {
                        unreadCount += conversation.getUnreadCount();
                    }
                }
            }
        }

        return unreadCount;
    }

    /**
     * 清除未读数
     *
     * @param phone 手机号
     */
    public void clearUnreadCount(String phone) {
        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(phone)) {
            // Rows already at zero do not match the query, so nothing is written for them.
            MessageConversation conversation =
                    messageConversationBox.query().equal(MessageConversation_.phone, phone).and()
                            .equal(MessageConversation_.userId, userId).and()
                            .greater(MessageConversation_.unreadCount, 0L).build().findFirst();
            if (conversation != null) {
                conversation.setUnreadCount(0);

                messageConversationBox.put(conversation);
            }
        }
    }


    /**
     * 获取黑名单
     */
    public List<Blacklist> getBlacklist() {
        // Returns an empty list when no user is signed in.
        String userId = SessionManager.getInstance().getUserId();

        List<Blacklist> blacklist = new ArrayList<>();

        if (!TextUtils.isEmpty(userId)) {
            blacklist = blacklistBox.query().equal(Blacklist_.userId, userId).build().find();
        }

        return blacklist;
    }

    /**
     * 获取黑名单电话号码列表
     */
    public List<String> getBlacklistPhones() {
        // Flattens the user's blacklist into phone strings, which the list and count methods check
        // with contains.
        List<Blacklist> blacklist = getBlacklist();

        List<String> phones = new ArrayList<>();
        if (!blacklist.isEmpty()) {
            for (Blacklist item : blacklist) {
                phones.add(item.getPhone());
            }
        }

        return phones;
    }

    /**
     * 是否已在黑名单中
     *
     * @param phone 手机号
     */
    public boolean isBlacklisted(String phone) {
        // Returns false when no user is signed in or phone is empty.
        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(phone)) {
            Blacklist blacklist = blacklistBox.query().equal(Blacklist_.userId, userId).and()
                    .equal(Blacklist_.phone, phone).build().findFirst();

            return blacklist != null;
        }

        return false;
    }

    /**
     * 添加到黑名单
     *
     * @param phone 手机号
     */
    public void addToBlacklist(String phone) {
        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(phone)) {
            // The lookup first keeps a phone from being added twice for the same user.
            Blacklist blacklist = blacklistBox.query().equal(Blacklist_.userId, userId).and()
                    .equal(Blacklist_.phone, phone).build().findFirst();
            if (blacklist == null) {
                blacklist = new Blacklist(0, phone, userId);

                blacklistBox.put(blacklist);
            }
        }
    }

    /**
     * 从黑名单中删除
     *
     * @param phone 手机号
     */
    public void removeFromBlacklist(String phone) {
        String userId = SessionManager.getInstance().getUserId();

        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(phone)) {
            // Removes every row matching this user and phone, including duplicates.
            blacklistBox.query().equal(Blacklist_.userId, userId).and()
                    .equal(Blacklist_.phone, phone).build().remove();
        }
    }

    /**
     * 从黑名单中删除多个手机号
     *
     * @param phones 手机号列表
     */
    public void removeFromBlacklistAll(List<String> phones) {
        String userId = SessionManager.getInstance().getUserId();

        if (!TextUtils.isEmpty(userId) && phones != null && !phones.isEmpty()) {
            // Removes this user's entries for all listed phones in one query.
            String[] phoneArray = phones.toArray(new String[phones.size()]);
            blacklistBox.query().equal(Blacklist_.userId, userId).and()
                    .in(Blacklist_.phone, phoneArray).build().remove();
        }
    }

    /**
     * 获取手机号地理位置
     *
     * @param phone 手机号
     */
    public String getPhoneLocation(String phone) {
        // The location cache is shared by all users and returns null when the phone is empty or
        // not cached.
        String location = null;

        if (!TextUtils.isEmpty(phone)) {
            PhoneLocation phoneLocation = phoneLocationBox.query().equal(PhoneLocation_.phone, phone).build().findFirst();
            if (phoneLocation != null) {
                location = phoneLocation.getLocation();
            }
        }

        return location;
    }

    /**
     * 保存手机号地理位置
     *
     * @param phone    手机号
     * @param location 手机号地理位置
     */
    public void savePhoneLocation(String phone, String location) {
        // Nothing is stored unless both phone and location are non-empty.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(location)) {
            PhoneLocation phoneLocation = phoneLocationBox.query().equal(PhoneLocation_.phone, phone).build().findFirst();
            if (phoneLocation == null) {
                phoneLocation = new PhoneLocation(0, phone, location);
                phoneLocationBox.put(phoneLocation);
            } else {
                // An existing entry is rewritten only when the location text changed.
                if (!phoneLocation.getLocation().equals(location)) {
                    phoneLocation.setLocation(location);
                    phoneLocationBox.put(phoneLocation);
                }
            }
        }
    }
}
