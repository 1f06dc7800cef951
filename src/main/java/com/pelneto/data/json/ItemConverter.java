/*
 * Converts a UserProfile to and from two forms that share short keys. One is a JSONObject
 * (toJsonObject and fromJsonObject, with the list helpers parseList and toJsonArray) and the other
 * a LinkedHashMap (toMap and fromMap, with toMapList). The writers always put the counts, flags
 * and timestamps, and skip empty strings and empty lists. The readers require the id key and fill
 * only the fields whose keys are present. The JSON reader coerces values through JSONObject's
 * getters, while the map reader parses numbers from their string form and casts booleans directly;
 * any exception in either single-profile reader yields null rather than a partial profile.
 */
package com.pelneto.data.json;

import android.text.TextUtils;

import com.pelneto.data.UserProfile;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemConverter {

    /**
     * Always returns a list, empty for null input. An element that is not an object throws and is
     * skipped, so the result may be shorter than the array.
     */
    public static List<UserProfile> parseList(final JSONArray name) {
        List<UserProfile> list = new ArrayList<>();
        if (name != null && name.length() >= 0) {
            for (int i = 0; i < name.length(); i++) {
                try {
                    JSONObject node = name.getJSONObject(i);
                    UserProfile profile = fromJsonObject(node);
                    // fromJsonObject returns null when "i" is missing or parsing fails; such an
                    // entry is left out.
                    if (profile != null)
                        list.add(profile);
                } catch (Exception ef) {
                }
            }
        }
        return list;
    }


    /**
     * Returns null, not an empty list, when the input is null or empty; otherwise it returns one
     * map per profile in the same order. A null element makes toMap throw, and that exception is
     * not caught here.
     */
    public static List toMapList(List<UserProfile> postCollection) {
        List list = new ArrayList();
        if (ListUtils.isEmpty(postCollection))
            return null;
        for (UserProfile item : postCollection) {
            Map map = toMap(item);
            list.add(map);
        }
        return list;
    }

    /**
     * A null list throws inside the try and gives null. Profiles whose toJsonObject call returns
     * null are left out, so the array may be shorter than the list.
     */
    public static JSONArray toJsonArray(final List<UserProfile> node) {
        try {
            JSONArray array = new JSONArray();
            for (UserProfile item : node) {
                JSONObject object = toJsonObject(item);
                if (object != null) {
                    array.put(object);
                }
            }
            return array;
        } catch (Exception ef) {
            ef.printStackTrace();
        }
        return null;
    }

    /**
     * A null profile throws inside the try and yields null.
     */
    public static JSONObject toJsonObject(final UserProfile exp) {
        try {
            final JSONObject msg = new JSONObject();
            // JSONObject.put with a null value removes the key, so a profile with a null id
            // produces an object without i, which fromJsonObject then turns into null.
            msg.put("i", exp.getId());
            if (!TextUtils.isEmpty(exp.getVideoId()))
                msg.put("vid", exp.getVideoId());

            if (!TextUtils.isEmpty(exp.getDescription()))
                msg.put("d", exp.getDescription());

            if (!TextUtils.isEmpty(exp.getName()))
                msg.put("n", exp.getName());

            if (!TextUtils.isEmpty(exp.getPath()))
                msg.put("p", exp.getPath());

            if (!TextUtils.isEmpty(exp.getCoverImageUrl()))
                msg.put("cimgurl", exp.getCoverImageUrl());

            if (!TextUtils.isEmpty(exp.getCoverImageHash()))
                msg.put("cimghash", exp.getCoverImageHash());

            // Numeric and boolean fields are written even when zero or false.
            msg.put("cimgh", exp.getCoverImageHeight());
            msg.put("cimgw", exp.getCoverImageWidth());
            msg.put("f", exp.getFollowCount());
            msg.put("psC", exp.getPostCount());
            msg.put("fo", exp.getFollowingCount());
            msg.put("tfbfc", exp.getTotalFollowers());

            msg.put("ip", exp.isPrivate());
            msg.put("v", exp.isVerified());
            msg.put("isAdmin", exp.isAdmin());
            msg.put("su", exp.isSuspended());
            msg.put("paoja", exp.isPostAllowed());
            msg.put("caom", exp.isAllowMessages());
            msg.put("ifo", exp.isInviteFollowOnly());

            // These four timestamps are always written and fromJsonObject reads them back.
            msg.put("aflts", exp.getFollowLastTime());
            msg.put("afolts", exp.getFollowOnlyLastTime());
            msg.put("afbfrdslts", exp.getFollowedByLastTime());
            msg.put("abdlts", exp.getBlockedLastTime());

            // Each list is written as a JSONArray only when non-empty. When it is absent,
            // fromJsonObject leaves that list at the profile's default.
            if (ListUtils.isNotEmpty(exp.getFollowers()))
                msg.put("af", new JSONArray(exp.getFollowers()));

            if (ListUtils.isNotEmpty(exp.getFollowing()))
                msg.put("afo", new JSONArray(exp.getFollowing()));

            if (ListUtils.isNotEmpty(exp.getBlockedBy()))
                msg.put("bbl", new JSONArray(exp.getBlockedBy()));

            if (ListUtils.isNotEmpty(exp.getBlocked()))
                msg.put("bl", new JSONArray(exp.getBlocked()));

            if (ListUtils.isNotEmpty(exp.getFollowedByFriends()))
                msg.put("afbfrds", new JSONArray(exp.getFollowedByFriends()));

            return msg;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * A null object throws inside the try and gives null.
     */
    public static UserProfile fromJsonObject(final JSONObject object) {
        try {
            if (!object.isNull("i")) {
                // getString accepts a non-string id as text, so a numeric 7 becomes "7".
                String id = object.getString("i");
                UserProfile exp = new UserProfile();
                exp.setId(id);
                if (!object.isNull("vid"))
                    exp.setVideoId(object.getString("vid"));


                if (!object.isNull("n"))
                    exp.setName(object.getString("n"));

                if (!object.isNull("d"))
                    exp.setDescription(object.getString("d"));

                if (!object.isNull("p"))
                    exp.setPath(object.getString("p"));

                if (!object.isNull("cimgurl"))
                    exp.setCoverImageUrl(object.getString("cimgurl"));

                if (!object.isNull("cimghash"))
                    exp.setCoverImageHash(object.getString("cimghash"));

                if (!object.isNull("cimgh"))
                    exp.setCoverImageHeight(object.getInt("cimgh"));

                if (!object.isNull("cimgw"))
                    exp.setCoverImageWidth(object.getInt("cimgw"));

                // JSONObject getters coerce where they can, so a count sent as the string "12"
                // still reads as 12. A value that cannot be coerced throws, and the whole profile
                // is discarded.
                if (!object.isNull("f"))
                    exp.setFollowCount(object.getLong("f"));

                if (!object.isNull("psC"))
                    exp.setPostCount(object.getLong("psC"));

                if (!object.isNull("fo"))
                    exp.setFollowingCount(object.getLong("fo"));

                if (!object.isNull("tfbfc"))
                    exp.setTotalFollowers(object.getLong("tfbfc"));

                if (!object.isNull("aflts"))
                    exp.setFollowLastTime(object.getLong("aflts"));

                if (!object.isNull("afolts"))
                    exp.setFollowOnlyLastTime(object.getLong("afolts"));

                if (!object.isNull("afbfrdslts"))
                    exp.setFollowedByLastTime(object.getLong("afbfrdslts"));

                if (!object.isNull("abdlts"))
                    exp.setBlockedLastTime(object.getLong("abdlts"));

                // getJSONArray throws if the value is not an array, which also discards the
                // profile.
                if (!object.isNull("af")) {
                    exp.setFollowers(JsonUtils.toStringList(object.getJSONArray("af")));
                }

                if (!object.isNull("afo")) {
                    exp.setFollowing(JsonUtils.toStringList(object.getJSONArray("afo")));
                }

                if (!object.isNull("bbl")) {
                    exp.setBlockedBy(JsonUtils.toStringList(object.getJSONArray("bbl")));
                }

                if (!object.isNull("bl")) {
                    exp.setBlocked(JsonUtils.toStringList(object.getJSONArray("bl")));
                }

                if (!object.isNull("afbfrds")) {
                    exp.setFollowedByFriends(JsonUtils.toStringList(object.getJSONArray("afbfrds")));
                }

                // getBoolean also accepts the strings "true" and "false", in any case.
                if (!object.isNull("ip"))
                    exp.setPrivate(object.getBoolean("ip"));

                if (!object.isNull("su"))
                    exp.setSuspended(object.getBoolean("su"));

                if (!object.isNull("v"))
                    exp.setVerified(object.getBoolean("v"));

                if (!object.isNull("isAdmin"))
                    exp.setAdmin(object.getBoolean("isAdmin"));

                if (!object.isNull("paoja"))
                    exp.setPostAllowed(object.getBoolean("paoja"));

                if (!object.isNull("caom"))
                    exp.setAllowMessages(object.getBoolean("caom"));

                if (!object.isNull("ifo"))
                    exp.setInviteFollowOnly(object.getBoolean("ifo"));

                return exp;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Keys are kept in insertion order. Unlike toJsonObject, i is stored even when the id is null,
     * since LinkedHashMap accepts null values. Lists are stored as the List values the getters
     * return, not as JSONArray. A null profile throws NullPointerException to the caller.
     */
    public static LinkedHashMap<String, Object> toMap(final UserProfile exp) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("i", exp.getId());
        if (!TextUtils.isEmpty(exp.getVideoId()))
            map.put("vid", exp.getVideoId());

        if (!TextUtils.isEmpty(exp.getDescription()))
            map.put("d", exp.getDescription());

        if (!TextUtils.isEmpty(exp.getName()))
            map.put("n", exp.getName());

        if (!TextUtils.isEmpty(exp.getPath()))
            map.put("p", exp.getPath());

        if (!TextUtils.isEmpty(exp.getCoverImageUrl()))
            map.put("cimgurl", exp.getCoverImageUrl());

        if (!TextUtils.isEmpty(exp.getCoverImageHash()))
            map.put("cimghash", exp.getCoverImageHash());

        map.put("cimgh", exp.getCoverImageHeight());
        map.put("cimgw", exp.getCoverImageWidth());
        map.put("f", exp.getFollowCount());
        map.put("psC", exp.getPostCount());
        map.put("fo", exp.getFollowingCount());
        map.put("tfbfc", exp.getTotalFollowers());
        map.put("ip", exp.isPrivate());
        map.put("v", exp.isVerified());
        map.put("isAdmin", exp.isAdmin());
        map.put("su", exp.isSuspended());
        map.put("paoja", exp.isPostAllowed());
        map.put("caom", exp.isAllowMessages());
        map.put("ifo", exp.isInviteFollowOnly());
        map.put("aflts", exp.getFollowLastTime());
        map.put("afolts", exp.getFollowOnlyLastTime());
        map.put("afbfrdslts", exp.getFollowedByLastTime());
        map.put("abdlts", exp.getBlockedLastTime());
        if (ListUtils.isNotEmpty(exp.getFollowers()))
            map.put("af", exp.getFollowers());

        if (ListUtils.isNotEmpty(exp.getFollowing()))
            map.put("afo", exp.getFollowing());

        if (ListUtils.isNotEmpty(exp.getBlockedBy()))
            map.put("bbl", exp.getBlockedBy());

        if (ListUtils.isNotEmpty(exp.getBlocked()))
            map.put("bl", exp.getBlocked());

        if (ListUtils.isNotEmpty(exp.getFollowedByFriends()))
            map.put("afbfrds", exp.getFollowedByFriends());

        return map;
    }

    /**
     * Reverses toMap; the lists may come back as the Java lists toMap stored or as JSONArray.
     */
    public static UserProfile fromMap(final Map<String, Object> map) {
        if (map == null)
            return null;
        try {
            if (map.containsKey("i")) {
                // containsKey is true even for a null value, so a null id makes toString throw and
                // the whole result becomes null.
                String id = map.get("i").toString();
                UserProfile exp = new UserProfile();
                exp.setId(id);
                if (map.containsKey("vid"))
                    exp.setVideoId(map.get("vid").toString());

                if (map.containsKey("n"))
                    exp.setName(map.get("n").toString());

                if (map.containsKey("d"))
                    exp.setDescription(map.get("d").toString());

                if (map.containsKey("p"))
                    exp.setPath(map.get("p").toString());

                if (map.containsKey("cimgurl"))
                    exp.setCoverImageUrl(map.get("cimgurl").toString());

                if (map.containsKey("cimghash"))
                    exp.setCoverImageHash(map.get("cimghash").toString());

                // Numbers go through toString and are then parsed, so Integer, Long or numeric
                // String values all work: Long 42 becomes "42" and then 42. A Double such as 3.0
                // gives "3.0", parseInt throws, and fromMap returns null.
                if (map.containsKey("cimgh"))
                    exp.setCoverImageHeight(Integer.parseInt(map.get("cimgh").toString()));

                if (map.containsKey("cimgw"))
                    exp.setCoverImageWidth(Integer.parseInt(map.get("cimgw").toString()));

                if (map.containsKey("f"))
                    exp.setFollowCount(Long.parseLong(map.get("f").toString()));

                if (map.containsKey("psC"))
                    exp.setPostCount(Long.parseLong(map.get("psC").toString()));

                if (map.containsKey("fo"))
                    exp.setFollowingCount(Long.parseLong(map.get("fo").toString()));

                if (map.containsKey("tfbfc"))
                    exp.setTotalFollowers(Long.parseLong(map.get("tfbfc").toString()));

                if (map.containsKey("aflts"))
                    exp.setFollowLastTime(Long.parseLong(map.get("aflts").toString()));

                if (map.containsKey("afolts"))
                    exp.setFollowOnlyLastTime(Long.parseLong(map.get("afolts").toString()));

                if (map.containsKey("afbfrdslts"))
                    exp.setFollowedByLastTime(Long.parseLong(map.get("afbfrdslts").toString()));

                if (map.containsKey("abdlts"))
                    exp.setBlockedLastTime(Long.parseLong(map.get("abdlts").toString()));

                if (map.containsKey("af")) {
                    exp.setFollowers(toStringList(map.get("af")));
                }

                if (map.containsKey("afo")) {
                    exp.setFollowing(toStringList(map.get("afo")));
                }

                if (map.containsKey("bbl")) {
                    exp.setBlockedBy(toStringList(map.get("bbl")));
                }

                if (map.containsKey("bl")) {
                    exp.setBlocked(toStringList(map.get("bl")));
                }

                if (map.containsKey("afbfrds")) {
                    exp.setFollowedByFriends(toStringList(map.get("afbfrds")));
                }

                // Booleans are cast directly, so only a Boolean value works. A String "true"
                // throws ClassCastException and the whole profile is discarded.
                if (map.containsKey("ip"))
                    exp.setPrivate((boolean) map.get("ip"));

                if (map.containsKey("su"))
                    exp.setSuspended((boolean) map.get("su"));

                if (map.containsKey("v"))
                    exp.setVerified((boolean) map.get("v"));

                if (map.containsKey("isAdmin"))
                    exp.setAdmin((boolean) map.get("isAdmin"));

                if (map.containsKey("paoja"))
                    exp.setPostAllowed((boolean) map.get("paoja"));

                if (map.containsKey("caom"))
                    exp.setAllowMessages((boolean) map.get("caom"));

                if (map.containsKey("ifo"))
                    exp.setInviteFollowOnly((boolean) map.get("ifo"));

                return exp;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps list order and produces one id per profile, null ids included. A null list or a null
     * element throws, since nothing here is caught.
     */
    public static List<String> toIdList(List<UserProfile> fToList) {
        List<String> names = new ArrayList<>();
        for (UserProfile exp : fToList) {
            names.add(exp.getId());
        }
        return names;
    }

    /**
     * A JSONArray is handed to JsonUtils. A List has each element turned into text with
     * String.valueOf, so [1, null] becomes ["1", "null"]. Anything else, including null, gives an
     * empty list.
     */
    private static List<String> toStringList(Object value) {
        if (value instanceof JSONArray)
            return JsonUtils.toStringList((JSONArray) value);
        List<String> list = new ArrayList<>();
        if (value instanceof List)
            for (Object item : (List<?>) value)
                list.add(String.valueOf(item));
        return list;
    }
}
