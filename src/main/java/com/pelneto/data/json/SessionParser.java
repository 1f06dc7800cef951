/*
 * Turns the signed-in user's short-key JSON into an ArticleMeta, whose general-purpose setters
 * hold the user fields, and writes that object back as JSON. parseUser and fromJson both call
 * parse, so every entry path applies the same rules. toJson reads the values back through
 * ArticleMeta getters and builds a fresh JSONObject each time.
 */
package com.pelneto.data.json;

import com.pelneto.data.ArticleMeta;
import com.pelneto.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes the signed-in user ("data.user" of the auth replies, kept in the preferences
 * under ApiUrls.profileJson) as an ArticleMeta. Keys: "i" user id, "n" display name, "p" picture,
 * "em" email, "ph" phone, "d" description, "nid" network id (the session's author token),
 * "vuid" linked account id and "vuidts" its time, "cimgurl" cover image, "g" gender, "dob" date
 * of birth, "pv2" extra note, "dlgs" delegates, "ftL" followed topics, and the flags "v"
 * verified, "isAdmin", "ne" notifications, "me" magazines, "as" author subscribed. Only "i" is
 * required.
 */
public class SessionParser
{
    /** Returns null when the object is null or has no "i". */
    public static ArticleMeta parse(JSONObject json)
    {
        // isNull is true both for an absent key and for a JSON null, so both cases return null and
        // no half-filled user is made.
        if (json == null || json.isNull("i"))
            return null;
        ArticleMeta user = new ArticleMeta();
        // The user id goes into the channel field.
        user.setChannel(json.optString("i"));
        // Each optional key is read only after its isNull check, so a missing key leaves the field
        // untouched instead of writing the empty string optString would give.
        if (!json.isNull("n")) user.setDisplayName(json.optString("n"));
        if (!json.isNull("p")) user.setVideoUrl(json.optString("p"));
        if (!json.isNull("em")) user.setAuthorEmail(json.optString("em"));
        if (!json.isNull("ph")) user.setAuthorName(json.optString("ph"));
        if (!json.isNull("d")) user.setProvider(json.optString("d"));
        if (!json.isNull("nid")) user.setContentId(json.optString("nid"));
        if (!json.isNull("vuid")) user.setLocale(json.optString("vuid"));
        // optLong gives 0 when vuidts is absent or not a number, so the time is always set.
        user.setTimestamp(json.optLong("vuidts"));
        if (!json.isNull("cimgurl")) user.setThumbnailUrl(json.optString("cimgurl"));
        if (!json.isNull("g")) user.setCategoryName(json.optString("g"));
        if (!json.isNull("dob")) user.setHeadline(json.optString("dob"));
        if (!json.isNull("pv2")) user.setBody(json.optString("pv2"));
        // optJSONArray returns null for a missing or non-array value, and the tags then keep
        // whatever ArticleMeta starts with.
        JSONArray delegates = json.optJSONArray("dlgs");
        if (delegates != null) user.setTags(JsonUtils.toStringList(delegates));
        JSONArray topics = json.optJSONArray("ftL");
        if (topics != null) user.setFollowedTopics(JsonUtils.toStringList(topics));
        // Each flag becomes false through optBoolean when its key is missing.
        user.setReady(json.optBoolean("v"));
        user.setPremium(json.optBoolean("isAdmin"));
        user.setOpen(json.optBoolean("ne"));
        user.setShared(json.optBoolean("me"));
        user.setAuthorSubscribed(json.optBoolean("as"));
        return user;
    }

    /** A user object handed over by a sign-in or link reply. */
    public static ArticleMeta parseUser(JSONObject json)
    {
        return parse(json);
    }

    /** A user object handed over by a web page (the JS bridge). */
    public static ArticleMeta fromJson(JSONObject json)
    {
        return parse(json);
    }

    /** Writes the keys parse reads; returns null for a null user or on a JSON error. */
    public static JSONObject toJson(ArticleMeta user)
    {
        if (user == null)
            return null;
        try
        {
            // JSONObject.put throws a checked JSONException, for example on a non-finite number;
            // the catch below turns any failure into a null return.
            JSONObject json = new JSONObject();
            // put with a null value removes the key, so a null field is left out of the output and
            // parse skips it on reading.
            json.put("i", user.getUserId());
            json.put("n", user.getShareUrl());
            json.put("p", user.getVideoUrl());
            json.put("em", user.getPosterUrl());
            json.put("ph", user.getAuthorName());
            json.put("d", user.getProvider());
            json.put("nid", user.getContentId());
            json.put("vuid", user.getLocale());
            json.put("vuidts", user.getTimestamp());
            json.put("cimgurl", user.getThumbnailUrl());
            json.put("g", user.getGenderCode());
            json.put("dob", user.getDateOfBirth());
            json.put("pv2", user.getProvider2());
            // The lists are written only when present, so a user without delegates or topics has
            // no "dlgs" or "ftL" key, which parse reads as absent.
            if (user.getTags() != null) json.put("dlgs", new JSONArray(user.getTags()));
            if (user.getFollowedTopics() != null) json.put("ftL", new JSONArray(user.getFollowedTopics()));
            json.put("v", user.isVerified());
            json.put("isAdmin", user.isAdmin());
            json.put("ne", user.isNotificationsEnabled());
            json.put("me", user.isMagazinesEnabled());
            json.put("as", user.isAuthorSubscribed());
            return json;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
