/*
 * Loads the feed from a FeedModel on a background thread and hands it to the listener on the UI
 * thread. The model's cached feed is read first. A refresh runs only when forceReload is set, and
 * the listener receives what getFeed then returns.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;

import com.pelneto.data.PelnetoFeed;
import com.pelneto.downloader.listeners.OnPelnetoFeedLoadedListener;
import com.pelneto.model.feed.FeedModel;

public class FeedLoader extends AsyncTask<String, String, PelnetoFeed> {

    OnPelnetoFeedLoadedListener feedLoadedListener;
    boolean forceReload = false;
    FeedModel feedModel;

    public FeedLoader(OnPelnetoFeedLoadedListener feedLoadedListener, boolean forceReload, FeedModel feedModel) {
        this.feedLoadedListener = feedLoadedListener;
        this.forceReload = forceReload;
        this.feedModel = feedModel;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected PelnetoFeed doInBackground(String... args) {
        PelnetoFeed feed = null;
        try {
            feedModel.getCachedFeed();
            // The refresh runs before getFeed, so a forced load returns the refreshed data rather
            // than the cached feed.
            if (forceReload) {
                feedModel.refreshFeed();
            }
            feed = feedModel.getFeed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feed;
    }


    @Override
    protected void onPostExecute(PelnetoFeed pelnetoFeed) {
        // The listener receives null if any step in doInBackground threw, so it must accept a null
        // feed.
        feedLoadedListener.onFeedLoaded(pelnetoFeed);
    }

}
