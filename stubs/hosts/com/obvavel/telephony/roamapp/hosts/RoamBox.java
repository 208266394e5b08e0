/*
 * Stand-in for a RoamBox device (devtype 4 = 4G, 3 = 2G): one box state (the RoamBoxConfigBean
 * fields, the Wi-Fi networks it sees) that applies get_all, set_lan, set_wan, set_phone, get_wifis,
 * reboot, reset, set_mobile and touch_unbind, reached the three ways the app reaches a box:
 * - SIP (startSip): a peer on org.linphone.core.SipNetwork registered as "RoamBox-<devid>". A
 *   command {"method","params"} sent to it is delivered and applied; get_all and get_wifis are
 *   answered from sip:RoamBox-<devid>@<domain> to sip:autodispatch@<domain>;to=<the line the
 *   command came from> with {"id":n,"jsonrpc":"2.0","result":...}.
 * - Bluetooth LE (startBle): a peripheral named RoamBox-<devid> that the phone's scan finds, through
 *   Robolectric's Bluetooth shadows (startBle also turns the phone's Bluetooth on). Service F728
 *   takes commands {"userid","devid","method","params"} written to F729 in pieces, gathered until a
 *   JSON object parses, and notifies the reply on F729 in MTU-3 byte pieces (non-ASCII escaped) once
 *   the client wrote F729's config descriptor F72B. The MTU is the client's request, at most 64.
 *   get_all answers null until touch_unbind made the asking user the box's owner. Every radio event
 *   reaches the app later, through the main looper.
 * - HTTP (startHttp): the 2G box's JSON-RPC on 127.0.0.1:80, as the app builds
 *   http://<Wi-Fi gateway>/cgi-bin/luci/rpc/... with no port (joinWifi puts the phone on the box's
 *   Wi-Fi with gateway 127.0.0.1). rpc/auth {"method":"login","params":[user,password]} gives a
 *   token; rpc/roambox?auth=<token> runs the commands, rpc/sys?auth=<token> only reboot.
 * With server set, the box keeps the app server's record of it (phone, phone2, devtype, LAN and WAN)
 * up to date, as the real box reports itself to the platform; once set_phone gives it a username,
 * it reports itself as that user's box, with the SIP domain and transport it was given.
 */
