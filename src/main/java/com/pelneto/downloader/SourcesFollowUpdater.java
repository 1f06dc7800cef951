/*
 * Posts a follow or unfollow for one source to the updatesources endpoint and reports whether it
 * was accepted. The URL carries the settings' country as geo, the given language, an action chosen
 * from type, and the source id as sources. The full URL is written to the debug log before
 * sending. The result is true only for HTTP 200 with a non-null body that parses to a JSON object
 * containing data. Any other outcome or exception gives null, never false.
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

public class SourcesFollowUpdater extends AsyncTask<String, String, Boolean> {

    String sourceId, language, type;

    public SourcesFollowUpdater(String type, String sourceId, String language) {
        this.type = type;
        this.sourceId = sourceId;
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
            // Example: type "follow", source "s9" and language "en" give
            // .../api/updatesources?geo=<country>&langEdition=en&action=followSource&sources=s9.
            builder.scheme(URLPatterns.SCHEMA)
                    .authority(URLPatterns.HOSTNAME).appendPath("api")
                    .appendPath("updatesources")
                    .appendQueryParameter("geo",
                            SettingsModel.getInstance().getSettings()
                                    .getCountry())
                    .appendQueryParameter("langEdition", language);
            // The match is case-sensitive, so any other value, including "Follow", sends
            // unfollowSource. A null type throws, and the result is null.
            if (type.equals("follow")) {
                builder.appendQueryParameter("action", "followSource");
            } else {
                builder.appendQueryParameter("action", "unfollowSource");
            }

            builder.appendQueryParameter("sources", sourceId);
            String finalUrl = builder.build().toString();

            // The logged URL includes the source id and country.
            Log.d("FOLLOW SOURCE", finalUrl);
            PelnetoRequest pelnetoRequest = new PelnetoRequest();
            pelnetoRequest.setUrl(finalUrl);
            pelnetoRequest.setMethodtype("POST");

            PelnetoResponse pelnetoResponse = DataManager.getInstance()
                    .submitRequest(pelnetoRequest);

            if (pelnetoResponse == null
                    || pelnetoResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("TestPelnetoSources ", "responce code ");
                return isSubmitted;
            }

            String json = pelnetoResponse.getBody();
            if (json == null) {
                Log.d("TestPelnetoSources ", "json null");
                return isSubmitted;
            }

            // A body that is not a JSON object throws here, and the catch returns null.
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.has("data")) {
                Log.d("TestPelnetoSources ", "No data");
                return isSubmitted;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return isSubmitted;
        }
        // This is reached only after the response code, body and data checks have all passed.
        isSubmitted = true;
        return isSubmitted;
    }
}
