/*
 * Filters the seeded cards by use, page and the user's recorded answers, sorts them by position
 * and packs each into the story shape. The update and status routes append to st.cardEvents, which
 * is what later keeps an answered card out of what cards sends.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: the special cards and ad slots of a feed (/api/v2/vsc/get), the user's answers
 * on those cards (/api/vsc/update) and the share card's status (/api/v3/specialcards/updateStatus).
 * Cards come from the seed's "specialCards", placements from "placements", the ad switches from
 * "adSettings"; a card the user has answered is not sent to that user again.
 */
public final class SpecialCards {
    private SpecialCards() {
    }

    /** CardType codes of the client (data.CardType) for the kinds the seed uses. */
    private static final List<String> KINDS = List.of("none", "advertisement", "buzz", "news", "photo",
            "rating", "recommendations", "sharing", "video", "like_feedback", "action", "message", "sponsored");

    static void register(BackendServer server) {
        server.route("/api/v2/vsc/get", SpecialCards::cards)
                .route("/api/vsc/update", SpecialCards::update)
                .route("/api/v3/specialcards/updateStatus", SpecialCards::status);
    }

    /**
     * The cards for the request's adType ("prerequest", "interstitial", else the feed's cards) and
     * page p, each with its position in "pL", the placements of p (else "default") in "aPM", and
     * the ad switches; with the checksum of what is sent.
     */
    @SuppressWarnings("unchecked")
    static BackendServer.Reply cards(Req r, Store st) {
        String user = st.userOf(r);
        String use = r.param("adType", "feed");
        String page = r.param("p", "");
        List<Object> stL = new ArrayList<>();
        List<Object> pL = new ArrayList<>();
        List<Object> hL = new ArrayList<>();
        List<Map<String, Object>> sorted = new ArrayList<>(st.specialCards);
        // positions ascending: the client inserts the cards in this order, each shifting the next
        sorted.sort(java.util.Comparator.comparingInt(c -> num(c, "position")));
        for (Map<String, Object> c : sorted) {
            List<String> pages = Store.strings(c, "pages");
            if (!use.equals(c.getOrDefault("use", "feed")) || (!pages.isEmpty() && !pages.contains(page))
                    || answered(st, user, (String) c.get("id"))) continue;
            stL.add(card(r, st, c));
            pL.add(String.valueOf(c.getOrDefault("position", 0)));
            hL.add(c.get("id"));
        }
        Map<String, Object> d = new LinkedHashMap<>(st.adSettings);
        d.put("stL", stL);
        d.put("pL", pL);
        d.put("hL", hL);
        d.put("aPM", st.placements.getOrDefault(page, st.placements.getOrDefault("default", Map.of())));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("checksum", Integer.toHexString(Json.write(d).hashCode()));
        out.put("d", d);
        return BackendServer.Reply.json(out);
    }

    /**
     * A card in the story shape the client parses: type, ad slot and ad network packed in "m" (bits
     * 8, 13 and 16), the ad unit id or image as the first media item (the image also as its "p"),
     * title "t", text "f", link "l", call to action "cta", reward session "ts" (read as
     * Post.getRank), recommended topics "taL".
     */
    static Map<String, Object> card(Req r, Store st, Map<String, Object> c) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("i", c.get("id"));
        int type = Math.max(0, KINDS.indexOf(String.valueOf(c.get("kind")).toLowerCase()));
        s.put("m", (type << 8) | (num(c, "slot") << 13) | (num(c, "network") << 16));
        // message cards put the base URL before their image path themselves
        boolean relative = type == KINDS.indexOf("sharing") || type == KINDS.indexOf("message");
        Object image = relative ? c.get("image") : Feeds.abs(r, c.get("image"));
        if (c.get("unit") != null || image != null) {
            Map<String, Object> media = new LinkedHashMap<>();
            media.put("i", c.get("unit") != null ? c.get("unit") : image);
            if (image != null) media.put("p", image);
            media.put("w", num(c, "width"));
            media.put("h", num(c, "height"));
            s.put("mmL", List.of(media));
        }
        for (String[] k : new String[][]{{"t", "title"}, {"f", "text"}, {"cta", "cta"}, {"ts", "session"}})
            if (c.get(k[1]) != null) s.put(k[0], c.get(k[1]));
        if (c.get("link") != null) s.put("l", Feeds.abs(r, c.get("link")));
        List<Object> topics = new ArrayList<>();
        for (String t : Store.strings(c, "topics"))
            if (st.topics.containsKey(t)) topics.add(Feeds.item(r, st.topics.get(t), "topic"));
        if (!topics.isEmpty()) s.put("taL", topics);
        return s;
    }

    private static int num(Map<String, Object> c, String key) {
        Object v = c.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    /** True when the user has sent an answer on this card. */
    @SuppressWarnings("unchecked")
    static boolean answered(Store st, String user, String cardId) {
        for (Map<String, Object> e : st.cardEvents)
            if (user.equals(e.get("user")) && cardId.equals(e.get("uh"))) return true;
        return false;
    }

    /**
     * Keeps each posted card event ({"data":[{t, ts, en, uh, an}]}, or one bare event) for the user
     * and answers {"data": {<uh>: true}} for the cards it recorded.
     */
    @SuppressWarnings("unchecked")
    static BackendServer.Reply update(Req r, Store st) {
        Object body = r.json();
        List<Object> events = new ArrayList<>();
        if (body instanceof Map && ((Map<String, Object>) body).get("data") instanceof List)
            events.addAll((List<Object>) ((Map<String, Object>) body).get("data"));
        else if (body instanceof Map) events.add(body);
        Map<String, Object> recorded = new LinkedHashMap<>();
        for (Object o : events) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> e = new LinkedHashMap<>((Map<String, Object>) o);
            e.put("user", st.userOf(r));
            st.cardEvents.add(e);
            if (e.get("uh") != null) recorded.put(String.valueOf(e.get("uh")), Boolean.TRUE);
        }
        return BackendServer.Reply.json(Map.of("data", recorded));
    }

    /** Keeps the share card's status (crdt: card, strrat: the user's answer) as an answer on it. */
    static BackendServer.Reply status(Req r, Store st) {
        String card = r.param("crdt");
        if (card == null) return BackendServer.Reply.status(400);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("t", "status");
        e.put("uh", card);
        e.put("en", r.param("strrat", ""));
        e.put("user", st.userOf(r));
        st.cardEvents.add(e);
        return BackendServer.Reply.json(Map.of("d", Map.of(card, Boolean.TRUE)));
    }
}
