/*
 * Holds one feed's list of story ids and the posts loaded so far, and serves them in fixed-size,
 * 1-based pages. Page counts come from the id list, so getPostPage answers only for pages that the
 * ids reach and that posts already fill. loadPosts instead fetches the stories after a given id
 * through StoryRepository. The FeedRequest supplies the store key and the feed type, and a
 * "favourite" type makes both getPosts and loadPosts pass every post through setVerified(true).
 */
package com.pelneto.data;

import android.text.TextUtils;
import android.util.Log;

import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.FeedRequest;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.SettingsConverter;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Couchable page of feed ids and loaded posts. Paging is 1-based with pageSize items per page,
 * default 30.
 */
public class PostPage implements Couchable, Cloneable {

    List<String> ids = new ArrayList<>();
    List<Post> posts = new ArrayList<>();
    private boolean loaded = false;
    /** Set while the page's stories come from the store rather than the backend; not stored. */
    private transient boolean fromCache = false;
    private boolean enabled = true;
    private String cursor = "";
    private String nextCursor = "";
    private String labelText = "";
    private String title = "";
    private String label = "";
    private int pageNumber = 0;
    private int totalPages = 0;
    private long totalCount = 0L;


    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy, so ids, posts and request are shared with the clone.
            return super.clone();
        } catch (Exception ex) {
            return null;
        }
    }

    public String getCursor() {
        return cursor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<String> getIds() {
        return ids;
    }

    @Override
    public String getKey() {
        // A request must be set beforehand, since the key comes wholly from it.
        return request.buildCacheKey();
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public int getPageCount() {
        // Rounds up: 65 ids at pageSize 30 give ceil(2.17) = 3 pages. This assumes ids is non-null
        // and pageSize is positive.
        return (int) Math.ceil((double) ids.size() / pageSize);
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getIdCount() {
        // Returning -1 tells a missing id list apart from an empty one.
        if (ids == null) return -1;
        return ids.size();
    }

    public List<Post> getPosts() {
        // Returns the stored list itself, marked in place, not a copy.
        if ((request != null) && (request.getType() != null) && (request.getType().equalsIgnoreCase("favourite"))) {
            return markFavourites(posts);
        }
        return posts;
    }

    public boolean isEmpty() {
        if (ListUtils.isEmpty(ids)) return true;
        return false;
    }


    @Override
    public Map<String, Object> toMap() {
        return SettingsConverter.toMap(this);
    }

    public void resetPageNumber() {
        // Zeroes totalPages, the field that setPageNumber writes; pageNumber stays as it is.
        this.totalPages = 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    private List<Post> markFavourites(List<Post> posts) {
        if (ListUtils.isEmpty(posts)) return posts;
        for (Post post: posts
             ) {
            post.setVerified(true);
        }
        return posts;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void appendPosts(List<Post> posts) {
        if (this.posts==null) {
            // The caller's list is adopted as it is when there is none, so later appends also
            // change that list.
            this.posts = posts;
        } else {
            this.posts.addAll(posts);
        }

    }

    public int pageSize = 30;
    FeedRequest request;


    public String getLabelText() {
        return labelText;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPageNumber(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setPageSize(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setRequest(FeedRequest request) {
        this.request = request;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }


    public List<String> getIdPage(int page) {
        List<String> idPage = null;
        if (hasIdPage(page)) {
            // Page 3 at size 30 covers indexes 60 up to 90, cut off at the list end: with 65 ids
            // that is 60 to 65, five ids. The sublist is copied, so the result does not change
            // when ids does.
            int from = pageSize * (page - 1);
            int to = Math.min(ids.size(), pageSize * (page));
            idPage = ids.subList(from, to);
            return new ArrayList<>(idPage);
        }

        // Returns null, not an empty list, for a page outside the range.
        return idPage;
    }

    public List<Post> getPostPage(int page) {
        List<Post> postPage = null;
        if (hasPostPage(page)) {
            int from = pageSize * (page - 1);
            int to = Math.min(posts.size(), pageSize * (page));
            postPage = posts.subList(from, to);
            return new ArrayList<>(postPage);
        }

        return postPage;
    }

    public boolean hasIdPage(int page) {
        // Requires page to lie between 1 and the page count, with at least one id past the end of
        // the previous page.
        return ((page >= 1) && (page <= getPageCount())) && (ids.size() > (pageSize * (page - 1)));
    }

    public Post getPost(int page) {
        List<Post> postPage = getPostPage(page);
        if (ListUtils.isEmpty(postPage)) {
            return null;
        }
        // The last post of the requested page, or null when that page has no posts.
        return postPage.get((postPage.size()-1));
    }

    public FeedRequest getRequest() {
        return request;
    }

    public boolean hasPostPage(int page) {
        boolean hasPost = (page >= 1);
        // The page count comes from ids, not posts, so a page beyond the last id page is refused
        // even if posts holds more.
        boolean pagable = page <= getPageCount();
        boolean hasPage = posts.size() > (pageSize * (page - 1));

        return hasPost && pagable && hasPage;
    }


    public void appendIds(List<String> ids) {
        if (this.ids == null) {
            this.ids = ids;
        } else {
            // As in appendPosts, the first list passed in is kept by reference.
            this.ids.addAll(ids);
        }
    }

    public boolean isFavourite() {
        // Reads bit 0 of pageNumber, so any odd pageNumber counts as favourite.
        return ((pageNumber >> FAVOURITE_SHIFT) & FAVOURITE_MASK) == 1;
    }

    public List<Post> loadPosts(String lastSeen, int pageSize) {
        int startIndex = 0;
        if (!TextUtils.isEmpty(lastSeen)) {
            // Starts just after lastSeen; an id not in the list gives indexOf -1 and so starts at
            // 0. With ids a, b, c, d, lastSeen b and pageSize 2, this asks for c and d.
            startIndex = getIds().indexOf(lastSeen) + 1;
        }
        List<Post> loadedPosts = new ArrayList<>();

        // startIndex is at most ids.size(), so the sublist is never out of range; past the end it
        // is empty.
        List<String> pageIds = getIds().subList(startIndex, Math.min(getIds().size(), startIndex + pageSize));
        // request must be set, because its type is read here.
        List<Post> cachedPosts = new StoryRepository().getStoriesForPage(pageIds, request.getType(), request);
        // Null entries are dropped, so the result can be shorter than the id page.
        ListUtils.removeNulls(cachedPosts);
        loadedPosts.addAll(cachedPosts);
        Log.d("Network PelnetoPosts", String.valueOf(loadedPosts.size()));

        if ((request != null) && (request.getType() != null) && (request.getType().equalsIgnoreCase("favourite"))) {
            markFavourites(loadedPosts);
        }

        return loadedPosts;
    }

    private static int FAVOURITE_MASK = 0x01;
    private static int FAVOURITE_SHIFT = 0x00;

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Callers ask for these under other names (note setPageNumber keeps totalPages and
    // setPageSize keeps pageNumber; these read and write the same fields).
    private String cards;

    public void setTotalPages(int totalPages) { this.totalPages = totalPages; }
    public int getPageSize() { return pageNumber; }
    public void applyRequest(FeedRequest request) { setRequest(request); }
    public List<String> getHashes() { return getIds(); }
    /** A page that came without any story ids. */
    public boolean hasError() { return isEmpty(); }
    /** The special cards ("cards") sent with the page, as JSON text. */
    public String getCards() { return cards; }
    public void setCards(String cards) { this.cards = cards; }
}
