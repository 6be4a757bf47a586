// Stand-in for the company's web API (the user's places) and for Google's Directions (a straight
// line between the two points) and Geocoding (a search of the data's places), both over plain http.
package com.rendavan.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.rendavan.stubserver.Fleet.round;
import static com.rendavan.stubserver.StubServer.ApiError;
import static com.rendavan.stubserver.StubServer.array;
import static com.rendavan.stubserver.StubServer.obj;

final class PlacesApi {
    /** Speed of the straight-line routes, km/h. */
    static final double ROUTE_SPEED = 50;

    private PlacesApi() {
    }

    /** GET places */
    static JsonElement handle(Req r) {
        if (!r.is("GET", 1)) return null;
        r.user();
        List<JsonObject> out = new ArrayList<>();
        for (Fleet.Place p : StubServer.fleet.places)
            out.add(obj("name", p.name, "address", p.address, "latitude", p.lat, "longitude", p.lng));
        return array(out);
    }

    /** maps/api/directions/json?origin=lat,lng&destination=lat,lng[&client&signature], maps/api/geocode/json?address= */
    static JsonElement google(Req r) {
        Fleet f = StubServer.fleet;
        if (!r.method.equals("GET")) return null;
        checkSignature(f, r);
        if (r.seg(2).equals("geocode")) {
            List<JsonObject> results = new ArrayList<>();
            for (Fleet.Place p : search(f, r.query.getOrDefault("address", ""))) results.add(geocoded(f, p));
            return obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", array(results));
        }
        if (!r.seg(2).equals("directions")) return null;
        double[] a = point(f, r.query.get("origin")), b = point(f, r.query.get("destination"));
        if (a == null || b == null) return obj("status", "NOT_FOUND", "routes", array(new ArrayList<JsonObject>()));
        int meters = (int) Math.round(Fleet.km(a[0], a[1], b[0], b[1]) * 1000);
        int seconds = (int) Math.round(meters / (ROUTE_SPEED / 3.6));
        String polyline = encode(new double[][]{a, b});
        JsonObject distance = obj("text", distanceText(meters), "value", meters), duration = obj("text", durationText(seconds), "value", seconds);
        JsonObject step = obj("travel_mode", "DRIVING", "distance", distance, "duration", duration,
                "start_location", latLng(a), "end_location", latLng(b), "polyline", obj("points", polyline),
                "html_instructions", "Head <b>" + compass(Fleet.bearing(a[0], a[1], b[0], b[1])) + "</b> to your destination");
        JsonObject leg = obj("distance", distance, "duration", duration, "start_location", latLng(a), "end_location", latLng(b),
                "start_address", f.address(a[0], a[1]), "end_address", f.address(b[0], b[1]), "steps", array(List.of(step)));
        JsonObject bounds = obj("northeast", latLng(new double[]{Math.max(a[0], b[0]), Math.max(a[1], b[1])}),
                "southwest", latLng(new double[]{Math.min(a[0], b[0]), Math.min(a[1], b[1])}));
        JsonObject route = obj("summary", "Straight line", "bounds", bounds, "legs", array(List.of(leg)),
                "overview_polyline", obj("points", polyline));
        return obj("status", "OK", "routes", array(List.of(route)));
    }

    /** A request naming a client must carry its URL signature (HMAC-SHA1 of path?query, URL-safe Base64). */
    private static void checkSignature(Fleet f, Req r) {
        if (!r.query.containsKey("client") && !r.query.containsKey("signature")) return;
        String query = r.rawQuery == null ? "" : r.rawQuery;
        int i = query.lastIndexOf("&signature=");
        if (i < 0 || !f.google.client.equals(r.query.get("client"))) throw new ApiError(403, "Missing signature or unknown client");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode(f.google.cryptoKey), "HmacSHA1"));
            String path = "/" + String.join("/", r.seg);
            byte[] sig = mac.doFinal((path + "?" + query.substring(0, i)).getBytes(StandardCharsets.UTF_8));
            if (!Base64.getUrlEncoder().encodeToString(sig).equals(query.substring(i + 11)))
                throw new ApiError(403, "Invalid signature");
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double[] point(Fleet f, String s) {
        if (s == null) return null;
        String[] ll = s.split(",");
        try {
            return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        } catch (RuntimeException e) {
            List<Fleet.Place> found = search(f, s);
            return found.isEmpty() ? null : new double[]{found.get(0).lat, found.get(0).lng};
        }
    }

    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Places whose name, address, locality, district or country has every word of the query. */
    static List<Fleet.Place> search(Fleet f, String query) {
        List<Fleet.Place> out = new ArrayList<>();
        String[] words = plain(query).trim().split("[\\s,]+");
        if (words[0].isEmpty()) return out;
        for (Fleet.Place p : f.places) {
            String text = plain(String.join(" ", p.name, p.address, p.locality, p.district, f.countries.getOrDefault(p.country, p.country)));
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) out.add(p);
        }
        return out;
    }

    private static JsonObject geocoded(Fleet f, Fleet.Place p) {
        String country = f.countries.getOrDefault(p.country, p.country);
        return obj("formatted_address", p.address + ", " + country, "name", p.name,
                "address_components", array(List.of(
                        component(p.locality, p.locality, "locality"),
                        component(p.district, p.district, "administrative_area_level_1"),
                        component(country, p.country, "country"))),
                "geometry", obj("location", latLng(new double[]{p.lat, p.lng}), "location_type", "ROOFTOP"));
    }

    private static JsonObject component(String longName, String shortName, String type) {
        return obj("long_name", longName, "short_name", shortName, "types", List.of(type, "political"));
    }

    private static JsonObject latLng(double[] p) { return obj("lat", round(p[0], 6), "lng", round(p[1], 6)); }

    static String distanceText(int meters) {
        return meters < 1000 ? meters + " m" : String.format(Locale.ROOT, "%.1f km", meters / 1000.0);
    }

    static String durationText(int seconds) {
        int min = Math.max(1, Math.round(seconds / 60f));
        return min < 60 ? min + (min == 1 ? " min" : " mins") : (min / 60) + " h " + (min % 60) + " mins";
    }

    private static String compass(double bearing) {
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return names[(int) Math.round(bearing / 45) % 8];
    }

    /** Google's encoded polyline format. */
    static String encode(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
