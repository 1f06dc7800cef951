package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: users and sessions. Sign-in by a provider's token (/api/auth/google, facebook,
 * twitter: the token must be one of the providers' accounts that the run registered in
 * Store.providerAccounts, of that network and network id; /oauth2/v1/userinfo stands in for
 * Google's userinfo of such a token),
 * by a phone verified with Firebase (/api/auth/phone/firebase/authorize: the client sends token,
 * uid and phone under empty names, in that order) and by email (/api/auth/email/register,
 * authorize), the profile (/api/profile/update) and people by id (/api/v2/authors/get). The
 * device's push registration and sign-out call (/api/device/register, deregister) are Notifications'.
 * Sign-in answers {status?, data:{user, PLAY_SESSION, aVUId, aFC, aFoC}}; a refused one has no data.
 */
public final class Accounts {
    private Accounts() {
    }

    static void register(BackendServer server) {
        server.route("/api/auth/google", (r, st) -> provider(r, st, "gp"))
                .route("/api/auth/facebook", (r, st) -> provider(r, st, "fb"))
                .route("/api/auth/twitter", (r, st) -> provider(r, st, "tw"))
                .route("/api/auth/phone/firebase/authorize", Accounts::phone)
                .route("/api/auth/email/register", (r, st) -> email(r, st, true))
                .route("/api/auth/email/authorize", (r, st) -> email(r, st, false))
                .route("/api/profile/update", Accounts::update)
                .route("/api/v2/authors/get", Accounts::authors)
                .route("/oauth2/v1/userinfo", Accounts::userinfo);
    }

    private static Map<String, Object> profileOf(Store st, String user) {
        return st.profiles.computeIfAbsent(user, u -> new LinkedHashMap<>(Map.of("i", u)));
    }

    /** The session user as SessionParser reads it: i, n, p, em, ph, d, vuid, cimgurl, nid. */
    static Map<String, Object> user(Req r, Store st, String user, String token) {
        Map<String, Object> p = profileOf(st, user), u = new LinkedHashMap<>();
        u.put("i", user);
        for (String[] k : new String[][]{{"n", "n"}, {"em", "em"}, {"ph", "ph"}, {"d", "d"}, {"vuid", "vid"}})
            if (p.get(k[1]) != null) u.put(k[0], p.get(k[1]));
        if (p.get("p") != null) u.put("p", Feeds.abs(r, p.get("p")));
        if (p.get("cimgurl") != null) u.put("cimgurl", Feeds.abs(r, p.get("cimgurl")));
        u.put("nid", token);
        return u;
    }

    /**
     * Starts a session for the user and answers it with the user, the account's handle (aVUId) and
     * the follow counts. An account without a handle gets one on sign-in: the letters and digits of
     * its name (of its id if none), numbered when another account holds it.
     */
    static BackendServer.Reply signedIn(Req r, Store st, String user) {
        Map<String, Object> p = profileOf(st, user);
        if (p.get("vid") == null) {
            String base = String.valueOf(p.getOrDefault("n", "")).toLowerCase().replaceAll("[^a-z0-9]", "");
            if (base.isEmpty()) base = user.toLowerCase().replaceAll("[^a-z0-9]", "");
            String handle = base;
            for (int i = 2; handleTaken(st, handle); i++) handle = base + i;
            p.put("vid", handle);
        }
        String token = st.newSession(user);
        Map<String, Object> data = new LinkedHashMap<>(), person = Interests.profile(r, st, user);
        data.put("user", user(r, st, user, token));
        data.put("PLAY_SESSION", token);
        data.put("aVUId", p.get("vid"));
        data.put("aFC", person.get("f"));
        data.put("aFoC", person.get("fo"));
        return BackendServer.Reply.json(Map.of("status", 200L, "data", data));
    }

    private static boolean handleTaken(Store st, String handle) {
        for (Map<String, Object> p : st.profiles.values())
            if (handle.equals(p.get("vid"))) return true;
        return false;
    }

