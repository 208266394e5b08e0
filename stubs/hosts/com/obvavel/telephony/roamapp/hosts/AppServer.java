/*
 * Stand-in for the app server behind AppConfig.BASE_URL: the user centre (/uc/services/*) and the
 * operations paths (/om/services/*). An HTTP server on 127.0.0.1 (random port) with its state in
 * memory: users and passwords, sessions, check codes (printed, as the SMS would carry them),
 * RoamBox bindings, blacklists, call and message history, call stats.
 *
 * Every request is a POST of a JSON body; every reply is
 * {"error_no":n,"error_info":"..","userid":..,"sessionid":..,"attributes":..}. Error numbers are
 * the ones util/ErrorMessages maps: 1000 account exists, 1005 wrong check code, 1006 check code
 * unknown or used (ask a new one), 1011 wrong password, 1012 wrong old password, 1021 account
 * does not exist, 1100 invalid parameter, 1101 session invalid. "S" below is
 * {userid, sessionid, versionName}; a path that takes S answers 1101 unless the session is live.
 *
 * History paths (no caller in the app yet; fields chosen here): call_gets / message_gets
 * {S, phone?, serverid?} give the records after that server id, for that other party;
 * call_group_gets / message_group_gets {S} give the newest record per other party;
 * call_group_delete / message_group_delete {S, phones:[..]} and call_message_delete
 * {S, callids:[..]} delete. Records (the server rows CommunicationDao reads: callId, caller,
 * callee, roamBoxPhone, sipCode, timestamp, duration, message) are put in with addCall /
 * addMessage; the other party is the one that is neither the user's phone nor roamBoxPhone.
 */
