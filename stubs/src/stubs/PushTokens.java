// Stand-in for the app's servers (tests and manual runs only): the push-token registry
// push.server.example:11905, POST /APNSupporter/GetToken with token, name (unit) and type (3 = Android).
// Tokens are kept in memory; tests read them through registered().
package stubs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PushTokens {
    /** token -> "unit,type" of its latest registration. */
    private static final Map<String, String> TOKENS = new LinkedHashMap<>();

    private PushTokens() {
    }

    static void install() {
        StandInServer.route("push.server.example", PushTokens::handle);
    }

    /** Registered tokens, each with "unit,type" of its latest registration (read-only copy). */
    public static synchronized Map<String, String> registered() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(TOKENS));
    }

    private static synchronized Reply handle(Request req) {
        if (!req.path.equals("/APNSupporter/GetToken")) return null;
        if (!req.method.equals("POST")) return Reply.text(405, "POST only");
        Map<String, String> form = req.form();
        String token = form.get("token"), name = form.get("name"), type = form.get("type");
        if (token == null || token.isEmpty() || name == null || name.isEmpty() || type == null) {
            return Reply.text(400, "token, name and type are required");
        }
        String before = TOKENS.put(token, name + "," + type);
        return Reply.text(200, (before == null ? "registered " : "updated ") + name + ", " + TOKENS.size() + " token(s)");
    }
}
