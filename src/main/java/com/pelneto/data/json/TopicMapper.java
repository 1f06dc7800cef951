/*
 * Converts BaseFeedItem objects to and from LinkedHashMaps, JSON objects and JSON arrays, keyed by
 * "topicName", "topicId", "et", "dVc" and a set of boolean flags. topicToMap pairs with
 * mapToTopic, topicToJson with jsonToTopic, and topicListToJsonArray with jsonArrayToTopics. The
 * readers also accept SourceMapper's "sourceName" and "sourceId" keys, and these win over the
 * topic keys when both are present. Writers and readers do not use matching accessors for every
 * key: isHot() is written as "isFollowed", which readers pass to setPromoted, while "isValid" is
 * read into setHot.
 */
package com.pelneto.data.json;

import android.text.TextUtils;

import com.pelneto.data.BaseFeedItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicMapper {

	/**
	 * Strings other than "lang" go in only when non-empty. "lang", every flag and the "dVc" count
	 * are always stored, "lang" possibly as null. The keys "isState", "isCity" and "isFromSearch"
	 * are not written here.
	 */
	public static LinkedHashMap<String, Object> topicToMap(
			final BaseFeedItem topic) {
		final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		if (!TextUtils.isEmpty(topic.getSubtitle())) {
			map.put("topicName", topic.getSubtitle());
		}
		if (!TextUtils.isEmpty(topic.getCategory())) {
			map.put("et", topic.getCategory());
		}
		if (!TextUtils.isEmpty(topic.getTitle())) {
			map.put("topicId", topic.getTitle());
		}
		if (!TextUtils.isEmpty(topic.getImageUrl())) {
			map.put("imageUrl", topic.getImageUrl());
		}
		map.put("isCategory", topic.isFeatured());
		map.put("isGroup", topic.isExpanded());
		map.put("isFollowed", topic.isHot());
		map.put("isTopic", topic.isSticky());
		map.put("canBeFollowed", topic.isBookmarked());
		map.put("isValid", topic.isValid());
		map.put("isVideoSource", topic.isVisible());
		map.put("isSource", topic.isLocked());
		map.put("lang", topic.getAuthor());
		map.put("isPS", topic.isDismissed());
		map.put("showAds", topic.isMuted());
		map.put("dVc", topic.getCount());
		if (!TextUtils.isEmpty(topic.getAuthor())) {
			map.put("lang", topic.getAuthor());
		}
		if (!TextUtils.isEmpty(topic.getSmallImageUrl())) {
			map.put("simgUrl", topic.getSmallImageUrl());
		}
		if (!TextUtils.isEmpty(topic.getSummary())) {
			map.put("url", topic.getSummary());
		}
		return map;
	}

	/**
	 * A null topic gives null. Null strings drop out because JSONObject.put with null removes the
	 * key, and any failure from put is logged and yields null.
	 */
	public static JSONObject topicToJson(final BaseFeedItem topic) {
		if (topic == null) {
			return null;
		}
		try {
			final JSONObject jo = new JSONObject();
			jo.put("topicName", topic.getSubtitle());
			jo.put("et", topic.getCategory());
			jo.put("topicId", topic.getTitle());
			jo.put("isTopic", topic.isSticky());
			// "isState" and "isCity" carry the loaded and selected flags and are read back only by
			// jsonToTopic.
			jo.put("isState", topic.isLoaded());
			jo.put("isCity", topic.isSelected());
			jo.put("isCategory", topic.isFeatured());
			jo.put("isGroup", topic.isExpanded());
			jo.put("isFollowed", topic.isHot());
			jo.put("canBeFollowed", topic.isBookmarked());
			jo.put("isValid", topic.isValid());
			jo.put("isVideoSource", topic.isVisible());
			jo.put("isSource", topic.isLocked());
			jo.put("isPS", topic.isDismissed());
			jo.put("showAds", topic.isMuted());
			jo.put("lang", topic.getAuthor());
			jo.put("imageUrl", topic.getImageUrl());
			jo.put("simgUrl", topic.getSmallImageUrl());
			jo.put("url", topic.getSummary());
			// "isFromSearch" comes from isDeleted and is written only here. jsonToTopic reads it
			// into setDeleted, while jsonArrayToTopics ignores it.
			jo.put("isFromSearch", topic.isDeleted());
			jo.put("dVc", topic.getCount());
			return jo;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null or empty input gives a new empty array. Each item is written as in topicToJson but
	 * without "isFromSearch". An item that throws, such as a null entry, is logged and skipped, so
	 * the array can be shorter than the list.
	 */
	public static JSONArray topicListToJsonArray(final List<BaseFeedItem> items) {
		if (items == null || items.size() <= 0) {
			return new JSONArray();
		}
		final JSONArray ja = new JSONArray();
		for (final BaseFeedItem item : items) {
			try {
				final JSONObject jo = new JSONObject();
				jo.put("topicName", item.getSubtitle());
				jo.put("et", item.getCategory());
				jo.put("topicId", item.getTitle());
				jo.put("isTopic", item.isSticky());
				jo.put("isCity", item.isSelected());
				jo.put("isState", item.isLoaded());
				jo.put("isCategory", item.isFeatured());
				jo.put("isGroup", item.isExpanded());
				jo.put("isFollowed", item.isHot());
				jo.put("canBeFollowed", item.isBookmarked());
				jo.put("isValid", item.isValid());
				jo.put("isVideoSource", item.isVisible());
				jo.put("isPS", item.isDismissed());
				jo.put("showAds", item.isMuted());
				jo.put("isSource", item.isLocked());
				jo.put("lang", item.getAuthor());
				jo.put("imageUrl", item.getImageUrl());
				jo.put("simgUrl", item.getSmallImageUrl());
				jo.put("url", item.getSummary());
				jo.put("dVc", item.getCount());
				ja.put(jo);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return ja;
	}

	/**
	 * A null or empty map gives null. Flag values must be Boolean, "dVc" must be an Integer, and
	 * string keys other than "lang" must not map to null. Otherwise the cast or toString throws
	 * out of this method, since nothing here catches it.
	 */
	public static BaseFeedItem mapToTopic(final Map<String, Object> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		final BaseFeedItem topic = new BaseFeedItem();
		if (map.containsKey("topicName")) {
			topic.setSubtitle(map.get("topicName")
					.toString());
		}
		if (map.containsKey("et")) {
			topic.setCategory(map
					.get("et").toString());
		}
		// "sourceName" is checked after "topicName", so for a map holding "topicName" "A" and
		// "sourceName" "B" the subtitle ends as "B". "sourceId" overrides "topicId" the same way.
		if (map.containsKey("sourceName")) {
			topic.setSubtitle(map.get("sourceName")
					.toString());
		}
		if (map.containsKey("topicId")) {
			topic.setTitle(map.get("topicId")
					.toString());
		}
		if (map.containsKey("sourceId")) {
			topic.setTitle(map.get("sourceId")
					.toString());
		}
		if (map.containsKey("isTopic")) {
			topic.setSticky((Boolean) map
					.get("isTopic"));
		}
		if (map.containsKey("isCategory")) {
			topic.setFeatured((Boolean) map
					.get("isCategory"));
		}
		if (map.containsKey("isGroup")) {
			topic.setExpanded((Boolean) map
					.get("isGroup"));
		}
		if (map.containsKey("isFollowed")) {
			topic.setPromoted((Boolean) map
					.get("isFollowed"));
		}
		if (map.containsKey("canBeFollowed")) {
			topic.setBookmarked((Boolean) map
					.get("canBeFollowed"));
		}
		if (map.containsKey("isValid")) {
			topic.setHot((Boolean) map
					.get("isValid"));
		}
		if (map.containsKey("isVideoSource")) {
			topic.setVisible((Boolean) map
					.get("isVideoSource"));
		}
		if (map.containsKey("isSource")) {
			topic.setLocked((Boolean) map
					.get("isSource"));
		}
		if (map.containsKey("isPS")) {
			topic.setDismissed((Boolean) map
					.get("isPS"));
		}
		if (map.containsKey("showAds")) {
			topic.setMuted((Boolean) map
					.get("showAds"));
		}
		// Checked with get rather than containsKey because topicToMap always stores "lang",
		// possibly as null, and toString on null would throw.
		if (map.get("lang") != null) {
			topic.setAuthor(map.get("lang")
					.toString());
		}
		if (map.containsKey("imageUrl")) {
			topic.setImageUrl(map.get("imageUrl")
					.toString());
		}
		if (map.containsKey("simgUrl")) {
			topic.setSmallImageUrl(map.get("simgUrl")
					.toString());
		}
		if (map.containsKey("url")) {
			topic.setSummary(map.get("url")
					.toString());
		}
		if (map.containsKey("dVc")) {
			// Counts use the key "dVc" here while SourceMapper uses "dVT", so a count does not
			// carry across between the two formats.
			topic.setCount((Integer) map
					.get("dVc"));
		}
		return topic;
	}

	/**
	 * A null array throws at length(), and the outer catch then returns the empty list. Reads the
	 * same keys as jsonToTopic except "isCity", "isState", "isGeo", "isWorld" and "isFromSearch".
	 */
	public static List<BaseFeedItem> jsonArrayToTopics(final JSONArray ja) {
		final List<BaseFeedItem> topics = new ArrayList<BaseFeedItem>();
		try {
			final int count = ja.length();
			if (count <= 0) {
				return topics;
			}
			for (int i = 0; i < count; i++) {
				// Each element gets a fresh topic, so a failed element's partly filled fields
				// never reach the next one.
				final BaseFeedItem topic = new BaseFeedItem();
				try {
					final JSONObject jo = ja.getJSONObject(i);
					if (!jo.isNull("topicName")) {
						topic.setSubtitle(jo
								.getString("topicName"));
					}
					if (!jo.isNull("sourceName")) {
						topic.setSubtitle(jo
								.getString("sourceName"));
					}
					if (!jo.isNull("et")) {
						topic.setCategory(jo
								.getString("et"));
					}
					if (!jo.isNull("topicId")) {
						topic.setTitle(jo
								.getString("topicId"));
					}
					if (!jo.isNull("sourceId")) {
						topic.setTitle(jo
								.getString("sourceId"));
					}
					if (!jo.isNull("isCategory")) {
						topic.setFeatured(jo
								.getBoolean("isCategory"));
					}
					if (!jo.isNull("isGroup")) {
						topic.setExpanded(jo
								.getBoolean("isGroup"));
					}
					if (!jo.isNull("isFollowed")) {
						topic.setPromoted(jo
								.getBoolean("isFollowed"));
					}
					if (!jo.isNull("isTopic")) {
						topic.setSticky(jo
								.getBoolean("isTopic"));
					}
					if (!jo.isNull("canBeFollowed")) {
						topic.setBookmarked(jo
								.getBoolean("canBeFollowed"));
					}
					if (!jo.isNull("isValid")) {
						topic.setHot(jo
								.getBoolean("isValid"));
					}
					if (!jo.isNull("isVideoSource")) {
						topic.setVisible(jo
								.getBoolean("isVideoSource"));
					}
					if (!jo.isNull("isSource")) {
						topic.setLocked(jo
								.getBoolean("isSource"));
					}
					if (!jo.isNull("isPS")) {
						topic.setDismissed(jo
								.getBoolean("isPS"));
					}
					if (!jo.isNull("showAds")) {
						topic.setMuted(jo
								.getBoolean("showAds"));
					}
					if (!jo.isNull("lang")) {
						topic.setAuthor(jo
								.getString("lang"));
					}
					if (!jo.isNull("imageUrl")) {
						topic.setImageUrl(jo
								.getString("imageUrl"));
					}
					if (!jo.isNull("simgUrl")) {
						topic.setSmallImageUrl(jo
								.getString("simgUrl"));
					}
					if (!jo.isNull("url")) {
						topic.setSummary(jo
								.getString("url"));
					}
					if (!jo.isNull("dVc")) {
						topic.setCount(jo
								.getInt("dVc"));
					}
					// The topic is added only after every field read succeeds. An element that
					// throws, such as a non-object or a wrong-typed value, is logged and dropped
					// rather than added half-filled.
					topics.add(topic);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return topics;
	}

	/**
	 * Null input gives null. This reader handles the widest key set in this class, including
	 * "isCity", "isState" and "isFromSearch". A read that throws is logged and the whole result is
	 * null.
	 */
	public static BaseFeedItem jsonToTopic(final JSONObject jo) {
		if (jo == null) {
			return null;
		}
		try {
			final BaseFeedItem topic = new BaseFeedItem();
			if (!jo.isNull("topicName")) {
				topic.setSubtitle(jo.getString("topicName"));
			}
			if (!jo.isNull("sourceName")) {
				topic.setSubtitle(jo.getString("sourceName"));
			}
			if (!jo.isNull("et")) {
				topic.setCategory(jo.getString("et"));
			}
			if (!jo.isNull("topicId")) {
				topic.setTitle(jo.getString("topicId"));
			}
			if (!jo.isNull("sourceId")) {
				topic.setTitle(jo.getString("sourceId"));
			}
			if (!jo.isNull("isCity")) {
				topic.setSelected(jo.getBoolean("isCity"));
			}
			if (!jo.isNull("isState")) {
				topic.setLoaded(jo.getBoolean("isState"));
			}
			// No method here writes "isGeo" or "isWorld". Their values go to onSelectionChanged
			// and onVisibilityChanged rather than to plain setters.
			if (!jo.isNull("isGeo")) {
				topic.onSelectionChanged(jo.getBoolean("isGeo"));
			}
			if (!jo.isNull("isWorld")) {
				topic.onVisibilityChanged(jo.getBoolean("isWorld"));
			}
			if (!jo.isNull("isCategory")) {
				topic.setFeatured(jo.getBoolean("isCategory"));
			}
			if (!jo.isNull("isGroup")) {
				topic.setExpanded(jo.getBoolean("isGroup"));
			}
			if (!jo.isNull("isFollowed")) {
				topic.setPromoted(jo.getBoolean("isFollowed"));
			}
			if (!jo.isNull("isTopic")) {
				topic.setSticky(jo.getBoolean("isTopic"));
			}
			if (!jo.isNull("isFromSearch")) {
				topic.setDeleted(jo.getBoolean("isFromSearch"));
			}
			if (!jo.isNull("canBeFollowed")) {
				topic.setBookmarked(jo.getBoolean("canBeFollowed"));
			}
			if (!jo.isNull("isValid")) {
				topic.setHot(jo.getBoolean("isValid"));
			}
			if (!jo.isNull("isVideoSource")) {
				topic.setVisible(jo.getBoolean("isVideoSource"));
			}
			if (!jo.isNull("isSource")) {
				topic.setLocked(jo.getBoolean("isSource"));
			}
			if (!jo.isNull("isPS")) {
				topic.setDismissed(jo
						.getBoolean("isPS"));
			}
			if (!jo.isNull("showAds")) {
				topic.setMuted(jo
						.getBoolean("showAds"));
			}
			if (!jo.isNull("lang")) {
				topic.setAuthor(jo
						.getString("lang"));
			}
			if (!jo.isNull("imageUrl")) {
				topic.setImageUrl(jo
						.getString("imageUrl"));
			}
			if (!jo.isNull("simgUrl")) {
				topic.setSmallImageUrl(jo
						.getString("simgUrl"));
			}
			if (!jo.isNull("url")) {
				topic.setSummary(jo
						.getString("url"));
			}
			if (!jo.isNull("dVc")) {
				topic.setCount(jo
						.getInt("dVc"));
			}
			return topic;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Collects each topic's title in list order. Null input gives an empty list, while a null
	 * entry in the list throws.
	 */
	public static List<String> topicIds(final List<BaseFeedItem> topics) {
		List<String> topicIds = new ArrayList<String>();
		if(topics == null) {
			return topicIds;
		}
		for(BaseFeedItem topic : topics) {
			topicIds.add(topic.getTitle());
		}
		return topicIds;
	}
}
