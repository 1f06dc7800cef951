/*
 * Keeps a feed's ordered URL hashes and the posts loaded so far, and serves them in fixed-size
 * pages. The page count always follows the hash list. Page reads slice the posts list and check
 * that it lines up with the same hash slice before returning it. Top-stories page types skip
 * paging and return every loaded post as page one. New data arrives through appendHashes and
 * appendPelnetoPosts. getCachedPosts reads further posts from the local cache, starting after a
 * given hash. The store key and map form come from the feed properties and FeedConverter.
 */
package com.pelneto.data;

import android.util.Log;

import com.pelneto.couchbase.Couchable;
import com.pelneto.data.converters.FeedConverter;
import com.pelneto.data.converters.PelnetoPostConverter;
import com.pelneto.model.PelnetoPostModel;
import com.pelneto.model.feed.FeedProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A paged feed: hashes lists every item in order, and pelnetoPosts holds the loaded posts in the
 * same order.
 */
public class PelnetoFeed implements Couchable, Cloneable {

    /**
     * Page size used by every slice and count below. It is an instance field, so changing it
     * changes all page math for this feed.
     */
    public int NO_OF_POSTS_FOR_PAGE = 10;
    FeedProperties feedProperties;
    List<String> hashes = new ArrayList<>();
    List<PelnetoPost> pelnetoPosts = new ArrayList<>();
    private String checksum = "";
    private long lastUpdatedTimestamp = 0;

    @Override
    public String getKey() {
        // Requires feedProperties to be set; otherwise this throws NullPointerException.
        return feedProperties.getKey();
    }

