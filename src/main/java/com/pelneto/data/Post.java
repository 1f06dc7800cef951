/*
 * Holds one feed story as a Couchable: getKey builds its store key from the post id, and toMap
 * hands the whole object to StoryJson. The getters decode type, language, level, priority, rating
 * and the media markers from flags on each call, so those values change only through setFlags or
 * setType. Many methods are aliases over one field; for example, getTopics, getTags and getSources
 * all return sources, so a write through one changes what every alias reads. getSortKey lazily
 * turns a news post's id into a number and caches it in sortKey.
 */
package com.pelneto.data;

import android.text.TextUtils;

import com.pelneto.ads.AdCache;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.StoryJson;
import com.pelneto.util.EnumLookupUtils;
import com.pelneto.util.LanguageUtils;
import com.pelneto.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Couchable model of a feed post; several attributes (language, type, level, priority, rating and
 * single-bit media markers) are packed into the int flags rather than stored as fields.
 */
public class Post implements Couchable, Cloneable {

    /**
     * Shifts and masks pair by name. Bits 13 to 15 are read both as the three-bit level and as the
     * image, news and video markers. Bit 16 is read both as the lowest priority bit and as
     * verified, and bit 24 both inside rating and as carousel. So one flags value sets both
     * readings together.
     */
    private static int LANGUAGE_SHIFT = 2;
    private static int TYPE_SHIFT = 8;
    private static int LEVEL_SHIFT = 13;
    private static int PRIORITY_SHIFT = 16;
    private static int RATING_SHIFT = 20;
    private static int IMAGE_SHIFT = 13;
    private static int NEWS_SHIFT = 14;
    private static int VIDEO_SHIFT = 15;
    private static int VERIFIED_SHIFT = 16;
    private static int CAROUSEL_SHIFT = 24;

    private static int LANGUAGE_MASK = 0x3F;
    private static int LEVEL_MASK = 0x07;
    private static int PRIORITY_MASK = 0x0F;
    private static int RATING_MASK = 0x3F;
    private static int TYPE_MASK = 0x1F;

    private static int IMAGE_MASK = 0x01;
    private static int NEWS_MASK = 0x01;
    private static int VIDEO_MASK = 0x01;
    private static int VERIFIED_MASK = 0x01;
    private static int CAROUSEL_MASK = 0x01;

    private long timestamp;
    private long viewCount;
    private String headline;
    private String subtitle;
    private boolean sponsored;
    private boolean pinned;
    private boolean locked;
    private AdCache.AdEntry media;
    private Post parent;
    private ContentCategories extra;
    private long updatedAt;
    private long shareCount;
    private String postId;
    private String category;
    private String link;
    private String imageUrl;
    private String priority;
    private String group;
    private String slug;
    private String badge;
    private String tag;
    private Long rank;
    private String author;
    private List<FeedSource> sources;
    private List<MediaItem> items;
    private List<MediaItem> children;
    private FeedSource source;
    private FeedSource thumb;
    private ArticlePost action;
    private ContextAuthor languageInfo;
    private StoryItem related;
    private CardMeta owner;
    private int flags;
    private String title;
    private String sourceName;
    private Long comments;
    /**
     * The chained assignment first sets comments to 0 and then sets likes to that same value, so
     * both counters start at zero rather than null.
     */
    private Long likes = comments = 0L;
    private boolean hidden = false;
    /**
     * -1 marks a sort key not yet computed; getSortKey fills it in for news posts.
     */
    private long sortKey = -1;
    private boolean read = false;
    private long likeCount = 0L;

    public long getViewCount() {
        return viewCount;
    }

