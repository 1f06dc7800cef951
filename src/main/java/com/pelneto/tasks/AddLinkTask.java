/*
 * Posts a link to the backend off the main thread, then loads the story filed under the returned
 * id, so the caller gets the id and the story in one callback. doInBackground keeps storyId and
 * error in fields and returns the story. onPostExecute then passes all three to onLinkResult on
 * the main thread.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.StoryRepository;
import com.pelneto.data.Post;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.web.handlers.FeedActionsHandler;

import org.json.JSONObject;

/**
 * Adds a story by its link: POST /api/v2/stories/link/add?link=, answered with the story id
 * ({d:{i}}) or an error ({ec, msg}). The story is then loaded into the repository and handed to
 * the listener's onLinkResult (a blank id and the error text on failure).
 */
public class AddLinkTask extends AsyncTask<Void, Void, Post> {

    private final FeedActionsHandler listener;
    private final String link;
    /**
     * storyId is set before the story is looked up, so a lookup that returns null or throws still
     * reports the id.
     */
    private String storyId;
    /**
     * error holds the server's msg text after a non-200 status or an ec field. It stays null when
     * msg is absent or the failure was a network or parse error.
     */
    private String error;

    public AddLinkTask(FeedActionsHandler listener, String link) {
        this.listener = listener;
        this.link = link;
    }

    @Override
    protected Post doInBackground(Void... voids) {
        try {
            RequestParams params = new RequestParams();
            params.setUrl(AppUtils.newCommonUriBuilder().appendPath("api").appendPath("v2").appendPath("stories")
                    .appendPath("link").appendPath("add").appendQueryParameter("link", link).build().toString());
            params.setMethod("POST");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            // With no response or no body, the post, storyId and error are all null.
            if (response == null || response.getBody() == null) return null;
            JSONObject json = new JSONObject(response.getBody());
            // An ec field counts as a failure even with status 200.
            if (response.getStatusCode() != 200 || json.has("ec")) {
                error = json.optString("msg", null);
                return null;
            }
            storyId = json.getJSONObject("d").getString("i");
            return StoryRepository.getInstance().getStoryForPage(storyId, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Post post) {
        listener.onLinkResult(storyId, post, error);
    }
}
