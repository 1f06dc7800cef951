/*
 * Wraps the store for user data. getProfiles turns ids into profile keys and reads them in one
 * batch, and fetchProfiles refreshes them from the server first. The id-list readers pull
 * followers, followings, blocked or suggested ids from a stored profile or list document. Times
 * under "upt" are compared with CACHE_TTL, and a missing time counts as 0, so it is always
 * expired. Many methods are plain aliases of these few, and the class keeps no state beyond the
 * store reference.
 */
package com.pelneto.cards;

import android.net.Uri;

import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.RecentFriends;
import com.pelneto.data.UserListCache;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ItemConverter;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Fetches user profiles from the server (fetchProfiles) and reads the ones kept in the local
 * store (UserProfile.buildKey(id), written by the follow and profile tasks) and the id lists kept
 * beside them, and maps the signed-in user to a profile. A kept list is stale after CACHE_TTL,
 * so its screen loads it again.
 */
public class UserDataMapper
{
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3600000.
     */
    public static final long CACHE_TTL = 60 * 60 * 1000L;

    /**
     * Taken once, when the mapper is made, from CouchBaseManager.getInstance.
     */
    private final CouchBaseManager store = CouchBaseManager.getInstance();

    /** The profiles kept for these ids, in their order; ids without one are left out. */
    public List<UserProfile> getProfiles(List<String> ids)
    {
        List<UserProfile> profiles = new ArrayList<>();
        if (ids == null || ids.isEmpty())
            return profiles;
        List<String> keys = new ArrayList<>();
        for (String id : ids)
            keys.add(UserProfile.buildKey(id));
        Map<String, Map<String, Object>> docs = store.get(keys);
        // A null batch result gives an empty list rather than a partial one.
        if (docs == null)
            return profiles;
        for (String key : keys)
        {
            // Looping over the keys keeps the requested order, and a duplicate id adds its profile
            // again.
            UserProfile profile = ItemConverter.fromMap(docs.get(key));
            if (profile != null)
                profiles.add(profile);
        }
        return profiles;
    }

    public List<UserProfile> getUsers(List<String> ids) { return getProfiles(ids); }
    public List<UserProfile> getUserProfiles(List<String> ids) { return getProfiles(ids); }
    public List<UserProfile> mapUsers(List<String> ids) { return getProfiles(ids); }
    public List<UserProfile> loadUsers(List<String> ids) { return getProfiles(ids); }
    public List<UserProfile> getCachedProfiles(List<String> ids) { return getProfiles(ids); }

