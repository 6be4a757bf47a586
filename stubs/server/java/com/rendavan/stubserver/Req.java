// Stand-in for the company's web API: one request as the handlers see it (method, path segments
// after /api/, query, JSON body, Auth-Token header).
package com.rendavan.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String method, rawQuery, token;
    final String[] seg;
    final Map<String, String> query = new HashMap<>();
    final JsonObject body;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        seg = (path.startsWith("/api/") ? path.substring(5) : path.substring(1)).split("/");
        rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null)
            for (String kv : rawQuery.split("&")) {
                int i = kv.indexOf('=');
                query.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject b = new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) b = e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // not JSON: an empty body
        }
        body = b;
        token = ex.getRequestHeaders().getFirst("Auth-Token");
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    String seg(int i) { return i < seg.length ? seg[i] : ""; }

    /** True for this method and this number of path segments. */
    boolean is(String m, int segments) { return method.equals(m) && seg.length == segments; }

    int id(int i) {
        try {
            return Integer.parseInt(seg(i));
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(404, "Not an id: " + seg(i));
        }
    }

    /** The session's username; 401 without a valid Auth-Token. */
    String user() {
        String u = token == null ? null : StubServer.fleet.sessions.get(token);
        if (u == null) throw new StubServer.ApiError(401, "Invalid or missing Auth-Token");
        return u;
    }

    String str(String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The body's from/to (UTC, "yyyy-MM-dd'T'HH:mm", to taken as the end of its minute) as [from, to) millis. */
    long[] range() {
        String from = str("from"), to = str("to");
        return new long[]{from == null || from.isEmpty() ? Long.MIN_VALUE : millis(from),
                to == null || to.isEmpty() ? Long.MAX_VALUE : millis(to) + 60000};
    }

    private static long millis(String s) {
        try {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(400, "Bad date: " + s);
        }
    }

    static boolean in(long t, long[] range) { return t >= range[0] && t < range[1]; }
}
