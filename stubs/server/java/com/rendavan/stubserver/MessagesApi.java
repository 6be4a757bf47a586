// Stand-in for the company's web API: messages to and from the drivers (list, send, delete, the
// unread counter).
package com.rendavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.rendavan.stubserver.StubServer.ApiError;
import static com.rendavan.stubserver.StubServer.array;
import static com.rendavan.stubserver.StubServer.date;
import static com.rendavan.stubserver.StubServer.obj;
import static com.rendavan.stubserver.StubServer.ok;

final class MessagesApi {
    private MessagesApi() {
    }

    /** Paths under interact/messages. */
    static JsonElement handle(Req r) {
        Fleet f = StubServer.fleet;
        String user = r.user();
        if (!r.seg(1).equals("messages")) return null;
        if (r.is("POST", 2)) return list(f, r.range());                       // POST {from, to}
        if (r.is("GET", 3) && r.seg(2).equals("counter"))                      // unread received messages
            return ok("counter", f.messages.stream().filter(m -> m.direction.equals("Received") && m.status.equals("Unread")).count());
        if (r.is("POST", 3) && r.seg(2).equals("send")) return send(f, r, user);
        if (r.is("DELETE", 4) && (r.seg(2).equals("received") || r.seg(2).equals("sent"))) {
            String direction = r.seg(2).equals("received") ? "Received" : "Sent";
            int id = r.id(3);
            if (!f.messages.removeIf(m -> m.id == id && m.direction.equals(direction)))
                throw new ApiError(404, "No " + r.seg(2) + " message " + id);
            return ok();
        }
        return null;
    }

    /** Messages in the range, oldest first. username: who sent it, or who read it ("" while unread). */
    static JsonArray list(Fleet f, long[] range) {
        List<Fleet.Message> messages = new ArrayList<>(f.messages);
        messages.sort(Comparator.comparingLong(f::time));
        List<JsonObject> out = new ArrayList<>();
        for (Fleet.Message m : messages) {
            if (!Req.in(f.time(m), range)) continue;
            Fleet.Vehicle v = f.vehicle(m.vehicleId);
            out.add(obj("id", m.id, "message", m.message, "timestamp", date(f.time(m)), "status", m.status, "direction", m.direction,
                    "vehicleId", v.id, "licensePlate", v.plate, "driverId", m.driverId != null ? m.driverId : v.driver == null ? null : v.driver.id,
                    "driverName", VehiclesApi.driverName(v), "username", m.username != null ? m.username : ""));
        }
        return array(out);
    }

    /** {terminals: [{type, identifier, vehicleId, driverId?}], message}: one sent message per terminal. */
    static JsonObject send(Fleet f, Req r, String user) {
        String text = r.str("message");
        JsonArray terminals = r.body.has("terminals") ? r.body.getAsJsonArray("terminals") : new JsonArray();
        if (text == null || text.trim().isEmpty()) throw new ApiError(400, "Empty message");
        if (terminals.size() == 0) throw new ApiError(400, "No terminals");
        List<Fleet.Message> sent = new ArrayList<>();
        for (JsonElement e : terminals) {
            JsonObject t = e.getAsJsonObject();
            int vehicleId = t.get("vehicleId").getAsInt();
            String type = t.get("type").getAsString(), identifier = t.get("identifier").getAsString();
            if (f.contacts.stream().noneMatch(c -> c.vehicleId == vehicleId && c.type.equalsIgnoreCase(type) && c.identifier.equals(identifier)))
                throw new ApiError(404, "Unknown terminal " + type + " " + identifier + " of vehicle " + vehicleId);
            Fleet.Message m = new Fleet.Message();
            m.id = f.nextId++;
            m.vehicleId = vehicleId;
            m.driverId = t.has("driverId") ? t.get("driverId").getAsInt() : null;
            m.direction = "Sent";
            m.message = text;
            m.status = "Sent";
            m.username = user;
            m.at = f.now;
            sent.add(m);
        }
        f.messages.addAll(sent);
        return ok();
    }
}
