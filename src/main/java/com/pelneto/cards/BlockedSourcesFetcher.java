/*
 * Fetches the list of blocked sources from the server in the background and hands it to a feed
 * listener on the main thread. doInBackground calls fetchBlockedSources, which builds the URL with
 * buildUrl, sends a GET through the shared RequestExecutor and maps the data.sources JSON array
 * into feed items. onPostExecute then passes that list to the listener.
 */
package com.pelneto.cards;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.data.json.TopicMapper;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.tasks.AccountActions;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlockedSourcesFetcher extends AsyncTask<String, String, List<BaseFeedItem>>
{
    /**
     * May be null. onPostExecute checks it before calling it, so a null listener just drops the
     * result.
     */
    AccountActions.FeedResultListener listener;

    public BlockedSourcesFetcher(AccountActions.FeedResultListener listener, String url) {
        this.listener = listener;
    }

    /**
     * Starts from the app's common URI builder and appends the path segments api/blocked/sources.
     */
    private String buildUrl() {
        String url;
        Uri.Builder builder = AppUtils.newCommonUriBuilder();
        builder.appendPath("api")
                .appendPath("blocked")
                .appendPath("sources");
        url = builder.build().toString();
        return url;
    }

    @Override
    protected List<BaseFeedItem> doInBackground(String... params) {
        List<BaseFeedItem> topicItems = null;
        try {
            topicItems = fetchBlockedSources();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topicItems;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected List<BaseFeedItem> fetchBlockedSources() {
        try {

            HttpResponse response;
            RequestParams param = new RequestParams();
            param.setUrl(buildUrl());
            param.setMethod("GET");
            response = RequestExecutor.getInstance().execute(param);

            String result;
            // Only a non-null response with status 200 is parsed. Any other status is logged and
            // ends in an empty list.
            if (response != null && response.getStatusCode() == 200) {
                result = response.getBody();
                if (result == null) {
                    Log.d("TestPelnetoTopics ", "json null");
                    return new ArrayList<>();
                }

                JSONObject jsonObj = new JSONObject(result);
                if (!jsonObj.has("data")) {
                    Log.d("TestPelnetoPosts ", "No data");
                    return new ArrayList<>();
                }
                // The body is expected to look like {"data":{"sources":[...]}}. A missing sources
                // key, or an array that maps to no items, falls through to the empty list below.
                jsonObj = jsonObj.getJSONObject("data");
                if (jsonObj.has("sources")) {
                    List<BaseFeedItem> allTopicItems = null;
                    allTopicItems = TopicMapper.jsonArrayToTopics(jsonObj.getJSONArray("sources"));
                    if(ListUtils.isNotEmpty(allTopicItems)) {
                        return allTopicItems;
                    }
                }
            } else {
                Log.d("TestPelnetoTopics ", "responce code ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null body, missing data, no sources, a bad status or a parse exception all return an
        // empty list here, not null.
        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<BaseFeedItem> topicItems) {
        // AsyncTask runs this on the main thread after doInBackground, so the listener can update
        // the UI directly.
        if(listener != null) {
            listener.onFeedResult(topicItems);
        }
    }
}
