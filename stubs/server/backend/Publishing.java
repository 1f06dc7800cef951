/*
 * Keeps articles, magazines, stories added by link and stories sent to friends in the shared Store
 * maps. Each route reads query parameters or a JSON "d" list from Req and answers JSON wrapped as
 * {"d": ...}. Publishing copies an article into st.stories under the same id, and deleting it
 * removes that story, so the feed routes that read st.stories see both changes.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in backend: what users write and collect. Image upload (/media/jrn/image/upload), the
 * author's articles (/api/v2/authors/articles/save|publish|sync|get|delete) and published feed
 * (/api/v2/authors/hashes/published/get); magazines (/api/v2/magazine/*, stories add/remove/copy/
 * get, follow, followers; a person's posts channel under the person's id); a story added by its
 * link (/api/v2/stories/link/add) and a story sent to friends (/api/v2/stories/toss). A published
 * article becomes a story of the store.
 */
public final class Publishing {
    private Publishing() {
    }

    /** The app's language codes by their id (data.Language), as packed into an article's flags. */
    private static final List<String> LANGUAGES = List.of("", "bn", "en", "gu", "hi", "kn", "ml", "mr", "pa", "ta", "te", "id");

    static void register(BackendServer server) {
        server.route("/media/jrn/image/upload", Publishing::upload)
                .route("/api/v2/authors/articles/save", (r, st) -> articles(r, st, false))
                .route("/api/v2/authors/articles/publish", (r, st) -> articles(r, st, true))
                .route("/api/v2/authors/articles/sync", Publishing::sync)
                .route("/api/v2/authors/articles/get", Publishing::get)
                .route("/api/v2/authors/articles/delete", Publishing::delete)
                .route("/api/v2/authors/hashes/published/get", Publishing::published)
                .route("/api/v2/magazine/create", (r, st) -> saveMagazine(r, st, true))
                .route("/api/v2/magazine/update", (r, st) -> saveMagazine(r, st, false))
                .route("/api/v2/magazine/delete", Publishing::deleteMagazine)
                .route("/api/v2/magazine/get", Publishing::getMagazines)
                .route("/api/v2/magazine/followers/get", Publishing::followers)
                .route("/api/v2/magazine/followstatus/update", Publishing::follow)
                .route("/api/v2/magazine/stories/add", (r, st) -> magazineStory(r, st, true))
                .route("/api/v2/magazine/stories/copy", (r, st) -> magazineStory(r, st, true))
                .route("/api/v2/magazine/stories/remove", (r, st) -> magazineStory(r, st, false))
                .route("/api/v2/magazine/stories/get", Publishing::magazineFeed)
                .route("/api/v2/stories/link/add", Publishing::addLink)
                .route("/api/v2/stories/toss", Publishing::toss);
    }

