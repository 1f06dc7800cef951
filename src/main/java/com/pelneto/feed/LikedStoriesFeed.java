/*
 * Serves the user's liked-stories feed and keeps likedIds as a set copy of the feed's id list, so
 * isLiked is a simple lookup. like and unlike change the in-memory feed first. They then update
 * the cached story's like count and the passed post's count, save or delete the cached feed, and
 * finally start a LikeUpdateTask on the shared request pool to send the change to the server. The
 * local changes happen before the server call and are not undone by these methods.
 */
package com.pelneto.feed;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.data.json.StoryJson;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.LikeUpdateTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class LikedStoriesFeed extends FeedSource {
    /**
     * A new set is built each time the ids change, and isLiked reads only this set, never the feed
     * itself.
     */
    HashSet<String> likedIds = new HashSet<String>();
    private CouchbaseStore cacheDb = CouchbaseStore.getInstance();

    public LikedStoriesFeed(FeedRequest request) {
        super(request);

        // Filling the set from cached ids lets isLiked answer before any download.
        loadInitialIds();
    }

    @Override
    public String buildUrl(long cursor) {
        return getFeedUrl();
    }

    @Override
    public PostPage loadFeed() {
        // If the parent's page has content it is returned at once. Otherwise the ids of that page
        // are copied into likedIds.
        feed = super.loadFeed();

        if (feed != null && !feed.isEmpty()) {
            return feed;
        }

        List<String> ids = feed.getIds();
        if (ListUtils.isNotEmpty(ids))
            likedIds = new HashSet<>(ids);

        return feed;
    }

    public void unlike(final Post post) {
        removeLike(post,null);
    }



    @Override
    public String getFeedUrl() {
        return buildPageUrl(getRequest().getPage());
    }

    @Override
    public void refresh() {
        // Only a non-empty download replaces the cache, the feed and likedIds. A failed or empty
        // result keeps the previous state.
        PostPage result = downloadFeed(getFeedUrl());

        if (result != null && !result.isEmpty()) {
            cacheDb.save(result, true);

            feed = result;

            likedIds = new HashSet<String>(result.getIds());
        }
    }

    public void loadInitialIds() {
        List<String> ids = fetchCachedTags();
        if (!ListUtils.isEmpty(ids)) {
            likedIds = new HashSet<>(ids);
        }
    }

    /**
     * The current feed cursor is sent as the checksum, together with the page number, the item
     * count, the geo setting and the request's user key. The aNI parameter is added only when the
     * request key is non-empty.
     */
    public String buildPageUrl(int page) {
        Uri.Builder builder = AppUtils.newCommonUriBuilder();
        builder.appendPath("api").appendPath("v3").appendPath("feed").
                appendQueryParameter("pageType", "likedstories").
                appendQueryParameter("page", Integer.toString(page)).
                appendQueryParameter("feedItemCount", Integer.toString(getItemCount())).
                appendQueryParameter("checksum", feed.getCursor()).
                appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getGeo()).
                appendQueryParameter("langEdition", getRequest().getUserKey()).
                appendQueryParameter("vzposts", "true");

        if (!TextUtils.isEmpty(getRequest().getKey()))
            builder.appendQueryParameter("aNI", getRequest().getKey());

        return builder.build().toString();
    }

    public void like(final Post post) {
        addLike(post,null);

    }

    /**
     * Does nothing when the post is not in likedIds, so a repeated unlike does not lower the count
     * twice. Both the cached story and the given post get count minus one, so a count of 5 becomes
     * 4.
     */
    public void removeLike (Post post,String mId) {
        if (!likedIds.contains(post.getPostId())) {
            return;
        }


        // Removes the id from the feed's own list in place, which finalIds then refers to.
        feed.getIds().remove(post.getPostId());
        List<String> finalIds = feed.getIds();
        Post postUpdate = new Post();
        postUpdate.setMedia(post.getPostId());

        Post postCount = StoryJson.storyFromMap(cacheDb.get(postUpdate.getKey()));
        postCount.setLikes(postCount.getCount()-1);
        post.setLikes(post.getCount()-1);
        cacheDb.save(postCount);

        feed.setIds(finalIds);
        likedIds = new HashSet<>(finalIds);

        // The feed is saved while it still has ids. Removing the last id deletes the cached feed
        // instead of saving it empty.
        if(feed.getIds().size() > 0){
            cacheDb.save(feed, true);
        }else if (feed.getIds().size() == 0){
            cacheDb.delete(feed);
        }

        // mId is passed to the server task as it is, and null is allowed here through unlike.
        AsyncTask<String, Void, Void> task = new LikeUpdateTask(post.getPostId(), mId, "unlikeStory");
        task.executeOnExecutor(RequestExecutor.getInstance().defaultPool);


    }

    public void addLike(final Post post,String mId) {

        // Duplicates are checked against the feed's id list, not against likedIds.
        List<String> ids = feed.getIds();

        // linkedIds is built from ids only after this check, so a null ids list skips it.
        if (ids != null) {
            LinkedHashSet<String> linkedIds = new LinkedHashSet<String>(ids);
            if (linkedIds.contains(post.getPostId())) {
                return;
            }

            //updating like and pushing in cache
            ids.add(0, post.getPostId());
            Post postUpdate = new Post();
            postUpdate.setMedia(post.getPostId());
            Post postCount = StoryJson.storyFromMap(cacheDb.get(postUpdate.getKey()));
            postCount.setLikes(postCount.getCount()+1);
            post.setLikes(post.getCount()+1);
            cacheDb.save(postCount);
            feed.setIds(ids);
            likedIds = new HashSet<>(ids);

            cacheDb.save(feed, true);

        }

        // This runs even when ids is null, so the server gets the like although nothing changed
        // locally.
        AsyncTask<String, Void, Void> task = new LikeUpdateTask(post.getPostId(), mId, "likeStory");
        task.executeOnExecutor(RequestExecutor.getInstance().defaultPool);

    }

    public boolean isLiked(String id) {
        if (likedIds.contains(id))
            return true;

        return false;
    }
}
