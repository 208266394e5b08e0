/* Stand-in for the phone-area lookup server (CallerInfo asks GET <url>?number=<n>): a JDK HTTP server on
   127.0.0.1 that answers {"code":0,"data":{"province":..,"city":..,"sp":..}} from an in-memory table of
   number prefixes (the first seven digits of a mobile number, or a whole number), and {"code":1} for a
   number it does not know. Point the app at it with CallerInfo.LOCATION_URL = server.url(). */
package com.obvavel.telephony.roamapp.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAreaServer {

    private final Map<String, String[]> table = new ConcurrentHashMap<>();
    private HttpServer server;

    public PhoneAreaServer() {
        put("1380013", "北京", "北京", "移动");
        put("1390755", "广东", "深圳", "移动");
        put("1860210", "上海", "上海", "联通");
        put("1330571", "浙江", "杭州", "电信");
    }

    /** Adds or replaces the area of a prefix (or whole number). */
    public void put(String prefix, String province, String city, String carrier) {
        table.put(prefix, new String[]{province, city, carrier});
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/phonearea.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String number = "";
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("number=")) {
                        number = URLDecoder.decode(pair.substring(7), "UTF-8");
                    }
                }
                String[] area = table.get(number);
                if (area == null && number.length() >= 7) {
                    area = table.get(number.substring(0, 7));
                }
                String body = area == null ? "{\"code\":1,\"data\":null}"
                        : "{\"code\":0,\"data\":{\"province\":\"" + area[0] + "\",\"city\":\"" + area[1] + "\",\"sp\":\"" + area[2] + "\"}}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The lookup URL, for CallerInfo.LOCATION_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/phonearea.php";
    }
}
