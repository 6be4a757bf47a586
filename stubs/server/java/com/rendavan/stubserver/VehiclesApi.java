// Stand-in for the company's web API: vehicle classes, vehicle summaries, trips, events, charts,
// recorded locations, the immobilizer and the drivers' contacts.
package com.rendavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.rendavan.stubserver.Fleet.round;
import static com.rendavan.stubserver.StubServer.ApiError;
import static com.rendavan.stubserver.StubServer.array;
import static com.rendavan.stubserver.StubServer.date;
import static com.rendavan.stubserver.StubServer.obj;
import static com.rendavan.stubserver.StubServer.ok;
import static com.rendavan.stubserver.StubServer.photoUrl;

final class VehiclesApi {
    private VehiclesApi() {
    }

    static JsonElement handle(Req r) {
        Fleet f = StubServer.fleet;
        String user = r.user();
        if (r.seg(0).equals("interact"))                                  // GET interact/contacts
            return r.is("GET", 2) ? contacts(f) : null;
        if (r.seg(1).equals("classes") && r.is("GET", 2)) {              // GET vehicles/classes
            List<JsonObject> out = new ArrayList<>();
            for (Fleet.VClass c : f.classes) out.add(obj("id", c.id, "translationKey", c.translationKey));
            return array(out);
        }
        if (r.seg(1).equals("summary")) {                                 // GET vehicles/summary[/{id}]
            if (r.is("GET", 2)) {
                List<JsonObject> out = new ArrayList<>();
                for (Fleet.Vehicle v : f.vehicles) out.add(summary(f, v));
                return array(out);
            }
            return r.is("GET", 3) ? summary(f, vehicle(f, r.id(2))) : null;
        }
        Fleet.Vehicle v = vehicle(f, r.id(1));
        switch (r.seg(2)) {
            case "trips":                                                 // POST vehicles/{id}/trips {from, to}
                return r.is("POST", 3) ? trips(f, v, r.range()) : null;
            case "events":
                return r.is("POST", 3) ? events(f, v, r.range()) : null;
            case "locations":
                return r.is("POST", 3) ? locations(f, v, r.range()) : null;
            case "charts":                                                // POST {from, to, onlySpeed: "true"|"false"}
                return r.is("POST", 3) ? charts(f, v, r.range(), "true".equals(r.str("onlySpeed"))) : null;
            case "immobilizer":                                           // PUT {Activate, password}
                if (!r.is("PUT", 3)) return null;
                if (!f.user.username.equals(user) || !f.user.password.equals(r.str("password")))
                    throw new ApiError(403, "Wrong password");
                if (!v.hasImmob) throw new ApiError(409, "Vehicle " + v.plate + " has no immobilizer");
                v.immobEvent = r.body.has("Activate") && !r.body.get("Activate").getAsBoolean() ? 0 : 1;
                return ok("immobEvent", v.immobEvent);
            default:
                return null;
        }
    }

    static Fleet.Vehicle vehicle(Fleet f, int id) {
        Fleet.Vehicle v = f.vehicle(id);
        if (v == null) throw new ApiError(404, "No vehicle " + id);
        return v;
    }

    static String driverName(Fleet.Vehicle v) { return v.driver == null ? null : v.driver.name; }

    static JsonObject summary(Fleet f, Fleet.Vehicle v) {
        long today = f.dayStart(f.now);
        Fleet.Trip last = null, lastDone = null;
        Long beginning = null;
        int tripsToday = 0;
        for (Fleet.Trip t : f.tripsOf(v)) {
            last = t;
            if (t.endAgo != null) lastDone = t;
            if (f.start(t) >= today) {
                tripsToday++;
                if (beginning == null) beginning = f.start(t);
            }
        }
        long comm = f.at(v.commAgo);
        return obj("id", v.id, "licensePlate", v.plate, "classId", v.classId,
                "driverId", v.driver == null ? null : v.driver.id, "driverName", driverName(v),
                "driverPhoneNumber", v.driver == null ? null : v.driver.phone,
                "driverPhotoURL", v.driver == null ? null : photoUrl("driver-" + v.driver.id),
                "isOnTrip", v.onTrip, "ignition", v.ignition, "currentSpeed", v.onTrip ? v.speed : 0, "currentDirection", v.direction,
                "latitude", v.lat, "longitude", v.lng, "lastCommunication", date(comm), "lastValidGPS", date(comm),
                "lastTripStartTime", last == null ? null : date(f.start(last)),
                "lastTripStartAddress", last == null ? null : f.place(last.from).address,
                "lastTripEndTime", lastDone == null ? null : date(f.end(lastDone)),
                "lastTripEndAddress", lastDone == null ? null : f.place(lastDone.to).address,
                "stopDuration", v.onTrip ? Long.valueOf(0) : lastDone == null ? null : (f.now - f.end(lastDone)) / 1000,
                "beginningOfDay", date(beginning), "totalTrips", tripsToday,
                "totalMileage", (int) Math.round(f.kmDriven(v, today, f.now)), "odometer", v.odometer,
                "manufacturer", v.manufacturer, "model", v.model, "year", v.year, "averageConsumption", v.consumption,
                "hasImmob", v.hasImmob, "immobEvent", v.immobEvent, "assetId", v.assetId,
                "country", v.country, "district", v.district);
    }

