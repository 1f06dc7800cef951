/*
 * Keeps a feed's ordered id set alongside a map from id to item, with items keyed by their name,
 * and stores the pair as a Couchable under a key from FeedCacheUtil. Adds go to each collection
 * independently, while removeId and removePost drop the id from both, so the set and the map can
 * hold different ids. NEWEST_FIRST orders items by reviewed time, latest first.
 */
package com.pelneto.data;

import android.text.TextUtils;

import com.pelneto.feed.FeedCacheUtil;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.ArticleConverter;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Couchable holder of an ordered id set and an id-to-item map. Both collections are created lazily
 * and can be null until something is added.
 */
public class PostCollection implements Couchable {
    private LinkedHashSet<String> ids;
    private LinkedHashMap<String, JarItem> posts;
    private long version;
    public static final Comparator<JarItem> NEWEST_FIRST = new TimeComparator(false);
    /**
     * COMPARATOR is the same instance as NEWEST_FIRST, so either name sorts newest first.
     */
    public static final Comparator<JarItem> COMPARATOR = NEWEST_FIRST;
    private String owner;

    public LinkedHashSet<String> getIds() {
        return ids;
    }

    public LinkedHashMap<String, JarItem> getPosts() {
        return posts;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    public long getVersion() {
        return version;
    }

    private static class TimeComparator implements Comparator<JarItem> {
        private boolean ascending;

        public TimeComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(JarItem lhs, JarItem rhs) {
            Long left = new Long(lhs.getReviewedTime());
            Long right = new Long(rhs.getReviewedTime());

            // Descending order swaps the operands: reviewed times 5 and 9 compare as 9 against 5,
            // a positive result, so 9 sorts before 5.
            return ascending ? (left.compareTo(right)) : right.compareTo(left);
        }
    }

    @Override
    public String getKey() {
        return FeedCacheUtil.cacheKey();
    }

    @Override
    public Map<String, Object> toMap() {
        return ArticleConverter.toStateMap(this);
    }

    public void setIds(LinkedHashSet<String> ids) {
        this.ids = ids;
    }

    /** The ids in their order; a repeated id is kept once. */
    public void setIds(List<String> ids) {
        this.ids = ids != null ? new LinkedHashSet<>(ids) : null;
    }

    public void addPosts(List<JarItem> posts) {
        if (ListUtils.isEmpty(posts)) return;
        if (this.posts == null) this.posts = new LinkedHashMap<>();

        for (JarItem post : posts) {
            if (post == null) continue;
            // Keyed by name, so a later item whose name is already present replaces the value but
            // keeps the first one's place in iteration order.
            this.posts.put(post.getName(), post);
        }
    }

    public List<JarItem> getPostList() {
        // Returns a copy, so callers may sort it; the result is null rather than an empty list
        // when there are no items.
        return posts != null && !posts.isEmpty() ? new ArrayList<>(this.posts.values()) : null;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void addIds(List<String> ids) {
        if (ListUtils.isEmpty(ids)) return;
        if (this.ids == null) this.ids = new LinkedHashSet<>();
        // A set keeps the first position of each id, so adding an id again does not move it.
        this.ids.addAll(ids);
    }

    public void removeIds(List<String> ids) {
        if (ListUtils.isEmpty(ids)) return;
        for (String id : ids) {
            this.removeId(id);
        }
    }

    public void removeId(String id) {
        if (StringUtils.isBlank(id)) return;
        if (this.ids != null) this.ids.remove(id);
        if (this.posts != null) this.posts.remove(id);
    }

    public void addId(String id) {
        if (TextUtils.isEmpty(id)) return;
        // Wraps the id so it goes through the same lazy creation as addIds.
        addIds(Arrays.asList(id));
    }

    public void addPost(JarItem post) {
        if (post == null) return;
        addPosts(Arrays.asList(post));
    }

    public void removePost(JarItem post) {
        if (post == null) return;
        removeId(post.getName());
    }

    /** The ids of the articles already read, kept while the collection is loaded. */
    private List<String> readIds;

    public List<String> getReadIds() { return readIds; }
    public void setReadIds(List<String> readIds) { this.readIds = readIds; }

    /** Replaces the items with these (see addPosts). */
    public void setPosts(List<JarItem> items) {
        // A fresh map drops every earlier item even when items is empty or null, which leaves an
        // empty map instead of null.
        this.posts = new LinkedHashMap<>();
        addPosts(items);
    }

    /** Takes in the ids of articles changed elsewhere; their items are replaced when fetched. */

}
