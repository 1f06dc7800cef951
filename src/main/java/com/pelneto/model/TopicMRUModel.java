/*
 * Keeps a most-recently-used list of followed topic ids for each language and stores it as a
 * Couchbase document through Couchable.toMap. getInstance goes through a throwaway instance to a
 * shared model per language held in the static modelMap, so callers asking for the same language
 * work on one object. updateTopicsOrderMap moves a topic id to the front and saves.
 * getOrderTopicsList loads from the cache when nothing is in memory, drops topics that are no
 * longer followed, and turns the ids into PelnetoTopic objects. Two collections are kept in step:
 * topicIds holds the order, newest first, and orderTopicsIdsList answers membership checks.
 */
package com.pelneto.model;

import com.pelneto.cards.SettingsModel;
import com.pelneto.Application;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class TopicMRUModel implements Couchable {

    /**
     * Shared by all instances and keyed by the raw language string; English gets no country prefix
     * here, unlike the document key from getKey.
     */
    static Map<String, TopicMRUModel> modelMap = new HashMap<String, TopicMRUModel>();
    TopicMRUModel mruModel;
    String language;
    /**
     * Iteration order here does not match the MRU order: new ids go to the end of this set but to
     * index 0 of topicIds, so only topicIds should be read for ordering.
     */
    LinkedHashSet<String> orderTopicsIdsList = new LinkedHashSet<String>();

    List<String> topicIds = new ArrayList<>();

    private CouchBaseManager cbm;

    public static TopicMRUModel getInstance(String language)
    {
        // The new instance only does the lookup; the model returned comes from modelMap.
        TopicMRUModel topicsModel = new TopicMRUModel();
        return topicsModel.getTopicMRUModel(language);
    }

    public TopicMRUModel()
    {
        cbm = CouchBaseManager.getInstance();
    }

    public TopicMRUModel getTopicMRUModel(String language)
    {
        String key = language;
        if (modelMap.containsKey(key)) {
            mruModel = modelMap.get(key);
            // These resets act on the lookup instance, not on mruModel, so a cached model keeps
            // the lists it already loaded.
            orderTopicsIdsList = new LinkedHashSet<String>();
            topicIds = new ArrayList<>();
            mruModel.setLanguage(language);
            return mruModel;
        } else {
            mruModel = new TopicMRUModel();
            orderTopicsIdsList = new LinkedHashSet<String>();
            topicIds = new ArrayList<>();
            mruModel.setLanguage(language);
            modelMap.put(key, mruModel);
            return mruModel;
        }
    }

    private void setLanguage(String language) {
        this.language = language;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = null;
        if(topicIds != null && !topicIds.isEmpty()) {
            map = new LinkedHashMap<>();
            // The document body maps its own key to the ordered id list; with no ids, toMap
            // returns null instead of an empty map.
            map.put(getKey(), topicIds);
        }
        return map;
    }

    public String getKey()
    {
        // The language part comes from the current settings; the field only decides whether the
        // country is prefixed. Example: field "en", country "us", language "en" gives
        // "us-en-mrutpcids"; field "hi" with language "hi" gives "hi-mrutpcids".
        String key = SettingsModel.getInstance().getSettings().getLanguage()+"-mrutpcids";
        if("en".equals(language)) {
            key = SettingsModel.getInstance().getSettings().getCountry()+"-"+SettingsModel.getInstance().getSettings().getLanguage()+"-mrutpcids";
        }
        return key;
    }



    public void updateTopicsOrderMap(PelnetoTopic topic){
        // Only followed topics are recorded, and the country's top-stories id (for country "us",
        // "us_TOPSTORIES") is skipped unless the topic is flagged as a source or a topic.
        if (topic.isFollowed() && (topic.isSource() || topic.isTopic() || !((SettingsModel.getInstance().getSettings().getCountry() + "_TOPSTORIES").equals(topic.getTopicId())))){
        String lang = SettingsModel.getInstance().getSettings().getLanguage();

        // Topics in a language other than the current setting are ignored, so each stored list
        // holds one language.
        if(lang.equals(topic.getLang())){
            // Loading the stored list first keeps a single update from replacing the saved history
            // with a one-item list.
            if (orderTopicsIdsList.isEmpty()) {
                getFromCache();
            }
            // Removing an existing id before adding it again moves it to the front instead of
            // duplicating it. Example: [b, a] with a touched becomes [a, b].
            if (orderTopicsIdsList.contains(topic.getTopicId())) {
                topicIds.remove(topic.getTopicId());
                orderTopicsIdsList.remove(topic.getTopicId());
            }
            topicIds.add(0, topic.getTopicId());
            orderTopicsIdsList.add(topic.getTopicId());

            CouchBaseManager.getInstance().save(this, true);
        }
    }
}

    public List<PelnetoTopic> getOrderTopicsList() {

        PelnetoTopicModel pelnetoTopicModel = null;
        String deviceId = Utils.getDeviceId(Application.getContext());
        String lang = SettingsModel.getInstance().getSettings().getLanguage();
        TopicInterestsModel topicInterestsModel = TopicInterestsModel.getInstance(deviceId, lang);
        List<PelnetoTopic> pelnetoTopics = null;
        // The cache is read only when the in-memory set is empty, and both branches then filter
        // and resolve the ids the same way. When nothing is stored, an empty list is returned
        // rather than null.
        if (orderTopicsIdsList != null && !orderTopicsIdsList.isEmpty()) {
            removeUnfollowedTopics();
            pelnetoTopicModel = PelnetoTopicModel.getInstance();
            pelnetoTopics = pelnetoTopicModel.getPelnetoTopics(topicIds);
            pelnetoTopics = topicInterestsModel.updateFollow(pelnetoTopics);
            return pelnetoTopics;
        }
        else {
            getFromCache();
            if (orderTopicsIdsList != null && !orderTopicsIdsList.isEmpty()) {
                removeUnfollowedTopics();
                pelnetoTopicModel = PelnetoTopicModel.getInstance();
                pelnetoTopics = pelnetoTopicModel.getPelnetoTopics(topicIds);
                pelnetoTopics = topicInterestsModel.updateFollow(pelnetoTopics);
                return pelnetoTopics;
            }
        }
        pelnetoTopics = new ArrayList<>();
        return pelnetoTopics;
    }



    public void removeUnfollowedTopics() {

        List<String> finalTopicsList = new ArrayList<>();

        for (String tpc : topicIds){
            String deviceId = Utils.getDeviceId(Application.getContext());
            String lang = SettingsModel.getInstance().getSettings().getLanguage();
            TopicInterestsModel topicInterestsModel = TopicInterestsModel.getInstance(deviceId, lang);

            // Each id is checked against the interest model for this device and the current
            // language. The lookup of that model is repeated for every id.
            if (topicInterestsModel.isTopicFollowed(tpc))
                finalTopicsList.add(tpc);
        }

        // Both collections are rebuilt from the filtered list so that order and membership stay
        // consistent.
        topicIds = finalTopicsList;
        orderTopicsIdsList = new LinkedHashSet<>(finalTopicsList);
    }


    /**
     * The stored document keeps its id list under the same key as the document itself, matching
     * toMap.
     */
    private void getFromCache(){
        String key = getKey();
        Map<String, Object> documentMap = cbm.get(key);
        if(documentMap == null){
            topicIds = new ArrayList<>();
            orderTopicsIdsList = new LinkedHashSet<String>();
        }else {
            // The stored list is read under the same key the document is fetched by, and it
            // replaces both in-memory collections.
            List<String> topicIds = (List) documentMap.get(getKey());
            this.topicIds = topicIds;
            this.orderTopicsIdsList = new LinkedHashSet<>(topicIds);
        }
    }

}
