package com.ixvito.stubs.beacon;

import com.ixvito.stubs.Json;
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

    private static void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String text = read(exchange.getRequestBody());
        Map<String, Object> reply;
        Map<String, Object> body = text.isEmpty() ? new LinkedHashMap<String, Object>() : Json.object(text);
        Matcher device = DEVICE_PATH.matcher(path);
        Matcher webhook = WEBHOOK_PATH.matcher(path);
        if (body == null) {
            reply = error("bad JSON");
        } else if (exchange.getRequestHeaders().getFirst("X-SDK-Version") == null) {
            reply = error("X-SDK-Version header missing");
        } else if (device.matches()) {
            reply = deviceCall(method, URLDecoder.decode(device.group(1), "UTF-8"), device.group(2), body);
        } else if (path.equals(API + "/beacons/nearby") && method.equals("PUT")) {
            reply = nearby(body);
        } else if (webhook.matches() && method.equals("POST")) {
            reply = webhook(webhook.group(1), body);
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
                device = Json.obj("device_id", id, "registrations", 0L, "locations", new ArrayList<Object>(),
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
            Map<String, Object> reply = Json.obj("device_id", id,
                    "config_payload", Json.obj("o", config[0], "f", config[1]),
                    "beacons", Json.obj("uuids", new ArrayList<Object>(uuids)),
                    "geo", Json.obj("accuracy", 50L, "max_age", 300L, "actionable", 100L));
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
            return Json.obj("device_id", id, "locations", (long) locations.size());
        }
        if (call.equals("alias") && method.equals("PUT")) {
            if (str(body.get("alias")).isEmpty()) {
                return error("alias required");
            }
            device.put("alias", body.get("alias"));
            return Json.obj("device_id", id, "alias", body.get("alias"));
        }
        if (call.equals("alias") && method.equals("DELETE")) {
            device.remove("alias");
            return Json.obj("device_id", id);
        }
        if (call.equals("actions") && method.equals("POST")) {
            if (str(body.get("action_id")).isEmpty() || str(body.get("result")).isEmpty()) {
                return error("action_id and result required");
            }
            List<Object> reports = (List<Object>) device.get("action_reports");
            reports.add(body);
            return Json.obj("device_id", id, "reports", (long) reports.size());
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
        return Json.obj("signals", found, "actions", actions,
                "device", Json.obj("segment", calls > 1 ? "returning" : "new", "nearby_calls", calls),
                "meta", Json.obj("radius_meters", (long) RADIUS_METERS, "radius_update_meters", 250L, "expires_in_minutes", 30L));
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> webhook(String actionId, Map<String, Object> body) {
        Map<String, Object> device = devices.get(str(body.get("device_id")));
        if (device == null) {
            return null;
        }
        body.put("hook", actionId);
        ((List<Object>) device.get("webhooks")).add(body);
        return Json.obj("received", true, "hook", actionId);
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

    private static Map<String, Object> error(String message) {
        return Json.obj("error", message);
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
}
