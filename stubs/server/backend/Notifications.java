package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: push devices and notifications, and the side-load update's file. A device
 * registers its push token (/api/device/register, deregister) and gets a session; a notification
 * sent for a story (/notification/send) is kept in the store's notifications, which the
 * appnotifications feed lists, newest first. A release with a "file" (its content) is served at
 * /app/download?v=VERSION; the update check names that link and the release's SHA-256.
 */
public final class Notifications {
    private Notifications() {
    }

    static void register(BackendServer server) {
        server.route("/api/device/register", Notifications::registerDevice)
                .route("/api/device/deregister", Notifications::deregisterDevice)
                .route("/notification/send", Notifications::send)
                .route("/app/download", Notifications::download);
    }

    /** Keeps the device with every parameter it sent; its live session (else a new one) is the answer. */
    static BackendServer.Reply registerDevice(Req r, Store st) {
        String device = r.param("deviceId");
        if (device == null || r.param("deviceToken") == null) return BackendServer.Reply.status(400);
        Map<String, String> kept = new LinkedHashMap<>();
        for (String k : r.allParams().keySet()) if (r.param(k) != null) kept.put(k, r.param(k));
        st.devices.put(device, kept);
        String session = r.cookie("PLAY_SESSION");
        return BackendServer.Reply.json(Map.of("data", Map.of("PLAY_SESSION",
                st.sessions.containsKey(session) ? session : st.newSession(device))));
    }

    /**
     * Forgets the device's push token and ends the request's session; the device goes on with a
     * new session of its own.
     */
    static BackendServer.Reply deregisterDevice(Req r, Store st) {
        String device = r.param("deviceId");
        if (device == null) return BackendServer.Reply.status(400);
        st.devices.remove(device);
        if (r.cookie("PLAY_SESSION") != null) st.sessions.remove(r.cookie("PLAY_SESSION"));
        return BackendServer.Reply.json(Map.of("data", Map.of("PLAY_SESSION", st.newSession(device))));
    }

    /** Keeps a notification for a stored story (link) in language l; 404 for an unknown story. */
    static BackendServer.Reply send(Req r, Store st) {
        Map<String, Object> story = st.stories.get(r.param("link"));
        if (story == null) return BackendServer.Reply.status(404);
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("link", story.get("id"));
        n.put("lang", r.param("l", (String) story.get("lang")));
        n.put("ts", System.currentTimeMillis());
        st.notifications.add(n);
        return BackendServer.Reply.json(Map.of("d", n));
    }

    /** The stories of the notifications in the language asked (all when none), newest first. */
    static List<Map<String, Object>> stories(Store st, String lang) {
        List<Map<String, Object>> sent = new ArrayList<>(st.notifications);
        sent.sort((a, b) -> Long.compare(((Number) b.get("ts")).longValue(), ((Number) a.get("ts")).longValue()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : sent) {
            Map<String, Object> s = st.stories.get(n.get("link"));
            if (s != null && !out.contains(s) && (lang == null || lang.equalsIgnoreCase((String) n.get("lang")))) out.add(s);
        }
        return out;
    }

    /** The stored release's file of version v; 404 when there is none. */
    static BackendServer.Reply download(Req r, Store st) {
        for (Map<String, Object> rel : st.releases) {
            if (rel.get("file") != null && String.valueOf(rel.get("version")).equals(r.param("v")))
                return new BackendServer.Reply(200, (String) rel.get("file"), "application/vnd.android.package-archive");
        }
        return BackendServer.Reply.status(404);
    }

    /** The hash the server states for a release: its "sha256", else that of its file. */
    static String sha256(Map<String, Object> rel) {
        if (rel.get("sha256") != null) return (String) rel.get("sha256");
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(((String) rel.get("file")).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
