/*
 * Caches one FeedSource per request type and cache key in a static map, creating each one through
 * a switch on the type the first time it is asked for. Instances carry only a language and route
 * save and like calls to that language's shared favourite and liked feeds. Every StoryStore for
 * one language therefore works on the same feed objects. Nothing here ever empties the map, so a
 * feed stays until the process ends.
 */
package com.pelneto.feed;

import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Post;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the feed of a request, one instance per feed (by its cache key), and a per-language
 * view of the stories the user saved (FavouriteFeed) and liked (LikedStoriesFeed).
 */
public class StoryStore
{
    /**
     * Shared by every caller and touched only inside the synchronized getFeed, so two threads
     * cannot create two feeds for one key.
     */
    private static final Map<String, FeedSource> FEEDS = new HashMap<>();

    private final String language;

    private StoryStore(String language)
    {
        this.language = language;
    }

    /** The feed that serves this request, made on first use. */
    public static synchronized FeedSource getFeed(FeedRequest request)
    {
        // The type is part of the key, so different types with equal cache keys still get separate
        // feeds; for example "topic" and "geo" with the cache key "x" map to "topic|x" and
        // "geo|x".
        String key = request.getType() + "|" + request.buildCacheKey();
        FeedSource feed = FEEDS.get(key);
        if (feed == null)
        {
            feed = create(request);
            FEEDS.put(key, feed);
        }
        return feed;
    }

    /**
     * Several types share one class: topic, geo, category, geoworld and edition all make a
     * TopicFeedRequest, and any unlisted type falls through to VzcacheFeed.
     */
    private static FeedSource create(FeedRequest request)
    {
        switch (request.getType())
        {
            case "favourite": return new FavouriteFeed(request);
            case "likedstories": return new LikedStoriesFeed(request);
            case "mzP": return new MagazineFeed(request);
            case "mz360P": return new Mz360Feed(request);
            case "appnotifications": return new AppNotificationsFeed(request);
            case "followingmzfeed": return new FollowingFeed(request);
            case "foryou": case "celebforyou": case "sforyou": return new ForYouFeed(request);
            case "sharedwithmz": return new SharedWithMzFeed(request);
            case "Eforyou": case "LOCUPDATEFEED": return new EforyouFeed(request);
            case "topic": case "geo": case "category": case "geoworld": case "edition": return new TopicFeedRequest(request);
            case "source": return new SourceFeedRequest(request);
            case "sourcerelatedstories": return new SourceRelatedStoriesRequest(request);
            case "storybuzz": return new StoryBuzzRequest(request);
            case "topicbuzz": return new TopicBuzzRequest(request);
            case "nativebuzz": return new TopicBuzzFeed(request);
            case "topvideos": return new TopVideosRequest(request);
            case "topicvideos": return new TopicVideosRequest(request);
            case "published": return new AuthorHashesFeed(request);
            default: return new VzcacheFeed(request);
        }
    }

    /** The saved stories of a language. */
    public static FavouriteFeed getSavedFeed(String language)
    {
        // The cast holds because the key for type "favourite" is filled only by create, which
        // makes a FavouriteFeed for that type.
        return (FavouriteFeed) getFeed(new FeedRequest("favourite", null, null, language));
    }

    /** The liked stories of a language (magazineId is not used for the user's own likes). */
    public static LikedStoriesFeed getLikedFeed(String language, String magazineId)
    {
        return (LikedStoriesFeed) getFeed(new FeedRequest("likedstories", null, null, language));
    }

    /**
     * Returns a new wrapper on each call; magazineId is not kept.
     */
    public static StoryStore getInstance(String language, String magazineId)
    {
        return new StoryStore(language);
    }

    public static StoryStore forLanguage(String language, String magazineId) { return getInstance(language, magazineId); }
    public static StoryStore forFeed(String language, String magazineId) { return getInstance(language, magazineId); }
    public static StoryStore get(String language, String magazineId) { return getInstance(language, magazineId); }

    /** The store of the language in the settings. */
    public static StoryStore getInstance()
    {
        // The language is the settings' country code at the time of this call.
        return new StoryStore(SettingsModel.getInstance().getSettings().getCountryCode());
    }

    public static StoryStore getDefaultFeed() { return getInstance(); }

    /**
     * Each call looks up the language's saved feed again through getFeed, so all wrappers see the
     * same saved stories.
     */
    public boolean isSaved(String postId) { return getSavedFeed(language).isSaved(postId); }
    public void saveStory(Post post) { getSavedFeed(language).saveStory(post); }
    public void add(Post post) { saveStory(post); }
    public void addPost(Post post) { saveStory(post); }
    public void removeStory(Post post) { getSavedFeed(language).removeStory3(post); }
    public int getCount() { return getSavedFeed(language).savedCount(); }

    /**
     * Liked lookups pass a null magazine id, which getLikedFeed ignores.
     */
    public boolean isLiked(String postId) { return getLikedFeed(language, null).isLiked(postId); }
    /** Liked, so the card offers to unlike it. */
    public boolean isUnliked(String postId) { return isLiked(postId); }
    public boolean contains(String postId) { return isLiked(postId); }
}
