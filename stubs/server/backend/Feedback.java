package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: what the app reports about itself. The analytics batches (/user/analytics:
 * one JSON object of device header fields with the events under "e") are kept one event a row,
 * each with its batch's header, in the store's events; the feedback form (/app/feedback) is kept
 * in the store's feedback.
 */
public final class Feedback {
    private Feedback() {
    }

    static void register(BackendServer server) {
        server.route("/user/analytics", Feedback::analytics)
                .route("/app/feedback", Feedback::feedback);
    }

    /** Keeps every event of the batch with the batch's header; 400 for a body that is no batch. */
    @SuppressWarnings("unchecked")
    static BackendServer.Reply analytics(Req r, Store st) {
        Object body = r.json();
        if (!(body instanceof Map) || !(((Map<String, Object>) body).get("e") instanceof List)) {
            return BackendServer.Reply.status(400);
        }
        Map<String, Object> header = new LinkedHashMap<>((Map<String, Object>) body);
        List<Object> events = (List<Object>) header.remove("e");
        int kept = 0;
        for (Object e : events) {
            if (!(e instanceof Map) || ((Map<String, Object>) e).get("en") == null) continue;
            Map<String, Object> row = new LinkedHashMap<>(header);
            row.putAll((Map<String, Object>) e);
            st.events.add(row);
            kept++;
        }
        return BackendServer.Reply.json(Map.of("d", Map.of("count", kept)));
    }

    /**
     * Keeps the feedback with the device fields it came with and the user who sent it; answers
     * success with a title and message for the app's dialog, or no success when there is no text.
     */
    @SuppressWarnings("unchecked")
    static BackendServer.Reply feedback(Req r, Store st) {
        Object body = r.json();
        Map<String, Object> out = new LinkedHashMap<>();
        Object text = body instanceof Map ? ((Map<String, Object>) body).get("feedback") : null;
        if (text == null || String.valueOf(text).trim().isEmpty()) {
            out.put("success", false);
            out.put("title", "Feedback");
            out.put("msg", "The feedback has no text.");
            return BackendServer.Reply.json(out);
        }
        Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) body);
        row.put("user", st.userOf(r));
        row.put("received", System.currentTimeMillis());
        st.feedback.add(row);
        out.put("success", true);
        out.put("title", "Thank you");
        out.put("msg", "Your feedback (no. " + st.feedback.size() + ") has reached us"
                + (row.get("email") == null || "".equals(row.get("email")) ? "." : "; we will write to " + row.get("email") + "."));
        return BackendServer.Reply.json(out);
    }
}
