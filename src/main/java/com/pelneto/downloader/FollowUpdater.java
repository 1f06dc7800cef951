/*
 * Posts a follow or unfollow for one topic to the updatetopics endpoint and reports whether it
 * went through. The URL carries the settings' country as geo, the given language, an action chosen
 * from type, and the topic id. The result is true only for HTTP 200 with a non-null body that
 * parses as a JSON object holding a data key. Every other outcome, including any exception, gives
 * null rather than false.
 */
package com.pelneto.downloader;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.api.URLPatterns;
import com.pelneto.cards.SettingsModel;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class FollowUpdater extends AsyncTask<String, String, Boolean> {

    String topicId, language, type;

    public FollowUpdater(String type, String topicId, String language) {
        this.type = type;
        this.topicId = topicId;
        this.language = language;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... args) {
        Boolean isSubmitted = null;
        try {

            Uri.Builder builder = new Uri.Builder();
            // Example: type "follow", topic "t1" and language "en" give
            // .../api/updatetopics?geo=<country>&langEdition=en&action=followTopic&topics=t1, with
            // the scheme and host taken from URLPatterns.
            builder.scheme(URLPatterns.SCHEMA)
                    .authority(URLPatterns.HOSTNAME).appendPath("api")
                    .appendPath("updatetopics")
                    .appendQueryParameter("geo", SettingsModel
                            .getInstance().getSettings().getCountry())
                    .appendQueryParameter("langEdition", language);
            // The match is exact and case-sensitive, so any type other than "follow" sends
            // unfollowTopic. A null type throws, and the result is null.
            if (type.equals("follow")) {
                builder.appendQueryParameter("action", "followTopic");
            } else {
                builder.appendQueryParameter("action", "unfollowTopic");
            }
            builder.appendQueryParameter("topics", topicId);
            String finalUrl = builder.build().toString();
            PelnetoRequest pelnetoRequest = new PelnetoRequest();
            pelnetoRequest.setUrl(finalUrl);
            pelnetoRequest.setMethodtype("POST");

            PelnetoResponse pelnetoResponse = DataManager.getInstance()
                    .submitRequest(pelnetoRequest);

            if (pelnetoResponse == null
                    || pelnetoResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("TestPelnetoTopics ", "responce code ");
                return isSubmitted;
            }
            String json = pelnetoResponse.getBody();
            if (json == null) {
                Log.d("TestPelnetoTopics ", "json null");
                return isSubmitted;
            }

            // A body that is not a JSON object throws here and ends in the catch, returning null.
            JSONObject jsonObject = new JSONObject(json);
            // Only the presence of data is checked; its content is never read.
            if (!jsonObject.has("data")) {
                Log.d("TestPelnetoPosts ", "No data");
                return isSubmitted;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return isSubmitted;
        }
        // This is reached only when every check in the try has passed.
        isSubmitted = true;
        return isSubmitted;
    }
}
