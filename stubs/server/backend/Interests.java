package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * Stand-in backend: the user's interests. Follows and blocks of topics and sources
 * (/api/v3/topics/update) and of people (/api/v2/authors/follow|block/update), the id lists the
 * app asks for by "lI" (/api/v3/topics/list, the topic tiles of /api/v2/topics/list), topics and
 * sources by id (/api/v2/sources/get), the blocked sources (/api/blocked/sources), place
 * suggestions (/data?type=location_suggestions) and the buzz feed (/api/v3/buzz, served by Feeds).
 * Follows are kept per user (Store.userOf) under the kinds "topic", "source", "author" and
 * "magazine"; blocks under "blocked-" and the kind.
 */
public final class Interests {
    static final String BLOCKED = "blocked-";

    private Interests() {
    }

    static void register(BackendServer server) {
        server.route("/api/v3/topics/update", Interests::update)
                .route("/api/v2/authors/follow/update", (r, st) -> authors(r, st, "author", "afo"))
                .route("/api/v2/authors/block/update", (r, st) -> authors(r, st, BLOCKED + "author", "bl"))
                .route("/api/v3/topics/list", Interests::lists)
                .route("/api/v2/topics/list", Interests::tiles)
                .route("/api/v2/sources/get", Interests::items)
                .route("/api/blocked/sources", Interests::blocked)
                .route("/data", Interests::places)
                .route("/api/v3/buzz", Feeds::feed);
    }

