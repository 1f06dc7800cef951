/*
 * Reads and writes stories for feed pages, combining a local document cache with the server's
 * stories sync endpoint. Each story is cached under the key of a Post whose media is the story id.
 * Three per-page records (StoryItem, ArticlePost, ContextAuthor) are cached under keys built from
 * the story id plus a source or feed type derived from the page. getStoriesForPage reads stories
 * and records from the cache, calls syncStories for ids that are missing or lack every record, and
 * hands the cached stories to a background BuzzFetchTask. For mzP, favourite and followingmzfeed,
 * syncStories writes records with the same page-to-source mapping that the load helpers read, so
 * both sides must change together.
 */
package com.pelneto.cards;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.feed.FeedRequest;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.ContextAuthor;
import com.pelneto.data.Post;
import com.pelneto.data.StoryItem;
import com.pelneto.data.json.GroupJsonMapper;
import com.pelneto.data.json.ItemJsonMapper;
import com.pelneto.data.json.PostConverter;
import com.pelneto.data.json.StoryJson;
import com.pelneto.tasks.BuzzFetchTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryRepository {

    /**
     * Shared instance, created lazily by getInstance; stays null until the first call.
     */
    static StoryRepository instance;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both passed the outer test from creating two
     * instances.
     */
    public static StoryRepository getInstance() {
        if (instance == null) {
            synchronized (StoryRepository.class) {
                if (instance == null) {
                    instance = new StoryRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Builds cache keys in the same order as ids, so index i of the result belongs to ids.get(i);
     * getStoryMap relies on that pairing.
     */
    private List<String> toStoryKeys(List<String> ids) {
        List<String> storyKeys = new ArrayList<String>();
        for (String id : ids) {
            Post story = new Post();
            story.setMedia(id);
            storyKeys.add(story.getKey());
        }
        return storyKeys;
    }

    /**
     * Favourite keys depend on both id and source, so the same story id gives different keys for,
     * say, "saved" and "social".
     */
    private List<String> toFavouriteKeys(List<String> ids, String source) {
        List<String> favouriteKeys = new ArrayList<String>();
        for (String id : ids) {
            StoryItem item = new StoryItem();
            item.setId(id);
            item.setSource(source);
            favouriteKeys.add(item.getKey());
        }
        return favouriteKeys;
    }

    /**
     * Tag keys combine the story id with the page string passed in, giving one tag record per
     * story and page.
     */
    private List<String> toTagKeys(List<String> ids, String page) {
        List<String> tagKeys = new ArrayList<String>();
        for (String id : ids) {
            ArticlePost item = new ArticlePost();
            item.setStoryId(id);
            item.setStoryType(page);
            tagKeys.add(item.getKey());
        }
        return tagKeys;
    }

    /**
     * Social keys combine the post id with a feed type, matching how syncStories fills
     * ContextAuthor before saving it.
     */
    private List<String> toSocialKeys(List<String> ids, String page) {
        List<String> socialKeys = new ArrayList<String>();
        for (String id : ids) {
            ContextAuthor item = new ContextAuthor();
            item.setPostId(id);
            item.setFeedType(page);
            socialKeys.add(item.getKey());
        }
        return socialKeys;
    }

    /**
     * Fetches the given story from the server and caches the result.
     *
     * @param mediaId story id
     * @return fetched stories or NULL if errors happened
     */
    public List<Post> fetchStoriesFor(String mediaId) {
        // Stays unassigned until the parse succeeds; every failure path returns null instead.
        List<Post> posts;
        try {
            // Null or empty ids return before any request is built.
            if (TextUtils.isEmpty(mediaId)) {
                return null;
            }
            Uri.Builder builder = AppUtils.newCommonUriBuilder();
            builder.appendPath("api");
            builder.appendPath("v2");
            // Requests a single story with f=1 and sm=1; fetchFullText uses the same endpoint with
            // sm=0.
            builder.appendPath("stories")
                    .appendPath("sync")
                    .appendQueryParameter("f", Integer.toString(1))
                    .appendQueryParameter("sm", Integer.toString(1));
            builder.appendQueryParameter("stI", mediaId);
            String urlStr = builder.build().toString();
            RequestParams params = new RequestParams();
            params.setUrl(urlStr);
            params.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            // Any non-200 status, or no response at all, is reported as null, the same result as a
            // thrown exception.
            if (response == null || response.getStatusCode() != 200) {
                return null;
            }
            // The stories sit under the "d" object in the "stL" array; a missing key throws
            // JSONException, which the catch turns into null.
            JSONObject r = new JSONObject(response.getBody());
            JSONObject j = r.getJSONObject("d");
            JSONArray storiesList = j.getJSONArray("stL");
            posts = StoryJson.storiesFromJsonArray(storiesList);
            // The parsed stories are cached before the source lookup below, so they stay cached
            // even if that lookup fails.
            CouchbaseStore.getInstance().saveList(posts);
            // If the server returns an empty stL array, get(0) throws; the stories are already
            // saved, but the caller still gets null.
            String key = posts.get(0).getSource().getLabel();
            TopicSourcesModel.getInstance(posts.get(0).getLanguage()).getSource(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return posts;
    }

    /**
     * Looks up cached stories for ids and returns them keyed by the caller's id, not by the cache
     * key. A null bucket gives an empty map, ids with no cached document are left out, and
     * duplicate ids map to the same entry.
     */
    public Map<String, Post> getStoryMap(List<String> ids) {
        List<String> storyKeys = toStoryKeys(ids);
        Map<String, Map<String, Object>> bucket = CouchbaseStore.getInstance().get(storyKeys);
        Map<String, Post> storyMap = new HashMap<String, Post>();
        if (bucket == null) {
            return storyMap;
        }
        // Walks by index so that storyKeys.get(i) and ids.get(i) stay paired; this depends on
        // toStoryKeys keeping order.
        for (int i = 0; i < storyKeys.size(); i++) {
            if (!bucket.containsKey(storyKeys.get(i))) {
                continue;
            }
            Map<String, Object> map = bucket.get(storyKeys.get(i));
            Post story = StoryJson.storyFromMap(map);
            storyMap.put(ids.get(i), story);
        }
        return storyMap;
    }

    /**
     * Reads only the cache and never calls the server; the key is built the same way as in
     * toStoryKeys.
     */
    public Post getStory(String mediaId) {
        Post story = new Post();
        story.setMedia(mediaId);
        Map<String, Object> bucket = CouchbaseStore.getInstance().get(story.getKey());
        return StoryJson.storyFromMap(bucket);
    }

    /**
     * Calls the sync endpoint for ids, caches everything it returns together with per-page
     * records, and returns only the stories from stL, or null on any failure. The posts in
     * tobeUpdatedPost are sent with their like counts so the server can answer with updates in
     * ustL. page selects the API version, the HTTP method and which records are written.
     */
    public List<Post> syncStories(List<String> ids, List<Post> tobeUpdatedPost, String page, FeedRequest param) {
        List<Post> posts;
        try {
            Uri.Builder builder = AppUtils.newCommonUriBuilder();
            builder.appendPath("api");
            // These three page types go to v3 and, below, use POST; all others use v2 with GET.
            // The two lists of page names must stay in step.
            if ("followingmzfeed".equals(page) || "mzP".equals(page) || "favourite".equals(page)) {
                builder.appendPath("v3");
            } else {
                builder.appendPath("v2");
            }
            builder.appendPath("stories")
                    .appendPath("sync")
                    .appendQueryParameter("pageType", page)
                    .appendQueryParameter("sm", Integer.toString(1));

            // Televisions send f=0 and other devices send f=1; this is the only device-dependent
            // parameter here.
            if (DeviceProfile.getInstance().isTv()) {
                builder.appendQueryParameter("f", Integer.toString(0));
            } else {
                builder.appendQueryParameter("f", Integer.toString(1));
            }

            // mzP requests add iMz=true and pass the FeedRequest parameter as mID only when it is
            // non-blank.
            if ("mzP".equals(page)) {
                builder.appendQueryParameter("iMz", "true");
                if (param != null && StringUtils.isNotBlank(param.getParam())) {
                    builder.appendQueryParameter("mID", param.getParam());
                }
            }

            // The favourite page adds the user id only for a logged-in session; otherwise the
            // request goes without aNI.
            if ("favourite".equals(page) && SessionManager.getInstance().isLoggedIn()) {
                builder.appendQueryParameter("aNI", SessionManager.getInstance().getUser().getId());
            }

            // Each id becomes its own repeated stI parameter, so ids [a, b] give stI=a&stI=b.
            if (ListUtils.isNotEmpty(ids)) {
                for (String id : ids) {
                    builder.appendQueryParameter("stI", id);
                }
            }

            // Each post adds a pair of upI and lPT parameters, so the server receives the post ids
            // in the same order as their like counts.
            if (ListUtils.isNotEmpty(tobeUpdatedPost)) {
                for (Post post : tobeUpdatedPost) {
                    builder.appendQueryParameter("upI", post.getPostId());
                    builder.appendQueryParameter("lPT", String.valueOf(post.getLikes()));
                }
            }

            String urlStr = builder.build().toString();
            RequestParams params = new RequestParams();
            params.setUrl(urlStr);
            if ("followingmzfeed".equals(page) || "mzP".equals(page) || "favourite".equals(page)) {
                params.setMethod("POST");
            } else {
                params.setMethod("GET");
            }
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            if (response == null || response.getStatusCode() != 200) {
                return null;
            }
            JSONObject r = new JSONObject(response.getBody());
            JSONObject j = r.getJSONObject("d");
            JSONArray storiesList = j.getJSONArray("stL");
            // Collects both the stL stories and the updated ustL stories; this combined list
            // drives the record saving below, while only the stL list is returned.
            List<Post> storiesPost = new ArrayList<Post>();
            posts = StoryJson.storiesFromJsonArray(storiesList);
            if (ListUtils.isNotEmpty(posts)) {
                storiesPost.addAll(posts);
            }
            // Every returned story is cached under its own key before any record handling.
            CouchbaseStore.getInstance().saveList(posts);
            // Matched case-insensitively, unlike the exact-case checks used to build the request.
            if ("appnotifications".equalsIgnoreCase(page)
                    || "sharedwithmz".equalsIgnoreCase(page)) {
                // Shared posts are also cached under their original id, with share-specific fields cleared
                List<Post> sharedPosts = StoryJson.storiesFromJsonArray(storiesList);
                List<Post> sharedPostsForCaching = new ArrayList<Post>();
                for (Post sharePost : sharedPosts) {
                    String sharePostId = sharePost.getPostId();
                    // Only ids with the share prefix are re-cached; replace removes every
                    // occurrence of the prefix, so "shr-42" is stored with media "42".
                    if (sharePostId.startsWith("shr-")) {
                        sharePost.setMedia(sharePostId.replace("shr-", ""));
                        sharePost.setSubtitle(null);
                        sharePost.setExtra(null);
                        sharePost.setTitle(null);
                        sharePost.setShareCount(0L);
                        sharePost.setSlug(null);
                        sharePost.setViewCount(0L);
                        sharedPostsForCaching.add(sharePost);
                    }
                }
                if (ListUtils.isNotEmpty(sharedPostsForCaching)) {
                    CouchbaseStore.getInstance().saveList(sharedPostsForCaching);
                }
            }
            // ustL is optional; when present, its stories are merged with cached copies, added to
            // the combined list and cached again, but they are not part of the return value.
            if (j.has("ustL")) {
                JSONArray postListJsonArray = j.getJSONArray("ustL");
                List<Post> userPostListWithTobeUpdatedLikes = StoryJson.mergeAllWithCachedStories(
                        StoryJson.storiesFromJsonArray(postListJsonArray));
                if (ListUtils.isNotEmpty(userPostListWithTobeUpdatedLikes)) {
                    storiesPost.addAll(userPostListWithTobeUpdatedLikes);
                }
                CouchbaseStore.getInstance().saveList(userPostListWithTobeUpdatedLikes);
            }

            // Records are saved only for a non-blank page with at least one story; each branch
            // below differs only in the source string written into the records.
            if (StringUtils.isNotBlank(page) && ListUtils.isNotEmpty(storiesPost)) {
                // mzP uses the caller's parameter as the source and feed type, so a FeedRequest
                // parameter "x" gives records keyed by (id, "x"); loadStoryFavourites reads them
                // back with the same value.
                if ("mzP".equalsIgnoreCase(page) && param != null && StringUtils.isNotBlank(param.getParam())) {
                    List<StoryItem> storyFavouriteList = new ArrayList<StoryItem>();
                    List<ArticlePost> storyArticlePostList = new ArrayList<ArticlePost>();
                    List<ContextAuthor> storyContextAuthorList = new ArrayList<ContextAuthor>();
                    for (Post story : storiesPost) {
                        // Null entries in the combined list are skipped, as are stories that have
                        // neither a related StoryItem nor a share-url ArticlePost.
                        if (story == null) continue;
                        StoryItem favourite = story.getRelated();
                        ArticlePost articlePost = story.getShareUrl();
                        ContextAuthor contextAuthor = story.getLanguageInfo();
                        if (favourite != null || articlePost != null) {
                            if (favourite != null) {
                                // Overwrites the record's id and source so that its getKey matches
                                // the key toFavouriteKeys builds on the read side.
                                favourite.setId(story.getPostId());
                                favourite.setSource(param.getParam());
                                storyFavouriteList.add(favourite);
                            }
                            if (articlePost != null) {
                                articlePost.setStoryId(story.getPostId());
                                articlePost.setStoryType(param.getParam());
                                storyArticlePostList.add(articlePost);
                            }
                            if (contextAuthor != null) {
                                contextAuthor.setPostId(story.getPostId());
                                contextAuthor.setFeedType(param.getParam());
                                storyContextAuthorList.add(contextAuthor);
                            }
                        }
                    }
                    // The context author records gathered here are saved alongside the favourites
                    // and tags, as in the other branches.
                    if (ListUtils.isNotEmpty(storyFavouriteList)) {
                        CouchbaseStore.getInstance().saveList(storyFavouriteList);
                    }
                    if (ListUtils.isNotEmpty(storyArticlePostList)) {
                        CouchbaseStore.getInstance().saveList(storyArticlePostList);
                    }
                    if (ListUtils.isNotEmpty(storyContextAuthorList)) {
                        CouchbaseStore.getInstance().saveList(storyContextAuthorList);
                    }

                } else if ("favourite".equalsIgnoreCase(page)) {
                    List<StoryItem> storyFavouriteList = new ArrayList<StoryItem>();
                    List<ArticlePost> storyArticlePostList = new ArrayList<ArticlePost>();
                    List<ContextAuthor> storyContextAuthorList = new ArrayList<ContextAuthor>();
                    for (Post story : storiesPost) {
                        if (story == null) continue;
                        StoryItem favourite = story.getRelated();
                        ArticlePost articlePost = story.getShareUrl();
                        ContextAuthor contextAuthor = story.getLanguageInfo();
                        if (favourite != null || articlePost != null) {
                            if (favourite != null) {
                                favourite.setId(story.getPostId());
                                favourite.setSource("saved");
                                storyFavouriteList.add(favourite);
                            }
                            if (articlePost != null) {
                                articlePost.setStoryId(story.getPostId());
                                articlePost.setStoryType("saved");
                                storyArticlePostList.add(articlePost);
                            }
                            if (contextAuthor != null) {
                                contextAuthor.setPostId(story.getPostId());
                                contextAuthor.setFeedType("saved");
                                storyContextAuthorList.add(contextAuthor);
                            }
                        }
                    }
                    if (ListUtils.isNotEmpty(storyFavouriteList)) {
                        CouchbaseStore.getInstance().saveList(storyFavouriteList);
                    }
                    if (ListUtils.isNotEmpty(storyArticlePostList)) {
                        CouchbaseStore.getInstance().saveList(storyArticlePostList);
                    }
                    if (ListUtils.isNotEmpty(storyContextAuthorList)) {
                        CouchbaseStore.getInstance().saveList(storyContextAuthorList);
                    }
                } else if ("followingmzfeed".equalsIgnoreCase(page)) {
                    List<StoryItem> storyFavouriteList = new ArrayList<StoryItem>();
                    List<ArticlePost> storyArticlePostList = new ArrayList<ArticlePost>();
                    List<ContextAuthor> storyContextAuthorList = new ArrayList<ContextAuthor>();
                    for (Post story : storiesPost) {
                        if (story == null) continue;
                        StoryItem favourite = story.getRelated();
                        ArticlePost articlePost = story.getShareUrl();
                        ContextAuthor contextAuthor = story.getLanguageInfo();
                        if (favourite != null || articlePost != null) {
                            if (favourite != null) {
                                favourite.setId(story.getPostId());
                                favourite.setSource("social");
                                storyFavouriteList.add(favourite);
                            }
                            if (articlePost != null) {
                                articlePost.setStoryId(story.getPostId());
                                articlePost.setStoryType("social");
                                storyArticlePostList.add(articlePost);
                            }
                            if (contextAuthor != null) {
                                contextAuthor.setPostId(story.getPostId());
                                contextAuthor.setFeedType("social");
                                storyContextAuthorList.add(contextAuthor);
                            }
                        }
                    }
                    if (ListUtils.isNotEmpty(storyFavouriteList)) {
                        CouchbaseStore.getInstance().saveList(storyFavouriteList);
                    }
                    if (ListUtils.isNotEmpty(storyArticlePostList)) {
                        CouchbaseStore.getInstance().saveList(storyArticlePostList);
                    }
                    if (ListUtils.isNotEmpty(storyContextAuthorList)) {
                        CouchbaseStore.getInstance().saveList(storyContextAuthorList);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return posts;
    }

    /**
     * Returns cached StoryItem records keyed by story id. "foryou" and "mzP" need a non-blank
     * FeedRequest parameter as the source, "favourite" maps to "saved" and "followingmzfeed" to
     * "social". Any other page, a blank source or empty ids gives an empty map without a cache
     * lookup.
     */
    private Map<String, StoryItem> loadStoryFavourites(List<String> ids, String source, FeedRequest param) {
        Map<String, StoryItem> storyMap = new HashMap<String, StoryItem>();
        if (!StringUtils.isNotBlank(source) || !ListUtils.isNotEmpty(ids)) {
            return storyMap;
        }
        List<String> favouriteKeys = new ArrayList<String>();
        if (("foryou".equalsIgnoreCase(source) || "mzP".equalsIgnoreCase(source))
                && param != null && StringUtils.isNotBlank(param.getParam())) {
            favouriteKeys = toFavouriteKeys(ids, param.getParam());
        } else if ("favourite".equalsIgnoreCase(source)) {
            favouriteKeys = toFavouriteKeys(ids, "saved");
        } else if ("followingmzfeed".equalsIgnoreCase(source)) {
            favouriteKeys = toFavouriteKeys(ids, "social");
        }
        if (ListUtils.isEmpty(favouriteKeys)) {
            return storyMap;
        }
        Map<String, Map<String, Object>> bucket = CouchbaseStore.getInstance().get(favouriteKeys);
        if (bucket == null) {
            return storyMap;
        }
        // Same index pairing as getStoryMap: favouriteKeys.get(i) belongs to ids.get(i).
        for (int i = 0; i < favouriteKeys.size(); i++) {
            if (!bucket.containsKey(favouriteKeys.get(i))) {
                continue;
            }
            Map<String, Object> map = bucket.get(favouriteKeys.get(i));
            StoryItem story = GroupJsonMapper.fromMap(map);
            storyMap.put(ids.get(i), story);
        }
        return storyMap;
    }

    /**
     * Same page-to-source mapping as loadStoryFavourites, applied to ArticlePost tag records and
     * decoded with PostConverter.
     */
    private Map<String, ArticlePost> loadStoryTags(List<String> ids, String page, FeedRequest param) {
        Map<String, ArticlePost> storyTagsMap = new HashMap<String, ArticlePost>();
        if (!StringUtils.isNotBlank(page) || !ListUtils.isNotEmpty(ids)) {
            return storyTagsMap;
        }
        List<String> tagsKey = new ArrayList<String>();
        if (("foryou".equalsIgnoreCase(page) || "mzP".equalsIgnoreCase(page)) && param != null && StringUtils.isNotBlank(param.getParam())) {
            tagsKey = toTagKeys(ids, param.getParam());
        } else if ("favourite".equalsIgnoreCase(page)) {
            tagsKey = toTagKeys(ids, "saved");
        } else if ("followingmzfeed".equalsIgnoreCase(page)) {
            tagsKey = toTagKeys(ids, "social");
        }
        if (ListUtils.isEmpty(tagsKey)) {
            return storyTagsMap;
        }
        Map<String, Map<String, Object>> bucket = CouchbaseStore.getInstance().get(tagsKey);
        if (bucket == null) {
            return storyTagsMap;
        }
        for (int i = 0; i < tagsKey.size(); i++) {
            if (!bucket.containsKey(tagsKey.get(i))) {
                continue;
            }
            Map<String, Object> map = bucket.get(tagsKey.get(i));
            ArticlePost articlePost = PostConverter.fromMap(map);
            storyTagsMap.put(ids.get(i), articlePost);
        }
        return storyTagsMap;
    }

    /**
     * Unlike the other two loaders, "foryou" is not handled here, so that page never gets
     * ContextAuthor records and this returns an empty map.
     */
    private Map<String, ContextAuthor> loadStorySocialRecords(List<String> ids, String page, FeedRequest param) {
        Map<String, ContextAuthor> storyContextualMap = new HashMap<String, ContextAuthor>();
        if (!StringUtils.isNotBlank(page) || !ListUtils.isNotEmpty(ids)) {
            return storyContextualMap;
        }
        List<String> contextualKeys = new ArrayList<String>();
        if ("mzP".equalsIgnoreCase(page) && param != null && StringUtils.isNotBlank(param.getParam())) {
            contextualKeys = toSocialKeys(ids, param.getParam());
        } else if ("favourite".equalsIgnoreCase(page)) {
            contextualKeys = toSocialKeys(ids, "saved");
        } else if ("followingmzfeed".equalsIgnoreCase(page)) {
            contextualKeys = toSocialKeys(ids, "social");
        }
        if (ListUtils.isEmpty(contextualKeys)) {
            return storyContextualMap;
        }
        Map<String, Map<String, Object>> bucket = CouchbaseStore.getInstance().get(contextualKeys);
        if (bucket == null) {
            return storyContextualMap;
        }
        for (int i = 0; i < contextualKeys.size(); i++) {
            if (!bucket.containsKey(contextualKeys.get(i))) {
                continue;
            }
            Map<String, Object> map = bucket.get(contextualKeys.get(i));
            ContextAuthor contextAuthor = ItemJsonMapper.fromMap(map);
            storyContextualMap.put(ids.get(i), contextAuthor);
        }
        return storyContextualMap;
    }

    /**
     * Cache-only lookup that keeps the order of ids and drops ids with no cached story; it never
     * calls the server.
     */
    public List<Post> fetchStories(List<String> ids) {
        List<Post> stories = new ArrayList<Post>();
        Map<String, Post> storyMap = getStoryMap(ids);
        for (String id : ids) {
            Post story = storyMap.get(id);
            if (story != null) {
                stories.add(story);
            }
        }
        return stories;
    }

    /**
     * Builds the story list for a feed page from the cache, syncing with the server for any id
     * that needs it, and returns the stories sorted. Example with ids [a, b, c], where a is cached
     * with a favourite record, b is cached with no record and c is not cached, on page
     * "favourite": the map becomes {a: storyA, b: null, c: null}, syncStories is called with [b,
     * c] and [storyA], and storyA is also passed to BuzzFetchTask.
     */
    public List<Post> getStoriesForPage(List<String> ids, String page, FeedRequest param) {
        List<String> paramsAsApiCall = new ArrayList<String>();
        List<Post> finalStories = new ArrayList<Post>();
        // Insertion order follows ids, and ids waiting for the server hold null placeholders until
        // the sync result replaces them.
        Map<String, Post> hashMap = new LinkedHashMap<String, Post>();
        Map<String, Post> storyMap = getStoryMap(ids);
        Map<String, StoryItem> storyFavourites = new HashMap<String, StoryItem>();
        Map<String, ArticlePost> storyTags = new HashMap<String, ArticlePost>();
        Map<String, ContextAuthor> socialRecords = new HashMap<String, ContextAuthor>();

        // Only these four page types have per-page records; for other pages the three maps stay
        // empty and cached stories are used as they are.
        if (StringUtils.isNotBlank(page) && ("foryou".equalsIgnoreCase(page) || "favourite".equalsIgnoreCase(page)
                || "mzP".equalsIgnoreCase(page) || "followingmzfeed".equalsIgnoreCase(page))) {
            storyFavourites = loadStoryFavourites(ids, page, param);
            // After these checks each of the three maps is non-null, so the get calls in the loop
            // below cannot fail on a null map.
            if (ListUtils.isEmpty(storyFavourites)) {
                storyFavourites = new HashMap<String, StoryItem>();
            }
            storyTags = loadStoryTags(ids, page, param);
            if (ListUtils.isEmpty(storyTags)) {
                storyTags = new HashMap<String, ArticlePost>();
            }
            socialRecords = loadStorySocialRecords(ids, page, param);
            if (ListUtils.isEmpty(socialRecords)) {
                socialRecords = new HashMap<String, ContextAuthor>();
            }
        }

        for (String id : ids) {
            Post story = storyMap.get(id);
            if (story != null) {
                StoryItem favourite = storyFavourites.get(id);
                ArticlePost articlePost = storyTags.get(id);
                ContextAuthor contextAuthor = socialRecords.get(id);
                // Attaches the records found for this id; a missing record sets null, clearing any
                // value the cached story carried.
                story.setStoryItem(favourite);
                story.setArticlePost(articlePost);
                story.setContextAuthor(contextAuthor);
                if (StringUtils.isNotBlank(page) && ("foryou".equalsIgnoreCase(page) || "favourite".equalsIgnoreCase(page)
                        || "mzP".equalsIgnoreCase(page) || "followingmzfeed".equalsIgnoreCase(page))) {
                    // Cached stories without any page-specific record are fetched again from the server
                    if (favourite != null || articlePost != null || contextAuthor != null) {
                        hashMap.put(id, story);
                        finalStories.add(story);
                    } else {
                        // A cached story with no record for this page is treated like a missing
                        // one: it gets a placeholder and is requested from the server again.
                        hashMap.put(id, null);
                        paramsAsApiCall.add(id);
                    }
                    // Saves the story with its newly attached records, whether it was kept or
                    // queued for a sync.
                    CouchbaseStore.getInstance().save(story);
                } else {
                    hashMap.put(id, story);
                    finalStories.add(story);
                }
            } else {
                hashMap.put(id, null);
                paramsAsApiCall.add(id);
            }
        }
        if (!paramsAsApiCall.isEmpty()) {
            // The stories already resolved from the cache are sent as tobeUpdatedPost, so their
            // like counts go with the request for the missing ids.
            List<Post> syncedStories = syncStories(paramsAsApiCall, finalStories, page, param);
            if (syncedStories != null) {
                for (Post syncStory : syncedStories) {
                    // Synced stories go in under their own post id; when it equals a requested id,
                    // it replaces that id's placeholder, and otherwise it becomes a new entry.
                    hashMap.put(syncStory.getPostId(), syncStory);
                }
            }
        }
        if (ListUtils.isNotEmpty(finalStories)) {
            // Only stories taken from the cache are handed to the background task; synced stories
            // are not passed to it.
            AsyncTask<String, String, List<Post>> task = new BuzzFetchTask(null, finalStories, null, page, param);
            RequestExecutor.getInstance();
            task.executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        }

        // The values can include nulls for ids that neither the cache nor the sync supplied.
        ArrayList<Post> stories = new ArrayList<Post>(hashMap.values());
        ListUtils.sort(stories);
        return stories;
    }

    /**
     * Wraps getStoriesForPage for one id. Null is returned for an empty result, and the single
     * entry may itself be null when neither cache nor server supplied the story.
     */
    public Post getStoryForPage(String group, String page, FeedRequest param) {
        List<String> ids = new ArrayList<String>();
        ids.add(group);
        List<Post> posts = getStoriesForPage(ids, page, param);
        if (posts.isEmpty()) {
            return null;
        }
        return posts.get(0);
    }

    /**
     * Cache-only counterpart of getStoryForPage: no page records are attached and no request is
     * made, so an uncached id gives null.
     */
    public Post getStoryById(String id) {
        List<String> ids = new ArrayList<String>();
        ids.add(id);
        List<Post> posts = fetchStories(ids);
        if (ListUtils.isEmpty(posts)) {
            return null;
        }
        return posts.get(0);
    }

    /**
     * Fetches the text of an image post from the server when the post has no image url yet. A null
     * post, a non-image post, or a post whose image url is already set is returned as it is. On
     * any failure the argument is returned unchanged.
     */
    public static Post fetchFullText(Post story) {
        Post post = story;
        if (post == null) {
            return story;
        }
        if (!post.isImage()) {
            return story;
        }

        String storyBody = post.getImageUrl();
        if (!TextUtils.isEmpty(storyBody)) {
            return story;
        }

        try {
            Uri.Builder fullTextUrlBuilder = AppUtils.newCommonUriBuilder();
            fullTextUrlBuilder.appendPath("api")
                    .appendPath("v2")
                    .appendPath("stories")
                    .appendPath("sync")
                    .appendQueryParameter("f", Integer.toString(1))
                    .appendQueryParameter("sm", Integer.toString(0))
                    .appendQueryParameter("stI", post.getPostId());
            String stringUrl = fullTextUrlBuilder.build().toString();
            RequestParams params = new RequestParams();
            params.setUrl(stringUrl);
            params.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            if (response == null) {
                return story;
            }

            Post newStory = null;
            try {
                if (response.getStatusCode() == 200) {
                    JSONObject r = new JSONObject(response.getBody());
                    JSONObject j = r.getJSONObject("d");
                    JSONArray storiesList = j.getJSONArray("stL");
                    // Only the first story in stL is used; an empty array throws and the inner
                    // catch returns the original story.
                    newStory = StoryJson.storyFromJson(storiesList.getJSONObject(0));
                    // The fetched story is cached even if the id check below rejects it.
                    CouchbaseStore.getInstance().save(newStory, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return story;
            }
            if (newStory != null) {
                String fullText = newStory.getImageUrl();
                // The text is copied only when it is non-empty and the returned story has the same
                // post id; the argument is changed in place and returned.
                if (fullText != null && !fullText.isEmpty() && newStory.getPostId().equals(post.getPostId())) {
                    post.setRating(fullText);
                    return post;
                }
            }
            // Reached only when nothing was copied: a non-200 status, a parse that produced no
            // story, an empty image url or a different post id.
            Log.d("Full Text Url", stringUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return story;
        }
        return story;
    }

    // Callers ask for these under other names.

    /** The kept story, or null. */
    public Post getPost(String id) {
        return getStory(id);
    }

    /** Loads the story from the server (with its full text) and keeps it. */

    /** Keeps the story in the local store. */
    public static void saveStory(Post story) {
        if (story != null)
            CouchbaseStore.getInstance().save(story);
    }

}
