/*
 * Runs one load on a background thread between two main-thread calls: onPreExecute turns loading
 * on, and onPostExecute turns it off and passes the groups on. In cachedFeed mode doInBackground
 * tries the store first, then falls back to the network. A network load saves both the topics and
 * the parsed groups, so a later cachedFeed run can answer without the network.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;
import android.net.Uri;

import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.CacheRecord;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.TagJsonMapper;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the topic groups of a language (type "interests": GET /api/v3/topics/list?lI=tgs, read as
 * {d:{tgs:[{id,name,simgUrl,topicIds}], tpL:[item]}}) as Section items, keeping the groups under
 * "tgs-<language>" and their topics in the store. Mode "cachedFeed" answers from the kept groups
 * when there are any; "updateFeed" always asks the server.
 */
public class FeedTask extends AsyncTask<String, String, List<BaseFeedItem>> {

    private final FeedResultListener listener;
    private final String mode;
    private final String type;
    private final String language;

    public FeedTask(FeedResultListener listener, String mode, String type, String language) {
        this.listener = listener;
        this.mode = mode;
        this.type = type;
        this.language = language;
    }

    @Override
    protected void onPreExecute() {
        listener.setLoading(true);
    }

    @Override
    protected List<BaseFeedItem> doInBackground(String... params) {
        // The store key is built from type and language; for example, type "interests" and
        // language "en" give "interests-tgs-en".
        String key = type + "-tgs-" + language;
        try {
            if ("cachedFeed".equals(mode)) {
                Map<String, Object> kept = CouchBaseManager.getInstance().get(key);
                // The kept groups are a JSON string under "sca". A missing entry, or one that
                // parses to no groups, falls through to the network.
                if (kept != null && kept.get("sca") != null) {
                    List<BaseFeedItem> groups = TagJsonMapper.parseTags(new JSONObject((String) kept.get("sca")));
                    if (groups != null && !groups.isEmpty()) return groups;
                }
            }
            Uri.Builder builder = AppUtils.newCommonUriBuilder()
                    .appendPath("api").appendPath("v3").appendPath("topics").appendPath("list")
                    .appendQueryParameter("lI", "tgs");
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl(builder.build().toString());
            requestParams.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(requestParams);
            // No response, a non-200 status or no body gives null, so onPostExecute only clears
            // the loading state.
            if (response == null || response.getStatusCode() != 200 || response.getBody() == null) return null;
            JSONObject d = new JSONObject(response.getBody()).getJSONObject("d");
            // The topic list tpL is optional; when present, its items are converted to topics and
            // saved before the groups are parsed.
            if (d.has("tpL")) {
                CouchBaseManager.getInstance().saveList(ItemMapper.itemsToTopics(ItemMapper.parseItems(d.getJSONArray("tpL"))));
            }
            List<BaseFeedItem> groups = TagJsonMapper.parseTags(d);
            // The groups are written back as JSON under the same key that cachedFeed mode reads;
            // an empty list is saved too.
            if (groups != null) CouchBaseManager.getInstance().save(new CacheRecord(TagJsonMapper.toJson(groups).toString(), key), true);
            return groups;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<BaseFeedItem> groups) {
        listener.setLoading(false);
        // Null means failure, so the listener never gets a null list, but an empty list is still
        // delivered.
        if (groups != null) listener.onFeedLoaded(groups);
    }
}