package com.obvavel.telephony.roamapp.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AppServer {

    private HttpServer server;
    private final SecureRandom random = new SecureRandom();

    /** userid -> {userid, username, phone, password, tenantid, type, status, record_sync}. */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** sessionid -> userid. */
    private final Map<String, String> sessions = new HashMap<>();
    /** checkid -> {phone, code}; a code is good for one use. */
    private final Map<Integer, String[]> checkCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** devid -> the box as touch_gets gives it (TouchDBModel JSON); userid 0 = known, unbound. */
    private final Map<String, JSONObject> boxes = new LinkedHashMap<>();
    private final Map<String, Set<String>> blacklists = new HashMap<>();
    private final Map<String, List<JSONObject>> calls = new HashMap<>();
    private final Map<String, List<JSONObject>> messages = new HashMap<>();
    private final List<JSONObject> callStats = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextCheckId = 1;
    private long nextServerId = 1;

    /** What sip_domain_gets, homepage_gets and roamchat_upgrade_check give. */
    public String sipDomain = "sip.vendor.example", sipPort = "5061", sipTransport = "tls";
    public final JSONArray homepages = new JSONArray();
    /** The newest app version; null = no upgrade offered. */
    public String latestVersion;
    /** For a test: the path whose replies are a body that is no JSON; null = none. */
    public volatile String unparsablePath;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- for the starter and the other stand-ins ----

    public synchronized String lastCheckCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Adds an account (username = phone, tenant 1) and gives its userid. */
    public synchronized String addUser(String phone, String password) {
        String userId = String.valueOf(nextUserId++);
        users.put(userId, json("userid", userId, "username", phone, "phone", phone, "password", password,
                "tenantid", 1, "type", 0, "status", 0, "record_sync", 1));
        return userId;
    }

    public synchronized JSONObject user(String userId) {
        return users.get(userId);
    }

    public synchronized boolean sessionValid(String sessionId) {
        return sessions.containsKey(sessionId);
    }

    /** Adds or replaces a box by its devid, bound to userId (null = known to the server, unbound). */
    public synchronized void addBox(String userId, JSONObject box) {
        set(box, "userid", userId == null ? 0 : Long.parseLong(userId));
        boxes.put(box.optString("devid"), box);
    }

    public synchronized JSONObject box(String devId) {
        return boxes.get(devId);
    }

    public synchronized Set<String> blacklist(String userId) {
        return new LinkedHashSet<>(numbers(userId));
    }

    public synchronized void addCall(String userId, JSONObject record) {
        records(calls, userId).add(set(record, "serverId", nextServerId++));
    }

    public synchronized void addMessage(String userId, JSONObject record) {
        records(messages, userId).add(set(record, "serverId", nextServerId++));
    }

    public synchronized List<JSONObject> callStats() {
        return new ArrayList<>(callStats);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                reply = dispatch(exchange.getRequestURI().getPath(), body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
            }
        } catch (JSONException e) {
            reply = error(1100);
        }
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        if (exchange.getRequestURI().getPath().equals(unparsablePath)) {
            out = "busy".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject dispatch(String path, JSONObject req) {
        String phone = req.optString("phone");
        switch (path) {
            case "/uc/services/sip_domain_gets":
                return ok(null, null, json("domains", json("domain", sipDomain, "sip_port", sipPort, "transport", sipTransport)));
            case "/uc/services/uc_domain_gets":
                return ok(null, null, json("domains", json("domain", url(), "transport", "http")));
            case "/uc/services/homepage_gets":
                return ok(null, null, json("homepages", homepages));
            case "/uc/services/roamchat_upgrade_check":
                boolean up = latestVersion != null && !req.optString("versionName").endsWith("/" + latestVersion);
                return ok(null, null, json("isUp", up, "version", latestVersion == null ? "" : latestVersion,
                        "message", "", "upLoadApkUrl", up ? url() + "/app.apk" : ""));
            case "/om/services/callstats_report":
                callStats.add(req);
                return ok(null, null, "");
            case "/uc/services/register_precheck":
                if (findUser(req.optString("username")) != null || findUser(phone) != null) {
                    return error(1000);
                }
                return ok(null, null, json("is_exist", false));
            case "/uc/services/is_mobile_exist": {
                JSONObject user = findUser(phone);
                return ok(null, null, json("is_exist", user != null, "userid", user == null ? "" : user.optString("userid")));
            }
            case "/uc/services/checkcode_get": {
                if (phone.isEmpty()) {
                    return error(1100);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                int checkId = nextCheckId++;
                checkCodes.put(checkId, new String[]{phone, code});
                lastCodes.put(phone, code);
                System.out.println("AppServer: check code for " + phone + " is " + code);
                return ok(null, null, json("checkid", checkId));
            }
            case "/uc/services/register": {
                String password = req.optString("password");
                if (phone.isEmpty() || findUser(phone) != null || findUser(req.optString("username")) != null) {
                    return phone.isEmpty() ? error(1100) : error(1000);
                }
                if (password.length() < 6 || password.length() > 18) {
                    return error(1100);
                }
                int checked = useCheckCode(req, phone);
                if (checked != 0) {
                    return error(checked);
                }
                String userId = addUser(phone, password);
                return ok(userId, newSession(userId), profile(users.get(userId)));
            }
            case "/uc/services/login": {
                JSONObject user = findUser(req.optString("username"));
                if (user == null) {
                    return error(1021);
                }
                if (!user.optString("password").equals(req.optString("password"))) {
                    return error(1011);
                }
                String userId = user.optString("userid");
                return ok(userId, newSession(userId), profile(user));
            }
            case "/uc/services/reset_password": {
                JSONObject user = findUser(phone);
                String password = req.optString("npassword");
                if (user == null) {
                    return error(1021);
                }
                if (!user.optString("userid").equals(req.optString("userid")) || password.length() < 6 || password.length() > 18) {
                    return error(1100);
                }
                int checked = useCheckCode(req, phone);
                if (checked != 0) {
                    return error(checked);
                }
                set(user, "password", password);
                endSessions(user.optString("userid"));
                return ok(null, null, "");
            }
        }
        // Every other path needs a live session.
        String sessionId = req.optString("sessionid");
        String userId = sessions.get(sessionId);
        if (userId == null || !userId.equals(req.optString("userid"))) {
            return path.startsWith("/uc/services/") || path.startsWith("/om/services/") ? error(1101) : null;
        }
        JSONObject user = users.get(userId);
        switch (path) {
            case "/uc/services/logout":
                sessions.remove(sessionId);
                return ok(userId, sessionId, "");
            case "/uc/services/change_password": {
                String password = req.optString("npassword");
                if (!user.optString("password").equals(req.optString("opassword"))) {
                    return error(1012);
                }
                if (password.length() < 6 || password.length() > 18) {
                    return error(1100);
                }
                set(user, "password", password);
                endSessions(userId);
                return ok(userId, null, "");
            }
            case "/uc/services/user_profile_set":
                if (req.has("record_sync")) {
                    set(user, "record_sync", req.optInt("record_sync"));
                }
                return ok(userId, sessionId, profile(user));
            case "/uc/services/touch_gets": {
                JSONArray touchs = new JSONArray();
                for (JSONObject box : boxes.values()) {
                    if (String.valueOf(box.optLong("userid")).equals(userId)) {
                        touchs.put(box);
                    }
                }
                return ok(userId, sessionId, json("touchs", touchs));
            }
            case "/uc/services/touch_bind": {
                String devId = req.optString("devid");
                JSONObject box = boxes.get(devId);
                if (devId.isEmpty()) {
                    return error(1100);
                }
                if (box != null && box.optLong("userid") != 0 && !String.valueOf(box.optLong("userid")).equals(userId)) {
                    return error(1000);
                }
                if (box == null) {
                    box = json("devid", devId, "phone", "", "phone2", "", "domain", sipDomain,
                            "transport", sipTransport, "devtype", 4);
                }
                addBox(userId, box);
                return ok(userId, sessionId, "");
            }
            case "/uc/services/touch_unbind": {
                JSONObject box = boxes.get(req.optString("devid"));
                if (box == null || !String.valueOf(box.optLong("userid")).equals(userId)) {
                    return error(1100);
                }
                set(box, "userid", 0);
                return ok(userId, sessionId, "");
            }
            case "/uc/services/touch_phone_check": {
                // The box, if any, that already has one of these numbers, and whether it is the user's.
                JSONObject found = json("devid", "", "is_self", false);
                String phone2 = req.optString("phone2");
                for (JSONObject box : boxes.values()) {
                    if (box.optLong("userid") != 0 && (hasNumber(box, phone) || hasNumber(box, phone2))) {
                        found = json("devid", box.optString("devid"), "is_self", String.valueOf(box.optLong("userid")).equals(userId));
                        break;
                    }
                }
                return ok(userId, sessionId, found);
            }
            case "/uc/services/blacklist_get": {
                JSONArray rows = new JSONArray();
                for (String number : numbers(userId)) {
                    rows.put(json("phone", number, "userId", userId));
                }
                return ok(userId, sessionId, json("blackList", rows));
            }
            case "/uc/services/blacklist_add":
            case "/uc/services/blacklist_delete": {
                JSONArray phones = req.optJSONArray("phones");
                for (int i = 0; phones != null && i < phones.length(); i++) {
                    if (path.endsWith("add")) {
                        numbers(userId).add(phones.optString(i));
                    } else {
                        numbers(userId).remove(phones.optString(i));
                    }
                }
                return ok(userId, sessionId, "");
            }
            case "/uc/services/call_gets":
                return ok(userId, sessionId, json("call_records", after(records(calls, userId), user, req)));
            case "/uc/services/message_gets":
                return ok(userId, sessionId, json("message_records", after(records(messages, userId), user, req)));
            case "/uc/services/call_group_gets": {
                int missed = 0;
                for (JSONObject call : records(calls, userId)) {
                    if (!call.optString("sipCode").startsWith("2") && !isOwn(user, call, call.optString("caller"))) {
                        missed++;
                    }
                }
                return ok(userId, sessionId, json("call_records", newestPerParty(records(calls, userId), user), "unread_number", missed));
            }
            case "/uc/services/message_group_gets":
                return ok(userId, sessionId, json("message_records", newestPerParty(records(messages, userId), user)));
            case "/uc/services/call_group_delete":
                removeParties(records(calls, userId), user, req.optJSONArray("phones"));
                return ok(userId, sessionId, "");
            case "/uc/services/message_group_delete":
                removeParties(records(messages, userId), user, req.optJSONArray("phones"));
                return ok(userId, sessionId, "");
            case "/uc/services/call_message_delete": {
                JSONArray ids = req.optJSONArray("callids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    for (List<JSONObject> records : Arrays.asList(records(calls, userId), records(messages, userId))) {
                        for (Iterator<JSONObject> it = records.iterator(); it.hasNext(); ) {
                            if (ids.optString(i).equals(it.next().optString("callId"))) {
                                it.remove();
                            }
                        }
                    }
                }
                return ok(userId, sessionId, "");
            }
        }
        return null;
    }

    // ---- state helpers ----

    JSONObject findUser(String name) {
        for (JSONObject user : users.values()) {
            if (!name.isEmpty() && (name.equals(user.optString("username")) || name.equals(user.optString("phone")))) {
                return user;
            }
        }
        return null;
    }

    private String newSession(String userId) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, userId);
        return sessionId;
    }

    private void endSessions(String userId) {
        sessions.values().removeIf(userId::equals);
    }

    /** 0 when checkid and checkcode match a code sent to this phone (the code is then used up). */
    private int useCheckCode(JSONObject req, String phone) {
        String[] sent = checkCodes.get(req.optInt("checkid"));
        if (sent == null || !sent[0].equals(phone)) {
            return 1006;
        }
        if (!sent[1].equals(req.optString("checkcode"))) {
            return 1005;
        }
        checkCodes.remove(req.optInt("checkid"));
        return 0;
    }

    private static JSONObject profile(JSONObject user) {
        return json("phone", user.optString("phone"), "username", user.optString("username"), "tenantid", user.optInt("tenantid"),
                "type", user.optInt("type"), "status", user.optInt("status"), "record_sync", user.optInt("record_sync"));
    }

    private static boolean hasNumber(JSONObject box, String number) {
        return !number.isEmpty() && (number.equals(box.optString("phone")) || number.equals(box.optString("phone2")));
    }

    private static List<JSONObject> records(Map<String, List<JSONObject>> map, String userId) {
        return map.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private Set<String> numbers(String userId) {
        return blacklists.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private boolean isOwn(JSONObject user, JSONObject record, String number) {
        return number.equals(user.optString("phone")) || number.equals(record.optString("roamBoxPhone"));
    }

    /** The other party of a call or message: the end that is not the user's own line. */
    private String party(JSONObject user, JSONObject record) {
        String caller = record.optString("caller");
        return isOwn(user, record, caller) ? record.optString("callee") : caller;
    }

    private JSONArray after(List<JSONObject> records, JSONObject user, JSONObject req) {
        JSONArray out = new JSONArray();
        for (JSONObject record : records) {
            if (record.optLong("serverId") > req.optLong("serverid")
                    && (req.optString("phone").isEmpty() || req.optString("phone").equals(party(user, record)))) {
                out.put(record);
            }
        }
        return out;
    }

    private JSONArray newestPerParty(List<JSONObject> records, JSONObject user) {
        Map<String, JSONObject> newest = new LinkedHashMap<>();
        for (JSONObject record : records) {
            JSONObject old = newest.get(party(user, record));
            if (old == null || old.optLong("timestamp") <= record.optLong("timestamp")) {
                newest.put(party(user, record), record);
            }
        }
        return new JSONArray(newest.values());
    }

    private void removeParties(List<JSONObject> records, JSONObject user, JSONArray phones) {
        for (int i = 0; phones != null && i < phones.length(); i++) {
            String phone = phones.optString(i);
            records.removeIf(record -> phone.equals(party(user, record)));
        }
    }

    // ---- replies ----

    private static JSONObject ok(String userId, String sessionId, Object attributes) {
        return json("error_no", 0, "error_info", "", "userid", userId == null ? "" : userId,
                "sessionid", sessionId == null ? "" : sessionId, "attributes", attributes);
    }

    private static JSONObject error(int errorNo) {
        return json("error_no", errorNo, "error_info", "error " + errorNo, "userid", "", "sessionid", "", "attributes", JSONObject.NULL);
    }

    static JSONObject json(Object... keysAndValues) {
        return set(new JSONObject(), keysAndValues);
    }

    static JSONObject set(JSONObject object, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
