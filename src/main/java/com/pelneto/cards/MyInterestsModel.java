/*
 * Keeps, per profile, the ids this device follows (topic, source, author and mixed lists) and
 * keeps them in step with the server's topic list, the local Couchbase store and follow requests.
 * Models are shared through a static map keyed by profile, and getOrCreate restores the ids from
 * the store before the first use. syncFromServer fetches on a worker thread, skips parsing when
 * the checksum is unchanged, replaces the id lists, saves the returned cards and writes the model
 * back through toMap, whose keys restoreFromCache reads. Source follow and unfollow change the
 * lists in memory, save the model and item, send a FollowTask and tell the listeners; author
 * actions go through ArticleTagger and only notify.
 */
package com.pelneto.cards;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelneto.R;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Paginator;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ItemConverter;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.listeners.DialogListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.newSearch.RecentSearches;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.FollowTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInterestsModel implements Couchable {
	/**
	 * Keyed by profile alone, so getOrCreate hands back the same model for a profile whatever
	 * userId is passed.
	 */
	static Map<String, MyInterestsModel> instances = new HashMap<String, MyInterestsModel>();

	/**
	 * Created lazily by getDataModel and dropped by resetDataModel, so the next call starts a
	 * fresh Paginator.
	 */
	Paginator dataModel;
	/**
	 * Starts empty, and an empty checksum never counts as a match, so the first sync always parses
	 * the ids.
	 */
	private String checksum = "";

    /**
     * Duplicates are allowed, and each listener is called in the order it was added.
     */
    List<AccountActions.FollowListener> listeners = new ArrayList<AccountActions.FollowListener>();
    private List<String> topicIds = new ArrayList<String>();
    private List<String> authorIds = new ArrayList<String>();
    private List<String>sourceIds = new ArrayList<String>();
    private List<String> mixedIds = new ArrayList<String>();

    public String profileId;

    /**
     * Holds only topic and source ids, in insertion order and without repeats; author ids never
     * enter it. isTopicFollowed and getFollowCount read it.
     */
    LinkedHashSet<String> combinedIds = new LinkedHashSet<String>();
    /**
     * The device id is part of every store key built below.
     */
    String userId = AppUtils.getDeviceId();;

    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours.
     */
    private long cacheTimeoutMs = 2 * 60 * 60 * 1000L;
	/**
	 * Zero until a sync or restore, so a new model counts as expired at once.
	 */
	private long lastSyncTime = 0;
	private CouchbaseStore cache;

    /**
     * Returns the shared model for the profile, refreshing its profileId, or builds one, restores
     * it from the store and registers it.
     */
    public static MyInterestsModel getOrCreate(String userId, String profile) {
        if (instances.containsKey(profile)){
            MyInterestsModel model = instances.get(profile);
            model.setProfileId(profile);
			return model;
		}
		MyInterestsModel model = new MyInterestsModel(userId);
		// Fresh collections come first, so if the store has no record the model starts with empty
		// lists rather than whatever the field initialisers left.
		model.combinedIds = new LinkedHashSet<String>();
		model.topicIds = new ArrayList<String>();
		model.authorIds = new ArrayList<String>();
		model.sourceIds = new ArrayList<String>();
		model.mixedIds = new ArrayList<String>();

		model.setProfileId(profile);
        // profileId must be set before this, because every key restoreFromCache reads includes it.
        model.restoreFromCache();
        instances.put(profile, model);
        return model;
	}

	private String buildTopicsUrl() {
		Uri.Builder builder = AppUtils.newCommonUriBuilder();
		builder.appendPath("api").appendPath("v3").appendPath("topics").appendPath("list");
		// Uri.Builder appends repeated names, giving the query lI=foT&lI=foP&lI=foS.
		builder.appendQueryParameter("lI", "foT");
		builder.appendQueryParameter("lI", "foP");
		builder.appendQueryParameter("lI", "foS");
		Uri uri = builder.build();
		String url = uri.toString();
		return url;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	/**
	 * Returns the parsed cards; an empty list on a failed request, a missing body, a missing "d"
	 * or any exception; and null when the checksum is unchanged, after reloading the ids from the
	 * store.
	 */
	public List<Object> syncFromServer() {
		List<Object> cards = new ArrayList<Object>();
		try {
			// A new single-thread pool is created on every call and shut down once the task is submitted.
			ExecutorService threadpool = Executors.newFixedThreadPool(1);
			// The worker swallows its own exceptions and returns null, which the status check
			// below turns into an empty result.
			Future<HttpResponse> future = threadpool.submit(new Callable<HttpResponse>() {
				@Override
				public HttpResponse call() {
					try {
						String url = buildTopicsUrl();
						RequestParams params = new RequestParams();
						params.setUrl(url);
						params.setMethod("GET");
						HttpResponse response = RequestExecutor.getInstance().execute(params);
						return response;
					} catch (Exception e) {
					}
					return null;
				}
			});
			threadpool.shutdown();
			// Waits at most 10 seconds; a timeout is caught by the outer handler, which logs it
			// and returns the still-empty card list.
			HttpResponse response = future.get(10, TimeUnit.SECONDS);
			if (response == null || response.getStatusCode() != 200) {
				Log.d("TestPelnetoTopics ","responce code ");
				return new ArrayList<Object>();
			}
			String json = response.getBody();
			if (json == null){
				Log.d("TestPelnetoTopics ","json null");
                return new ArrayList<Object>();
			}
            JSONObject obj = new JSONObject(json);
            if (!obj.has("d")) {
                Log.d("TestPelnetoPosts ", "No data");
                return new ArrayList<Object>();
            }

			// An unchanged checksum means the cached ids are still current.
			if (obj.has("checksum")) {
				String newCheckSum = obj.getString("checksum");
				// Example: stored "x" and server "x" means restore and return null; a stored ""
				// never matches, so parsing goes on.
				if (checksum != null
						&& !checksum.isEmpty()
						&& newCheckSum != null
						&& !newCheckSum.isEmpty()
						&& newCheckSum.equals(checksum)) {
					restoreFromCache();
					return null;
				}
				// Held in memory only until the save at the end writes it out through toMap.
				checksum = newCheckSum;
			}

			JSONObject data = obj.getJSONObject("d");

            // Rebuilt from scratch on every parse, from the foT and foS lists only.
            combinedIds = new LinkedHashSet<String>();

            // Missing foT or an empty foT clears topicIds; a non-empty foT without tpL leaves
            // topicIds as they were but adds none of them to combinedIds.
            if(data.has("foT")){
                List<String> tmp = JsonUtils.toStringList(data.getJSONArray("foT"));
                if(ListUtils.isNotEmpty(tmp) && data.has("tpL")){
                    topicIds = tmp;
                    List<BaseFeedItem> topics = ItemMapper.itemsToTopics(ItemMapper.parseItems(data.getJSONArray("tpL")));
				CouchbaseStore.getInstance().saveList(topics);
                    cards.addAll(topics);
                    if(ListUtils.isNotEmpty(tmp)) combinedIds.addAll(tmp);
                }
                else if(ListUtils.isEmpty(tmp)) topicIds = new ArrayList<String>();

            }
            else topicIds = new ArrayList<String>();

            if(data.has("foP") ){
                List<String> tmp = JsonUtils.toStringList(data.getJSONArray("foP"));
                // Author ids are taken only when the aL profiles come with them, and they are not
                // added to combinedIds.
                if(ListUtils.isNotEmpty(tmp) && data.has("aL")){
                    authorIds = tmp;
                    List<UserProfile> topics = ItemConverter.parseList(data.getJSONArray("aL"));
				CouchbaseStore.getInstance().saveList(topics);
				cards.addAll(topics);

				// When a user is logged in, that user's stored profile is given the new author ids
				// and saved again.
				if(SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser()!=null){
					String profile = SessionManager.getInstance().getUser().getId();
					UserProfile userProfile = new UserDataMapper().getProfile(profile);

					userProfile.setFollowedAuthorIds(authorIds);
					CouchbaseStore.getInstance().save(userProfile);
				}
			}
            }
            else authorIds = new ArrayList<String>();

            // Same three cases as the topic block: a missing or empty foS clears sourceIds, and a
            // non-empty foS without srcL leaves them untouched.
            if(data.has("foS")){
                List<String> tmp = JsonUtils.toStringList(data.getJSONArray("foS"));
                if(ListUtils.isNotEmpty(tmp) && data.has("srcL")){
                    sourceIds = tmp;
                    List<BaseFeedItem> sources = ItemMapper.itemsToTopics(ItemMapper.parseItems(data.getJSONArray("srcL")));
				CouchbaseStore.getInstance().saveList(sources);
                    cards.addAll(sources);

                    if(ListUtils.isNotEmpty(tmp)) combinedIds.addAll(tmp);
                }
                else if(ListUtils.isEmpty(tmp)) sourceIds = new ArrayList<String>();

            }
            else sourceIds = new ArrayList<String>();

			lastSyncTime = System.currentTimeMillis();
			// Persists toMap; the stored timestamp is the write time, not lastSyncTime.
			CouchbaseStore.getInstance().save(this, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("TestPelnetoPosts ","final");
		return cards;
	}

    /**
     * A copy, so callers cannot change the set.
     */
    public List<String> getFollowedIds() {
        return new ArrayList<String>(combinedIds);
    }
    public int getFollowCount(){
        // Returns the size of combinedIds, or 0 when the set is null or empty.
        if(combinedIds!=null && combinedIds.size()>0){
            return combinedIds.size();
        }
        return 0;
    }

	public Paginator getDataModel() {
		if (dataModel == null) {
			dataModel = new Paginator();
		}
		return dataModel;
	}

	@Override
	public String getKey() {
		StringBuffer sb = new StringBuffer("");
		sb.append(profileId).append("-myi-").append(this.userId);
		return sb.toString();
	}

	public long getLastSyncTime() {
		return lastSyncTime;
	}

    /**
     * A non-empty list is returned as is; an empty one makes each call read the store again. The
     * author, source and topic getters below behave the same way.
     */
    public List<String> getMixedIds() {
        if(ListUtils.isNotEmpty(mixedIds)) return  mixedIds;
        restoreFromCache();
        return mixedIds;
    }

    public String getMixedKey() {
        StringBuffer sb = new StringBuffer("");
        sb.append(profileId).append("-foM-").append(this.userId);
        return sb.toString();
    }

    public List<String> getAuthorIds() {
        if(ListUtils.isNotEmpty(authorIds)) return authorIds;
        restoreFromCache();
        return authorIds;
    }

    public List<String> getSourceIds() {
        if(ListUtils.isNotEmpty(sourceIds)) return sourceIds;
        restoreFromCache();
        return sourceIds;
    }

    public String getSourceKey() {
        StringBuffer sb = new StringBuffer("");
        sb.append(profileId).append("-foS-").append(this.userId);
        return sb.toString();
    }

    public List<String> getTopicIds() {
        if(ListUtils.isNotEmpty(topicIds)) return topicIds;
        restoreFromCache();
        return topicIds;
    }

    /**
     * Uses only topicIds, not sourceIds, and looks up just the first partition from
     * ListUtils.partition(topicIds, 10); an empty userId gives an empty list.
     */
    public List<BaseFeedItem> getFollowedSources() {
        List<BaseFeedItem> followedSources = new ArrayList<BaseFeedItem>();
        if(TextUtils.isEmpty(userId)) return followedSources;

        if (ListUtils.isNotEmpty(topicIds)) {
            List<List<String>> partitions = ListUtils.partition(topicIds, 10);
            List<String> primary =partitions.get(0);
            TopicRepository repo = TopicRepository.getInstance(this.profileId);
            followedSources.addAll(markAsFollowed(repo.getItems(primary)));
        }
        return followedSources;
    }

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
        map.put(getTopicsKey(),topicIds);
        map.put(getSourceKey(),sourceIds);
        map.put(getMixedKey(),mixedIds);
        map.put(getAuthorsKey(),authorIds);

		// The write time, not lastSyncTime, is stored, so a save after a local follow also moves
		// the expiry forward.
		map.put(getLutsKey(), System.currentTimeMillis());
		map.put(getCheckKey(), checksum);
		return map;
	}

	public String getTopicsKey() {
		StringBuffer sb = new StringBuffer();
        sb.append(profileId).append("-foT-").append(userId);
		return sb.toString();
	}

	/**
	 * Example: lastSyncTime 1,000,000 and now 7,300,000 give 6,300,000 ms, below 7,200,000, so the
	 * cache is not expired.
	 */
	public boolean isCacheExpired() {
		return (System.currentTimeMillis() - getLastSyncTime()) >= cacheTimeoutMs;
	}

	public void resetDataModel() {
		dataModel = null;
	}

	public void refresh() {
		syncFromServer();
	}

	/**
	 * Reads only the stored sync time; the id lists are left as they are.
	 */
	public void loadFromCache() {
		String key = getKey();
		Map<String, Object> data = cache.get(key);
		if (data == null) {
			return;
		}
		if (data.containsKey(getLutsKey()))
			this.lastSyncTime = (long) data.get(getLutsKey());
	}

	public List<Object> reload() {
        return syncFromServer();
	}

    public void sync() {

        restoreFromCache();
    }

    public static MyInterestsModel forProfile(String userId, String profileId) {

        // An empty profileId falls back to the settings country code, so a model exists for every
        // call.
        String profile = TextUtils.isEmpty(profileId)? SettingsModel.getInstance().getSettings().getCountryCode():profileId;
        MyInterestsModel model = MyInterestsModel.getOrCreate(userId, profile);
        return model;
    }

    /**
     * The store handle is taken here, and the userId used in keys comes from the device id.
     */
    public MyInterestsModel(String userId) {
        this.cache = CouchbaseStore.getInstance();
		this.userId = AppUtils.getDeviceId();
        if(TextUtils.isEmpty(this.userId)) {
            Log.d("MyInterestsModel", "UserId is null.");
        }
	}

    /**
     * Replaces all four id lists, the sync time and the checksum with the stored values; with no
     * stored record nothing changes.
     */
    public void restoreFromCache() {
        String key = getKey();
        Map<String, Object> values = cache.get(key);

        if(values==null) return;

        List<String> allIds = new ArrayList<String>();
        // The casts expect the store to give back each id list as a JSONArray.
        List<String> topicIds = JsonUtils.toStringList((JSONArray) values.get(getTopicsKey()));
        List<String> sourceIds = JsonUtils.toStringList((JSONArray) values.get(getSourceKey()));
        List<String> mixedIds = JsonUtils.toStringList((JSONArray) values.get(getMixedKey()));
        List<String> authorIds = JsonUtils.toStringList((JSONArray) values.get(getAuthorsKey()));

        if (values.containsKey(getLutsKey())){
            this.lastSyncTime = (long) values.get(getLutsKey());
        }
        if(values.containsKey(getCheckKey())){
            checksum = (String) values.get(getCheckKey());
        }
        this.topicIds = topicIds;
        if(ListUtils.isNotEmpty(topicIds)) allIds.addAll(topicIds);

        this.sourceIds= sourceIds;
        if(ListUtils.isNotEmpty(sourceIds)) allIds.addAll(sourceIds);

        this.mixedIds = mixedIds;
        this.authorIds = authorIds;

        // Matches what a sync builds. Example: topics [a, b] and sources [b, c] give {a, b, c}.
        this.combinedIds = new LinkedHashSet<String>(allIds);
    }

    public String getAuthorsKey() {
        StringBuffer sb = new StringBuffer();
        sb.append(profileId).append("-foP-").append(userId);
        return sb.toString();
    }

    /**
     * Looks the ids up through the profile's TopicRepository and marks every result as promoted;
     * null or empty ids give an empty list.
     */
    public List<BaseFeedItem> getSourcesFor(List<String> ids) {
        List<BaseFeedItem> topics = new ArrayList<BaseFeedItem>();
        if(ListUtils.isNotEmpty(ids)){
            TopicRepository repo = TopicRepository.getInstance(profileId);
            topics.addAll(repo.getItems(ids));
            topics = markAsFollowed(topics);
        }
        return topics;
    }

    public String getCheckKey() {
        return "chk-myint-ids";
    }

    /**
     * Reads the authorIds field directly, without the lazy restore that getAuthorIds does.
     */
    public boolean isAuthorFollowed(String authorId) {
        if(authorIds.contains(authorId)) return true;
        return false;
    }

    /**
     * An item with a blank title or subtitle is ignored. Only a "block" FollowTask is sent; the id
     * lists are not touched.
     */
    public void blockSource(BaseFeedItem item) {
        if (StringUtils.isBlank(item.getTitle()) || StringUtils.isBlank(item.getSubtitle()))
            return;

        Settings settings = SettingsModel.getInstance().getSettings();
        // The item's author (its language), or the country code, goes with the request; the
        // model's own profileId, which its cache keys use, is left as it is.
        String profileId = item.getAuthor();
        if (TextUtils.isEmpty(profileId)) {
            profileId = settings.getCountryCode();
        }
        FollowTask i = new FollowTask("block", item, profileId);
        i.executeOnExecutor(RequestExecutor.defaultPool);
    }

    /**
     * Sets promoted on each given item in place and returns the same objects in a new list.
     */
    public List<BaseFeedItem> markAsFollowed(List<BaseFeedItem> items) {
        List<BaseFeedItem> followed = new ArrayList<BaseFeedItem>();
        for(BaseFeedItem item: items ){
            item.setPromoted(true);
            followed.add(item);
        }
        return followed;
    }

    /**
     * Offline shows a toast and stops; signed out opens sign-in. Otherwise the topic change goes
     * to FeedCache, and this model's ids stay as they are.
     */
    public void setTopicFollowed(Context context, ArticlePost parcelableArticle, boolean followNow) {
        boolean isConnected = NetworkStatus.getInstance(context).isConnected();
        if (!isConnected) {
            String toast = ResourceUtils.getLocalizedString(context, R.string.dialog_title_offline);
            ToastUtils.showSimpleToast(context, toast);
            return;
        }
        if (SessionManager.getInstance().isLoggedIn()) {
            Settings settings = SettingsModel.getInstance().getSettings();
            FeedCache feedCache = FeedCache.getInstance(SessionManager.getInstance().getUser().getId(), settings.getCountryCode());
            if (followNow) {
                feedCache.followTopic(parcelableArticle);
            } else {
                feedCache.unfollowTopic(parcelableArticle);
            }
            notifyListeners(null, followNow);
        } else {
            Intent i = new Intent(context, SigninActivity.class);
            context.startActivity(i);
        }
    }

    public boolean isTopicFollowed(String topicId) {
        // Checks combinedIds, so a followed source id also returns true.
        if(combinedIds.contains(topicId)) return true;
        return false;
    }

    /**
     * The item's title serves as its id; locked items go to sourceIds, and the rest go to
     * topicIds.
     */
    public void followSource(BaseFeedItem item) {
        if (StringUtils.isBlank(item.getTitle()) || StringUtils.isBlank(item.getSubtitle()))
            return;
        Settings settings = SettingsModel.getInstance().getSettings();
        // The item's author (its language), or the country code, goes with the request and the
        // recent searches; the model keeps its own profileId, so it stores under its own keys.
        String profileId = item.getAuthor();
        if (TextUtils.isEmpty(profileId)) {
            profileId = settings.getCountryCode();
        }
        item.setPromoted(true);

        if(item.isLocked()){
            // Following again adds the title to the list a second time, but combinedIds keeps one
            // copy.
            sourceIds.add(item.getTitle());
            combinedIds.add(item.getTitle());
            // The model is saved before the item, so the stored ids already hold the new title.
            CouchbaseStore.getInstance().save(this, true);
            CouchbaseStore.getInstance().save(item);
            RecentSearches.getInstance(profileId).onItemUpdated(item, false);
        }
        else {
            topicIds.add(item.getTitle());
            combinedIds.add(item.getTitle());
            CouchbaseStore.getInstance().save(this, true);
            CouchbaseStore.getInstance().save(item);
            RecentSearches.getInstance(profileId).onItemUpdated(item, false);

        }

        // Listeners are told at once, without waiting for the request to finish.
        FollowTask i = new FollowTask("follow", item, profileId);
        i.executeOnExecutor(RequestExecutor.defaultPool);
        this.notifyListeners(item, true);
    }

    /**
     * Unlike blockSource, no title or subtitle check is made.
     */
    public void unblockSource(BaseFeedItem item) {
        Settings settings = SettingsModel.getInstance().getSettings();
        String profileId = item.getAuthor();
        if (TextUtils.isEmpty(profileId)) {
            profileId = settings.getCountryCode();
        }
        FollowTask i = new FollowTask("unBlock", item, profileId);
        i.executeOnExecutor(RequestExecutor.defaultPool);
    }

    /**
     * Signed out opens sign-in. Following sends a like through ArticleTagger and notifies
     * listeners; unfollowing asks first through confirmUnfollowAuthor.
     */
    public void followAuthor(Context context, UserProfile user, boolean followNow) {

        if (!SessionManager.getInstance().isLoggedIn()) {
            Intent i = new Intent(context, SigninActivity.class);
            context.startActivity(i);
            return;
        }

        // The session user cannot follow their own profile.
        if (user != null && StringUtils.isNotBlank(user.getUserId()) && SessionManager.getInstance().getUser() != null && StringUtils.isNotBlank(SessionManager.getInstance().getUser().getId()) && SessionManager.getInstance().getUser().getId().equals(user.getUserId())) {
            ToastUtils.showSimpleToast(context, "Can't follow yourself");
            return;
        }

        if (user != null) {
            if (followNow) {
                List<UserProfile> users = Arrays.asList(user);
                new ArticleTagger().likeArticles(SessionManager.getInstance().getUser().getId(), users);

                notifyListeners(null, followNow);
            } else {
               confirmUnfollowAuthor(context, user);
            }
        } else {
            ToastUtils.showSimpleToast(context, "Inavlid User");
        }

    }

    /**
     * Only the positive button acts; it sends the unlike and notifies listeners with a null item
     * and false.
     */
    public void confirmUnfollowAuthor(final Context context, final UserProfile author) {
		if (!SessionManager.getInstance().isLoggedIn()) {
			Intent i = new Intent(context, SigninActivity.class);
			context.startActivity(i);
			return;
		}

		final CustomAlertDialog dialog = new CustomAlertDialog(context, null);
		dialog.setDescription(ResourceUtils.getLocalizedString(context, R.string.unfollow_description));
		dialog.setHighlightText(" " + author.getName() + "?");
		dialog.setPositiveText(ResourceUtils.getLocalizedString(context, R.string.action_unfollow_author));
		dialog.setNegativeText(ResourceUtils.getLocalizedString(context, R.string.text_cancel));
		dialog.setImageUrl(author.getImageUrl());
		dialog.setListener(new DialogListener() {
			@Override
			public void onCancel(Dialog dialog) {
			}
			@Override
			public void onPositiveClick(Dialog dialog1) {
                List<UserProfile> users = Arrays.asList(author);
                new ArticleTagger().unlikeArticles(SessionManager.getInstance().getUser().getId(), users);
				notifyListeners(null, false);
			}
			@Override
			public void onDismiss(Dialog dialog) {
			}
			@Override
			public void onShow(Dialog dialog) {
			}
			@Override
			public void onItemClick(View view, int position) {
			}
		});
		dialog.show();
	}

    /**
     * Like the unfollow path of followAuthor, but without the confirmation dialog.
     */
    public void unfollowAuthor(Context context, UserProfile author) {

        if (!SessionManager.getInstance().isLoggedIn()) {
            Intent i = new Intent(context, SigninActivity.class);
            context.startActivity(i);
            return;
        }

        if (author != null && StringUtils.isNotBlank(author.getUserId()) && SessionManager.getInstance().getUser() != null && StringUtils.isNotBlank(SessionManager.getInstance().getUser().getId()) && SessionManager.getInstance().getUser().getId().equals(author.getUserId())) {
            ToastUtils.showSimpleToast(context, "Can't follow yourself");
            return;
        }

        if (author != null) {
            List<UserProfile> users = Arrays.asList(author);
            new ArticleTagger().unlikeArticles(SessionManager.getInstance().getUser().getId(), users);
            notifyListeners(null, false);

        } else {
            ToastUtils.showSimpleToast(context, "Inavlid User");
        }

    }
    /**
     * Removes only the first copy of a listener that was added more than once.
     */
    public void removeListener(AccountActions.FollowListener listener) {
        if(listeners.contains(listener))
            listeners.remove(listener);
    }

    public void addListener(AccountActions.FollowListener listener) {
        listeners.add(listener);
    }

    /**
     * Each listener gets the item (null for author and topic changes) and whether the follow was
     * added.
     */
    public void notifyListeners(BaseFeedItem item, boolean addInUserLikesModel) {
        for(AccountActions.FollowListener listener: listeners){
            listener.onFollowChanged(item, addInUserLikesModel);
        }
    }

    public void notifyListenersOnChange(BaseFeedItem item, boolean addInUserLikesModel) {
        for(AccountActions.FollowListener listener: listeners){
            listener.onFollowChanged(item, addInUserLikesModel);
        }
    }

    /**
     * Marks the item as not promoted and removes its title from the lists. For a locked item the
     * title is also dropped from topicIds.
     */
    public void unfollowSource(BaseFeedItem item) {
        Settings settings = SettingsModel.getInstance().getSettings();
        item.setPromoted(false);
        if(item.isLocked()) {
            sourceIds.remove(item.getTitle());
            if (ListUtils.isNotEmpty(topicIds) && topicIds.contains(item.getTitle()))
                topicIds.remove(item.getTitle());

            combinedIds.remove(item.getTitle());
            // While source ids remain, the model is saved; once they run out the whole stored
            // record is deleted, while the in-memory lists stay.
            if(sourceIds.size()>0) CouchbaseStore.getInstance().save(this, true);
            else CouchbaseStore.getInstance().delete(this);
            CouchbaseStore.getInstance().save(item);
            RecentSearches.getInstance(profileId).removeItem(item.getTitle());
        }
        else {

            topicIds.remove(item.getTitle());
            combinedIds.remove(item.getTitle());
            // Same rule for topics: the record is saved while topic ids remain and deleted once
            // none are left.
            if(topicIds.size()>0) CouchbaseStore.getInstance().save(this, true);
            else CouchbaseStore.getInstance().delete(this);
            CouchbaseStore.getInstance().save(item);
            RecentSearches.getInstance(profileId).removeItem(item.getTitle());
        }

        // The request goes with the item's author (its language), or the country code; the
        // model's own profileId, which the store and delete above used, is left as it is.
        String profileId = item.getAuthor();
        if (TextUtils.isEmpty(profileId)) {
            profileId = settings.getCountryCode();
        }
        // The "unfollow" request goes out after the local change is stored, and listeners are told
        // without waiting for it.
        FollowTask i = new FollowTask("unfollow", item, profileId);
        i.executeOnExecutor(RequestExecutor.defaultPool);

        notifyListeners(item, false);
    }

    public String getLutsKey() {
        return "luts-myint-ids";
    }

    // Screens ask for these under other names.

    public static MyInterestsModel getInstance(String userId, String profileId) {
        // Resolves the profile the same way forProfile does.
        return forProfile(userId, profileId);
    }

    /**
     * Returns at most the first partition of followed topics, as getFollowedSources does.
     */
    public List<BaseFeedItem> getCachedItems() {
        return getFollowedSources();
    }

    public Paginator getDataStore() {
        return getDataModel();
    }

    public boolean isFollowed(String id) {
        return isTopicFollowed(id);
    }

    public void setUserFollowed(Context context, UserProfile user, boolean follow) {
        if (follow)
            followAuthor(context, user, true);
        else
            unfollowAuthor(context, user);
    }

    public void setFollowing(Context context, UserProfile user, boolean follow) {
        setUserFollowed(context, user, follow);
    }

    public boolean isExpired() {
        return isCacheExpired();
    }

    /** Keeps the followed ids in the store. */
    public void saveState() {
        // Writes toMap into the record under getKey.
        cache.save(this);
    }

    /**
     * Set only by refreshState and read by hasPendingChanges.
     */
    private boolean pendingChanges;

    /** Reads the kept ids again; a change made elsewhere (another screen) becomes pending. */
    public void refreshState() {
        // A snapshot taken before the restore, so the two sets can be compared.
        LinkedHashSet<String> before = new LinkedHashSet<String>(combinedIds);
        restoreFromCache();
        // Set comparison ignores order, so only added or removed ids count.
        pendingChanges = !before.equals(combinedIds);
    }

    public boolean hasPendingChanges() {
        return pendingChanges;
    }

    /** Drops the paged list of followed sources held for a screen. */
}