    /** Trips that started in the range, oldest first; the one in progress has no end time or address. */
    static JsonArray trips(Fleet f, Fleet.Vehicle v, long[] range) {
        List<JsonObject> out = new ArrayList<>();
        List<Fleet.Point> path = f.path(v);
        for (Fleet.Trip t : f.tripsOf(v)) {
            long s = f.start(t), e = f.end(t);
            if (!Req.in(s, range)) continue;
            double max = 0;
            for (Fleet.Point p : path) if (p.trip == t) max = Math.max(max, p.speed);
            for (Fleet.Event ev : f.events)
                if (ev.vehicleId == v.id && ev.speed != null && f.at(ev.ago) >= s && f.at(ev.ago) <= e) max = Math.max(max, ev.speed);
            int alarms = 0;
            for (Fleet.Alarm a : f.alarms) if (a.vehicleId == v.id && f.at(a.ago) >= s && f.at(a.ago) <= e) alarms++;
            out.add(obj("id", t.id, "vehicleId", v.id, "driverName", driverName(v), "departmentName", v.department,
                    "startTime", date(s), "startAddress", f.place(t.from).address,
                    "endTime", t.endAgo == null ? null : date(e), "endAddress", t.endAgo == null ? null : f.place(t.to).address,
                    "mileage", f.tripKm(t), "duration", (int) Math.round(f.nominalMinutes(t) * 60), "ralentiTime", t.idle,
                    "meanSpeed", f.meanSpeed(t), "maxSpeed", max, "numAlarms", alarms));
        }
        return array(out);
    }

    /** Ignition on/off at every trip's start/end (ids tripId*10+1, +2) and the data's events, oldest first. */
    static JsonArray events(Fleet f, Fleet.Vehicle v, long[] range) {
        List<Fleet.Event> all = new ArrayList<>();
        for (Fleet.Trip t : f.tripsOf(v)) {
            all.add(ignition(t.id * 10 + 1, v, 101, t.startAgo));
            if (t.endAgo != null) all.add(ignition(t.id * 10 + 2, v, 102, t.endAgo));
        }
        for (Fleet.Event e : f.events) if (e.vehicleId == v.id) all.add(e);
        all.sort(Comparator.comparingDouble(e -> -e.ago));
        List<JsonObject> out = new ArrayList<>();
        for (Fleet.Event e : all) {
            long t = f.at(e.ago);
            if (!Req.in(t, range)) continue;
            double[] pos = f.positionAt(v, t);
            Fleet.Trip trip = f.tripAt(v, t);
            double speed = e.speed != null ? e.speed : 0;
            if (e.speed == null && trip != null && e.typeId > 102)
                for (Fleet.Point p : f.path(v)) if (p.trip == trip && p.t <= t) speed = p.speed;
            out.add(obj("id", e.id, "typeId", e.typeId, "timestamp", date(t), "latitude", round(pos[0], 6), "longitude", round(pos[1], 6),
                    "ignition", e.typeId == 101 || (e.typeId != 102 && trip != null), "address", f.address(pos[0], pos[1]),
                    "speed", speed, "driverName", driverName(v), "additionalEventName", e.additionalEventName));
        }
        return array(out);
    }

    private static Fleet.Event ignition(int id, Fleet.Vehicle v, int typeId, double ago) {
        Fleet.Event e = new Fleet.Event();
        e.id = id;
        e.vehicleId = v.id;
        e.typeId = typeId;
        e.ago = ago;
        return e;
    }

