/*
 * Posts a change to the saved stories to the updatefavourites endpoint and reports whether the
 * server accepted it. Unlike the topic and source updaters, type is sent unchanged as the action
 * value. hash goes as hashes, the settings' country as geo and lang as langEdition. Success means
 * HTTP 200, a non-null body and a JSON object with a data key. Every other case, including an
 * exception, returns null, never false.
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

public class SavedStoryUpdater extends AsyncTask<String, String, Boolean> {

    String hash;
    String type;
    String lang;

    public SavedStoryUpdater(String type, String hash, String lang) {
        this.type = type;
        this.hash = hash;
        this.lang = lang;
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
            // Uri.Builder percent-encodes each query value, so characters such as spaces or & in
            // hash or type are sent encoded instead of splitting the query.
            builder.scheme(URLPatterns.SCHEMA).authority(URLPatterns.HOSTNAME)
                    .appendPath("api").appendPath("updatefavourites")
                    .appendQueryParameter("action", type)
                    .appendQueryParameter("hashes", hash)
                    .appendQueryParameter("geo",
                            SettingsModel.getInstance().getSettings().getCountry())
                    .appendQueryParameter("langEdition", lang);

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

            JSONObject jsonObject = new JSONObject(json);
            // Only the presence of data counts toward success; its content is not read.
            if (!jsonObject.has("data")) {
                Log.d("TestPelnetoPosts ", "No data");
                return isSubmitted;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return isSubmitted;
        }
        // This is reached only when no check in the try returned early and nothing threw.
        isSubmitted = true;
        return isSubmitted;
    }
}