    public long getShareCount() {
        return shareCount;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSourceName() {
        return sourceName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public FeedSource getSource() {
        return source;
    }

    public ContextAuthor getLanguageInfo() {
        return languageInfo;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<FeedSource> getSources() {
        return sources;
    }

    public Long getRank() {
        return rank;
    }

    public String getCategory() {
        return category;
    }

    public String getGroup() {
        return group;
    }

    public String getPostId() {
        return postId;
    }

    public String getAuthor() {
        return author;
    }

    public Post getParent() {
        return parent;
    }

    /** A news story has related stories (its 360 coverage), as FullStoryFragment2 checks with isNews. */
    public boolean hasRelatedPosts() { return isNews(); }

    public boolean isNews() {
        return ((flags >> NEWS_SHIFT) & NEWS_MASK) == 1;
    }

    public boolean isVideo() {
        return ((flags >> VIDEO_SHIFT) & VIDEO_MASK) == 1;
    }

    public void setLanguageInfo(ContextAuthor languageInfo) {
        this.languageInfo = languageInfo;
    }

    public boolean isImage() {
        return ((flags >> IMAGE_SHIFT) & IMAGE_MASK) == 1;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }

    public boolean isCarousel() {
        return ((flags >> CAROUSEL_SHIFT) & CAROUSEL_MASK) == 1;
    }

    public void setCount(Long rank) {
        this.rank = rank;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    /**
     * Object.clone makes a shallow copy, so lists, sources, parent and other referenced objects
     * are shared with the original. The class is Cloneable, so the catch is not expected to run,
     * but any failure returns null.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Four bits from 16, so the range is 0 to 15.
     */
    public int getPriority() {
        return (flags >> PRIORITY_SHIFT) & PRIORITY_MASK;
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * ORs the type code into bits 8 to 12 without clearing them first, so it suits flags whose
     * type bits are still zero. On a second call the codes combine bitwise: code 1 followed by
     * code 2 reads back as code 3.
     */
    public void setType(String type) {
        flags = ((EnumLookupUtils.codeFromName(type) << TYPE_SHIFT) | flags);
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Three bits from 13, so the range is 0 to 7.
     */
    public int getLevel() {
        return (flags >> LEVEL_SHIFT) & LEVEL_MASK;
    }

    public boolean isRead() {
        return read;
    }

    public FeedSource getThumb() {
        return thumb;
    }

    /**
     * Matches the type name against the buzz card types and "socialpost", ignoring case; a blank
     * type is never social.
     */
    public boolean isSocialPost() {
        String type = getType();
        if (StringUtils.isBlank(type)) {
            return false;
        }

        return CardType.BUZZ.name().equalsIgnoreCase(type) ||
                CardType.BUZZ_IMAGE.name().equalsIgnoreCase(type) ||
                CardType.BUZZ_VIDEO.name().equalsIgnoreCase(type) ||
                CardType.BUZZ_CAROUSEL.name().equalsIgnoreCase(type) ||
                CardType.BUZZ_RETWEET.name().equalsIgnoreCase(type) ||
                CardType.BUZZ_NEWS.name().equalsIgnoreCase(type) ||
                "socialpost".equalsIgnoreCase(type);
    }

    @Override
    public String getKey() {
        // postId is written by setMedia and setId, so set it through either before storing, or
        // every post without an id shares one key.
        return getPrefixedKey(postId);
    }

    /**
     * Writes headline, which getHeadline returns; getTitle reads the separate title field, which
     * setExtra writes.
     */
    public void setTitle(String title) {
        this.headline = title;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getSlug() {
        return slug;
    }

    public boolean isVerified() {
        return ((flags >> VERIFIED_SHIFT) & VERIFIED_MASK) == 1;
    }

    public void setOwner(String link) {
        this.link = link;
    }

    public Long getTotal() {
        return comments;
    }

    public void setState(String category) {
        this.category = category;
    }

    public void setThumb(String group) {
        this.group = group;
    }

    public void setMedia(String postId) {
        this.postId = postId;
    }

    public void setTag(String author) {
        this.author = author;
    }

    public List<MediaItem> getChildren() {
        return children;
    }

    /**
     * Serialization is delegated entirely to StoryJson.storyToMap.
     */
    @Override
    public Map<String, Object> toMap() {
        return StoryJson.storyToMap(this);
    }

    public long getSortKey() {
        // Posts other than NEWS return the stored value as it is, which stays -1 unless something
        // else sets it.
        if (!getType().equalsIgnoreCase(CardType.NEWS.name())) {
            return sortKey;
        }
        // A result cached by an earlier call, so the decoding below runs once per post.
        if (sortKey != -1) {
            return sortKey;
        }
        // Decode the post id (0-9, A-Z, a-z, '~', '_' as 6-bit digits) into a numeric key
        long key = 0x0;
        // A news post needs a post id here, since a null id fails on toCharArray.
        char[] chars = getPostId().toCharArray();
        // Walks the id backward from its last character, six bits per character, so the last
        // character fills the lowest bits. The loop stops before index 0, so the first character
        // adds nothing. For id "xA1", '1' gives 1 and 'A' gives 10, which shifted by 6 is 640, so
        // the key is 641. Characters outside the listed ranges are ORed in with their raw char
        // value.
        for (long i = chars.length - 1, n = 0; i > 0; i--, n += 6) {
            long b64 = chars[(int) i];
            if (b64 >= 0x30 && b64 <= 0x39) {
                b64 = b64 - 0x30;
            } else if (b64 >= 0x41 && b64 <= 0x5A) {
                b64 = b64 - 0x41 + 10;
            } else if (b64 >= 0x61 && b64 <= 0x7A) {
                b64 = b64 - 0x61 + 36;
            } else if (b64 == 0x7E) {
                b64 = 62;
            } else if (b64 == 0x5F) {
                b64 = 63;
            }
            // Past 64 bits the shift distance wraps, because Java uses only the low six bits of a
            // long shift, so very long ids mix digits into the same bits.
            key = key | (b64 << n);
        }

        // Stored here so the next call returns at the cached-value check above.
        sortKey = key;
        return sortKey;
    }

    public ArticlePost getAction() {
        return action;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Reads the five type bits and asks EnumLookupUtils for the card type name; isSocialPost,
     * getSortKey and getPostType all rely on this.
     */
    public String getType() {
        return EnumLookupUtils.nameFromCode((flags >> TYPE_SHIFT) & TYPE_MASK);
    }

    public ContentCategories getExtra() {
        return extra;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Static, so keys can be built from a bare id: getPrefixedKey("abc") gives "vzp-abc", and a
     * null name gives "vzp-null" through string concatenation.
     */
    public static String getPrefixedKey(String name) {
        return "vzp-" + name;
    }

    public void setComments(Long comments) {
        this.comments = comments;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setSources(List<FeedSource> sources) {
        this.sources = sources;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTag() {
        return tag;
    }

    public void setSlug(String sourceName) {
        this.sourceName = sourceName;
    }

    public StoryItem getRelated() {
        return related;
    }

    public void setRating(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getState() {
        return priority;
    }

    /**
     * Falls back to English's code "en" when the language bits give a null or empty name, so
     * callers always get a non-empty code.
     */
    public String getLanguage() {
        int code = (flags >> LANGUAGE_SHIFT) & LANGUAGE_MASK;
        String language = LanguageUtils.nameFromCode(code);
        return TextUtils.isEmpty(language) ? Language.ENGLISH.getCode() : language;
    }

    public long getLikes() {
        return likeCount;
    }

    public Long getCount() {
        return likes;
    }

    public void setRelated(StoryItem related) {
        this.related = related;
    }

    public void setSource(FeedSource source) {
        this.source = source;
    }

    public void setPostSlug(String slug) {
        this.slug = slug;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * Six bits from 20, so the range is 0 to 63.
     */
    public int getRating() {
        return (flags >> RATING_SHIFT) & RATING_MASK;
    }

    public void setExtra(String title) {
        this.title = title;
    }

    public void setAttachments(List<MediaItem> children) {
        this.children = children;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setRank(long rank) {
        this.viewCount = rank;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setThumb(FeedSource thumb) {
        this.thumb = thumb;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public void setViewCount(long rank) {
        this.timestamp = rank;
    }

    public void setArticle(ArticlePost action) {
        this.action = action;
    }

    public void setTagName(String tag) {
        this.tag = tag;
    }

    public String getBadge() {
        return badge;
    }

    public CardMeta getOwner() {
        return owner;
    }

    public AdCache.AdEntry getMedia() {
        return media;
    }

    public void setOwner(CardMeta owner) {
        this.owner = owner;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setSortKey(long sortKey) {
        this.likeCount = sortKey;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public void setBadgeLabel(String badge) {
        this.badge = badge;
    }

    public void setMedia(AdCache.AdEntry media) {
        this.media = media;
    }

    public void setParent(Post parent) {
        this.parent = parent;
    }

    public void setExtras(ContentCategories extra) {
        this.extra = extra;
    }

    public void setVerified(boolean verified) {
    }

    // Callers ask for several values under other names than the fields they are kept in; the
    // StoryV3 key each one is stored under (data.json.StoryJson) is noted.

    /** "i": the story id, which is its url hash. */
    public String getHash() { return postId; }
    public String getId() { return postId; }

    /** "s": the story's link. */
    public String getUrl() { return link; }
    public String getUpdatedAtString() { return link; }

    /** "category". */
    public void setBadge(String category) { this.slug = category; }

    /** "vd": the video length text. */
    public String getDuration() { return author; }

    /** "f": the full text. */
    public String getBody() { return imageUrl; }
    public String getHtmlSummary() { return imageUrl; }
    public String getSummaryHtml() { return imageUrl; }
    /** A story that came in a feed page without its text. */
    public boolean isPartial() { return StringUtils.isBlank(imageUrl); }

    /** "sNid": the summary. */
    public String getSummary() { return subtitle; }

    /** "taL": the topics and tags of the story. */
    public List<FeedSource> getTopics() { return sources; }
    /**
     * Replacing topics also replaces what getSources, getTags, getTagSources and
     * getRecommendedTopics return.
     */
    public void setTopics(List<FeedSource> topics) { this.sources = topics; }
    public List<FeedSource> getTags() { return sources; }
    public List<FeedSource> getTagSources() { return sources; }
    public List<FeedSource> getRecommendedTopics() { return sources; }

    /** "a": the author, kept as thumb. */
    public FeedSource getAuthorItem() { return thumb; }
    public void setAuthorItem(FeedSource author) { this.thumb = author; }
    public boolean hasProfileLink() { return thumb != null && StringUtils.isNotBlank(thumb.getUrl()); }

    /** "so": the source. */
    public FeedSource getSourceItem() { return source; }
    /**
     * source is one field behind five getters (getSource, getSourceItem, getFeedSource,
     * getVideoSource, getPublisher) and three setters.
     */
    public void setSourceItem(FeedSource source) { this.source = source; }
    public FeedSource getFeedSource() { return source; }
    public void setFeedSource(FeedSource source) { this.source = source; }
    public FeedSource getVideoSource() { return source; }
    public FeedSource getPublisher() { return source; }

    /** "acI": the action card meta. */
    public void setOwnerAction(CardMeta owner) { this.owner = owner; }

    /** "mz": the magazine article the story was shared in. */
    public void setAction(ArticlePost action) { this.action = action; }
    public void setArticlePost(ArticlePost action) { this.action = action; }
    public ArticlePost getArticlePost() { return action; }
    public ArticlePost getShareUrl() { return action; }

    /** "scxt": the social context (who shared or posted it). */
    public ContextAuthor getSocialContext() { return languageInfo; }
    public void setSocialContext(ContextAuthor context) { this.languageInfo = context; }
    public void setContextAuthor(ContextAuthor context) { this.languageInfo = context; }

    /** "cmt": the comment or follow event attached to the story. */
    public void setStoryItem(StoryItem item) { this.related = item; }
    public void attachItem(StoryItem item) { this.related = item; }
    public StoryItem getFollowEvent() { return related; }

    /** "vzp": the embedded (retweeted, shared) story, kept as parent. */
    public Post getEmbeddedPost() { return parent; }
    public Post getRetweeted() { return parent; }

    /** "mmL" and "elL". */
    public List<MediaItem> getMediaItems() { return items; }
    /**
     * children is also written by setAttachments and read by getChildren, while items, which
     * getMediaItems reads, is a separate list.
     */
    public void setChildren(List<MediaItem> children) { this.children = children; }

    /** "cta" and "adl". */
    public void setCta(String cta) { this.tag = cta; }
    public void setAdl(String adl) { this.badge = adl; }
    /**
     * badge is written by both setAdl and setBadgeLabel, so any non-blank adl counts as a badge.
     */
    public boolean hasNewsBadge() { return StringUtils.isNotBlank(badge); }

    /**
     * A boxed like count read from likes, which setLikes writes; getLikes instead returns the
     * primitive likeCount.
     */
    public Long getLikesCount() { return getCount(); }
    public Long getCommentCount() { return comments; }
    /** "t": a buzz post's text. */
    public String getText() { return category; }
    /**
     * The text is kept in category, so setState writes the same field and getCategory reads it
     * back.
     */
    public void setText(String text) { this.category = text; }
    public void setId(String id) { this.postId = id; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public long getPublishedTime() { return timestamp; }
    public long getPublishTime() { return timestamp; }
    public String getPostType() { return getType(); }
    /**
     * Featured here means pinned, as set through setPinned.
     */
    public boolean isFeatured() { return pinned; }
    /**
     * Every video post counts as autoplay; there is no separate setting.
     */
    public boolean isAutoplay() { return isVideo(); }
    /**
     * A social post that embeds no other story; a retweet or share holds its embedded post in
     * parent.
     */
    public boolean isNativeBuzz() { return isSocialPost() && parent == null; }
    /**
     * Needs a card meta owner with a non-blank action url, as set through setOwner or
     * setOwnerAction.
     */
    public boolean has360View() { return owner != null && StringUtils.isNotBlank(owner.getActionUrl()); }
    public void setContentCategory(ContentCategories category) { this.extra = category; }
    public AdCache.AdEntry getAdPayload() { return media; }
}
