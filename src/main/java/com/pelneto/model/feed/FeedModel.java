package com.pelneto.model.feed;

import android.util.Log;

import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.PelnetoFeed;
import com.pelneto.data.PelnetoPost;
import com.pelneto.data.PelnetoSource;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.FeedConverter;
import com.pelneto.data.converters.PelnetoPostConverter;
import com.pelneto.data.converters.PelnetoSourceConverter;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.model.PelnetoPostModel;
import com.pelneto.network.DataManager;
import com.pelneto.network.NetworkManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.util.JsonUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is Model class which is also called as manager class
 * this class is responsible for getting data from n/w and caching the data
 */
public abstract class FeedModel {

    /**
     * Shared with subclasses: they read its checksum when they build a URL.
     */
    protected PelnetoFeed feed;
    /**
     * Page size sent as feedItemCount; it never changes.
     */
    private int postsForPage = 10;
    private boolean firstLoad;
    private CouchBaseManager cbm;

    protected FeedModel(FeedProperties feedProperties) {
        firstLoad = true;
        this.cbm = CouchBaseManager.getInstance();
        // The feed must exist before any subclass builds a URL, because the URL builders read
        // feed.getChecksum().
        feed = getEmptyFeed(feedProperties);
    }

    public PelnetoFeed getEmptyFeed(FeedProperties feedProperties) {
        if (feed == null) {
            feed = new PelnetoFeed();
        }
        feed.setFeedProperties(feedProperties);
        return feed;
    }

    /**
     * This checks whether the checksums of the two feeds differ
     * @param oldFeed this is the old Feed
     * @param newFeed this is the newly fetched Feed
     * @return false only if both checksums are present and equal
     */
    public static boolean isCheckSumUpdated(PelnetoFeed oldFeed, PelnetoFeed newFeed) {
        // A missing or empty feed on either side counts as updated, so callers refetch.
        if (oldFeed == null || oldFeed.isEmpty() || newFeed == null || newFeed.isEmpty())
            return true;

        String totalHashSumOld = oldFeed.getChecksum();
        String totalHashSumNew = newFeed.getChecksum();
        if (totalHashSumOld == null || totalHashSumOld.isEmpty() || totalHashSumNew == null || totalHashSumNew.isEmpty())
            return true;

        // Reaching this line, both checksums are non-empty; the null test is redundant.
        if (totalHashSumNew != null && totalHashSumNew.equals(totalHashSumOld)) {
            return false;
        }
        return true;
    }

    /**
     * this return list of hashes from the cache
     * Reads the cached feed document and copies its hashes, checksum and timestamp
     * into the current feed
     * If nothing is cached return null
     *
     * @return List<String>
     */
    public List<String> getFeedHashesFromCache() {
        List<String> hashList;
        String key = feed.getKey();
        // Returns null when nothing is stored under this feed's key.
        Map<String, Object> feedMap = cbm.get(key);
        if (feedMap == null) {
            hashList = null;
        } else {
            PelnetoFeed pelnetoFeed = FeedConverter.pelnetoFeedFromMap(feedMap);
            // Only the hashes, checksum and timestamp are copied; the properties of the current
            // feed are kept.
            feed.setHashList(pelnetoFeed.getHashList());
            feed.setChecksum(pelnetoFeed.getChecksum());
            feed.setLastUpdatedTimestamp(pelnetoFeed.getLastUpdatedTimestamp());
            hashList = feed.getHashList();
        }
        return hashList;
    }

    /**
     * This is called to quickly load only the cached feed
     * @return PelnetoFeed, or null if nothing is cached
     */
    public PelnetoFeed getCachedFeed() {
        // A feed that already has content is returned as is, without reading the cache.
        if (feed == null || feed.isEmpty()) {
            Log.d("Loading Feed-2.1", "" + (System.currentTimeMillis()));
            List<String> pelnetoHashList = getFeedHashesFromCache();
            if (pelnetoHashList == null || pelnetoHashList.isEmpty()) {
                return null;
            }

            Log.d("Loading Feed-2.2", "" + (System.currentTimeMillis()));
            PelnetoPostModel pelnetoPostModel = PelnetoPostModel.getInstance();
            // The posts are read only from the post cache. If none are found the hashes are still
            // set, so callers may get hashes with no posts.
            List<PelnetoPost> pelnetoPosts = pelnetoPostModel.getCachedPelnetoPosts(pelnetoHashList);
            Log.d("Loading Feed-2.3", "" + (System.currentTimeMillis()));
            feed.setHashList(pelnetoHashList);
            if (!pelnetoPosts.isEmpty()) {
                feed.setPelnetoPosts(pelnetoPosts);
            }
        }
        return feed;
    }

