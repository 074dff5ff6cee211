// Stand-in for the game's own server, which is not part of this project: the services that the
// Java layer calls. Run from the project folder: java stubs/server/GameServer.java
// It listens on the port of base_url in src/main/assets/config.properties.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {
    /** Every request handled, as "path query-or-body", in order. */
    public static final List<String> log = new CopyOnWriteArrayList<>();
    private static final Map<String, Long> createTimes = new ConcurrentHashMap<>();
    private static final AtomicLong orders = new AtomicLong();
    private static final String PAY_KEY = "stand-in-pay-key";
    private static String baseUrl;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("GameServer on " + baseUrl);
    }

    public static synchronized void start() throws IOException {
        if (baseUrl != null) return;
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
            config.load(in);
        }
        baseUrl = config.getProperty("base_url");
        HttpServer server = HttpServer.create(new InetSocketAddress(URI.create(baseUrl).getPort()), 0);
        server.createContext("/service/", GameServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String in = query != null ? query : new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        log.add(path + " " + in);
        System.out.println(path + " " + in);
        String reply = null;
        switch (path) {
            case "/service/aligames_login": reply = login(form(in)); break;
            case "/service/role_info": reply = roleInfo(form(in)); break;
            case "/service/pay/aligames": reply = pay(in); break;
            case "/service/user_data": reply = "{\"ret\":0}"; break;
        }
        byte[] out = (reply == null ? "not found" : reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static String login(Map<String, String> form) {
        String sid = form.getOrDefault("sid", "");
        if (sid.isEmpty()) return "{\"state\":{\"code\":10,\"msg\":\"sid is empty\"},\"data\":{}}";
        return "{\"state\":{\"code\":1,\"msg\":\"ok\"},\"data\":{\"accountId\":\"" + md5(sid).substring(0, 16) + "\"}}";
    }

    private static String roleInfo(Map<String, String> form) {
        String role = form.get("server_id") + "_" + form.get("pid");
        long time = createTimes.computeIfAbsent(role, k -> System.currentTimeMillis() / 1000);
        return "{\"create_time\":\"" + time + "\"}";
    }

    private static String pay(String json) {
        String openid = field(json, "openid"), money = field(json, "money");
        if (openid.isEmpty() || !positive(money)) return "{\"ret\":1,\"msg\":\"bad openid or money\"}";
        String order = "cp" + System.currentTimeMillis() + orders.incrementAndGet();
        String notify = baseUrl + "/service/pay/notify";
        String callback = field(json, "serverid") + "_" + openid + "_" + field(json, "channel");
        // The fields the client hands to the SDK's pay, in name order, then the key.
        String sign = md5("accountId=" + openid + "amount=" + money + "callbackInfo=" + callback
                + "cpOrderId=" + order + "notifyUrl=" + notify + PAY_KEY);
        return "{\"ret\":0,\"cpOrderId\":\"" + order + "\",\"notity\":\"" + notify + "\",\"sign\":\"" + sign + "\"}";
    }

    private static boolean positive(String money) {
        try {
            return Double.parseDouble(money) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A value of the client's flat JSON object. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).trim() : "";
    }

    private static Map<String, String> form(String in) {
        Map<String, String> form = new HashMap<>();
        for (String pair : in.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
        }
        return form;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
