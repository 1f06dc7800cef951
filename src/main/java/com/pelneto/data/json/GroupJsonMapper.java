/*
 * Maps a StoryItem to and from a short-keyed JSON object, and to and from a plain Map that uses
 * the same keys. The pairing of keys to fields is fixed and shared by all four methods: parseGroup
 * reads "id" into description, "an" into thumbUrl and so on, and toJson and toMap write each field
 * back under the key it came from. Changing one pairing means changing it in every method. The
 * parse methods return null on any failure.
 */
package com.pelneto.data.json;

import com.pelneto.data.StoryItem;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupJsonMapper {

	/**
	 * Each key is copied only when present and not JSON null. A value of the wrong type, such as a
	 * non-numeric "t", throws, and the whole item is dropped as null.
	 */
	public static StoryItem parseGroup(JSONObject json) {
		try {
			StoryItem item = new StoryItem();
			if (!json.isNull("c"))
				item.setTitle(json.getString("c"));
			if (!json.isNull("t"))
				item.setTimestamp(json.getLong("t"));
			if (!json.isNull("id"))
				item.setDescription(json.getString("id"));
			if (!json.isNull("an"))
				item.setThumbUrl(json.getString("an"));
			if (!json.isNull("nid"))
				item.setImageUrl(json.getString("nid"));
			if (!json.isNull("aimg"))
				item.setSubtitle(json.getString("aimg"));
			if (!json.isNull("vuid"))
				item.setCategory(json.getString("vuid"));
			if (!json.isNull("url"))
				item.setAuthor(json.getString("url"));
			if (!json.isNull("gID"))
				item.setUrl(json.getString("gID"));
			if (!json.isNull("gN"))
				item.setBody(json.getString("gN"));
			if (!json.isNull("gMrs")) {
				item.setTags(JsonUtils.toStringList(json.getJSONArray("gMrs")));
			}

			return item;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return null;
	}

	public static JSONObject toJson(StoryItem item) {
		try {
			JSONObject json = new JSONObject();
			if (StringUtils.isNotBlank(item.getDescription())) {
				json.put("id", item.getDescription());
			}
			if (StringUtils.isNotBlank(item.getTitle())) {
				json.put("c", item.getTitle());
			}
			// "t" is written even when the timestamp is 0, while string fields and tags appear
			// only when non-blank or non-empty.
			json.put("t", item.getTimestamp());
			if (StringUtils.isNotBlank(item.getBody())) {
				json.put("gN", item.getBody());
			}
            if (StringUtils.isNotBlank(item.getUrl())) {
                json.put("gID", item.getUrl());
            }
            if (ListUtils.isNotEmpty(item.getTags())) {
                json.put("gMrs", new JSONArray(item.getTags()));
            }
			if (StringUtils.isNotBlank(item.getAuthor())) {
				json.put("url", item.getAuthor());
			}
            if (StringUtils.isNotBlank(item.getThumbUrl())) {
                json.put("an", item.getThumbUrl());
            }
			if (StringUtils.isNotBlank(item.getSubtitle())) {
				json.put("aimg", item.getSubtitle());
			}
            if (StringUtils.isNotBlank(item.getThumbUrl())) {
                json.put("an", item.getThumbUrl());
            }
            if (StringUtils.isNotBlank(item.getImageUrl())) {
                json.put("nid", item.getImageUrl());
            }
            if (StringUtils.isNotBlank(item.getCategory())) {
                json.put("vuid", item.getCategory());
            }
			return json;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return null;
	}

	/**
	 * Mirrors toJson but keeps the tags as the item's own list instead of wrapping them in a
	 * JSONArray. A null item throws, since nothing here catches.
	 */
	public static Map<String, Object> toMap(StoryItem item) {
        Map<String, Object> json = new HashMap<String, Object>();
        if (StringUtils.isNotBlank(item.getDescription())) {
            json.put("id", item.getDescription());
        }
        if (StringUtils.isNotBlank(item.getTitle())) {
            json.put("c", item.getTitle());
        }
        json.put("t", item.getTimestamp());
        if (StringUtils.isNotBlank(item.getBody())) {
            json.put("gN", item.getBody());
        }
        if (StringUtils.isNotBlank(item.getUrl())) {
            json.put("gID", item.getUrl());
        }
        if (ListUtils.isNotEmpty(item.getTags())) {
            json.put("gMrs", item.getTags());
        }
        if (StringUtils.isNotBlank(item.getAuthor())) {
            json.put("url", item.getAuthor());
        }
        if (StringUtils.isNotBlank(item.getThumbUrl())) {
            json.put("an", item.getThumbUrl());
        }
        if (StringUtils.isNotBlank(item.getSubtitle())) {
            json.put("aimg", item.getSubtitle());
        }
        if (StringUtils.isNotBlank(item.getThumbUrl())) {
            json.put("an", item.getThumbUrl());
        }
        if (StringUtils.isNotBlank(item.getImageUrl())) {
            json.put("nid", item.getImageUrl());
        }
        if (StringUtils.isNotBlank(item.getCategory())) {
            json.put("vuid", item.getCategory());
        }
		return json;
	}

	/**
	 * Every value is read through toString, so "t" accepts a Long, an Integer or a numeric string.
	 * A key that is present with a null value throws and makes the whole result null. "gMrs" must
	 * hold a JSONArray: any other type fails the cast and also gives null.
	 */
	public static StoryItem fromMap(Map<String, Object> map) {
		if (map == null)
			return null;
		try {
			StoryItem item = new StoryItem();
			if (map.containsKey("c"))
				item.setTitle(map.get("c").toString());
			if (map.containsKey("t"))
				item.setTimestamp(Long.parseLong(map.get("t").toString()));
			if (map.containsKey("id"))
				item.setDescription(map.get("id").toString());
			if (map.containsKey("an"))
				item.setThumbUrl(map.get("an").toString());
			if (map.containsKey("nid"))
				item.setImageUrl(map.get("nid").toString());
			if (map.containsKey("aimg"))
				item.setSubtitle(map.get("aimg").toString());
			if (map.containsKey("vuid"))
				item.setCategory(map.get("vuid").toString());
			if (map.containsKey("url"))
				item.setAuthor(map.get("url").toString());
			if (map.containsKey("gID"))
				item.setUrl(map.get("gID").toString());
			if (map.containsKey("gN"))
				item.setBody(map.get("gN").toString());
			if (map.containsKey("gMrs")) {
				item.setTags(JsonUtils.toStringList((JSONArray) map.get("gMrs")));
			}
			return item;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return null;
	}

}
