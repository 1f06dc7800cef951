/*
 * Collects the ids of each requested kind, dropping blocked ones and, for topics and sources,
 * those of another language. It then ranks them with name-prefix matches before substring matches
 * and cuts each kind to "c".
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in backend: search suggestions. The Search tab's /api/v2/suggestions/search (and the
 * plain /api/v2/suggestions) answers the language's topics and sources whose name matches "q" in
 * tpL; /api/v2/{topics|sources|authors|magazines}/suggestions answer one kind: topics and sources
 * in tpL, people in aL, magazines in mzL. Names that start with the query come first, then those
 * that contain it, at most "c" of each kind; blocked sources and people are left out.
 */
public final class Search {
    private Search() {
    }

    static void register(BackendServer server) {
        server.route("/api/v2/suggestions/search", (r, st) -> suggest(r, st, "topic", "source"))
                .route("/api/v2/suggestions", (r, st) -> suggest(r, st, "topic", "source"))
                .route("/api/v2/topics/suggestions", (r, st) -> suggest(r, st, "topic"))
                .route("/api/v2/sources/suggestions", (r, st) -> suggest(r, st, "source"))
                .route("/api/v2/authors/suggestions", (r, st) -> suggest(r, st, "author"))
                .route("/api/v2/magazines/suggestions", (r, st) -> suggest(r, st, "magazine"));
    }

    static BackendServer.Reply suggest(Req r, Store st, String... kinds) {
        String q = r.param("q");
        if (q == null) return BackendServer.Reply.status(400);
        String user = st.userOf(r);
        String lang = Feeds.language(r);
        int max = Math.max(1, r.intParam("c", 7));
        List<Object> tpL = new ArrayList<>();
        List<Object> aL = new ArrayList<>();
        List<Object> mzL = new ArrayList<>();
        for (String kind : kinds) {
            switch (kind) {
                case "topic":
                case "source": {
                    Map<String, Map<String, Object>> items = "source".equals(kind) ? st.sources : st.topics;
                    List<String> ids = new ArrayList<>();
                    for (Map<String, Object> t : items.values())
                        if ((lang == null || lang.equalsIgnoreCase((String) t.get("lang")))
                                && !st.followed(user, Interests.BLOCKED + kind).contains(t.get("id"))) ids.add((String) t.get("id"));
                    for (String id : matching(ids, q, max, id -> items.get(id).get("name")))
                        tpL.add(Feeds.item(r, items.get(id), kind));
                    break;
                }
                case "author":
                    for (String id : matching(Interests.popularPeople(st, user), q, max,
                            id -> Interests.profile(r, st, id).get("n")))
                        aL.add(Interests.profile(r, st, id));
                    break;
                default:
                    for (String id : matching(new ArrayList<>(st.magazines.keySet()), q, max,
                            id -> Interests.magazine(r, st, st.magazines.get(id)).get("n")))
                        mzL.add(Interests.magazine(r, st, st.magazines.get(id)));
            }
        }
        Map<String, Object> d = new java.util.LinkedHashMap<>();
        d.put("tpL", tpL);
        if (List.of(kinds).contains("author")) d.put("aL", aL);
        if (List.of(kinds).contains("magazine")) d.put("mzL", mzL);
        return BackendServer.Reply.json(Map.of("d", d));
    }

    /** The ids whose name starts with q, then those whose name contains it, at most max. */
    private static List<String> matching(List<String> ids, String q, int max, Function<String, Object> name) {
        String lq = q.trim().toLowerCase();
        List<String> first = new ArrayList<>();
        List<String> then = new ArrayList<>();
        for (String id : ids) {
            String n = String.valueOf(name.apply(id)).toLowerCase();
            if (n.startsWith(lq)) first.add(id);
            else if (n.contains(lq)) then.add(id);
        }
        first.addAll(then);
        return first.subList(0, Math.min(max, first.size()));
    }
}
