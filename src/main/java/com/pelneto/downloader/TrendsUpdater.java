/*
 * Refreshes a TrendsModel on a background thread and then notifies a TrendsListener from that same
 * thread.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;

import com.pelneto.downloader.listeners.TrendsListener;
import com.pelneto.model.TrendsModel;

public class TrendsUpdater extends AsyncTask<String, String, Boolean> {
    TrendsListener trendsListener;
    TrendsModel trendsModel;

    public TrendsUpdater(TrendsListener listener, TrendsModel model) {
        this.trendsModel = model;
        trendsListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            trendsModel.refreshTopics();
           // Called off the UI thread, and skipped when refreshTopics throws, while the task still
           // returns true.
           trendsListener.onTrendsUpdated();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
