// Replacement server for the app's real server, which cannot be had: one incoming request.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class Req {
    public final String path, contentType;
    public final byte[] body;
    /** Form fields of a form-urlencoded body and of the query string (UTF-8 decoded). */
    public final Map<String, String> form = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = ct == null ? "" : ct;
        body = ex.getRequestBody().readAllBytes();
        parse(ex.getRequestURI().getRawQuery());
        if (!contentType.startsWith("multipart/")) parse(new String(body, StandardCharsets.UTF_8));
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            form.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** The field's value, "" when absent. */
    public String f(String k) { String v = form.get(k); return v == null ? "" : v; }

    public boolean has(String k) { return form.containsKey(k); }
}