    /**
     * The profiles of these ids from the server (GET /api/v2/authors/get with one "aI" per id,
     * reply {d:{aL:[profile]}}), kept in the store with the time of the sync; the kept ones when
     * the server gives none.
     */
    public List<UserProfile> fetchProfiles(List<String> ids)
    {
        if (ids == null || ids.isEmpty())
            return new ArrayList<>();
        try
        {
            Uri.Builder builder = AppUtils.newCommonUriBuilder()
                    .appendPath("api").appendPath("v2").appendPath("authors").appendPath("get");
            for (String id : ids)
                builder.appendQueryParameter("aI", id);
            RequestParams params = new RequestParams();
            params.setUrl(builder.build().toString());
            params.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            // Any parse failure ends in the catch, which falls back to the kept profiles.
            if (response != null && response.getStatusCode() == 200)
            {
                JSONObject d = new JSONObject(response.getBody()).optJSONObject("d");
                JSONArray list = d != null ? d.optJSONArray("aL") : null;
                if (list != null && list.length() > 0)
                {
                    List<UserProfile> profiles = ItemConverter.parseList(list);
                    for (UserProfile profile : profiles)
                        profile.setSyncedTime(System.currentTimeMillis());
                    store.saveList(profiles);
                    // Returns the stored copies, not the parsed ones, so the order follows the
                    // asked ids and ids the server left out still come from earlier kept data.
                    return getProfiles(ids);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A failed, empty or non-200 reply still returns whatever profiles were kept before.
        return getProfiles(ids);
    }
    public List<UserProfile> toUserProfiles(List<String> ids) { return getProfiles(ids); }
    public List<UserProfile> toDelegates(List<String> ids) { return getProfiles(ids); }

    /** The profile kept for this id, or null. */
    public UserProfile getProfile(String id)
    {
        // A null id returns null before any key is built.
        if (id == null)
            return null;
        return ItemConverter.fromMap(store.get(UserProfile.buildKey(id)));
    }

    public UserProfile getUserProfile(String id) { return getProfile(id); }
    public UserProfile findUserProfile(String id) { return getProfile(id); }
    /**
     * The device id is used directly as a user id; no device mapping happens here.
     */
    public UserProfile getUserByDevice(String deviceId) { return getProfile(deviceId); }

    public List<String> getFollowingIds(String id)
    {
        UserProfile profile = getProfile(id);
        // Each id-list reader returns a new empty list when no profile is kept; otherwise the
        // profile's own list is passed through unchanged.
        return profile != null ? profile.getFollowing() : new ArrayList<String>();
    }

    public List<String> getFollowingUserIds(String id) { return getFollowingIds(id); }

    public List<String> getFollowerIds(String id)
    {
        UserProfile profile = getProfile(id);
        return profile != null ? profile.getFollowers() : new ArrayList<String>();
    }

    public List<String> getHiddenIds(String id)
    {
        UserProfile profile = getProfile(id);
        return profile != null ? profile.getBlocked() : new ArrayList<String>();
    }

    public List<String> getDiscoverIds(String id)
    {
        UserProfile profile = getProfile(id);
        return profile != null ? profile.getFollowedByFriends() : new ArrayList<String>();
    }

    /** The kept list of suggested users (UserListCache, "veoozusers"). */
    public List<String> getCachedSuggestedIds() { return fetchIds(getAllProfileIds()); }
    public List<String> getSuggestedIds(String id) { return getCachedSuggestedIds(); }
    /**
     * The key comes from a UserListCache made with null, and fetchIds reads the list stored inside
     * the document under that same key.
     */
    public String getAllProfileIds() { return new UserListCache(null).getKey(); }
    public List<UserProfile> getAllProfiles() { return getProfiles(getCachedSuggestedIds()); }

    /**
     * Zero when no list is kept, which isExpired treats as stale.
     */
    public long getSuggestionsTimestamp() { return storedTime(getAllProfileIds()); }

    /** The id list kept under this key (as UserListCache keeps it). */
    @SuppressWarnings("unchecked")
    public List<String> fetchIds(String key)
    {
        Map<String, Object> doc = key != null ? store.get(key) : null;
        // The list sits inside the document under the document's own key, the shape FollowingTask
        // also writes.
        Object ids = doc != null ? doc.get(key) : null;
        // Copied, so edits by the caller do not reach the stored document; anything that is not a
        // List gives an empty list. The cast is unchecked, so non-string elements surface only
        // when they are read.
        return ids instanceof List ? new ArrayList<>((List<String>) ids) : new ArrayList<String>();
    }

    /** The ids of the friends last picked to share with. */
    @SuppressWarnings("unchecked")
    public List<String> loadSelectedIds()
    {
        Map<String, Object> doc = store.get(RecentFriends.KEY);
        Object ids = doc != null ? doc.get("ids") : null;
        return ids instanceof List ? new ArrayList<>((List<String>) ids) : new ArrayList<String>();
    }

    /** A comma separated id list. */
    public List<String> splitIds(String ids)
    {
        List<String> list = new ArrayList<>();
        if (ids == null)
            return list;
        // Blank pieces are dropped and the rest are trimmed: " a, ,b" gives [a, b].
        for (String id : Arrays.asList(ids.split(",")))
            if (!id.trim().isEmpty())
                list.add(id.trim());
        return list;
    }

    public List<String> toIds(List<UserProfile> profiles)
    {
        List<String> ids = new ArrayList<>();
        // A null list gives an empty list; order and duplicates follow the profiles.
        if (profiles != null)
            for (UserProfile profile : profiles)
                ids.add(profile.getId());
        return ids;
    }

    public List<String> getUserIds(List<UserProfile> profiles) { return toIds(profiles); }
    public List<String> toTags(List<UserProfile> profiles) { return toIds(profiles); }

    /**
     * Strictly greater, so a time exactly CACHE_TTL old is not yet expired.
     */
    public boolean isExpired(long timestamp) { return System.currentTimeMillis() - timestamp > CACHE_TTL; }
    public boolean needsRefresh(long timestamp) { return isExpired(timestamp); }

    /** True when nothing is kept under the key or it was kept longer than CACHE_TTL ago. */
    public boolean isCacheExpired(String key) { return isExpired(storedTime(key)); }

    private long storedTime(String key)
    {
        Map<String, Object> doc = key != null ? store.get(key) : null;
        Object time = doc != null ? doc.get("upt") : null;
        // A missing or non-numeric time counts as 0, so isExpired treats the entry as stale.
        return time instanceof Number ? ((Number) time).longValue() : 0L;
    }

    /** The signed-in user as a profile: id, name, picture, cover, description and flags. */
    public UserProfile map(ArticleMeta user)
    {
        if (user == null)
            return null;
        // A new profile is built from the user's fields on each call; nothing is read from or
        // written to the store.
        UserProfile profile = new UserProfile();
        profile.setId(user.getUserId());
        profile.setName(user.getShareUrl());
        profile.setPath(user.getVideoUrl());
        profile.setCoverImageUrl(user.getCoverImageUrl());
        profile.setDescription(user.getProvider());
        profile.setVideoId(user.getLocale());
        profile.setVerified(user.isVerified());
        profile.setAdmin(user.isAdmin());
        return profile;
    }

    public UserProfile mapToProfile(ArticleMeta user) { return map(user); }
    public UserProfile toUserProfile(ArticleMeta user) { return map(user); }
}
