/*
 * Carries the social context of one story and stores it as a document whose key combines feed type
 * and post id, so each story in each feed gets its own copy. Fields are filled through setters,
 * and conversion to the stored map is left to ItemJsonMapper. The magazine and sharer getters are
 * aliases over the same fields.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.ItemJsonMapper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The social context of a story ("scxt"): the magazine it was shared in and the user who shared
 * it, with the keys of data.json.ItemJsonMapper. It is stored per story and feed, like
 * ArticlePost.
 */
public class ContextAuthor implements Couchable
{
    /**
     * Also returned by getMagazineId.
     */
    private String id;
    /**
     * Lists start empty rather than null, so readers may iterate them before anything is set.
     */
    private List<FeedSource> tags = new ArrayList<>();
    private List<UserProfile> mdgs = new ArrayList<>();
    private List<MediaItem> photos = new ArrayList<>();
    /**
     * Also returned by getMagazineName.
     */
    private String name;
    private String authorName;
    /**
     * Also serves as the author id returned by getAuthorId.
     */
    private String vuid;
    private String description;
    private String webUrl;
    /**
     * Counts default to 0 when never set.
     */
    private long followerCount;
    private long storyCount;
    private long likeCount;
    /**
     * Also returned by getImageUrl.
     */
    private String authorImage;
    private String coverImage;
    private String nid;
    private String postId;
    private String feedType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public List<FeedSource> getTags() { return tags; }
    public void setTags(List<FeedSource> tags) { this.tags = tags; }
    public List<UserProfile> getMdgs() { return mdgs; }
    public void setMdgs(List<UserProfile> mdgs) { this.mdgs = mdgs; }
    public List<MediaItem> getPhotos() { return photos; }
    public void setPhotos(List<MediaItem> photos) { this.photos = photos; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAuthorName() { return authorName; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public String getVuid() { return vuid; }
    public void setVuid(String vuid) { this.vuid = vuid; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getWebUrl() { return webUrl; }
    public void setWebUrl(String webUrl) { this.webUrl = webUrl; }
    public long getFollowerCount() { return followerCount; }
    public void setFollowerCount(long followerCount) { this.followerCount = followerCount; }
    public long getStoryCount() { return storyCount; }
    public void setStoryCount(long storyCount) { this.storyCount = storyCount; }
    public long getLikeCount() { return likeCount; }
    public void setLikeCount(long likeCount) { this.likeCount = likeCount; }
    public String getAuthorImage() { return authorImage; }
    public void setAuthorImage(String authorImage) { this.authorImage = authorImage; }
    public String getCoverImage() { return coverImage; }
    public void setCoverImage(String coverImage) { this.coverImage = coverImage; }
    public String getNid() { return nid; }
    public void setNid(String nid) { this.nid = nid; }
    public String getPostId() { return postId; }
    public void setPostId(String postId) { this.postId = postId; }
    public String getFeedType() { return feedType; }
    public void setFeedType(String feedType) { this.feedType = feedType; }

    /** The magazine ("id", "n") and the user who shared in it ("vuid", "aimg"). */
    public String getMagazineId() { return id; }
    public String getMagazineName() { return name; }
    public String getAuthorId() { return vuid; }
    public String getImageUrl() { return authorImage; }
    /**
     * Same effect as setFeedType: only the feed type part of the key changes.
     */
    public void setParam(String feedType) { this.feedType = feedType; }

    /**
     * Example: feed type "home" and post id "p1" give "scxt-home-p1"; an unset part appears as
     * "null", since string concatenation writes null that way.
     */
    @Override
    public String getKey() { return "scxt-" + feedType + "-" + postId; }

    /**
     * The map is built by ItemJsonMapper, so stored keys follow that mapper, not these field
     * names.
     */
    @Override
    public Map<String, Object> toMap() { return ItemJsonMapper.toMap(this); }
}
