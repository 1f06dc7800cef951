/*
 * Holds the metadata of one content item (ids, provider, locale, texts, media and share URLs,
 * counts, tags, rank and state flags) as plain fields with getters and setters. It is also used as
 * the signed-in user's record, where alias accessors further down read and write the same fields
 * under user-facing names. Setters store what they are given and getters return it unchanged, and
 * the lists from setTags or setFollowedTopics are kept by reference. The fields are
 * package-private, so code in com.pelneto.data can set them directly without the setters.
 */
package com.pelneto.data;

import java.util.List;

public class ArticleMeta {
    String contentId;
    String provider;
    /**
     * Also returned by getUserId, getId, getProfileId and getUserName, so those four always give
     * the same value.
     */
    String channel;
    String locale;
    String slug;
    String headline;
    String body;
    String videoUrl;
    String thumbnailUrl;
    String posterUrl;
    String shareUrl;
    int viewCount = 0;
    List<String> tags;
    long timestamp = 0;
    /**
     * Rank and sortOrder are separate ints, both 0 until their setters are called.
     */
    int rank;

    int sortOrder;

    String authorName;
    String authorImage;

    String publisher;

    /**
     * Bit field read by isFlagSet; getFlags and setFlags pass the whole int through unchanged.
     */
    int flags;

    String categoryName;

    boolean open = false;
    boolean ready = false;
    boolean blocked = false;
    boolean premium;
    boolean shared = false;
    /**
     * Shift and mask used by isFlagSet; with 0 and 1 it tests the lowest bit of flags. They are
     * static, so changing them would affect every instance at once.
     */
    private static int flagMask = 1;
    private static int flagShift = 0;
    boolean live = false;

    public boolean isFlagSet() {
        // Shift binds tighter than &, so this is (flags >> flagShift) & flagMask. Example: flags 5
        // (binary 101) gives 1, so true; flags 4 (binary 100) gives 0, so false.
        return (flags >> flagShift & flagMask) == 1;
    }

    public boolean featuredFlag = false;

    public boolean isShared() {
        return shared;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isReady() {
        return ready;
    }

    public String getAuthorImage() {
        return this.authorImage;
    }

    public String getBody() {
        return body;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getProvider() {
        return provider;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getFlags() {
        return flags;
    }

    public String getSlug() {
        return slug;
    }

    public String getChannel() {
        return channel;
    }

    public String getHeadline() {
        return headline;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isFacebook() {
        // The literal is the receiver, so a null provider gives false instead of throwing, and the
        // match ignores case, so "FB" and "fb" both count.
        return "fb".equalsIgnoreCase(provider);
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isPhotoProvider() {
        // Same case-insensitive, null-tolerant test as isFacebook, against a different provider
        // code.
        return "ph".equalsIgnoreCase(provider);
    }

    public boolean isLive() {
        return live;
    }

    public void setAuthorImage(String authorImage) {
        this.authorImage = authorImage;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getRank() {
        return rank;
    }

    public String getContentId() {
        return contentId;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    // As the signed-in user (SessionManager.getUser, parsed by data.json.SessionParser) this
    // holder keeps the user's values in its article fields; callers ask for them under these
    // names.

    /** The user id ("i"), kept as channel. */
    public String getUserId() { return channel; }
    /**
     * All four user aliases return channel, so a single setChannel call changes every one of them.
     */
    public String getId() { return channel; }
    public String getProfileId() { return channel; }
    public String getUserName() { return channel; }

    /** The network id and auth token of the session ("nid"), kept as contentId. */
    public String getNetworkId() { return contentId; }
    /**
     * The network id and the auth token are one stored value, and neither has its own field.
     */
    public String getAuthToken() { return contentId; }

    /** Display name ("n"), email ("em"), cover image ("cimgurl"). */
    public void setDisplayName(String name) { this.shareUrl = name; }
    /**
     * After setDisplayName, getShareUrl returns the name, and after setAuthorEmail, getPosterUrl
     * returns the email, so article values and user values in one instance overwrite each other.
     */
    public void setAuthorEmail(String email) { this.posterUrl = email; }
    public String getCoverImageUrl() { return thumbnailUrl; }

    /** Gender ("g"), date of birth ("dob"), extra note ("pv2"). */
    public String getGenderCode() { return categoryName; }
    /**
     * The date of birth is read from headline and the extra note from body, so they are set with
     * setHeadline and setBody.
     */
    public String getDateOfBirth() { return headline; }
    public String getProvider2() { return body; }

    /** The topics the user follows ("ftL"); tags hold the user's delegates ("dlgs"). */
    private List<String> followedTopics;

    /**
     * Null until setFollowedTopics is called; the list is stored by reference, not copied.
     */
    public List<String> getFollowedTopics() { return followedTopics; }
    public void setFollowedTopics(List<String> topics) { this.followedTopics = topics; }

    /**
     * Each user flag reads one article flag: verified is ready, admin is premium, notifications is
     * open and magazines is shared, so setReady, setPremium, setOpen and setShared change these
     * answers.
     */
    public boolean isVerified() { return ready; }
    public boolean isAdmin() { return premium; }
    public boolean isNotificationsEnabled() { return open; }
    public boolean isMagazinesEnabled() { return shared; }
    public boolean isAuthorSubscribed() { return live; }
    /**
     * The only user flag with its own setter; it writes live, so isLive changes along with it.
     */
    public void setAuthorSubscribed(boolean subscribed) { this.live = subscribed; }
}
