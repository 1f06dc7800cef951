/*
 * Magazine suggestions cache. It fetches primary and secondary magazine id lists from the topics
 * endpoint, saves any magazine posts in the response to Couchbase, and persists the lists and
 * timestamp through the base toMap. Readers ask for items built from page 1 of the primary ids or
 * from the secondary ids. When that yields nothing, they load the saved ids once and try again
 * without calling the server. buildItems resolves ids through MagazineRepository and passes the
 * logged-in user's auth token when there is one.
 */
package com.pelneto.search;

import android.net.Uri;
import android.util.Log;

import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.json.PostConverter;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MagazineSuggestionsCache extends BaseSuggestionsCache {

    /**
     * Page 1 of the Paginator holds the primary ids that loadFromStore or fetchFromServer set.
     */
    public List<Object> getSuggestions() {
        return buildItems(getDataStore().getPage(1));
    }

    /**
     * Falls back to the stored copy only when the in-memory page builds no items; if the store is
     * empty as well, the result stays empty.
     */
    private List<Object> getItemsOrFetch() {

        List<Object> results = getSuggestions();
        if (ListUtils.isNotEmpty(results)) {

            return results;
        }

        // load from store
        loadFromStore();
        results = getSuggestions();

        return results;
    }

    private List<Object> loadCachedSuggestionIds() {
        return buildItems(secondaryIds);
    }

    /**
     * Same fallback as getItemsOrFetch, but for the secondary ids.
     */
    private List<Object> getSuggestionIdsOrFetch() {

        List<Object> results = loadCachedSuggestionIds();
        if (ListUtils.isNotEmpty(results)) {

            return results;
        }

        // load from store
        loadFromStore();
        results = loadCachedSuggestionIds();

        return results;
    }

    @Override
    public List<Object> buildItems(List<String> idList) {
        List<Object> items = new ArrayList<>();

        // A null or empty id list returns an empty list without touching the session or the
        // repository.
        if (ListUtils.isNotEmpty(idList)) {
            String authToken = null;
            // A token is passed only for a logged-in user whose token is non-empty; in every other
            // case null goes to the repository.
            if (SessionManager.getInstance().isLoggedIn() && StringUtils.isNotEmpty(SessionManager.getInstance().getUser().getAuthToken())) {
                authToken = SessionManager.getInstance().getUser().getAuthToken();
            }
            items.addAll(MagazineRepository.getInstance().getByIds(idList, authToken));
        }
        return items;
    }

    @Override
    public void fetchFromServer() {

        // These locals shadow the fields, so only the explicit this.primaryIds and
        // this.secondaryIds assignments change the cache.
        List<String> primaryIds = null;
        List<String> secondaryIds = null;
        try {
            // A single-thread pool is used so the request can be bounded by a 10 second timeout;
            // the pool is shut down once the task is submitted so its thread ends after the task.
            ExecutorService executor = Executors.newFixedThreadPool(1);

            Future<HttpResponse> future = executor.submit(new Callable<HttpResponse>() {

                @Override
                public HttpResponse call() {

                    try {

                        RequestParams params = new RequestParams();
                        params.setUrl(buildTopicsUrl());
                        params.setMethod("GET");
                        HttpResponse response = RequestExecutor.getInstance().execute(params);
                        return response;
                    } catch (Exception e) {

                        return null;
                    }
                }
            });
            executor.shutdown();
            // Waits up to 10 seconds. Any exception on the way, including a timeout, ends in the
            // outer catch before the timestamp or save steps run.
            HttpResponse httpResponse = future.get(10, TimeUnit.SECONDS);

            if (httpResponse == null || httpResponse.getStatusCode() != 200) {

                Log.d("TestPelnetoTopics ", "responce code ");
            }

            String response = httpResponse.getBody();
            if (response == null) {

                Log.d("TestPelnetoTopics ", "json null");
            }

            JSONObject object = new JSONObject(response);

            if (!object.has("d")) {
                Log.d("TestPelnetoPosts ", "No data");
            }
            // The payload sits under the "d" object.
            object = object.getJSONObject("d");

            // A present but empty "poM" array keeps the previous primary ids, while a missing key
            // clears them.
            if (object.has("poM")) {

                primaryIds = JsonUtils.toStringList(object.getJSONArray("poM"));
                if (ListUtils.isNotEmpty(primaryIds)) {
                    this.primaryIds = primaryIds;
                    // save id
                    getDataStore().setPageIds(primaryIds);
                }


            } else {
                this.primaryIds = new ArrayList<>();
            }

            // Secondary ids follow the same rule: an empty "suM" array keeps the old list and a
            // missing key clears it.
            if (object.has("suM")) {
                secondaryIds = JsonUtils.toStringList(object.getJSONArray("suM"));
                if (ListUtils.isNotEmpty(secondaryIds)) {
                    this.secondaryIds = secondaryIds;

                }


            } else {
                this.secondaryIds = new ArrayList<>();
            }

            // Posts under "mzL" are parsed and saved to Couchbase through saveList.
            if (object.has("mzL")) {
                List<ArticlePost> articlePosts = PostConverter.parsePosts(object.getJSONArray("mzL"));
                CouchbaseStore.getInstance().saveList(articlePosts);
            }


            // Reached only when every earlier step succeeded, so isExpired restarts its two-hour
            // window only after a complete fetch.
            this.lastUpdated = System.currentTimeMillis();
            CouchbaseStore.getInstance().save(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Object> getCachedItems() {
        return getItemsOrFetch();
    }

    @Override
    public String getPrimaryIdsKey() {
        return userId + "-poM";
    }

    @Override
    public String getKey() {
        // The document key reads the current language on each call, while the id keys use the
        // language captured in the base constructor.
        return SettingsModel.getInstance().getSettings().getLanguage() + "-MagSugg";
    }

    @Override
    public String getSecondaryIdsKey() {
        return userId + "-suM";
    }

    public List<Object> getSuggestionsList() {
        return getSuggestionIdsOrFetch();
    }

    public String buildTopicsUrl() {
        Uri.Builder builder = AppUtils.getBaseUriBuilder();
        // The "lI" parameter is appended twice, once for each requested list name.
        builder.appendPath("api").appendPath("v3").appendPath("topics").appendPath("list").appendQueryParameter("lI", "poM").appendQueryParameter("lI", "suM");
        return builder.build().toString();
    }

    @Override
    public String getTimestampKey() {
        // The timestamp key is a fixed string with no language part.
        return "magazines_luts-sugg-ids";
    }
}
