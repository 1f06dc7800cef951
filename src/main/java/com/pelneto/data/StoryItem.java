/*
 * Holds one item's text fields, links, category, tags and timestamp, keyed by its source and id,
 * and GroupJsonMapper turns it into a map. The alias getters at the end reuse fields under other
 * meanings. The comment text lives in title, the author's name or handle in thumbUrl, a user id in
 * category and the follower's id in imageUrl, so a setter under either name affects both.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.GroupJsonMapper;
import java.util.List;
import java.util.Map;

public class StoryItem implements Couchable {
    /**
     * source enters the key through getKey and buildKey and has no getter here.
     */
    String source;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getBody() {
        return body;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String getKey() {
        return buildKey(id, source);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public Map<String, Object> toMap() {
        return GroupJsonMapper.toMap(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    String id, title, description, author;

    public void setSource(String source) {
        this.source = source;
    }

    String imageUrl, thumbUrl, subtitle;

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;

    }

    String category;
    long timestamp;
    List<String> tags;
    String body, url;

    public static String buildKey(String id, String source) {
        // Joins the parts as given: source "news" and id "9" give "vzcmt-news-9", and a null part
        // appears as "null".
        return "vzcmt-" + source + "-" + id;
    }

    // "c" comment, "an" author name, "vuid" user id (data.json.GroupJsonMapper).
    public String getComment() { return getTitle(); }
    public String getName() { return getThumbUrl(); }
    public String getAuthorHandle() { return getThumbUrl(); }
    public String getUserId() { return getCategory(); }
    public String getFollowedUserId() { return getCategory(); }
    /**
     * Writes thumbUrl, so getThumbUrl, getName and getAuthorHandle all return the new name.
     */
    public void setName(String name) { setThumbUrl(name); }
    /** "nid": the id of the user who followed. */
    public String getFollowerUserId() { return getImageUrl(); }
}
