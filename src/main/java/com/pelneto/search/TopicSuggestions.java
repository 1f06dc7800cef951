/*
 * Caches topic suggestions for the current user, with the same structure as the sources cache but
 * with keys ending in T. getCachedItems serves page 1 of the data store, and getTopicList serves
 * secondaryIds. Each reads again once after loadFromStore when its list is empty. fetchFromServer
 * requests both the poT and suT lists and expands the "_main" entry. It also saves the topic items
 * from tpL in CouchbaseStore and then saves this cache with a new lastUpdated.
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicSuggestions extends BaseSuggestionsCache {

    @Override
    public String getSecondaryIdsKey() {
        return userId + "-suT";
    }

    @Override
    public String getTimestampKey() {
        // The timestamp key has no user prefix, unlike the id keys, so it is the same for every
        // user.
        return "topics_luts-sugg-ids";
    }

    @Override
    public String getPrimaryIdsKey() {
        return userId + "-poT";
    }

    @Override
    public String getKey() {
        return SettingsModel.getInstance().getSettings().getUserId() + "-TopicSugg";
    }

    @Override
    public List<Object> getCachedItems() {
        return getCachedTopicsOrRefresh();
    }

    private List<Object> loadCachedTopics() {
        return buildItems(getDataStore().getPage(1));
    }

    /**
     * Example: if page 1 builds no items, loadFromStore runs once and page 1 is built again. A
     * second empty result is returned as it is.
     */
    private List<Object> getCachedTopicsOrRefresh() {
        List<Object> items = loadCachedTopics();
        if (ListUtils.isNotEmpty(items)) {
            return items;
        }
        loadFromStore();
        return loadCachedTopics();
    }

    private List<Object> loadStoredTopics() {
        return buildItems(secondaryIds);
    }

    /**
     * Uses the same fallback over secondaryIds. SuggestionViewHolder's topics card reads this list
     * through getTopicList.
     */
    private List<Object> getStoredTopicsOrRefresh() {
        List<Object> items = loadStoredTopics();
        if (ListUtils.isNotEmpty(items)) {
            return items;
        }
        loadFromStore();
        return loadStoredTopics();
    }

    @Override
    public List<Object> buildItems(List<String> ids) {
        List<Object> items = new ArrayList<>();
        if (ListUtils.isNotEmpty(ids)) {
            items.addAll(TopicRepository.getInstance(userId).getByIds(ids));
        }
        if (!getDataStore().isLoadComplete() && ListUtils.isNotEmpty(ids)) {
            String lastLoadId = getDataStore().getIds().get(getDataStore().getIds().size() - 1);
            String currentLastId = ids.get(ids.size() - 1);
            if (!currentLastId.equalsIgnoreCase(lastLoadId)) { //adding null placeholder for loader
                items.add(null);
            }
        }
        return items;
    }

    @Override
    public void fetchFromServer() {
        // shutdown sits in finally, so it runs on success, on timeout and on a parse failure
        // alike. The single thread ends once its request finishes. get waits at most 10 seconds,
        // and a timeout lands in the catch.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            HttpResponse response = executor.submit(new Callable<HttpResponse>() {
                @Override
                public HttpResponse call() {
                    try {
                        RequestParams params = new RequestParams();
                        params.setUrl(buildUrl());
                        params.setMethod("GET");
                        return RequestExecutor.getInstance().execute(params);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }).get(10, TimeUnit.SECONDS);
            // These checks only log. An exception from the parse steps below is printed and leaves
            // lastUpdated unchanged.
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
            // Example: poT [_main, x] with _main [a, b] gives primaryIds [a, b, x], and that list
            // also becomes the data store's ids. The "_main" match ignores case. A "_main" entry
            // without a "_main" array throws, which ends the fetch in the catch.
            if (data.has("poT")) {
                List<String> newList = JsonUtils.toStringList(data.getJSONArray("poT"));
                if (ListUtils.isNotEmpty(newList)) {
                    primaryIds = new ArrayList<>();
                    // the "_main" entry is replaced by the ids listed under its own key
                    for (String type : newList) {
                        if (type.equalsIgnoreCase("_main")) {
                            primaryIds.addAll(JsonUtils.toStringList(data.getJSONArray("_main")));
                        } else {
                            primaryIds.add(type);
                        }
                    }
                    getDataStore().setIds(primaryIds);
                }
            } else {
                primaryIds = new ArrayList<>();
            }
            // A non-empty suT list replaces secondaryIds. An empty suT list keeps the old list,
            // and a missing suT key empties it.
            if (data.has("suT")) {
                List<String> newList = JsonUtils.toStringList(data.getJSONArray("suT"));
                if (ListUtils.isNotEmpty(newList)) {
                    this.secondaryIds = newList;
                }
            } else {
                this.secondaryIds = new ArrayList<>();
            }
            // The tpL items are saved before the timestamp is set, so a failure while saving them
            // leaves lastUpdated unchanged.
            if (data.has("tpL")) {
                JSONArray items = data.getJSONArray("tpL");
                List<BaseFeedItem> list = ItemMapper.itemsToTopics(ItemMapper.parseItems(items));
                CouchbaseStore.getInstance().saveList(list);
            }
            lastUpdated = System.currentTimeMillis();
            CouchbaseStore.getInstance().save(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executor.shutdown();
        }
    }

    public List<Object> getTopicList() {
        return getStoredTopicsOrRefresh();
    }

    /**
     * The repeated lI parameter yields ?lI=poT&lI=suT, one value for each list requested.
     */
    public String buildUrl() {
        Uri.Builder builder =
                AppUtils.newCommonUriBuilder()
                        .appendPath("api")
                        .appendPath("v3")
                        .appendPath("topics")
                        .appendPath("list")
                        .appendQueryParameter("lI", "poT")
                        .appendQueryParameter("lI", "suT");
        return builder.build().toString();
    }
}
