/*
 * Tracks a paged follow or tile list. The Paginator holds every id and serves pages of them,
 * loaded profiles are appended page by page, and isComplete compares the two counts. Several
 * getters are aliases of one another.
 */
package com.pelneto.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A follow list or tile list being loaded: all its user ids (paged by a Paginator), the profiles
 * loaded so far, the ids the signed-in user follows among them and, for tiles, their names.
 */
public class FeedResult
{
    private final Paginator ids = new Paginator();
    private List<UserProfile> profiles = new ArrayList<>();
    private List<String> followedIds = new ArrayList<>();
    private List<String> tileNames = new ArrayList<>();

    public List<String> getIds() { return ids.getIds(); }
    /**
     * A null list is stored as an empty one.
     */
    public void setIds(List<String> userIds) { ids.setIds(userIds != null ? userIds : new ArrayList<String>()); }
    /** All the user ids, from which the next pages are loaded. */
    public List<String> getCursor() { return ids.getIds(); }

    /** The ids of a page (1-based), or null past the last page. */
    public List<String> getPageIds(int pageNo) { return ids.getPageIds(pageNo); }
    public List<String> getIds(int pageNo) { return getPageIds(pageNo); }
    public List<String> getPage(int pageNo) { return getPageIds(pageNo); }
    public List<String> getUsersForPage(int pageNo) { return getPageIds(pageNo); }

    public List<UserProfile> getProfiles() { return profiles; }
    /**
     * A null list becomes empty, so getProfiles and isComplete can use it without a check.
     */
    public void setProfiles(List<UserProfile> list) { this.profiles = list != null ? list : new ArrayList<UserProfile>(); }
    public List<UserProfile> getItems() { return profiles; }
    public List<UserProfile> getUsers() { return profiles; }

    /** Adds the profiles of the next page. */
    public void addItems(List<UserProfile> more)
    {
        // Profiles are appended as given, with no check for duplicates, so a page added twice
        // counts twice.
        if (more != null) profiles.addAll(more);
    }

    public List<String> getFollowedIds() { return followedIds; }
    public void setFollowedIds(List<String> list) { this.followedIds = list != null ? list : new ArrayList<String>(); }
    public void setFollowingIds(List<String> list) { setFollowedIds(list); }

    public List<String> getTileNames() { return tileNames; }
    public void setTileNames(List<String> names) { this.tileNames = names; }

    /** True once a profile is loaded for every id. */
    public boolean isComplete() { return profiles.size() >= getIds().size(); }

    /**
     * Empty only when there are no ids and no profiles. By contrast, isComplete counts 20 profiles
     * against 20 ids as done, and is true at once when there are no ids.
     */
    public boolean isEmpty() { return ids.isEmpty() && profiles.isEmpty(); }
}
