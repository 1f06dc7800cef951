/*
 * Runs one of two StoryRepository calls on a background thread, chosen by which input list is
 * non-empty, and delivers the stories on the main thread. Ids take precedence: when both lists are
 * given, only the ids are loaded and the stories are ignored.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.StoryRepository;
import com.pelneto.data.Post;
import com.pelneto.feed.FeedRequest;
import com.pelneto.util.ListUtils;

import java.util.List;

/**
 * Loads stories of a page in the background. Given ids, it loads those stories (from the store,
 * synced from the backend where missing); given stories already served from the store, it syncs
 * them with the backend so their like counts are fresh (/api/v2/stories/sync "upI"/"lPT"). The
 * listener, when there is one, gets the stories.
 */
public class BuzzFetchTask extends AsyncTask<String, String, List<Post>> {

    AccountActions.BuzzLoadListener listener;
    List<Post> stories;
    List<String> ids;
    String page;
    FeedRequest request;

    public BuzzFetchTask(AccountActions.BuzzLoadListener listener, List<Post> stories, List<String> ids,
                         String page, FeedRequest request) {
        this.listener = listener;
        this.stories = stories;
        this.ids = ids;
        this.page = page;
        this.request = request;
    }

    @Override
    protected List<Post> doInBackground(String... params) {
        try {
            // With both lists null or empty, nothing is fetched and the result is null.
            if (ListUtils.isNotEmpty(ids)) {
                return StoryRepository.getInstance().getStoriesForPage(ids, page, request);
            }
            if (ListUtils.isNotEmpty(stories)) {
                return StoryRepository.getInstance().syncStories(null, stories, page, request);
            }
        } catch (Exception e) {
            // Any exception leaves null as the result, and that null is still passed to the
            // listener.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Post> posts) {
        // Delivery is skipped when no listener was given or the task was cancelled. onLoaded ends
        // in onStoriesLoaded unless the listener overrides it.
        if (listener != null && !isCancelled()) {
            listener.onLoaded(posts);
        }
    }
}
