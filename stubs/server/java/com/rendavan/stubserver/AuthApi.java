// Stand-in for the company's web API: sessions (authorize), user details and translations.
package com.rendavan.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.rendavan.stubserver.StubServer.ApiError;
import static com.rendavan.stubserver.StubServer.array;
import static com.rendavan.stubserver.StubServer.obj;
import static com.rendavan.stubserver.StubServer.ok;
import static com.rendavan.stubserver.StubServer.photoUrl;

final class AuthApi {
    private AuthApi() {
    }

    static JsonElement handle(Req r) {
        Fleet f = StubServer.fleet;
        switch (r.seg(0)) {
            case "authorize":
                if (r.is("POST", 1)) {               // login: {username, password} -> token
                    if (!f.user.username.equals(r.str("username")) || !f.user.password.equals(r.str("password")))
                        throw new ApiError(401, "Invalid username or password");
                    String token = UUID.randomUUID().toString();
                    f.sessions.put(token, f.user.username);
                    return ok("token", token, "companyId", f.user.companyId, "username", f.user.username);
                }
                if (r.is("PUT", 1)) {                // token check: header (and body "token", when sent)
                    r.user();
                    String sent = r.str("token");
                    if (sent != null && !sent.equals(r.token)) throw new ApiError(401, "Token mismatch");
                    return ok();
                }
                if (r.is("DELETE", 1)) {             // logout
                    r.user();
                    f.sessions.remove(r.token);
                    f.endedSessions.add(r.token);
                    return ok();
                }
                return null;
            case "users":                             // GET users/{username}
                if (!r.is("GET", 2)) return null;
                if (!r.user().equals(r.seg(1))) throw new ApiError(403, "Not your user: " + r.seg(1));
                List<JsonObject> prefs = new ArrayList<>();
                for (Map.Entry<String, String> p : f.user.preferences.entrySet())
                    prefs.add(obj("key", p.getKey(), "value", p.getValue()));
                return ok("username", f.user.username, "name", f.user.name, "companyName", f.user.company,
                        "companyId", f.user.companyId, "photoURL", photoUrl("user-" + f.user.username),
                        "preferences", array(prefs), "permissions", f.user.permissions);
            case "translations":                      // GET translations/{language}, translations/login/{language}
                boolean login = r.seg(1).equals("login");
                if (!r.is("GET", login ? 3 : 2)) return null;
                if (!login) r.user();
                List<JsonObject> items = new ArrayList<>();
                for (Map.Entry<String, String> t : texts(f.translations, r.seg(login ? 2 : 1)).entrySet())
                    if (!login || f.loginKeys.contains(t.getKey()))
                        items.add(obj("key", t.getKey(), "value", t.getValue()));
                return array(items);
            default:
                return null;
        }
    }

    /** The texts of a language ("pt-PT" -> "pt"), English when the language has none. */
    static Map<String, String> texts(Map<String, Map<String, String>> byLanguage, String language) {
        String lang = language.split("[-_]")[0].toLowerCase();
        return byLanguage.getOrDefault(lang, byLanguage.get("en"));
    }
}
