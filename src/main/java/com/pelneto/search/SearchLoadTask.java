/*
 * Runs a BaseSuggestionsCache load on a background thread and hands the resulting items to an
 * AccountActions.ItemsListener. Mode 0 refreshes the provider and then reads its cached items,
 * while mode 1 only reads them. The listener's loading flag is raised before or during the refresh
 * and lowered when the result arrives. A null listener turns the task into a silent background
 * refresh whose result nobody receives.
 */
package com.pelneto.search;

import android.os.AsyncTask;

import com.pelneto.tasks.AccountActions;

import java.util.ArrayList;
import java.util.List;

public class SearchLoadTask extends AsyncTask<String, String, List<Object>> {

    AccountActions.ItemsListener callback;
    BaseSuggestionsCache provider;
    /**
     * Only modes 0 and 1 do any work. Any other mode returns an empty list.
     */
    int mode = 1;
    boolean showProgress = true;

    public SearchLoadTask(AccountActions.ItemsListener callback, BaseSuggestionsCache provider, int mode) {
        this.callback = callback;
        this.mode = mode;
        this.provider = provider;
    }

    @Override
    protected List<Object> doInBackground(String... params) {
        List<Object> items = new ArrayList<>();
        // An exception from refresh or from getCachedItems is printed, and the items gathered so
        // far are returned. A listener therefore still gets a call, possibly with an empty list.
        try {
            // mode 0 refreshes the provider first, then continues as mode 1 and reads its items
            if (mode == 0) {
                if (callback != null) {
                    publishProgress();
                }
                provider.refresh();
                mode = 1;
            }
            if (mode == 1) {
                List<Object> list = provider.getCachedItems();
                items.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mode == 0 && showProgress) {
            if (callback != null) {
                callback.setLoading(true);
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // This is reached only through publishProgress in doInBackground. That call is made only
        // when callback is non-null.
        callback.setLoading(true);
    }

    @Override
    protected void onPostExecute(List<Object> result) {
        if (callback != null) {
            callback.setLoading(false);
            callback.onItemsLoaded(result);
        }
    }
}
