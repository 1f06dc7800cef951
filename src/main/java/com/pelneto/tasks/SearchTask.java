/*
 * Fetches stories for the first execute argument through StoryRepository in the background and
 * passes them to a BuzzLoadListener.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.StoryRepository;
import com.pelneto.data.Post;

import java.util.List;

public class SearchTask extends AsyncTask<String, String, List<Post>> {

    AccountActions.BuzzLoadListener listener;

    public SearchTask(AccountActions.BuzzLoadListener listener) {
        this.listener = listener;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<Post> doInBackground(String... params) {
        List<Post> posts = null;
        try {
            posts = StoryRepository.getInstance().fetchStoriesFor(params[0]);


        } catch (Exception e) {
            // Any exception, including execute called with no arguments, leaves posts null, and
            // the listener is then given null.
            e.printStackTrace();
        }

        return posts;
    }


    @Override
    protected void onPostExecute(List<Post> posts) {
        if (listener != null) {
            listener.onPostsLoaded(posts);
        }

    }
}