    /**
     * this is the method which is called from views to get the Feed
     * this method interacts with cache and n/w for loading of posts
     * @return PelnetoFeed
     */
    public PelnetoFeed getFeed() {
        // The first load is filled from the cache; the network is used only when the cache has no
        // hashes.
        if (feed == null || feed.isEmpty()) {
            List<String> pelnetoHashList = getFeedHashesFromCache();
            if (pelnetoHashList == null || pelnetoHashList.isEmpty()) {
                String feedUrl = getFeedUrl();
                // This replaces the model's feed, so its properties come from the copy made in
                // getFeedFromNetwork.
                feed = getFeedFromNetwork(feedUrl);
                if (feed != null) {

                    // Buzz feeds are never persisted, so they are always fetched again when there
                    // is nothing in memory.
                    if ( !(feed.getFeedProperties().getPageType().equalsIgnoreCase("storybuzz") || feed.getFeedProperties().getPageType().equalsIgnoreCase("topicbuzz") )) {
                        cbm.saveAsync(feed, true);
                        cbm.saveListAsync(feed.getPelnetoPosts());
                    }
                }
            } else {
                PelnetoPostModel pelnetoPostModel = PelnetoPostModel.getInstance();
                List<PelnetoPost> pelnetoPosts = pelnetoPostModel.getPelnetoPosts(pelnetoHashList);
                feed.setHashList(pelnetoHashList);
                feed.setPelnetoPosts(pelnetoPosts);
            }
        }
        // Marks that a first load has happened, whatever the result.
        isFirstLoad(false);
        return feed;
    }

    /**
     * Takes a feed fetched by an updater (the view's staged feed) as the model's feed.
     */
    public void setFeed(PelnetoFeed feed) {
        this.feed = feed;
    }

    /**
     * This checks whether the feed was last updated one hour ago or earlier
     * @return boolean
     */
    public boolean isFeedExpired() {
        long currentTimestamp = System.currentTimeMillis();
        long diTime = currentTimestamp - getLastUpdatedTimestamp();
        // A timestamp of zero means the feed was never loaded, so it is never treated as expired.
        // An example with 3600000 ms, which is one hour: a feed loaded at 10:00 is expired from
        // 11:00 on.
        return getLastUpdatedTimestamp() != 0 && diTime >= 3600000L;
    }

    /**
     * this will update the feed and checks the posts available or not
     */
    public void refreshFeed(boolean isSkipPost) {
        // An empty or failed response keeps the old feed, except for the person page below.
        String feedUrl = getFeedUrl(isSkipPost);
        long time = System.currentTimeMillis();
        PelnetoFeed pelnetoFeed = getFeedFromNetwork(feedUrl);
        long end=System.currentTimeMillis();
        Log.d("POSTS AND HASHES ", feed.getFeedProperties().getPageType() + " :: " + ((end-time)));
        if (!(pelnetoFeed == null || pelnetoFeed.isEmpty())){
            cbm.saveAsync(pelnetoFeed,true);
            feed = pelnetoFeed;
        }

        // For the person page the server result always replaces the feed, even when empty, and an
        // empty result is deleted from the store, so a cleared personal feed is not shown again.
        // The feed can become null here.
        if("person".equals(feed.getFeedProperties().getPageType())) {
            if(pelnetoFeed !=null && pelnetoFeed.isEmpty()) {
                cbm.delete(pelnetoFeed);
            }
            feed = pelnetoFeed;
        }
    }
    /**
     * Same as refreshFeed(boolean), but with the subclass's default URL.
     */
    public void refreshFeed() {
        String feedUrl = getFeedUrl();
        long time = System.currentTimeMillis();
        PelnetoFeed pelnetoFeed = getFeedFromNetwork(feedUrl);
        long end=System.currentTimeMillis();
        Log.d("POSTS AND HASHES ", feed.getFeedProperties().getPageType() + " :: " + ((end-time)));
        if (!(pelnetoFeed == null || pelnetoFeed.isEmpty())){
            cbm.saveAsync(pelnetoFeed,true);
            feed = pelnetoFeed;
        }

        if("person".equals(feed.getFeedProperties().getPageType())) {
            if(pelnetoFeed !=null && pelnetoFeed.isEmpty()) {
                cbm.delete(pelnetoFeed);
            }
            feed = pelnetoFeed;
        }
    }

