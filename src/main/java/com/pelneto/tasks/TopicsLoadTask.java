/*
 * Loads topic tiles for the current edition code off the main thread and hands them to an optional
 * listener. Mode 0 calls refresh with a loading state around it, and any other mode calls load;
 * both then return getCachedTopics.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicTiles2;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the topics of the selected language; mode 0 fetches them from the backend first, mode 1
 * reads the kept ones. A null listener only updates the kept topics.
 */
public class TopicsLoadTask extends AsyncTask<String, String, List<Object>> {

    AccountActions.ItemsListener listener;
    int mode;

    public TopicsLoadTask(AccountActions.ItemsListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
        if (mode == 0 && listener != null)
            listener.setLoading(true);
    }

    @Override
    protected List<Object> doInBackground(String... params) {
        // If refresh or load throws, the list stays empty, so the listener gets an empty list
        // rather than null.
        List<Object> results = new ArrayList<Object>();
        try {
            // The tiles instance is picked by the edition code read when the task runs, not when
            // it was created.
            TopicTiles2 tiles = TopicTiles2.getInstance(SettingsModel.getInstance().getSettings().getCountryCode());
            if (mode == 0) {
                tiles.refresh();
            } else {
                tiles.load();
            }
            results.addAll(tiles.getCachedTopics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<Object> topics) {
        // setLoading(false) is sent in every mode, although onPreExecute set it true only in mode
        // 0.
        if (listener != null) {
            listener.setLoading(false);
            listener.onItemsLoaded(topics);
        }
    }
}
