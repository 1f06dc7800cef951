/*
 * Keeps one comment feed per media id and link pair, holding the ordered comment id list, the
 * loaded posts and the time of the last id fetch, and splits the ids into pages. getInstance
 * returns an instance from a static registry or builds one and fills it from CouchbaseStore
 * through loadFromCache, which reads back the two entries that toMap writes. fetchCommentIds gets
 * the full id list plus a first batch of comments from the server and stores both. getPage then
 * yields id slices that getComments resolves from StoryRepository, calling fetchComments only for
 * ids not found there.
 */
package com.pelneto.cards;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.config.ApiConfig;
import com.pelneto.data.Post;
import com.pelneto.data.json.StoryJson;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentFeedCache implements Couchable {

    /**
     * Process-wide registry keyed by combineKey; HashMap allows a null key, so every feed with an
     * empty link shares one instance.
     */
    private static HashMap<String, CommentFeedCache> instances = new HashMap<String, CommentFeedCache>();
    /**
     * Ordered ids of the whole feed; getPageCount, getPage and isAllLoaded read it, and
     * loadFromCache or setCommentIds replace it wholesale.
     */
    List<String> commentIds = new ArrayList<String>();
    List<Post> comments = new ArrayList<Post>();
    String mediaId; // set in constructor
    String link; // set in constructor
    /**
     * Both sizes are read on each getPageCount and getPage call, so changing either renumbers
     * pages at once.
     */
    public int pageSize = 10;
    public int firstPageSize = 10;
    /**
     * Stays zero when the store has no entry, so such a fresh instance reports isExpired as true.
     */
    private long lastFetchTime = 0;

    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes.
     */
    private long expiryMillis = 10*60*1000;

    private CouchbaseStore couchbaseStore = CouchbaseStore.getInstance();

    /**
     * Empty arguments leave the matching field null rather than an empty string.
     */
    private CommentFeedCache(String mediaId, String link) {
        if (!TextUtils.isEmpty(mediaId)) {
            this.mediaId = mediaId;
        }
        if (!TextUtils.isEmpty(link)) {
            this.link = link;
        }
    }

    /**
     * Returns null when link is empty, link alone when mediaId is blank, otherwise for example
     * "m1" and "/a" give "m1-/a".
     */
    private static String combineKey(String mediaId, String link) {
        String key = null;
        if (TextUtils.isEmpty(link)) {
            return key;
        } else if (StringUtils.isBlank(mediaId)) {
            key = link;
        } else {
            key = mediaId + "-" + link;
        }
        return key;
    }

    public static CommentFeedCache getInstance(String mediaId, String link) {
        String key = combineKey(mediaId, link);
        if (instances.containsKey(key)) {
            return instances.get(key);
        } else {
            CommentFeedCache newInstance = new CommentFeedCache(mediaId, link);
            newInstance.commentIds = new ArrayList<>();
            newInstance.loadFromCache();
            instances.put(key, newInstance);
            return newInstance;
        }
    }

    /**
     * Leaves the empty list and zero timestamp in place when the store has nothing under getKey.
     */
    private void loadFromCache() {
        String feedKey = getKey();
        Map<String, Object> cmtidsCache = couchbaseStore.get(feedKey);
        if (cmtidsCache == null) {
            return;
        }
        String lastupTsKey = getIdsCacheKey();
        if (cmtidsCache.containsKey(lastupTsKey)) {
            // toMap stores System.currentTimeMillis, which autoboxes to the Long cast here.
            lastFetchTime = (Long) cmtidsCache.get(lastupTsKey);
        }
        // Store entries are keyed by getKey() for the id list and by getIdsCacheKey() for the
        // timestamp, matching toMap.
        JSONArray cmtIdList = (JSONArray) cmtidsCache.get(feedKey);
        commentIds = JsonUtils.toStringList(cmtIdList);
    }

    public void setCommentIds(List<String> ids){
        commentIds = ids;
    }

    public long getLastFetchTime() {
        return lastFetchTime;
    }

    /**
     * Page 1 holds firstPageSize ids, later pages pageSize. With 25 ids and both sizes 10:
     * (25-10)/10+1 = 2, and the remainder 5 adds a third page. With 5 ids Java truncates -5/10 to
     * 0, giving 1; with no ids -10/10+1 gives 0 pages.
     */
    public int getPageCount()
    {
        int listCount = commentIds.size();
        int count = 0;
        count = (listCount - firstPageSize)/pageSize +1;
        // The positive check keeps a short first page from adding a page, since a negative
        // remainder is also nonzero.
        if((listCount - firstPageSize) > 0 && (listCount - firstPageSize)%pageSize !=0){
            count +=1;
        }
        return count;
    }

    public boolean isExpired(){
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - getLastFetchTime();
        Log.d("RELOADING TILES"," in Comment activity ass feed expired"+currentTime+"  "+getLastFetchTime());

        // Exactly ten minutes after the fetch already counts as expired.
        return diff >= expiryMillis ? true: false;
    }

    @Override
    public String getKey() {
        // String concatenation turns a null combined key into "cmts-null".
        return "cmts-" + combineKey(mediaId, link);
    }

    @Override
    public Map<String, Object> toMap() {
        // The timestamp written is the time of serialization, not lastFetchTime.
        Map<String, Object> cacheEntries = new LinkedHashMap<String, Object>();
        cacheEntries.put(getIdsCacheKey(), System.currentTimeMillis());
        cacheEntries.put(getKey(), commentIds);
        return cacheEntries;
    }

    public List<String> getCommentIds() {
        return commentIds;
    }

    /**
     * An empty or null id list returns an empty list without any lookup.
     */
    public List<Post> getComments(String mediaId, String link, List<String> cmtIds){
       if(ListUtils.isEmpty(cmtIds))
            return new ArrayList<Post>();

        List<String> keysToDownload = new ArrayList<String>();

        // Insertion order follows cmtIds; a null placeholder keeps each missing id's slot so a
        // later put of the downloaded post replaces it in place.
        LinkedHashMap<String,Post> comments = new LinkedHashMap<>();
        Map<String,Post> commentCache = StoryRepository.getInstance().getStoryMap(cmtIds);


        for(String cmtId : cmtIds){
            Post post = commentCache.get(cmtId);
            if (post==null){
                comments.put(cmtId, null);
                keysToDownload.add(cmtId);
            }else{
                comments.put(cmtId, post);
            }
        }
        if(!keysToDownload.isEmpty()){
            List<Post> postDl = fetchComments(mediaId,link,keysToDownload);

            if(postDl!=null){
                for(Post post : postDl){
                    // Posts are keyed by their own id, so a returned id that was not requested is
                    // appended at the end, and an id the server omits keeps its null entry in the
                    // output.
                    comments.put(post.getPostId(),post);
                }
            }
        }
        List<Post>  outputList = new ArrayList<>(comments.values());
        // Final order comes from ListUtils.sortPosts, not from the order of cmtIds.
        ListUtils.sortPosts(outputList);
        return outputList;
    }
    /**
     * Returns an empty list when ids, mediaId or link are blank, and null on a missing response,
     * non-200 status, null body or parse error, so callers must handle both.
     */
    public List<Post> fetchComments(String mediaId, String link,List<String> idList){
        if (ListUtils.isEmpty(idList) || StringUtils.isBlank(mediaId) || StringUtils.isBlank(link)) {
            return new ArrayList<Post>();
        }
        String url = null;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ApiConfig.SCHEME)
                .authority(ApiConfig.AUTHORITY)
                .appendPath("api")
                .appendPath("v3")
                .appendPath("comment")
                .appendPath("get")
                .appendQueryParameter("l", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("sl", SettingsModel.getInstance().getSettings().getSubLanguage())
                .appendQueryParameter("g", SettingsModel.getInstance().getSettings().getGroup());
        // Each id becomes its own repeated cmtid query parameter.
        for (String ids : idList) {
            builder.appendQueryParameter("cmtid", ids);
        }
        if(StringUtils.isNotBlank(mediaId)) {
            builder.appendQueryParameter("mID", mediaId);
        }
        if(StringUtils.isNotBlank(link)) {
            builder.appendQueryParameter("link", link);
        }
        url= builder.toString();

        RequestParams params = new RequestParams();
        params.setUrl(url);
        params.setMethod("POST");
        HttpResponse response = RequestExecutor.getInstance().execute(params);
        List<Post> list = null;
        if(response!=null&& response.getStatusCode()==200){
            String responceString = response.getBody();

            if(responceString==null) {
                Log.d("TestPelnetoTopics ","json null");
                return null;
            }
            try {
                JSONObject jresponse = new JSONObject(responceString);
                JSONObject dj = jresponse.getJSONObject("d");
                // Expects the posts as array cmtL inside object d of the response body.
                list = StoryJson.storiesFromJsonArray(dj.getJSONArray("cmtL"));
                if(ListUtils.isNotEmpty(list)) {
                    CouchbaseStore.getInstance().saveList(list);
                }

            } catch (Exception e) {
                // unable to parse json
                e.printStackTrace();
                return null;
            }
        }else{
            Log.d("TestPelnetoTopics ","responce code ");
            return null;
        }
        return list;
    }
    /**
     * True only when both lists are non-empty, the last loaded post is non-null and its id equals
     * the last feed id; earlier entries are not compared.
     */
    public boolean isAllLoaded(int newPageNum) {
        if (ListUtils.isEmpty(commentIds) || ListUtils.isEmpty(comments)
                || comments.get(comments.size() - 1) == null
                || !commentIds.get(commentIds.size() - 1).equals(comments.get(comments.size() - 1).getPostId())
                ) {
            return false;
        }
        return true;
    }
    /**
     * Returns the batch of posts sent with the id list, or null on the same failures as
     * fetchComments.
     */
    public List<Post> fetchCommentIds(String mediaId, String link){

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ApiConfig.SCHEME)
                .authority(ApiConfig.AUTHORITY)
                .appendPath("api")
                .appendPath("v3")
                .appendPath("comment")
                .appendPath("ids").appendPath("get")
                .appendQueryParameter("l", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("sl", SettingsModel.getInstance().getSettings().getSubLanguage())
                .appendQueryParameter("g", SettingsModel.getInstance().getSettings().getGroup());
         if(StringUtils.isNotBlank(mediaId)) {
             builder.appendQueryParameter("mID", mediaId);
         }
         if(StringUtils.isNotBlank(link)) {
             builder.appendQueryParameter("link", link);
         }

             String url = builder.toString();
            RequestParams params = new RequestParams();
            params.setUrl(url);
            params.setMethod("POST");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
        List<Post> list = null;
            if (response != null && response.getStatusCode() == 200) {
                String responceString = response.getBody();

                if (responceString == null) {
                    Log.d("TestPelnetoTopics ", "json null");
                    return null;
                }
                try {
                    JSONObject jresponse = new JSONObject(responceString);
                    JSONObject dj = jresponse.getJSONObject("d");
                    JSONArray array = dj.getJSONArray("cmtIDL");
                    List<String> ids = JsonUtils.toStringList(array);
                    // The ids go to the registry instance for the passed mediaId and link, which
                    // need not be this instance.
                    CommentFeedCache cmtids = CommentFeedCache.getInstance(mediaId,link);
                    cmtids.setCommentIds(ids);
                    // Persisting writes the id list plus a fresh timestamp through toMap.
                    CouchbaseStore.getInstance().save(cmtids, true);
                    // Sets the timestamp on this instance; the stored copy carries the one toMap
                    // wrote.
                    lastFetchTime = System.currentTimeMillis();

                    // A missing cmtL throws into the catch and returns null after the ids were
                    // already saved.
                    list = StoryJson.storiesFromJsonArray(dj.getJSONArray("cmtL"));
                    if(ListUtils.isNotEmpty(list)) {
                        CouchbaseStore.getInstance().saveList(list);
                    }
                } catch (Exception e) {
                    // unable to parse json
                    e.printStackTrace();
                    return null;
                }
            }else{
                Log.d("TestPelnetoTopics ", "responce code ");
                return null;
            }
            return list;
    }
    public void setComments(List<Post> comments){
        this.comments = comments;
    }

    public List<Post> getComments(){
        return this.comments;
    }

    /**
     * Pages are 1-based; with an empty id list no page is valid because getPageCount returns 0.
     */
    public boolean isValidPage(int pageNum) {
        return (pageNum >= 1 && pageNum <= getPageCount());
    }

    /**
     * Page n above 1 starts at firstPageSize + pageSize × (n-2). With sizes 10 and 25 ids, page 3
     * is [20, 30) clipped to 25. Page 0 picks firstPageSize but fails isValidPage, so it and any
     * out-of-range page return null.
     */
    public List<String> getPage(int page) {
        int pageSz = pageSize;
        if (page == 0 || page == 1) {
            pageSz = firstPageSize;
        }

        if(isValidPage(page)) {
            int start = (page - 1) * pageSz;
            int end = pageSz * (page);
            if (page > 1) {
                start = pageSz * (page - 2) + firstPageSize;
                end = (firstPageSize + pageSz * (page - 1));
            }

            // Copied so callers do not hold a view backed by commentIds.
            List<String> ids = new ArrayList<>(commentIds.subList(start, Math.min(commentIds.size(), end)));

            return ids;
        }
        return null;
    }
    /**
     * One fixed name for all feeds; it stays per feed only because it sits inside the entry stored
     * under that feed's getKey.
     */
    public String getIdsCacheKey() {
        return "luts-cmts-ids";
    }
}
