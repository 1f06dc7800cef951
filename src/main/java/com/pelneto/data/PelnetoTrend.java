/*
 * Holds the trending topics for the current language and country. It stores the topic ids, the
 * resolved PelnetoTopic objects, a checksum and a last-update time. The key is per language and
 * country pair, and PelnetoTrendsConverter produces the stored map.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;
import com.pelneto.data.converters.PelnetoTrendsConverter;
import com.pelneto.cards.SettingsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PelnetoTrend implements Couchable {


    /**
     * Both lists start empty, so the getters return non-null lists unless a setter was given null.
     */
    List<String> topicIds = new ArrayList<>();
    List<PelnetoTopic> pelnetoTopicList = new ArrayList<>();
    private String checksum = "";
    private long lastUpdatedTimestamp = 0;


    public List<String> getTopicIds() {
        return topicIds;
    }

    public void setTopicIds(List<String> topicIds) {
        this.topicIds = topicIds;
    }

    public List<PelnetoTopic> getPelnetoTopicList() {
        return pelnetoTopicList;
    }

    public void setPelnetoTopicList(List<PelnetoTopic> pelnetoTopicList) {
        this.pelnetoTopicList = pelnetoTopicList;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    /**
     * Emptiness is judged only by topicIds; a null list counts as empty. The resolved topic list
     * is ignored here.
     */
    public boolean isEmpty() {
        return topicIds == null || topicIds.isEmpty();
    }

    @Override
    public String getKey() {
        // One trend document exists per language-country pair, with no case normalisation. For
        // example, "en" and "IN" give "en-tt-IN".
        return SettingsModel.getInstance().getSettings().getLanguage() + "-tt-"
                + SettingsModel.getInstance().getSettings().getCountry();
    }

    @Override
    public Map<String, Object> toMap() {
        return PelnetoTrendsConverter.toMap(this);
    }
}
