/*
 * Sends a special card's data JSON and URL hash to the server through
 * SpecialCardsModel.updateToServer on a background thread. No callback here receives the returned
 * result.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;

import com.pelneto.model.SpecialCardsModel;

public class SpecialCardsUpdater extends AsyncTask<String, String, Boolean> {
    private final String TAG = "SPECIALCARDSUPDATER";

    SpecialCardsModel sCModel;
    String dataJson;
    String urlHash;
    public SpecialCardsUpdater(SpecialCardsModel model, String dataJson, String urlHash) {
        this.dataJson = dataJson;
        this.urlHash = urlHash;
        sCModel = model;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... args) {
        // Exceptions from updateToServer are not caught here and leave doInBackground.
        return  sCModel.updateToServer(dataJson, urlHash);
    }


}