package com.obvavel.telephony.roamapp.hosts;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.SipNetwork;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class RoamBox {

    private static final int MAX_MTU = 64;

    public final RoamBoxConfigBean config = new RoamBoxConfigBean();
    public final List<String> wifis = new ArrayList<>(Arrays.asList("Home-WiFi", "Office-5G", "Cafe"));
    /** The user whose Bluetooth get_all is answered: set by touch_unbind, cleared by reset. */
    public String owner;
    /** The box's JSON-RPC login. */
    public String user = "root", password = "admin";
    /** The app server whose record of this box follows its settings; may stay null. */
    public AppServer server;
    /** Applied values that have no RoamBoxConfigBean field. */
    public String pppoeUser, pppoePassword, sipUser, sipDomain, sipTransport;
    public int reboots;

    private final Handler main = new Handler(Looper.getMainLooper());
    private HttpServer http;
    private String token;
    private int replyId;

    public RoamBox(String devid, int devType) {
        config.devid = devid;
        config.devType = devType;
        defaults();
    }

    public String name() {
        return "RoamBox-" + config.devid;
    }

    /** Factory settings; a 4G box has two SIMs and goes online over mobile data, a 2G box by wire. */
    private void defaults() {
        RoamBoxConfigBean c = config;
        boolean is4g = c.devType == 4;
        c.phone = c.phone2 = c.apcli_ssid = c.apcli_password = "";
        c.dualsim = is4g;
        c.sim_status = 5;
        c.sim_status2 = is4g ? 5 : 1;
        c.operator = "中国移动";
        c.operator2 = is4g ? "中国联通" : "";
        c.signal_level = 4;
        c.signal_level2 = is4g ? 3 : 0;
        c.voice_radio = c.data_radio = is4g ? "LTE" : "GSM";
        c.voice_radio2 = c.data_radio2 = is4g ? "LTE" : "";
        c.data_slotid = 0;
        c.dataEnabled = 1;
        c.wan_type = is4g ? "mobile" : "line";
        c.wan_proto = "dhcp";
        c.wan_ip = "10.0.0.2";
        c.wan_netmask = "255.255.255.0";
        c.wan_gateway = "10.0.0.1";
        c.wan_dnsaddrs = new ArrayList<>(Arrays.asList("10.0.0.1"));
        c.lan_ssid = name();
        c.lan_password = "12345678";
        c.lan_ip = "192.168.8.1";
        c.lan_channel = "auto";
        c.lanDisabled = c.lanHidden = 0;
        c.apcli_authfailed = false;
    }

    /** Applies one command; the result of set commands is "true". */
    synchronized Object apply(String method, JSONArray p, String userId) {
        RoamBoxConfigBean c = config;
        p = p == null ? new JSONArray() : p;
        switch (method) {
            case "get_all":
                return userId != null && !userId.equals(owner) ? JSONObject.NULL : parse(new Gson().toJson(c));
            case "get_wifis":
                return new JSONArray(wifis);
            case "set_lan": // [ssid, password, lan_ip or "", channel(, disabled, hidden)]
                c.lan_ssid = p.optString(0);
                c.lan_password = p.optString(1);
                c.lan_ip = p.optString(2).isEmpty() ? c.lan_ip : p.optString(2);
                c.lan_channel = p.optString(3).isEmpty() ? c.lan_channel : p.optString(3);
                if (p.length() > 4) {
                    c.lanDisabled = p.optInt(4);
                    c.lanHidden = p.optInt(5);
                }
                break;
            case "set_wan": // [type, proto, ...]: static ip, gateway, netmask, dns..; pppoe user, password; ssid, password
                c.wan_type = p.optString(0);
                c.wan_proto = p.optString(1);
                if (c.wan_proto.equals("static")) {
                    c.wan_ip = p.optString(2);
                    c.wan_gateway = p.optString(3);
                    c.wan_netmask = p.optString(4);
                    c.wan_dnsaddrs = new ArrayList<>();
                    for (int i = 5; i < p.length(); i++) {
                        c.wan_dnsaddrs.add(p.optString(i));
                    }
                } else if (c.wan_proto.equals("pppoe")) {
                    pppoeUser = p.optString(2);
                    pppoePassword = p.optString(3);
                } else if (!c.wan_type.equals("line")) {
                    c.apcli_ssid = p.optString(2);
                    c.apcli_password = p.optString(3);
                    c.apcli_authfailed = c.wan_type.equals("wireless") && !wifis.contains(c.apcli_ssid);
                }
                break;
            case "set_phone": // [phone, username, domain, devtype, transport, password, phone2]
                c.phone = p.optString(0);
                sipUser = p.optString(1);
                sipDomain = p.optString(2);
                c.devType = p.optInt(3, c.devType);
                sipTransport = p.optString(4);
                c.phone2 = p.optString(6);
                if (server != null) {
                    synchronized (server) {
                        JSONObject user = server.findUser(sipUser), box = server.box(c.devid);
                        if (user != null) {
                            server.addBox(user.optString("userid"), AppServer.set(box == null ? new JSONObject() : box,
                                    "devid", c.devid, "domain", sipDomain.split(":")[0], "transport", sipTransport));
                        }
                    }
                }
                break;
            case "set_mobile": // [on, slot]
                c.dataEnabled = p.optInt(0);
                c.data_slotid = p.optInt(1);
                break;
            case "reboot":
                reboots++;
                break;
            case "reset":
                defaults();
                owner = null;
                break;
            case "touch_unbind":
                owner = userId;
                return true;
            default:
                return JSONObject.NULL;
        }
        report();
        return "true";
    }

    private String answer(JSONObject request, String userId) {
        Object result = apply(request.optString("method"), request.optJSONArray("params"), userId);
        return AppServer.json("id", request.has("id") ? request.opt("id") : ++replyId, "jsonrpc", "2.0", "result", result).toString();
    }

    /** Writes the box's numbers and settings into the app server's record of it (done after each set command). */
    public void report() {
        if (server == null) {
            return;
        }
        synchronized (server) {
            JSONObject box = server.box(config.devid);
            if (box != null) {
                RoamBoxConfigBean c = config;
                AppServer.set(box, "phone", c.phone, "phone2", c.phone2, "devtype", c.devType, "lan_ssid", c.lan_ssid,
                        "lan_password", c.lan_password, "wan_type", c.wan_type, "wan_proto", c.wan_proto,
                        "wan_ip", c.wan_ip, "wifi_ssid", c.apcli_ssid, "data_enabled", c.dataEnabled);
            }
        }
    }

    // ---- SIP ----

    public void startSip() {
        SipNetwork.register(name(), new SipNetwork.Peer() {
            @Override
            public void onMessage(String from, String to, String text) {
                JSONObject request = parse(text);
                if (request == null) {
                    return;
                }
                String reply = answer(request, null);
                if (request.optString("method").equals("get_all") || request.optString("method").equals("get_wifis")) {
                    String line = from.substring(4, from.indexOf('@'));
                    String domain = from.substring(from.indexOf('@') + 1).split(";")[0];
                    SipNetwork.sendMessage("sip:" + name() + "@" + domain, "sip:autodispatch@" + domain + ";to=" + line, reply);
                }
            }

            @Override
            public void onCall(LinphoneCall call) {
                SipNetwork.hangUp(call);
            }
        });
    }

    // ---- Bluetooth LE ----

    public void startBle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        int h = config.devid.hashCode();
        BluetoothDevice device = adapter.getRemoteDevice(String.format("52:42:%02X:%02X:%02X:%02X",
                h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255));
        shadowOf(device).setName(name());
        shadowOf(device).setGattConnectionInterceptor(Link::new);
        byte[] name = name().getBytes(StandardCharsets.US_ASCII);
        byte[] advertisement = new byte[name.length + 2];
        advertisement[0] = (byte) (name.length + 1);
        advertisement[1] = 0x09; // complete local name
        System.arraycopy(name, 0, advertisement, 2, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advertisement), -50, SystemClock.elapsedRealtimeNanos()));
    }

    private static UUID uuid(int id) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805f9b34fb", id));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(uuid(0xF72B), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    /** One client connection: it sits between the shadow GATT and the app's callback. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic rx;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private int mtu = 23;
        private boolean subscribed;

        Link(BluetoothGatt gatt) {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            BluetoothGattService service = new BluetoothGattService(uuid(0xF728), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            rx = characteristic(service, 0xF729, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            shadow.allowCharacteristicNotification(rx);
            shadow.allowCharacteristicNotification(characteristic(service, 0xF72A, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
            characteristic(service, 0xF72C, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
            shadow.addDiscoverableService(service);
            main.post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            main.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int requested, int status) {
            int agreed = mtu = Math.min(requested, MAX_MTU);
            main.post(() -> app.onMtuChanged(gatt, agreed, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            main.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic() == rx) {
                subscribed = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            main.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            main.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
            if (characteristic != rx) {
                return;
            }
            received.write(value, 0, value.length);
            JSONObject request = parse(new String(received.toByteArray(), StandardCharsets.UTF_8));
            if (request == null) {
                return; // more pieces to come
            }
            received.reset();
            byte[] reply = ascii(answer(request, request.optString("userid"))).getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; subscribed && i < reply.length; i += mtu - 3) {
                byte[] piece = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + mtu - 3));
                main.post(() -> {
                    rx.setValue(piece);
                    app.onCharacteristicChanged(gatt, rx, piece);
                });
            }
        }
    }

    // ---- HTTP (2G) ----

    public void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        http.createContext("/cgi-bin/luci/rpc/", this::serve);
        http.start();
    }

    /** Puts the phone on the box's Wi-Fi: its SSID, and the gateway 127.0.0.1 where startHttp listens. */
    public void joinWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(config.lan_ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, lowest byte first
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject request = parse(AppServer.read(exchange.getRequestBody()));
        String reply = null;
        int code = 200;
        if (request == null) {
            code = 400;
        } else if (path.endsWith("/auth")) {
            JSONArray p = request.optJSONArray("params");
            boolean ok = p != null && user.equals(p.optString(0)) && password.equals(p.optString(1));
            token = ok ? UUID.randomUUID().toString().replace("-", "") : token;
            reply = AppServer.json("id", request.opt("id"), "result", ok ? token : JSONObject.NULL).toString();
        } else if (token == null || !("auth=" + token).equals(exchange.getRequestURI().getQuery())) {
            code = 403;
        } else if (path.endsWith("/roambox") || path.endsWith("/sys") && request.optString("method").equals("reboot")) {
            reply = answer(request, null);
        } else {
            code = 404;
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        SipNetwork.unregister(name());
        if (http != null) {
            http.stop(0);
        }
    }

    // ---- helpers ----

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** JSON text with every non-ASCII character written as \\uXXXX. */
    private static String ascii(String text) {
        StringBuilder out = new StringBuilder();
        for (char ch : text.toCharArray()) {
            out.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
        }
        return out.toString();
    }
}
