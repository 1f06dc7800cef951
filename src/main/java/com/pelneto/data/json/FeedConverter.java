/*
 * Turns a JSON array of feed sections into ContentCategories objects collected in an
 * IndexedValues. parseFeed copies each section's scalar fields, then hands any item list it finds
 * to the matching parser (StoryJson, ItemMapper with TopicMapper, PostConverter or ItemConverter).
 * It saves the parsed items to the shared CouchbaseStore instance and stores both the items and
 * their ids on the section. Sections are gathered in a HashMap keyed by getCount before being
 * copied into the result.
 */
package com.pelneto.data.json;

import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ContentCategories;
import com.pelneto.data.IndexedValues;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedConverter {

    /**
     * JSON keys that parseFeed reads from each section object; they are public and not final, so
     * reassigning one changes what every later parse reads.
     */
    public static String ID_KEY = "i";
    public static String NAME_KEY = "n";
    public static String TYPE_KEY = "t";
    public static String SHMO_KEY = "shmo";
    public static String MOLBL_KEY = "molbl";
    public static String POS_KEY = "pos";
    public static String POSTS_KEY = "posts";
    public static String TOPICS_KEY = "topics";
    public static String MAGAZINES_KEY = "magazines";
    public static String SOURCES_KEY = "sources";
    public static String PEOPLE_KEY = "people";



    /**
     * Each element is handled on its own. A non-object element, or any failure while reading it,
     * prints the stack trace and drops that section while the loop continues. Items saved to the
     * store before the failure stay saved.
     */
    public static IndexedValues parseFeed(JSONArray feedarray) {

        // Raw map keyed by feed.getCount(); sections whose getCount values are equal overwrite
        // each other, so only the last one read is kept.
        Map map = new HashMap<>();

        for (int i = 0; i < feedarray.length(); i++) {
            try {
                JSONObject object = feedarray.getJSONObject(i);
                ContentCategories  feed = new ContentCategories();
                if (!object.isNull(ID_KEY)) {
                    feed.setId(object.getString(ID_KEY));
                }
                if (!object.isNull(NAME_KEY)) {
                    feed.setName(object.getString(NAME_KEY));
                }

                if (!object.isNull(TYPE_KEY)) {
                    feed.setType(object.getString(TYPE_KEY));
                }
                if (!object.isNull(SHMO_KEY)) {
                    feed.setShowMore(object.getBoolean(SHMO_KEY));
                }

                if (!object.isNull(MOLBL_KEY)) {
                    feed.setMoreLabel(object.getString(MOLBL_KEY));
                }

                if (!object.isNull(POS_KEY)) {
                    feed.setPosition(object.getInt(POS_KEY));
                }
                // The five list keys are checked in a fixed order, and each one present calls
                // setItems and setItemIds again. If a section carries more than one, the later
                // block's list (for example people over magazines) is what remains.
                if (!object.isNull(POSTS_KEY)) {
                    List posts = StoryJson.storiesFromJsonArray(object.getJSONArray(POSTS_KEY));
                    List<String>  ps = StoryJson.storyIds(posts);
                    CouchbaseStore.getInstance().saveList(posts);
                    feed.setItems(new ArrayList(posts));
                    feed.setItemIds(ps);
                }

                if (!object.isNull(TOPICS_KEY)) {

                    List topics = ItemMapper.itemsToTopics(ItemMapper.parseItems(object.getJSONArray(TOPICS_KEY)));
                    List<String>  ts = TopicMapper.topicIds(topics);
                    CouchbaseStore.getInstance().saveList(topics);
                    feed.setItems(new ArrayList(topics));
                    feed.setItemIds(ts);
                }

                if (!object.isNull(SOURCES_KEY)) {
                    // Sources are parsed exactly like topics, through ItemMapper into topic
                    // objects whose ids come from TopicMapper.
                    List topics = ItemMapper.itemsToTopics(ItemMapper.parseItems(object.getJSONArray(SOURCES_KEY)));
                    List<String>  ts = TopicMapper.topicIds(topics);
                    CouchbaseStore.getInstance().saveList(topics);
                    feed.setItems(new ArrayList(topics));
                    feed.setItemIds(ts);
                }
                if (!object.isNull(MAGAZINES_KEY)) {
                    List posts = PostConverter.parsePosts(object.getJSONArray(MAGAZINES_KEY));
                    List<String>  ps = PostConverter.postIds(posts);
                    CouchbaseStore.getInstance().saveList(posts);
                    feed.setItems(new ArrayList(posts));
                    feed.setItemIds(ps);
                }

                if (!object.isNull(PEOPLE_KEY)) {
                    List items = ItemConverter.parseList(object.getJSONArray(PEOPLE_KEY));
                    List<String>  ps = ItemConverter.toIdList(items);
                    CouchbaseStore.getInstance().saveList(items);
                    feed.setItems(new ArrayList(items));
                    feed.setItemIds(ps);
                }

                map.put(feed.getCount(), feed);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        IndexedValues values = new IndexedValues();
        // Keys and values are copied from the same HashMap, so the two lists line up index for
        // index, in hash order rather than array order. When ListUtils.isNotEmpty rejects the map,
        // an IndexedValues with nothing set is returned.
        if (ListUtils.isNotEmpty(map)) {
            values.setKeys(new ArrayList(map.keySet()));
            values.setValues(new ArrayList(map.values()));
            values.setIndexed(map);
        }

        return values;
    }

}
