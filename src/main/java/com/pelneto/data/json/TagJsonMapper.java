/*
 * Converts between a JSON object holding a "tgs" array and a list of Section tags typed as
 * BaseFeedItem. parseTags keeps only entries that have an id and builds a Section from each.
 * toJson writes each Section through tagToJson, and toTag turns any BaseFeedItem into a Section
 * flagged as converted.
 */
package com.pelneto.data.json;

import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Section;
import com.pelneto.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagJsonMapper {

    /**
     * A missing or null "tgs" gives an empty list. A non-object element or any other read error
     * makes the whole result null.
     */
    public static List<BaseFeedItem> parseTags(JSONObject json) {
        try {
            List<BaseFeedItem> entities = new ArrayList<BaseFeedItem>();
            if (!json.isNull("tgs")) {
                JSONArray array = json.getJSONArray("tgs");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Section tag = new Section();
                    if (!jsonObject.isNull("id")) {
                        if (!jsonObject.isNull("id")) {
                            tag.setKey(jsonObject.getString("id"));
                        }
                        if (!jsonObject.isNull("name")) {
                            tag.setPath(jsonObject.getString("name"));
                        }
                        if (!jsonObject.isNull("simgUrl")) {
                            tag.setSmallImageUrl(jsonObject.getString("simgUrl"));
                        }
                        if (!jsonObject.isNull("topicIds")) {
                            try {
                                // The topic ids are read as a string and parsed as JSON array
                                // text. A failure here is caught locally: the tag's items stay
                                // unset, but the tag is still added.
                                JSONArray sarray = new JSONArray(jsonObject.getString("topicIds"));
                                tag.setItems(JsonUtils.toStringList(sarray));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        entities.add(tag);
                    } else {
                        continue;
                    }
                }
            }
            return new ArrayList<BaseFeedItem>(entities);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    /**
     * Every element is cast to Section, so a list holding any other BaseFeedItem, or a null list,
     * throws and returns null. Tags whose conversion returns null are left out of the array.
     */
    public static JSONObject toJson(List<BaseFeedItem> posts) {
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (BaseFeedItem post : posts) {
                JSONObject js = tagToJson((Section) post);
                if (js != null) {
                    array.put(js);
                }
            }
            json.put("tgs", array);
            return json;
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    private static JSONObject tagToJson(Section tag) {
        try {

            JSONObject json = new JSONObject();
            json.put("id", tag.getSlug());
            json.put("name", tag.getTitleText());
            json.put("topicIds", JsonUtils.toJsonArray(tag.getItems()));
            json.put("simgUrl", tag.getSmallImageUrl());
            return json;
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    /**
     * Copies title to key, subtitle to path and image URL to small image URL, then sets the
     * converted flag; nothing is read from JSON.
     */
    public static Section toTag(BaseFeedItem item) {
        Section tag = new Section();
        tag.setKey(item.getTitle());
        tag.setPath(item.getSubtitle());
        tag.setSmallImageUrl(item.getImageUrl());
        tag.setConverted(true);
        return tag;
    }
}
