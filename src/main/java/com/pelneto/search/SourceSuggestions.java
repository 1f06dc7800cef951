/*
 * Caches source suggestions for the current user, reading ids from a paged data store and the
 * objects themselves from TopicRepository. getSuggestions serves the first page of stored ids, and
 * getSuggestionsList serves secondaryIds. Each falls back to loadFromStore once when its list is
 * empty and then reads again. fetchFromServer downloads the id lists and item data, saves the
 * items to CouchbaseStore, stamps lastUpdated and saves this cache.
 */
package com.pelneto.search;

import android.net.Uri;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicRepository;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourceSuggestions extends BaseSuggestionsCache {

    /**
     * The id keys are prefixed with the userId field, so each user has separate stored id lists.
     * getKey instead reads the user id from SettingsModel at call time.
     */
    @Override
    public String getSecondaryIdsKey() {
        return userId + "-suP";
    }

    @Override
    public String getTimestampKey() {
        return "sources_luts-sugg-ids";
    }

    @Override
    public String getPrimaryIdsKey() {
        return userId + "-poP";
    }

    @Override
    public String getKey() {
        return SettingsModel.getInstance().getSettings().getUserId() + "-SourceSugg";
    }

    @Override
    public List<Object> getCachedItems() {
        return getSuggestions();
    }

    /**
     * Example: if page 1 of the data store builds no items, loadFromStore runs once and page 1 is
     * read again. A second empty result is returned as it is.
     */
    public List<Object> getSuggestions() {
        List<Object> items = loadCachedSuggestions();
        if (ListUtils.isNotEmpty(items)) {
            return items;
        }
        loadFromStore();
        return loadCachedSuggestions();
    }

    private List<Object> loadCachedSuggestions() {
        return buildItems(getDataStore().getPage(1));
    }

    /**
     * Uses the same fallback as getSuggestions, but over secondaryIds. The sources card in
     * SuggestionViewHolder shows this list.
     */
    public List<Object> getSuggestionsList() {
        return getSuggestionsOrRefresh();
    }

    private List<Object> getSuggestionsOrRefresh() {
        List<Object> items = loadStoredSuggestions();
        if (ListUtils.isNotEmpty(items)) {
            return items;
        }
        loadFromStore();
        return loadStoredSuggestions();
    }

    private List<Object> loadStoredSuggestions() {
        return buildItems(secondaryIds);
    }

    @Override
    public void fetchFromServer() {
        try {
            // The request runs on a one-thread executor so the wait can be bounded. future.get
            // gives up after 10 seconds and the outer catch prints the timeout. Calling shutdown
            // right after submit lets the pool thread end once the request finishes.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            Future<HttpResponse> future = executor.submit(new Callable<HttpResponse>() {
                @Override
                public HttpResponse call() {
                    // Any failure while building or sending the request becomes a null response
                    // instead of an exception.
                    try {
                        RequestParams params = new RequestParams();
                        params.setUrl(buildUrl());
                        params.setMethod("GET");
                        return RequestExecutor.getInstance().execute(params);
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
            executor.shutdown();
            HttpResponse response = future.get(10, TimeUnit.SECONDS);
            // The checks below only log. Whatever the later parse steps throw is printed by the
            // outer catch, and lastUpdated is left unchanged.
            if (response == null || response.getStatusCode() != 200) {
                Log.d("TestAppTopics ", "responce code ");
            }
            String jsonResponse = response.getBody();
            if (jsonResponse == null) {
                Log.d("TestAppTopics ", "json null");
            }
            JSONObject json = new JSONObject(jsonResponse);
            if (!json.has("d")) {
                Log.d("TestAppPosts ", "No data");
            }
            JSONObject data = json.getJSONObject("d");
            // A non-empty poS list replaces both primaryIds and the data store's ids. An empty poS
            // list leaves both as they were, and a missing poS key resets only primaryIds.
            if (data.has("poS")) {
                List<String> newList = JsonUtils.toStringList(data.getJSONArray("poS"));
                if (ListUtils.isNotEmpty(newList)) {
                    primaryIds = newList;
                    getDataStore().setIds(newList);
                }
            } else {
                primaryIds = new ArrayList<>();
            }
            // suS ids are inserted at the front of primaryIds, and only a missing suS key touches
            // secondaryIds, emptying it. Example: poS [a, b] with suS [c] gives primaryIds [c, a,
            // b].
            if (data.has("suS")) {
                List<String> newList = JsonUtils.toStringList(data.getJSONArray("suS"));
                if (ListUtils.isNotEmpty(newList)) {
                    primaryIds.addAll(0, newList);
                }
            } else {
                this.secondaryIds = new ArrayList<>();
            }
            if (data.has("srcL")) {
                JSONArray items = data.getJSONArray("srcL");
                List<BaseFeedItem> list = ItemMapper.itemsToTopics(ItemMapper.parseItems(items));
                CouchbaseStore.getInstance().saveList(list);
            }
            // This line is reached only when every parse step succeeded. The timestamp is set
            // before this object is saved.
            lastUpdated = System.currentTimeMillis();
            CouchbaseStore.getInstance().save(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Object> buildItems(List<String> ids) {
        List<Object> items = new ArrayList<>();
        if (ListUtils.isNotEmpty(ids)) {
            items.addAll(TopicRepository.getInstance(userId).getByIds(ids));
        }
        if (!getDataStore().isLoadComplete()) {
            if (ListUtils.isNotEmpty(ids)) {
                String lastLoadId = getDataStore().getIds().get(getDataStore().getIds().size() - 1);
                String currentLastId = ids.get(ids.size() - 1);
                if (!currentLastId.equalsIgnoreCase(lastLoadId)) { //adding null placeholder for loader
                    items.add(null);
                }
            }
        }
        return items;
    }

    /**
     * Builds the common base URI from AppUtils followed by api/v3/topics/list?lI=poS.
     */
    public String buildUrl() {
        Uri.Builder builder =
                AppUtils.newCommonUriBuilder()
                        .appendPath("api")
                        .appendPath("v3")
                        .appendPath("topics")
                        .appendPath("list")
                        .appendQueryParameter("lI", "poS");
        return builder.build().toString();
    }
}
