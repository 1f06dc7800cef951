/*
 * Fetches the special cards from the network on a background thread through a new
 * SpecialCardsModel built on the given FeedModel. The result is handed to the listener on the UI
 * thread.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;

import com.pelneto.data.SpecialCards;
import com.pelneto.listeners.OnSpecialCardsLoadedListener;
import com.pelneto.model.SpecialCardsModel;
import com.pelneto.model.feed.FeedModel;

public class SpecialCardsLoader extends AsyncTask<String, String, SpecialCards> {


    OnSpecialCardsLoadedListener onSpecialCardsLoadedListener;
    FeedModel feedModel;

    public SpecialCardsLoader(OnSpecialCardsLoadedListener onSpecialCardsLoadedListener, FeedModel feedModel) {
        this.onSpecialCardsLoadedListener = onSpecialCardsLoadedListener;
        this.feedModel = feedModel;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected SpecialCards doInBackground(String... args) {
        SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);
        // Nothing is caught here, so an exception from getFromNetwork leaves doInBackground and
        // onPostExecute does not run.
        return specialCardsModel.getFromNetwork();
    }


    @Override
    protected void onPostExecute(SpecialCards specialCards) {
        // The listener must be non-null. It receives whatever getFromNetwork returned, null
        // included.
        onSpecialCardsLoadedListener.OnSpecialCardsLoaded(specialCards);
    }

}
