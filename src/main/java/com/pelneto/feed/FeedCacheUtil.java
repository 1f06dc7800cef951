/*
 * Keeps a per-user feed collection and its stories in the shared Couchbase store, using only
 * static methods. The collection is read by the key from cacheKey and holds ordered story ids and
 * read ids. Each story is read as its own document under JarItem.buildKey(id). loadCache reads the
 * collection and can also pull in its stories through loadStories. saveCache, saveReadIds,
 * addStories and updateCache load the collection, change it, stamp a new version time and write it
 * back, so they depend on loadCache to find the existing document.
 */
package com.pelneto.feed;

import android.text.TextUtils;

import com.pelneto.cards.SessionManager;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.JarItem;
import com.pelneto.data.PostCollection;
import com.pelneto.data.json.ArticleConverter;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeedCacheUtil {

	/**
	 * One store instance, taken when the class loads and shared by every static method here.
	 */
	private static final CouchbaseStore cacheDb = CouchbaseStore.getInstance();

	public FeedCacheUtil() {

	}

	/**
	 * The key changes with the signed-in user's channel. With no user in the session only the
	 * fixed prefix remains, so every signed-out read uses the same document.
	 */
	public static String cacheKey() {
		ArticleMeta user = SessionManager.getInstance().getUser();
		return "jrn-msf-" + (user != null ? user.getChannel() : "");
	}

	/**
	 * Returns null, not an empty list, when ids is empty, when the store returns no documents or
	 * when no document converts. Callers must check for null. The order of the result follows the
	 * map the store returns.
	 */
	public static List<JarItem> loadStories(List<String> ids) {
		if (ListUtils.isEmpty(ids))
			return null;

		List<String> keys = new LinkedList<>();
		for (String id : ids)
			keys.add(JarItem.buildKey(id));

		Map<String, Map<String, Object>> docsMap = cacheDb.get(keys);
		if (docsMap == null || docsMap.isEmpty())
			return null;

		List<JarItem> list = new ArrayList<>();
		for (Map.Entry<String,Map<String, Object>> entry : docsMap.entrySet()) {
			Map<String, Object> docMap = entry.getValue();
			// A document that fromMap cannot convert is skipped, so the result can be shorter than
			// ids.
			JarItem article = ArticleConverter.fromMap(docMap);
			if (article == null)
				continue;

			list.add(article);
		}

		if (list.isEmpty()) {
			return null;
		}

		return list;
	}

	/**
	 * Returns whatever fromStateMap builds from the stored map. Posts are filled only when
	 * loadStories is true and the id list is not empty, and they are set to null when no story
	 * loads.
	 */
	public static PostCollection loadCache(boolean loadStories) {
		PostCollection collection = null;
		String key = cacheKey();
		Map<String,Object> data = cacheDb.get(key);
		collection = ArticleConverter.fromStateMap(data);
		if (collection != null && ListUtils.isNotEmpty(collection.getIds())) {

			// loadStories gets a copy, so it never works on the collection's own id list.
			List<String> ids = new LinkedList<>(collection.getIds());
			if (loadStories)
				collection.setPosts(loadStories(ids));
		}

		return collection;
	}

	/**
	 * Every save stamps the version with the current time in milliseconds. Stories are written
	 * only when cacheItems is true.
	 */
	public static void saveCache(PostCollection collection, boolean cacheItems) {
		if (collection == null)
			return;

		collection.setVersion(System.currentTimeMillis());
		cacheDb.save(collection);
		if (cacheItems)
			cacheDb.saveList(collection.getPostList());
	}

	public static void saveReadIds(List<String> ids) {
		if (ListUtils.isEmpty(ids))
			return;

		PostCollection collection = loadCache(false);
		if (collection == null)
			return;

		// The given ids replace the stored read ids. When no collection is cached yet, the method
		// returns earlier and they are dropped.
		collection.setReadIds(ids);
		saveCache(collection, false);
	}

	/**
	 * Hashes the platform value, description and license joined in that order, skipping empty
	 * parts, with SHA-256 over UTF-8 and returns hex. For example, an empty platform, description
	 * "ab" and license "c" hash the text "abc". It returns an empty string for a null item, for
	 * all-empty fields or if SHA-256 is not available.
	 */
	private static String computeHash(JarItem item) {
		if (item == null)
			return "";

		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(item.getPlatform().getValue()))
			builder.append(item.getPlatform().getValue());

		if (!TextUtils.isEmpty(item.getDescription()))
			builder.append(item.getDescription());

		if (!TextUtils.isEmpty(item.getLicense()))
			builder.append(item.getLicense());

		String text = builder.toString();
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		String hashValue = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(text.getBytes(Charset.forName("UTF-8")));
			byte[] hash = digest.digest();
			hashValue = AppUtils.toHex(hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hashValue;
	}

	/**
	 * The stored id list is replaced, not merged, by the names of the parsed items. Items with no
	 * name are left out of the ids, but the whole parsedItems list is still saved.
	 */
	public static void addStories(List<JarItem> parsedItems, boolean unique) {
		if (ListUtils.isEmpty(parsedItems))
			return;

		List<String> ids = new ArrayList<>();
		for (JarItem item : parsedItems) {
			if (item == null || TextUtils.isEmpty(item.getName()))
				continue;

			ids.add(item.getName());
			// Each kept item is stamped with the current time and gets its content hash stored as
			// its path.
			item.setReviewedTime(System.currentTimeMillis());
			String hash = computeHash(item);
			item.setPath(hash);
		}

		PostCollection collection = loadCache(false);
		if (collection == null)
			collection = new PostCollection();

		if (unique)
			collection.setIds(new LinkedHashSet<>(ids));
		else
			collection.setIds(ids);

		collection.setVersion(System.currentTimeMillis());
		cacheDb.save(collection);
		cacheDb.saveList(parsedItems);
	}

	/**
	 * Changes db in place: the eight listed fields come from story, and every other field of db
	 * stays as it was. If only one argument is non-null, that argument is returned unchanged.
	 */
	public static JarItem mergeStory(JarItem story, JarItem db) {
		if (story == null && db == null)
			return null;

		if (story == null)
			return db;

		if (db == null)
			return story;

		db.setName(story.getName());
		db.setAuthor(story.getAuthor());
		db.setReviewedTime(story.getReviewedTime());
		db.setCreatedTime(story.getCreatedTime());
		db.setThumbnail(story.getThumbnail());
		db.setPath(story.getPath());
		db.setFlags(story.getFlags());
		db.setSummary(story.getSummary());
		return db;
	}

	/**
	 * Applies changed article ids to the cached collection, when there is one, and saves it.
	 */
	public static void updateCache(List<String> ids) {
		PostCollection collection = loadCache(false);
		if (collection == null)
			return;
		collection.addIds(ids);
		// Only the collection is written back. Its stories are not saved again.
		saveCache(collection, false);
	}
}
