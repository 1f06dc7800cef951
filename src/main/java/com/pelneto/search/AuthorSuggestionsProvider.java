/*
 * Supplies author suggestions as UserProfile objects, built by UserDataMapper from id lists held
 * in the data store or in the secondaryIds field. When a read yields nothing, the getters call
 * loadFromStore() once and read again; they do not loop. fetchFromServer() sends a GET for the
 * topics list on a one-thread executor and waits up to ten seconds for the reply. From the "d"
 * object it copies the "poP" and "suP" id arrays into primaryIds and writes the "aL" profiles to
 * CouchbaseStore. It then stamps lastUpdated and saves this provider. Storage keys are built from
 * userId, the language setting or a fixed string.
 */
package com.pelneto.search;

import android.net.Uri;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ItemConverter;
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

import org.json.JSONObject;

public class AuthorSuggestionsProvider extends BaseSuggestionsCache {
    /**
     * Maps whatever getDataStore().getIds(1) returns through buildItems, so an empty or null id
     * list gives an empty list.
     */
    private List<Object> loadCachedAuthors() {
        List<String> ids = getDataStore()
                .getIds(1);
        return buildItems(ids);
    }
    /**
     * Reads from the cache first and returns the profiles when at least one maps. Otherwise
     * loadFromStore() runs once and the store is read again, so the result can still be empty.
     */
    private List<Object> getAuthorSuggestions() {
        List<Object> cachedAuthors = loadCachedAuthors();
        if (ListUtils.isNotEmpty(cachedAuthors)) {
            return cachedAuthors;
        }
        loadFromStore();
        cachedAuthors = loadCachedAuthors();
        return cachedAuthors;
    }

    /**
     * Reads secondaryIds, which fetchFromServer replaces with an empty list when the response has
     * no "suP" key.
     */
    private List<Object> loadCachedSuggestions() {
        return buildItems(this.secondaryIds);
    }

    /**
     * Uses the same retry-once pattern as getAuthorSuggestions, but over secondaryIds.
     * getSuggestions() uses this path.
     */
    private List<Object> getSuggestionsOrFetch() {
        List<Object> cachedSuggestions = loadCachedSuggestions();
        if (ListUtils.isNotEmpty(cachedSuggestions)) {
            return cachedSuggestions;
        }

        loadFromStore();
        cachedSuggestions = loadCachedSuggestions();
        return cachedSuggestions;
    }

    @Override
    public List<Object> buildItems(List<String> ids) {
        List<Object> allItems = new ArrayList<>();

        if (ListUtils.isNotEmpty(ids)) {

            UserDataMapper mapper = new UserDataMapper();
            List<UserProfile> users = mapper.getUsers(ids);
            allItems = new ArrayList<Object>(users);
        }

        return allItems;
    }

    @Override
    public void fetchFromServer() {
        try {
            // The request runs on its own single-thread pool so future.get can apply a timeout.
            // Calling shutdown() right after submit still lets the queued task run, then lets the
            // thread end.
            ExecutorService executor = Executors.newFixedThreadPool(1);

            Future<HttpResponse> future = executor.submit(new Callable<HttpResponse>() {
                @Override
                public HttpResponse call() {
                    try {
                        RequestParams params = new RequestParams();
                        params.setUrl(buildTopicsUrl());
                        params.setMethod("GET");

                        return RequestExecutor.getInstance().execute(params);
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
            executor.shutdown();

            // A timeout throws TimeoutException into the outer catch; the future is not cancelled,
            // so the request can still finish in the background.
            HttpResponse response = future.get(10L, TimeUnit.SECONDS);

            if (response == null || response.getStatusCode() != 200) {
                Log.d("TestPelnetoTopics ", "responce code ");
            }
            String json = response.getBody();
            if (json == null) {
                Log.d("TestPelnetoTopics ", "json null");
            }

                JSONObject root = new JSONObject(json);
                if (!root.has("d")) {
                    Log.d("TestPelnetoPosts ", "No data");
                }

                JSONObject data = root.getJSONObject("d");
                // A non-empty "poP" array replaces primaryIds and is saved to the data store. An
                // empty one leaves both unchanged, and a missing key resets primaryIds to a new
                // empty list.
                if (data.has("poP")) {
                    List<String> poS = JsonUtils.toStringList(data.getJSONArray("poP"));
                    if (ListUtils.isNotEmpty(poS)) {
                        primaryIds = poS;
                        getDataStore().saveIds(poS);
                    }
                } else {
                    primaryIds = new ArrayList<>();
                }

                // suggested ids are put in front of the popular ones
                if (data.has("suP")) {
                    List<String> suS = JsonUtils.toStringList(data.getJSONArray("suP"));
                    if (ListUtils.isNotEmpty(suS)) {
                        // Example: "poP" ["a","b"] and "suP" ["c"] give primaryIds ["c","a","b"].
                        // The saveIds call above ran before this insert.
                        primaryIds.addAll(0, suS);
                    }
                } else {
                    secondaryIds = new ArrayList<>();
                }

                if (data.has("aL")) {
                    // Profiles in the "aL" array are parsed and written to CouchbaseStore as one
                    // list.
                    List<UserProfile> articleAuthors = ItemConverter.parseList(data.getJSONArray("aL"));
                    CouchbaseStore.getInstance().saveList(articleAuthors);
                }

                // This timestamp is set only when every step above has succeeded. The provider is
                // then saved with it.
                lastUpdated = System.currentTimeMillis();

                CouchbaseStore.getInstance().save(this, true);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Object> getCachedItems() {
        return getAuthorSuggestions();
    }

    @Override
    public String getPrimaryIdsKey() {
        // Example: userId "42" gives "42-poS".
        return userId+"-poS";
    }

    @Override
    public String getKey() {
        // The key follows the current language setting, e.g. "en" gives "en-AuthorSugg", so
        // changing the language changes the key.
        String language = SettingsModel.getInstance().getSettings().getLanguage();
        return language + "-AuthorSugg";
    }

    @Override
    public String getSecondaryIdsKey() {
        // Example: userId "42" gives "42-suS".
        return userId+"-suS";
    }

    public List<Object> getSuggestions() {
        return getSuggestionsOrFetch();
    }

    public String buildTopicsUrl() {
        // Appends api/v3/topics/list to the common base URI and repeats the "lI" query parameter,
        // once with "poP" and once with "suP".
        Uri.Builder builder = AppUtils.newCommonUriBuilder();

        builder.appendPath("api")
                .appendPath("v3")
                .appendPath("topics")
                .appendPath("list")
                .appendQueryParameter("lI", "poP")
                .appendQueryParameter("lI", "suP");

        return builder.build().toString();
    }

    @Override
    public String getTimestampKey() {
        // Resolves to "authors_luts-sugg-ids", the same for every user and language.
        return "authors_luts" + "-" + "sugg-ids";
    }
}
