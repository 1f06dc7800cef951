/*
 * Turns topic ids into source FeedItems, reading the Couchbase store first and asking the server
 * only for the ids the store lacks. In getSources, loadCachedSources maps stored records back to
 * ids through toCacheKeys, fetchSourcesFromServer requests the rest and saves them, and the merged
 * list follows the order of the requested ids. Models are shared through a static map keyed by the
 * settings country name plus the given country.
 */
package com.pelneto.cards;

import android.net.Uri;

import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.FeedItem;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.SourceMapper;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TopicSourcesModel {
	static Map<String, TopicSourcesModel> instances = new HashMap<String, TopicSourcesModel>();

    public static TopicSourcesModel getInstance(String country) {
        String key = SettingsModel.getInstance().getSettings().getCountryName()+ "-"+ country;
        TopicSourcesModel model = null;
        if (instances.containsKey(key)) {
            model = instances.get(key);
            model.setProfileId(country);
        } else {
            model = new TopicSourcesModel();
            model.setProfileId(country);
            instances.put(key, model);
        }
        return model;
    }

    public void setProfileId(String country) {
    }

    /**
     * Returns null when the bulk read gives null; otherwise it returns only the ids found, mapped
     * by position, since keys.get(j) was built from topicIds.get(j).
     */
    private Map<String, FeedItem> loadCachedSources(List<String> topicIds) {
		CouchbaseStore store = CouchbaseStore.getInstance();
		List<String> keys = toCacheKeys(topicIds);
		Map<String, Map<String, Object>> cached = store.get(keys);
		if(cached == null) return null;

		Map<String, FeedItem> sources = new HashMap<String, FeedItem>();
		for(int j = 0; j < keys.size(); j++) {
			if (cached.containsKey(keys.get(j))) {
				FeedItem item = SourceMapper.mapToSource(cached.get(keys.get(j)));
				sources.put(topicIds.get(j), item);
			}
		}
		return sources;
	}

	public FeedItem getSource(String topicId) {
		List<String> topicIds = new ArrayList<String>();
		topicIds.add(topicId);
		List<FeedItem> topics = getSources(topicIds);
		return !topics.isEmpty() ? topics.get(0) : null;
	}

    /**
     * Null input gives null. Each id first gets a slot in a LinkedHashMap, which fixes the output
     * order. Example: [a, b, c] with a cached and only c from the server gives [a, c].
     */
    public List<FeedItem> getSources(List<String> topicIds) {
        if(topicIds == null) return null;

        List<String> missing = new ArrayList<String>();
        Map<String, FeedItem> result = new LinkedHashMap<String, FeedItem>();
        Map<String, FeedItem> cached = loadCachedSources(topicIds);

        for(String id: topicIds) {
            // If loadCachedSources returns null, every id is treated as missing.
            FeedItem source = cached != null ? cached.get(id) : null;
            if (source != null)
                result.put(id, source);
            else {
                result.put(id, null);
                missing.add(id);
            }
        }

        if (!missing.isEmpty()) {
            List<FeedItem> sources = fetchSourcesFromServer(missing);
            if (sources != null) {
                for (FeedItem it : sources) {
                    // A fetched item fills the slot of its feed id; an id not already in the map
                    // is added at the end.
                    result.put(it.getFeedId(), it);
                }
            }
        }

        ArrayList<FeedItem> all = new ArrayList<FeedItem>(result.values());
        // Ids that neither the store nor the server supplied are still null here and are dropped.
        ListUtils.removeNulls(all);

        return all;
    }

    /**
     * Repeats tpI once per id. Returns the mapped sources and saves them to the store on status
     * 200; any other status, or any exception, gives null.
     */
    public List<FeedItem> fetchSourcesFromServer(List<String> keys) {
        try {
            List<FeedItem> response = null;
            Uri.Builder builder = AppUtils.newCommonUriBuilder();
            builder.appendPath("api").appendPath("v2").appendPath("sources").appendPath("get");

            for(String id: keys) builder.appendQueryParameter("tpI", id);
            Uri builtUri = builder.build();
            String url = builtUri.toString();

            RequestParams params = new RequestParams();
            params.setUrl(url);
            params.setMethod("GET");
            HttpResponse r = RequestExecutor.getInstance().execute(params);
            if (r != null && r.getStatusCode() == 200) {
                String body = r.getBody();
                JSONObject json = new JSONObject(body);
                JSONObject documents = json.getJSONObject("d");
                response = SourceMapper.topicsToSources(ItemMapper.itemsToTopics(ItemMapper.parseItems(documents.getJSONArray("tpL"))));
                CouchbaseStore.getInstance().saveList(response);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A throwaway FeedItem supplies the key format, so each key is built the same way FeedItem
     * builds its own.
     */
    private List<String> toCacheKeys(List<String> topicIds) {
        List<String> keys = new ArrayList<String>();
        for(String id: topicIds) {
            FeedItem item = new FeedItem();
            item.setFeedId(id);
            keys.add(item.getKey());
        }
        return keys;
    }
}
