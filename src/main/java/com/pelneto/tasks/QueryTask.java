/*
 * Fetches special cards for a FeedRequest and DisplayMode through SpecialCardsLoader off the main
 * thread. The resulting AdDataResponse goes to an ItemListener unless the task was cancelled.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.SpecialCardsLoader;
import com.pelneto.feed.FeedRequest;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.DisplayMode;
import com.pelneto.listeners.ItemListener;

public class QueryTask extends AsyncTask<String, String, AdDataResponse> {
    FeedRequest request;
    ItemListener callback;
    DisplayMode payload;

    public QueryTask(ItemListener callback, FeedRequest request, DisplayMode payload) {
        this.callback = callback;
        this.request = request;
        this.payload = payload;
    }

    @Override
    protected AdDataResponse doInBackground(String... params) {
        SpecialCardsLoader cardsLoader = new SpecialCardsLoader(request, payload);
        return cardsLoader.fetchCards();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AdDataResponse adDataResponse) {
        // A cancelled task or a missing listener drops the result. The response itself is passed
        // on without a null check.
        if (callback == null || isCancelled()) {
            return;
        }
        callback.onItem(adDataResponse);
    }

}
