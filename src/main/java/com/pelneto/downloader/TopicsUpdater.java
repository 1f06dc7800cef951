/*
 * Runs TopicsModel.refreshTopics off the main thread and yields true on success, or false when the
 * refresh threw.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;

import com.pelneto.model.TopicsModel;

/**
 * Refreshes the given topics model's cached topics from the server in the background.
 */
public class TopicsUpdater extends AsyncTask<String, String, Boolean> {

    TopicsModel topicsModel;

    public TopicsUpdater(TopicsModel topicsModel) {
        this.topicsModel = topicsModel;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        // Any exception is printed and turned into false; no onPostExecute is defined here, so the
        // result is not passed on to any other method.
        try {
            topicsModel.refreshTopics();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
