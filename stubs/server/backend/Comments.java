package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: comments on a story or magazine (/api/v3/comment/ids/get, /get, /add), likes
 * (/api/v2/hashes/likes/update) and saved stories (/api/updatefavourites). A comment is kept in
 * Store.comments under the id the device made for it, with the story link, the magazine id, the
 * text, the time and the author (the session's user, else uID); newest first in answers.
 */
public final class Comments {
    private Comments() {
    }

    static void register(BackendServer server) {
        server.route("/api/v3/comment/ids/get", Comments::ids)
                .route("/api/v3/comment/get", Comments::get)
                .route("/api/v3/comment/add", Comments::add)
                .route("/api/v2/hashes/likes/update", Comments::likes)
                .route("/api/updatefavourites", Comments::favourites);
    }

    /** The comments of the story (link) or magazine (mID) a request names, newest first. */
    static List<Map<String, Object>> of(Req r, Store st) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : st.comments) {
            if (String.valueOf(r.param("link")).equals(String.valueOf(c.get("link")))
                    && String.valueOf(r.param("mID")).equals(String.valueOf(c.get("mID")))) out.add(0, c);
        }
        return out;
    }

    static BackendServer.Reply ids(Req r, Store st) {
        List<Object> ids = new ArrayList<>();
        List<Object> cmtL = new ArrayList<>();
        for (Map<String, Object> c : of(r, st)) {
            ids.add(c.get("id"));
            cmtL.add(json(st, c));
        }
        return BackendServer.Reply.json(Map.of("d", Map.of("cmtIDL", ids, "cmtL", cmtL)));
    }

    static BackendServer.Reply get(Req r, Store st) {
        List<Object> cmtL = new ArrayList<>();
        for (Map<String, Object> c : st.comments) if (r.params("cmtid").contains(c.get("id"))) cmtL.add(json(st, c));
        return BackendServer.Reply.json(Map.of("d", Map.of("cmtL", cmtL)));
    }

    /** Keeps a comment; one without text, id or story is refused (400). */
    static BackendServer.Reply add(Req r, Store st) {
        String text = r.param("cmt");
        if (text == null || text.isBlank() || r.param("cmtid") == null || r.param("link", "mID") == null) {
            return BackendServer.Reply.status(400);
        }
        String user = r.cookie("PLAY_SESSION") != null ? st.userOf(r) : r.param("uID", st.userOf(r));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", r.param("cmtid"));
        c.put("link", r.param("link"));
        c.put("mID", r.param("mID"));
        c.put("text", text);
        c.put("ts", System.currentTimeMillis());
        c.put("user", user);
        st.comments.removeIf(o -> c.get("id").equals(o.get("id")));
        st.comments.add(c);
        return BackendServer.Reply.json(Map.of("d", Map.of("cmtL", List.of(json(st, c)))));
    }

    /** A comment as the client reads it (StoryV3): id, text, time, author item "a". */
    static Map<String, Object> json(Store st, Map<String, Object> c) {
        Map<String, Object> p = st.profiles.getOrDefault(String.valueOf(c.get("user")), Map.of());
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("i", c.get("user"));
        author.put("n", p.getOrDefault("n", c.get("user")));
        if (p.get("p") != null) author.put("mm", Map.of("p", p.get("p")));
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("i", c.get("id"));
        j.put("t", c.get("text"));
        j.put("ts", c.get("ts"));
        j.put("a", author);
        return j;
    }

    /** Likes or unlikes the stories (hashes) for the user; answers each story with its new count. */
    static BackendServer.Reply likes(Req r, Store st) {
        String user = st.userOf(r);
        String action = r.param("action", "");
        Map<String, Object> data = new LinkedHashMap<>();
        for (String id : r.param("hashes", "").split(",")) {
            Map<String, Object> s = st.stories.get(id);
            if (s == null) continue;
            if ("likeStory".equals(action)) st.likers(id).add(user);
            else if ("unlikeStory".equals(action)) st.likers(id).remove(user);
            else return BackendServer.Reply.status(400);
            data.put(id, Feeds.storyJson(r, st, s, false));
        }
        return BackendServer.Reply.json(Map.of("data", data));
    }

    /** Saves (saveStory) or removes (deleteStory) the stories (hashes) in the user's saved stories. */
    static BackendServer.Reply favourites(Req r, Store st) {
        Map<String, Long> saved = st.saved(st.userOf(r));
        String action = r.param("action", "");
        List<Object> done = new ArrayList<>();
        for (String id : r.param("hashes", "").split(",")) {
            if (!st.stories.containsKey(id)) continue;
            if ("saveStory".equals(action)) saved.put(id, System.currentTimeMillis());
            else if ("deleteStory".equals(action)) saved.remove(id);
            else return BackendServer.Reply.status(400);
            done.add(id);
        }
        return BackendServer.Reply.json(Map.of("data", done));
    }
}
