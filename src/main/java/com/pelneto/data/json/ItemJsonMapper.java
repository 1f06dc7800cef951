/*
 * Converts a ContextAuthor to and from JSON and a plain Map using short keys. Nested tag, "mdgs"
 * and photo lists are handed to ItemMapper, ItemConverter and PhotoJson. The JSON pair and the Map
 * pair share keys but differ in which fields are always written and in how nested lists are typed:
 * toMap stores the converters' map form, while fromMap reads nested lists only when they are
 * JSONArrays. The parse methods return null when an unguarded step throws.
 */
package com.pelneto.data.json;

import com.pelneto.data.ContextAuthor;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemJsonMapper {

	/**
	 * The nested lists are parsed before the scalar fields, and an exception from any of them
	 * drops the whole author as null; the three counts are read as longs.
	 */
	public static ContextAuthor parseItem(JSONObject json) {
		try {
			ContextAuthor item = new ContextAuthor();
			if (!json.isNull("id")) item.setId(json.getString("id"));
			if (!json.isNull("tags")) item.setTags(ItemMapper.parseItems(json.getJSONArray("tags")));
			if (!json.isNull("mdgs")) item.setMdgs(ItemConverter.parseList(json.getJSONArray("mdgs")));
			if (!json.isNull("mmL")) item.setPhotos(PhotoJson.photosFromJsonArray(json.getJSONArray("mmL")));
			if (!json.isNull("n")) item.setName(json.getString("n"));
			if (!json.isNull("an")) item.setAuthorName(json.getString("an"));
			if (!json.isNull("vuid")) item.setVuid(json.getString("vuid"));
			if (!json.isNull("d")) item.setDescription(json.getString("d"));
			if (!json.isNull("wurl")) item.setWebUrl(json.getString("wurl"));
			if (!json.isNull("fc")) item.setFollowerCount(json.getLong("fc"));
			if (!json.isNull("stc")) item.setStoryCount(json.getLong("stc"));
			if (!json.isNull("lC")) item.setLikeCount(json.getLong("lC"));
			if (!json.isNull("aimg")) item.setAuthorImage(json.getString("aimg"));
			if (!json.isNull("cimg")) item.setCoverImage(json.getString("cimg"));
			if (!json.isNull("nid")) item.setNid(json.getString("nid"));

			return item;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return null;
	}

	public static JSONObject toJson(ContextAuthor item) {
		try {
			JSONObject json = new JSONObject();
			// The id is put whenever it is non-null, even if empty, unlike the blank-checked
			// strings below.
			if (item.getId() != null) {
				json.put("id", item.getId());
			}
			if (ListUtils.isNotEmpty(item.getTags()))
				json.put("tags", ItemMapper.itemsToJsonArray(item.getTags()));
			if (ListUtils.isNotEmpty(item.getMdgs()))
				json.put("mdgs", ItemConverter.toJsonArray(item.getMdgs()));
			if (ListUtils.isNotEmpty(item.getPhotos()))
				json.put("mmL", PhotoJson.photosToJsonArray(item.getPhotos()));
			if (StringUtils.isNotBlank(item.getName()))
				json.put("n", item.getName());
			if (StringUtils.isNotBlank(item.getAuthorName()))
				json.put("an", item.getAuthorName());
			if (StringUtils.isNotBlank(item.getDescription()))
				json.put("d", item.getDescription());
			if (StringUtils.isNotBlank(item.getWebUrl()))
				json.put("wurl", item.getWebUrl());
			// The three counts are always written, whatever their value, so they appear in the
			// output even when the source JSON lacked them.
			json.put("fc", item.getFollowerCount());

			json.put("stc", item.getStoryCount());
			json.put("lC", item.getLikeCount());

			if (StringUtils.isNotBlank(item.getAuthorImage()))
				json.put("aimg", item.getAuthorImage());
			if (StringUtils.isNotBlank(item.getCoverImage()))
				json.put("cimg", item.getCoverImage());
			if (StringUtils.isNotBlank(item.getNid()))
				json.put("nid", item.getNid());
			if (StringUtils.isNotBlank(item.getVuid()))
				json.put("vuid", item.getVuid());
			return json;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return null;
	}

	/**
	 * id, "n" and "wurl" are put unconditionally and may hold null, which HashMap accepts; the
	 * other strings are put only when non-blank.
	 */
	public static Map<String, Object> toMap(ContextAuthor entity) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", entity.getId());
		if (ListUtils.isNotEmpty(entity.getTags()))
			map.put("tags", ItemMapper.itemsToMaps(entity.getTags()));
		if (ListUtils.isNotEmpty(entity.getMdgs()))
			map.put("mdgs", ItemConverter.toMapList(entity.getMdgs()));
		if (ListUtils.isNotEmpty(entity.getPhotos()))
			map.put("mmL", PhotoJson.photosToMapList(entity.getPhotos()));
		map.put("n", entity.getName());
		map.put("wurl", entity.getWebUrl());
		if (StringUtils.isNotBlank(entity.getAuthorName()))
			map.put("an", entity.getAuthorName());
		if (StringUtils.isNotBlank(entity.getDescription()))
			map.put("d", entity.getDescription());
		map.put("fc", entity.getFollowerCount());
		map.put("lC", entity.getLikeCount());
		map.put("stc", entity.getStoryCount());
		if (StringUtils.isNotBlank(entity.getAuthorImage()))
			map.put("aimg", entity.getAuthorImage());
		if (StringUtils.isNotBlank(entity.getCoverImage()))
			map.put("cimg", entity.getCoverImage());
		if (StringUtils.isNotBlank(entity.getNid()))
			map.put("nid", entity.getNid());
		if (StringUtils.isNotBlank(entity.getVuid()))
			map.put("vuid", entity.getVuid());
		return map;
	}

	public static ContextAuthor fromMap(Map<String, Object> map) {

		if (map == null)
			return null;
		try {
			ContextAuthor item = new ContextAuthor();
			if (map.get("id") != null) item.setId(map.get("id").toString());
			// Each nested list has its own try, so a bad nested value leaves that field unset
			// without losing the rest. A value of any type other than JSONArray is ignored.
			if (map.containsKey("tags")) {
				try {
					if (map.get("tags") instanceof JSONArray) {
						item.setTags(ItemMapper.parseItems((JSONArray) map.get("tags")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (map.containsKey("mdgs")) {
				try {
					if (map.get("mdgs") instanceof JSONArray) {
						item.setMdgs(ItemConverter.parseList((JSONArray) map.get("mdgs")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (map.containsKey("mmL")) {
				try {
					if (map.get("mmL") instanceof JSONArray) {
						item.setPhotos(PhotoJson.photosFromJsonArray((JSONArray) map.get("mmL")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (map.get("n") != null) item.setName(map.get("n").toString());
			if (map.get("wurl") != null) item.setWebUrl(map.get("wurl").toString());
			// From here on, a key that is present with a null value makes toString throw, and the
			// whole result becomes null.
			if (map.containsKey("an")) item.setAuthorName(map.get("an").toString());
			if (map.containsKey("d")) item.setDescription(map.get("d").toString());
			// "fc" and "stc" are cast to Integer, so a Long or String there throws and fails the
			// whole parse. "lC" goes through toString and Long.parseLong, so it accepts any of
			// these.
			if (map.containsKey("fc")) item.setFollowerCount((Integer) map.get("fc"));
			if (map.containsKey("stc")) item.setStoryCount((Integer) map.get("stc"));
			if (map.containsKey("lC")) item.setLikeCount(Long.parseLong(map.get("lC").toString()));
			if (map.containsKey("aimg")) item.setAuthorImage(map.get("aimg").toString());
			if (map.containsKey("cimg")) item.setCoverImage(map.get("cimg").toString());
			if (map.containsKey("nid")) item.setNid(map.get("nid").toString());
			if (map.containsKey("vuid")) item.setVuid(map.get("vuid").toString());

			return item;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return null;
	}

}
