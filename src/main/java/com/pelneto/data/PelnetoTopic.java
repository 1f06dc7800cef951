/*
 * Models a topic stored as a document. Separate boolean flags mark it as a source, category, city,
 * state, valid, followable, followed or found through search. The key joins the current app
 * language with the topic id and is normalised to lower case. The stored map comes from
 * PelnetoTopicConverter. The small image URL is derived lazily in the same way as for sources.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.cards.SettingsModel;

import java.util.Map;

public class PelnetoTopic implements Couchable {
    String imageUrl;
    String topicId;
    String topicName;
    boolean isTopic;
    boolean isSource;
    boolean isFollowed;
    boolean isCategory;

    boolean isValid;
    /**
     * These flags start false explicitly, as all unassigned booleans here do by default. A topic
     * is neither a city nor a state unless a setter marks it.
     */
    boolean isCity = false;
    boolean isState = false;
    boolean canBeFollowed;
    String lang;
    String simgUrl;
    /**
     * Stays false unless isFromSearch(boolean) sets it.
     */
    boolean isFromSearch = false;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String id) {
        this.topicId = id;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public boolean isTopic() {
        return isTopic;
    }

    public void isTopic(Boolean isTopic) {
        this.isTopic = isTopic;
    }

    public boolean isState() {
        return isState;
    }

    public void setIsState(boolean isState) {
        this.isState = isState;
    }

    public boolean isCity() {
        return isCity;
    }

    public void setIsCity(boolean isCity) {
        this.isCity = isCity;
    }

    public boolean isCategory() {
        return isCategory;
    }

    public void isCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void isFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean isValid() {
        return this.isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public boolean isCanBeFollowed() {
        return this.canBeFollowed;
    }

    public void setCanBeFollowed(boolean canBeFollowed) {
        this.canBeFollowed = canBeFollowed;
    }

    public boolean isSource() {
        return isSource;
    }

    public void setIsSource(boolean isSource) {
        this.isSource = isSource;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public boolean isFromSearch() {
        return isFromSearch;
    }

    public void  isFromSearch(boolean isFromSearch) {
        this.isFromSearch = isFromSearch;
    }


    @Override
    public String getKey() {
        String key = SettingsModel.getInstance().getSettings().getLanguage()
                + "-vt-" + getTopicId();
        // The key is trimmed and lower-cased, unlike the source key. For example, language "EN"
        // and id "Cricket" give "EN-vt-Cricket", which becomes "en-vt-cricket". Ids that differ
        // only in letter case therefore map to the same document.
        key= key.trim().toLowerCase();
        return key;
    }

    @Override
    public Map<String, Object> toMap() {
        return PelnetoTopicConverter.toDocumentMap(this);
    }

    public String getSimgUrl() {
        // The small URL is computed once, by replacing each "large" with "small" in the image URL,
        // and then cached. It stays null when there is no image URL.
        if (simgUrl == null && this.imageUrl != null) {
            simgUrl = this.imageUrl.replace("large", "small");
        }
        return simgUrl;
    }

    public void setSimgUrl(String simgUrl) {
        this.simgUrl = simgUrl;
    }
}