    /** Recorded positions in the range (receivedDataId = tripId*100 + index), with the alarms raised there. */
    static JsonArray locations(Fleet f, Fleet.Vehicle v, long[] range) {
        List<Fleet.Point> path = f.path(v);
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            Fleet.Point p = path.get(i);
            if (!Req.in(p.t, range)) continue;
            long next = i + 1 < path.size() && path.get(i + 1).trip == p.trip ? path.get(i + 1).t : p.t + 1;
            JsonArray alarms = new JsonArray();
            for (Fleet.Alarm a : f.alarms)
                if (a.vehicleId == v.id && f.at(a.ago) >= p.t && f.at(a.ago) < next) alarms.add(a.id);
            out.add(obj("receivedDataId", p.id, "timestamp", date(p.t), "latitude", p.lat, "longitude", p.lng,
                    "speed", p.speed, "direction", p.direction, "odometer", round(v.odometer - f.kmDriven(v, p.t, f.now), 1),
                    "driverName", driverName(v), "alarmOccurrenceIds", alarms.size() > 0 ? alarms : null));
        }
        return array(out);
    }

    /** The vehicle's sensor charts over the recorded positions in the range; a chart without samples is left out. */
    static JsonObject charts(Fleet f, Fleet.Vehicle v, long[] range, boolean onlySpeed) {
        List<Fleet.Point> points = new ArrayList<>();
        for (Fleet.Point p : f.path(v)) if (Req.in(p.t, range)) points.add(p);
        JsonObject out = ok();
        if (points.isEmpty()) return out;
        for (String sensor : v.sensors) {
            if (onlySpeed && !sensor.equals("Speed")) continue;
            List<JsonObject> data = new ArrayList<>();
            for (Fleet.Point p : points) {
                String ts = date(p.t);
                double km = f.kmDriven(v, f.dayStart(p.t), p.t);
                switch (sensor) {
                    case "Speed":
                        data.add(obj("timestamp", ts, "value", p.speed));
                        break;
                    case "EngineSpeed":
                        data.add(obj("timestamp", ts, "value", p.last ? 0 : p.speed > 0 ? Math.round(900 + 12 * p.speed) : 700));
                        break;
                    case "Ignition":
                    case "Door1":
                        if (p.first || p.last) data.add(obj("timestamp", ts, "value", sensor.equals("Ignition") == p.first));
                        break;
                    case "Tachograph":
                        data.add(obj("timestamp", ts, "value", p.last ? 0 : 3));
                        break;
                    case "Fuel":
                        double level = round(v.fuelTank * 0.85 - km * v.consumption / 100, 1);
                        data.add(obj("timestamp", ts, "value1", level, "value2", 0, "value3", 0, "total", v.fuelTank, "canbusLevel", level));
                        break;
                    case "AdBlue":
                        data.add(obj("timestamp", ts, "value", round(90 - km * 0.01, 1)));
                        break;
                    case "Weight":   // loaded on odd-numbered trips, empty on the others
                        int weight = (p.trip.id % 2 == 1) ? 26000 : 15000;
                        data.add(obj("timestamp", ts, "weight", weight, "firstAxle", 7100, "secondAxle", weight - 7100,
                                "trailerWeight", v.assetId != null ? Math.round(weight * 0.55) : null));
                        break;
                    default:
                        break;
                }
            }
            if (data.isEmpty()) continue;
            String[] where = chartOf(sensor);
            JsonObject chart = obj("key", where[1], "description", where[2], "data", array(data));
            if (sensor.equals("Fuel")) {
                chart.addProperty("value1Description", "Tank 1");
                chart.addProperty("value2Description", "");
                chart.addProperty("value3Description", "");
            }
            if (!out.has(where[0])) out.add(where[0], new JsonArray());
            out.getAsJsonArray(where[0]).add(chart);
        }
        return out;
    }

    /** Sensor -> {section of the answer, chart key, description ("[key]" = a translation key)}. */
    private static String[] chartOf(String sensor) {
        switch (sensor) {
            case "Ignition": return new String[]{"digital", "Ignition", "[ignition]"};
            case "Door1": return new String[]{"digital", "Door1", "[door]"};
            case "EngineSpeed": return new String[]{"analog", "EngineSpeed", "[engine_speed]"};
            case "Tachograph": return new String[]{"canbus", "Tachograph", "[tachograph]"};
            case "Fuel": return new String[]{"fuel", "Fuel", "[fuel]"};
            case "AdBlue": return new String[]{"adBlue", "AdBlueLevel", "[adblue]"};
            case "Weight": return new String[]{"weight", "Weight", "[weight]"};
            default: return new String[]{"analog", "Speed", "[speed]"};
        }
    }

    static JsonArray contacts(Fleet f) {
        List<JsonObject> out = new ArrayList<>();
        for (Fleet.Contact c : f.contacts) {
            Fleet.Vehicle v = f.vehicle(c.vehicleId);
            out.add(obj("type", c.type, "identifier", c.identifier, "vehicleId", v.id, "licensePlate", v.plate,
                    "driverId", v.driver == null ? null : v.driver.id, "driverName", driverName(v)));
        }
        return array(out);
    }
}