    /** follow, unfollow, block or unBlock of the topic or source "i" (et); answers its state. */
    static BackendServer.Reply update(Req r, Store st) {
        String action = r.param("action");
        String et = r.param("et", "topic");
        String id = r.param("i");
        if (action == null || id == null) return BackendServer.Reply.status(400);
        String user = st.userOf(r);
        Set<String> followed = st.followed(user, et);
        Set<String> blocked = st.followed(user, BLOCKED + et);
        switch (action) {
            case "follow": followed.add(id); blocked.remove(id); break;
            case "unfollow": followed.remove(id); break;
            case "block": blocked.add(id); followed.remove(id); break;
            case "unBlock": blocked.remove(id); break;
            default: return BackendServer.Reply.status(400);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("i", id);
        d.put("et", et);
        d.put("isFollowed", followed.contains(id));
        d.put("isBlocked", blocked.contains(id));
        return BackendServer.Reply.json(Map.of("d", d));
    }

    /**
     * Adds the people "aI" to the user's followed or blocked ones (a blocked one is no longer
     * followed) and takes "rI" away; answers the list.
     */
    static BackendServer.Reply authors(Req r, Store st, String kind, String key) {
        String user = st.userOf(r);
        Set<String> ids = st.followed(user, kind);
        for (String id : r.params("aI")) {
            if (id.isEmpty() || id.equals(user)) continue;
            ids.add(id);
            if (kind.startsWith(BLOCKED)) st.followed(user, "author").remove(id);
        }
        for (String id : r.params("rI")) ids.remove(id);
        return BackendServer.Reply.json(Map.of("d", Map.of(key, new ArrayList<>(ids))));
    }

    /**
     * The lists named by each "lI": followed topics, sources, people, magazines (foT, foS, foP,
     * foM), popular and suggested ones (poT/suT, poS/suS, poP/suP, poM/suM) and the topic groups
     * of the language (tgs), with the items they name in tpL, srcL, aL and mzL.
     */
    static BackendServer.Reply lists(Req r, Store st) {
        String user = st.userOf(r);
        String lang = Feeds.language(r);
        Map<String, Object> d = new LinkedHashMap<>();
        Set<String> topics = new LinkedHashSet<>();
        Set<String> sources = new LinkedHashSet<>();
        Set<String> people = new LinkedHashSet<>();
        Set<String> mags = new LinkedHashSet<>();
        for (String li : r.params("lI")) {
            List<String> ids;
            Set<String> into;
            switch (li) {
                case "foT": ids = new ArrayList<>(st.followed(user, "topic")); into = topics; break;
                case "foS": ids = new ArrayList<>(st.followed(user, "source")); into = sources; break;
                case "foP": ids = new ArrayList<>(st.followed(user, "author")); into = people; break;
                case "foM": ids = ownMagazines(st, user); into = mags; break;
                case "poT": ids = popular(st, user, st.topics, "topic", lang); into = topics; break;
                case "poS": ids = popular(st, user, st.sources, "source", lang); into = sources; break;
                case "suT": ids = suggested(st, user, "topic", lang); into = topics; break;
                case "suS": ids = suggested(st, user, "source", lang); into = sources; break;
                case "poP": ids = popularPeople(st, user); into = people; break;
                case "suP": ids = suggestedPeople(st, user); into = people; break;
                case "poM": ids = popularMagazines(st); into = mags; break;
                case "suM": ids = suggestedMagazines(st, user); into = mags; break;
                case "tgs": {
                    List<Object> tgs = new ArrayList<>();
                    for (Map<String, Object> g : st.groups) {
                        if (lang != null && !lang.equalsIgnoreCase((String) g.get("lang"))) continue;
                        Map<String, Object> j = new LinkedHashMap<>();
                        j.put("id", g.get("id"));
                        j.put("name", g.get("name"));
                        if (g.get("image") != null) j.put("simgUrl", Feeds.abs(r, g.get("image")));
                        j.put("topicIds", Store.strings(g, "topics"));
                        topics.addAll(Store.strings(g, "topics"));
                        tgs.add(j);
                    }
                    d.put("tgs", tgs);
                    continue;
                }
                default: continue;
            }
            d.put(li, ids);
            into.addAll(ids);
        }
        if (!topics.isEmpty()) d.put("tpL", itemList(r, st, topics, "topic"));
        if (!sources.isEmpty()) d.put("srcL", itemList(r, st, sources, "source"));
        if (!people.isEmpty()) {
            List<Object> aL = new ArrayList<>();
            for (String id : people) aL.add(profile(r, st, id));
            d.put("aL", aL);
        }
        if (!mags.isEmpty()) {
            List<Object> mzL = new ArrayList<>();
            for (String id : mags) if (st.magazines.containsKey(id)) mzL.add(magazine(r, st, st.magazines.get(id)));
            d.put("mzL", mzL);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("checksum", Integer.toHexString(Json.write(d).hashCode()));
        out.put("d", d);
        return BackendServer.Reply.json(out);
    }

    /**
     * The topic tiles of the language (lI=tbT, or the featured topics lI=fT): the user's followed
     * topics first, then the others by popularity; tbT adds the most followed magazines (mzL,
     * fMIDL). An unchanged checksum gets 304.
     */
    static BackendServer.Reply tiles(Req r, Store st) {
        String user = st.userOf(r);
        String lang = Feeds.language(r);
        String li = r.param("lI", "tbT");
        Set<String> ids = new LinkedHashSet<>();
        for (String id : st.followed(user, "topic")) {
            Map<String, Object> t = st.topics.get(id);
            if (t != null && (lang == null || lang.equalsIgnoreCase((String) t.get("lang")))) ids.add(id);
        }
        ids.addAll(popular(st, user, st.topics, "topic", lang));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put(li, new ArrayList<>(ids));
        d.put("tpL", itemList(r, st, ids, "topic"));
        if ("tbT".equals(li)) {
            List<String> mz = popularMagazines(st);
            if (!mz.isEmpty()) {
                List<Object> mzL = new ArrayList<>();
                for (String id : mz) mzL.add(magazine(r, st, st.magazines.get(id)));
                d.put("mzL", mzL);
                d.put("fMIDL", mz);
            }
        }
        String checksum = Integer.toHexString(Json.write(d).hashCode());
        if (checksum.equals(r.param("checksum"))) return BackendServer.Reply.status(304);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("checksum", checksum);
        out.put("d", d);
        return BackendServer.Reply.json(out);
    }

    /** The stored topics and sources named by "tpI", in the order asked; unknown ids are left out. */
    static BackendServer.Reply items(Req r, Store st) {
        List<Object> tpL = new ArrayList<>();
        for (String id : r.params("tpI")) {
            if (st.topics.containsKey(id)) tpL.add(Feeds.item(r, st.topics.get(id), "topic"));
            else if (st.sources.containsKey(id)) tpL.add(Feeds.item(r, st.sources.get(id), "source"));
        }
        return BackendServer.Reply.json(Map.of("d", Map.of("tpL", tpL)));
    }

    /** The sources the user blocked, in the long source form. */
    static BackendServer.Reply blocked(Req r, Store st) {
        String user = st.userOf(r);
        List<Object> list = new ArrayList<>();
        for (String id : st.followed(user, BLOCKED + "source")) {
            Map<String, Object> s = st.sources.get(id);
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("sourceId", id);
            j.put("sourceName", s == null ? id : s.get("name"));
            j.put("et", "source");
            if (s != null && s.get("image") != null) {
                j.put("imageUrl", Feeds.abs(r, s.get("image")));
                j.put("simgUrl", Feeds.abs(r, s.get("image")));
            }
            if (s != null) j.put("lang", s.get("lang"));
            if (s != null && s.get("url") != null) j.put("url", Feeds.abs(r, s.get("url")));
            j.put("isSource", true);
            j.put("isFollowed", st.followed(user, "source").contains(id));
            j.put("canBeFollowed", true);
            j.put("isValid", s != null);
            list.add(j);
        }
        return BackendServer.Reply.json(Map.of("data", Map.of("sources", list)));
    }

    /** Places whose name starts with partQuery, then those that contain it, at most "results". */
    static BackendServer.Reply places(Req r, Store st) {
        String q = r.param("partQuery");
        if (!"location_suggestions".equals(r.param("type")) || q == null) return BackendServer.Reply.status(400);
        String lq = q.toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : st.cities) if (name(c).startsWith(lq)) found.add(c);
        for (Map<String, Object> c : st.cities) if (!name(c).startsWith(lq) && name(c).contains(lq)) found.add(c);
        List<Object> tpL = new ArrayList<>();
        for (Map<String, Object> c : found.subList(0, Math.min(found.size(), Math.max(0, r.intParam("results", 7))))) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("i", c.get("id"));
            j.put("n", c.get("name"));
            j.put("et", "city");
            j.put("l", c.get("state"));
            j.put("m", 1 << 14);
            tpL.add(j);
        }
        return BackendServer.Reply.json(Map.of("d", Map.of("tpL", tpL)));
    }

