// Stand-in for the company's web API (ws_path = http://localhost:8089/api/) and for Google's
// Directions and Geocoding (reached through http.proxyHost/http.proxyPort = localhost:8089).
// Every answer is computed from fleet.json and the request; what the app sends is kept in memory.
package com.rendavan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int PORT = 8089;
    /** The data file, relative to the working directory (the project root). */
    public static final String DATA = "stubs/server/fleet.json";
    /** The date format of every time served: UTC, as the app's Utils.getTimeInMillis reads it. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPQyt+KFTEMLQkAfehTgetoGOUAAAAASUVORK5CYII=");

    static volatile Fleet fleet;
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once (later calls do nothing); returns when it is listening. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            fleet = Fleet.load(Paths.get(DATA));
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reloads the data file, forgetting what was sent (sessions stay valid). */
    public static synchronized void reset() {
        try {
            Fleet f = Fleet.load(Paths.get(DATA));
            synchronized (fleet) {
                f.sessions = fleet.sessions;
                f.endedSessions = fleet.endedSessions;
                fleet = f;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The feedback messages received, as "username: message". */
    public static List<String> feedback() { synchronized (fleet) { return new ArrayList<>(fleet.feedback); } }

    /** The support requests received, as "username: message". */
    public static List<String> supportRequests() { synchronized (fleet) { return new ArrayList<>(fleet.supportRequests); } }

    /** The push handles currently registered. */
    public static List<String> pushHandles() { synchronized (fleet) { return new ArrayList<>(fleet.pushRegistrations.values()); } }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req(ex);
            if (path.startsWith("/photos/")) {
                out = photo(path.substring(8));
                type = "image/png";
            } else {
                JsonElement body;
                Fleet f = fleet;
                synchronized (f) {
                    f.now = System.currentTimeMillis();
                    body = route(r, path);
                }
                if (body == null) throw new ApiError(404, "No such endpoint: " + r.method + " " + path);
                out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = GSON.toJson(obj("success", false, "error", obj("code", e.status, "message", e.getMessage())))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(obj("success", false, "error", obj("code", 500, "message", String.valueOf(e))))
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonElement route(Req r, String path) {
        if (path.startsWith("/maps/api/")) return PlacesApi.google(r);
        if (!path.startsWith("/api/")) return null;
        switch (r.seg(0)) {
            case "authorize":
            case "users":
            case "translations":
                return AuthApi.handle(r);
            case "vehicles":
                return r.seg(1).equals("distribution") ? DistributionApi.handle(r) : VehiclesApi.handle(r);
            case "interact":
                return r.seg(1).equals("contacts") ? VehiclesApi.handle(r) : MessagesApi.handle(r);
            case "alarms":
                return AlarmsApi.handle(r);
            case "places":
                return PlacesApi.handle(r);
            case "push":
            case "support":
                return SupportApi.handle(r);
            default:
                return null;
        }
    }

    private static byte[] photo(String name) {
        synchronized (fleet) {
            boolean known = name.equals("user-" + fleet.user.username + ".png");
            for (Fleet.Vehicle v : fleet.vehicles)
                known |= v.driver != null && name.equals("driver-" + v.driver.id + ".png");
            if (!known) throw new ApiError(404, "No such photo: " + name);
        }
        return PNG;
    }

    // ---- helpers for the areas

    static String photoUrl(String name) { return "http://localhost:" + PORT + "/photos/" + name + ".png"; }

    static String date(Long millis) { return millis == null ? null : DATE.format(Instant.ofEpochMilli(millis)); }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** The success envelope, plus key/value pairs. */
    static JsonObject ok(Object... kv) {
        JsonObject o = obj("success", true);
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** An error answer: its HTTP status is also the envelope's error code. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
