/*
 * Loads and edits the story list of one magazine. loadFeed returns the page in memory, then falls
 * back to cached ids, and refreshes from the network only when both are empty. downloadFeed POSTs
 * to the magazine API and turns the JSON into a PostPage. It saves the parsed posts, and for three
 * request types it also saves each post's related item and action, tagged with the post id and a
 * source. addStory and removeStory2 edit the id list at the front or in place, keep the posts in
 * step and then save or delete the cached feed. likedIds is rebuilt from the ids after every
 * change, and shouldRefresh allows a reload at most every 15 minutes.
 */
package com.pelneto.feed;

import android.net.Uri;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.config.ApiConfig;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.data.StoryItem;
import com.pelneto.data.json.StoryJson;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineFeed extends FeedSource {

	HashSet<String> likedIds = new HashSet<String>();

	private CouchbaseStore cacheDb = CouchbaseStore.getInstance();

	public MagazineFeed(FeedRequest request) {
		super(request);

		loadInitialIds();

	}

	@Override
	public String buildUrl(long cursor) {
		return getFeedUrl();
	}

	@Override
	public PostPage loadFeed() {
		// The page in memory wins. Cached ids are read only when it is empty.
		if (feed != null && !feed.isEmpty()) {
			return feed;
		}

		List<String> ids = fetchCachedTags();
		if (ids == null || ids.isEmpty()) {
			// When no ids are cached, a network refresh runs. If it fails, the feed stays as it
			// was.
			refresh();
		}
		else {
			feed.setIds(ids);
			likedIds = new HashSet<String>(ids);
		}
		return feed;
	}

	/**
	 * Does nothing unless the id is present. After removing it in place, the posts for the
	 * remaining ids are reloaded from StoryRepository. Removing the last id deletes the cached
	 * feed instead of saving an empty one.
	 */
	public void removeStory2(Post post) {

		List<String> ids = feed.getIds();

		if (ListUtils.isNotEmpty(ids)) {
			if (!ids.contains(post.getPostId())) {
				return;
			}

			ids.remove(post.getPostId());

			if (!feed.isEmpty()) {
				StoryRepository repository = StoryRepository.getInstance();
				List<Post> posts = repository.getStoriesForPage(feed.getIds(), feed.getRequest().getType(),
						getRequest());

				feed.setIds(ids);
				feed.setPosts(posts);
				likedIds = new HashSet<String>(ids);
			}

			if (ListUtils.isEmpty(ids)) {
				cacheDb.delete(feed);
			}
			else {
				cacheDb.save(feed, true);
			}

		}
	}

	@Override
	public String getFeedUrl() {
		return buildPageUrl(getRequest().getPage());
	}

	// Refresh when never loaded or last loaded 15 minutes ago or more
	@Override
	public boolean shouldRefresh() {
		// Zero means the feed was never fetched. With the last fetch at time t, a call at t+900000
		// returns true and one at t+899999 returns false.
		long elapsed = System.currentTimeMillis() - getLastFetchTime();
		if (getLastFetchTime() == 0L) {
			return true;
		}
		return elapsed >= 900000L;
	}

	@Override
	public void refresh() {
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
			likedIds = new HashSet<String>(ids);
		}
	}

	/**
	 * Any exception, such as a missing feed or id list, gives 0.
	 */
	public int size2() {
		try {
			return feed.getIds().size();
		}
		catch (Exception e) {
			return 0;
		}
	}

	public String buildPageUrl(int pageNumber) {

		// Scheme and authority come from ApiConfig. The cursor is sent as checksum, and mID is
		// added only when the request parameter is non-empty.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ApiConfig.SCHEME).authority(ApiConfig.AUTHORITY).
				appendQueryParameter("l", getRequest().getUserKey()).
				appendQueryParameter("checksum", feed.getCursor()).
				appendQueryParameter("sl", SettingsModel.getInstance().getSettings().getImageSize()).
				appendQueryParameter("g", SettingsModel.getInstance().getSettings().getGeo());

		builder.appendPath("api").appendPath("v2").appendPath("magazine").appendPath("stories").appendPath("get").
				appendQueryParameter("vzposts", "true")
				.appendQueryParameter("pageType", "mzP");
		if (StringUtils.isNotEmpty(getRequest().getParam())) {
			builder.appendQueryParameter("mID", getRequest().getParam());
		}

		return builder.build().toString();
	}

	/**
	 * A null post, a null id list or an id already present changes nothing. An empty id list
	 * resets the total count to 0 before the first story goes in.
	 */
	public void addStory(Post post) {
		if (post == null) {
			return;
		}

		List<String> ids = feed.getIds();

		if (ids != null) {
			if (ids.size() == 0) {
				feed.setTotalCount(0l);
			}
			if (ids.contains(post.getPostId())) {
				return;
			}

			ids.add(0, post.getPostId());

			feed.setIds(ids);

			List<Post> posts = feed.getPosts();
			// The post is put first when posts are already loaded. Otherwise every post is
			// reloaded from the repository for the new id list.
			if (ListUtils.isNotEmpty(posts)) {
				posts.add(0, post);
			}
			else {
				StoryRepository repository = StoryRepository.getInstance();
				posts = repository.getStoriesForPage(feed.getIds(), feed.getRequest().getType(),
						getRequest());
			}
			feed.setPosts(posts);

			likedIds = new HashSet<String>(ids);

			cacheDb.save(feed, true);
		}
	}

	@Override
	public PostPage downloadFeed(String apiUrl) {
		// result carries only the request and is returned after a null response, a status other
		// than 200 or 304, a null body, a missing "d" or an exception. When offline, or on a 304
		// response, the current feed is returned instead.
		PostPage result = new PostPage();
		if (getRequest() != null) {
			result.setRequest(getRequest());
		}

		if (!NetworkStatus.getInstance(Application.getInstance().getApplicationContext()).isConnected()) {
			return feed;
		}

		try {
			RequestParams params = new RequestParams();
			params.setUrl(apiUrl);
			params.setMethod("POST");
			HttpResponse httpResponse = RequestExecutor.getInstance().execute(params);
			if (httpResponse == null) {
				Log.d("TestPelnetoPosts ", "responce null");
				return result;
			}
			else if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				Log.d("TestPelnetoPosts ", "responce code " + httpResponse.getStatusCode());
				// A 304 keeps the current feed but stamps its total count with the current time,
				// like a successful first page.
				feed.setTotalCount(System.currentTimeMillis());
				return feed;
			}
			else if (httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
				Log.d("TestPelnetoPosts ", "responce code " + httpResponse.getStatusCode());
				return result;
			}

			String body = httpResponse.getBody();
			if (body == null) {
				Log.d("TestPelnetoPosts ", "json null");
				return result;
			}

			JSONObject root = new JSONObject(body);
			if (!root.has("d")) {
				Log.d("TestPelnetoPosts ", "No data");
				return result;
			}

			// Only the first page stores the current time in totalCount.
			if (result.getRequest().getPage() == 1) {
				result.setTotalCount(System.currentTimeMillis());
			}

			JSONObject dataJson = root.getJSONObject("d");
			// The "c" value becomes the cursor, which buildPageUrl sends back as checksum on the
			// next request.
			if (root.has("c")) {
				String checksum = root.getString("c");
				result.setCursor(checksum);
			}

			// A missing flag counts as false and is stored through setLoaded.
			boolean showBuzzIcon = dataJson.has("showBuzzIcon") ? dataJson.getBoolean("showBuzzIcon") : false;
			result.setLoaded(showBuzzIcon);

                // optString yields null when mHL is missing, so the has check below guards it and
                // parsing continues with the remaining fields.
                String feedTypeOrder = dataJson.optString("mHL", null);
                if (dataJson.has("mHL") && feedTypeOrder != null && feedTypeOrder != "null") {
                    JSONArray idsArray = dataJson.getJSONArray("mHL");
                    List<String> ids = JsonUtils.toStringList(idsArray);
                    result.setIds(ids);
                }

			// isNull is also true for a missing key, so absent fields keep the page's defaults.
			if (!dataJson.isNull("scM")) {
				int size = dataJson.getInt("scM");
				result.setPageSize(size);
			}

			if (!dataJson.isNull("scK")) {
				String title = dataJson.getString("scK");
				result.setTitle(title);
			}

			if (!dataJson.isNull("posts")) {
				JSONArray postsJson = dataJson.getJSONArray("posts");

				if (postsJson != null) {
					List<Post> list = StoryJson.storiesFromJsonArray(postsJson);

					if (list != null && !list.isEmpty()) {
						result.setPosts(list);

						// Posts are saved as soon as they are parsed, before any handling by type.
						CouchbaseStore.getInstance().saveList(list);
					}

					// The type is read from the feed's request, not from the result's.
					String type = feed.getRequest().getType();

					if (StringUtils.isNotEmpty(type)) {
						if (ListUtils.isNotEmpty(list)) {
							// For this type, with a non-empty request parameter, each post's
							// related item and action get the post id and the parameter as their
							// source or story type. Posts that have neither are skipped.
							if ("mzP".equalsIgnoreCase(feed.getRequest().getType())) {
								if (feed.getRequest() != null && StringUtils.isNotEmpty(feed.getRequest().getParam())) {
									List<StoryItem> topics = new ArrayList<>();
									List<ArticlePost> magazines = new ArrayList<>();
									for (Post post : list) {
										if (post == null) {
											continue;
										}

										StoryItem topic = post.getRelated();
										ArticlePost magazine = post.getAction();

										if (topic == null && magazine == null) {
											continue;
										}
										if (topic != null) {
											topic.setId(post.getPostId());
											topic.setSource(feed.getRequest().getParam());
											topics.add(topic);
										}
										if (magazine != null) {
											magazine.setStoryId(post.getPostId());
											magazine.setStoryType(feed.getRequest().getParam());

											magazines.add(magazine);
										}
									}//for

									if (ListUtils.isNotEmpty(topics)) {
										CouchbaseStore.getInstance().saveList(topics);
									}
									if (ListUtils.isNotEmpty(magazines)) {
										CouchbaseStore.getInstance().saveList(magazines);
									}
								}
							} else if ("favourite".equalsIgnoreCase(feed.getRequest().getType())) {
								List<StoryItem> topics = new ArrayList<>();
								List<ArticlePost> magazines = new ArrayList<>();
								for (Post post : list) {
									if (post == null) {
										continue;
									}

									StoryItem topic = post.getRelated();
									ArticlePost magazine = post.getAction();

									if (topic == null && magazine == null) {
										continue;
									}
									if (topic != null) {
										topic.setId(post.getPostId());
										topic.setSource("saved");
										topics.add(topic);
									}
									if (magazine != null) {
										magazine.setStoryId(post.getPostId());
										magazine.setStoryType("saved");
										magazines.add(magazine);
									}
								}//for

								if (ListUtils.isNotEmpty(topics)) {
									CouchbaseStore.getInstance().saveList(topics);
								}

								if (ListUtils.isNotEmpty(magazines)) {
									CouchbaseStore.getInstance().saveList(magazines);
								}
							} else if ("followingmzfeed".equalsIgnoreCase(feed.getRequest().getType())) {
								List<StoryItem> topics = new ArrayList<>();
								List<ArticlePost> magazines = new ArrayList<>();
								for (Post post : list) {
									if (post == null) {
										continue;
									}

									StoryItem topic = post.getRelated();
									ArticlePost magazine = post.getAction();

									if (topic == null && magazine == null) {
										continue;
									}
									if (topic != null) {
										topic.setId(post.getPostId());
										topic.setSource("social");
										topics.add(topic);
									}
									if (magazine != null) {
										magazine.setStoryId(post.getPostId());
										magazine.setStoryType("social");
										magazines.add(magazine);
									}
								}//for

								if (ListUtils.isNotEmpty(topics)) {
									CouchbaseStore.getInstance().saveList(topics);
								}

								if (ListUtils.isNotEmpty(magazines)) {
									CouchbaseStore.getInstance().saveList(magazines);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("TestPelnetoPosts ", "final");
		return result;
	}

	@Override
	public PostPage peekFeed() {
		return loadFeed();
	}
}
