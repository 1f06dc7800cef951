/*
 * A mutable profile record that reaches the store and the wire through toMap, which delegates to
 * ItemConverter, and through getKey, which prefixes the id. Lists start empty, so callers can add
 * to them before any setter runs, but a setter can replace a list with any value, null included.
 * Many getters and setters are aliases, so writing through one name changes what every other name
 * over that field returns. A change to a field's meaning therefore touches all its aliases.
 * Privacy is stored inverted relative to setPublic, and the counts set through int setters widen
 * into long fields.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.ItemConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A user's profile: name, picture, cover image, counts, privacy flags and the id lists of the
 * users it follows, that follow it, that it blocked and that its friends follow. Its wire and
 * store form is data.json.ItemConverter's short keys. Callers ask for several of these values
 * under other names (user id, handle, avatar, thumb, subtitle ...): those read the same field.
 */
public class UserProfile implements Couchable
{
    /**
     * True means private; isPrivate returns it as is, while setPublic stores the negation of its
     * argument.
     */
    private boolean privateProfile;
    /**
     * Also serves as the handle and as the base of the store key and of the follower and following
     * cache keys, so changing it moves all three.
     */
    private String id;
    /**
     * Backs the Pelneto id and the source, social mapping and provider getters; both setVideoId
     * and setVideoUserId write it.
     */
    private String videoId;
    private String description;
    private String name;
    /**
     * The picture location returned by all seven image and avatar getters, getProfileUrl among
     * them.
     */
    private String path;
    private String coverImageUrl;
    private String coverImageHash;
    private int coverImageHeight;
    private int coverImageWidth;
    /**
     * Read by getFollowCount and getFollowersCount, and written by setFollowCount and
     * setFollowerCount.
     */
    private long followCount;
    /**
     * hasStories and hasPublished both test for a value above zero, so a count of 0 or less reads
     * as no stories.
     */
    private long postCount;
    private long followingCount;
    /**
     * Written by setTotalFollowers and setFbFriendCount alike.
     */
    private long totalFollowers;
    private boolean verified;
    private boolean admin;
    private boolean suspended;
    private boolean postAllowed;
    private boolean allowMessages;
    private boolean inviteFollowOnly;
    private long followLastTime;
    private long followOnlyLastTime;
    private long followedByLastTime;
    private long blockedLastTime;
    /**
     * Initialized empty, so the getters return a list rather than null until a setter replaces it.
     */
    private List<String> followers = new ArrayList<>();
    /**
     * Behind getFollowing and its four aliases, getIds among them; setFollowing, setFollowingIds
     * and setFollowedAuthorIds all replace it.
     */
    private List<String> following = new ArrayList<>();
    private List<String> blockedBy = new ArrayList<>();
    /**
     * Read as both the blocked ids and the hidden ids; blockedBy is a separate list with no alias.
     */
    private List<String> blocked = new ArrayList<>();
    /**
     * Returned by getDiscoverIds.
     */
    private List<String> followedByFriends = new ArrayList<>();
    /**
     * Each of these times has alias setters: setUpdatedTime, setSyncedTime (read back by
     * getLastSynced), setCachedTime and setFetchedAt, and setPublishedTime.
     */
    private long updatedAt;
    private long syncedAt;
    private long cachedAt;
    private long publishedAt;
    private int likesCount;
    private int likersCount;
    private List<String> likedIds = new ArrayList<>();
    private List<String> likerIds = new ArrayList<>();
    private String type;
    private String extra;
    private int rank;
    private int level;
    private int score;
    private UUID uuid;
    private boolean selected;
    private boolean termsAccepted;
    private String shareUrl;
    private List<String> tags = new ArrayList<>();
    private String cursor;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCoverImageUrl() { return coverImageUrl; }
    public void setCoverImageUrl(String coverImageUrl) { this.coverImageUrl = coverImageUrl; }
    public String getCoverImageHash() { return coverImageHash; }
    public void setCoverImageHash(String coverImageHash) { this.coverImageHash = coverImageHash; }
    public int getCoverImageHeight() { return coverImageHeight; }
    public void setCoverImageHeight(int coverImageHeight) { this.coverImageHeight = coverImageHeight; }
    public int getCoverImageWidth() { return coverImageWidth; }
    public void setCoverImageWidth(int coverImageWidth) { this.coverImageWidth = coverImageWidth; }
    public long getFollowCount() { return followCount; }
    public void setFollowCount(long followCount) { this.followCount = followCount; }
    public long getPostCount() { return postCount; }
    public void setPostCount(long postCount) { this.postCount = postCount; }
    public long getFollowingCount() { return followingCount; }
    public void setFollowingCount(long followingCount) { this.followingCount = followingCount; }
    public long getTotalFollowers() { return totalFollowers; }
    public void setTotalFollowers(long totalFollowers) { this.totalFollowers = totalFollowers; }
    public boolean isVerified() { return verified; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public boolean isSuspended() { return suspended; }
    public void setSuspended(boolean suspended) { this.suspended = suspended; }
    public boolean isPostAllowed() { return postAllowed; }
    public void setPostAllowed(boolean postAllowed) { this.postAllowed = postAllowed; }
    public boolean isAllowMessages() { return allowMessages; }
    public void setAllowMessages(boolean allowMessages) { this.allowMessages = allowMessages; }
    public boolean isInviteFollowOnly() { return inviteFollowOnly; }
    public void setInviteFollowOnly(boolean inviteFollowOnly) { this.inviteFollowOnly = inviteFollowOnly; }
    public long getFollowLastTime() { return followLastTime; }
    public void setFollowLastTime(long followLastTime) { this.followLastTime = followLastTime; }
    public long getFollowOnlyLastTime() { return followOnlyLastTime; }
    public void setFollowOnlyLastTime(long followOnlyLastTime) { this.followOnlyLastTime = followOnlyLastTime; }
    public long getFollowedByLastTime() { return followedByLastTime; }
    public void setFollowedByLastTime(long followedByLastTime) { this.followedByLastTime = followedByLastTime; }
    public long getBlockedLastTime() { return blockedLastTime; }
    public void setBlockedLastTime(long blockedLastTime) { this.blockedLastTime = blockedLastTime; }
    public List<String> getFollowers() { return followers; }
    public void setFollowers(List<String> followers) { this.followers = followers; }
    public List<String> getFollowing() { return following; }
    public void setFollowing(List<String> following) { this.following = following; }
    public List<String> getBlockedBy() { return blockedBy; }
    public void setBlockedBy(List<String> blockedBy) { this.blockedBy = blockedBy; }
    public List<String> getBlocked() { return blocked; }
    public void setBlocked(List<String> blocked) { this.blocked = blocked; }
    public List<String> getFollowedByFriends() { return followedByFriends; }
    public void setFollowedByFriends(List<String> followedByFriends) { this.followedByFriends = followedByFriends; }
    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
    public long getSyncedAt() { return syncedAt; }
    public void setSyncedAt(long syncedAt) { this.syncedAt = syncedAt; }
    public long getCachedAt() { return cachedAt; }
    public void setCachedAt(long cachedAt) { this.cachedAt = cachedAt; }
    public long getPublishedAt() { return publishedAt; }
    public void setPublishedAt(long publishedAt) { this.publishedAt = publishedAt; }
    public int getLikesCount() { return likesCount; }
    public void setLikesCount(int likesCount) { this.likesCount = likesCount; }
    public int getLikersCount() { return likersCount; }
    public void setLikersCount(int likersCount) { this.likersCount = likersCount; }
    public List<String> getLikedIds() { return likedIds; }
    public void setLikedIds(List<String> likedIds) { this.likedIds = likedIds; }
    public List<String> getLikerIds() { return likerIds; }
    public void setLikerIds(List<String> likerIds) { this.likerIds = likerIds; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public UUID getUuid() { return uuid; }
    public void setUuid(UUID uuid) { this.uuid = uuid; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isTermsAccepted() { return termsAccepted; }
    public void setTermsAccepted(boolean termsAccepted) { this.termsAccepted = termsAccepted; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public String getCursor() { return cursor; }
    public void setCursor(String cursor) { this.cursor = cursor; }

    public boolean isPrivate() { return privateProfile; }
    public void setPrivate(boolean privateProfile) { this.privateProfile = privateProfile; }
    /**
     * Stores the opposite of its argument, so setPublic(true) leaves isPrivate false.
     */
    public void setPublic(boolean isPublic) { this.privateProfile = !isPublic; }

    // The id is the user's handle.
    public String getUserId() { return id; }
    /**
     * These return the same string as getUserId, so the handle, username and profile id can never
     * differ from the store key's base.
     */
    public String getProfileId() { return id; }
    public String getHandle() { return id; }
    public String getUsername() { return id; }

    /**
     * The display name is name, while getUsername above returns id.
     */
    public String getDisplayName() { return name; }

    // "p": the profile picture.
    public String getImageUrl() { return path; }
    /**
     * getProfileUrl returns the picture, not a link to a profile page.
     */
    public String getProfileImageUrl() { return path; }
    public String getProfileUrl() { return path; }
    public String getAvatar() { return path; }
    public String getAvatarUrl() { return path; }
    public String getThumbUrl() { return path; }
    public String getPictureUrl() { return path; }

    /**
     * Subtitle and category both read description, so one setDescription changes what both show.
     */
    public String getSubtitle() { return description; }
    public String getCategory() { return description; }

    // "vid": the account's Pelneto id (the sign-in replies' aVUId, the session's "vuid"), the
    // handle the user picks and the profile shows as @id.
    public void setVideoUserId(String videoUserId) { this.videoId = videoUserId; }
    /**
     * Every alias here returns videoId unchanged; none looks up a source or a provider by it.
     */
    public String getPelnetoId() { return videoId; }
    public String getSource() { return videoId; }
    public String getSocialMapping() { return videoId; }
    public String getProvider() { return videoId; }

    public List<String> getFollowingIds() { return following; }
    public List<String> getFollowingUserIds() { return following; }
    public List<String> getFollowedIds() { return following; }
    public List<String> getIds() { return following; }
    /**
     * Either setter replaces the whole following list and keeps the given list object itself, so
     * later edits to that list show through every following getter.
     */
    public void setFollowingIds(List<String> ids) { this.following = ids; }
    public void setFollowedAuthorIds(List<String> ids) { this.following = ids; }
    public List<String> getFollowerIds() { return followers; }
    public void setFollowerIds(List<String> ids) { this.followers = ids; }
    /**
     * Blocked and hidden are the same list.
     */
    public List<String> getBlockedIds() { return blocked; }
    public List<String> getHiddenIds() { return blocked; }
    public List<String> getDiscoverIds() { return followedByFriends; }

    /**
     * The timestamp names pair differently from the field names: followers goes with
     * followLastTime, following with followOnlyLastTime, discover with followedByLastTime and
     * hidden with blockedLastTime.
     */
    public long getFollowersTimestamp() { return followLastTime; }
    public long getFollowingTimestamp() { return followOnlyLastTime; }
    public long getDiscoverTimestamp() { return followedByLastTime; }
    public long getHiddenTimestamp() { return blockedLastTime; }

    public long getFollowersCount() { return followCount; }
    /**
     * Takes an int and widens it into the long field, which getFollowersCount then returns as a
     * long.
     */
    public void setFollowerCount(int count) { this.followCount = count; }
    public long getStoriesCount() { return postCount; }
    /**
     * Writes totalFollowers, the same field that setTotalFollowers sets.
     */
    public void setFbFriendCount(int count) { this.totalFollowers = count; }
    public boolean hasStories() { return postCount > 0; }
    public boolean hasPublished() { return postCount > 0; }
    /**
     * Official means verified; no separate flag exists.
     */
    public boolean isOfficial() { return verified; }

    public void setUpdatedTime(long time) { this.updatedAt = time; }
    public void setSyncedTime(long time) { this.syncedAt = time; }
    public long getLastSynced() { return syncedAt; }
    public void setCachedTime(long time) { this.cachedAt = time; }
    public void setFetchedAt(long time) { this.cachedAt = time; }
    public void setPublishedTime(long time) { this.publishedAt = time; }

    /** Cache keys of this user's follower and following lists. */
    public String getFollowersKey() { return id + "-followers"; }
    /**
     * For example, the id "u1" gives "u1-followers" and "u1-following"; a null id gives
     * "null-followers" through string concatenation.
     */
    public String getFollowingKey() { return id + "-following"; }

    /** The store key of a user's profile. */
    public static String buildKey(String userId) { return "up-" + userId; }

    /**
     * Built from id, so buildKey("u1") and a profile whose id is "u1" both give "up-u1"; a null id
     * gives "up-null".
     */
    @Override
    public String getKey() { return buildKey(id); }

    /**
     * The map form uses ItemConverter's short keys; this class keeps no key names of its own.
     */
    @Override
    public Map<String, Object> toMap() { return ItemConverter.toMap(this); }
}
