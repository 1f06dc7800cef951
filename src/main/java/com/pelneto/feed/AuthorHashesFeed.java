/*
 * Supplies an author feed made of post id lists fetched from the v2 authors/hashes endpoint and
 * persisted in CouchbaseStore. Construction reads any cached ids and, for a logged-in user whose
 * feed has expired, starts a FeedFetchTask in the background. loadFeed prefers the in-memory page,
 * then the cached ids, and only then downloads synchronously through refresh. downloadFeed turns
 * the JSON reply into a PostPage of ids plus a cursor, page size, title and a flag passed to
 * setLoaded.
 */
package com.pelneto.feed;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.cards.SettingsModel;
import com.pelneto.config.ApiConfig;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.PostPage;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.tasks.FeedFetchTask;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public  class AuthorHashesFeed extends FeedSource {

    /**
     * Persistent store that refresh writes each non-empty downloaded page into.
     */
    private CouchbaseStore cacheDb;


    /**
     * The store is obtained before initFeed because initFeed may hand this object to a background
     * fetch task.
     */
    public AuthorHashesFeed(FeedRequest request) {
        super(request);
        cacheDb = CouchbaseStore.getInstance();
        initFeed();
    }

    @Override
    public String buildUrl(long endTime) {
        return getFeedUrl();
    }

    /**
     * Returns the in-memory page if it has content; otherwise it fills that page with cached ids
     * only, leaving posts unset. With no cached ids it downloads on the calling thread via refresh
     * and returns whatever feed holds afterwards, which stays empty if the download failed.
     */
    @Override
    public PostPage loadFeed() {
        if(feed != null && !feed.isEmpty())  {
            return feed;
        }
        List<String> tags = fetchCachedTags();
        if (tags == null || tags.isEmpty())  {
            refresh();
            return feed;
        }
        feed.setIds(tags);
        Set<String> ids = new HashSet(tags);
        return feed;
    }

    @Override
    public String getFeedUrl() {
        return buildPageUrl(getRequest().getPage());
    }

    /**
     * The page is saved and swapped in only when the download produced ids, so a failed or empty
     * reply keeps the previous feed.
     */
    @Override
    public void refresh() {
        PostPage data = downloadFeed(getFeedUrl());
        if (data != null && !data.isEmpty()) {
            cacheDb.save(data, true);
            super.feed = data;
            Set<String> ids = new HashSet(data.getIds());
        }
    }

    public void initFeed()
    {

        List<String> tags = fetchCachedTags();
        if (!ListUtils.isEmpty(tags)) {
            Set<String> ids = new HashSet(tags);
        }
        fetchIfDue();
    }

    /**
     * Nothing happens for a logged-out user or while isExpired reports false; otherwise the fetch
     * runs on RequestExecutor.downloadPool rather than on the calling thread.
     */
    public void fetchIfDue()
    {
        AppPreferences appPrefs = AppPreferences.getInstance();
        boolean islogged_in = appPrefs.getBooleanFlag(ApiUrls.loggedIn);
        if (islogged_in == true) {
            if (isExpired()) {
                AsyncTask<String, Integer, PostPage> task =
                        new FeedFetchTask(null, true, this);
                RequestExecutor.getInstance();
                task.executeOnExecutor(RequestExecutor.downloadPool, new String[0]);
            }
        }
    }

    /**
     * Query values: l is the request's user key, sl the state name or none, g the country name,
     * and aNI the request key.
     */
    public String buildPageUrl(int page) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ApiConfig.SCHEME)
                .authority(ApiConfig.AUTHORITY)
                .appendPath("api")
                .appendPath("v2")
                .appendPath("authors")
                .appendPath("hashes")
                .appendPath("published")
                .appendPath("get")
                .appendQueryParameter("l", getRequest().getUserKey())
                .appendQueryParameter("sl", SettingsModel.getInstance().getSettings().getStateNameOrNone())
                .appendQueryParameter("g", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("vzposts", "true")
                .appendQueryParameter("aNI", getRequest().getKey());

        return uriBuilder.build().toString();
    }

    /**
     * When offline, the current feed is returned unchanged; on 304 the current feed is returned
     * with its total count set to now; any other failure returns a new empty page that carries the
     * request.
     */
    @Override
    public PostPage downloadFeed(String url) {

        PostPage data = new PostPage();
        if (getRequest() != null)
            data.applyRequest(getRequest());

        NetworkStatus networkStatus = NetworkStatus.getInstance(Application.getInstance().getApplicationContext());
        if (!networkStatus.isConnected()) {
            return feed;
        }

        try {

            RequestParams params = new RequestParams();
            params.setUrl(url);
            params.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            if (response == null) {
                Log.d("TestPelnetoPosts ","responce null");
                return data;
            }


            if(response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED){
                Log.d("TestPelnetoPosts ","responce code " +response.getStatusCode());
                feed.setTotalCount(System.currentTimeMillis());
                return feed;
            }

            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                Log.d("TestPelnetoPosts ","responce code " +response.getStatusCode());
                return data;
            }

            String jsonString = response.getBody();
            if (jsonString == null) {
                Log.d("TestPelnetoPosts ","json null");
                return data;
            }

            JSONObject json = new JSONObject(jsonString);

            if (!json.has("d")) {
                Log.d("TestPelnetoPosts ","No data");
                return data;
            }

            if(json.has("checksum")){
                data.setCursor(json.getString("checksum"));
            }

            if(data.getRequest().getPage() == 1){
                data.setTotalCount(System.currentTimeMillis());
            }

            // Expected shape: an object d holding showBuzzIcon, an array stL whose first element
            // has the id array hL, and an optional scM page size and scK title; a missing stL or
            // hL throws and lands in the catch block.
            json = json.getJSONObject("d");
            data.setLoaded(json.has("showBuzzIcon") ? json.getBoolean("showBuzzIcon") : false);
            JSONArray jstLArray = json.getJSONArray("stL");
            JSONObject object = jstLArray.getJSONObject(0);
            JSONArray hLArray = object.getJSONArray("hL");
            List<String>  postIds = JsonUtils.toStringList(hLArray);

            if(!json.isNull("scM")) {
                int pageSize = json.getInt("scM");
                  data.setPageSize(pageSize);
            }
            if(!json.isNull("scK")) {
                String title = json.getString("scK");
                data.setTitle(title);
            }
            data.setIds(postIds);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("TestPelnetoPosts " ,"final");
        return data;
    }

    /**
     * Same as loadFeed, so peeking can trigger a synchronous download when nothing is cached.
     */
    @Override
    public PostPage peekFeed() {
        return loadFeed();
    }
}
