/*
 * Loads the followed sources of the interests model for the current settings in the background and
 * reports them to an ItemsListener. Mode 0 refreshes the model first and shows a loading state,
 * while mode 1 only reads.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Settings;

import java.util.ArrayList;
import java.util.List;

public class ItemsLoadTask extends AsyncTask<String, String, List<Object>> {

    AccountActions.ItemsListener listener;
    /**
     * Defaults to 1, which reads without refreshing; any mode other than 0 or 1 yields an empty
     * list.
     */
    int mode = 1;
    boolean cancelled = false;
    boolean showProgress = true;


    public ItemsLoadTask(AccountActions.ItemsListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;

    }

    public ItemsLoadTask(AccountActions.ItemsListener listener, int mode, boolean showProgress) {
        this.listener = listener;
        this.mode = mode;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The loading state is shown only for a refresh, and only when showProgress was not turned
        // off.
        if (mode == 0 && this.showProgress)
            listener.setLoading(true);

    }

    @Override
    protected List<Object> doInBackground(String... params) {
        List<Object> results = new ArrayList<Object>();
        try {
            Settings settings = SettingsModel.getInstance().getSettings();
            MyInterestsModel interestsModel = MyInterestsModel.forProfile(settings.getAppId(),
                    settings.getCountryCode());
            if (mode == 0) {
                interestsModel.refresh();
                // Switching to 1 makes the next block run too, so one call both refreshes and
                // reads the sources.
                mode = 1;
            }
            if (mode == 1) {
                List<Object> items = new ArrayList<Object>(interestsModel.getFollowedSources());
                results.addAll(items);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }


    @Override
    protected void onPostExecute(List<Object> subscriptions) {
        if (listener != null) {
            // Loading is cleared whenever a listener exists, even if it was never set. Items are
            // delivered only while cancelled is false.
            listener.setLoading(false);
        }

        if (listener != null && !cancelled) {
            listener.onItemsLoaded(subscriptions);
        }
    }
}
