/*
 * Refreshes the current user's topic interests on a background thread. It uses the
 * TopicInterestsModel instance looked up by the Pelneto user id and the settings' language.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;

import com.pelneto.cards.SettingsModel;
import com.pelneto.model.TopicInterestsModel;
import com.pelneto.utils.Utils;

public class TopicsIntrestsUpdater extends AsyncTask<String, String, Boolean> {

    TopicInterestsModel topicIntrestsModel;


    public TopicsIntrestsUpdater() {
        // The language and user id are read once, when the task is constructed. A later settings
        // change does not affect this run.
        String language = SettingsModel.getInstance().getSettings().getLanguage();
        String userId = Utils.getPelnetoUserId();
        topicIntrestsModel = TopicInterestsModel.getInstance(userId, language);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            topicIntrestsModel.refreshTopics();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This returns true even when the refresh threw, so callers cannot tell success from
        // failure.
        return true;
    }
}
