/*
 * Models one feed entry, such as a topic or source, with texts, image URLs, a child list and many
 * boolean state flags, and lets it be stored through Couchable. getKey builds the document key
 * from the settings' country code and the title, and toMap hands the item to TopicMapper. The
 * alias accessors at the end expose the same values under the names callers use and call the
 * getters, not the fields, so a subclass such as FeedItem that overrides a getter changes the
 * alias too. getSmallImageUrl derives and caches a small image URL when none was set.
 */
package com.pelneto.data;

import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.TopicMapper;

import java.util.List;
import java.util.Map;

public class BaseFeedItem implements Couchable {

    String imageUrl, smallImageUrl, title, subtitle, summary, category, author;
    boolean selected = false;
    /**
     * Only loaded has an initializer here; promoted, featured and bookmarked still start false by
     * the Java default.
     */
    boolean promoted, featured, bookmarked, loaded = false;
    boolean expanded = false;
    int count = 0;
    boolean sticky;
    boolean reported = false;

    /**
     * Stored by reference from setChildren; null until it is set.
     */
    List<BaseFeedItem> children;

    boolean dismissed, hot, visible, locked;
    boolean muted, deleted = false;
    boolean needsRefresh = false;
    boolean archived = false;

    public void setChildren(List<BaseFeedItem> children) {
        this.children = children;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getKey() {
        // Needs SettingsModel initialized. The whole string is trimmed and lowercased, so country
        // "IN" with title "Cricket " gives "in-vt-cricket", and titles that differ only in case
        // map to the same key.
        return (SettingsModel.getInstance().getSettings().getCountryCode() + "-vt-" + getTitle()).trim().toLowerCase();
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /** Whether the topic's feed is its social (buzz) feed. */
    boolean buzzNative;

    public void setBuzzNative(boolean buzzNative) {
        this.buzzNative = buzzNative;
    }

    public List<BaseFeedItem> getChildren() {
        return children;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHot2() {
        // Reads promoted, not hot; isHot returns the separate hot flag.
        return promoted;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isReported() {
        return reported;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getAuthor() {
        return author;
    }

    public void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }

    public String getCategory() {
        return category;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getSummary() {
        return summary;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public Map<String, Object> toMap() {
        // Serialization is delegated to TopicMapper, and a subclass can override this method to
        // use its own mapper.
        return TopicMapper.topicToMap(this);
    }

    /**
     * Takes a Boolean and unboxes it, so passing null throws NullPointerException.
     */
    public void setSticky(Boolean sticky) {
        this.sticky = sticky;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getSmallImageUrl() {
        // Derived lazily: every "large" in the image URL becomes "small", so ".../large/a.jpg"
        // gives ".../small/a.jpg". The result is cached, so a later setImageUrl does not change it
        // unless setSmallImageUrl(null) clears it first.
        if (smallImageUrl == null && imageUrl != null) {
            smallImageUrl = imageUrl.replace("large", "small");
        }
        return smallImageUrl;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * These hooks do nothing in this class; a subclass can override them.
     */
    public void onSelectionChanged(boolean selected) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    // Callers ask for these values under other names than the fields they are kept in; the
    // TopicV1 key each one is stored under (data.json.TopicMapper) is noted. They go through the
    // getters, so a subclass that keeps a value elsewhere (FeedItem) answers the same.

    /** "topicId" / "sourceId". */
    public String getId() { return getTitle(); }
    /**
     * setId writes through setTitle, so it also changes the key that getKey builds.
     */
    public void setId(String id) { setTitle(id); }

    /** "topicName" / "sourceName". */
    public String getName() { return getSubtitle(); }
    /**
     * Name, display name and display title all end up in the subtitle, so the last of these calls
     * wins.
     */
    public void setName(String name) { setSubtitle(name); }
    public void setDisplayName(String name) { setSubtitle(name); }
    public void setDisplayTitle(String name) { setSubtitle(name); }

    /** "url". */
    public String getDescription() { return getSummary(); }

    /** "lang". */
    public String getLanguage() { return getAuthor(); }
    /**
     * The language is kept in author, so getAuthor and getLanguage both return whatever
     * setCountryCode stored.
     */
    public void setCountryCode(String language) { setAuthor(language); }

    /** "et": the entity type (topic, tag, recent, trending ...). */
    public String getSlug() { return getCategory(); }
    public void setSlug(String slug) { setCategory(slug); }
    /**
     * These tests match the entity type without regard to case, and a null category gives false
     * for all three.
     */
    public boolean isTag() { return "tag".equalsIgnoreCase(getCategory()); }
    public boolean isRecent() { return "recent".equalsIgnoreCase(getCategory()); }
    public boolean isTrending() { return "trending".equalsIgnoreCase(getCategory()); }

    public boolean isSource() { return isLocked(); }
    /**
     * Each entity-kind test reads a different boolean flag. isTopic reads the sticky field
     * directly, while the others call getters, and isVideo and hasVideo both report visible.
     */
    public boolean isTopic() { return sticky; }
    public boolean isGroup() { return isExpanded(); }
    public boolean isCategory() { return isFeatured(); }
    public boolean isVideo() { return isVisible(); }
    public boolean hasVideo() { return isVisible(); }

    /** "isValid", written from promoted (TopicMapper reads it back into hot). */
    public boolean isValid() { return promoted; }
    /**
     * Null-tolerant: null and false both clear promoted, which isValid and isHot2 then report.
     */
    public void setActive(Boolean active) { setPromoted(active != null && active); }

    /** "isFromSearch". */
    public void setFromSearch(boolean fromSearch) { setDeleted(fromSearch); }
    /**
     * Both values are stored as deleted, so isDeleted reflects whichever of the two was set last.
     */
    public void setSearchable(boolean searchable) { setDeleted(searchable); }
}