    private static String name(Map<String, Object> item) {
        return String.valueOf(item.get("name")).toLowerCase();
    }

    /** Items of the ids; an id that is no stored topic or source (a followed tag) is named by itself. */
    static List<Object> itemList(Req r, Store st, Iterable<String> ids, String kind) {
        Map<String, Map<String, Object>> stored = "source".equals(kind) ? st.sources : st.topics;
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> t = stored.get(id);
            out.add(Feeds.item(r, t != null ? t : Map.of("id", id, "name", id), kind));
        }
        return out;
    }

    /** How many users follow the id under the kind. */
    static int followers(Store st, String kind, String id) {
        int n = 0;
        for (Map<String, Set<String>> u : st.follows.values()) if (u.getOrDefault(kind, Set.of()).contains(id)) n++;
        return n;
    }

    private static List<String> ranked(Iterable<String> ids, ToIntFunction<String> score) {
        List<String> out = new ArrayList<>();
        for (String id : ids) out.add(id);
        out.sort(Comparator.comparingInt(score).reversed());
        return out;
    }

    /**
     * The language's topics or sources that the user has not blocked, most followed first, then
     * those with most stories.
     */
    static List<String> popular(Store st, String user, Map<String, Map<String, Object>> items, String kind, String lang) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> t : items.values())
            if ((lang == null || lang.equalsIgnoreCase((String) t.get("lang")))
                    && !st.followed(user, BLOCKED + kind).contains(t.get("id"))) ids.add((String) t.get("id"));
        return ranked(ids, id -> followers(st, kind, id) * 1000 + stories(st, kind, id));
    }

    private static int stories(Store st, String kind, String id) {
        int n = 0;
        for (Map<String, Object> s : st.stories.values())
            if ("source".equals(kind) ? id.equals(s.get("source")) : Store.strings(s, "topics").contains(id)) n++;
        return n;
    }

    /** Stories the user's follows, likes and saves point at. */
    static List<Map<String, Object>> userStories(Store st, String user) {
        Set<String> topics = st.followed(user, "topic");
        Set<String> sources = st.followed(user, "source");
        Set<String> saved = st.saved(user).keySet();
        return st.newest(s -> sources.contains(s.get("source")) || saved.contains(s.get("id"))
                || st.likers((String) s.get("id")).contains(user)
                || Store.strings(s, "topics").stream().anyMatch(topics::contains));
    }

    /**
     * Topics or sources of the language that the stories of the user's interests share, neither
     * followed nor blocked, the most shared first.
     */
    static List<String> suggested(Store st, String user, String kind, String lang) {
        Map<String, Map<String, Object>> items = "source".equals(kind) ? st.sources : st.topics;
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Map<String, Object> s : userStories(st, user)) {
            List<String> ids = "source".equals(kind) ? List.of(String.valueOf(s.get("source"))) : Store.strings(s, "topics");
            for (String id : ids) {
                Map<String, Object> t = items.get(id);
                if (t == null || st.followed(user, kind).contains(id) || st.followed(user, BLOCKED + kind).contains(id)
                        || (lang != null && !lang.equalsIgnoreCase((String) t.get("lang")))) continue;
                count.merge(id, 1, Integer::sum);
            }
        }
        return ranked(count.keySet(), count::get);
    }

    /** Everyone with a profile or a follower, other than the user and those the user blocked, most followed first. */
    static List<String> popularPeople(Store st, String user) {
        Set<String> ids = new LinkedHashSet<>(st.profiles.keySet());
        for (Map<String, Set<String>> u : st.follows.values()) ids.addAll(u.getOrDefault("author", Set.of()));
        ids.remove(user);
        ids.removeAll(st.followed(user, BLOCKED + "author"));
        return ranked(ids, id -> followers(st, "author", id));
    }

    /** People followed by those the user follows, not followed or blocked by the user yet. */
    static List<String> suggestedPeople(Store st, String user) {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (String f : st.followed(user, "author")) {
            Map<String, Set<String>> of = st.follows.get(f);
            if (of == null) continue;
            for (String id : of.getOrDefault("author", Set.of())) {
                if (id.equals(user) || st.followed(user, "author").contains(id)
                        || st.followed(user, BLOCKED + "author").contains(id)) continue;
                count.merge(id, 1, Integer::sum);
            }
        }
        return ranked(count.keySet(), count::get);
    }

    /** The user's own magazines, then those the user follows. */
    static List<String> ownMagazines(Store st, String user) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> mz : st.magazines.values()) if (user.equals(mz.get("owner"))) ids.add((String) mz.get("id"));
        for (String id : st.followed(user, "magazine")) if (st.magazines.containsKey(id)) ids.add(id);
        return new ArrayList<>(ids);
    }

    /** Magazines holding stories, most followed first. */
    static List<String> popularMagazines(Store st) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> mz : st.magazines.values()) if (stories(mz) > 0) ids.add((String) mz.get("id"));
        return ranked(ids, id -> followers(st, "magazine", id));
    }

    /** Others' magazines holding stories of the user's interests, not followed yet, most such stories first. */
    static List<String> suggestedMagazines(Store st, String user) {
        Set<Object> mine = new LinkedHashSet<>();
        for (Map<String, Object> s : userStories(st, user)) mine.add(s.get("id"));
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Map<String, Object> mz : st.magazines.values()) {
            String id = (String) mz.get("id");
            if (user.equals(mz.get("owner")) || st.followed(user, "magazine").contains(id)) continue;
            int n = 0;
            for (Map<String, Object> s : Feeds.magazineStories(st, id)) if (mine.contains(s.get("id"))) n++;
            if (n > 0) count.put(id, n);
        }
        return ranked(count.keySet(), count::get);
    }

    private static int stories(Map<String, Object> mz) {
        Object l = mz.get("stories");
        return l instanceof List ? ((List<?>) l).size() : 0;
    }

    /** The first of the keys that the map holds. */
    private static Object first(Map<String, Object> m, String... keys) {
        for (String k : keys) if (m.get(k) != null) return m.get(k);
        return null;
    }

    /** A person (ProfileV3): the stored profile's name, bio and picture, with counts and lists from the follows and the count of stories they published. */
    static Map<String, Object> profile(Req r, Store st, String id) {
        Map<String, Object> p = st.profiles.getOrDefault(id, Map.of());
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("i", id);
        Object v;
        if ((v = first(p, "vid", "vuId")) != null) j.put("vid", v);
        j.put("n", first(p, "n", "dispName", "name") != null ? first(p, "n", "dispName", "name") : id);
        if ((v = first(p, "d", "bio")) != null) j.put("d", v);
        if ((v = first(p, "p", "profImgUrl")) != null) j.put("p", Feeds.abs(r, v));
        if ((v = first(p, "cimgurl", "cvrImgUrl")) != null) j.put("cimgurl", Feeds.abs(r, v));
        List<String> followers = new ArrayList<>();
        for (Map.Entry<String, Map<String, Set<String>>> u : st.follows.entrySet())
            if (u.getValue().getOrDefault("author", Set.of()).contains(id)) followers.add(u.getKey());
        Map<String, Set<String>> own = st.follows.getOrDefault(id, Map.of());
        j.put("f", (long) followers.size());
        j.put("fo", (long) own.getOrDefault("author", Set.of()).size());
        j.put("psC", (long) st.newest(s -> id.equals(s.get("author"))).size());
        j.put("af", followers);
        j.put("afo", new ArrayList<>(own.getOrDefault("author", Set.of())));
        j.put("bl", new ArrayList<>(own.getOrDefault(BLOCKED + "author", Set.of())));
        return j;
    }

    /** A magazine (id, name, description, owner, counts) as the lists send it. */
    static Map<String, Object> magazine(Req r, Store st, Map<String, Object> mz) {
        String id = (String) mz.get("id");
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", id);
        Object v;
        if ((v = first(mz, "n", "name", "mN")) != null) j.put("n", v);
        if ((v = first(mz, "d", "mD", "description")) != null) j.put("d", Feeds.abs(r, v));
        if ((v = first(mz, "wurl", "mWURL")) != null) j.put("wurl", v);
        if (mz.get("owner") != null) {
            j.put("nid", mz.get("owner"));
            j.put("an", profile(r, st, (String) mz.get("owner")).get("n"));
        }
        j.put("fc", (long) followers(st, "magazine", id));
        j.put("stc", (long) stories(mz));
        return j;
    }
}
