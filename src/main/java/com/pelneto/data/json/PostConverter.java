/*
 * Converts ArticlePost objects to and from two shapes that share one set of short keys: org.json
 * objects (toJson and parsePost) and plain maps (toMap and fromMap). Nested lists are delegated to
 * ItemMapper for attachments under "tags", to ItemConverter for tags under "mdgs" and to PhotoJson
 * for images under "mmL". parsePosts, parsePostMap and postIds work on whole arrays and lists,
 * keying posts by slug. Most failures are caught inside each method and become a null result or a
 * skipped element instead of propagating.
 */
package com.pelneto.data.json;

import com.pelneto.data.ArticlePost;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostConverter {

    /**
     * A null array yields an empty list; otherwise elements are parsed one by one in array order.
     */
    public static List<ArticlePost> parsePosts(JSONArray array) {
        List<ArticlePost> posts = new ArrayList<>();
        if (array == null || array.length() < 0) {
            return posts;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                // parsePost catches its own failures and returns null, so a malformed post is
                // added as a null entry; only an element that is not a JSON object is skipped
                // here, silently.
                posts.add(parsePost(object));
            } catch (Exception e) {

            }
        }
        return posts;
    }


    /**
     * Collects slugs in list order; a null slug is added as null, and a null element, such as one
     * produced by parsePosts, throws NullPointerException.
     */
    public static List<String> postIds(List<ArticlePost> posts) {
        List<String> ids = new ArrayList<>();
        for (ArticlePost post : posts) {
            ids.add(post.getSlug());
        }
        return ids;
    }


    /**
     * Keys posts by slug in array order. A repeated slug replaces the earlier post but keeps the
     * earlier position, since LinkedHashMap keeps first insertion order. When parsePost returns
     * null, getSlug throws inside the try and that element is skipped.
     */
    public static Map<String, ArticlePost> parsePostMap(JSONArray array) {
        Map map = new LinkedHashMap<>();
        if (array == null || array.length() < 0) {
            return map;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                ArticlePost post = parsePost(object);
                map.put(post.getSlug(), post);
            } catch (Exception e) {

            }
        }
        return map;
    }
    /**
     * Writes only non-blank strings and non-empty lists, but fc, stc, m, alc and lUt are always
     * written. A null post makes the first getSlug call throw, which is caught and returns null;
     * any failure from a nested converter returns null the same way.
     */
    public static JSONObject toJson(ArticlePost post) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            if (post.getSlug() != null) {
                json.put("id", post.getSlug());
            }
            // Attachments go out under "tags" and tags under "mdgs"; parsePost reads them back
            // under the same keys, so the two methods must change together.
            if (ListUtils.isNotEmpty(post.getAttachments())) {
                json.put("tags", ItemMapper.itemsToJsonArray(post.getAttachments()));
            }
            if (ListUtils.isNotEmpty(post.getTags())) {
                json.put("mdgs", ItemConverter.toJsonArray(post.getTags()));
            }
            if (ListUtils.isNotEmpty(post.getImages())) {
                json.put("mmL", PhotoJson.photosToJsonArray(post.getImages()));
            }
            if (StringUtils.isNotBlank(post.getTitle())) {
                json.put("n", post.getTitle());
            }
            if (StringUtils.isNotBlank(post.getSummary())) {
                json.put("an", post.getSummary());
            }
            if (StringUtils.isNotBlank(post.getCoverUrl())) {
                json.put("d", post.getCoverUrl());
            }
            if (StringUtils.isNotBlank(post.getPermalink())) {
                json.put("wurl", post.getPermalink());
            }
            json.put("fc", post.getCount());
            json.put("stc", post.getViewCount());
            json.put("m", post.getFlags());
            json.put("alc", post.getUpdatedTime());
            if (StringUtils.isNotBlank(post.getRawBody())) {
                json.put("img", post.getRawBody());
            }
            if (StringUtils.isNotBlank(post.getSection())) {
                json.put("aimg", post.getSection());
            }
            if (StringUtils.isNotBlank(post.getSourceName())) {
                json.put("cimg", post.getSourceName());
            }
            if (StringUtils.isNotBlank(post.getSourceUrl())) {
                json.put("nid", post.getSourceUrl());
            }
            if (StringUtils.isNotBlank(post.getHandle())) {
                json.put("vuid", post.getHandle());
            }
            if (StringUtils.isNotBlank(post.getThumbnail())) {
                json.put("twScreenName", post.getThumbnail());
            }
            if (StringUtils.isNotBlank(post.getDescription())) {
                json.put("instaScreenName", post.getDescription());
            }

            json.put("lUt", post.getPublishedTime());


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Each key is read only when present and not JSON null, so missing fields keep ArticlePost's
     * defaults. A value of the wrong type, for example a non-numeric "fc", aborts the whole post
     * and returns null rather than skipping that field. A null object does the same through the
     * first isNull call.
     */
    public static ArticlePost parsePost(JSONObject object) {
        ArticlePost post = null;
        try {
            post = new ArticlePost();
            if (!object.isNull("id")) {
                post.setSlug(object.getString("id"));
            }
            if (!object.isNull("tags")) {
                post.setAttachments(ItemMapper.parseItems(object.getJSONArray("tags")));
            }

            if (!object.isNull("mdgs")) {
                post.setTags(ItemConverter.parseList(object.getJSONArray("mdgs")));
            }

            if (!object.isNull("mmL")) {
                post.setImages(PhotoJson.photosFromJsonArray(object.getJSONArray("mmL")));
            }

            if (!object.isNull("n")) {
                post.setTitle(object.getString("n"));
            }
            if (!object.isNull("an")) {
                post.setSummary(object.getString("an"));
            }
            if (!object.isNull("vuid")) {
                post.setHandle(object.getString("vuid"));
            }
            if (!object.isNull("d")) {
                post.setCoverUrl(object.getString("d"));
            }
            if (!object.isNull("wurl")) {
                post.setPermalink(object.getString("wurl"));
            }
            if (!object.isNull("fc")) {
                post.setCount(object.getInt("fc"));
            }

            if (!object.isNull("stc")) {
                post.setViewCount(object.getInt("stc"));
            }

            if (!object.isNull("m")) {
                post.setFlags(object.getInt("m"));
            }

            if (!object.isNull("img")) {
                post.setRawBody(object.getString("img"));
            }

            if (!object.isNull("aimg")) {
                post.setSection(object.getString("aimg"));
            }
            if (!object.isNull("cimg")) {
                post.setSourceName(object.getString("cimg"));
            }

            // alc and lUt are read as long values, while fc, stc and m are read as int.
            if (!object.isNull("alc")) {
                post.setUpdatedTime(object.getLong("alc"));
            }

            if (!object.isNull("nid")) {
                post.setSourceUrl(object.getString("nid"));
            }
            if (!object.isNull("lUt")) {
                post.setPublishedTime(object.getLong("lUt"));
            }
            if (!object.isNull("twScreenName")) {
                post.setThumbnail(object.getString("twScreenName"));
            }

            if (!object.isNull("instaScreenName")) {
                post.setDescription(object.getString("instaScreenName"));
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return post;
    }


    /**
     * The array must not be null, because length() is called outside the try. An element that
     * getString rejects is logged and left out, so the result can be shorter than the array.
     */
    public static List<String> parseStrings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                strings.add(array.getString(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strings;
    }

    /**
     * Unlike toJson, this always writes id, title and permalink, even when they are null.
     * The other optional fields are written only when non-blank or non-empty.
     */
    public static Map<String, Object> toMap(ArticlePost post) {
        // Nested lists are stored as map lists, not JSON arrays; fromMap restores tags, mdgs and
        // mmL only from JSONArray values and leaves them unset for any other type.
        Map<String, Object> map = new HashMap<>();
        map.put("id", post.getSlug());
        if (ListUtils.isNotEmpty(post.getAttachments())) {
            map.put("tags", ItemMapper.itemsToMaps(post.getAttachments()));
        }
        if (ListUtils.isNotEmpty(post.getTags())) {
            map.put("mdgs", ItemConverter.toMapList(post.getTags()));
        }
        if (ListUtils.isNotEmpty(post.getImages())) {
            map.put("mmL", PhotoJson.photosToMapList(post.getImages()));
        }
        map.put("n", post.getTitle());
        map.put("wurl", post.getPermalink());
        if (StringUtils.isNotBlank(post.getSummary())) {
            map.put("an", post.getSummary());
        }
        if (StringUtils.isNotBlank(post.getCoverUrl())) {
            map.put("d", post.getCoverUrl());
        }

        // fromMap casts fc, stc and m back with (Integer), so those values must come back as
        // Integer objects, whereas alc and lUt pass through toString and Long.parseLong.
        map.put("fc", post.getCount());
        map.put("stc", post.getViewCount());
        map.put("alc", post.getUpdatedTime());
        map.put("m", post.getFlags());
        if (StringUtils.isNotBlank(post.getRawBody())) {
            map.put("img", post.getRawBody());
        }
        if (StringUtils.isNotBlank(post.getSection())) {
            map.put("aimg", post.getSection());
        }
        if (StringUtils.isNotBlank(post.getSourceName())) {
            map.put("cimg", post.getSourceName());
        }
        if (StringUtils.isNotBlank(post.getSourceUrl())) {
            map.put("nid", post.getSourceUrl());
        }
        if (StringUtils.isNotBlank(post.getHandle())) {
            map.put("vuid", post.getHandle());
        }
        if (StringUtils.isNotBlank(post.getThumbnail())) {
            map.put("twScreenName", post.getThumbnail());
        }

        if (StringUtils.isNotBlank(post.getDescription())) {
            map.put("instaScreenName", post.getDescription());
        }

        map.put("lUt", post.getPublishedTime());
        return map;
    }

    /**
     * A null map returns null. Keys are applied in a fixed order. A failure in one of the three
     * list keys or in lUt is only logged, while any other failure returns null for the whole post.
     */
    public static ArticlePost fromMap(Map<String, Object> dataMap) {
        if (dataMap == null) {
            return null;
        }
        ArticlePost post = null;
        try {
            post = new ArticlePost();
            if (dataMap.get("id") != null) {
                // A null id is skipped. For the other keys, toString is called on each present
                // value, so a key that is present but holds null throws. The post is then discarded.
                post.setSlug(dataMap.get("id").toString());
            }

            if (dataMap.containsKey("tags")) {
                try {
                    // A value of another type, such as a List, is ignored without error.
                    if (dataMap.get("tags") instanceof JSONArray) {
                        JSONArray array = (JSONArray) dataMap.get("tags");
                        post.setAttachments(ItemMapper.parseItems(array));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (dataMap.containsKey("mdgs")) {
                try {
                    if (dataMap.get("mdgs") instanceof JSONArray) {
                        JSONArray array = (JSONArray) dataMap.get("mdgs");
                        post.setTags(ItemConverter.parseList(array));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (dataMap.containsKey("mmL")) {
                try {
                    if (dataMap.get("mmL") instanceof JSONArray) {
                        JSONArray array = (JSONArray) dataMap.get("mmL");
                        post.setImages(PhotoJson.photosFromJsonArray(array));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (dataMap.get("n") != null) {
                post.setTitle(dataMap.get("n").toString());
            }

            if (dataMap.get("wurl") != null) {
                post.setPermalink(dataMap.get("wurl").toString());
            }

            if (dataMap.containsKey("an")) {
                post.setSummary(dataMap.get("an").toString());
            }

            if (dataMap.containsKey("d")) {
                post.setCoverUrl(dataMap.get("d").toString());
            }

            // A value that is not an Integer, such as a Long, throws ClassCastException and the
            // whole post is discarded.
            if (dataMap.containsKey("fc")) {
                post.setCount((Integer) dataMap.get("fc"));
            }

            if (dataMap.containsKey("stc")) {
                post.setViewCount((Integer) dataMap.get("stc"));
            }

            // Parsed from text, so an Integer, a Long or a numeric string all work; a Double such
            // as 1.5 gives "1.5", which parseLong rejects, discarding the post.
            if (dataMap.containsKey("alc")) {
                post.setUpdatedTime(Long.parseLong(dataMap.get("alc").toString()));
            }

            if (dataMap.containsKey("m")) {
                post.setFlags((Integer) dataMap.get("m"));
            }

            if (dataMap.containsKey("img")) {
                post.setRawBody(dataMap.get("img").toString());
            }

            if (dataMap.containsKey("aimg")) {
                post.setSection(dataMap.get("aimg").toString());
            }

            if (dataMap.containsKey("cimg")) {
                post.setSourceName(dataMap.get("cimg").toString());
            }

            if (dataMap.containsKey("nid")) {
                post.setSourceUrl(dataMap.get("nid").toString());
            }

            if (dataMap.containsKey("vuid")) {
                post.setHandle(dataMap.get("vuid").toString());
            }

            if (dataMap.containsKey("twScreenName")) {
                post.setThumbnail(dataMap.get("twScreenName").toString());
            }

            if (dataMap.containsKey("instaScreenName")) {
                post.setDescription(dataMap.get("instaScreenName").toString());
            }

            if (dataMap.containsKey("lUt")) {
                // Its own try keeps a bad publish time from discarding a post that is otherwise
                // complete.
                try {
                    post.setPublishedTime(Long.parseLong(dataMap.get("lUt").toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return post;
    }
}
