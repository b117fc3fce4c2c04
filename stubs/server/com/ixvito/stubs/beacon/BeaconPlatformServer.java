package com.ixvito.stubs.beacon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the beacon (proximity) platform that the com.elnotec SDK calls: an HTTPS server
 * (JDK com.sun.net.httpserver, certificate for localhost/127.0.0.1 in beacon-server.p12, trusted
 * by the SDK's res/raw/roxstore.bks) under /api/v5 that keeps each device's state: registration,
 * alias, posted locations, nearby calls, action reports and webhook posts. Signals (geofences and
 * beacons) and their actions come from signals.json beside this file; nearby answers the ones
 * near the posted location or among the ranged beacons. Point the SDK at it with
 * -Delnotec.url=https://localhost:PORT.
 */
public final class BeaconPlatformServer {

    private static final String API = "/api/v5";
    private static final double RADIUS_METERS = 5000;

    private static HttpsServer server;
    private static JSONArray signals;
    private static final Map<String, JSONObject> devices = new HashMap<>();
    private static final Map<String, int[]> appConfig = new HashMap<>();

    /** Starts the stand-in on the port (0: a free one) of this machine; returns the bound port. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) {
            stop();
        }
        signals = new JSONArray(read(BeaconPlatformServer.class.getResourceAsStream("signals.json")));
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

    /** Forgets every device and application setting. */
    public static synchronized void reset() {
        devices.clear();
        appConfig.clear();
    }

    /** The platform's settings for an application: option bitmap o, feature bitmap f. */
    public static synchronized void configure(String applicationId, int options, int features) {
        appConfig.put(applicationId, new int[] {options, features});
    }

    /** A copy of what the platform holds for the device, or null for a device it doesn't know. */
    public static synchronized JSONObject device(String deviceId) {
        try {
            return devices.containsKey(deviceId) ? new JSONObject(devices.get(deviceId).toString()) : null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
        int status = 200;
        JSONObject reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String text = read(exchange.getRequestBody());
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            Matcher device = DEVICE_PATH.matcher(path);
            Matcher webhook = WEBHOOK_PATH.matcher(path);
            if (exchange.getRequestHeaders().getFirst("X-SDK-Version") == null) {
                status = 400;
                reply = error("X-SDK-Version header missing");
            } else if (device.matches()) {
                String id = java.net.URLDecoder.decode(device.group(1), "UTF-8");
                reply = deviceCall(method, id, device.group(2), body);
            } else if (path.equals(API + "/beacons/nearby") && method.equals("PUT")) {
                reply = nearby(body);
            } else if (webhook.matches() && method.equals("POST")) {
                reply = webhook(webhook.group(1), body);
            } else {
                reply = null;
            }
            if (reply == null) {
                status = 404;
                reply = error("no such call: " + method + " " + path);
            } else if (reply.has("error")) {
                status = 400;
            }
        } catch (JSONException e) {
            status = 400;
            reply = error("bad JSON: " + e.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized JSONObject deviceCall(String method, String id, String call, JSONObject body) throws JSONException {
        JSONObject device = devices.get(id);
        if (call.equals("register") && method.equals("POST")) {
            if (!id.equals(body.optString("device_id")) || body.optString("application_id").isEmpty()) {
                return error("device_id and application_id required");
            }
            if (device == null) {
                device = new JSONObject().put("device_id", id).put("registrations", 0)
                        .put("locations", new JSONArray()).put("nearby_calls", 0)
                        .put("action_reports", new JSONArray()).put("webhooks", new JSONArray());
                devices.put(id, device);
            }
            device.put("application_id", body.getString("application_id"));
            device.put("registrations", device.getInt("registrations") + 1);
            device.put("registration", body);
            int[] config = appConfig.containsKey(body.getString("application_id")) ? appConfig.get(body.getString("application_id")) : new int[] {0, 3};
            LinkedHashSet<String> uuids = new LinkedHashSet<>();
            for (int i = 0; i < signals.length(); i++) {
                if ("beacon".equals(signals.getJSONObject(i).getString("type"))) {
                    uuids.add(signals.getJSONObject(i).getString("uuid"));
                }
            }
            return new JSONObject()
                    .put("device_id", id)
                    .putOpt("alias", device.opt("alias"))
                    .put("config_payload", new JSONObject().put("o", config[0]).put("f", config[1]))
                    .put("beacons", new JSONObject().put("uuids", new JSONArray(uuids)))
                    .put("geo", new JSONObject().put("accuracy", 50).put("max_age", 300).put("actionable", 100));
        }
        if (device == null) {
            return null;
        }
        if (call.equals("update") && method.equals("POST")) {
            if (!body.has("location")) {
                return error("location required");
            }
            device.getJSONArray("locations").put(body.getJSONObject("location"));
            return new JSONObject().put("device_id", id).put("locations", device.getJSONArray("locations").length());
        }
        if (call.equals("alias") && method.equals("PUT")) {
            if (body.optString("alias").isEmpty()) {
                return error("alias required");
            }
            device.put("alias", body.getString("alias"));
            return new JSONObject().put("device_id", id).put("alias", body.getString("alias"));
        }
        if (call.equals("alias") && method.equals("DELETE")) {
            device.remove("alias");
            return new JSONObject().put("device_id", id);
        }
        if (call.equals("actions") && method.equals("POST")) {
            if (body.optString("action_id").isEmpty() || body.optString("result").isEmpty()) {
                return error("action_id and result required");
            }
            device.getJSONArray("action_reports").put(body);
            return new JSONObject().put("device_id", id).put("reports", device.getJSONArray("action_reports").length());
        }
        return null;
    }

    /** Signals near the location (or among the ranged beacons) and their actions. */
    private static synchronized JSONObject nearby(JSONObject body) throws JSONException {
        JSONObject device = devices.get(body.optString("device_id"));
        if (device == null) {
            return null;
        }
        int calls = device.getInt("nearby_calls") + 1;
        device.put("nearby_calls", calls);
        device.putOpt("last_nearby", body);
        JSONObject loc = body.optJSONObject("loc");
        LinkedHashSet<String> ranged = new LinkedHashSet<>();
        JSONArray beacons = body.optJSONArray("ranged_beacons");
        for (int i = 0; beacons != null && i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            ranged.add(b.optString("uuid").toLowerCase() + ":" + b.optInt("major") + ":" + b.optInt("minor"));
        }
        JSONArray found = new JSONArray();
        JSONArray actions = new JSONArray();
        for (int i = 0; i < signals.length(); i++) {
            JSONObject signal = signals.getJSONObject(i);
            boolean near = loc != null && distance(loc.getDouble("lat"), loc.getDouble("lon"), signal.getDouble("lat"), signal.getDouble("lon")) <= RADIUS_METERS;
            boolean inRange = ranged.contains(signal.optString("uuid").toLowerCase() + ":" + signal.optInt("major") + ":" + signal.optInt("minor"));
            if (!near && !inRange) {
                continue;
            }
            JSONObject copy = new JSONObject(signal.toString());
            JSONArray signalActions = (JSONArray) copy.remove("actions");
            found.put(copy);
            for (int a = 0; signalActions != null && a < signalActions.length(); a++) {
                JSONObject action = signalActions.getJSONObject(a);
                action.put("signal_id", signal.getString("id"));
                action.put("correlation_id", device.getString("device_id") + "-" + calls);
                if ("webhook".equals(action.optString("type"))) {
                    action.put("url", "https://localhost:" + server.getAddress().getPort() + API + "/webhooks/" + action.getString("id"));
                }
                actions.put(action);
            }
        }
        return new JSONObject()
                .put("signals", found)
                .put("actions", actions)
                .put("device", new JSONObject().put("segment", calls > 1 ? "returning" : "new").put("nearby_calls", calls))
                .put("meta", new JSONObject().put("radius_meters", (int) RADIUS_METERS).put("radius_update_meters", 250).put("expires_in_minutes", 30));
    }

    private static synchronized JSONObject webhook(String actionId, JSONObject body) throws JSONException {
        JSONObject device = devices.get(body.optString("device_id"));
        if (device == null) {
            return null;
        }
        device.getJSONArray("webhooks").put(body.put("hook", actionId));
        return new JSONObject().put("received", true).put("hook", actionId);
    }

    // helpers

    /**
     * Builds the JDK's TLS tables (its curve list) once with the JDK's own providers: inside
     * Robolectric, Conscrypt is put first and can't describe the JDK's binary curves.
     */
    private static void initJsse(SSLContext tls) {
        Provider[] providers = Security.getProviders();
        Provider first = providers[0];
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

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
