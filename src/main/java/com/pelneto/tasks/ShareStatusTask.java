/*
 * Reports a rating for a special card with a GET to api/v3/specialcards/updateStatus, carrying the
 * card id, rating, country name and language edition. The edition is read from settings when the
 * task is built, while the country name is read when the request runs. doInBackground returns
 * false when there is no response or the status is not 200.
 */
package com.pelneto.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;

public class ShareStatusTask extends AsyncTask<String, String, Boolean> {

    public static String SHARE_TYPE = "share";
    String langEdition;
    String rating;
    String cardId;

    public ShareStatusTask(String cardId, String rating) {
        // Captured at construction, so a later change of settings does not change this task's
        // langEdition.
        langEdition = SettingsModel.getInstance().getSettings().getCountryCode();
        this.rating = rating;
        this.cardId = cardId;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Uri.Builder builder = AppUtils.newCommonUriBuilder()
                    .appendPath("api")
                    .appendPath("v3")
                    .appendPath("specialcards")
                    .appendPath("updateStatus")
                    .appendQueryParameter("crdt", cardId)
                    .appendQueryParameter("strrat", rating)
                    .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                    .appendQueryParameter("langEdition", langEdition);
            String url = builder.build().toString();
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl(url);
            requestParams.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(requestParams);
            // Only the status code is checked; the response body is not read.
            if (response == null || response.getStatusCode() != 200) {
                Log.d("TestPelnetoTopics ", "responce code ");
                return  false;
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
