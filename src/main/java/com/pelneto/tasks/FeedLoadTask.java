/*
 * Builds one of several id lists for a follow screen in the background, chooses it by mode, and
 * hands it with the matching profiles to a FeedListener. doInBackground first loads the signed-in
 * user's profile and fills the shared followingIds and hiddenIds fields. The per-mode loaders read
 * those fields to filter their output, so that step must run before the loader call. Each loader
 * returns cached ids from the viewed profile when feedType is "cachedFeed" and the cache is
 * usable; otherwise it queries UserDataMapper. onPostExecute attaches the following ids and
 * forwards the constructor's refresh flag.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.activities.FollowActivity;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.FeedResult;
import com.pelneto.data.UserProfile;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedLoadTask extends AsyncTask<String, String, FeedResult> {

    AccountActions.FeedListener listener;
    /**
     * When this is "cachedFeed", the loaders try cached ids first. A loader that falls back to the
     * store overwrites it with "updateFeed", and the change stays on this task.
     */
    String feedType;
    /**
     * The profile whose lists are being shown; every loader returns null when it is null.
     */
    UserProfile feed;
    /**
     * Both lists start empty, so the loaders can filter against them even when no signed-in
     * profile is found.
     */
    List<String> followingIds = new ArrayList<String>();
    List<String> hiddenIds = new ArrayList<String>();



    UserDataMapper store;
    boolean refresh;
    /**
     * The signed-in user's profile, which is separate from feed, the profile being viewed.
     */
    UserProfile currentFeed;
    /**
     * Compared against FollowActivity's TYPE_ constants in doInBackground to pick the loader.
     */
    int mode;

    public FeedLoadTask(AccountActions.FeedListener listener, String feedType, UserProfile feed, int mode,boolean isRefresh) {
        this.listener = listener;
        this.feedType = feedType;
        this.feed = feed;
        this.mode = mode;
        // One store instance is created here and shared by doInBackground and every loader.
        store = new UserDataMapper();
        refresh=isRefresh;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected FeedResult doInBackground(String... params) {


        // The signed-in user's profile is looked up by user id, and only the first match is used.
        List<UserProfile> profileList = this.store.getProfiles(Arrays.asList(SessionManager.getInstance().getUser().getUserId()));

        if (ListUtils.isNotEmpty(profileList)) {
            currentFeed = profileList.get(0);

            List<String> sid = new ArrayList<String>();
            // The profile's stored following ids are preferred; the store is queried only when
            // they are null or empty.
            if (ListUtils.isNotEmpty(currentFeed.getFollowingIds())) {
                sid = currentFeed.getFollowingIds();

            } else {
                sid = store.getFollowingIds(currentFeed.getId());
            }

            // followingIds holds the current user's following ids, used to drop already-followed
            // ids from suggestions and to extend the merged list.
            followingIds = sid;
            List<String> hid = new ArrayList<String>();
            // Hidden ids follow the same rule: the profile's list first, and the store only when
            // that list is null or empty.
            if (ListUtils.isNotEmpty(currentFeed.getHiddenIds())) {
                hid = currentFeed.getHiddenIds();

            } else {
                hid = this.store.getHiddenIds(currentFeed.getId());
            }

            // Both fields are set only when a profile was found; otherwise they keep their empty
            // starting lists, and the loaders filter nothing.
            followingIds = sid;
            hiddenIds = hid;
        }
        // If mode matches none of the constants below, this empty list stays the result's id list.
        List<String> feedIds = new ArrayList<String>();

        if (mode == FollowActivity.TYPE_FOLLOWERS) {
            feedIds = loadFollowersFeed(this.feed);

        } else if (mode == FollowActivity.TYPE_FOLLOWING) {
            feedIds = loadFollowingFeed(this.feed);

        } else if (mode == FollowActivity.TYPE_DISCOVER_ONE) {
            // Logs the viewed profile's following ids before its discover ids are loaded.
            Log.i("DISCOVERPAGE","on discover tap "+this.feed.getFollowingIds());
            feedIds = loadDiscoverFeed(this.feed);

        } else if (mode == FollowActivity.TYPE_DISCOVER_TWO) {
            feedIds = loadSuggestionsFeed(this.feed);

        } else if (mode == FollowActivity.TYPE_DISCOVER_THREE) {
            // The third discover mode only gets an empty list; no store access happens.
            feedIds = loadEmptyFeed(this.feed);
        } else if (mode == FollowActivity.TYPE_EXTRA_FIVE) {
            feedIds = loadMergedFeed(this.feed);

        } else if (mode == FollowActivity.TYPE_EXTRA_SIX) {
            feedIds = loadHiddenFeed(this.feed);
        }

        FeedResult feedResult = new FeedResult();
        feedResult.setIds(feedIds);

        // Profiles are looked up for the ids that getIds(1) returns and are stored on the same
        // result.
        List<UserProfile> profiles = this.store.getProfiles(feedResult.getIds(1));
        feedResult.setProfiles(profiles);

        return feedResult;
    }

    /**
     * Returns the viewed profile's follower ids minus the hidden ids. The cached list is used when
     * feedType is "cachedFeed" and either the device is offline or the followers timestamp has not
     * expired; otherwise the ids are fetched from the store. Example: followers [a,b,c] with
     * hidden [b] gives [a,c].
     */
    private List<String> loadFollowersFeed(UserProfile feed){
        if(feed!=null){
            List<String> feedIds = new ArrayList<String>();
            if (feedType.equalsIgnoreCase("cachedFeed")) {
                boolean updateRequired = false;
                // When offline, the cache is used whatever its age, because expiry is checked only
                // while connected.
                if (NetworkStatus.getInstance(Application.getInstance().getApplicationContext()).isConnected()) {
                    if (store.isExpired(feed.getFollowersTimestamp())) {
                        updateRequired = true;
                    }
                }
                if (!updateRequired) {
                    feedIds = feed.getFollowerIds();

                }
            }
            // An empty or null cached list also falls through to the store, so an empty cache
            // never ends the lookup.
            if (!ListUtils.isEmpty(feedIds)) {
                List<String> notSeen = new ArrayList<String>();
                if(ListUtils.isNotEmpty(hiddenIds)){
                    for(String id : feedIds){
                        if(hiddenIds.contains(id)){

                        } else {
                            notSeen.add(id);

                        }
                    }
                } else {
                    // With no hidden ids, the input list itself is returned rather than a filtered
                    // copy.
                    notSeen = feedIds;

                }
                return notSeen;
            }
            // After this assignment the next condition holds, so the store fetch below runs on
            // every path that reaches here.
            feedType = "updateFeed";


            if (feedType.equalsIgnoreCase("updateFeed")) {
                List<String> feedIdList = this.store.getFollowerIds(feed.getId());
                // A null or empty store result becomes an empty list, so this path never returns
                // null.
                if (ListUtils.isEmpty(feedIdList)) {
                    feedIdList = new ArrayList<String>();
                } else {
                    List<String> notSeen = new ArrayList<String>();
                    if(ListUtils.isNotEmpty(hiddenIds)){
                        for(String id : feedIdList){
                            if(hiddenIds.contains(id)){

                            } else {
                                notSeen.add(id);

                            }
                        }
                    } else {
                        notSeen = feedIdList;

                    }
                    feedIdList = notSeen;

                }
                return feedIdList;
            }

        }
        // Reached only when feed is null.
        return null;
    }
    /**
     * Same flow as loadFollowersFeed but for following ids and the following timestamp.
     */
    private List<String> loadFollowingFeed(UserProfile feed){
        if(feed!=null){
            List<String> feedIds = new ArrayList<String>();
            if (feedType.equalsIgnoreCase("cachedFeed")) {
                boolean updateRequired = false;
                if (NetworkStatus.getInstance(Application.getInstance().getApplicationContext()).isConnected()) {
                    // Expiry here uses the following timestamp; the store fallback below asks for
                    // following ids keyed by the viewed profile's id.
                    if (store.isExpired(feed.getFollowingTimestamp())) {
                        updateRequired = true;
                    }
                }
                if (!updateRequired) {
                    feedIds = feed.getFollowingIds();
                }
            }
            if (!ListUtils.isEmpty(feedIds)) {
                List<String> notSeen = new ArrayList<String>();
                if(ListUtils.isNotEmpty(hiddenIds)){
                    for(String id : feedIds){
                        if(hiddenIds.contains(id)){

                        } else {
                            notSeen.add(id);

                        }
                    }
                } else {
                    notSeen = feedIds;
                }
                return notSeen;
            }

            feedType = "updateFeed";


            if (feedType.equalsIgnoreCase("updateFeed")) {
                // Hidden ids are filtered out of the fetched list just as they are for followers;
                // an empty result becomes an empty list.
                List<String> feedIdList = this.store.getFollowingIds(feed.getId());
                if (ListUtils.isEmpty(feedIdList)) {
                    feedIdList = new ArrayList<String>();
                } else {
                    List<String> notSeen = new ArrayList<String>();
                    if(ListUtils.isNotEmpty(hiddenIds)){
                        for(String id : feedIdList){
                            if(hiddenIds.contains(id)){

                            } else {
                                notSeen.add(id);

                            }
                        }
                    } else {
                        notSeen = feedIdList;

                    }
                    feedIdList = notSeen;

                }
                return feedIdList;
            }

        }
        return null;
    }

    /**
     * Same flow as loadFollowersFeed but for discover ids and the discover timestamp.
     */
    private List<String> loadDiscoverFeed(UserProfile feed){
        if(feed!=null){
            List<String> feedIds = new ArrayList<String>();
            if (feedType.equalsIgnoreCase("cachedFeed")) {
                boolean updateRequired = false;
                if (NetworkStatus.getInstance(Application.getInstance().getApplicationContext()).isConnected()) {
                    // Freshness here is judged by the discover timestamp, and the cached list
                    // comes from the viewed profile's discover ids.
                    if (store.isExpired(feed.getDiscoverTimestamp())) {
                        updateRequired = true;
                    }
                }
                if (!updateRequired) {
                    feedIds = feed.getDiscoverIds();
                }
            }
            if (!ListUtils.isEmpty(feedIds)) {
                List<String> notSeen = new ArrayList<String>();
                if(ListUtils.isNotEmpty(hiddenIds)){
                    for(String id : feedIds){
                        if(hiddenIds.contains(id)){

                        } else {
                            notSeen.add(id);

                        }
                    }
                } else {
                    notSeen = feedIds;
                }
                return notSeen;
            }

            feedType = "updateFeed";


            if (feedType.equalsIgnoreCase("updateFeed")) {
                // The store fallback is keyed by the viewed profile's id, unlike the suggestions
                // loader, which keys discover ids by the install id.
                List<String> feedIdList = this.store.getDiscoverIds(feed.getId());
                if (ListUtils.isEmpty(feedIdList)) {
                    feedIdList = new ArrayList<String>();
                } else {
                    List<String> notSeen = new ArrayList<String>();
                    if(ListUtils.isNotEmpty(hiddenIds)){
                        for(String id : feedIdList){
                            if(hiddenIds.contains(id)){

                            } else {
                                notSeen.add(id);

                            }
                        }
                    } else {
                        notSeen = feedIdList;
                    }
                    feedIdList = notSeen;

                }
                return feedIdList;
            }

        }
        return null;
    }

    /**
     * Unlike the other loaders, this one takes cache freshness and cached ids from the store, not
     * from the feed profile; feed supplies only its id and the null check. Both hidden ids and
     * already-followed ids are removed. Example: suggestions [x,y,z] with hidden [x] and following
     * [z] give [y].
     */
    private List<String> loadSuggestionsFeed(UserProfile feed){
        if(feed!=null){
            List<String> feedIds = new ArrayList<String>();
            if (feedType.equalsIgnoreCase("cachedFeed")) {
                boolean updateRequired = false;
                if (NetworkStatus.getInstance(Application.getInstance().getApplicationContext()).isConnected()) {
                    if (store.isExpired(store.getSuggestionsTimestamp())) {
                        updateRequired = true;
                    }
                }
                if (!updateRequired) {
                    feedIds = store.getCachedSuggestedIds();
                }
            }
            // A non-empty cache is returned after filtering even if every id is removed, so a
            // fully filtered cache yields an empty list without a refetch.
            if (!ListUtils.isEmpty(feedIds)) {
                List<String> notSeen = new ArrayList<String>();
                for(String id : feedIds){
                    if((ListUtils.isNotEmpty(hiddenIds) && hiddenIds.contains(id))
                            || (ListUtils.isNotEmpty(followingIds) && followingIds.contains(id))){

                    } else {
                        notSeen.add(id);

                    }
                }

                feedIds = notSeen;
                return feedIds;
            }

            feedType = "updateFeed";

            if (feedType.equalsIgnoreCase("updateFeed")) {
                List<String> webFeeds = new ArrayList<String>();
                // Web ids are fetched by install id when that id is non-blank or when the session
                // token starts with "fb" followed by a tab.
                if (StringUtils.isNotBlank(AppPreferences.getInstance().getFsInstallId())
                        || AppUtils.getSessionToken().startsWith("fb\t")) {

                    webFeeds = this.store.getDiscoverIds(AppPreferences.getInstance().getFsInstallId());
                }



                // Suggested ids are keyed by the viewed profile's id.
                List<String> modifiedWebFeeds = this.store.getSuggestedIds(feed.getId());
                // With no suggested ids, the web list alone is used; hidden and followed ids are
                // removed in either case.
                if (ListUtils.isEmpty(modifiedWebFeeds)) {
                    modifiedWebFeeds = new ArrayList<String>();
                    if(ListUtils.isNotEmpty(webFeeds)){
                        modifiedWebFeeds.addAll(webFeeds);
                    }
                } else {
                    if(ListUtils.isNotEmpty(webFeeds)){
                        // Web ids go in front of the suggested ids, and duplicates are kept.
                        // Example: web [w1,w2] and suggested [s1,w1] give [w1,w2,s1,w1] before
                        // filtering.
                        modifiedWebFeeds.addAll(0, webFeeds);
                    }
                }
                List<String> notSeen = new ArrayList<String>();
                // The same hidden and following filter as the cached path runs here, so both
                // sources are filtered the same way.
                for(String id : modifiedWebFeeds){
                    if((ListUtils.isNotEmpty(hiddenIds) && hiddenIds.contains(id))
                            || (ListUtils.isNotEmpty(followingIds) && followingIds.contains(id))){

                    } else {
                        notSeen.add(id);

                    }
                }

                modifiedWebFeeds = notSeen;

                return modifiedWebFeeds;
            }

        }
        return null;
    }
    /**
     * Returns the hidden ids themselves, with no filtering, from the profile's cache or from the
     * store. It gives an empty list when the store has none.
     */
    private List<String> loadHiddenFeed(UserProfile feed){
        if(feed!=null){
            List<String> feedIds = new ArrayList<String>();
            if (feedType.equalsIgnoreCase("cachedFeed")) {
                boolean updateRequired = false;
                if (NetworkStatus.getInstance(Application.getInstance().getApplicationContext()).isConnected()) {
                    if (store.isExpired(feed.getHiddenTimestamp())) {
                        updateRequired = true;
                    }
                }
                if (!updateRequired) {
                    feedIds = feed.getHiddenIds();
                }
            }
            // A non-empty cached hidden list is returned as is.
            if (!ListUtils.isEmpty(feedIds)) {

                return feedIds;
            }
            feedType = "updateFeed";


            if (feedType.equalsIgnoreCase("updateFeed")) {
                List<String> savedItems = this.store.getHiddenIds(feed.getId());
                if (ListUtils.isEmpty(savedItems)) {
                    savedItems = new ArrayList<String>();
                }

                return savedItems;
            }

        }
        return null;
    }

    /**
     * Returns an empty list for a non-null feed and never touches the store.
     */
    private List<String> loadEmptyFeed(UserProfile feed){
        if(feed!=null){
            List<String> feedIds = new ArrayList<String>();

            return feedIds;
        }
        return null;
    }
    /**
     * Returns the viewed profile's followers followed by the signed-in user's followingIds that
     * are not already in the list, minus the hidden ids. Example: followers [a,b], following [b,c]
     * and hidden [a] give [a,b,c] and then [b,c].
     */
    private List<String> loadMergedFeed(UserProfile feed){
        if(feed!=null){
            List<String> feedIds = new ArrayList<String>();
            if (feedType.equalsIgnoreCase("cachedFeed")) {
                boolean updateRequired = false;
                if (NetworkStatus.getInstance(Application.getInstance().getApplicationContext()).isConnected()) {
                    // The cache is skipped if either the followers or the following timestamp has
                    // expired while connected.
                    if (store.isExpired(feed.getFollowersTimestamp())||store.isExpired(feed.getFollowingTimestamp())) {
                        updateRequired = true;
                    }
                }
                if (!updateRequired) {
                    feedIds = feed.getFollowerIds();
                    // A null follower list becomes an empty one, so the following ids can still be
                    // appended; the cache is then used if only following ids exist.
                    if(ListUtils.isEmpty(feedIds)){
                        feedIds = new ArrayList<String>();
                    }
                    if(ListUtils.isNotEmpty(followingIds)){
                        for(String id : followingIds){
                            if(feedIds.contains(id)){

                            } else {
                                feedIds.add(id);

                            }
                        }
                    }
                }
            }
            // An empty merged list falls through to the store, which merges the same way.
            if (!ListUtils.isEmpty(feedIds)) {
                List<String> notSeen = new ArrayList<String>();
                if(ListUtils.isNotEmpty(hiddenIds)){
                    for(String id : feedIds){
                        if(hiddenIds.contains(id)){

                        } else {
                            notSeen.add(id);

                        }
                    }
                } else {
                    notSeen = feedIds;

                }
                return notSeen;
            }

            feedType = "updateFeed";

            if (feedType.equalsIgnoreCase("updateFeed")) {
                List<String> feedIdList = this.store.getFollowerIds(feed.getId());
                if (ListUtils.isEmpty(feedIdList)) {
                    feedIdList = new ArrayList<String>();
                }
                // In the store path, following ids are appended in their own order, and each is
                // added only if it is not already present.
                if(ListUtils.isNotEmpty(followingIds)){
                    for(String id : followingIds){
                        if(feedIdList.contains(id)){

                        } else {
                            feedIdList.add(id);

                        }
                    }
                }
                // Hidden ids are filtered only when there are any; otherwise the merged list is
                // returned unchanged.
                if(ListUtils.isNotEmpty(hiddenIds)){
                    List<String> notSeen = new ArrayList<String>();
                    for(String id : feedIdList){
                        if(hiddenIds.contains(id)){

                        } else {
                            notSeen.add(id);

                        }
                    }
                    feedIdList = notSeen;
                }
                return feedIdList;
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(FeedResult feedResult) {
        if (listener != null) {
            // A null or empty followingIds is replaced with an empty list, so the listener never
            // receives a null following list.
            if(ListUtils.isEmpty(this.followingIds)){
                followingIds = new ArrayList<String>();
            }

            feedResult.setFollowingIds(followingIds);
            // The refresh flag from the constructor is passed through unchanged.
            listener.onFeedLoaded(feedResult,refresh);
        }

    }
}
