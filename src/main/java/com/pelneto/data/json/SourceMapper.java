/*
 * Converts FeedItem objects to and from LinkedHashMaps and JSON objects, using keys such as
 * "sourceName", "sourceId", "et", "dVT" and six boolean flags, and also builds a FeedItem from a
 * BaseFeedItem. sourceToMap pairs with mapToSource, and sourceToJson pairs with jsonToSource. No
 * state is kept between calls, and each reader that returns a FeedItem builds a new one.
 */
package com.pelneto.data.json;

import android.text.TextUtils;

import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.FeedItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SourceMapper {

	/**
	 * String fields go in only when non-empty. The six flags and the "dVT" count are always
	 * stored, and mapToSource casts them back as Boolean and Integer.
	 */
	public static LinkedHashMap<String, Object> sourceToMap(
			final FeedItem source) {
		final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		if (!TextUtils.isEmpty(source.getFeedTitle())) {
			map.put("sourceName", source.getFeedTitle());
		}
		if (!TextUtils.isEmpty(source.getPageUrl())) {
			map.put("et", source.getPageUrl());
		}
		if (!TextUtils.isEmpty(source.getFeedId())) {
			map.put("sourceId", source.getFeedId());
		}
		if (!TextUtils.isEmpty(source.getImageUrl())) {
			map.put("imageUrl", source.getImageUrl());
		}
		if (!TextUtils.isEmpty(source.getSmallImageUrl())) {
			map.put("simgUrl", source.getSmallImageUrl());
		}
		// On a FeedItem, isLocked, getPageUrl and isHot2 read the fields that setPinned,
		// setCategory and setPromoted fill when reading back, so a round trip keeps each value.
		map.put("canBeFollowed", source.isBookmarked());
		map.put("isFollowed", source.isHot2());
		map.put("isSource", source.isLocked());
		map.put("isVideoSource", source.isVisible());
		map.put("isPS", source.isDismissed());
		map.put("showAds", source.isMuted());
		map.put("dVT", source.getCount());
		if(!TextUtils.isEmpty(source.getAuthor())) {
			map.put("lang", source.getAuthor());
		}
		return map;
	}

	/**
	 * A null source gives null. Strings that are null drop out because JSONObject.put with null
	 * removes the key, while the flags and "dVT" are always written. Any exception from put is
	 * logged and null is returned.
	 */
	public static JSONObject sourceToJson(final FeedItem source) {
		if(source == null) {
			return null;
		}
		try {
			final JSONObject jo = new JSONObject();
			jo.put("sourceName", source.getFeedTitle());
			jo.put("et", source.getPageUrl());
			jo.put("sourceId", source.getFeedId());
			jo.put("isSource", source.isLocked());
			jo.put("isVideoSource", source.isVisible());
			jo.put("isPS", source.isDismissed());
			jo.put("showAds", source.isMuted());
			jo.put("isFollowed", source.isHot2());
			jo.put("canBeFollowed", source.isBookmarked());
			jo.put("lang", source.getAuthor());
			jo.put("imageUrl", source.getImageUrl());
			jo.put("simgUrl", source.getSmallImageUrl());
			jo.put("dVT", source.getCount());
			return jo;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null or empty map gives null. A key present with a null value makes toString throw. Flag
	 * values must be Boolean and "dVT" must be an Integer, or the cast throws ClassCastException.
	 * Nothing here catches either exception, so it reaches the caller.
	 */
	public static FeedItem mapToSource(final Map<String, Object> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		final FeedItem source = new FeedItem();
		if (map.containsKey("sourceName")) {
			source.setFeedTitle(map
					.get("sourceName").toString());
		}
		if (map.containsKey("et")) {
			source.setCategory(map
					.get("et").toString());
		}
		if (map.containsKey("sourceId")) {
			source.setFeedId(map
					.get("sourceId").toString());
		}
		if (map.containsKey("isSource")) {
			source.setPinned((Boolean) map
					.get("isSource"));
		}
		if (map.containsKey("isVideoSource")) {
			source.setVisible((Boolean) map
					.get("isVideoSource"));
		}
		if (map.containsKey("isPS")) {
			source.setDismissed((Boolean) map
					.get("isPS"));
		}
		if (map.containsKey("showAds")) {
			source.setMuted((Boolean) map
					.get("showAds"));
		}
		if (map.containsKey("canBeFollowed")) {
			source.setBookmarked((Boolean) map
					.get("canBeFollowed"));
		}
		if (map.containsKey("isFollowed")) {
			source.setPromoted((Boolean) map
					.get("isFollowed"));
		}
		if (map.containsKey("lang")) {
			source.setAuthor(map.get("lang")
					.toString());
		}
		if (map.containsKey("imageUrl")) {
			source.setImageUrl(map.get("imageUrl")
					.toString());
		}
		if (map.containsKey("simgUrl")) {
			source.setSmallImageUrl(map.get("simgUrl")
					.toString());
		}
		if (map.containsKey("dVT")) {
			source.setCount((Integer) map
					.get("dVT"));
		}
		return source;
	}

	/**
	 * Keeps the list order; a null list or a null element throws NullPointerException.
	 */
	public static List<FeedItem> topicsToSources(
			final List<BaseFeedItem> topics) {
		final List<FeedItem> sources = new ArrayList<FeedItem>();
		for (final BaseFeedItem t : topics) {
			sources.add(SourceMapper.topicToSource(t));
		}
		return sources;
	}

	/**
	 * Copies a BaseFeedItem into a new FeedItem: the title becomes the feed id, the subtitle
	 * becomes the feed title and isHot becomes the promoted flag. The summary is not copied, and a
	 * null topic throws.
	 */
	public static FeedItem topicToSource(final BaseFeedItem topic) {
		final FeedItem source = new FeedItem();
		source.setFeedId(topic.getTitle());
		source.setAuthor(topic.getAuthor());
		source.setFeedTitle(topic.getSubtitle());
		source.setCategory(topic.getCategory());
		source.setImageUrl(topic.getImageUrl());
		source.setPromoted(topic.isHot());
		source.setPinned(topic.isLocked());
		source.setVisible(topic.isVisible());
		source.setDismissed(topic.isDismissed());
		source.setMuted(topic.isMuted());
		source.setBookmarked(topic.isBookmarked());
		source.setSmallImageUrl(topic.getSmallImageUrl());
		source.setCount(topic.getCount());
		return source;
	}

	/**
	 * Null input gives null. Absent or JSON-null keys leave the defaults in place. A value of the
	 * wrong type makes the getter throw JSONException, which is logged and turns the whole result
	 * into null rather than a partly filled FeedItem.
	 */
	public static FeedItem jsonToSource(final JSONObject jo) {
		if(jo == null) {
			return null;
		}
		try {
			final FeedItem source = new FeedItem();
			if (!jo.isNull("sourceName")) {
				source.setFeedTitle(jo.getString("sourceName"));
			}
			if (!jo.isNull("et")) {
				source.setCategory(jo.getString("et"));
			}
			if (!jo.isNull("sourceId")) {
				source.setFeedId(jo.getString("sourceId"));
			}
			if (!jo.isNull("isFollowed")) {
				source.setPromoted(jo.getBoolean("isFollowed"));
			}
			if (!jo.isNull("isSource")) {
				source.setPinned(jo.getBoolean("isSource"));
			}
			if (!jo.isNull("isVideoSource")) {
				source.setVisible(jo.getBoolean("isVideoSource"));
			}
			if (!jo.isNull("isVideoSource")) {
				source.setVisible(jo.getBoolean("isVideoSource"));
			}
			if (!jo.isNull("isPS")) {
				source.setDismissed(jo
						.getBoolean("isPS"));
			}
			if (!jo.isNull("showAds")) {
				source.setMuted(jo
						.getBoolean("showAds"));
			}
			if (!jo.isNull("canBeFollowed")) {
				source.setBookmarked(jo
						.getBoolean("canBeFollowed"));
			}
			if (!jo.isNull("lang")) {
				source.setAuthor(jo
						.getString("lang"));
			}
			if (!jo.isNull("imageUrl")) {
				source.setImageUrl(jo
						.getString("imageUrl"));
			}
			if (!jo.isNull("simgUrl")) {
				source.setSmallImageUrl(jo
						.getString("simgUrl"));
			}
			// getInt also accepts a number stored as a string, as org.json coerces it, so "dVT":
			// "3" reads as 3.
			if (!jo.isNull("dVT")) {
				source.setCount(jo
						.getInt("dVT"));
			}
			return source;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
