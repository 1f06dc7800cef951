/*
 * Keeps one cache object per network id and language pair, whose id list and update time are
 * written to the Couchbase store under its key. The list and the time are always read back from
 * the store, not from the in-memory fields, and every change goes through save, which writes the
 * store and then notifies the listeners. fetchLatest replaces the list from the server, add,
 * remove and sync edit the kept list, and followTopic and unfollowTopic also start a
 * MagazineSyncTask. Call checkForUpdates before isUpdateRequired, since the flag starts false.
 */
package com.pelneto.cards;

import android.net.Uri;

import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.json.PostConverter;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.MagazineSyncTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The magazines of a user's magazine feed in one language (the user's own and followed ones),
 * kept as their ids (the magazines themselves are kept by MagazineRepository) with the time they
 * were kept. The list is due for an update after TTL; every change tells the listeners. The
 * magazine tasks reach it as the user's magazine "analytics" (forUser, getInstance).
 */
public class FeedCache implements Couchable
{
    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1800000.
     */
    public static final long TTL = 30 * 60 * 1000L;

    /**
     * Reached only through the synchronized getInstance; entries are never removed.
     */
    private static final Map<String, FeedCache> instances = new HashMap<>();

    private final String networkId;
    private final String language;
    private final List<AccountActions.FeedUpdateListener> listeners = new ArrayList<>();
    /**
     * Set only by checkForUpdates and cleared by save; it is never stored.
     */
    private boolean updateRequired;

    private FeedCache(String networkId, String language)
    {
        this.networkId = networkId;
        this.language = language;
    }

    public static synchronized FeedCache getInstance(String networkId, String language)
    {
        // The map key joins the pair with a dash, so network "n1" and language "en" give "n1-en";
        // the store key adds the "mzfeed-" prefix.
        String key = networkId + "-" + language;
        FeedCache cache = instances.get(key);
        if (cache == null)
        {
            cache = new FeedCache(networkId, language);
            instances.put(key, cache);
        }
        return cache;
    }

    public static FeedCache forUser(String networkId, String language)
    {
        return getInstance(networkId, language);
    }

    @Override
    public String getKey()
    {
        return "mzfeed-" + networkId + "-" + language;
    }

    private List<String> ids = new ArrayList<>();
    private long updatedAt;

    @Override
    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("ids", ids);
        map.put("upt", updatedAt);
        return map;
    }

    /** The kept magazines, in the kept order. */
    public List<ArticlePost> getCachedItems()
    {
        List<ArticlePost> items = new ArrayList<>();
        Map<String, Object> doc = CouchbaseStore.getInstance().get(getKey());
        // An empty list when nothing is kept or the ids are not a JSONArray.
        if (doc == null || !(doc.get("ids") instanceof JSONArray))
            return items;
        for (String id : JsonUtils.toStringList((JSONArray) doc.get("ids")))
        {
            ArticlePost magazine = MagazineRepository.getInstance().getCachedMagazine(id);
            // Ids whose magazine MagazineRepository does not return are skipped, so the result may
            // be shorter than the kept list.
            if (magazine != null)
                items.add(magazine);
        }
        return items;
    }

    /** Keeps the ids of a newly loaded list and tells the listeners. */
    public void save(List<String> magazineIds)
    {
        // Copied so that later changes to the caller's list do not reach the cache; null keeps an
        // empty list.
        ids = magazineIds != null ? new ArrayList<>(magazineIds) : new ArrayList<String>();
        updatedAt = System.currentTimeMillis();
        // The store is written before the listeners run, so a listener that reads it sees the new
        // list.
        CouchbaseStore.getInstance().save(this, true);
        updateRequired = false;
        // Loops over a copy so that a listener which registers another listener during its
        // callback does not break the iteration.
        for (AccountActions.FeedUpdateListener listener : new ArrayList<>(listeners))
            listener.onFeedUpdated();
    }

    public void addFeedUpdateListener(AccountActions.FeedUpdateListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    /** Works out whether the kept list is older than TTL (or missing). */
    public void checkForUpdates()
    {
        Map<String, Object> doc = CouchbaseStore.getInstance().get(getKey());
        Object time = doc != null ? doc.get("upt") : null;
        // A missing document or time counts as 0, so the difference exceeds TTL and an update is
        // required.
        long kept = time instanceof Number ? ((Number) time).longValue() : 0L;
        updateRequired = System.currentTimeMillis() - kept > TTL;
    }

    public boolean isUpdateRequired()
    {
        return updateRequired;
    }

    /** The kept magazines (see getCachedItems). */
    public List<ArticlePost> loadCached()
    {
        return getCachedItems();
    }

    /**
     * Loads the user's magazines from the server (/api/v3/topics/list, lI=foM: d.foM ids and
     * d.mzL magazines), keeps them and returns them; the kept list when that fails.
     */
    public List<ArticlePost> fetchLatest()
    {
        try
        {
            Uri.Builder builder = AppUtils.newCommonUriBuilder();
            builder.appendPath("api").appendPath("v3").appendPath("topics").appendPath("list")
                    .appendQueryParameter("lI", "foM")
                    .appendQueryParameter("aNI", networkId);
            RequestParams params = new RequestParams();
            params.setUrl(builder.build().toString());
            params.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            if (response != null && response.getStatusCode() == 200 && response.getBody() != null)
            {
                JSONObject d = new JSONObject(response.getBody()).getJSONObject("d");
                // Magazines are stored before the ids are saved, so getCachedItems can find them
                // when the listeners run.
                if (!d.isNull("mzL"))
                    CouchbaseStore.getInstance().saveList(PostConverter.parsePosts(d.getJSONArray("mzL")));
                // A missing foM saves an empty list, which still notifies the listeners; a non-200
                // reply or an exception saves nothing.
                save(d.isNull("foM") ? new ArrayList<String>() : JsonUtils.toStringList(d.getJSONArray("foM")));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Always read back from the store, so after a failure this returns whatever was kept
        // before.
        return getCachedItems();
    }

    private List<String> keptIds()
    {
        Map<String, Object> doc = CouchbaseStore.getInstance().get(getKey());
        return doc != null && doc.get("ids") instanceof JSONArray ? JsonUtils.toStringList((JSONArray) doc.get("ids")) : new ArrayList<String>();
    }

    /** Puts a magazine first in the list. */
    public void add(String magazineId)
    {
        List<String> list = keptIds();
        // Removing first keeps each id at most once: adding an id that sits third moves it to
        // index 0.
        list.remove(magazineId);
        list.add(0, magazineId);
        save(list);
    }

    /** A magazine just created. */
    public void track(String magazineId)
    {
        add(magazineId);
    }

    public void remove(String magazineId)
    {
        List<String> list = keptIds();
        list.remove(magazineId);
        save(list);
    }

    /** A magazine changed: the kept list is told to the listeners again. */
    public void sync()
    {
        save(keptIds());
    }

    /** Follows the magazine: keeps it in the list and tells the server. */
    public void followTopic(ArticlePost magazine)
    {
        add(magazine.getId());
        // The local list and the listeners are updated at once; the server call runs later on the
        // shared pool.
        new MagazineSyncTask(null, magazine, null, "follow", null, networkId).executeOnExecutor(RequestExecutor.defaultPool);
    }

    public void unfollowTopic(ArticlePost magazine)
    {
        remove(magazine.getId());
        new MagazineSyncTask(null, magazine, null, "unfollow", null, networkId).executeOnExecutor(RequestExecutor.defaultPool);
    }
}
