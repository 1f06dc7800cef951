/*
 * Loads article posts from a per-user FeedCache on a background thread and hands them to a
 * MagazineListener on the main thread. Action "cachedFeed" reads the stored copy. If that copy is
 * null or empty, the task falls through to a fresh fetch as though "updateFeed" had been asked.
 * "updateFeed" fetches directly, and any exception gives the listener null.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.cards.FeedCache;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;
import com.pelneto.tasks.MagazineListener;

import java.util.ArrayList;
import java.util.List;

public class FeedLoadTask2 extends AsyncTask<String, String, List<ArticlePost>> {

    MagazineListener callback;
    String userId;
    String cacheKey;
    String action;

    /**
     * tabIndex is accepted but not stored.
     */
    public FeedLoadTask2(MagazineListener callback, String action, int tabIndex, String userId, String cacheKey) {
        this.callback = callback;
        this.action = action;
        this.userId = userId;
        this.cacheKey = cacheKey;
    }

    @Override
    protected List<ArticlePost> doInBackground(String... params) {
        long st = System.currentTimeMillis();
        List<ArticlePost> stories = new ArrayList<>();
        try {
            FeedCache feedCache = FeedCache.forUser(cacheKey, userId);
            Log.d("INETRESTS ELAPSED_TIME", "ELAPSED_TIME FOR SOURCES1 " + (System.currentTimeMillis() - st));
            // The action is compared case-insensitively. A value other than the two known ones
            // returns the empty list.
            if (action.equalsIgnoreCase("cachedFeed")) {
                stories = feedCache.loadCached();
                if (stories == null || stories.isEmpty()) {
                    // Switching the action makes the next check run the fetch, so an empty cache
                    // does not end the call with an empty result.
                    action = "updateFeed";
                } else {
                    return stories;
                }
            }
            if (action.equalsIgnoreCase("updateFeed")) {
                stories = feedCache.fetchLatest();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Log.d("INETRESTS ELAPSED_TIME", "ELAPSED_TIME FOR SOURCES " + (System.currentTimeMillis() - st));
        return stories;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs before doInBackground, so this country-code fallback is set before
        // FeedCache.forUser reads userId.
        if (TextUtils.isEmpty(userId)) {
            userId = SettingsModel.getInstance().getSettings().getCountryCode();
        }
    }

    @Override
    protected void onPostExecute(List<ArticlePost> stories) {
        if (callback != null) {
            callback.onLoaded(stories);
        }
    }
}
