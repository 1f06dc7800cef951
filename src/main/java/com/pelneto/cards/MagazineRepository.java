/*
 * Resolves magazine posts by id, serving documents from the Couchbase-backed store first and
 * asking the magazine API only for the ids the store lacks. getMagazines derives cache keys
 * through ArticlePost.getKey, reads them in one batch, and keeps the caller's id order by seeding
 * a LinkedHashMap with placeholders. Fetched magazines have publishedTime set to the current clock
 * and are saved back to the store, so later lookups for them hit the cache. fetchFollowers loads a
 * follower id list and copies it into the cached magazine document when one exists. One lazily
 * created instance is shared through getInstance.
 */
package com.pelneto.cards;

import android.net.Uri;

import com.pelneto.config.ApiConfig;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.json.PostConverter;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.ViewType;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineRepository {

    static MagazineRepository instance;

    /**
     * The instance is created on the first call and the same object is returned afterwards.
     */
    public static MagazineRepository getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new MagazineRepository();
        return instance;
    }

    /**
     * Looks in cache for magazines and fetches from server if not found in cache.
     */
    public List<ArticlePost> getMagazines(List<String> ids, String ani) {

        // An empty id list returns null rather than an empty list, and no store or network call is
        // made.
        if (ListUtils.isEmpty(ids)) {
            return null;
        }

        List<String> pendingMagazines = new ArrayList<>();
        // Insertion order keeps results in request order; a duplicate id keeps its first position.
        Map<String, ArticlePost> resultMap = new LinkedHashMap<>();

        Map<String, ArticlePost> cachedMagazineMap = getCachedMagazines(ids);

        for (String mId : ids) {

            ArticlePost cachedMagazine = cachedMagazineMap.get(mId);
            if (cachedMagazine != null) {
                resultMap.put(mId, cachedMagazine);
                continue;
            }
            // The null placeholder reserves the caller's slot, so a fetched magazine lands in
            // place. For example, ids [a,b,c] with only b cached gives {a:null,b:B,c:null}; if the
            // server returns only C, the result is [B,C] after nulls are removed.
            resultMap.put(mId, null);
            pendingMagazines.add(mId);
        }

        // pending magazines to fetch from the server
        if (!pendingMagazines.isEmpty()) {
            // A failed fetch returns null here, so the cached magazines are still returned on
            // their own.
            List<ArticlePost> fetchedMagazines = fetchMagazines(pendingMagazines, ani);
            if (fetchedMagazines != null) {
                // add all magazines, if present it will replace
                for (ArticlePost magazine : fetchedMagazines) {
                    // Entries are keyed by the returned id, so an id the server adds that was not
                    // requested is appended at the end.
                    resultMap.put(magazine.getId(), magazine);
                }
            }
        }

        List<ArticlePost> result = new ArrayList<>(resultMap.values());
        ListUtils.removeNulls(result);
        return result;
    }

    public ArticlePost getMagazine(String mID, String ani) {
        List<String> magazineIds = new ArrayList<>();
        magazineIds.add(mID);
        List<ArticlePost> magazines = getMagazines(magazineIds, ani);
        return !magazines.isEmpty() ? magazines.get(0) : null;
    }

    public ArticlePost getCachedMagazine(String magazineId) {
        // A throwaway ArticlePost is built only to derive the store key from the id, the same way
        // toCacheKeys does.
        ArticlePost key = new ArticlePost();
        key.setId(magazineId);
        Map<String, Object> cachedDocument = CouchbaseStore.getInstance().get(key.getKey());
        return PostConverter.fromMap(cachedDocument);
    }

    public List<ArticlePost> fetchMagazines(List<String> magazineIds, String ani) {

        try {
            Uri.Builder builder = new Uri.Builder();
            // Location query values come from the current settings. Each id adds its own mID
            // parameter, so ids [x,y] produce ...&mID=x&mID=y.
            builder.scheme(ApiConfig.SCHEME).authority(ApiConfig.AUTHORITY)
                    .appendQueryParameter("l", SettingsModel.getInstance().getSettings().getCountryCode())
                    .appendQueryParameter("sl", SettingsModel.getInstance().getSettings().getStateNameOrNone())
                    .appendQueryParameter("g", SettingsModel.getInstance().getSettings().getCountryName());
            builder.appendPath("api").appendPath("v2").appendPath("magazine").appendPath("get");
            builder.appendQueryParameter("aNI", ani);
            for (String mId : magazineIds) {
                builder.appendQueryParameter("mID", mId);
            }

            String url = builder.build().toString();

            RequestParams params = new RequestParams();
            params.setUrl(url);
            params.setMethod("POST");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            int statusCode = response.getStatusCode();
            // A non-200 status, or any exception while building, sending or parsing, returns null
            // and saves nothing.
            if (statusCode != 200) {
                return null;
            }

            String json = response.getBody();

            // The body is expected as {"d":{"mzL":[...]}}; a missing key throws and ends in the
            // catch below.
            JSONArray magazineArray = new JSONObject(json).getJSONObject("d").getJSONArray("mzL");

            List<ArticlePost> magazines = PostConverter.parsePosts(magazineArray);
            magazines = stampFetchTime(magazines);

            for (ArticlePost magazine : magazines) {
                magazine.getViewType().equalsIgnoreCase(ViewType.BIG_CARD_VIEW.name());
            }

            // Saving happens after stamping, so the stored copies carry the fetch-time
            // publishedTime.
            CouchbaseStore.getInstance().saveList(magazines);
            return magazines;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private List<String> toCacheKeys(List<String> magazineIds) {
        List<String> cacheKeys = new ArrayList<>();
        for (String mId : magazineIds) {
            ArticlePost magazine = new ArticlePost();
            magazine.setId(mId);
            cacheKeys.add(magazine.getKey());
        }
        return cacheKeys;
    }

    private Map<String, ArticlePost> getCachedMagazines(List<String> magazineIds) {

        List<String> cacheKeys = toCacheKeys(magazineIds);
        // cacheKeys is built index-for-index from magazineIds, which lets index i map a returned
        // key back to its original id below.
        Map<String, Map<String, Object>> cachedDocuments = CouchbaseStore.getInstance().get(cacheKeys);
        if (cachedDocuments == null) {
            return null;
        }

        Map<String, ArticlePost> resultMap = new HashMap<>();

        for (int i = 0; i < cacheKeys.size(); i++) {
            // Keys the store did not return are left out, and getMagazines then treats those ids
            // as pending.
            if (cachedDocuments.containsKey(cacheKeys.get(i))) {
                ArticlePost magazine = PostConverter.fromMap(cachedDocuments.get(cacheKeys.get(i)));
                resultMap.put(magazineIds.get(i), magazine);
            }
        }

        return resultMap;
    }

    public List<String> fetchFollowers(String magazineId) {
        try {
            // Unlike fetchMagazines, the base URI here comes from AppUtils.newCommonUriBuilder.
            Uri.Builder builder = AppUtils.newCommonUriBuilder();

            builder.appendPath("api").appendPath("v2").appendPath("magazine").appendPath("followers").
                    appendPath("get").appendQueryParameter("mID", magazineId);

            String url = builder.build().toString();
            RequestParams params = new RequestParams();
            params.setUrl(url);
            params.setMethod("POST");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            int statusCode = response.getStatusCode();
            if (response == null || statusCode != 200) {
                return null;
            }
            String json = response.getBody();
            // response: {"d":{"mFO":[...]}}
            JSONObject dataObj = new JSONObject(json).getJSONObject("d");
            List<String> followers = JsonUtils.toStringList(dataObj.getJSONArray("mFO"));

            // cache it
            ArticlePost magazine = getCachedMagazine(magazineId);
            // Followers are stored only on a magazine that is already cached; otherwise they are
            // returned without being saved.
            if (magazine != null) {
                magazine.setFollowers(followers);
                magazine.setFollowersFetchedTime(System.currentTimeMillis());
                CouchbaseStore.getInstance().save(magazine);
            }
            return followers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private List<ArticlePost> stampFetchTime(List<ArticlePost> magazines) {

        // A null or empty list is passed through unchanged.
        if (ListUtils.isEmpty(magazines)) {
            return magazines;
        }

        for (ArticlePost magazine : magazines) {
            // publishedTime is overwritten with the clock at fetch time, not a value from the
            // server.
            magazine.setPublishedTime(System.currentTimeMillis());
        }
        return magazines;
    }

    /**
     * Same behaviour as getMagazines, including the null result for an empty id list.
     */
    public List<ArticlePost> getByIds(List<String> ids, String ani) {
        return getMagazines(ids, ani);
    }
}
