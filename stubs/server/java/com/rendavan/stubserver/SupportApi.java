// Stand-in for the company's web API: push registrations, feedback and support requests (kept in
// memory; StubServer.feedback(), supportRequests() and pushHandles() show them).
package com.rendavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.UUID;

import static com.rendavan.stubserver.StubServer.ApiError;
import static com.rendavan.stubserver.StubServer.ok;

final class SupportApi {
    private SupportApi() {
    }

    static JsonElement handle(Req r) {
        Fleet f = StubServer.fleet;
        if (r.seg(0).equals("push") && r.seg(1).equals("registrations")) {
            if (r.is("POST", 2)) {                       // {platform, handle} -> results ["registrationId:<id>"]
                r.user();
                String handle = r.str("handle");
                if (handle == null || handle.isEmpty()) throw new ApiError(400, "No handle");
                f.pushRegistrations.values().remove(handle);
                String id = "reg-" + UUID.randomUUID().toString().substring(0, 8);
                f.pushRegistrations.put(id, handle);
                JsonArray results = new JsonArray();
                results.add("registrationId:" + id);
                return ok("results", results);
            }
            if (r.is("DELETE", 3)) {
                // also accepted with a token just logged out: the app sends this together with the logout
                if (r.token == null || !f.sessions.containsKey(r.token) && !f.endedSessions.contains(r.token))
                    throw new ApiError(401, "Invalid or missing Auth-Token");
                if (f.pushRegistrations.remove(r.seg(2)) == null) throw new ApiError(404, "No registration " + r.seg(2));
                return ok();
            }
            return null;
        }
        if (r.seg(0).equals("support") && r.is("POST", 2) && (r.seg(1).equals("feedback") || r.seg(1).equals("request"))) {
            String user = r.user(), message = r.str("message");   // {message}
            if (message == null || message.trim().isEmpty()) throw new ApiError(400, "Empty message");
            (r.seg(1).equals("feedback") ? f.feedback : f.supportRequests).add(user + ": " + message);
            return ok();
        }
        return null;
    }
}
