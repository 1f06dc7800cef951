/*
 * Posts a favourites change, an action plus a list of hashes, to api/updatefavourites with the
 * current country name and the given language edition. The constructor takes the optional story
 * item's title as a comment, which is sent only when not blank. doInBackground yields null when
 * the response is missing, not 200, has no body or has no "data" key, and true once "data" is
 * found. The class has no onPostExecute, so the result reaches nobody unless the caller asks the
 * task for it.
 */
package com.pelneto.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.data.StoryItem;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.StringUtils;

import org.json.JSONObject;

public class FavouritesUpdateTask extends AsyncTask<String, String, Boolean> {


    /**
     * Sent as one query value, unchanged.
     */
    String hashes;
    String langEdition;
    String action;
    String comment;

    public FavouritesUpdateTask(String action, String hashes, String langEdition, StoryItem item) {
        this.action = action;
        this.hashes = hashes;
        this.langEdition = langEdition;
        // With a null item the comment stays null and mSCM is left out of the query.
        if(item!=null){
            this.comment = item.getTitle();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Uri.Builder builder = AppUtils.newCommonUriBuilder()
                    .appendPath("api")
                    .appendPath("updatefavourites")
                    .appendQueryParameter("action", action)
                    .appendQueryParameter("hashes", hashes)
                    .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                    .appendQueryParameter("langEdition", langEdition);
            // isNotBlank keeps an empty or whitespace-only title out of the query.
            if(StringUtils.isNotBlank(comment)){
                builder.appendQueryParameter("mSCM", comment);
            }
            String url = builder.build().toString();
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl(url);
            requestParams.setMethod("POST");
            HttpResponse response = RequestExecutor.getInstance().execute(requestParams);
            // A null from execute means no response at all. Any status other than 200 is treated
            // as failure.
            if (response == null || response.getStatusCode() != 200) {
                Log.d("TestPelnetoTopics ", "responce code ");
                return null;
            }
            String json = response.getBody();
            if (json == null) {
                Log.d("TestPelnetoTopics ", "json null");
                return null;
            }
            JSONObject jsonRoot = new JSONObject(json);
            // Only the presence of "data" is checked; its contents are not read.
            if(!jsonRoot.has("data")){
                Log.d("TestPelnetoPosts ", "No data");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

}
