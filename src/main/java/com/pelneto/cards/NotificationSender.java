/*
 * Asks the server to send a notification about one story, on a background thread. sendNotification
 * hands only the post's id to a SendNotificationTask and runs it on the shared request pool. The
 * task looks the story up again by that id, builds a POST url from the story's language, the
 * current settings' country name and the id, and runs it through RequestExecutor. The outcome is
 * only logged; nothing is handed back to the caller.
 */
package com.pelneto.cards;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.config.ApiConfig;
import com.pelneto.data.Post;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;

public class NotificationSender {

    public void sendNotification(Post post) {
        SendNotificationTask task = new SendNotificationTask(post.getPostId());
        RequestExecutor.getInstance();
        task.executeOnExecutor(RequestExecutor.defaultPool);
    }

    public class SendNotificationTask extends AsyncTask<String, Void, Void> {

        /**
         * The post id given to the constructor; it is used both as the repository lookup key and
         * as the "link" query value.
         */
        String link;

        public SendNotificationTask(String link) {
            this.link = link;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // If the repository no longer has the story, the task ends here and no request is
            // sent.
            Post post = StoryRepository.getInstance().getStoryById(link);
            if (post == null) {
                return null;
            }
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(ApiConfig.SCHEME)
                    .authority(ApiConfig.AUTHORITY)
                    .appendPath("notification")
                    .appendPath("send")
                    .appendQueryParameter("l", post.getLanguage())
                    .appendQueryParameter("g", SettingsModel.getInstance().getSettings().getCountryName())
                    .appendQueryParameter("link", link);

            String url = builder.toString();
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl(url);
            requestParams.setMethod("POST");

            HttpResponse response = RequestExecutor.getInstance().execute(requestParams);
            // A null response or any status other than 200 only logs; a 200 with a null body also
            // only logs.
            if (response != null && response.getStatusCode() == 200) {
                if (response.getBody() == null) {
                    Log.d("TestAppTopics ", "json null");
                }
            } else {
                Log.d("TestAppTopics ", "responce code ");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
