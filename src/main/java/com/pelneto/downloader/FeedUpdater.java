/*
 * Fetches the feed's later pages one at a time on a background thread, starting at page 2. It asks
 * the model to update each page whose posts are not yet present and pauses 300 ms after each
 * update. A cancel stops the loop early, and every path returns null.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;
import androidx.fragment.app.Fragment;

import com.pelneto.data.PelnetoFeed;
import com.pelneto.data.PelnetoPost;
import com.pelneto.fragments.FeedFragment;
import com.pelneto.model.feed.FeedModel;

import java.util.List;

public class FeedUpdater extends AsyncTask<String, String, List<PelnetoPost>> {


    FeedModel feedModel;
    Fragment fragment;
    int MAX_PAGE_COUNT = 25;


    public FeedUpdater(FeedModel feedModel, Fragment fragment) {
        this.feedModel = feedModel;
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<PelnetoPost> doInBackground(String... args) {

        try {
            // Example: 4 pages gives maxPageCount 5, so the loop visits pages 2, 3 and 4. A page
            // count of -1 or less gives 0 or below, so the limit falls back to MAX_PAGE_COUNT and
            // pages 2 to 24 are visited.
            int maxPageCount = feedModel.getNoOfPages() + 1;
            maxPageCount = maxPageCount <= 0 ? MAX_PAGE_COUNT : maxPageCount;

            for (int pageCount = 2; pageCount < maxPageCount; pageCount++) {
                if (this.isCancelled()){
                    break;
                }
                PelnetoFeed feed = feedModel.getFeed();
                // Pages whose posts are already present are skipped, along with the pause.
                if (!feed.isPostsAvilable(pageCount)) {
                    feedModel.updateFeed(pageCount);
                    Thread.sleep(300);
                }
                // This exits only when the fragment is a FeedFragment. Otherwise the cancel check
                // at the top of the next pass ends the loop.
                if (this.isCancelled() && fragment instanceof FeedFragment) {
                    return null;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<PelnetoPost> pelnetoPosts) {
    }


}