    static BackendServer.Reply provider(Req r, Store st, String network) {
        String token = r.param("access_token"), id = r.param("network_id");
        Map<String, String> account = token == null ? null : st.providerAccounts.get(token);
        if (account == null || !network.equals(account.get("network")) || !account.get("id").equals(id))
            return BackendServer.Reply.json(Map.of("status", 401L));
        profileOf(st, network + "-" + id).putIfAbsent("n", account.get("name"));
        return signedIn(r, st, network + "-" + id);
    }

    /** Google's userinfo of a Google token (the Google stand-in sends www.googleapis.com here): id, name. */
    static BackendServer.Reply userinfo(Req r, Store st) {
        Map<String, String> account = st.providerAccounts.get(r.param("access_token"));
        if (account == null || !"gp".equals(account.get("network"))) return BackendServer.Reply.status(401);
        return BackendServer.Reply.json(Map.of("id", account.get("id"), "name", account.get("name")));
    }

    /** The Firebase ID token can't be checked offline: a token, uid and a +number are required. */
    static BackendServer.Reply phone(Req r, Store st) {
        List<String> v = r.params("");
        if (v.size() < 3 || v.get(0).isEmpty() || v.get(1).isEmpty() || !v.get(2).matches("\\+\\d{8,15}"))
            return BackendServer.Reply.json(Map.of("status", 3L));
        String user = "ph-" + v.get(1);
        Map<String, Object> p = profileOf(st, user);
        p.put("ph", v.get(2));
        p.putIfAbsent("n", v.get(2));
        return signedIn(r, st, user);
    }

    /** Registers (display name, matching passwords, a new email) or checks email and password. */
    static BackendServer.Reply email(Req r, Store st, boolean register) {
        String email = r.param("email"), password = r.param("password");
        if (email == null || password == null || !email.contains("@")) return BackendServer.Reply.json(Map.of("status", 400L));
        String user = "em-" + email.toLowerCase();
        Map<String, Object> p = st.profiles.get(user);
        if (register) {
            if (p != null || r.param("displayName") == null || !password.equals(r.param("confirmPassword")))
                return BackendServer.Reply.json(Map.of("status", 409L));
            p = profileOf(st, user);
            p.put("n", r.param("displayName"));
            p.put("em", email);
            p.put("password", password);
        } else if (p == null || !password.equals(p.get("password"))) {
            return BackendServer.Reply.json(Map.of("status", 401L));
        }
        return signedIn(r, st, user);
    }

    /** Saves the signed-in user's profile fields; a handle another user holds is refused (24). */
    static BackendServer.Reply update(Req r, Store st) {
        String token = r.cookie("PLAY_SESSION");
        if (token == null || !st.sessions.containsKey(token)) return BackendServer.Reply.status(401);
        String user = st.sessions.get(token), handle = r.param("vuId");
        for (Map.Entry<String, Map<String, Object>> e : st.profiles.entrySet())
            if (handle != null && !e.getKey().equals(user) && handle.equals(e.getValue().get("vid")))
                return BackendServer.Reply.json(Map.of("error", true, "status", 24L, "data", Map.of("vUUST", "taken")));
        Map<String, Object> p = profileOf(st, user);
        String[][] keys = {{"dispName", "n"}, {"profImgUrl", "p"}, {"vuId", "vid"}, {"email", "em"}, {"bio", "d"},
                {"phoneNumber", "ph"}, {"genderCode", "g"}, {"dob", "dob"}, {"cvrImgUrl", "cimgurl"}};
        for (String[] k : keys)
            if (r.param(k[0]) != null) p.put(k[1], r.param(k[0]));
        return BackendServer.Reply.json(Map.of("error", false, "status", 200L, "data", user(r, st, user, token)));
    }

    /** People by id "aI": {d:{aL:[ProfileV3]}}. */
    static BackendServer.Reply authors(Req r, Store st) {
        List<Object> aL = new ArrayList<>();
        for (String id : r.params("aI")) aL.add(Interests.profile(r, st, id));
        return BackendServer.Reply.json(Map.of("d", Map.of("aL", aL)));
    }
}
