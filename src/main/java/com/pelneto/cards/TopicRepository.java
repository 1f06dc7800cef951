/*
 * One shared repository serves every scope, and all lookups go through getTopics. getTopics reads
 * the kept documents in one batch, fetches the rest in one server call, and merges the two by id.
 * fetch can also be called directly to load and store topics whatever is kept.
 */
package com.pelneto.cards;

import android.net.Uri;

import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.TopicMapper;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Topics (and sources, tags, places) by id: from the local store (under BaseFeedItem.getKey, in
 * the language of the settings), and those not kept yet from the server (/api/v2/sources/get,
 * one "tpI" per id), which are then kept. Results follow the order of the ids asked for; ids
 * found nowhere are left out.
 */
public class TopicRepository
{
    private static final TopicRepository instance = new TopicRepository();

    /** The scope (user, language or country) given by callers is not needed: the key is the id. */
    public static TopicRepository getInstance(String scope) { return instance; }
    public static TopicRepository forLanguage(String language) { return instance; }
    public static TopicRepository forUser(String userId) { return instance; }
    public static TopicRepository forCountry(String country) { return instance; }

    public List<BaseFeedItem> getTopics(List<String> ids)
    {
        List<BaseFeedItem> result = new ArrayList<>();
        if (ids == null || ids.isEmpty())
            return result;
        // The insertion order of this map fixes the result order: every requested id gets its slot
        // before any fetch, and fetched topics fill those earlier slots.
        Map<String, BaseFeedItem> found = new LinkedHashMap<>();
        List<String> keys = new ArrayList<>();
        for (String id : ids)
            keys.add(keyOf(id));
        Map<String, Map<String, Object>> docs = CouchBaseManager.getInstance().get(keys);
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++)
        {
            Map<String, Object> doc = docs != null ? docs.get(keys.get(i)) : null;
            BaseFeedItem topic = doc != null ? TopicMapper.mapToTopic(doc) : null;
            // Duplicate ids share one slot, so each topic appears once, at its first position.
            found.put(ids.get(i), topic);
            if (topic == null)
                missing.add(ids.get(i));
        }
        if (!missing.isEmpty())
            for (BaseFeedItem topic : fetch(missing))
                found.put(topic.getId(), topic);
        // Null slots are ids found neither in the store nor on the server, and they are dropped
        // here.
        for (BaseFeedItem topic : found.values())
            if (topic != null)
                result.add(topic);
        return result;
    }

    public List<BaseFeedItem> getByIds(List<String> ids) { return getTopics(ids); }
    public List<BaseFeedItem> getItems(List<String> ids) { return getTopics(ids); }
    public List<BaseFeedItem> getItemsByIds(List<String> ids) { return getTopics(ids); }
    public List<BaseFeedItem> loadTopics(List<String> ids) { return getTopics(ids); }
    public List<BaseFeedItem> getTrends(List<String> ids) { return getTopics(ids); }

    public BaseFeedItem getTopic(String id)
    {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        List<BaseFeedItem> topics = getTopics(ids);
        // Null when the id is not kept and the server does not return it.
        return topics.isEmpty() ? null : topics.get(0);
    }

    /** Loads the topics from the server and keeps them; an empty list when that fails. */
    public List<BaseFeedItem> fetch(List<String> ids)
    {
        List<BaseFeedItem> topics = new ArrayList<>();
        if (ids == null || ids.isEmpty())
            return topics;
        try
        {
            Uri.Builder builder = AppUtils.newCommonUriBuilder();
            builder.appendPath("api").appendPath("v2").appendPath("sources").appendPath("get");
            // One tpI parameter per id, so all the missing topics cost a single request.
            for (String id : ids)
                builder.appendQueryParameter("tpI", id);
            RequestParams params = new RequestParams();
            params.setUrl(builder.build().toString());
            params.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            if (response != null && response.getStatusCode() == 200 && response.getBody() != null)
            {
                JSONObject d = new JSONObject(response.getBody()).getJSONObject("d");
                // Only a 200 reply with a body replaces the empty list; a missing tpL throws, and
                // the catch then returns the empty list.
                topics = ItemMapper.itemsToTopics(ItemMapper.parseItems(d.getJSONArray("tpL")));
                CouchBaseManager.getInstance().saveList(topics);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return topics;
    }

    private static String keyOf(String id)
    {
        BaseFeedItem key = new BaseFeedItem();
        key.setId(id);
        return key.getKey();
    }
}
