/*
 * Builds the ordered topic list for a feed on a background thread and hands it to an
 * OnTopicsLoaded listener on the UI thread. doInBackground looks up the MRU, interests and topics
 * models for the current language and concatenates their topics. onPostExecute then passes the
 * result on. Only the "updateFeed" type fills the list, so any other type yields an empty list.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;

import com.pelneto.Application;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.downloader.listeners.OnTopicsLoaded;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.TopicInterestsModel;
import com.pelneto.model.TopicMRUModel;
import com.pelneto.model.TopicsModel;
import com.pelneto.utils.ListUtils;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicsLoader extends AsyncTask<String, String, List<PelnetoTopic>> {
    /**
     * May be null, in which case the loaded list is dropped.
     */
    OnTopicsLoaded onTopicsLoaded;
    String feedType;
    /**
     * Page number forwarded to TopicsModel.getTopics for the tail of the list.
     */
    int page;

    public TopicsLoader(OnTopicsLoaded onTopicsLoaded, String type, int page) {
        this.onTopicsLoaded = onTopicsLoaded;
        this.feedType = type;
        this.page = page;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<PelnetoTopic> doInBackground(String... args) {
        List<PelnetoTopic> topics = new ArrayList<>();
        try {
            TopicMRUModel mruModel = TopicMRUModel.getInstance(SettingsModel.getInstance().getSettings().getLanguage());
            String usedId = Utils.getDeviceId(Application.getContext());
            TopicInterestsModel interestsModel = TopicInterestsModel.getInstance(usedId, SettingsModel.getInstance().getSettings().getLanguage());
            TopicsModel topicsModel = TopicsModel.getInstance(SettingsModel.getInstance().getSettings().getLanguage());
            // Matched ignoring case; any other feed type skips this block and returns the empty
            // list.
            if(feedType.equalsIgnoreCase("updateFeed")) {
                PelnetoTopic savedStoriesTopic = TopicInterestsModel.getInstance(usedId, SettingsModel.getInstance().getSettings().getLanguage()).getSavedStoriesTopic();
                if(savedStoriesTopic != null) {
                    topics.add(savedStoriesTopic);
                }
                PelnetoTopic worldNewsTopic = interestsModel.getWorldNewsTopic();
                if(worldNewsTopic != null) {
                    topics.add(worldNewsTopic);
                }
                PelnetoTopic cityTopic = interestsModel.getCityStateTopic();
                if(cityTopic != null) {
                    // The city or state topic is added only when the app language is "en".
                    if("en".equals(SettingsModel.getInstance().getSettings().getLanguage())){
                        topics.add(cityTopic);
                    }
                }
                // Order matters: saved stories, world news and city come first, then recently used
                // topics, interests and the requested page, before duplicates are removed.
                topics.addAll(mruModel.getOrderTopicsList());
                topics.addAll(interestsModel.getInterestsFromCache());
                topics.addAll(topicsModel.getTopics(page));
                topics = ListUtils.removeDuplicateTopics(topics);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return topics;
    }

    @Override
    protected void onPostExecute(List<PelnetoTopic> topics) {
        if(onTopicsLoaded!=null) {
            onTopicsLoaded.onTopicsLoaded(topics);
        }
    }

}
