/*
 * Performs a magazine action (create, update, delete, add, remove, copy, follow or unfollow) as a
 * POST built by buildRequestUrl. It then updates the Couchbase records, the user's FeedCache and
 * the "mzP" MagazineFeed to match. The field story is the magazine itself, and its slug is sent as
 * mID; storyId names a story inside it. doInBackground returns 30 when the request or body fails,
 * returns a server code for the listed "mztsc"/"mzusc" cases, and returns 0 after the local
 * updates. onPreExecute and onPostExecute wrap the work in setLoading(true) and setLoading(false),
 * and onPostExecute routes the code to the callback for the action.
 */
package com.pelneto.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.cards.FeedCache;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.MagazineFeed;
import com.pelneto.feed.StoryStore;
import com.pelneto.config.ApiConfig;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.AccountType;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.FeedSource;
import com.pelneto.data.FormatType;
import com.pelneto.data.Post;
import com.pelneto.data.StoryItem;
import com.pelneto.data.UserProfile;
import com.pelneto.data.ViewType;
import com.pelneto.listeners.ActivityCallback;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MagazineSyncTask extends AsyncTask<String, Void, Integer> {
    /**
     * The magazine record; its slug identifies the magazine in the URL, in the cache and in every
     * callback.
     */
    ArticlePost story;
    String action;
    String comment;
    String cacheKey;
    ActivityCallback listener;
    /**
     * Id of a story inside the magazine; blank for magazine-level actions.
     */
    String storyId;

    public MagazineSyncTask(ActivityCallback listener, ArticlePost story, String storyId, String action, String comment, String cacheKey) {
        this.story = story;
        this.listener = listener;
        this.storyId = storyId;
        this.action = action;
        this.comment = comment;
        this.cacheKey = cacheKey;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String requestUrl = buildRequestUrl();
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(requestUrl);
        requestParams.setMethod("POST");
        HttpResponse response = RequestExecutor.getInstance().execute(requestParams);
        // Starts at 30 and is returned unchanged by the two early exits below.
        int code = 30;
        if (response == null || response.getStatusCode() != 200) {
            Log.d("TestPelnetoTopics ", "responce code ");
            return code;
        }
        String json = response.getBody();
        if (json == null) {
            Log.d("TestPelnetoTopics ", "json null");
            return code;
        }
        try {
            JSONObject jsonRoot = new JSONObject(json);
            // Status fields sit under "d". A parse error here is caught, and the method carries on
            // with the local updates.
            JSONObject root = jsonRoot.getJSONObject("d");
            // Example: {"d":{"mztsc":31}} returns 31 at once. With mztsc 0 the code becomes 0 and
            // mzusc is checked next. An mzusc of 32 is stored but not returned, since the method
            // ends with 0.
            if (!root.isNull("mztsc")) {
                code = root.getInt("mztsc");
                if (code == 30) {
                    return code;
                } else if (code == 31) {
                    return code;
                }
            }
            if (!root.isNull("mzusc")) {
                code = root.getInt("mzusc");
                if (code == 30) {
                    return code;
                } else if (code == 33) {
                    return code;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The server's new id is stored, the magazine saved and its slug tracked in the cache
            // only when sc is 1 and mID is present.
            if (action.equalsIgnoreCase("create")) {
                JSONObject jsonRoot = new JSONObject(json);
                JSONObject root = jsonRoot.getJSONObject("d");
                if (root.getInt("sc") == 1 && !root.isNull("mID")) {
                    String magazineId = root.getString("mID");
                    story.setMagazineId(magazineId);
                    CouchbaseStore.getInstance().save(story);
                    FeedCache feedCache = FeedCache.forUser(cacheKey, SettingsModel.getInstance().getSettings().getCountryCode());
                    feedCache.track(story.getSlug());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (action.equalsIgnoreCase("delete")) {
            CouchbaseStore.getInstance().delete(story);
            // delete and update key the cache by the magazine's source type, while create and add
            // key it by the country code.
            FeedCache feedCache = FeedCache.forUser(cacheKey, story.getSourceType());
            feedCache.loadCached();
            feedCache.remove(story.getSlug());
        }

        if (action.equalsIgnoreCase("update")) {
            CouchbaseStore.getInstance().save(story);
            FeedCache feedCache = FeedCache.forUser(cacheKey, story.getSourceType());
            feedCache.sync();
        }

        // The mzP feed for this magazine is fetched for every action, though only add, create and
        // remove use it below.
        FeedRequest feedRequest = new FeedRequest();
        feedRequest.setType("mzP");
        feedRequest.setKey(cacheKey);
        feedRequest.setParam(story.getSlug());
        MagazineFeed feed = (MagazineFeed) StoryStore.getFeed(feedRequest);
        if (action.equalsIgnoreCase("add") || action.equalsIgnoreCase("create")) {
            // With a storyId, the story is looked up and added to the feed. It gets a StoryItem
            // holding the time, the optional comment and the profile data of the user keyed by
            // cacheKey. The item takes the story's post id and the magazine slug as its source.
            if(StringUtils.isNotBlank(storyId)) {
                // This local story shadows the field; this.story below still refers to the
                // magazine.
                Post story = StoryRepository.getInstance().getStoryForPage(storyId, "mzP", feedRequest);
                if (story != null) {
                    feed.addStory(story);
                    StoryItem item = new StoryItem();
                    item.setTimestamp(System.currentTimeMillis());
                    if (!TextUtils.isEmpty(comment)) {
                        item.setTitle(comment);
                    }
                    UserDataMapper mapper = new UserDataMapper();
                    List<UserProfile> profiles = mapper.mapUsers(Arrays.asList(new String[]{cacheKey}));
                    if (ListUtils.isNotEmpty(profiles) && profiles.get(0) != null) {
                        UserProfile uProf = profiles.get(0);
                        item.setThumbUrl(uProf.getThumbUrl());
                        item.setImageUrl(uProf.getImageUrl());
                        item.setSubtitle(uProf.getSubtitle());
                        item.setCategory(uProf.getCategory());
                    }
                    story.attachItem(item);
                    CouchbaseStore.getInstance().save(story);
                    item.setId(story.getPostId());
                    item.setSource(this.story.getSlug());
                    CouchbaseStore.getInstance().save(item);
                }
            }else{
                feed.addStory(null);
            }
            // The magazine's view count is set to feed.size2() after the change and saved.
            this.story.setViewCount(feed.size2());
            CouchbaseStore.getInstance().save(this.story);
            // Only add records the slug here; create already tracked it above when the server
            // returned an id.
            if (action.equalsIgnoreCase("add")) {
                FeedCache feedCache = FeedCache.forUser(cacheKey, SettingsModel.getInstance().getSettings().getCountryCode());
                feedCache.add(story.getSlug());
            }
        }

        if (action.equalsIgnoreCase("remove")) {
            // The story is looked up again by storyId, dropped from the feed, and the new feed
            // size is saved on the magazine.
            feed.removeStory2(StoryRepository.getInstance().getStoryForPage(storyId, "mzP", feedRequest));
            story.setViewCount(feed.size2());
            CouchbaseStore.getInstance().save(story);
        }
        return 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.setLoading(true);
        }
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        // "follow" triggers both onUpdated and onFollowed. "copy" triggers no action callback, but
        // loading is still cleared.
        if (listener != null) {
            if (action.equalsIgnoreCase("add")) {
                listener.onItemAdded(storyId, story.getSlug(), resultCode);
            }
            if (action.equalsIgnoreCase("remove")) {
                listener.onItemRemoved(storyId, story.getSlug(), resultCode);
            }
            if (action.equalsIgnoreCase("create")) {
                listener.onCreated(story.getSlug(), resultCode);
            }
            if (action.equalsIgnoreCase("delete")) {
                listener.onDeleted(story.getSlug(), resultCode);
            }
            if (action.equalsIgnoreCase("update")) {
                listener.onUpdated(story.getSlug(), resultCode);
            }
            if (action.equalsIgnoreCase("follow")) {
                listener.onUpdated(story.getSlug(), resultCode);
            }
            if (action.equalsIgnoreCase("follow")) {
                listener.onFollowed(story.getSlug(), resultCode);
            }
            if (action.equalsIgnoreCase("unfollow")) {
                listener.onUnfollowed(story.getSlug(), resultCode);
            }
            listener.setLoading(false);
        }
    }

    /**
     * The language comes from the referenced story when it is found, and from the country code
     * otherwise. Returns null for add, remove or copy when storyId is blank or matches no story.
     */
    private String buildRequestUrl() {
        String lang = SettingsModel.getInstance().getSettings().getCountryCode();
        Post post = null;
        if(StringUtils.isNotBlank(storyId)){
            post = StoryRepository.getInstance().getStoryById(storyId);
            if (post != null) {
                lang = post.getLanguage();
            }
        }
        // story-level actions need the referenced story
        if((action.equalsIgnoreCase("add")||action.equalsIgnoreCase("remove")||action.equalsIgnoreCase("copy"))&& post==null){
            return null;
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ApiConfig.SCHEME);
        builder.authority(ApiConfig.AUTHORITY);
        builder.appendQueryParameter("l",lang )
                .appendQueryParameter("sl", SettingsModel.getInstance().getSettings().getStateNameOrNone())
                .appendQueryParameter("g", SettingsModel.getInstance().getSettings().getCountryName());
        builder.appendPath("api").appendPath("v2");
        builder.appendPath("magazine");
        // Example: add gives a URL of the form
        // api/v2/magazine/stories/add?l=..&sl=..&g=..&mID=slug&aNI=..&mSID=id. follow gives
        // api/v2/magazine/followstatus/update with mFU=slug.
        if(action.equalsIgnoreCase("add")||action.equalsIgnoreCase("remove")||action.equalsIgnoreCase("copy")){
            builder.appendPath("stories");
        }
        if (action.equalsIgnoreCase("follow") || action.equalsIgnoreCase("unfollow")) {
            builder.appendPath("followstatus");
            builder.appendPath("update");
            if (action.equalsIgnoreCase("follow")) {
                builder.appendQueryParameter("mFU", story.getSlug());
            } else {
                builder.appendQueryParameter("mUFU", story.getSlug());
            }
        }else {
            builder.appendPath(action);
            builder.appendQueryParameter("mID", story.getSlug());
        }
        if (!TextUtils.isEmpty(cacheKey)) {
            builder.appendQueryParameter("aNI", cacheKey);
        }
        // create and update carry the full magazine description. mD, mWURL, mFT, mS and mT are
        // always sent, falling back to "" or a NONE constant.
        if (action.equalsIgnoreCase("create") || action.equalsIgnoreCase("update")) {

            builder.appendQueryParameter("mN", story.getTitle());
            if (StringUtils.isNotBlank(story.getCoverUrl())) {
                builder.appendQueryParameter("mD", story.getCoverUrl());
            } else {
                builder.appendQueryParameter("mD", "");
            }
            builder.appendQueryParameter("mIP", String.valueOf(story.isFlag8()));
            builder.appendQueryParameter("mSS", String.valueOf(story.isFlag17()));
            builder.appendQueryParameter("mSB", String.valueOf(story.isFlag18()));
            if (StringUtils.isNotBlank(story.getSourceName())) {
                builder.appendQueryParameter("mCIMG", story.getSourceName());
            }
            if (ListUtils.isNotEmpty(story.getAttachments())) {
                // Repeated keys: one mTAG per attachment name and one mDG per tag's image URL, in
                // list order.
                for (FeedSource source : story.getAttachments()) {
                    builder.appendQueryParameter("mTAG", source.getName());
                }
            }
            if (ListUtils.isNotEmpty(story.getTags())) {
                for (UserProfile profile : story.getTags()) {
                    builder.appendQueryParameter("mDG", profile.getImageUrl());
                }
            }
            if (!TextUtils.isEmpty(story.getPermalink())) {
                builder.appendQueryParameter("mWURL", story.getPermalink());
            } else {
                builder.appendQueryParameter("mWURL", "");
            }
            if (!TextUtils.isEmpty(story.getViewType())) {
                builder.appendQueryParameter("mFT", story.getViewType());
            } else {
                builder.appendQueryParameter("mFT", ViewType.NONE.toString());
            }
            if (!TextUtils.isEmpty(story.getFormat())) {
                builder.appendQueryParameter("mS", story.getFormat());
            } else {
                builder.appendQueryParameter("mS", FormatType.NONE.toString());
            }
            if (!TextUtils.isEmpty(story.getLevel())) {
                builder.appendQueryParameter("mT", story.getLevel());
            } else {
                builder.appendQueryParameter("mT", AccountType.NONE.toString());
            }
        }
        if (!TextUtils.isEmpty(storyId)) {
            builder.appendQueryParameter("mSID", storyId);
        }
        if (!TextUtils.isEmpty(comment)) {
            builder.appendQueryParameter("mSCM", comment);
        }
        return builder.toString();
    }

}
