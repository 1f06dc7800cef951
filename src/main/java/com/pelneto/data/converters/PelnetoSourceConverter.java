package com.pelneto.data.converters;

import android.text.TextUtils;

import com.pelneto.data.PelnetoSource;
import com.pelneto.data.PelnetoTopic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PelnetoSourceConverter {

    /**
     * The LinkedHashMap keeps keys in insertion order. A string goes in only when
     * TextUtils.isEmpty is false, so null and empty values both leave the key out, while the three
     * flags are written every time. A source with only a name set gives sourceName, canBeFollowed,
     * isFollowed and isSource.
     */
    public static LinkedHashMap<String, Object> toDocumentMap(PelnetoSource pelnetoSource) {
        LinkedHashMap<String, Object> docContent = new LinkedHashMap<String, Object>();
        if (!TextUtils.isEmpty(pelnetoSource.getSourceName()))
            docContent.put("sourceName", pelnetoSource.getSourceName());
        if (!TextUtils.isEmpty(pelnetoSource.getSourceId()))
            docContent.put("sourceId", pelnetoSource.getSourceId());
        if (!TextUtils.isEmpty(pelnetoSource.getImageUrl()))
            docContent.put("imageUrl",pelnetoSource.getImageUrl());
        if (!TextUtils.isEmpty(pelnetoSource.getSimgUrl()))
            docContent.put("simgUrl",pelnetoSource.getSimgUrl());
        docContent.put("canBeFollowed",pelnetoSource.canBeFollowed());
        docContent.put("isFollowed",pelnetoSource.isFollowed());
        docContent.put("isSource",pelnetoSource.isSource());
        if (!TextUtils.isEmpty(pelnetoSource.getLang()))
            docContent.put("lang", pelnetoSource.getLang());
        return docContent;
    }

    /**
     * Returns null for a null or empty map, otherwise a new source. String fields go through
     * toString, so a number stored under sourceId becomes its text. Flag values are cast to
     * Boolean, so a flag stored as any other type throws ClassCastException to the caller.
     */
    public static PelnetoSource getFromMap(Map<String, Object> propertiesMap) {
        PelnetoSource pelnetoSource = null;
        if (propertiesMap != null && !propertiesMap.isEmpty()) {
            pelnetoSource = new PelnetoSource();
            if (propertiesMap.containsKey("sourceName")) {
                pelnetoSource.setSourceName(propertiesMap.get("sourceName").toString());
            }
            if (propertiesMap.containsKey("sourceId")) {
                pelnetoSource.setSourceId(propertiesMap.get("sourceId").toString());
            }
            // Missing flag keys leave whatever default PelnetoSource starts with.
            if (propertiesMap.containsKey("isSource")) {
                pelnetoSource.isSource((Boolean) propertiesMap.get("isSource"));
            }
            if (propertiesMap.containsKey("canBeFollowed")) {
                pelnetoSource.canBeFollowed((Boolean) propertiesMap.get("canBeFollowed"));
            }
            if (propertiesMap.containsKey("isFollowed")) {
                pelnetoSource.isFollowed(((Boolean) propertiesMap.get("isFollowed")).booleanValue());
            }
            if (propertiesMap.containsKey("lang")) {
                pelnetoSource.setLang(propertiesMap.get("lang").toString());
            }
            if (propertiesMap.containsKey("imageUrl")) {
                pelnetoSource.setImageUrl(propertiesMap.get("imageUrl").toString());
            }

            if (propertiesMap.containsKey("simgUrl")) {
                pelnetoSource.setSimgUrl(propertiesMap.get("simgUrl").toString());
            }
        }
        return pelnetoSource;
    }

    /**
     * Maps each topic to a new source in list order. topicId becomes sourceId and topicName
     * becomes sourceName, and the image, language and three flag fields are copied. Topic fields
     * such as isCategory and isValid are not carried over, and an empty input gives an empty list.
     */
    public static List<PelnetoSource> getPelnetoSources(List<PelnetoTopic> pelnetoTopics) {
        List<PelnetoSource> pelnetoSourceList = new ArrayList<>();
        for(PelnetoTopic pelnetoTopic: pelnetoTopics) {
            PelnetoSource pelnetoSource = new PelnetoSource();
            pelnetoSource.setSourceId(pelnetoTopic.getTopicId());
            pelnetoSource.setLang(pelnetoTopic.getLang());
            pelnetoSource.setSourceName(pelnetoTopic.getTopicName());
            pelnetoSource.setImageUrl(pelnetoTopic.getImageUrl());
            pelnetoSource.isFollowed(pelnetoTopic.isFollowed());
            pelnetoSource.isSource(pelnetoTopic.isSource());
            pelnetoSource.canBeFollowed(pelnetoTopic.isCanBeFollowed());
            pelnetoSource.setSimgUrl(pelnetoTopic.getSimgUrl());
            pelnetoSourceList.add(pelnetoSource);
        }
        return pelnetoSourceList;
    }

    /**
     * Single-topic form of the list overload above, with the same field mapping, so a change to
     * one mapping needs the same change in the other.
     */
    public static PelnetoSource getPelnetoSources(PelnetoTopic pelnetoTopic) {
        PelnetoSource pelnetoSource = new PelnetoSource();
        pelnetoSource.setSourceId(pelnetoTopic.getTopicId());
        pelnetoSource.setLang(pelnetoTopic.getLang());
        pelnetoSource.setSourceName(pelnetoTopic.getTopicName());
        pelnetoSource.setImageUrl(pelnetoTopic.getImageUrl());
        pelnetoSource.isFollowed(pelnetoTopic.isFollowed());
        pelnetoSource.isSource(pelnetoTopic.isSource());
        pelnetoSource.canBeFollowed(pelnetoTopic.isCanBeFollowed());
        pelnetoSource.setSimgUrl(pelnetoTopic.getSimgUrl());
        return pelnetoSource;
    }

    /**
     * Returns null for a null source. Android's JSONObject.put removes the key when the value is
     * null, so null strings are left out of the output. Any exception also gives null rather than
     * a partial object.
     */
    public static JSONObject toJsonObject(PelnetoSource pelnetoSource) {
        if(pelnetoSource == null) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sourceName", pelnetoSource.getSourceName());
            jsonObject.put("sourceId", pelnetoSource.getSourceId());
            jsonObject.put("isSource", pelnetoSource.isSource());
            jsonObject.put("isFollowed", pelnetoSource.isFollowed());
            jsonObject.put("canBeFollowed", pelnetoSource.canBeFollowed());
            jsonObject.put("lang", pelnetoSource.getLang());
            jsonObject.put("imageUrl", pelnetoSource.getImageUrl());
            jsonObject.put("simgUrl", pelnetoSource.getSimgUrl());
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Returns null for null input. isNull is true both for an absent key and for a JSON null, so
     * either case skips the setter. getString turns a non-string value into its text, but
     * getBoolean accepts only booleans or the strings true and false. Anything else throws
     * JSONException, and the catch then discards the whole object and returns null.
     */
    public static PelnetoSource getPelnetoTopicFromJsonObject(JSONObject jsonObject) {
        PelnetoSource pelnetoSource = null;
        if(jsonObject == null) {
            return null;
        }
        try {
            pelnetoSource = new PelnetoSource();
            if(!jsonObject.isNull("sourceName")) {
                pelnetoSource.setSourceName(jsonObject.getString("sourceName"));
            }
            if (!jsonObject.isNull("sourceId")){
                pelnetoSource.setSourceId(jsonObject.getString("sourceId"));
            }
            if (!jsonObject.isNull("isFollowed")){
                pelnetoSource.isFollowed(jsonObject.getBoolean("isFollowed"));
            }
            if (!jsonObject.isNull("isSource")){
                pelnetoSource.isSource(jsonObject.getBoolean("isSource"));
            }
            if (!jsonObject.isNull("canBeFollowed")) {
                pelnetoSource.canBeFollowed(jsonObject.getBoolean("canBeFollowed"));
            }
            if (!jsonObject.isNull("lang")){
                pelnetoSource.setLang(jsonObject.getString("lang"));
            }
            if (!jsonObject.isNull("imageUrl")) {
                pelnetoSource.setImageUrl(jsonObject.getString("imageUrl"));
            }
            if (!jsonObject.isNull("simgUrl")) {
                pelnetoSource.setSimgUrl(jsonObject.getString("simgUrl"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            pelnetoSource = null;
        }
        return pelnetoSource;
    }
}
