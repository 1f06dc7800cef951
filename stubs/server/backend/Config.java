package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: device settings (/api/v3/settings/update, /settings/update) and the update
 * check (/app/update_check); the feed's cards and ad slots are SpecialCards'.
 */
public final class Config {
    private Config() {
    }

    static void register(BackendServer server) {
        server.route("/api/v3/settings/update", Config::settings)
                .route("/settings/update", Config::settings)
                .route("/app/update_check", Config::updateCheck);
    }

    /** Stores every posted setting of the device (last value wins) and answers with all it holds. */
    static BackendServer.Reply settings(Req r, Store st) {
        Map<String, String> stored = st.settingsOf(r.param("deviceId", st.userOf(r)));
        for (Map.Entry<String, List<String>> e : r.allParams().entrySet()) {
            String v = r.param(e.getKey());
            if (v != null) stored.put(e.getKey(), v);
        }
        // the current client's envelope is "d", the old one's (/settings/update) "data"
        return BackendServer.Reply.json(Map.of(r.path.startsWith("/api/") ? "d" : "data", new LinkedHashMap<>(stored)));
    }

    /**
     * The newest stored release with a build above the client's (aB), else 304; a release with a
     * file also names its download link and SHA-256 (Notifications.download).
     */
    static BackendServer.Reply updateCheck(Req r, Store st) {
        long build = r.longParam("aB", Long.MAX_VALUE);
        Map<String, Object> newest = null;
        for (Map<String, Object> rel : st.releases) {
            long b = ((Number) rel.get("build")).longValue();
            if (b > build && (newest == null || b > ((Number) newest.get("build")).longValue())) newest = rel;
        }
        if (newest == null) return BackendServer.Reply.status(304);
        Map<String, Object> dt = new LinkedHashMap<>();
        dt.put("ttl", newest.get("title"));
        dt.put("dsc", newest.get("description"));
        dt.put("fu", Boolean.TRUE.equals(newest.get("force")));
        dt.put("uV", newest.get("version"));
        dt.put("uT", newest.get("type"));
        if (newest.get("file") != null) {
            dt.put("aDL", List.of(r.base() + "/app/download?v=" + newest.get("version")));
            dt.put("aH", Notifications.sha256(newest));
        }
        return BackendServer.Reply.json(Map.of("dt", dt));
    }
}
