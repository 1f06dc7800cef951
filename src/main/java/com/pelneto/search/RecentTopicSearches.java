/*
 * Keeps a list of searched topic ids per language, newest first, saved through the Couchbase
 * store, with one shared instance per language in the static instances map. Adding a topic puts it
 * at the front and trims the list to ten, and removing one deletes it; both save and can notify
 * the device's MyInterestsModel listeners. getTopics reloads from the store when the list is empty
 * and caps the list at five ids, which getSuggestedTopics resolves into topic items.
 */
package com.pelneto.search;

import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicRepository;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Language;
import com.pelneto.util.AppUtils;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RecentTopicSearches implements Couchable {

    /**
     * Keyed by language; getInstance creates and registers an instance the first time a language
     * is requested.
     */
    public static Map<String, RecentTopicSearches> instances = new HashMap<>();

    private CouchbaseStore store;
    private int maxItems = 10;
    List<String> topics;
    String language;


    public RecentTopicSearches(String language) {
        topics = new ArrayList<>();
        store = CouchbaseStore.getInstance();
        this.language = language;
        // The language is assigned before loadTopics, so getKey builds the right key.
        loadTopics();
    }

    public static RecentTopicSearches getInstance(String language) {
        if (instances.containsKey(language)) {
            RecentTopicSearches interests = instances.get(language);
            interests.setLanguage(language);
            return interests;
        }

        RecentTopicSearches instance = new RecentTopicSearches(language);
        instance.setLanguage(language);
        instances.put(language, instance);
        return instance;
    }

    private void setLanguage(String language) {
        this.language = language;
    }

    private void loadTopics() {
        String cacheKey = getKey();
        Map<String, Object> topicsMap = store.get(cacheKey);

        if (topicsMap == null) {
            topics = new ArrayList<String>();
            return;
        }

        // The same key string names both the stored document and the list field inside it,
        // matching toMap.
        topics = JsonUtils.toStringList((JSONArray) topicsMap.get(getKey()));
    }

    @Override
    public String getKey() {
        // English keys are additionally scoped by edition
        if (Language.ENGLISH.getCode().equals(language))
            return SettingsModel.getInstance().getSettings().getEdition() + "-" + language + "-tsmruids";
        return language + "-tsmruids";
    }

    @Override
    public Map<String, Object> toMap() {
        // An empty list serializes to null rather than to an empty map.
        if (ListUtils.isEmpty(topics))
            return null;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(getKey(), topics);
        return map;
    }

    public void onTopicRemoved(final Object object, boolean notifyListeners) {
        if (!(object instanceof BaseFeedItem))
            return;

        BaseFeedItem baseFeedItem = (BaseFeedItem) object;
        // Only items in this instance's language are handled.
        if (!language.equals(baseFeedItem.getLanguage()))
            return;

        String topicName = baseFeedItem.getId();

        if (topics.contains(topicName)) {
            // Removing the last topic saves an empty list, which toMap turns into null; any other
            // removal saves the shorter list with the extra true flag.
            if (topics.size() == 1) {
                this.topics = new ArrayList<>();
                CouchbaseStore.getInstance().save(this);
            } else {
                this.topics.remove(topicName);
                CouchbaseStore.getInstance().save(this, true);
            }
        }

        // Listeners are notified whenever notifyListeners is set, even if the topic was not in the
        // list.
        MyInterestsModel interestsModel = MyInterestsModel.forProfile(AppUtils.getDeviceId(), language);
        if (notifyListeners)
            interestsModel.notifyListeners(null, false);
    }

    public void onTopicAdded(final Object object, boolean async) {
        if (!(object instanceof BaseFeedItem))
            return;

        BaseFeedItem baseFeedItem = (BaseFeedItem) object;
        if (!language.equals(baseFeedItem.getLanguage()))
            return;

        String topicName = baseFeedItem.getId();
        // Removing the topic first makes a repeated search move it to the front instead of listing
        // it twice.
        if (topics.contains(topicName)) {
            topics.remove(topicName);
        }

        MyInterestsModel interestsModel = MyInterestsModel.forProfile(AppUtils.getDeviceId(), language);
        topics.add(0, topicName);


        // Past maxItems the list becomes the first partition of size maxItems, which keeps the
        // front of the list, where the newest ids are.
        if (topics.size() > maxItems) {
            topics = ListUtils.partition(topics, maxItems).get(0);

        }

        CouchbaseStore.getInstance().save(this, true);
        if (async)
            interestsModel.notifyListeners(null, false);
    }

    public List<String> getTopics() {
        if (ListUtils.isEmpty(topics)) {
            loadTopics();
        }

        // The field itself is cut to at most five, so later adds and saves start from those five.
        if (ListUtils.isNotEmpty(topics))
            topics = topics.subList(0, Math.min(5, topics.size()));

        return topics;
    }

    public List<BaseFeedItem> getSuggestedTopics() {

        if (ListUtils.isNotEmpty(getTopics())) {
            // Uses the field that getTopics has just trimmed.
            return TopicRepository.forLanguage(language).getByIds(topics);
        }

        // Null, not an empty list, is returned when there are no topics.
        return null;
    }
}
