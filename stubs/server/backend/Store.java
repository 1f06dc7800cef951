/*
 * Keeps all backend data in memory, with nothing written back to disk: the constructor reads the
 * JSON seed file once, indexing topics, sources and stories by their "id", and handlers then read
 * and change the public collections directly. The lookup helpers for follows, saves, likes and
 * settings create an empty map or set on first use, so callers always get a live, changeable
 * collection rather than null. userOf maps a PLAY_SESSION token through sessions and falls back to
 * the raw token when it is unknown.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in backend: the store in memory. Stories, topics, sources, releases and ad placements come
 * from the seed file; everything the app posts is kept in the named collections below, per user
 * (session, author id or device id). Handlers lock the store while they run.
 */
public class Store {
    public final Map<String, Map<String, Object>> stories = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> topics = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> sources = new LinkedHashMap<>();
    public final List<Map<String, Object>> releases = new ArrayList<>();
    public final Map<String, Object> placements = new LinkedHashMap<>();
    /** Special cards and ad slots (seed "specialCards"), the ad switches (seed "adSettings"). */
    public final List<Map<String, Object>> specialCards = new ArrayList<>();
    public final Map<String, Object> adSettings = new LinkedHashMap<>();
    /** The users' answers on special cards (/api/vsc/update, /api/v3/specialcards/updateStatus). */
    public final List<Map<String, Object>> cardEvents = new ArrayList<>();
    /** Places offered as location suggestions (seed "cities") and topic groups (seed "groups"). */
    public final List<Map<String, Object>> cities = new ArrayList<>();
    public final List<Map<String, Object>> groups = new ArrayList<>();

    /** Posted settings per device id. */
    public final Map<String, Map<String, String>> settings = new LinkedHashMap<>();
    /** Followed ids per user, per kind ("topic", "source", "author", "magazine"). */
    public final Map<String, Map<String, Set<String>>> follows = new LinkedHashMap<>();
    /** Users who like each story. */
    public final Map<String, Set<String>> likes = new LinkedHashMap<>();
    /** Saved story ids per user, with the time they were saved, in order of saving. */
    public final Map<String, Map<String, Long>> saves = new LinkedHashMap<>();
    public final List<Map<String, Object>> comments = new ArrayList<>();
    public final Map<String, Map<String, Object>> articles = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> magazines = new LinkedHashMap<>();
    /** Uploaded images by their path (/media/jrn/image/upload). */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
    public final List<Object> events = new ArrayList<>();
    public final List<Object> feedback = new ArrayList<>();
    /** Notifications sent for stories (link, lang, ts) and push devices by id (Notifications). */
    public final List<Map<String, Object>> notifications = new ArrayList<>();
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** Session token to user id. */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /**
     * Stand-in of the sign-in providers' accounts, as a run registers them: access token ->
     * network ("gp", "fb", "tw"), id, name and (Google) account name.
     */
    public final Map<String, Map<String, String>> providerAccounts = new LinkedHashMap<>();
    /**
     * The prompts the for-you feed turns on, as a run or test sets them: "sharecard" or "ratecard"
     * -> its wait on Home (the share prompt's in seconds, the rate prompt's in milliseconds).
     */
    public final Map<String, Integer> promptCards = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public Store(Path seedFile) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        for (Object o : (List<Object>) seed.get("topics")) put(topics, (Map<String, Object>) o);
        for (Object o : (List<Object>) seed.get("sources")) put(sources, (Map<String, Object>) o);
        for (Object o : (List<Object>) seed.get("stories")) put(stories, (Map<String, Object>) o);
        for (Object o : (List<Object>) seed.get("releases")) releases.add((Map<String, Object>) o);
        placements.putAll((Map<String, Object>) seed.get("placements"));
        for (Object o : (List<Object>) seed.getOrDefault("specialCards", List.of())) specialCards.add((Map<String, Object>) o);
        adSettings.putAll((Map<String, Object>) seed.getOrDefault("adSettings", Map.of()));
        for (Object o : (List<Object>) seed.getOrDefault("cities", List.of())) cities.add((Map<String, Object>) o);
        for (Object o : (List<Object>) seed.getOrDefault("groups", List.of())) groups.add((Map<String, Object>) o);
    }

    private static void put(Map<String, Map<String, Object>> into, Map<String, Object> item) {
        into.put((String) item.get("id"), item);
    }

    /** Stories that pass the filter, newest first. */
    public List<Map<String, Object>> newest(java.util.function.Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : stories.values()) if (filter.test(s)) out.add(s);
        out.sort(Comparator.comparingLong((Map<String, Object> s) -> ts(s)).reversed());
        return out;
    }

    public static long ts(Map<String, Object> story) {
        return ((Number) story.get("ts")).longValue();
    }

    @SuppressWarnings("unchecked")
    public static List<String> strings(Map<String, Object> item, String key) {
        Object v = item.get(key);
        return v == null ? new ArrayList<>() : (List<String>) v;
    }

    public Set<String> followed(String user, String kind) {
        return follows.computeIfAbsent(user, u -> new LinkedHashMap<>())
                .computeIfAbsent(kind, k -> new LinkedHashSet<>());
    }

    public Map<String, Long> saved(String user) {
        return saves.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    public Set<String> likers(String storyId) {
        return likes.computeIfAbsent(storyId, s -> new LinkedHashSet<>());
    }

    public int commentCount(String storyId) {
        int n = 0;
        for (Map<String, Object> c : comments) if (storyId.equals(c.get("link"))) n++;
        return n;
    }

    /** Starts a session for a user and returns its token, which the client sends back as PLAY_SESSION. */
    public String newSession(String user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    /**
     * The user a request acts for: the session of its PLAY_SESSION cookie, else the author id it
     * names (aNI), else its device id.
     */
    public String userOf(Req r) {
        String token = r.cookie("PLAY_SESSION");
        if (token != null) return sessions.getOrDefault(token, token);
        return r.param("aNI", r.param("deviceId", "anonymous"));
    }

    /** Settings stored for a device, created empty on first use. */
    public Map<String, String> settingsOf(String deviceId) {
        return settings.computeIfAbsent(deviceId, d -> new LinkedHashMap<>());
    }
}
