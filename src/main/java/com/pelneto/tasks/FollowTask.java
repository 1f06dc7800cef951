/*
 * Builds one POST to the topics update endpoint from the action, the item and the language, then
 * sends it on a background thread. The result is true only for status 200; a null response,
 * another status or any exception gives false.
 */
package com.pelneto.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;

/**
 * Sends one follow, unfollow, block or unBlock of a topic or source (a locked item is a source;
 * only sources are blocked) to the server with a POST; MyInterestsModel has already changed its local lists. The result is
 * whether the server took it (status 200).
 */
public class FollowTask extends AsyncTask<String, String, Boolean> {

    private final String action;
    private final BaseFeedItem item;
    private final String language;

    public FollowTask(String action, BaseFeedItem item, String language) {
        this.action = action;
        this.item = item;
        this.language = language;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // et is "source" when the item is locked or the action ends in "block" in any case, and
        // "topic" otherwise. For example, follow on an unlocked item sends topic, while unBlock on
        // any item sends source. The item is named by its title in "i", and "g" carries the
        // country name from the current settings.
        try {
            // The item's language, not the edition of the settings, goes in "l".
            Uri.Builder builder = AppUtils.getBaseUriBuilder()
                    .appendPath("api")
                    .appendPath("v3")
                    .appendPath("topics")
                    .appendPath("update")
                    .appendQueryParameter("action", action)
                    .appendQueryParameter("et", item.isLocked() || action.toLowerCase().endsWith("block") ? "source" : "topic")
                    .appendQueryParameter("i", item.getTitle())
                    .appendQueryParameter("l", language)
                    .appendQueryParameter("g", SettingsModel.getInstance().getSettings().getCountryName());
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl(builder.build().toString());
            requestParams.setMethod("POST");
            HttpResponse response = RequestExecutor.getInstance().execute(requestParams);
            // Only status 200 counts; any other status logs the action and title and falls through
            // to false.
            if (response != null && response.getStatusCode() == 200) {
                return true;
            }
            Log.d("FollowTask", action + " " + item.getTitle() + " failed");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached after a failed reply or any exception, including one caused by a null
        // action or item.
        return false;
    }
}
