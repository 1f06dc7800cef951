/*
 * Wraps one SpecialCardsLoader.checkCardUpdate call in an AsyncTask. body and type are fixed at
 * construction, and the execute parameters are ignored.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.SpecialCardsLoader;

/**
 * Sends a special card's event (the user's answer on a like, rating, sharing or recommendation
 * card) through SpecialCardsLoader.checkCardUpdate (POST /api/vsc/update) off the main thread;
 * the result is the server's flag for the card.
 */
public class ReportTask extends AsyncTask<String, String, Boolean> {

    private final SpecialCardsLoader loader;
    private final String body;
    private final String type;

    public ReportTask(SpecialCardsLoader loader, String body, String type) {
        this.loader = loader;
        this.body = body;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // This runs on the background thread, so checkCardUpdate may block on the network.
        return loader.checkCardUpdate(body, type);
    }
}
