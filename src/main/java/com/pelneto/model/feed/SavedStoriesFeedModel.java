/*
 * Keeps the user's saved stories as a feed, plus an in-memory set of their URL hashes for fast
 * lookup next to the feed's ordered post and hash lists. getFeed fills an empty feed from cached
 * hashes, and refreshFeed replaces it with a network copy. addSavedStory and deleteSavedStory edit
 * both lists, persist them through the cache manager and tell the backend through a
 * SavedStoryUpdater task, and adding also notifies listeners. The set is rebuilt from the hash
 * list after each change, so isSavedStory and getCount follow the feed.
 */
package com.pelneto.model.feed;

import android.net.Uri;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.api.URLPatterns;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.PelnetoFeed;
import com.pelneto.data.PelnetoPost;
import com.pelneto.downloader.SavedStoryUpdater;
import com.pelneto.downloader.listeners.OnStoriesSavedListener;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.PelnetoPostModel;
import com.pelneto.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class SavedStoriesFeedModel extends FeedModel {

    /**
     * Listeners called after a story is added. Nothing in this class adds to the list, so it is
     * filled from outside.
     */
    List<OnStoriesSavedListener> savedStoriesListeners = new ArrayList<OnStoriesSavedListener>();

    /**
     * Hashes of saved stories. The set is always replaced, never edited in place, so a hash that
     * appears twice in the list counts once.
     */
    HashSet<String> savedStories = new HashSet<String>();

    private CouchBaseManager cbm = CouchBaseManager.getInstance();

    public SavedStoriesFeedModel(FeedProperties properties) {
        super(properties);
    }

    @Override
    public String getFeedUrl() {
        // Unlike the sibling feeds, the default URL uses the page stored in the properties rather
        // than page 1.
        return getFeedUrl(getFeedProperties().getPage());
    }

    @Override
    public String getFeedUrl(boolean skipPosts) {
        return getFeedUrl();
    }

    public String getFeedUrl(int page) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("feed")
                .appendQueryParameter("pageType", "favourite")
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("feedItemCount", Integer.toString(getPostsForPage()))
                .appendQueryParameter("checksum", feed.getChecksum())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("skipPosts", "true");

        // Paging follows save time. For page 3, the last post of page 2 supplies its saved
        // timestamp as lastFavouriteTimestamp. Page 1 and below send no cursor, and a missing last
        // post also leaves it out.
        if (page > 1) {
            PelnetoPost lastPost = feed.getLastPost(page - 1);
            if (lastPost != null) {
                builder.appendQueryParameter("lastFavouriteTimestamp", String.valueOf(lastPost.getSavedTimestamp()));
            }
        }

        return builder.build().toString();
    }

    private void notifyListeners() {
        for (OnStoriesSavedListener listener : savedStoriesListeners) {
            listener.onStoriesSaved();
        }
    }

    @Override
    public PelnetoFeed getFeed() {
        // A feed that already holds posts is returned as it is. Otherwise the cached hash list, if
        // there is one, loads the posts through PelnetoPostModel. With no cached hashes, the
        // current feed is returned unchanged.
        if (feed != null && !feed.isEmpty()) {
            return feed;
        } else {
            List<String> feedHashes = getFeedHashesFromCache();
            if (feedHashes != null && !feedHashes.isEmpty()) {
                PelnetoPostModel model = PelnetoPostModel.getInstance();
                List<PelnetoPost> feedPosts = model.getPelnetoPosts(feedHashes);

                feed.setHashList(feedHashes);
                feed.setPelnetoPosts(feedPosts);

                // The lookup set is seeded only on this cache path; when the feed is already
                // filled, savedStories keeps its old contents.
                savedStories = new HashSet<String>(feedHashes);

                return feed;
            } else {
                return feed;
            }
        }
    }

    @Override
    public void refreshFeed() {
        String savedStoriesFeedURL = getFeedUrl();
        PelnetoFeed pelnetoFeed = getFeedFromNetwork(savedStoriesFeedURL);

        // The fresh feed is written to the cache asynchronously before it replaces the held one.
        cbm.saveAsync(pelnetoFeed, true);

        feed = pelnetoFeed;
        // getHashList must return a list here, because it is copied into the set.
        savedStories = new HashSet<String>(pelnetoFeed.getHashList());
    }

    public void addSavedStory(PelnetoPost post) {
        List<PelnetoPost> oldvList = feed.getPelnetoPosts();
        List<String> oldhList = feed.getHashList();

        // This ordered copy of the existing hashes serves only to test whether the new hash is
        // already present.
        LinkedHashSet<String> hashList = new LinkedHashSet<String>();
        if (oldhList != null) {
            hashList.addAll(oldhList);
        }

        // The local lists change only when both exist. The backend call and the listener
        // notification below run in either case.
        if (oldvList != null && oldhList != null) {
            if (hashList.contains(post.getUrlHash())) {
                // already exists, so DONT ADD
                ToastUtils.showToast(Application.getContext().getString(R.string.saved_stories_duplicate));
                return;
            } else {
                ToastUtils.showToast(Application.getContext().getString(R.string.saved_stories_duplicate));
                // The new story goes to the front of both lists, so posts and hashes keep matching
                // positions, newest first.
                oldvList.add(0, post);
                oldhList.add(0, post.getUrlHash());

                hashList.add(post.getUrlHash());

                feed.setPelnetoPosts(oldvList);
                feed.setHashList(oldhList);

                savedStories = new HashSet<String>(oldhList);
            }

            // Both the feed and its post list are saved asynchronously after an add.
            cbm.saveAsync(feed, true);
            cbm.saveListAsync(feed.getPelnetoPosts());
        }

        // update backend
        new SavedStoryUpdater("saveStory", post.getUrlHash(), post.getLang()).execute();

        // notify listeners
        notifyListeners();
    }

    public void deleteSavedStory(PelnetoPost pelnetoPost) {
        ToastUtils.showToast(Application.getContext().getString(R.string.saved_stories_delete));

        // Both lists are rebuilt by dropping every post whose hash equals the given one, so
        // repeats go too. For example, hashes a, b, a minus a leave just b.
        if (feed.getPelnetoPosts() != null) {
            List<PelnetoPost> vList = new ArrayList<PelnetoPost>();
            List<String> hList = new ArrayList<String>();

            for (PelnetoPost aPost : feed.getPelnetoPosts()) {
                if (!aPost.getUrlHash().equals(pelnetoPost.getUrlHash())) {
                    vList.add(aPost);
                    hList.add(aPost.getUrlHash());
                }
            }

            feed.setPelnetoPosts(vList);
            feed.setHashList(hList);

            savedStories = new HashSet<String>(hList);

            // A feed that still holds posts is saved again, and one left empty is deleted from the
            // cache instead.
            if (feed.getHashList().size() > 0 && feed.getPelnetoPosts().size() > 0) {
                cbm.saveAsync(feed, true);
                cbm.saveListAsync(feed.getPelnetoPosts());
            } else if (feed.getHashList().size() == 0 || feed.getPelnetoPosts().size() == 0) {
                cbm.delete(feed);
            }
        }

        // update backend
        new SavedStoryUpdater("deleteStory", pelnetoPost.getUrlHash(), pelnetoPost.getLang()).execute();
    }

    /**
     * Answers from the in-memory set, so it reflects whatever getFeed, refreshFeed or the add and
     * delete methods last loaded.
     */
    public boolean isSavedStory(String urlHash) {
        return savedStories.contains(urlHash);
    }

    /**
     * Counts distinct hashes, not list entries.
     */
    public int getCount() {
        return savedStories.size();
    }
}
