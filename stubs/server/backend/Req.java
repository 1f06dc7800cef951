/*
 * Reads the whole body once in the constructor, then serves parameters merged from the raw query
 * and, for a form-encoded body, from the body too, with the query's values first under each name.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: one request as the app's client builds it. Parameters come from the query and,
 * for a form post, from the body (the client moves a POST's query into a form body); a JSON or
 * text body is kept raw. The value "null" counts as absent (the client sends checksum=null).
 */
public class Req {
    public final String method;
    public final String path;
    public final String body;
    /** The body as sent (multipart uploads carry binary parts). */
    public final byte[] raw;
    private final HttpExchange exchange;
    private final Map<String, List<String>> params = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        exchange = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
            body = new String(raw, StandardCharsets.UTF_8);
        }
        addPairs(ex.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) addPairs(body);
    }

    private void addPairs(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The first value of a parameter, or null when absent, empty or "null". */
    public String param(String name) {
        List<String> l = params.get(name);
        if (l == null || l.isEmpty()) return null;
        String v = l.get(0);
        return v.isEmpty() || "null".equals(v) ? null : v;
    }

    /** The first present one of several parameter names. */
    public String param(String... names) {
        for (String n : names) {
            String v = param(n);
            if (v != null) return v;
        }
        return null;
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public long longParam(String name, long fallback) {
        try {
            return Long.parseLong(param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Every value of a repeated parameter (stI=a&stI=b), in order. */
    public List<String> params(String name) {
        List<String> l = params.get(name);
        return l == null ? Collections.emptyList() : l;
    }

    public Map<String, List<String>> allParams() {
        return params;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A cookie's value with the quotes the client writes around it (PLAY_SESSION="v";) removed. */
    public String cookie(String name) {
        String all = header("Cookie");
        if (all == null) return null;
        for (String part : all.split(";")) {
            int i = part.indexOf('=');
            if (i > 0 && part.substring(0, i).trim().equals(name)) {
                String v = part.substring(i + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v.isEmpty() ? null : v;
            }
        }
        return null;
    }

    /** The body read as JSON, or null when there is none or it does not parse. */
    public Object json() {
        try {
            return body.isEmpty() ? null : Json.parse(body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "scheme://host:port" as the client addressed this server, for absolute URLs in answers. */
    public String base() {
        return "http://" + header("Host");
    }
}