    /**
     * this method will update the feeds and checks posts for the page number
     * @param pageNo this is the page number
     */
    public synchronized void updateFeed(int pageNo) {
        // Synchronized because page 1 replaces the post list and later pages append to it;
        // concurrent calls would mix pages.
        if (feed == null) feed = new PelnetoFeed();
        // Posts are loaded only when the page has none or its posts do not match its hashes.
        if (!feed.isPostsAvilable(pageNo) || !feed.isHashesAndPostsSame(feed.getPosts(pageNo), feed.getHashes(pageNo))) {
            List<String> hashList = feed.getHashes(pageNo);
            long s = System.currentTimeMillis();
            if (hashList != null && !hashList.isEmpty()) {
                Log.d("FEED UPDATES", "LOADING VEOOZPOSTS FOR " + pageNo + " :: " + hashList);
                PelnetoPostModel pelnetoPostModel = PelnetoPostModel.getInstance();
                List<PelnetoPost> pelnetoPosts = pelnetoPostModel.getPelnetoPosts(hashList);
                if (pageNo == 1) {
                    feed.setPelnetoPosts(pelnetoPosts);
                } else {
                    // Pages after the first are appended, so calling with pages out of order
                    // breaks the list order.
                    feed.getPelnetoPosts().addAll(pelnetoPosts);
                }
                Log.d("FEED UPDATES", "DONE VEOOZPOSTS FOR " + pageNo + " in " + (System.currentTimeMillis() - s));
                if (pelnetoPosts != null) {
                    cbm.saveListAsync(pelnetoPosts);
                }
            }
        }
    }

    /**
     * this abstract method must be implemented by the feed model class
     * this is used to get API URL
     * @return String
     */
    public abstract String getFeedUrl();

    /**
     * this abstract method must be implemented by the feed model class
     * this is used to get API URL if we have skipPost parameter
     * @return String
     */
    public abstract String getFeedUrl(boolean skipPosts);

    public FeedProperties getFeedProperties() {
        return feed.getFeedProperties();
    }

