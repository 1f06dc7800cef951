package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in backend: the feeds (/api/v3/feed, /api/v3/vzcache/feed) and the story sync
 * (/api/v2|v3/stories/sync). A feed page is the ids of the stored stories its pageType selects,
 * newest first, from the page's start on, with the posts of the first feedItemCount; its checksum
 * is that of the page's ids, and a request that sends the same checksum back gets 304. A for-you
 * page carries the share and rate prompts that the store turns on (Store.promptCards).
 */
public final class Feeds {
    private Feeds() {
    }

    static void register(BackendServer server) {
        server.route("/api/v3/feed", Feeds::feed)
                .route("/api/v3/vzcache/feed", Feeds::feed)
                .route("/api/v2/stories/sync", Feeds::sync)
                .route("/api/v3/stories/sync", Feeds::sync);
    }

    /** The language a request asks for: l, else langEdition, else lang. */
    static String language(Req r) {
        return r.param("l", "langEdition", "lang");
    }

    public static BackendServer.Reply feed(Req r, Store st) {
        String type = r.param("pageType", "foryou");
        List<Map<String, Object>> all = new ArrayList<>(select(r, st, type));
        Set<String> blocked = st.followed(st.userOf(r), Interests.BLOCKED + "source");
        all.removeIf(s -> blocked.contains(s.get("source")));
        int count = Math.max(1, r.intParam("feedItemCount", 10));
        int page = Math.max(1, r.intParam("page", 1));
        // the hashes run to the feed's end: the client shows the first count posts and pages
        // through the rest of the hashes itself (stories/sync)
        List<String> ids = new ArrayList<>();
        for (int i = (page - 1) * count; i < all.size(); i++) {
            ids.add((String) all.get(i).get("id"));
        }
        String checksum = checksum(type, ids);
        if (checksum.equals(r.param("checksum"))) return BackendServer.Reply.status(304);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hashes", ids);
        if (!"true".equals(r.param("skipPosts"))) {
            List<Object> posts = new ArrayList<>();
            for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
                posts.add(storyJson(r, st, all.get(i), false));
            }
            data.put("posts", posts);
        }
        Map<String, Object> topic = type.contains("source") ? st.sources.get(r.param("sourceId"))
                : st.topics.get(r.param("topicId"));
        if (topic != null) data.put("topic", topicLong(r, st, topic, st.sources.containsValue(topic)));
        data.put("scM", count);
        data.put("scK", type);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("checksum", checksum);
        out.put("data", data);
        // the share and rate prompts the store turns on, each with its wait on Home
        if (type.endsWith("foryou")) st.promptCards.forEach((card, wait) -> {
            out.put(card, true);
            out.put("show" + card + "time", wait);
        });
        return BackendServer.Reply.json(out);
    }

    /** The stories a feed type selects from the store, newest first. */
    static List<Map<String, Object>> select(Req r, Store st, String type) {
        String user = st.userOf(r);
        String lang = language(r);
        String topicId = r.param("topicId");
        String link = r.param("link");
        Map<String, Object> linked = link == null ? null : st.stories.get(link);
        Predicate<Map<String, Object>> inLang = s -> lang == null || lang.equalsIgnoreCase((String) s.get("lang"));
        switch (type) {
            case "topic":
            case "nativebuzz":
            case "topicbuzz": {
                String q = r.param("query");
                // the home screen's buzz tabs name their tab ("foryou", "cforyou") as the topic
                if ("nativebuzz".equals(type) && q == null && !st.topics.containsKey(topicId)) {
                    return forYou(st, user, inLang);
                }
                return st.newest(s -> Store.strings(s, "topics").contains(topicId)
                        || (q != null && Store.strings(s, "tags").stream().anyMatch(q::equalsIgnoreCase)));
            }
            case "topicvideos":
            case "topvideos":
                return st.newest(s -> s.get("video") != null
                        && (topicId == null ? inLang.test(s) : Store.strings(s, "topics").contains(topicId)));
            case "source":
                return st.newest(s -> String.valueOf(s.get("source")).equals(r.param("sourceId")));
            case "sourcerelatedstories":
                return st.newest(s -> linked != null && s != linked && s.get("source").equals(linked.get("source")));
            case "news360":
            case "Video360":
            case "photo360":
            case "storybuzz":
                return st.newest(s -> linked != null && s != linked
                        && Store.strings(s, "topics").stream().anyMatch(Store.strings(linked, "topics")::contains));
            case "favourite": {
                Map<String, Long> saved = st.saved(user);
                List<Map<String, Object>> out = new ArrayList<>();
                List<String> order = new ArrayList<>(saved.keySet());
                order.sort((a, b) -> Long.compare(saved.get(b), saved.get(a)));
                for (String id : order) if (st.stories.containsKey(id)) out.add(st.stories.get(id));
                return out;
            }
            case "likedstories":
                return st.newest(s -> st.likers((String) s.get("id")).contains(user));
            case "mzP":
            case "mz360P":
                return magazineStories(st, r.param("mID"));
            case "followingmzfeed": {
                Set<String> topics = st.followed(user, "topic");
                Set<String> sources = st.followed(user, "source");
                return st.newest(s -> sources.contains(s.get("source"))
                        || Store.strings(s, "topics").stream().anyMatch(topics::contains));
            }
            case "sharedwithmz": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> mz : st.magazines.values()) {
                    if (user.equals(mz.get("owner"))) out.addAll(magazineStories(st, (String) mz.get("id")));
                }
                return out;
            }
            case "appnotifications":
                return Notifications.stories(st, lang);
            default:
                // foryou, Eforyou, LOCUPDATEFEED, homefeed, edition ...:
                // the stories of the asked language and of the user's followed topics and sources.
                return forYou(st, user, inLang);
        }
    }

    static List<Map<String, Object>> forYou(Store st, String user, Predicate<Map<String, Object>> inLang) {
        Set<String> topics = st.followed(user, "topic");
        Set<String> sources = st.followed(user, "source");
        return st.newest(s -> inLang.test(s) || sources.contains(s.get("source"))
                || Store.strings(s, "topics").stream().anyMatch(topics::contains));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> magazineStories(Store st, String mID) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> mz = mID == null ? null : st.magazines.get(mID);
        if (mz == null) return out;
        for (Object id : (List<Object>) mz.getOrDefault("stories", new ArrayList<>())) {
            if (st.stories.containsKey(id)) out.add(st.stories.get(id));
        }
        return out;
    }

    static BackendServer.Reply sync(Req r, Store st) {
        boolean text = "1".equals(r.param("f"));
        List<Object> stL = new ArrayList<>();
        for (String id : r.params("stI")) {
            Map<String, Object> s = st.stories.get(id);
            if (s != null) stL.add(storyJson(r, st, s, text));
        }
        List<Object> ustL = new ArrayList<>();
        List<String> upI = r.params("upI");
        List<String> lPT = r.params("lPT");
        for (int i = 0; i < upI.size(); i++) {
            Map<String, Object> s = st.stories.get(upI.get(i));
            String sent = i < lPT.size() ? lPT.get(i) : "";
            if (s != null && !sent.equals(String.valueOf(st.likers(upI.get(i)).size()))) ustL.add(storyJson(r, st, s, false));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("stL", stL);
        if (!ustL.isEmpty()) d.put("ustL", ustL);
        return BackendServer.Reply.json(Map.of("d", d));
    }

    /** A checksum of a page: its feed type and ids. */
    static String checksum(String type, List<String> ids) {
        return Integer.toHexString((type + ":" + String.join(",", ids)).hashCode());
    }

    /** A URL of the seed made absolute against this server when it is a path. */
    static String abs(Req r, Object url) {
        String u = (String) url;
        return u != null && u.startsWith("/") ? r.base() + u : u;
    }

    /** A story in the short-key form the current client reads (StoryV3). */
    static Map<String, Object> storyJson(Req r, Store st, Map<String, Object> s, boolean text) {
        String id = (String) s.get("id");
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("i", id);
        j.put("t", s.get("title"));
        j.put("s", abs(r, s.get("url")));
        j.put("l", s.get("lang"));
        j.put("ts", s.get("ts"));
        if (text) j.put("f", "<p>" + s.get("summary") + "</p>");
        List<Object> tags = new ArrayList<>();
        for (String t : Store.strings(s, "topics")) {
            Map<String, Object> topic = st.topics.get(t);
            if (topic == null) continue;
            if (!j.containsKey("category")) j.put("category", topic.get("name"));
            tags.add(item(r, topic, "topic"));
        }
        for (String t : Store.strings(s, "tags")) {
            tags.add(new LinkedHashMap<>(Map.of("i", t, "n", t, "et", "tag", "m", 0)));
        }
        j.put("taL", tags);
        Map<String, Object> media = new LinkedHashMap<>();
        media.put("i", abs(r, s.get("image")));
        media.put("p", abs(r, s.get("image")));
        media.put("t", abs(r, s.get("image")));
        media.put("w", 640);
        media.put("h", 360);
        media.put("l", s.get("title"));
        Map<String, Object> source = st.sources.get(s.get("source"));
        if (source != null) {
            media.put("tt", source.get("name"));
            j.put("so", item(r, source, "source"));
        }
        if (s.get("video") != null) media.put("v", abs(r, s.get("video")));
        j.put("mmL", List.of(media));
        if (s.get("video") != null) j.put("vd", abs(r, s.get("video")));
        // bit 13: has an image, bit 14: news, bit 15: video
        // bits 8-12: card type (data.CardType NEWS 3, PHOTO 4, VIDEO 8)
        j.put("m", lang(s) | ((s.get("video") != null ? 8 : Boolean.TRUE.equals(s.get("photo")) ? 4 : 3) << 8) | (1 << 13) | (1 << 14) | (s.get("video") != null ? 1 << 15 : 0));
        j.put("lC", (long) st.likers(id).size());
        j.put("cC", (long) st.commentCount(id));
        return j;
    }

    /** Language codes by the id the client keeps in bits 2-7 of "m" (data.Language). */
    private static final List<String> LANGUAGES = List.of("", "bn", "en", "gu", "hi", "kn", "ml", "mr", "pa", "ta", "te", "id");

    /** The language bits of "m" for an item's "lang". */
    static int lang(Map<String, Object> item) {
        return Math.max(0, LANGUAGES.indexOf(String.valueOf(item.get("lang")))) << 2;
    }

    /** A topic or source as a list item (ItemV3). */
    static Map<String, Object> item(Req r, Map<String, Object> t, String kind) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("i", t.get("id"));
        j.put("n", t.get("name"));
        j.put("et", kind);
        j.put("l", "source".equals(kind) ? abs(r, t.get("url")) : t.get("lang"));
        // bits 8-12: data.Category (TOPIC 1, SOURCE 2); bit 14: enabled; bit 18: a topic
        j.put("m", lang(t) | ("source".equals(kind) ? (2 << 8) | (1 << 14) : (1 << 8) | (1 << 14) | (1 << 18)));
        if (t.get("image") != null) {
            j.put("mm", Map.of("i", abs(r, t.get("image")), "p", abs(r, t.get("image")), "t", abs(r, t.get("image"))));
        }
        return j;
    }

    /** A topic or source in the long form of a feed's data.topic. */
    static Map<String, Object> topicLong(Req r, Store st, Map<String, Object> t, boolean source) {
        String user = st.userOf(r);
        Map<String, Object> j = new LinkedHashMap<>();
        j.put(source ? "sourceId" : "topicId", t.get("id"));
        j.put(source ? "sourceName" : "topicName", t.get("name"));
        j.put("lang", t.get("lang"));
        if (t.get("image") != null) j.put("imageUrl", abs(r, t.get("image")));
        j.put("isTopic", !source);
        j.put("isSource", source);
        j.put("canBeFollowed", true);
        j.put("isValid", true);
        j.put("isFollowed", st.followed(user, source ? "source" : "topic").contains(t.get("id")));
        return j;
    }
}
