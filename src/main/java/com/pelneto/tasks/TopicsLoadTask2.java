/*
 * Fetches magazine articles for one id given as the first execute argument on a background thread,
 * then delivers them to a MagazineListener.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;

import java.util.Arrays;
import java.util.List;

public class TopicsLoadTask2 extends AsyncTask<String, String, List<ArticlePost>> {

    AccountActions.MagazineListener listener;

    public TopicsLoadTask2(AccountActions.MagazineListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ArticlePost> doInBackground(String... params) {
        List<ArticlePost> posts = null;
        try {
            SettingsModel.getInstance().getSettings();
            // The single parameter is wrapped as a one-element list, and the second argument is
            // passed as null.
            posts = MagazineRepository.getInstance().fetchMagazines(Arrays.asList(params[0]),null);


        } catch (Exception e) {
            // On any exception, including a missing argument, posts stays null and the listener
            // receives null.
            e.printStackTrace();
        }

        return posts;
    }


    @Override
    protected void onPostExecute(List<ArticlePost> posts) {
        if (listener != null) {
            listener.onArticlesLoaded(posts);
        }

    }
}