    /**
     * This will get feed from the n/w
     * @param feedUrl the is the api URL
     * @return PelnetoFeed
     */
    public PelnetoFeed getFeedFromNetwork(String feedUrl) {
        // A fresh feed is used so that a failed or partial response does not overwrite the model's
        // feed.
        PelnetoFeed feed = new PelnetoFeed();
        if (getFeedProperties() != null) {
            feed.setFeedProperties(getFeedProperties());
        }

        // With no network the current feed is returned unchanged.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            feed = this.feed;
        } else {
            try {
                PelnetoRequest pelnetoRequest = new PelnetoRequest();
                pelnetoRequest.setUrl(feedUrl);
                pelnetoRequest.setMethodtype("GET");
                PelnetoResponse pelnetoResponse = DataManager.getInstance().submitRequest(pelnetoRequest);
                if (pelnetoResponse != null) {
                    // 304 means the checksum sent in the URL is still current, so the current feed
                    // is kept.
                    if(pelnetoResponse.getResponseCode() == 304) {
                        //not Modified!
                        Log.d("TestPelnetoPosts ", "responce code " + pelnetoResponse.getResponseCode());
                        feed = this.feed;
                        return feed;
                    } else if( pelnetoResponse.getResponseCode()==200){
                        String responceBody = pelnetoResponse.getBody();
                        if (responceBody != null) {
                            JSONObject responceObject = new JSONObject(responceBody);
                            if (responceObject.has("data")) {
                                if (responceObject.has("checksum")) {
                                    String checksum = responceObject.getString("checksum");
                                    feed.setChecksum(checksum);
                                }
                                // Only first-page responses refresh the timestamp that
                                // isFeedExpired reads.
                                if (feed.getFeedProperties().getPage() == 1) {
                                    feed.setLastUpdatedTimestamp(System.currentTimeMillis());
                                }
                                JSONObject dataObject = responceObject.getJSONObject("data");
                                if (!dataObject.isNull("topic")) {
                                    JSONObject topicObject = dataObject.getJSONObject("topic");
                                    PelnetoTopic pelnetoTopic = PelnetoTopicConverter.getPelnetoTopicFromJsonObject(topicObject);
                                    if (pelnetoTopic != null) {

                                        // A source topic is stored as a source record; any other
                                        // topic is stored as a topic.
                                        if (pelnetoTopic.isSource()) {
                                            PelnetoSource source = PelnetoSourceConverter.getPelnetoSources(pelnetoTopic);
                                            if (source != null) {
                                                CouchBaseManager.getInstance().saveListAsync(Arrays.asList(source));
                                            }
                                        } else {
                                            CouchBaseManager.getInstance().saveListAsync(Arrays.asList(pelnetoTopic));
                                        }
                                    }
                                }
                                // getJSONArray throws when "hashes" is missing; the catch below
                                // then returns the partly filled feed.
                                JSONArray hashesArray = dataObject.getJSONArray("hashes");
                                List<String> pelnetoHashList = JsonUtils.toStringList(hashesArray);
                                feed.setHashList(pelnetoHashList);
                                if (!dataObject.isNull("posts")) {
                                    JSONArray postArray = dataObject.getJSONArray("posts");
                                    if (postArray != null) {
                                        List<PelnetoPost> pelnetoPosts = PelnetoPostConverter.getFromJsonArray(postArray);
                                        // When posts are skipped or empty, the feed keeps only its
                                        // hashes; updateFeed loads the posts later.
                                        if (pelnetoPosts != null && !pelnetoPosts.isEmpty()) {
                                            feed.setPelnetoPosts(pelnetoPosts);
                                            CouchBaseManager.getInstance().saveListAsync(pelnetoPosts);
                                        }
                                    }
                                }
                            } else {
                                Log.d("TestPelnetoPosts ", "No data");
                                return feed;
                            }
                        } else {
                            Log.d("TestPelnetoPosts ", "json null");
                            return feed;
                        }
                    }else {
                        Log.d("TestPelnetoPosts ", "responce code " + pelnetoResponse.getResponseCode());
                        return feed;
                    }
                } else {
                    Log.d("TestPelnetoPosts ", "responce null");
                    return feed;
                }
            } catch (Exception e) {
                // A parse or request error is logged and the partly built feed is returned.
                e.printStackTrace();
            }
            Log.d("TestPelnetoPosts ", "final");
        }

        return feed;
    }

    public long getLastUpdatedTimestamp() {
        return feed == null ? 0 : feed.getLastUpdatedTimestamp();
    }

    public int getPostsForPage() {
        return this.postsForPage;
    }

    private void isFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * This checks whether the given number of posts is at least 60% of the total
     * @param numberOfPosts
     * @param totalPosts
     * @return boolean
     */
    public boolean canAppendPosts(int numberOfPosts, int totalPosts) {
        int percentageOfPostsToLoadAtOnce = 60;
        // For example, 6 of 10 gives 0.6 and returns true; 5 of 10 returns false. With totalPosts
        // 0 the division yields infinity or NaN, so 0 of 0 is false and any positive count is
        // true.
        return (double) numberOfPosts / totalPosts >= (percentageOfPostsToLoadAtOnce / 100.0);
    }

    public int getNoOfPages() {
        return feed.getNoOfPages();
    }
}