    @Override
    public Map<String, Object> toMap() {
        return FeedConverter.toMap(this);
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public List<String> getHashList() {
        return hashes;
    }

    public void setHashList(List<String> hashList) {
        this.hashes = hashList;
    }

    public List<PelnetoPost> getPelnetoPosts() {
        return pelnetoPosts;
    }

    public void setPelnetoPosts(List<PelnetoPost> pelnetoPosts) {
        this.pelnetoPosts = pelnetoPosts;
    }

    public FeedProperties getFeedProperties() {
        return feedProperties;
    }

    public void setFeedProperties(FeedProperties feedProperties) {
        this.feedProperties = feedProperties;
    }

    /**
     * Object.clone is shallow. The copy shares the same hashes and pelnetoPosts lists and the same
     * feedProperties, so appending through one shows in the other.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (Exception e) {
        }
        return clone;
    }


    /**
     * Rounds up. For example, 25 hashes gives 2.5, which becomes 3 pages, and 0 hashes gives 0
     * pages.
     */
    public int getNoOfPages() {
        int size = this.hashes.size();
        double temp = (double) size / NO_OF_POSTS_FOR_PAGE;
        temp = Math.ceil(temp);
        return (int) temp;
    }

    public List<PelnetoPost> getPosts(int page) {

        List<PelnetoPost> posts = null;

        // Throws NullPointerException if feedProperties or its page type is null.
        if (feedProperties.getPageType().equals("geotopstories") || feedProperties.getPageType().equals("editiontopstories")) {
            if (page == 1 && this.pelnetoPosts != null && this.pelnetoPosts.size() > 0) {
                // Returns a copy, so callers cannot change the stored list.
                posts = new ArrayList<>(pelnetoPosts);
            } else {
                posts = null;
            }
        } else {
            // Example with 25 hashes and 15 loaded posts: page 2 slices posts 10 to 15, and page 3
            // returns null because 15 is not greater than 20.
            if (isPostsAvilable(page)) {
                int start = NO_OF_POSTS_FOR_PAGE * (page - 1);
                int end = NO_OF_POSTS_FOR_PAGE * (page);
                posts = new ArrayList<>(this.pelnetoPosts.subList(start, Math.min(this.pelnetoPosts.size(), end)));

                // Only the first post of the slice is checked against the first hash of the same
                // page. Any mismatch discards the whole page.
                if(!isHashesAndPostsSame(posts, getHashes(page))) {
                    posts = null;
                }
            }
        }

        return posts;
    }

    /**
     * Example with 25 hashes: page 3 gives start 20 and end 30, clipped to 25, so 5 hashes. Pages
     * outside 1 to 3 return null.
     */
    public List<String> getHashes(int page) {
        List<String> hashes = null;
        if (isHashesAvilable(page)) {
            int start = NO_OF_POSTS_FOR_PAGE * (page - 1);
            int end = NO_OF_POSTS_FOR_PAGE * (page);
            hashes = new ArrayList<>(this.hashes.subList(start, Math.min(this.hashes.size(), end)));
        }
        return hashes;
    }

    /**
     * True only for pages 1 through getNoOfPages() whose start index lies inside the hash list.
     */
    public boolean isHashesAvilable(int page) {
        boolean status = true;
        status = page >= 1;
        status = status && page <= getNoOfPages();
        status = status && hashes.size() > (NO_OF_POSTS_FOR_PAGE * (page - 1));
        return status;
    }

    /**
     * The page limit comes from the hash count, and the start index must also fall inside the
     * loaded posts.
     */
    public boolean isPostsAvilable(int page) {
        boolean status = true;
        status = page >= 1;
        status = status && page <= getNoOfPages();
        status = status && pelnetoPosts.size() > (NO_OF_POSTS_FOR_PAGE * (page - 1));
        return status;
    }

    /**
     * Returns false if either list is null or empty; otherwise it compares only the first hash
     * with the first post's URL hash.
     */
    public boolean isHashesAndPostsSame(List<PelnetoPost> posts, List<String> hashes){

        boolean status = false;

        if(hashes != null && posts != null && !hashes.isEmpty() && !posts.isEmpty()){
            String hash = hashes.get(0);
            PelnetoPost vp = posts.get(0);
            if(hash.equals(vp.getUrlHash())){
                status = true;
            }
        }

        return status;
    }

    /**
     * Prints both hash lists to standard output. When no list exists yet, it adopts the caller's
     * list itself, so later appends also change that list.
     */
    public void appendPelnetoPosts(List<PelnetoPost> posts) {
        System.out.println(PelnetoPostConverter.getHashes(posts));
        System.out.println(PelnetoPostConverter.getHashes(this.pelnetoPosts));
        if (this.pelnetoPosts == null) {
            this.pelnetoPosts = posts;
        }else {
            this.pelnetoPosts.addAll(posts);
        }
    }

    /**
     * Same rule as appendPelnetoPosts: a null field adopts the passed list rather than copying it.
     */
    public void appendHashes(List<String> hashes) {
        if (this.hashes == null)
            this.hashes = hashes;
        else
            this.hashes.addAll(hashes);
    }

    /**
     * Judged by hashes only; a feed with hashes but no loaded posts is not empty.
     */
    public boolean isEmpty() {
        return hashes == null || hashes.isEmpty();
    }

    public PelnetoPost getFirstPost(int page) {
        return getNthPost(page, 0);
    }

    /**
     * Goes through getPosts, so a page that fails its range or hash check yields null.
     */
    public PelnetoPost getLastPost(int page) {
        List<PelnetoPost> pelnetoPosts = getPosts(page);
        return (pelnetoPosts != null && !pelnetoPosts.isEmpty()) ? pelnetoPosts.get(pelnetoPosts.size() - 1) : null;
    }

    /**
     * index is zero-based within the page. It returns null when the page is unavailable or shorter
     * than index + 1.
     */
    public PelnetoPost getNthPost(int page, int index) {
        List<PelnetoPost> pelnetoPosts = getPosts(page);
        return (pelnetoPosts != null && pelnetoPosts.size() > index) ? pelnetoPosts.get(index) : null;
    }

    /**
     * Scans the hashes after the given one, loading each from cache and skipping misses, until
     * limit posts are collected. If the hash is absent, indexOf gives -1, so the scan starts at
     * index 0. A limit of 0 returns an empty list.
     */
    public List<PelnetoPost> getCachedPosts(String hash, int limit) {
        int index = getHashList().indexOf(hash);
        index = index + 1;
        List<PelnetoPost> posts = new ArrayList<PelnetoPost>();
        PelnetoPostModel model = new PelnetoPostModel();
        for (int i = index; i < getHashList().size(); i++) {
            if(posts.size() >= limit) break;
            String url_hash = getHashList().get(i);
            long start = System.currentTimeMillis();
            Log.d("FEED UPDATES", "LOADING VEOOZPOST FORM CACHE FOR "+url_hash+ " :: "+getHashList().indexOf(url_hash));
            PelnetoPost post = model.getDataFromCache(url_hash);
            Log.d("FEED UPDATES", "DONE GETTING VEOOZPOST FORM CACHE FOR "+url_hash+ " :: "+getHashList().indexOf(url_hash) + " in "+(System.currentTimeMillis() - start));
            if(post != null) {
                posts.add(post);
            }
        }
        return posts;
    }
}
