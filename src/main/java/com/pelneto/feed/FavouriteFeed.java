/*
 * Keeps the user's saved posts: the in-memory PostPage holds the ordered ids and posts, savedIds
 * mirrors the ids for quick isSaved and savedCount lookups, and CouchbaseStore keeps a persisted
 * copy. saveStory and removeStory3 edit these local copies and then send the change to the server
 * through FavouritesUpdateTask on the download pool. Construction loads the cached ids into
 * savedIds and may start a background FeedFetchTask for a logged-in user whose feed has expired.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.FavouritesUpdateTask;
import com.pelneto.tasks.FeedFetchTask;
import com.pelneto.tasks.account.Listener;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public  class FavouriteFeed extends FeedSource {


    private CouchbaseStore cacheDb;


    /**
     * Callbacks run by notifyListeners, which only saveStory triggers.
     */
    List<Listener> listeners = new ArrayList<>();
    /**
     * Rebuilt from the id list after each load, refresh, save or removal, so lookups match the
     * page's ids.
     */
    HashSet<String> savedIds = new HashSet<>();

    private void notifyListeners() {
        for (Listener listener : listeners)
            listener.onChanged();
    }

    public FavouriteFeed(FeedRequest request) {
        super(request);
        cacheDb = CouchbaseStore.getInstance();
        initSaved();
    }

    @Override
    public String buildUrl(long endTime) {
        return getFeedUrl();
    }

    /**
     * An empty cache returns the empty feed without a network call; otherwise the posts for the
     * cached ids come from StoryRepository.
     */
    @Override
    public PostPage loadFeed() {
        if(feed != null && !feed.isEmpty())  {
            return feed;
        }
        List<String> tags = fetchCachedTags();
        if (tags == null || tags.isEmpty())  {
              return feed;
        }

        List<Post> posts = StoryRepository.getInstance().getStoriesForPage(tags, feed.getRequest().getType(), getRequest());

        feed.setIds(tags);
        feed.setPosts(posts);
        savedIds = new HashSet(tags);

        return feed;
    }

    /**
     * Drops each post with the same id from the post list and removes the id from the id list,
     * then persists: save with true while both lists still have items, save without it once either
     * is empty. The server delete task runs whether or not local posts were loaded.
     */
    public void removeStory3(Post post) {
        if(feed.getPosts() != null) {
            List<Post> mtListPost = new ArrayList<>();
            List<String> listIds = feed.getIds();
            List<Post>list = feed.getPosts();
            for (Post postItem : list) {
                if (!postItem.getPostId().equals(post.getPostId())) {
                    mtListPost.add(postItem);
                }
            }

            if(ListUtils.isNotEmpty(listIds) && post !=null){
                if(listIds.contains(post.getPostId())){
                    listIds.remove(post.getPostId());
                    feed.setIds(listIds);
                    savedIds = new HashSet(listIds);
                }
            }

            feed.setPosts(mtListPost);
            if (feed.getIds().size() > 0 && feed.getPosts().size() > 0) {
                cacheDb.save(feed, true);
            }
            else if(feed.getIds().size() == 0 || feed.getPosts().size() == 0){
                cacheDb.save(feed);
            }
        }
        new FavouritesUpdateTask("deleteStory", post.getPostId(),
                post.getLanguage(),
                post.getRelated()).executeOnExecutor(RequestExecutor.downloadPool, new String[0]);
    }


    @Override
    public String getFeedUrl() {
        return buildPageUrl(getRequest().getPage());
    }

    /**
     * The download result is saved and swapped in with no emptiness check, so an empty reply
     * replaces the current favourites.
     */
    @Override
    public void refresh() {
        PostPage data = downloadFeed(getFeedUrl());
        cacheDb.save(data, true);
        super.feed = data;
        savedIds = new HashSet(data.getIds());
    }

    public int savedCount() {
        return savedIds.size();
    }

    public void initSaved()
    {

        List<String> tags = fetchCachedTags();
        if (!ListUtils.isEmpty(tags)) {
            savedIds = new HashSet(tags);
        }
        fetchIfDue();
    }

    /**
     * Only a logged-in user with an expired feed triggers a FeedFetchTask, which runs on the
     * download pool.
     */
    public void fetchIfDue()
    {
        AppPreferences appPrefs = AppPreferences.getInstance();
        boolean islogged_in = appPrefs.getBooleanFlag(ApiUrls.loggedIn);
        if (islogged_in == true) {
            if (isExpired()) {
                new FeedFetchTask(null, true, this).executeOnExecutor(RequestExecutor.downloadPool, new String[0]);
            }
        }
    }

    /**
     * For pages after the first, the rank of the post returned by feed.getPost(page - 1) is sent
     * as lastFavouriteTimestamp, e.g. page 3 uses getPost(2); if that post is missing, the
     * parameter is left out.
     */
    public String buildPageUrl(int page) {
        String pageType = "favourite";
        Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder();
        uriBuilder
                .appendPath("api").appendPath("v3")
                .appendPath("feed")
                .appendQueryParameter("pageType", pageType)
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
                .appendQueryParameter("checksum", feed.getCursor())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getCountryCode())
                .appendQueryParameter("vzposts", "true")
        ;
        if (page>1) {
            Post last_post = feed.getPost(page-1);
            if (last_post != null)
                uriBuilder.appendQueryParameter("lastFavouriteTimestamp", String.valueOf(last_post.getRank().longValue()));
        }
        return uriBuilder.build().toString();
    }


    /**
     * Adds the post at the head of both lists so the newest favourite comes first, persists the
     * page, then tells the server and listeners. A post whose id is already saved returns early
     * with no server call; if the lists are not loaded, local state is untouched but the server
     * task and listeners still run.
     */
    public void saveStory(Post post) {
        List<Post> postList = feed.getPosts();
        List<String> listIds = feed.getIds();
        Set<String> setIds = listIds != null ? new LinkedHashSet<>(listIds) : new LinkedHashSet<String>();

        if(postList != null && listIds != null) {
            if(setIds.contains(post.getPostId())){
                return;
            }
            postList.add(0,post);
            listIds.add(0,post.getPostId());
            setIds.add(post.getPostId());
            feed.setPosts(postList);
            feed.setIds(listIds);
            savedIds = new HashSet(listIds);
            cacheDb.save(feed, true);
        }
        new FavouritesUpdateTask("saveStory", post.getPostId(),
                post.getLanguage(),
                post.getRelated()).executeOnExecutor(RequestExecutor.downloadPool, new String[0]);

        notifyListeners();
    }

    public void addListener(Listener listing) {
        listeners.add(listing);
    }

    @Override
    public PostPage peekFeed() {
        return loadFeed();
    }

    public boolean isSaved(String postId) {
        return savedIds.contains(postId);
    }


}
