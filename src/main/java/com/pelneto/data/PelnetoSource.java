/*
 * Models a news source that the user can follow, and stores it as a document through the Couchable
 * contract. The storage key combines the app's current language with the source id. The map that
 * gets stored comes from PelnetoSourceConverter. A small image URL is derived from the main image
 * URL on first read and then cached.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;
import com.pelneto.data.converters.PelnetoSourceConverter;
import com.pelneto.cards.SettingsModel;

import java.util.Map;

public class PelnetoSource implements Couchable {
    String imageUrl;
    String sourceId;
    String sourceName;
    boolean isSource;
    boolean canBeFollowed;
    boolean isFollowed;
    String lang;
    String simgUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String id) {
        this.sourceId = id;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public boolean isSource() {
        return isSource;
    }

    public void isSource(Boolean isSource) {
        this.isSource = isSource;
    }


    public boolean canBeFollowed() {
        return canBeFollowed;
    }

    public void canBeFollowed(Boolean canBeFollowed) {
        this.canBeFollowed = canBeFollowed;
    }


    public boolean isFollowed() {
        return isFollowed;
    }

    public void isFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public String getKey() {
        // The key is rebuilt from the global settings on each call. The same source gets a
        // different key after the app language changes, so it is stored per language. For example,
        // language "en" and id "42" give "en-vs-42".
        return SettingsModel.getInstance().getSettings().getLanguage() + "-vs-" + getSourceId();
    }

    @Override
    public Map<String, Object> toMap() {
        return PelnetoSourceConverter.toDocumentMap(this);
    }


    public String getSimgUrl() {
        // The small URL is derived only when none was set and an image URL exists, and it is then
        // cached. Later changes to imageUrl do not refresh it. Every "large" is replaced with
        // "small", so ".../large/a.png" becomes ".../small/a.png". With no image URL, the result
        // stays null.
        if (simgUrl == null && this.imageUrl != null) {
            simgUrl = this.imageUrl.replace("large", "small");
        }
        return simgUrl;
    }

    public void setSimgUrl(String simgUrl) {
        this.simgUrl = simgUrl;
    }
}
