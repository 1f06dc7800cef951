/*
 * Specializes BaseFeedItem for a source feed entry by keeping most values in fields of its own.
 * The overrides redirect the image URL, category, author, count and several flags into this
 * class's fields, and the base class's aliases still work because they go through the overridden
 * getters. getKey builds the storage key from the country code and feedId, and toMap hands the
 * item to SourceMapper instead of TopicMapper.
 */
package com.pelneto.data;

import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.SourceMapper;

import java.util.Map;

public class FeedItem  extends BaseFeedItem implements Couchable {

    int position = 0;
    String pageUrl;
    boolean read; // visible
    boolean saved; // dismissed flag
    boolean cached; //bookmarked flag
    boolean pinned; // locked flag
    boolean hidden; // muted flag
    boolean expanded2; // promoted flag

    String smallImageUrl2;
    String feedId;
    String feedTitle;
    String shareTitle;
    String imageUrl2;

    public String getFeedId() {
        return feedId;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        // The image URL is stored in shareTitle, which is also the source that getSmallImageUrl
        // derives from.
        this.shareTitle = imageUrl;
    }

    @Override
    public String getImageUrl() {
        return shareTitle;
    }

    @Override
    public String getAuthor() {
        return imageUrl2;
    }

    @Override
    public void setCategory(String category) {
        this.pageUrl = category;
    }

    @Override
    public String getCategory() {
        return pageUrl;
    }

    @Override
    public String getTitle() {
        // Title and subtitle read feedId and feedTitle, so the base getId and getName return
        // these. setTitle is not overridden, so it still writes the base field, which this getter
        // does not read.
        return feedId;
    }

    @Override
    public String getSubtitle() {
        return feedTitle;
    }

    @Override
    public String getKey() {
        // Unlike the base key, this one is neither trimmed nor lowercased: country "IN" and feedId
        // "Abc" give "IN-vt-Abc".
        return SettingsModel.getInstance().getSettings().getCountryCode() + "-vt-" + getFeedId();
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    @Override
    public boolean isBookmarked() {
        return cached;
    }

    @Override
    public void setDismissed(boolean dismissed) {
        this.saved = dismissed;
    }

    @Override
    public boolean isHot2() {
        return expanded2;
    }

    @Override
    public void setVisible(boolean visible) {
        this.read = visible;
    }

    @Override
    public void setMuted(boolean muted) {
        this.hidden = muted;
    }

    @Override
    public Map<String, Object> toMap() {
        return SourceMapper.sourceToMap(this);
    }

    @Override
    public boolean isDismissed() {
        return this.saved;
    }

    @Override
    public boolean isLocked() {
        // The lock state comes from pinned, which only setPinned sets; setLocked is not overridden
        // and writes a field this getter does not read.
        return this.pinned;
    }

    @Override
    public boolean isVisible() {
        return this.read;
    }

    @Override
    public boolean isMuted() {
        return this.hidden;
    }

    @Override
    public int getCount() {
        // getCount and setCount share position, which starts at 0.
        return this.position;
    }

    public void setPinned(Boolean pinned) {
        // Unboxes its Boolean, so passing null throws NullPointerException.
        this.pinned = pinned;
    }

    @Override
    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl2 = smallImageUrl;
    }

    @Override
    public void setPromoted(boolean promoted) {
        this.expanded2 = promoted;
    }

    @Override
    public void setCount(int sequence) {
        this.position = sequence;
    }

    @Override
    public void setAuthor(String author) {
        this.imageUrl2 = author;
    }

    @Override
    public String getSmallImageUrl() {
        // Same lazy large-to-small derivation as the base class, but it reads the URL that
        // setImageUrl stored in shareTitle and caches the result in smallImageUrl2.
        if ( smallImageUrl2 == null && shareTitle != null )
            smallImageUrl2 = shareTitle.replace("large", "small");
        return smallImageUrl2;
    }

    @Override
    public void setBookmarked(boolean bookmarked) {
        this.cached = bookmarked;
    }

    /** "et". */
    public String getPageUrl() { return getCategory(); }

    /**
     * Returns the image URL, which this class keeps in shareTitle.
     */
    public String getIcon() { return getImageUrl(); }
}
