/*
 * Refreshes the current user's source interests on a background thread. It uses the
 * SourcesInterestsModel instance looked up by the Pelneto user id and the settings' language.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;

import com.pelneto.cards.SettingsModel;
import com.pelneto.model.SourcesInterestsModel;
import com.pelneto.utils.Utils;

public class SourceIntrestsUpdater extends AsyncTask<String, String, Boolean> {

    SourcesInterestsModel sourceIntrestsModel;


    public SourceIntrestsUpdater() {
        // The language and user id are read when the task is constructed, on the constructing
        // thread. A settings change after that does not affect this run.
        String language = SettingsModel.getInstance().getSettings().getLanguage();
        String userId = Utils.getPelnetoUserId();
        sourceIntrestsModel = SourcesInterestsModel.getInstance(userId, language);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            sourceIntrestsModel.refreshSources();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This returns true even when the refresh threw, so the result does not signal success.
        return true;
    }
}
