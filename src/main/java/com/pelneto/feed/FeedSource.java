/*
 * Loads one feed page for a FeedRequest from memory, from the CouchbaseStore cache or from the
 * network; subclasses supply the URLs through getFeedUrl and buildUrl. All methods share the
 * PostPage in feed. loadFeed returns that page when it is non-empty, else restores ids and posts
 * from the cache, else downloads and caches a fresh page; refresh always downloads. downloadFeed
 * turns the JSON response into a new PostPage, writes many server-sent values to AppPreferences
 * and saves posts, topics and tiles to the store. Staleness is judged from a millisecond timestamp
 * kept in the page's total count, with a 15-minute window.
 */
package com.pelneto.feed;

import android.text.format.DateUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.ads.InterstitialAdManager;
import com.pelneto.analytics.Analytics;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.SpecialCardsLoader;
import com.pelneto.cards.StoryRepository;
import com.pelneto.cards.TopicTiles2;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ContextAuthor;
import com.pelneto.data.FeedItem;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.data.Settings;
import com.pelneto.data.FeedItem;
import com.pelneto.data.StoryItem;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.SettingsConverter;
import com.pelneto.data.json.SourceMapper;
import com.pelneto.data.json.StoryJson;
import com.pelneto.data.json.TopicMapper;
import com.pelneto.language.LanguageInfoModel;
import com.pelneto.language.LanguageInfoParser;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.tasks.FeedFetchTask;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FeedSource {

    private List<String> tags = new ArrayList<>();
    /**
     * Holds first-session topics; every foryou-type download replaces this list, with an empty one
     * when the response sends none.
     */
    private List<BaseFeedItem> topics = new ArrayList<>();
    /**
     * Kept across downloads on this instance: a followingmzfeed response without feedType reuses
     * the last value (initially user) to decide setSmc.
     */
    private String feedType = "user";

    protected PostPage feed;
    /**
     * Sent as feedItemCount by FollowingFeed; fixed at 30, with no setter.
     */
    private int itemCount = 30;
    private CouchbaseStore cache;

    /**
     * feed is still null at this point, so prepareFeed creates a new PostPage bound to the
     * request.
     */
    protected FeedSource(FeedRequest request) {
        this.cache =  CouchbaseStore.getInstance();
        this.feed = prepareFeed(request);
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTopics(List<BaseFeedItem> topics) {
        this.topics = topics;
    }


    /**
     * Copies the cached page stored under the current page's key into this.feed field by field, so
     * the in-memory request object stays in place. Returns null when the store has no entry,
     * otherwise the cached ids, which may be empty.
     */
    public List<String> fetchCachedTags() {
        String key = this.feed.getKey();
        Map<String, Object> map = cache.get(key);
        if (map == null) return null;
        PostPage cachedFeed = SettingsConverter.fromMap(map);
        this.feed.setIds(cachedFeed.getIds());
        this.feed.setCursor(cachedFeed.getCursor());
        this.feed.setNextCursor(cachedFeed.getNextCursor());
        this.feed.setTotalPages(cachedFeed.getTotalPages());
        this.feed.setTitle(cachedFeed.getTitle());
        this.feed.setPageSize(cachedFeed.getPageSize());
        this.feed.setLabel(cachedFeed.getLabel());
        // Restoring the total count also restores the fetch stamp, so a cached page keeps its
        // original age for isExpired.
        this.feed.setTotalCount(cachedFeed.getTotalCount());
        // The loaded flag carries the showBuzzIcon value that downloadFeed stored.
        this.feed.setLoaded(cachedFeed.isLoaded());
        return this.feed.getIds();
    }

    /**
     * An existing page is reused and only gets the new request; a page is created only when none
     * exists yet.
     */
    public PostPage prepareFeed(FeedRequest request) {
        if (feed == null) {
            feed = new PostPage();
        }
        feed.setRequest(request);
        return feed;
    }

    public FeedRequest getRequest() {
        return (feed == null) ? null : feed.getRequest();
    }

    public List<String> getTags() {
        return tags;
    }

    public List<BaseFeedItem> getTopics() {
        return topics;
    }

    /**
     * The page's total count holds a System.currentTimeMillis() stamp set by downloadFeed; 0 means
     * there is no stamp or no page.
     */
    public long getLastFetchTime() {
        return (feed == null) ? 0 : feed.getTotalCount();
    }

    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Example: a page stamped at 1,000,000 ms, checked at 1,900,000, gives a diff of 900,000,
     * exactly 15 minutes. It therefore returns true and resets the page number. An unstamped feed
     * is never stale.
     */
    public boolean expireIfStale() {
        long staleTime = getLastFetchTime();
        long current = System.currentTimeMillis();
        long diff = current - staleTime;
        if (getLastFetchTime() == 0) return false;
        if (diff >= 15 * DateUtils.MINUTE_IN_MILLIS) {
            if (feed != null) {
                if (isExpired()) {
                    feed.resetPageNumber();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The same test as expireIfStale without resetting anything; a zero stamp returns false before
     * the 15-minute comparison.
     */
    public boolean isExpired() {
        long staleTime = getLastFetchTime();
        long current = System.currentTimeMillis();
        long diff = current - staleTime;
        if (getLastFetchTime() == 0) return false;
        return diff >= 15 * DateUtils.MINUTE_IN_MILLIS;
    }


    /**
     * Never downloads. It returns the in-memory page, or the cache-restored page carrying ids only
     * (its posts are not loaded), or a new empty PostPage that is not kept in feed.
     */
    public PostPage peekFeed() {
        // Already in memory
        if (feed != null) {
            if (!feed.isEmpty()) return feed;
        }
        Log.d("Loading Feed-2.1", System.currentTimeMillis() + "");
        // Already Cache
        List<String> ids = fetchCachedTags();
        if (ids != null) {
            if(!ids.isEmpty()) {
                this.feed.setIds(ids);
                return feed;
            }
        }
        return new PostPage();
    }

    public void setFeed(PostPage feed) {
        this.feed = feed;
    }

    /**
     * Drops every post whose id equals the story's and removes that id from the id list. It then
     * persists the result: a page with ids and posts left is saved, otherwise its cache entry is
     * deleted. Nothing happens when the page has no post list.
     */
    public void removeStory(Post story) {
        if (feed.getPosts() != null) {
            List<Post> updatedList = new ArrayList<>();
            List<String> tags = feed.getIds();

            for (Post post : feed.getPosts()) {
                if (!post.getPostId().equals(story.getPostId())) {
                    updatedList.add(post);
                }
            }
            // The id list is edited in place and then set back on the page.
            if(ListUtils.isNotEmpty(tags) && story != null && tags.contains(story.getPostId())) {
                tags.remove(story.getPostId());
                feed.setIds(tags);
            }
            feed.setPosts(updatedList);
            // The kept page is no longer the one the server's checksum names: the next download
            // asks for the whole page again (a source unblocked since comes back).
            feed.setCursor("");
            // A save needs both lists non-empty; if either is empty the cached page is removed, so
            // a later loadFeed downloads instead.
            if(feed.getIds().size() > 0 && feed.getPosts().size() > 0 ) {
                this.cache.save(feed, true);
            } else if(feed.getIds().size() == 0 || feed.getPosts().size() == 0){
                this.cache.delete(feed);
            }
        }
    }


    /**
     * Downloads whatever is in memory. For foryou and sforyou feeds with a non-empty page, the
     * last fetch stamp goes to buildUrl instead of using getFeedUrl. An empty or failed download
     * keeps the old page; a non-empty one is cached and becomes the current page.
     */
    public void refresh() {
        String url = getFeedUrl();
        if (feed != null) {
            if (!feed.isEmpty()) {
                if (getRequest() != null) {
                    String type = getRequest().getType();
                    if (type.equalsIgnoreCase("foryou") ||
                            type.equalsIgnoreCase("sforyou")) {
                        url = buildUrl(feed.getTotalCount());
                    }
                }
            }
        }
        long requestTime = System.currentTimeMillis();
        PostPage newFeed = downloadFeed(url);
        if(feed != null)
            Log.d("POSTS AND HASHES ", feed.getRequest().getType() + " :: " + (System.currentTimeMillis() -requestTime));
        if (newFeed != null && !newFeed.isEmpty()) {
            cache.save(newFeed, true);
            this.feed = newFeed;
        }
    }

    /**
     * Resets only the page number; ids, posts and the fetch stamp stay.
     */
    public void invalidate() {
        feed.resetPageNumber();
    }


    /**
     * A missing, empty or cursorless page on either side counts as changed. Otherwise the cursors
     * are compared, so a1 against a1 gives false and a1 against b2 gives true.
     */
    public static boolean hasChanged(PostPage oldFeed, PostPage newFeed) {
        boolean isOldFeedNull = oldFeed == null || oldFeed.isEmpty();
        boolean isNewFeedNull = newFeed == null || newFeed.isEmpty();
        if (isOldFeedNull || isNewFeedNull)  return true;
        String oldCursor = oldFeed.getCursor();
        String newCursor = newFeed.getCursor();
        boolean isOldCursorNull = oldCursor == null || oldCursor.isEmpty();
        boolean isNewCursorNull = newCursor == null || newCursor.isEmpty();
        if (isOldCursorNull || isNewCursorNull) return true;
        return !newCursor.equals(oldCursor);
    }

    /* Pull the feed items from the cache or network as needed. */
    public PostPage loadFeed() {
        // Already in memory
        if (feed != null) {
            if (!feed.isEmpty()) {
                setLoading(false);
                return feed;
            }
        }
        // Cache path: ids come from the store and StoryRepository rebuilds the posts for this
        // request's type. The page is marked as cached and nothing is downloaded.
        List<String> ids = fetchCachedTags();
        if (ids != null && !ids.isEmpty()) {
            List<Post> posts = StoryRepository.getInstance().getStoriesForPage(ids, this.feed.getRequest().getType(), this.feed.getRequest());
            feed.setIds(ids);
            feed.setPosts(posts);
            feed.setFromCache(true);
        } else {
            // feed is non-null here because the constructor created it; the page is marked as
            // downloaded before the request is made.
            feed.setFromCache(false);
            // Uses the same URL choice as refresh.
            String url = getFeedUrl();
            if (feed != null) {
                if (!feed.isEmpty()) {
                    if (getRequest() != null) {
                        String type = getRequest().getType();
                        if (type.equalsIgnoreCase("foryou") ||
                                type.equalsIgnoreCase("sforyou")) {
                            url = buildUrl(feed.getTotalCount());
                        }
                    }
                }
            }
            // The current page is replaced by the download result. That result is the old page
            // itself when offline, on a null response or on HTTP 304.
            feed = downloadFeed(url);
            if (feed != null) {
                // Storybuzz and topicbuzz pages are returned but never written to the cache, so
                // every cold load downloads them again.
                if(!feed.getRequest().getType().equalsIgnoreCase("storybuzz") &&
                        !feed.getRequest().getType().equalsIgnoreCase("topicbuzz"))
                cache.save(feed, true);
            }
        }
        setLoading(false);
        return feed;
    }

    private void setLoading(boolean b) {
    }

    public abstract String buildUrl(long checksum);

    /**
     * The cast makes this a floating-point division: 15 of 30 gives 0.5 and true, 14 of 30 gives
     * false. An itemSize of 0 does not throw: a positive item number gives infinity (true) and 0
     * gives NaN (false).
     */
    public boolean isHalfOrMore(int currentItemNo, int itemSize){
        double itemSizeHalf = (double) currentItemNo / itemSize;
        return itemSizeHalf >= 0.5;
    }

    public abstract String getFeedUrl();


    /**
     * Returns the current page unchanged when offline or when there is no response, and stamps it
     * on HTTP 304. On HTTP 200 it builds a new page carrying the request; a null body, a body
     * without data, or any other status code gives that page back empty. An exception at any step
     * is logged and the page is returned as built so far, while preferences already written stay
     * written.
     */
    public PostPage downloadFeed(String url) {
        PostPage postPage = new PostPage();
        if (getRequest() != null) postPage.setRequest(getRequest());
        if (!NetworkStatus.getInstance(Application.getInstance().getApplicationContext()).isConnected()) {
            return feed;
        }
        try {
            RequestExecutor executor = RequestExecutor.getInstance();
            RequestParams params = new RequestParams();
            params.setUrl(url);
            params.setMethod("GET");
            HttpResponse response = executor.execute(params);
            if (response == null) {
                Log.d("TestPelnetoPosts ", "responce null");
                return feed;
            }
            if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.d("TestPelnetoPosts ", "responce code " + response.getStatusCode());
                // A 304 counts as a fresh fetch: the stamp restarts the 15-minute window, and the
                // page number still advances.
                feed.setTotalCount(System.currentTimeMillis());
                feed.setPageNumber(feed.getPageNumber()+1);
                return feed;
            } else if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String body = response.getBody();
                if (body == null) {
                    Log.d("TestPelnetoPosts ", "json null");
                    return postPage;
                }
                // The values below come from the top level of the response; feed content is read
                // later from data.
                JSONObject json = new JSONObject(body);
                if (!json.has("data")) {
                    Log.d("TestPelnetoPosts ", "No data");
                    return postPage;
                }

                if (json.has("showads")) {
                    postPage.setEnabled(json.getBoolean("showads"));
                }

                if (json.has("ixtelinPushEnable")) {
                    AppPreferences.getInstance().putBoolean("ixtelinPushEnable", json.getBoolean("ixtelinPushEnable"));
                }

                if (json.has("exitIntTime")) {
                    AppPreferences.getInstance().putInt("exitIntTime", json.getInt("exitIntTime"));
                }

                // inappMsgTime and shareAnimationTime are rewritten on every response, falling
                // back to 2 and 3. Most other keys keep their stored value when absent.
                if (json.has("inappMsgTime")) {
                    AppPreferences.getInstance().putInt("inappMsgTime", json.getInt("inappMsgTime"));
                } else {
                    AppPreferences.getInstance().putInt("inappMsgTime", 2);
                }

                //exitScreenPopUp
                if (json.has("exitScreenPopUp")) {
                    boolean isExitPopUp = json.getBoolean("exitScreenPopUp");
                    AppPreferences.getInstance().putBoolean("exitScreenPopUp", isExitPopUp);
                }

                //Show Interstitial Ad
                if(json.has("showinterstitial")){
                    boolean showInterstitial = json.getBoolean("showinterstitial");
                    AppPreferences.getInstance().putBoolean("showinterstitial", showInterstitial);
                }

                //showinterstitialafter
                if(json.has("interstitialadcount")){
                    int showAdAfterCards = json.getInt("interstitialadcount");
                    AppPreferences.getInstance().putInt("interstitialadcount", showAdAfterCards);
                }

            if(json.has("intAdShowInFeed")){
            boolean isShowIntAdInFeed = json.getBoolean("intAdShowInFeed");
            AppPreferences.getInstance().putBoolean("intAdShowInFeed", isShowIntAdInFeed);
        }

                //For interstitial ad number of swipe
                if(json.has("intMinStorySwipe")){
                    int showAdAfterSwipe = json.getInt("intMinStorySwipe");
                    AppPreferences.getInstance().putInt("intMinStorySwipe", showAdAfterSwipe);
                }

                //For interstitial ad time
                if(InterstitialAdManager.getInstance()!=null && json.has("intAdTimeGap")){
                    int showAdedeplayTime = json.getInt("intAdTimeGap");
                    AppPreferences.getInstance().putInt("intAdTimeGap", showAdedeplayTime);
                    InterstitialAdManager.getInstance().setMinTimeGap(showAdedeplayTime);
                }

                // Show Share Interval Time
                if (json.has("shareAnimationTime")) {
                    int shareIntervalTime = json.getInt("shareAnimationTime");
                    AppPreferences.getInstance().putInt("shareAnimationTime", shareIntervalTime);
                } else {
                    AppPreferences.getInstance().putInt("shareAnimationTime", 3);
                }


                // The ips array is stored as its JSON text and the proxy flag is cleared.
                if (json.has("ips")) {
                    JSONArray array = json.getJSONArray("ips");
                    AppPreferences.getInstance().setPx(array.toString());
                    AppPreferences.getInstance().putBoolean("proxy", false);
                }
                // Locale Info
                if (json.has("local")) {
                    Settings setting = SettingsModel.getInstance().getSettings();
                    // A locale already set is never overwritten; the parsed item's name becomes
                    // the locale and its icon the date format.
                    if (StringUtils.isBlank(setting.getLocale())) {
                        com.pelneto.data.FeedSource localeSource = ItemMapper.parseItem(json.getJSONObject("local"));
                        setting.setLocale(localeSource.getName());
                        setting.setDateFormat(localeSource.getIcon());
                        SettingsModel.getInstance().applySettings(setting);
                    }
                }
                // Only the following feed updates setSmc, which becomes true when the effective
                // feedType is default in any letter case.
                if (StringUtils.isNotBlank(feed.getRequest().getType()) && "followingmzfeed".equalsIgnoreCase(feed.getRequest().getType())) {
                    if (json.has("feedType")) {
                        feedType = json.getString("feedType");
                    }
                    if ("default".equalsIgnoreCase(feedType)) {
                        AppPreferences.getInstance().setSmc(true);
                    } else {
                        AppPreferences.getInstance().setSmc(false);
                    }
                }
                // Foryou-type responses always clear flvl and flvUrl, then set the rate, share and
                // topic values from the response or from the defaults shown.
                if (StringUtils.isNotBlank(feed.getRequest().getType()) && ("foryou".equalsIgnoreCase(feed.getRequest().getType()) || "Eforyou".equalsIgnoreCase(feed.getRequest().getType()) || "sforyou".equalsIgnoreCase(feed.getRequest().getType()))) {
                 
                    AppPreferences.getInstance().removeKey("flvl");
                    AppPreferences.getInstance().removeKey("flvUrl");
                    
                    boolean isRatePopUp = false;
                    int showRatePageTime = 300;
                    // When ratecard is present, showratecardtime must be present too; otherwise
                    // getInt throws and the outer catch ends parsing here. The same holds for
                    // sharecard and showsharecardtime.
                    if (json.has("ratecard")) {
                        isRatePopUp = json.getBoolean("ratecard");
                        showRatePageTime = json.getInt("showratecardtime");
                    }
                    AppPreferences.getInstance().setRpupc(isRatePopUp);
                    AppPreferences.getInstance().putInt("showratecardtime", showRatePageTime);

                    boolean isShareAppPopUp = false;
                    int showShareAppPopUpTime = 300;
                    if (json.has("sharecard")) {
                        isShareAppPopUp = json.getBoolean("sharecard");
                        showShareAppPopUpTime = json.getInt("showsharecardtime");
                    }
                    AppPreferences.getInstance().setShpupc(isShareAppPopUp);
                    AppPreferences.getInstance().putInt("showsharecardtime", showShareAppPopUpTime);

                    if (json.has("shareTopic")) {
                        boolean shareTopic = json.getBoolean("shareTopic");
                        AppPreferences.getInstance().setShareTopic(shareTopic);
                    } else {
                        AppPreferences.getInstance().setShareTopic(false);
                    }

                    if (json.has("shareAppGetLink")) {
                        boolean isGetLinkShowing = json.getBoolean("shareAppGetLink");
                        AppPreferences.getInstance().setShareAppGetLink(isGetLinkShowing);
                    } else {
                        AppPreferences.getInstance().setShareAppGetLink(true);
                    }

                    // A blank or absent message leaves the stored one in place.
                    if (json.has("shareAppMessage")) {
                        String shareAppMessage = json.getString("shareAppMessage");
                        if (StringUtils.isNotBlank(shareAppMessage)) {
                            AppPreferences.getInstance().setShareAppMessage(shareAppMessage);
                        }
                    }


                    if (json.has("firstSessionTopics")) {
                        JSONArray topicsArray = json.getJSONArray("firstSessionTopics");
                        List<BaseFeedItem> topics = new ArrayList<>();
                        // The values of ItemMapper's topic map become the new topic list; an
                        // absent key clears the list.
                        topics.addAll(ItemMapper.parseTopicMap(topicsArray).values());
                        setTopics(topics);
                    } else {
                        setTopics(new ArrayList<BaseFeedItem>());
                    }
                    if (!postPage.isEmpty()) {
                        if (getRequest() != null) {
                            String type = getRequest().getType();
                            // Only foryou starts the tile fetch for the current country code on
                            // the shared pool; sforyou and Eforyou do not.
                            if (type.equalsIgnoreCase("foryou")) {
                                TopicTiles2 tiles2 = TopicTiles2.getInstance(SettingsModel.getInstance().getSettings().getCountryCode());
                                FeedFetchTask task = new FeedFetchTask(tiles2, null, 0);
                                task.executeOnExecutor(RequestExecutor.defaultPool);
                            }
                        }
                    }

                }

                //Update Location
                if (json.has("dG")) {
                    Settings setting = SettingsModel.getInstance().getSettings();
                    String prevCountryCode = setting.getCountryCode();
                    LanguageInfoModel model = LanguageInfoModel.getInstance();
                    ArrayList categories = new ArrayList<>();
                    categories.addAll(model.getCategories(prevCountryCode));
                    List<String> codes = LanguageInfoParser.getLanguageCodes(categories);
                    List<String> list = LanguageInfoParser.getLanguageNames(categories);
                    String newCountryCode = json.getString("dG");
                    setting.setCountryName(newCountryCode);
                    setting.setRegionName(list.get(codes.indexOf(newCountryCode)));
                    SettingsModel.getInstance().saveToCache(setting);
                    SettingsModel.getInstance().setLocalSettings(setting);
                }

                // Without a new checksum, keep the current one
                if (json.has("checksum")) {
                    postPage.setCursor(json.getString("checksum"));
                } else if(StringUtils.isNotBlank(feed.getCursor())) {
                    postPage.setCursor(feed.getCursor());
                }

                // Only first pages get a fetch stamp; other pages keep 0, which isExpired treats
                // as never stale.
                if(postPage.getRequest().getPage() == 1) {
                    postPage.setTotalCount(System.currentTimeMillis());
                }

                JSONObject data = json.getJSONObject("data");
                // Locked topics are saved after conversion by SourceMapper, others as parsed; a
                // null mapping saves nothing.
                if (!data.isNull("topic")) {
                    BaseFeedItem topicItem = TopicMapper.jsonToTopic(data.getJSONObject("topic"));
                    if (topicItem != null) {
                        if (topicItem.isLocked()) {
                            FeedItem topic = SourceMapper.topicToSource(topicItem);
                            if (topic != null) {
                                CouchbaseStore.getInstance().saveList(Arrays.asList(topic));
                            }
                        } else {
                            CouchbaseStore.getInstance().saveList(Arrays.asList(topicItem));
                        }
                    }
                }

                // showBuzzIcon is kept in the page's loaded flag, and buzzlbl in its label text.
                if (data.has("showBuzzIcon")) {
                    postPage.setLoaded(data.getBoolean("showBuzzIcon"));
                }

                if (data.has("buzzlbl")) {
                    postPage.setLabelText(data.getString("buzzlbl"));
                }

                // hashes is required: getJSONArray throws when it is absent, and the outer catch
                // then returns the page without ids or posts.
                JSONArray ids = data.getJSONArray("hashes");
                Log.d("HASHESLIST",ids.toString());
                postPage.setIds(JsonUtils.toStringList(ids));
                // Save Tiles...
                if (!data.isNull("cards")) {
                    String cards = data.getString("cards");
                    postPage.setCards(cards);
                }

                // Posts go to the store only when the parsed list is non-empty.
                if (!data.isNull("posts")) {
                    JSONArray array = data.getJSONArray("posts");
                    if (array != null) {
                        List<Post> posts = StoryJson.storiesFromJsonArray(array);
                        if (posts != null && !posts.isEmpty()) {
                            postPage.setPosts(posts);
                            CouchbaseStore.getInstance().saveList(posts);
                        }
                        if (StringUtils.isNotBlank(feed.getRequest().getType()) && ListUtils.isNotEmpty(posts)) {
                            // This applies to mzP with a non-blank param, to favourite and to
                            // followingmzfeed. Each post's related item, action and language info
                            // are tagged with the post id and a label (the param, saved or social)
                            // and then stored. Language info is kept only when the post also has a
                            // related item or an action.
                            if ("mzP".equalsIgnoreCase(feed.getRequest().getType()) && feed.getRequest() != null && StringUtils.isNotBlank(feed.getRequest().getParam())) {
                                List<StoryItem> storyItems = new ArrayList<>();
                                List<ArticlePost> articlePosts = new ArrayList<>();
                                List<ContextAuthor> contextAuthors = new ArrayList<>();
                                for (Post post : posts) {
                                    if (post != null) {
                                        StoryItem storyItem = post.getRelated();
                                        ArticlePost articlePost = post.getAction();
                                        ContextAuthor currentAuthor = post.getLanguageInfo();
                                        if (storyItem != null || articlePost != null) {
                                            if (storyItem != null) {
                                                storyItem.setId(post.getPostId());
                                                storyItem.setSource(feed.getRequest().getParam());
                                                storyItems.add(storyItem);
                                            }
                                            if (articlePost != null) {
                                                articlePost.setStoryId(post.getPostId());
                                                articlePost.setStoryType(feed.getRequest().getParam());
                                                articlePosts.add(articlePost);
                                            }
                                            if (currentAuthor != null) {
                                                currentAuthor.setPostId(post.getPostId());
                                                currentAuthor.setParam(feed.getRequest().getParam());
                                                contextAuthors.add(currentAuthor);
                                            }
                                        }
                                    }
                                }
                                if (ListUtils.isNotEmpty(storyItems)) {
                                    CouchbaseStore.getInstance().saveList(storyItems);
                                }
                                if (ListUtils.isNotEmpty(articlePosts)) {
                                    CouchbaseStore.getInstance().saveList(articlePosts);
                                }
                                if (ListUtils.isNotEmpty(contextAuthors)) {
                                    CouchbaseStore.getInstance().saveList(contextAuthors);
                                }
                            } else if ("favourite".equalsIgnoreCase(feed.getRequest().getType())) {
                                List<StoryItem> storyItems = new ArrayList<>();
                                List<ArticlePost> articlePosts = new ArrayList<>();
                                List<ContextAuthor> contextAuthors = new ArrayList<>();
                                for (Post post : posts) {
                                    if (post != null) {
                                        StoryItem storyItem = post.getRelated();
                                        ArticlePost articlePost = post.getAction();
                                        ContextAuthor currentAuthor = post.getLanguageInfo();
                                        if (storyItem != null || articlePost != null) {
                                            if (storyItem != null) {
                                                storyItem.setId(post.getPostId());
                                                storyItem.setSource("saved");
                                                storyItems.add(storyItem);
                                            }
                                            if (articlePost != null) {
                                                articlePost.setStoryId(post.getPostId());
                                                articlePost.setStoryType("saved");
                                                articlePosts.add(articlePost);
                                            }
                                            if (currentAuthor != null) {
                                                currentAuthor.setPostId(post.getPostId());
                                                currentAuthor.setParam("saved");
                                                contextAuthors.add(currentAuthor);
                                            }
                                        }
                                    }
                                }
                                if (ListUtils.isNotEmpty(storyItems)) {
                                    CouchbaseStore.getInstance().saveList(storyItems);
                                }
                                if (ListUtils.isNotEmpty(articlePosts)) {
                                    CouchbaseStore.getInstance().saveList(articlePosts);
                                }
                                if (ListUtils.isNotEmpty(contextAuthors)) {
                                    CouchbaseStore.getInstance().saveList(contextAuthors);
                                }
                           } else if ("followingmzfeed".equalsIgnoreCase(feed.getRequest().getType())) {
                                List<StoryItem> storyItems = new ArrayList<>();
                                List<ArticlePost> articlePosts = new ArrayList<>();
                                List<ContextAuthor> contextAuthors = new ArrayList<>();
                                for (Post post : posts) {
                                    if (post != null) {
                                        StoryItem storyItem = post.getRelated();
                                        ArticlePost articlePost = post.getAction();
                                        ContextAuthor currentAuthor = post.getLanguageInfo();
                                        if (storyItem != null || articlePost != null) {
                                            if (storyItem != null) {
                                                storyItem.setId(post.getPostId());
                                                storyItem.setSource("social");
                                                storyItems.add(storyItem);
                                            }
                                            if (articlePost != null) {
                                                articlePost.setStoryId(post.getPostId());
                                                articlePost.setStoryType("social");
                                                articlePosts.add(articlePost);
                                            }
                                            if (currentAuthor != null) {
                                                currentAuthor.setPostId(post.getPostId());
                                                currentAuthor.setParam("social");
                                                contextAuthors.add(currentAuthor);
                                            }
                                        }
                                    }
                                }
                                if (ListUtils.isNotEmpty(storyItems)) {
                                    CouchbaseStore.getInstance().saveList(storyItems);
                                }
                                if (ListUtils.isNotEmpty(articlePosts)) {
                                    CouchbaseStore.getInstance().saveList(articlePosts);
                                }
                                if (ListUtils.isNotEmpty(contextAuthors)) {
                                    CouchbaseStore.getInstance().saveList(contextAuthors);
                                }
                            }
                        }
                    }
                }


                if (!data.isNull("scM")) {
                    int scM = data.getInt("scM");
                    postPage.setPageSize(scM);
                }
                if (!data.isNull("scK")) {
                    String scK = data.getString("scK");
                    postPage.setTitle(scK);
                }
                // The new page number is the current page's plus one, so each successful download
                // moves one page past the page it replaces.
                postPage.setPageNumber(feed.getPageNumber() + 1);
                // advt is a JSON string, not an object. Its d object is cached as special cards
                // keyed by the page title from scK, so nothing is saved without a title. Its own
                // try keeps a bad value from stopping the rest of the parsing.
                if (!json.isNull("advt")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json.getString("advt"));
                        jsonObject = jsonObject.getJSONObject("d");
                        Log.d("SPECIAL_CARDS", jsonObject.toString());
                        if (StringUtils.isNotBlank(postPage.getTitle())) {
                            SpecialCardsLoader.CachedCards cachedCards = new SpecialCardsLoader.CachedCards(jsonObject.toString(), postPage.getTitle());
                            CouchbaseStore.getInstance().save(cachedCards);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Topic tile ids for the current country code are set first. getJSONArray throws
                // when tpL is absent, so the inner catch then skips both the topics and the save
                // of the tile store.
                if(!data.isNull("tT")) {
                    try {
                        JSONArray tTIds = data.getJSONArray("tT");
                        TopicTiles2 topicStore = TopicTiles2.getInstance(SettingsModel.getInstance().getSettings().getCountryCode());
                        topicStore.setTopicIds(JsonUtils.toStringList(tTIds));
                        List<BaseFeedItem> topics = new ArrayList<>();
                        JSONArray tpL = data.getJSONArray("tpL");
                        if(tpL != null) {
                            List<BaseFeedItem> newItems = ItemMapper.itemsToTopics(ItemMapper.parseItems(tpL));
                            CouchbaseStore.getInstance().saveList(newItems);
                            topicStore.setTopics(newItems);
                        }
                        CouchbaseStore.getInstance().save(topicStore, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d("TestPelnetoPosts ", "responce code " + response.getStatusCode());
                return postPage;
            }
        } catch (Exception e) {
            Analytics.logError(e, "Feed Download and Parsing");
        }
        // Reached both on success and after a caught exception.
        return postPage;
    }

    /** Loads the feed (see loadFeed). */
    public void load() {
        loadFeed();
    }

    /** The page loaded last. */
    public PostPage getPage() {
        return feed;
    }

    /** Whether the feed is due to be loaded again (see isExpired; feeds may judge it otherwise). */
    public boolean shouldRefresh() {
        return isExpired();
    }
}
