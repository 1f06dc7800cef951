/*
 * Converts posts between the stored document-map form and org.json objects and arrays, in both
 * directions. Nested tags, media, meta, author and source parts are handed to their own
 * converters. The document map skips empty strings, empty lists and null nested parts, and stamps
 * updated_at with the current time. The JSON writers put every field without checks. JSON parsing
 * requires urlHash and returns null without it or on any exception. Map reading casts nested
 * values to the ArrayList and LinkedHashMap shapes that the document form holds.
 */
package com.pelneto.data.converters;

import android.text.TextUtils;

import com.pelneto.data.PelnetoPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelnetoPostConverter {

    /**
     * Uses a HashMap, so unlike the media maps the key order is not kept. tags and media are added
     * only for non-empty lists, and metaInfo, authorInfo and sourceInfo only when non-null, each
     * converted through its own converter.
     */
    public static Map<String, Object> toDocumentMap(PelnetoPost pelnetoPost) {

        Map<String, Object> docContent = new HashMap<>();
        if (!TextUtils.isEmpty(pelnetoPost.getType()))
            docContent.put("type", pelnetoPost.getType());
        if (!TextUtils.isEmpty(pelnetoPost.getUrlHash()))
            docContent.put("urlHash", pelnetoPost.getUrlHash());
        if (!TextUtils.isEmpty(pelnetoPost.getLang()))
            docContent.put("lang", pelnetoPost.getLang());
        if (!TextUtils.isEmpty(pelnetoPost.getTitle()))
            docContent.put("title", pelnetoPost.getTitle());
        if (!TextUtils.isEmpty(pelnetoPost.getSummary()))
            docContent.put("summary", pelnetoPost.getSummary());
        if (!TextUtils.isEmpty(pelnetoPost.getTaggedText()))
            docContent.put("taggedText", pelnetoPost.getTaggedText());
        if (!TextUtils.isEmpty(pelnetoPost.getUrl()))
            docContent.put("url", pelnetoPost.getUrl());
        if (pelnetoPost.getTimeStamp() != 0L)
            docContent.put("timestamp", pelnetoPost.getTimeStamp());
        if (pelnetoPost.getTimeStamp() != 0L)
            docContent.put("savedTimestamp", pelnetoPost.getSavedTimestamp());
        if (pelnetoPost.getTags() != null && pelnetoPost.getTags().size() > 0)
            docContent.put("tags", PelnetoTopicConverter.toDocumentMap(pelnetoPost.getTags()));
        if (pelnetoPost.getMedia() != null && pelnetoPost.getMedia().size() > 0)
            docContent.put("media", PelnetoMediaConverter.toDocumentMap(pelnetoPost.getMedia()));
        if (pelnetoPost.getMetaInfo() != null)
            docContent.put("metaInfo", MetaInfoConverter.toDocumentMap(pelnetoPost.getMetaInfo()));
        if (pelnetoPost.getAuthorInfo() != null)
            docContent.put("authorInfo", AuthorInfoConverter.toDocumentMap(pelnetoPost.getAuthorInfo()));
        if (pelnetoPost.getSourceInfo() != null)
            docContent.put("sourceInfo", SourceInfoConverter.toDocumentMap(pelnetoPost.getSourceInfo()));

        // The post's own updated_at is never read. Each call stamps the current wall-clock
        // milliseconds, so two conversions of the same post produce different values.
        docContent.put("updated_at", System.currentTimeMillis());
        return docContent;
    }

    /**
     * A null array gives an empty list. An element that is not a JSON object makes getJSONObject
     * throw and is skipped silently. An object without urlHash is still added, as null, because
     * getFromJsonObject returns null rather than throwing.
     */
    public static List<PelnetoPost> getFromJsonArray(JSONArray jsonArray) {
        List<PelnetoPost> pelnetoPosts = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() >= 0) {
            for (int i=0; i<jsonArray.length(); i++) {
                try {
                    PelnetoPost pelnetoPost = getFromJsonObject(jsonArray.getJSONObject(i));
                    pelnetoPosts.add(pelnetoPost);
                } catch (Exception e) { /*NOP*/ }
            }
        }
        return pelnetoPosts;
    }

    public static PelnetoPost getFromJsonObject(JSONObject jsonObject) {
        PelnetoPost post;

        // Important - UrlHash is the unique id for a post
        // Don't parse any other properties if urlHash is not returned
        try {
            // Once the post exists, any exception, such as a non-numeric timestamp, discards the
            // partly filled post and falls through to return null.
            if (!jsonObject.isNull("urlHash")) {
                String urlHash = jsonObject.getString("urlHash");
                post = new PelnetoPost();
                post.setUrlHash(urlHash);

                if (!jsonObject.isNull("type")) post.setType(jsonObject.getString("type"));
                if (!jsonObject.isNull("lang")) post.setLang(jsonObject.getString("lang"));
                if (!jsonObject.isNull("title")) post.setTitle(jsonObject.getString("title"));
                if (!jsonObject.isNull("summary")) post.setSummary(jsonObject.getString("summary"));
                if (!jsonObject.isNull("taggedText")) post.setTaggedText(jsonObject.getString("taggedText"));
                if (!jsonObject.isNull("url")) post.setUrl(jsonObject.getString("url"));
                // getLong accepts numbers and numeric strings, so "12345" becomes 12345.
                if (!jsonObject.isNull("timestamp")) post.setTimeStamp(jsonObject.getLong("timestamp"));
                if (!jsonObject.isNull("savedTimestamp")) post.setSavedTimestamp(jsonObject.getLong("savedTimestamp"));
                if (!jsonObject.isNull("tags")) post.setTags(PelnetoTopicConverter.getFromJsonArray(jsonObject.getJSONArray("tags")));
                if (!jsonObject.isNull("media")) post.setMedia(PelnetoMediaConverter.getFromJsonArray(jsonObject.getJSONArray("media")));
                if (!jsonObject.isNull("metaInfo")) post.setMetaInfo(MetaInfoConverter.getFromJson(jsonObject.getJSONObject("metaInfo")));
                if (!jsonObject.isNull("authorInfo")) post.setAuthorInfo(AuthorInfoConverter.getFromJsonObject(jsonObject.getJSONObject("authorInfo")));
                if (!jsonObject.isNull("sourceInfo")) post.setSourceInfo(SourceInfoConverter.getFromJsonObject(jsonObject.getJSONObject("sourceInfo")));
                if (!jsonObject.isNull("updated_at")) post.setUpdated_at(jsonObject.getLong("updated_at"));

                return post;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null or empty map yields null. Text fields use toString(), so a non-string value is stored
     * as its string form, for example 5 becomes "5". A key present with a null value throws
     * NullPointerException from toString().
     */
    public static PelnetoPost getFromMap(Map<String, Object> propertiesMap) {
        PelnetoPost pelnetoPost;
        if (propertiesMap == null || propertiesMap.isEmpty()) {
            pelnetoPost = null;
        } else {
            pelnetoPost = new PelnetoPost();

            if (propertiesMap.containsKey("type"))
                pelnetoPost.setType(propertiesMap.get("type").toString());

            if (propertiesMap.containsKey("urlHash"))
                pelnetoPost.setUrlHash(propertiesMap.get("urlHash").toString());

            if (propertiesMap.containsKey("lang"))
                pelnetoPost.setLang(propertiesMap.get("lang").toString());

            if (propertiesMap.containsKey("title"))
                pelnetoPost.setTitle(propertiesMap.get("title").toString());

            if (propertiesMap.containsKey("summary"))
                pelnetoPost.setSummary(propertiesMap.get("summary").toString());

            if (propertiesMap.containsKey("taggedText"))
                pelnetoPost.setTaggedText(propertiesMap.get("taggedText").toString());

            if (propertiesMap.containsKey("url"))
                pelnetoPost.setUrl(propertiesMap.get("url").toString());

            // The cast requires a Long, so an Integer value throws ClassCastException to the
            // caller. savedTimestamp below catches that same error and falls back to 0.
            if (propertiesMap.containsKey("timestamp"))
                pelnetoPost.setTimeStamp((Long) propertiesMap.get("timestamp"));

            if (propertiesMap.containsKey("savedTimestamp")) {
                try {
                    pelnetoPost.setSavedTimestamp((Long) propertiesMap.get("savedTimestamp"));
                } catch (ClassCastException e) {
                    pelnetoPost.setSavedTimestamp(0L);
                }
            }

            // The ArrayList cast is checked at runtime and fails at once for another collection
            // type. The element type is unchecked, so a wrong element only fails later inside the
            // nested converter.
            if (propertiesMap.containsKey("tags")) {
                ArrayList<LinkedHashMap> list = (ArrayList<LinkedHashMap>) propertiesMap.get("tags");
                pelnetoPost.setTags(PelnetoTopicConverter.getFromList(list));
            }

            if (propertiesMap.containsKey("media")) {
                ArrayList<LinkedHashMap> list = (ArrayList<LinkedHashMap>) propertiesMap.get("media");
                pelnetoPost.setMedia(PelnetoMediaConverter.getFromList(list));
            }

            if (propertiesMap.containsKey("metaInfo")) {
                LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) propertiesMap.get("metaInfo");
                pelnetoPost.setMetaInfo(MetaInfoConverter.getFromMap(map));
            }

            if (propertiesMap.containsKey("authorInfo")) {
                LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) propertiesMap.get("authorInfo");
                pelnetoPost.setAuthorInfo(AuthorInfoConverter.getFromMap(map));
            }

            if (propertiesMap.containsKey("sourceInfo")) {
                LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) propertiesMap.get("sourceInfo");
                pelnetoPost.setSourceInfo(SourceInfoConverter.getFromMap(map));
            }

            if (propertiesMap.containsKey("updated_at"))
                pelnetoPost.setUpdated_at((Long) propertiesMap.get("updated_at"));

        }
        return pelnetoPost;
    }

    /**
     * Hashes come out in post order, null hashes stay as null entries, and a null or empty list
     * gives an empty list.
     */
    public static List<String> getHashes(List<PelnetoPost> pelnetoPosts) {
        List<String> hashes = new ArrayList<>();
        if (pelnetoPosts != null && pelnetoPosts.size() > 0) {
            for (PelnetoPost pelnetoPost : pelnetoPosts) {
                hashes.add(pelnetoPost.getUrlHash());
            }
        }
        return hashes;
    }

    public static JSONArray getToJsonArray(List<PelnetoPost> pelnetoPosts) {
        JSONArray jsonArray;
        // Unlike PelnetoMediaConverter.toJsonArray, a null or empty list yields null here rather
        // than an empty array.
        if (pelnetoPosts != null && pelnetoPosts.size() > 0) {
            jsonArray = new JSONArray();

            for (PelnetoPost pelnetoPost : pelnetoPosts) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", pelnetoPost.getType());
                    jsonObject.put("urlHash", pelnetoPost.getUrlHash());
                    jsonObject.put("lang", pelnetoPost.getLang());
                    jsonObject.put("title", pelnetoPost.getTitle());
                    jsonObject.put("summary", pelnetoPost.getSummary());
                    jsonObject.put("taggedText", pelnetoPost.getTaggedText());
                    jsonObject.put("url", pelnetoPost.getUrl());
                    jsonObject.put("timestamp", pelnetoPost.getTimeStamp());
                    jsonObject.put("savedTimestamp", pelnetoPost.getSavedTimestamp());
                    jsonObject.put("tags", PelnetoTopicConverter.toJsonArray(pelnetoPost.getTags()));
                    // media is always present as an array, because
                    // PelnetoMediaConverter.toJsonArray turns a null or empty list into an empty
                    // array. This call also rewrites relative "/assets" image paths on the post's
                    // media objects.
                    jsonObject.put("media", PelnetoMediaConverter.toJsonArray(pelnetoPost.getMedia()));
                    jsonObject.put("metaInfo", MetaInfoConverter.toJsonObject(pelnetoPost.getMetaInfo()));
                    jsonObject.put("authorInfo", AuthorInfoConverter.toJsonObject(pelnetoPost.getAuthorInfo()));
                    jsonObject.put("sourceInfo", SourceInfoConverter.toJsonObject(pelnetoPost.getSourceInfo()));

                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    // A post whose conversion throws is left out and the loop goes on with the
                    // next one.
                    e.printStackTrace();
                }
            }

        } else {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Writes the same fields that getToJsonArray writes for each element. A null post gives null,
     * and any exception also gives null rather than a partly filled object.
     */
    public static JSONObject toJsonObject(PelnetoPost pelnetoPost) {
        JSONObject jsonObject;
        if (pelnetoPost == null) {
            jsonObject = null;
        } else {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("type", pelnetoPost.getType());
                jsonObject.put("urlHash", pelnetoPost.getUrlHash());
                jsonObject.put("lang", pelnetoPost.getLang());
                jsonObject.put("title", pelnetoPost.getTitle());
                jsonObject.put("summary", pelnetoPost.getSummary());
                jsonObject.put("taggedText", pelnetoPost.getTaggedText());
                jsonObject.put("url", pelnetoPost.getUrl());
                jsonObject.put("timestamp", pelnetoPost.getTimeStamp());
                jsonObject.put("savedTimestamp", pelnetoPost.getSavedTimestamp());
                jsonObject.put("tags", PelnetoTopicConverter.toJsonArray(pelnetoPost.getTags()));
                jsonObject.put("media", PelnetoMediaConverter.toJsonArray(pelnetoPost.getMedia()));
                jsonObject.put("metaInfo", MetaInfoConverter.toJsonObject(pelnetoPost.getMetaInfo()));
                jsonObject.put("authorInfo", AuthorInfoConverter.toJsonObject(pelnetoPost.getAuthorInfo()));
                jsonObject.put("sourceInfo", SourceInfoConverter.toJsonObject(pelnetoPost.getSourceInfo()));
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
        }
        return jsonObject;
    }

}
