/*
 * Holds one story of the older model and stores itself as a document keyed by its urlHash, with
 * the map built by PelnetoPostConverter. The nested author, source and meta objects and the topic
 * and media lists are plain fields set by callers.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;
import com.pelneto.data.converters.PelnetoPostConverter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A story of the older feed model (PostV1), with the keys data.converters.PelnetoPostConverter
 * reads and writes.
 */
public class PelnetoPost implements Couchable
{
    private String urlHash;
    private String type;
    private String lang;
    private String title;
    private String summary;
    private String taggedText;
    private String url;
    /**
     * Three separate long times, each 0 until set; updated_at keeps its underscore name in the
     * getUpdated_at and setUpdated_at accessors.
     */
    private long timeStamp;
    private long savedTimestamp;
    private long updated_at;
    /**
     * Lists start empty, not null; the setters store whatever list is passed, null included.
     */
    private List<PelnetoTopic> tags = new ArrayList<>();
    private List<PelnetoMedia> media = new ArrayList<>();
    /**
     * The single nested objects start null.
     */
    private MetaInfo metaInfo;
    private AuthorInfo authorInfo;
    private PelnetoSource sourceInfo;

    public String getUrlHash() { return urlHash; }
    public void setUrlHash(String urlHash) { this.urlHash = urlHash; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getTaggedText() { return taggedText; }
    public void setTaggedText(String taggedText) { this.taggedText = taggedText; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public long getSavedTimestamp() { return savedTimestamp; }
    public void setSavedTimestamp(long savedTimestamp) { this.savedTimestamp = savedTimestamp; }
    public long getUpdated_at() { return updated_at; }
    public void setUpdated_at(long updated_at) { this.updated_at = updated_at; }
    public List<PelnetoTopic> getTags() { return tags; }
    public void setTags(List<PelnetoTopic> tags) { this.tags = tags; }
    public List<PelnetoMedia> getMedia() { return media; }
    public void setMedia(List<PelnetoMedia> media) { this.media = media; }
    public MetaInfo getMetaInfo() { return metaInfo; }
    public void setMetaInfo(MetaInfo metaInfo) { this.metaInfo = metaInfo; }
    public AuthorInfo getAuthorInfo() { return authorInfo; }
    public void setAuthorInfo(AuthorInfo authorInfo) { this.authorInfo = authorInfo; }
    public PelnetoSource getSourceInfo() { return sourceInfo; }
    public void setSourceInfo(PelnetoSource sourceInfo) { this.sourceInfo = sourceInfo; }

    /**
     * The document key is urlHash, so two posts with the same hash share one stored document key.
     */
    @Override
    public String getKey() { return urlHash; }

    @Override
    public Map<String, Object> toMap() { return PelnetoPostConverter.toDocumentMap(this); }
}
