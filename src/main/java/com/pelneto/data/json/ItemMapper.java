/*
 * Converts FeedSource objects to and from JSON objects and LinkedHashMaps that share the short
 * keys "n", "et", "i", "mm", "m" and "l", and also turns them into BaseFeedItem objects. parseItem
 * reads one object, and parseItems and parseTopicMap loop over it. itemToJson and itemToMap write
 * one object, and itemsToJsonArray and itemsToMaps loop over them. The nested "mm" object goes
 * through PhotoJson in both directions, and itemToTopic is the single bridge to BaseFeedItem.
 */
package com.pelneto.data.json;

import android.text.TextUtils;

import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.FeedSource;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemMapper {

	/**
	 * An element that is not a JSON object throws from getJSONObject and is skipped. An object
	 * that parseItem fails on comes back as null and is still added, so the result may hold null
	 * entries.
	 */
	public static List<FeedSource> parseItems(final JSONArray ja) {
		final List<FeedSource> feedItems = new ArrayList<FeedSource>();
		if (ja == null || ja.length() < 0) {
			return feedItems;
		}
		for (int i = 0; i < ja.length(); i++) {
			try {
				final FeedSource item = ItemMapper.parseItem(ja
						.getJSONObject(i));
				feedItems.add(item);
			} catch (final Exception e) {
				continue;
			}
		}
		return feedItems;
	}

	/**
	 * Keeps the array order; an element whose getString throws is logged and left out.
	 */
	public static List<String> parseStrings(final JSONArray ja) {
		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < ja.length(); i++) {
			try {
				final String item = ja.getString(i);
				items.add(item);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Items for which itemToJson returns null are left out. A null list makes the loop throw, and
	 * the catch then returns null rather than an empty array.
	 */
	public static JSONArray itemsToJsonArray(final List<FeedSource> feedItems) {
		try {
			final JSONArray ja = new JSONArray();
			for (final FeedSource item : feedItems) {
				final JSONObject jo = ItemMapper.itemToJson(item);
				if (jo != null) {
					ja.put(jo);
				}
			}
			return ja;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<LinkedHashMap<String, Object>> itemsToMaps(
			final List<FeedSource> topics) {
		final List<LinkedHashMap<String, Object>> maps = new ArrayList<LinkedHashMap<String, Object>>();
		// Null or empty input returns null, not the empty list built above, so callers must check
		// for null.
		if (ListUtils.isEmpty(topics)) {
			return null;
		}
		for (final FeedSource item : topics) {
			maps.add(ItemMapper.itemToMap(item));
		}
		return maps;
	}

	/**
	 * Keys that are absent or hold JSON null leave the field at its default. Any read that throws,
	 * for example "m" holding "abc" so getInt fails, is logged and the whole item becomes null.
	 */
	public static FeedSource parseItem(final JSONObject jo) {
		try {
			final FeedSource item = new FeedSource();
			if (!jo.isNull("n")) {
				item.setIcon(jo.getString("n"));
			}
			if (!jo.isNull("et")) {
				item.setLabel(jo.getString("et"));
			}
			if (!jo.isNull("i")) {
				item.setName(jo.getString("i"));
			}
			if (!jo.isNull("mm")) {
				item.setParent(PhotoJson.photoFromJson(jo
						.getJSONObject("mm")));
			}
			if (!jo.isNull("m")) {
				item.setFlags(jo.getInt("m"));
			}
			if (!jo.isNull("l")) {
				item.setUrl(jo.getString("l"));
			}
			return item;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * JSONObject.put with a null value removes the key, so null strings are simply absent. "m" is
	 * always written, and "mm" only when PhotoJson returns an object. A null item throws inside
	 * the try and yields null.
	 */
	public static JSONObject itemToJson(final FeedSource item) {
		try {
			final JSONObject jo = new JSONObject();
			jo.put("n", item.getIcon());
			jo.put("et", item.getLabel());
			jo.put("i", item.getName());
			if (item.getParent() != null) {
				final JSONObject jop = PhotoJson
						.photoToJson(item.getParent());
				if (jop != null) {
					jo.put("mm", jop);
				}
			}
			jo.put("m", item.getFlags());
			jo.put("l", item.getUrl());
			return jo;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike itemToJson, empty strings are skipped too, while "l" is stored even when null. "mm"
	 * holds a JSONObject, not a nested map.
	 */
	public static LinkedHashMap<String, Object> itemToMap(
			final FeedSource topic) {
		final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		if (!TextUtils.isEmpty(topic.getIcon())) {
			map.put("n", topic.getIcon());
		}
		if (!TextUtils.isEmpty(topic.getLabel())) {
			map.put("et", topic.getLabel());
		}
		if (!TextUtils.isEmpty(topic.getName())) {
			map.put("i", topic.getName());
		}
		if (topic.getParent() != null) {
			final JSONObject jop = PhotoJson.photoToJson(topic.getParent());
			if (jop != null) {
				map.put("mm", jop);
			}
		}
		map.put("m", topic.getFlags());
		map.put("l", topic.getUrl());
		return map;
	}

	/**
	 * Entries are keyed by the title taken from "i". A later duplicate title replaces the earlier
	 * value but keeps its first position in the LinkedHashMap. A null from parseItem still yields
	 * a blank topic through itemToTopic, and that topic is stored.
	 */
	public static Map<String, BaseFeedItem> parseTopicMap(
			final JSONArray ja) {
		final Map<String, BaseFeedItem> feedItems = new LinkedHashMap<String, BaseFeedItem>();
		if (ja == null || ja.length() < 0) {
			return feedItems;
		}
		for (int i = 0; i < ja.length(); i++) {
			try {
				final BaseFeedItem item = ItemMapper.itemToTopic(ItemMapper
						.parseItem(ja.getJSONObject(i)));
				feedItems.put(item.getTitle(), item);
			} catch (final Exception e) {
				continue;
			}
		}
		return feedItems;
	}

	public static List<BaseFeedItem> itemsToTopics(
			final List<FeedSource> items) {
		final List<BaseFeedItem> topics = new ArrayList<BaseFeedItem>();
		for (final FeedSource item : items) {
			topics.add(ItemMapper.itemToTopic(item));
		}
		return topics;
	}

	/**
	 * A null item gives a blank BaseFeedItem. Otherwise each getter feeds the setter on the same
	 * line, and these pairings are the mapping: for example, getName becomes the title and getUrl
	 * becomes the summary. Image URLs are copied only when a parent is set.
	 */
	public static BaseFeedItem itemToTopic(final FeedSource item) {
		final BaseFeedItem topic = new BaseFeedItem();
		if (item == null) {
			return topic;
		}
		topic.setSubtitle(item.getIcon());
		topic.setCategory(item.getLabel());
		topic.setTitle(item.getName());
		topic.setSticky(item.isTopicSource());
		topic.setFeatured(item.isCategory());
		topic.setExpanded(item.isGroup());
		topic.setPromoted(item.isFeatured());
		topic.setBookmarked(item.isEnabled());
		topic.setHot(item.isDefault());
		topic.setVisible(item.isSelected());
		topic.setDismissed(item.isTopic());
		topic.setMuted(item.isHidden());
		topic.setCount(item.getLevel());
		topic.setLocked(item.isSource());
		topic.setAuthor(item.getDisplayName());
		if (item.getParent() != null) {
			topic.setImageUrl(item.getParent().getImageUrl());
			topic.setSmallImageUrl(item.getParent().getSmallImageUrl());
		}
		topic.setSummary(item.getUrl());
		return topic;
	}

}
