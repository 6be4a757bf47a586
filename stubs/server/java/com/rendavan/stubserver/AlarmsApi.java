// Stand-in for the company's web API: alarm occurrences, their details, processing them with a
// note, the unprocessed counter and the alarm types' translations.
package com.rendavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.rendavan.stubserver.StubServer.ApiError;
import static com.rendavan.stubserver.StubServer.array;
import static com.rendavan.stubserver.StubServer.date;
import static com.rendavan.stubserver.StubServer.obj;
import static com.rendavan.stubserver.StubServer.ok;

final class AlarmsApi {
    private AlarmsApi() {
    }

    static JsonElement handle(Req r) {
        Fleet f = StubServer.fleet;
        String user = r.user();
        switch (r.seg(1)) {
            case "translations":                                    // GET alarms/translations/{language}
                if (!r.is("GET", 3)) return null;
                List<JsonObject> types = new ArrayList<>();
                for (Map.Entry<String, String> t : AuthApi.texts(f.alarmTypes, r.seg(2)).entrySet())
                    types.add(obj("type", t.getKey(), "value", t.getValue()));
                return array(types);
            case "counter":                                         // GET alarms/counter
                if (!r.is("GET", 2)) return null;
                return ok("counter", f.alarms.stream().filter(a -> f.processed(a) == null).count());
            case "occurrences":
                if (r.is("POST", 2)) return occurrences(f, r.range());
                if (r.is("PUT", 3) && r.seg(2).equals("process")) {  // PUT {occurrences: [ids], notes}
                    JsonArray ids = r.body.has("occurrences") ? r.body.getAsJsonArray("occurrences") : new JsonArray();
                    if (ids.size() == 0) throw new ApiError(400, "No occurrences");
                    for (JsonElement id : ids) if (f.alarm(id.getAsInt()) == null) throw new ApiError(404, "No alarm " + id);
                    for (JsonElement id : ids) {
                        Fleet.Alarm a = f.alarm(id.getAsInt());
                        a.processedAt = f.now;
                        a.processedUser = user;
                        a.notes = r.str("notes") == null ? "" : r.str("notes");
                    }
                    return ok();
                }
                if (r.is("GET", 3)) return details(f, r.id(2));     // GET alarms/occurrences/{id}
                return null;
            default:
                return null;
        }
    }

    /** Occurrences started in the range, newest first. */
    static JsonArray occurrences(Fleet f, long[] range) {
        List<JsonObject> out = new ArrayList<>();
        List<Fleet.Alarm> alarms = new ArrayList<>(f.alarms);
        alarms.sort(Comparator.comparingDouble(a -> a.ago));
        for (Fleet.Alarm a : alarms) {
            if (!Req.in(f.at(a.ago), range)) continue;
            Fleet.Vehicle v = f.vehicle(a.vehicleId);
            out.add(obj("id", a.id, "vehicleId", v.id, "licensePlate", v.plate, "driverName", VehiclesApi.driverName(v),
                    "type", a.type, "description", a.description, "started", date(f.at(a.ago)), "processed", date(f.processed(a))));
        }
        return array(out);
    }

    static JsonObject details(Fleet f, int id) {
        Fleet.Alarm a = f.alarm(id);
        if (a == null) throw new ApiError(404, "No alarm " + id);
        Fleet.Vehicle v = f.vehicle(a.vehicleId);
        long started = f.at(a.ago);
        double[] pos = f.positionAt(v, started);
        List<JsonObject> details = new ArrayList<>();
        // date values are local times (the user's time zone), as the app reads them
        details.add(obj("name", "[Started]", "format", "Started",
                "value", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(f.zone()).format(Instant.ofEpochMilli(started))));
        for (Map<String, String> d : a.details) details.add(obj("name", d.get("name"), "format", d.get("format"), "value", d.get("value")));
        boolean processed = f.processed(a) != null;
        return ok("id", a.id, "type", a.type, "description", a.description, "vehicleId", v.id, "licensePlate", v.plate,
                "driverName", VehiclesApi.driverName(v), "started", date(started), "ended", date(started + Math.round(a.minutes * 60000)),
                "processed", date(f.processed(a)), "processedUser", processed ? a.processedUser : "", "notes", processed ? a.notes : "",
                "placeNameStart", f.address(pos[0], pos[1]), "latitude", Fleet.round(pos[0], 6), "longitude", Fleet.round(pos[1], 6),
                "details", array(details));
    }
}
