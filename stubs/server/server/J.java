// Replacement server for the app's real server, which cannot be had: a tiny JSON writer.
// Every scalar is written as a JSON string (the app reads all values with getString and compares text).
package server;

public final class J {
    private final StringBuilder b = new StringBuilder();

    /** Adds a key; v may be a String/number (written as a string), a J (object), an Iterable (array) or null (""). */
    public J put(String k, Object v) {
        b.append(b.length() == 0 ? '{' : ',').append(q(k)).append(':').append(val(v));
        return this;
    }

    /** put("k1", "v1", "k2", "v2", ...) */
    public J putAll(Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) put(String.valueOf(kv[i]), kv[i + 1]);
        return this;
    }

    @Override public String toString() { return b.length() == 0 ? "{}" : b + "}"; }

    public static J ok(String reason) { return new J().put("ResultCode", "OK").put("ResultReason", reason); }
    public static J nok(String reason) { return new J().put("ResultCode", "NOK").put("ResultReason", reason); }

    public static String arr(Iterable<?> items) {
        StringBuilder s = new StringBuilder("[");
        for (Object o : items) s.append(s.length() > 1 ? "," : "").append(val(o));
        return s.append(']').toString();
    }

    static String val(Object v) {
        if (v instanceof J) return v.toString();
        if (v instanceof Iterable) return arr((Iterable<?>) v);
        return q(v == null ? "" : String.valueOf(v));
    }

    public static String q(String s) {
        StringBuilder o = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': o.append("\\\""); break;
                case '\\': o.append("\\\\"); break;
                case '\n': o.append("\\n"); break;
                case '\r': o.append("\\r"); break;
                case '\t': o.append("\\t"); break;
                default: if (c < 0x20) o.append(String.format("\\u%04x", (int) c)); else o.append(c);
            }
        }
        return o.append('"').toString();
    }
}
