/*
 * Stores a section's id, name, url, kind, item ids and timestamp for saving through Couchable. Its
 * key joins kind, section id and the country name from the current SettingsModel settings, so the
 * same section is stored separately for each country. toMap defers to TopicRequestMapper.
 */
package com.pelneto.data;

import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.TopicRequestMapper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SectionData implements Couchable {

    private String sectionId;
    private String url;
    private String sectionName;
    private String kind;
    List<String> items = new ArrayList<>();

    private long timestamp;

    public SectionData() {
        List<BaseFeedItem>  attachments = new ArrayList<>();
        // String fields start empty rather than null, so getKey on a new object gives "--"
        // followed by the country name.
        this.sectionId = "";
        this.sectionName = "";
        this.url = "";
        this.kind = "";
        this.timestamp = 0l;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setAttachments(List<BaseFeedItem> attachments) {

    }

    public String getUrl() {
        return url;
    }


    public long getTimestamp() {
        return timestamp;
    }


    public List<String> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public String getKey() {
        SettingsModel model = SettingsModel.getInstance();
        // Kind "topic" and sectionId "42" give "topic-42-" followed by the country name, so
        // changing the country setting changes the key of the same object.
        return kind + "-" + sectionId+"-"+model.getSettings().getCountryName();
    }

    @Override
    public Map<String, Object> toMap() {
        return TopicRequestMapper.toTopicRequestMap(this);
    }

    public String getSectionName() {
        return sectionName;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
