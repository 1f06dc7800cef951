/*
 * Serializes Post objects to short-keyed org.json objects and to maps, reads both forms back, and
 * merges incoming posts with copies cached in CouchbaseStore. Each key ties a writer getter to a
 * reader setter with a different name: "ts" is written from getRank and read into setCount.
 * mergeWithCachedStory copies each incoming getter into the setter that the same key would reach.
 * Media lists go through PhotoJson, related objects through the item, action, group and post
 * mappers, and parents nest recursively under "vzp".
 */
package com.pelneto.data.json;

import android.text.TextUtils;

import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.Post;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryJson {

	/**
	 * Never returns null. An element that throws is dropped, and so is one for which storyFromJson
	 * returns null on failure or when "i" is null.
	 */
	public static List<Post> storiesFromJsonArray(JSONArray storyList) {
		List<Post> stories = new ArrayList<Post>();
		if (storyList != null && storyList.length() >= 0) {
			for (int i = 0; i < storyList.length(); i++) {
				try {
					Post p = storyFromJson(storyList.getJSONObject(i));
					if (p != null) {
						stories.add(p);
					}
				} catch (Exception e) {
				}
			}
		}
		return stories;
	}

	public static JSONObject storyToJson(Post post) {
		try {
			// TextUtils.isEmpty covers both null and empty, so a post without an id yields null
			// rather than a keyless object.
			if(TextUtils.isEmpty(post.getPostId())){
				return null;
			}
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("i", post.getPostId());
			// Values put with no check, like "t" here, drop out of the output when null, because
			// org.json put removes a key given null.
			jsonObject.put("t", post.getCategory());
			
			if(!TextUtils.isEmpty(post.getSlug())){
				jsonObject.put("category", post.getSlug());
			}

			if(!TextUtils.isEmpty(post.getLink())){
				jsonObject.put("s", post.getLink());
			}
			if(!TextUtils.isEmpty(post.getImageUrl())){
				jsonObject.put("f", post.getImageUrl());
			}
			
			if(!TextUtils.isEmpty(post.getState())){
				jsonObject.put("fSJ", post.getState());
			}
			
			jsonObject.put("l", post.getGroup());
			// "ts", "lPT", "m" and the counters below are written on every call, so a zero is
			// stored as 0 rather than left out.
			jsonObject.put("ts", post.getRank());
			jsonObject.put("lPT", post.getLikes());
			if(!TextUtils.isEmpty(post.getAuthor())){
				jsonObject.put("vd", post.getAuthor());
			}
			if(ListUtils.isNotEmpty(post.getTopics())){
				// A null topic array is skipped here, so "taL" is present only when conversion
				// succeeded.
				JSONArray topicArray = ItemMapper.itemsToJsonArray(post.getTopics());
				if(topicArray != null){
					jsonObject.put("taL", topicArray);
				}
			}
			if(ListUtils.isNotEmpty(post.getItems())){
				jsonObject.put("mmL", PhotoJson.photosToJsonArray(post.getItems()));
			}
			if(ListUtils.isNotEmpty(post.getChildren())){
				jsonObject.put("elL", PhotoJson.photosToJsonArray(post.getChildren()));
			}

			jsonObject.put("m", post.getFlags());
			if(post.getOwner() != null){
				jsonObject.put("acI", ActionJsonMapper.toJson(post.getOwner()));
			}
			if(post.getAuthorItem() != null){
				jsonObject.put("a", ItemMapper.itemToJson(post.getAuthorItem()));
			}
			if(post.getSourceItem() != null){
				jsonObject.put("so", ItemMapper.itemToJson(post.getSourceItem()));
			}
			if(post.getAction() != null){
				jsonObject.put("mz", PostConverter.toJson(post.getAction()));
			}
			if(post.getSocialContext() != null){
				jsonObject.put("scxt", ItemJsonMapper.toJson(post.getSocialContext()));
			}
			if(post.getRelated() != null){
				jsonObject.put("cmt", GroupJsonMapper.toJson(post.getRelated()));
			}
			if(post.getParent() != null){
				// Recursion follows the parent chain, so each ancestor becomes a nested object. A
				// parent without an id returns null, which removes "vzp".
				jsonObject.put("vzp", storyToJson(post.getParent()));
			}
			jsonObject.put("cC", post.getTotal());
			jsonObject.put("lC", post.getCount());
			jsonObject.put("nprdc", post.getUpdatedAt());
			jsonObject.put("npshc", post.getShareCount());
			jsonObject.put("sN", post.getTitle());
			jsonObject.put("sNid", post.getSubtitle());
			jsonObject.put("sBI", post.getSourceName());
			jsonObject.put("sT", post.getTimestamp());
			jsonObject.put("sC", post.getViewCount());
			jsonObject.put("sCmt", post.getHeadline());
			jsonObject.put("cta", post.getTag());
			jsonObject.put("adl", post.getBadge());
			
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the cached story updated from post, or null when post has no id or the cache yields
	 * no story. Optional fields override the cache only when present: non-empty text, a non-null
	 * object, a non-empty list, or flags above zero. So a post with flags 0 keeps the cached
	 * flags. Fields not handled here, such as topics, link and author, keep their cached values.
	 */
	public static Post mergeWithCachedStory(Post post){
		if(post == null || TextUtils.isEmpty(post.getPostId())){
			return null;
		}
		
		// Cached entries are looked up under Post.getPrefixedKey of the id, not the raw id.
		String key = Post.getPrefixedKey(post.getPostId());
		
		Map<String, Object> map = CouchbaseStore.getInstance().get(key);
		Post storyCached = storyFromMap(map);
		// Parsing must come before clear, since storyFromMap reads the map's entries. Clearing
		// first would hand it an empty map and yield a null story.
		map.clear();
		if(storyCached == null){
			return null;
		}
		
		if(post.getFlags() > 0){
			storyCached.setFlags(post.getFlags());
		}
		if(ListUtils.isNotEmpty(post.getItems())){
			storyCached.setItems(post.getItems());
		}
		if(ListUtils.isNotEmpty(post.getChildren())){
			storyCached.setChildren(post.getChildren());
		}
		// Each incoming getter feeds the setter that its key reaches in storyFromMap: getCategory
		// is stored under "t", which is read into setState.
		if(!TextUtils.isEmpty(post.getCategory())){
			storyCached.setState(post.getCategory());
		}
		if(!TextUtils.isEmpty(post.getImageUrl())){
			storyCached.setRating(post.getImageUrl());
		}
		if(!TextUtils.isEmpty(post.getState())){
			storyCached.setPriority(post.getState());
		}
		if(!TextUtils.isEmpty(post.getTitle())){
			storyCached.setExtra(post.getTitle());
		}
		if(!TextUtils.isEmpty(post.getSubtitle())){
			storyCached.setSubtitle(post.getSubtitle());
		}
		if(!TextUtils.isEmpty(post.getSourceName())){
			storyCached.setSlug(post.getSourceName());
		}
		if(!TextUtils.isEmpty(post.getHeadline())){
			storyCached.setTitle(post.getHeadline());
		}
		// Group, tag and badge use isNotBlank, so whitespace-only values leave the cache
		// unchanged. The TextUtils checks above let such values through.
		if(StringUtils.isNotBlank(post.getGroup())){
			storyCached.setThumb(post.getGroup());
		}
		if(post.getAction() != null){
			storyCached.setAction(post.getAction());
		}
		if(post.getRelated() != null){
			storyCached.setRelated(post.getRelated());
		}
		if(post.getSocialContext() != null){
			storyCached.setSocialContext(post.getSocialContext());
		}
		if(post.getSourceItem() != null){
			storyCached.setSourceItem(post.getSourceItem());
		}
		if(post.getParent() != null){
			storyCached.setParent(post.getParent());
		}
		if(post.getAuthorItem() != null){
			storyCached.setAuthorItem(post.getAuthorItem());
		}
		// The counters are copied with no check, so zeros from post overwrite cached values: a
		// cached view count of 40 becomes 0 when post.getTimestamp() is 0.
		storyCached.setViewCount(post.getTimestamp());
		storyCached.setSortKey(post.getLikes());
		storyCached.setShareCount(post.getViewCount());
		storyCached.setComments(post.getTotal());
		storyCached.setLikes(post.getCount());
		storyCached.setUpdatedAt(post.getUpdatedAt());
		storyCached.setRank(post.getShareCount());
		
		if(StringUtils.isNotBlank(post.getTag())){
			storyCached.setCta(post.getTag());
		}
		if(StringUtils.isNotBlank(post.getBadge())){
			storyCached.setAdl(post.getBadge());
		}
		return storyCached;
	}
	
	/**
	 * Returns null for a null or empty map. Scalar strings are taken through toString, so any
	 * stored type is accepted for them.
	 */
	public static Post storyFromMap(Map<String, Object> storyObj){

		if(storyObj == null || storyObj.isEmpty()){
			return null;
		}
		Post news = new Post();

		if(storyObj.containsKey("i")){ 
			news.setMedia(storyObj.get("i").toString());
		}

		if(storyObj.containsKey("t") && storyObj.get("t") != null){
			news.setState(storyObj.get("t").toString());
		}
		
		if(storyObj.containsKey("category") && storyObj.get("category") != null){
			news.setBadge(storyObj.get("category").toString());
		}

		if(storyObj.containsKey("s") && storyObj.get("s") != null){
			news.setOwner(storyObj.get("s").toString());
		}

		if(storyObj.containsKey("f") && storyObj.get("f") != null){
			news.setRating(storyObj.get("f").toString());
		}

		if(storyObj.containsKey("fSJ") && storyObj.get("fSJ") != null){
			news.setPriority(storyObj.get("fSJ").toString());
		}

		if(storyObj.containsKey("l") && storyObj.get("l") != null){
			news.setThumb(storyObj.get("l").toString());
		}

		if(storyObj.containsKey("ts") && storyObj.get("ts") != null){
			// "ts" is cast rather than parsed, so the value must be held as a Long. storyToMap
			// stores getRank's value under this key.
			news.setCount((Long) storyObj.get("ts"));
		}

		if(storyObj.containsKey("lPT") && storyObj.get("lPT") != null){
			news.setSortKey(Long.parseLong(storyObj.get("lPT").toString()));
		}
		
		if(storyObj.containsKey("vd") && storyObj.get("vd") != null){
			news.setTag(storyObj.get("vd").toString());
		}
		// Nested values must be org.json objects, as storyToMap writes them. A failed cast or
		// parse is logged and leaves only that field unset; the remaining keys are still read.
		if(storyObj.containsKey("taL")){
			try {
				news.setTopics(ItemMapper.parseItems((JSONArray)storyObj.get("taL")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("mmL")){
			try {
				news.setItems(PhotoJson.photosFromJsonArray((JSONArray)storyObj.get("mmL")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("elL")){
			try {
				news.setChildren(PhotoJson.photosFromJsonArray((JSONArray)storyObj.get("elL")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("m")){
			try {
				// "m" is cast to Integer, so a flag held as another numeric type is logged and
				// leaves the flags at their default.
				news.setFlags((Integer) storyObj.get("m"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("a")){
			try {
				news.setAuthorItem(ItemMapper.parseItem((JSONObject)storyObj.get("a")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("acI")){
			try {
				news.setOwnerAction(ActionJsonMapper.parseAction((JSONObject)storyObj.get("acI")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("so")){
			try {
				news.setSourceItem(ItemMapper.parseItem((JSONObject)storyObj.get("so")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("mz")){
			try {
				news.setAction(PostConverter.parsePost((JSONObject)storyObj.get("mz")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("scxt")){
			try {
				news.setSocialContext(ItemJsonMapper.parseItem((JSONObject)storyObj.get("scxt")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("cmt")){
			try {
				news.setRelated(GroupJsonMapper.parseGroup((JSONObject)storyObj.get("cmt")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(storyObj.containsKey("vzp")){
			try {
				// storyToMap stores the parent as a JSONObject from storyToJson, so it is parsed
				// with storyFromJson. That call catches its own failures, so a parent that fails
				// becomes null.
				news.setParent(storyFromJson((JSONObject)storyObj.get("vzp")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(storyObj.containsKey("cC") && storyObj.get("cC") != null){
			// Counters are parsed from their string form, so a Long, an Integer 12 or the text
			// "12" all give 12. Text such as "1.5" throws out of this method.
			news.setComments(Long.valueOf(Long.parseLong(storyObj.get("cC").toString())));
		}
		if(storyObj.containsKey("lC") && storyObj.get("lC") != null){
			news.setLikes(Long.valueOf(Long.parseLong(storyObj.get("lC").toString())));
		}
		if(storyObj.containsKey("nprdc") && storyObj.get("nprdc") != null){
			news.setUpdatedAt(Long.parseLong(storyObj.get("nprdc").toString()));
		}
		if(storyObj.containsKey("npshc") && storyObj.get("npshc") != null){
			news.setRank(Long.parseLong(storyObj.get("npshc").toString()));
		}
		if(storyObj.containsKey("sN") && storyObj.get("sN") != null){
			news.setExtra(storyObj.get("sN").toString());
		}
		if(storyObj.containsKey("sNid") && storyObj.get("sNid") != null){
			news.setSubtitle(storyObj.get("sNid").toString());
		}
		if(storyObj.containsKey("sBI") && storyObj.get("sBI") != null){
			news.setSlug(storyObj.get("sBI").toString());
		}
		if(storyObj.containsKey("sT") && storyObj.get("sT") != null){
			news.setViewCount(Long.parseLong(storyObj.get("sT").toString()));
		}
		if(storyObj.containsKey("sC") && storyObj.get("sC") != null){
			news.setShareCount(Long.parseLong(storyObj.get("sC").toString()));
		}
		if(storyObj.containsKey("sCmt") && storyObj.get("sCmt") != null){
			news.setTitle(storyObj.get("sCmt").toString());
		}
		if(storyObj.containsKey("cta") && storyObj.get("cta") != null){
			news.setCta(storyObj.get("cta").toString());
		}
		if(storyObj.containsKey("adl") && storyObj.get("adl") != null){
			news.setAdl(storyObj.get("adl").toString());
		}
		return news;

	}
	
	/**
	 * Posts whose merge returns null are dropped, so the result keeps input order but can be
	 * shorter. A null list throws on iteration.
	 */
	public static List<Post> mergeAllWithCachedStories(List<Post> stories){
		List<Post> newStories = new ArrayList<Post>();
		for (Post post : stories) {
			Post newPost = mergeWithCachedStory(post);
			if(newPost != null){
				newStories.add(newPost);
			}
		}
		return newStories;
	}
	
	/**
	 * "i", "t", "l", "ts" and the counters are put even when null or zero. "elL" is written here,
	 * and storyFromMap reads it back.
	 */
	public static Map<String, Object> storyToMap(Post story){
		// No id check is made here, unlike in storyToJson, so every story yields a map.
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("i", story.getPostId());
		map.put("t", story.getCategory());
		
		if(!TextUtils.isEmpty(story.getSlug())){
			map.put("category", story.getSlug());
		}

		if(!TextUtils.isEmpty(story.getLink())){
			map.put("s", story.getLink());
		}
		if(!TextUtils.isEmpty(story.getImageUrl())){
			map.put("f", story.getImageUrl());
		}
		
		if(!TextUtils.isEmpty(story.getState())){
			map.put("fSJ", story.getState());
		}
		
		map.put("l", story.getGroup());
		map.put("ts", story.getRank());
		map.put("lPT", story.getLikes());
		// HashMap keeps null values, so "taL" is put even when itemsToJsonArray returns null;
		// storyToJson skips that case.
		if(ListUtils.isNotEmpty(story.getTopics())){
			map.put("taL", ItemMapper.itemsToJsonArray(story.getTopics()));
		}
		if(ListUtils.isNotEmpty(story.getItems())){
			map.put("mmL", PhotoJson.photosToJsonArray(story.getItems()));
		}
		map.put("m", story.getFlags());
		if(story.getAuthorItem() != null){
			map.put("a", ItemMapper.itemToJson(story.getAuthorItem()));
		}
		if(story.getSourceItem() != null){
			map.put("so", ItemMapper.itemToJson(story.getSourceItem()));
		}
		if(story.getAction() != null){
			map.put("mz", PostConverter.toJson(story.getAction()));
		}
		if(story.getSocialContext() != null){
			map.put("scxt", ItemJsonMapper.toJson(story.getSocialContext()));
		}
		if(story.getRelated() != null){
			map.put("cmt", GroupJsonMapper.toJson(story.getRelated()));
		}
		if(ListUtils.isNotEmpty(story.getChildren())){
			map.put("elL", PhotoJson.photosToJsonArray(story.getChildren()));
		}
		// "vd", "sN", "sNid", "sBI" and "sCmt" are skipped only when null, so empty strings are
		// kept.
		if(story.getAuthor() != null){
			map.put("vd", story.getAuthor());
		}
		map.put("cC", story.getTotal());
		map.put("lC", story.getCount());
		map.put("nprdc", story.getUpdatedAt());
		map.put("npshc", story.getShareCount());
		if(story.getTitle() != null){
			map.put("sN", story.getTitle());
		}
		if(story.getSubtitle() != null){
			map.put("sNid", story.getSubtitle());
		}
		if(story.getSourceName() != null){
			map.put("sBI", story.getSourceName());
		}
		map.put("sT", story.getTimestamp());
		map.put("sC", story.getViewCount());
		map.put("cta", story.getTag());
		map.put("adl", story.getBadge());
		if(story.getHeadline() != null){
			map.put("sCmt", story.getHeadline());
		}
		if(story.getOwner() != null){
			map.put("acI", ActionJsonMapper.toJson(story.getOwner()));
		}
		if(story.getParent() != null){
			// A parent without an id makes storyToJson return null, which is stored as a null
			// "vzp" value.
			map.put("vzp", storyToJson(story.getParent()));
		}
		return map;
	}
	
	/**
	 * Returns null when "i" is missing or JSON null, or when any read throws, for example "cC"
	 * holding non-numeric text. Unlike storyFromMap, one bad field discards the whole story,
	 * including failures inside the nested mappers. The parent under "vzp" is read last by
	 * recursion, so a bad parent becomes null without failing this story.
	 */
	public static Post storyFromJson(JSONObject storyObj) {

		try {
			if(!storyObj.isNull("i")){
				String mediaId = storyObj.getString("i");
				Post news = new Post();
				news.setMedia(mediaId);

				if(!storyObj.isNull("t")){
					news.setState(storyObj.getString("t"));
				}
				
				if(!storyObj.isNull("category")){
					news.setBadge(storyObj.getString("category"));
				}

				if(!storyObj.isNull("s")){
					news.setOwner(storyObj.getString("s"));
				}

				if(!storyObj.isNull("f")){
					news.setRating(storyObj.getString("f"));
				}

				if(!storyObj.isNull("fSJ")){
					news.setPriority(storyObj.getString("fSJ"));
				}

				if(!storyObj.isNull("l")){
					news.setThumb(storyObj.getString("l"));
				}

				if(!storyObj.isNull("ts")){
					news.setCount(storyObj.getLong("ts"));
				}

				if(!storyObj.isNull("lPT")){
					news.setSortKey(storyObj.getLong("lPT"));
				}
				if(!storyObj.isNull("taL")){
					news.setTopics(ItemMapper.parseItems(storyObj.getJSONArray("taL")));
				}
				if(!storyObj.isNull("acI")){
					news.setOwnerAction(ActionJsonMapper.parseAction(storyObj.getJSONObject("acI")));
				}
				if(!storyObj.isNull("mmL")){
					news.setItems(PhotoJson.photosFromJsonArray(storyObj.getJSONArray("mmL")));
				}
				if(!storyObj.isNull("m")){
					news.setFlags(storyObj.getInt("m"));
				}
				if(!storyObj.isNull("a")){
					news.setAuthorItem(ItemMapper.parseItem(storyObj.getJSONObject("a")));
				}
				if(!storyObj.isNull("so")){
					news.setSourceItem(ItemMapper.parseItem(storyObj.getJSONObject("so")));
				}
				if(!storyObj.isNull("mz")){
					news.setAction(PostConverter.parsePost(storyObj.getJSONObject("mz")));
				}
				if(!storyObj.isNull("scxt")){
					news.setSocialContext(ItemJsonMapper.parseItem(storyObj.getJSONObject("scxt")));
				}
				if(!storyObj.isNull("cmt")){
					news.setRelated(GroupJsonMapper.parseGroup(storyObj.getJSONObject("cmt")));
				}
				if(!storyObj.isNull("elL")){
					news.setChildren(PhotoJson.photosFromJsonArray(storyObj.getJSONArray("elL")));
				}
				if(!storyObj.isNull("vd")){
					news.setTag(storyObj.getString("vd"));
				}
				if(!storyObj.isNull("cC")){
					news.setComments(Long.valueOf(storyObj.getLong("cC")));
				}
				if(!storyObj.isNull("lC")){
					news.setLikes(Long.valueOf(storyObj.getLong("lC")));
				}
				if(!storyObj.isNull("nprdc")){
					news.setUpdatedAt(storyObj.getLong("nprdc"));
				}
				if(!storyObj.isNull("npshc")){
					news.setRank(storyObj.getLong("npshc"));
				}
				if(!storyObj.isNull("sN")){
					news.setExtra(storyObj.getString("sN"));
				}
				if(!storyObj.isNull("sNid")){
					news.setSubtitle(storyObj.getString("sNid"));
				}
				if(!storyObj.isNull("sBI")){
					news.setSlug(storyObj.getString("sBI"));
				}
				if(!storyObj.isNull("sT")){
					news.setViewCount(storyObj.getLong("sT"));
				}
				if(!storyObj.isNull("sC")){
					news.setShareCount(storyObj.getLong("sC"));
				}
				if(!storyObj.isNull("sCmt")){
					news.setTitle(storyObj.getString("sCmt"));
				}
				if(!storyObj.isNull("cta")){
					news.setCta(storyObj.getString("cta"));
				}
				if(!storyObj.isNull("adl")){
					news.setAdl(storyObj.getString("adl"));
				}
				
				if(!storyObj.isNull("vzp")){
					news.setParent(storyFromJson(storyObj.getJSONObject("vzp")));
				}
				return news;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null or empty input gives an empty list; otherwise it holds one id per post in order, null
	 * ids included.
	 */
	public static List<String> storyIds(List<Post> stories) {
		List<String> storyIds = new ArrayList<String>();

		if (stories != null && stories.size() > 0) {
			for (Post post : stories) {
				storyIds.add(post.getPostId());
			}
		}
		return storyIds;
	}
}
