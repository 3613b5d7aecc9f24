// Stand-in for the app's servers (tests and manual runs only): one parsed HTTP request.
package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request as the stand-in server received it (proxied plain request or inner request of a CONNECT). */
public class Request {
    public final String method, host, path, query;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    public final byte[] body;
    /** Whether it came through a CONNECT tunnel (https). */
    public final boolean tls;

    public Request(String method, String host, String path, String query, Map<String, String> headers, byte[] body,
            boolean tls) {
        this.tls = tls;
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Parameters of the query string and of an urlencoded body (body wins), UTF-8 decoded. */
    public Map<String, String> form() {
        Map<String, String> m = new LinkedHashMap<>();
        parse(query, m);
        String type = headers.getOrDefault("content-type", "");
        if (body.length > 0 && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
            parse(bodyText(), m);
        }
        return m;
    }

    private static void parse(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    @Override
    public String toString() {
        return method + " " + host + path + (query == null ? "" : "?" + query);
    }
}
