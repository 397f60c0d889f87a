// Replacement server for the app's real server, which cannot be had. Serves POST /<resource name>
// (form-urlencoded UTF-8) with JSON replies computed from in-memory state seeded from seed.txt.
// Endpoints live in area classes of this package, each registered by setup() at start (and on reset).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class StubServer {
    public interface Handler { Object handle(Req r) throws Exception; }

    /** A reply that is not JSON (HTML page, file, CSV...). */
    public static final class Resp {
        final int status; final String type; final byte[] body;
        public Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** The body "" (two double quotes): the app's "no data" answer. */
    public static final String NONE = "\"\"";
    private static final Map<String, Handler> routes = new HashMap<>(), admins = new TreeMap<>();
    /** Resources whose requests are dropped unanswered, as a lost network drops them ("*": all). */
    private static final Set<String> offline = new HashSet<>();

    /** Serves /name (and everything below /name/). */
    public void on(String name, Handler h) {
        if (routes.put(name, h) != null) System.err.println("stub server: " + name + " registered twice");
    }
    /** Adds a test-control command: /_admin?set=cmd&... */
    public void admin(String cmd, Handler h) { admins.put(cmd, h); }

    public static Resp html(String s) { return new Resp(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }
    public static Resp raw(String type, byte[] b) { return new Resp(200, type, b); }

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 18080;
        HttpServer http = null;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            System.err.println("stub server: port " + port + " already in use");
            System.exit(1);
        }
        setup();
        http.createContext("/", StubServer::serve);
        http.start();
        System.out.println("stub server listening on port " + port);
        Thread.currentThread().join();
    }

    /** (Re)loads the seed, clears all state and registers every area. */
    static void setup() {
        routes.clear(); admins.clear(); offline.clear();
        U.fixed = null;
        Seed.load();
        Store.reset();
        StubServer s = new StubServer();
        s.admin("reset", r -> { setup(); return J.ok("reset"); });
        s.admin("now", r -> {
            String v = r.f("value");
            U.fixed = v.isEmpty() ? null : LocalDateTime.parse(v, DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
            return J.ok(U.stamp());
        });
        s.admin("offline", r -> {
            offline.clear();
            if (!r.f("value").isEmpty()) offline.addAll(Arrays.asList(r.f("value").split(",")));
            return J.ok("offline " + offline);
        });
        s.on("_admin", r -> {
            Handler h = admins.get(r.f("set"));
            return h == null ? J.nok("commands: " + admins.keySet()) : h.handle(r);
        });
        AccountApi.register(s);
        AuthApi.register(s);
        BoardApi.register(s);
        HolidayApi.register(s);
        HomeApi.register(s);
        SiteApi.register(s);
        SiteLogApi.register(s);
        StatApi.register(s);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Object out;
        String key = "";
        try {
            Req r = new Req(ex);
            String[] p = r.path.split("/");
            key = p.length > 1 ? p[1] : "";
            if (offline.contains(key) || offline.contains("*") && !key.equals("_admin")) { ex.close(); return; }
            Handler h = routes.get(key);
            if (h == null) System.err.println("stub server: no endpoint " + r.path);
            out = h == null ? J.nok("지원하지 않는 요청입니다. (" + key + ")") : h.handle(r);
        } catch (Throwable t) {
            System.err.println("stub server: " + key + " failed");
            t.printStackTrace();
            out = J.nok("서버 처리 중 오류가 발생했습니다.");
        }
        Resp res = out instanceof Resp ? (Resp) out
                : new Resp(200, "application/json; charset=UTF-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(res.body); }
    }
}