    private static Map<String, Object> d(Object... kv) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) d.put((String) kv[i], kv[i + 1]);
        return Map.of("d", d);
    }

    // ---- images and articles ----

    /** Keeps the multipart part "im" and answers its path and size. */
    static BackendServer.Reply upload(Req r, Store st) throws java.io.IOException {
        if (r.cookie("PLAY_SESSION") == null) return BackendServer.Reply.status(401);
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return BackendServer.Reply.json(Map.of("ec", 1));
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(r.raw, StandardCharsets.ISO_8859_1);
        String sep = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"im\"")) continue;
            String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) return BackendServer.Reply.json(Map.of("iFM", 1));
            String path = "/media/jrn/image/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            st.images.put(path, bytes);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("iU", r.base() + path);
            out.put("iW", (long) image.getWidth());
            out.put("iH", (long) image.getHeight());
            return BackendServer.Reply.json(out);
        }
        return BackendServer.Reply.json(Map.of("ec", 1));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sent(Req r) {
        Object json = r.json();
        Object list = json instanceof Map ? ((Map<String, Object>) json).get("d") : null;
        return list instanceof List ? (List<Map<String, Object>>) list : new ArrayList<>();
    }

    /**
     * Saves (draft) or publishes the articles of the body for the signed-in user. A published
     * article becomes (or updates) the story of the same id, authored by the user.
     */
    static BackendServer.Reply articles(Req r, Store st, boolean publish) {
        if (r.cookie("PLAY_SESSION") == null) return BackendServer.Reply.status(401);
        String user = st.userOf(r);
        long now = System.currentTimeMillis();
        List<Object> arL = new ArrayList<>();
        for (Map<String, Object> a : sent(r)) {
            String id = (String) a.get("aId");
            if (id == null) continue;
            Map<String, Object> art = st.articles.computeIfAbsent(id, k -> new LinkedHashMap<>(Map.of("aId", id, "owner", user, "pT", now)));
            if (!user.equals(art.get("owner"))) continue;
            art.putAll(a);
            art.remove("deleted");
            art.put("lPT", now);
            if (!publish) continue;
            art.put("published", true);
            Map<String, Object> story = st.stories.computeIfAbsent(id, k -> new LinkedHashMap<>());
            story.put("id", id);
            story.put("title", a.get("aT"));
            story.put("summary", a.get("aT"));
            story.put("url", "/articles/" + id);
            story.put("lang", a.getOrDefault("aL", "en"));
            story.put("ts", now);
            story.put("image", a.get("aIMG"));
            story.put("author", user);
            story.put("topics", new ArrayList<>());
            story.put("tags", a.get("acat") != null ? new ArrayList<>(List.of(a.get("acat"))) : new ArrayList<>());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("arI", id);
            item.put("aDL", story.get("lang"));
            item.put("aDLN", story.get("lang"));
            item.put("iLDR", "1");
            item.put("iLS", "1");
            arL.add(item);
        }
        return BackendServer.Reply.json(publish ? d("arL", arL) : d());
    }

    private static boolean live(Map<String, Object> art, String user) {
        return user.equals(art.get("owner")) && art.get("deleted") == null;
    }

    private static long num(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    /**
     * Compares the client's list with the user's articles: cUAL = the client's that the server
     * lacks (to be saved again), mDAL = those changed here since the client's copy, fDAL = the
     * server's that the client lacks; dAL = the ids both hold.
     */
    static BackendServer.Reply sync(Req r, Store st) {
        String user = st.userOf(r);
        List<String> cUAL = new ArrayList<>(), mDAL = new ArrayList<>(), fDAL = new ArrayList<>(), dAL = new ArrayList<>();
        List<String> known = new ArrayList<>();
        for (Map<String, Object> a : sent(r)) {
            String id = (String) a.get("aId");
            if (id == null) continue;
            known.add(id);
            Map<String, Object> art = st.articles.get(id);
            if (art == null) cUAL.add(id);
            else if (live(art, user)) {
                dAL.add(id);
                if (num(art.get("lPT")) > num(a.get("aLST"))) mDAL.add(id);
            }
        }
        for (Map<String, Object> art : st.articles.values())
            if (live(art, user) && !known.contains(art.get("aId"))) fDAL.add((String) art.get("aId"));
        return BackendServer.Reply.json(d("cUAL", cUAL, "mDAL", mDAL, "fDAL", fDAL, "dAL", dAL));
    }

    /** The user's articles named in aIdL, in the read-back form (arL). */
    @SuppressWarnings("unchecked")
    static BackendServer.Reply get(Req r, Store st) {
        String user = st.userOf(r);
        Object json = r.json();
        List<Object> ids = json instanceof Map && ((Map<String, Object>) json).get("aIdL") instanceof List
                ? (List<Object>) ((Map<String, Object>) json).get("aIdL") : new ArrayList<>();
        List<Object> arL = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> a = st.articles.get(id);
            if (a == null || !live(a, user)) continue;
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("i", a.get("aId"));
            for (String k : new String[]{"aTY", "aIMG", "acat", "aloc", "aIMGW", "aIMGH"})
                if (a.get(k) != null) j.put(k, a.get(k));
            j.put("aI", a.get("owner"));
            j.put("pT", a.get("pT"));
            j.put("lPT", a.get("lPT"));
            j.put("lST", a.get("lPT"));
            if (a.get("aT") != null) j.put("t", a.get("aT"));
            if (a.get("aD") != null) j.put("d", a.get("aD"));
            if (a.get("aCJ") != null) j.put("cJ", Json.write(a.get("aCJ")));
            boolean published = a.get("published") != null;
            if (published) j.put("uH", a.get("aId"));
            // flags: language id (bits 0-5), status (bits 6-10: 0 draft, 2 published), review (bits 12-16: 2 approved)
            int lang = Math.max(0, LANGUAGES.indexOf(String.valueOf(a.getOrDefault("aL", "en"))));
            j.put("m", (long) (lang | (published ? 2 << 6 : 0) | (published ? 2 << 12 : 0)));
            arL.add(j);
        }
        return BackendServer.Reply.json(d("arL", arL));
    }

    /** Marks the user's articles deleted and takes their stories off the feeds. */
    static BackendServer.Reply delete(Req r, Store st) {
        String user = st.userOf(r);
        for (Map<String, Object> a : sent(r)) {
            Map<String, Object> art = st.articles.get(a.get("aId"));
            if (art == null || !user.equals(art.get("owner"))) continue;
            art.put("deleted", true);
            st.stories.remove(art.get("aId"));
        }
        return BackendServer.Reply.json(d());
    }

    /** The stories the author aNI published, newest first: {d:{stL:[{hL:[id]}], scM, scK}}. */
    static BackendServer.Reply published(Req r, Store st) {
        String author = r.param("aNI", st.userOf(r));
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> s : st.newest(s -> author.equals(s.get("author")))) ids.add((String) s.get("id"));
        String checksum = Feeds.checksum("published", ids);
        if (checksum.equals(r.param("checksum"))) return BackendServer.Reply.status(304);
        Map<String, Object> out = new LinkedHashMap<>(d("stL", List.of(Map.of("hL", ids)), "scM", (long) ids.size(), "scK", "published"));
        out.put("checksum", checksum);
        return BackendServer.Reply.json(out);
    }

    // ---- magazines ----

    private static Map<String, Object> ownMagazine(Req r, Store st) {
        Map<String, Object> mz = st.magazines.get(r.param("mID"));
        return mz != null && st.userOf(r).equals(mz.get("owner")) ? mz : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> storiesOf(Map<String, Object> mz) {
        return (List<Object>) mz.computeIfAbsent("stories", k -> new ArrayList<>());
    }

    /** Creates a magazine (with the story mSID first, if given) or updates the user's own. */
    static BackendServer.Reply saveMagazine(Req r, Store st, boolean create) {
        if (r.cookie("PLAY_SESSION") == null) return BackendServer.Reply.status(401);
        Map<String, Object> mz;
        if (create) {
            String id = "mz-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            mz = new LinkedHashMap<>(Map.of("id", id, "owner", st.userOf(r)));
            st.magazines.put(id, mz);
            String story = r.param("mSID");
            if (story != null && st.stories.containsKey(story)) storiesOf(mz).add(story);
        } else if ((mz = ownMagazine(r, st)) == null) {
            return BackendServer.Reply.json(d("mzusc", 30L));
        }
        for (String k : new String[]{"mN", "mD", "mCIMG", "mWURL", "mIP", "mSS", "mSB", "mFT", "mS", "mT"})
            if (r.param(k) != null) mz.put(k, r.param(k));
        mz.put("mTAG", r.params("mTAG"));
        mz.put("mDG", r.params("mDG"));
        return BackendServer.Reply.json(d("sc", 1L, "mID", mz.get("id")));
    }

    static BackendServer.Reply deleteMagazine(Req r, Store st) {
        Map<String, Object> mz = ownMagazine(r, st);
        if (mz == null) return BackendServer.Reply.json(d("mzusc", 30L));
        st.magazines.remove(mz.get("id"));
        for (Map<String, java.util.Set<String>> f : st.follows.values())
            f.getOrDefault("magazine", new java.util.HashSet<>()).remove(mz.get("id"));
        return BackendServer.Reply.json(d("sc", 1L));
    }

    static BackendServer.Reply getMagazines(Req r, Store st) {
        List<Object> mzL = new ArrayList<>();
        for (String id : r.params("mID")) {
            // a person's posts channel: the magazine under the person's own id
            if (!st.magazines.containsKey(id) && st.profiles.containsKey(id))
                st.magazines.put(id, new LinkedHashMap<>(Map.of("id", id, "owner", id, "mN", "Posts")));
            if (st.magazines.containsKey(id)) mzL.add(Interests.magazine(r, st, st.magazines.get(id)));
        }
        return BackendServer.Reply.json(d("mzL", mzL));
    }

    static BackendServer.Reply followers(Req r, Store st) {
        List<String> mFO = new ArrayList<>();
        for (Map.Entry<String, Map<String, java.util.Set<String>>> u : st.follows.entrySet())
            if (u.getValue().getOrDefault("magazine", java.util.Set.of()).contains(r.param("mID"))) mFO.add(u.getKey());
        return BackendServer.Reply.json(d("mFO", mFO));
    }

    static BackendServer.Reply follow(Req r, Store st) {
        java.util.Set<String> followed = st.followed(st.userOf(r), "magazine");
        String on = r.param("mFU"), off = r.param("mUFU");
        if (on != null && st.magazines.containsKey(on)) followed.add(on);
        if (off != null) followed.remove(off);
        return BackendServer.Reply.json(d("sc", 1L));
    }

    /** Adds (or copies) the story mSID to the user's magazine mID, or removes it. */
    static BackendServer.Reply magazineStory(Req r, Store st, boolean add) {
        Map<String, Object> mz = ownMagazine(r, st);
        String story = r.param("mSID");
        if (mz == null || story == null || (add && !st.stories.containsKey(story)))
            return BackendServer.Reply.json(d("mztsc", 30L));
        List<Object> stories = storiesOf(mz);
        stories.remove(story);
        if (add) {
            stories.add(0, story);
            if (r.param("mSCM") != null) mz.put("comment:" + story, r.param("mSCM"));
        }
        return BackendServer.Reply.json(d("sc", 1L, "stc", (long) stories.size()));
    }

    /** A magazine's stories, newest added first: {c, d:{mHL:[id], posts:[StoryV3]}}. */
    static BackendServer.Reply magazineFeed(Req r, Store st) {
        List<String> ids = new ArrayList<>();
        List<Object> posts = new ArrayList<>();
        for (Map<String, Object> s : Feeds.magazineStories(st, r.param("mID"))) {
            ids.add((String) s.get("id"));
            posts.add(Feeds.storyJson(r, st, s, false));
        }
        String c = Feeds.checksum("mzP:" + r.param("mID"), ids);
        if (c.equals(r.param("checksum"))) return BackendServer.Reply.status(304);
        Map<String, Object> out = new LinkedHashMap<>(d("mHL", ids, "posts", posts, "scM", (long) Math.max(1, ids.size()), "scK", "mzP"));
        out.put("c", c);
        return BackendServer.Reply.json(out);
    }

    // ---- links and sending to friends ----

    /** A story for the link: the stored one with that URL, else a new one added by the user. */
    static BackendServer.Reply addLink(Req r, Store st) {
        if (r.cookie("PLAY_SESSION") == null) return BackendServer.Reply.status(401);
        String link = r.param("link");
        if (link == null || !(link.startsWith("http://") || link.startsWith("https://")))
            return BackendServer.Reply.json(Map.of("ec", 1L, "msg", "Not a web link"));
        for (Map<String, Object> s : st.stories.values())
            if (link.equals(s.get("url")) || link.equals(Feeds.abs(r, s.get("url")))) return BackendServer.Reply.json(d("i", s.get("id")));
        String id = "lnk-" + Integer.toHexString(link.hashCode());
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        s.put("title", link.replaceFirst("^https?://", ""));
        s.put("summary", link);
        s.put("url", link);
        s.put("lang", Feeds.language(r) != null ? Feeds.language(r) : "en");
        s.put("ts", System.currentTimeMillis());
        s.put("addedBy", st.userOf(r));
        s.put("topics", new ArrayList<>());
        s.put("tags", new ArrayList<>());
        st.stories.put(id, s);
        return BackendServer.Reply.json(d("i", id));
    }

    /** Keeps a story sent by the user to friends (aI*). */
    static BackendServer.Reply toss(Req r, Store st) {
        String hash = r.param("hash");
        List<String> to = r.params("aI");
        if (hash == null || to.isEmpty()) return BackendServer.Reply.json(Map.of("ec", 1L));
        st.events.add(new LinkedHashMap<>(Map.of("type", "toss", "from", st.userOf(r), "to", to, "hash", hash,
                "ts", System.currentTimeMillis())));
        return BackendServer.Reply.json(d("sc", 1L));
    }
}
