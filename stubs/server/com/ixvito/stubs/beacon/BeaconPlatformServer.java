package com.ixvito.stubs.beacon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the beacon (proximity) platform that the com.elnotec SDK calls: an HTTPS server
 * (JDK only: com.sun.net.httpserver, certificate for localhost/127.0.0.1 in beacon-server.p12,
 * trusted by the SDK's res/raw/roxstore.bks) under /api/v5 that keeps each device's state:
 * registration, alias, posted locations, nearby calls, action reports and webhook posts. Signals
 * (geofences and beacons) and their actions come from signals.json beside this file; nearby
 * answers the ones near the posted location or among the ranged beacons. Point the SDK at it with
 * -Delnotec.url=https://localhost:PORT.
 */
public final class BeaconPlatformServer {

    private static final String API = "/api/v5";
    private static final double RADIUS_METERS = 5000;

    private static HttpsServer server;
    private static List<Object> signals;
    private static final Map<String, Map<String, Object>> devices = new HashMap<>();
    private static final Map<String, long[]> appConfig = new HashMap<>();
    private static final AtomicInteger inFlight = new AtomicInteger();
    private static volatile long lastReply;

    /** Starts the stand-in on the port (0: a free one) of this machine; returns the bound port. */
    @SuppressWarnings("unchecked")
    public static synchronized int start(int port) throws Exception {
        if (server != null) {
            stop();
        }
        signals = (List<Object>) Json.parse(read(BeaconPlatformServer.class.getResourceAsStream("signals.json")));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "beacon-standin".toCharArray();
        try (InputStream in = BeaconPlatformServer.class.getResourceAsStream("beacon-server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        initJsse(tls);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", BeaconPlatformServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The platform's settings for an application: option bitmap o, feature bitmap f. */
    public static synchronized void configure(String applicationId, int options, int features) {
        appConfig.put(applicationId, new long[] {options, features});
    }

    /** True when no call is being answered and none was for the last ms milliseconds. */
    public static boolean quietFor(long ms) {
        return inFlight.get() == 0 && System.currentTimeMillis() - lastReply >= ms;
    }

    /** What the platform holds for the device, as JSON, or null for a device it doesn't know. */
    public static synchronized String device(String deviceId) {
        return devices.containsKey(deviceId) ? Json.write(devices.get(deviceId)) : null;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Beacon platform stand-in on https://localhost:" + port
                + " (run the app with -Delnotec.url=https://localhost:" + port + ")");
    }

    // requests

    private static final Pattern DEVICE_PATH = Pattern.compile(API + "/devices/([^/]+)/(register|update|alias|actions)");
    private static final Pattern WEBHOOK_PATH = Pattern.compile(API + "/webhooks/([^/]+)");

    private static void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastReply = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    @SuppressWarnings("unchecked")
    private static void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String text = read(exchange.getRequestBody());
        Map<String, Object> reply;
        Object body;
        try {
            body = text.isEmpty() ? new LinkedHashMap<String, Object>() : Json.parse(text);
        } catch (IllegalArgumentException e) {
            body = null;
        }
        Matcher device = DEVICE_PATH.matcher(path);
        Matcher webhook = WEBHOOK_PATH.matcher(path);
        if (!(body instanceof Map)) {
            reply = error("bad JSON");
        } else if (exchange.getRequestHeaders().getFirst("X-SDK-Version") == null) {
            reply = error("X-SDK-Version header missing");
        } else if (device.matches()) {
            reply = deviceCall(method, URLDecoder.decode(device.group(1), "UTF-8"), device.group(2), (Map<String, Object>) body);
        } else if (path.equals(API + "/beacons/nearby") && method.equals("PUT")) {
            reply = nearby((Map<String, Object>) body);
        } else if (webhook.matches() && method.equals("POST")) {
            reply = webhook(webhook.group(1), (Map<String, Object>) body);
        } else {
            reply = null;
        }
        int status = 200;
        if (reply == null) {
            status = 404;
            reply = error("no such call: " + method + " " + path);
        } else if (reply.containsKey("error")) {
            status = 400;
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> deviceCall(String method, String id, String call, Map<String, Object> body) {
        Map<String, Object> device = devices.get(id);
        if (call.equals("register") && method.equals("POST")) {
            String applicationId = str(body.get("application_id"));
            if (!id.equals(body.get("device_id")) || applicationId.isEmpty()) {
                return error("device_id and application_id required");
            }
            if (device == null) {
                device = object("device_id", id, "registrations", 0L, "locations", new ArrayList<Object>(),
                        "nearby_calls", 0L, "action_reports", new ArrayList<Object>(), "webhooks", new ArrayList<Object>());
                devices.put(id, device);
            }
            device.put("application_id", applicationId);
            device.put("registrations", (Long) device.get("registrations") + 1);
            device.put("registration", body);
            long[] config = appConfig.containsKey(applicationId) ? appConfig.get(applicationId) : new long[] {0, 3};
            LinkedHashSet<Object> uuids = new LinkedHashSet<>();
            for (Object signal : signals) {
                if ("beacon".equals(((Map<String, Object>) signal).get("type"))) {
                    uuids.add(((Map<String, Object>) signal).get("uuid"));
                }
            }
            Map<String, Object> reply = object("device_id", id,
                    "config_payload", object("o", config[0], "f", config[1]),
                    "beacons", object("uuids", new ArrayList<Object>(uuids)),
                    "geo", object("accuracy", 50L, "max_age", 300L, "actionable", 100L));
            if (device.containsKey("alias")) {
                reply.put("alias", device.get("alias"));
            }
            return reply;
        }
        if (device == null) {
            return null;
        }
        if (call.equals("update") && method.equals("POST")) {
            if (!(body.get("location") instanceof Map)) {
                return error("location required");
            }
            List<Object> locations = (List<Object>) device.get("locations");
            locations.add(body.get("location"));
            return object("device_id", id, "locations", (long) locations.size());
        }
        if (call.equals("alias") && method.equals("PUT")) {
            if (str(body.get("alias")).isEmpty()) {
                return error("alias required");
            }
            device.put("alias", body.get("alias"));
            return object("device_id", id, "alias", body.get("alias"));
        }
        if (call.equals("alias") && method.equals("DELETE")) {
            device.remove("alias");
            return object("device_id", id);
        }
        if (call.equals("actions") && method.equals("POST")) {
            if (str(body.get("action_id")).isEmpty() || str(body.get("result")).isEmpty()) {
                return error("action_id and result required");
            }
            List<Object> reports = (List<Object>) device.get("action_reports");
            reports.add(body);
            return object("device_id", id, "reports", (long) reports.size());
        }
        return null;
    }

    /** Signals near the location (or among the ranged beacons) and their actions. */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> nearby(Map<String, Object> body) {
        Map<String, Object> device = devices.get(str(body.get("device_id")));
        if (device == null) {
            return null;
        }
        long calls = (Long) device.get("nearby_calls") + 1;
        device.put("nearby_calls", calls);
        device.put("last_nearby", body);
        Map<String, Object> loc = body.get("loc") instanceof Map ? (Map<String, Object>) body.get("loc") : null;
        LinkedHashSet<String> ranged = new LinkedHashSet<>();
        if (body.get("ranged_beacons") instanceof List) {
            for (Object beacon : (List<Object>) body.get("ranged_beacons")) {
                ranged.add(beaconKey((Map<String, Object>) beacon));
            }
        }
        List<Object> found = new ArrayList<>();
        List<Object> actions = new ArrayList<>();
        for (Object item : signals) {
            Map<String, Object> signal = (Map<String, Object>) item;
            boolean near = loc != null && distance(num(loc.get("lat")), num(loc.get("lon")), num(signal.get("lat")), num(signal.get("lon"))) <= RADIUS_METERS;
            if (!near && !("beacon".equals(signal.get("type")) && ranged.contains(beaconKey(signal)))) {
                continue;
            }
            Map<String, Object> copy = new LinkedHashMap<>(signal);
            copy.remove("actions");
            found.add(copy);
            for (Object a : (List<Object>) signal.get("actions")) {
                Map<String, Object> action = new LinkedHashMap<>((Map<String, Object>) a);
                action.put("signal_id", signal.get("id"));
                action.put("correlation_id", device.get("device_id") + "-" + calls);
                if ("webhook".equals(action.get("type"))) {
                    action.put("url", "https://localhost:" + server.getAddress().getPort() + API + "/webhooks/" + action.get("id"));
                }
                actions.add(action);
            }
        }
        return object("signals", found, "actions", actions,
                "device", object("segment", calls > 1 ? "returning" : "new", "nearby_calls", calls),
                "meta", object("radius_meters", (long) RADIUS_METERS, "radius_update_meters", 250L, "expires_in_minutes", 30L));
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> webhook(String actionId, Map<String, Object> body) {
        Map<String, Object> device = devices.get(str(body.get("device_id")));
        if (device == null) {
            return null;
        }
        body.put("hook", actionId);
        ((List<Object>) device.get("webhooks")).add(body);
        return object("received", true, "hook", actionId);
    }

    // helpers

    /**
     * Builds the JDK's TLS tables (its curve list) once with the JDK's own providers: inside
     * Robolectric, Conscrypt is put first and can't describe the JDK's binary curves.
     */
    private static void initJsse(SSLContext tls) {
        Provider first = Security.getProviders()[0];
        boolean moved = !first.getName().startsWith("SUN") && Security.getProvider("SunEC") != null;
        if (moved) {
            Security.removeProvider(first.getName());
        }
        try {
            tls.createSSLEngine();
        } finally {
            if (moved) {
                Security.insertProviderAt(first, 1);
            }
        }
    }

    private static Map<String, Object> object(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> error(String message) {
        return object("error", message);
    }

    private static String str(Object value) {
        return value instanceof String ? (String) value : "";
    }

    private static double num(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }

    private static String beaconKey(Map<String, Object> beacon) {
        return str(beacon.get("uuid")).toLowerCase() + ":" + (long) num(beacon.get("major")) + ":" + (long) num(beacon.get("minor"));
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** JSON text to and from Map (LinkedHashMap), List, String, Long, Double, Boolean and null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) {
                throw new IllegalArgumentException("text after the JSON value");
            }
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private char next() {
            space();
            if (i >= s.length()) throw new IllegalArgumentException("JSON ends early");
            return s.charAt(i);
        }

        private void expect(char c) {
            if (!consume(c)) throw new IllegalArgumentException("expected " + c + " at " + i);
        }

        private boolean consume(char c) {
            if (next() != c) return false;
            i++;
            return true;
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                if (consume('}')) return map;
                do {
                    if (next() != '"') throw new IllegalArgumentException("expected a key at " + i);
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (consume(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                if (consume(']')) return list;
                do {
                    list.add(value());
                } while (consume(','));
                expect(']');
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw new IllegalArgumentException("unexpected " + c + " at " + start);
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw new IllegalArgumentException("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return out.toString();
                if (c != '\\') { out.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: out.append(e);
                }
            }
        }

        @SuppressWarnings("unchecked")
        static String write(Object value) {
            if (value == null) return "null";
            if (value instanceof String) {
                StringBuilder out = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                return out.append('"').toString();
            }
            if (value instanceof Map) {
                StringBuilder out = new StringBuilder("{");
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    if (out.length() > 1) out.append(',');
                    out.append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return out.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder out = new StringBuilder("[");
                for (Object item : (List<Object>) value) {
                    if (out.length() > 1) out.append(',');
                    out.append(write(item));
                }
                return out.append(']').toString();
            }
            return String.valueOf(value);
        }
    }
}
