/*
 * Converts media records between ordered string-keyed document maps and org.json objects and
 * arrays, in both directions. The map writer skips empty strings but always writes width and
 * height, and the map reader matches keys ignoring case. The JSON readers leave absent or
 * JSON-null keys unset. A parse failure turns one object into null, while the array reader keeps
 * whatever it parsed before the failure. The JSON writer prefixes relative asset image paths with
 * the host URL and also stores that prefixed path back on the passed-in media.
 */
package com.pelneto.data.converters;

import android.text.TextUtils;

import com.pelneto.data.PelnetoMedia;
import com.pelneto.utils.Properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelnetoMediaConverter {

    /**
     * Output keeps the size and order of the input; a null list throws NullPointerException from
     * the for-each loop.
     */
    public static List<LinkedHashMap<String, Object>> toDocumentMap(List<PelnetoMedia> pelnetoMedias) {
        List<LinkedHashMap<String, Object>> listOfMap = new ArrayList<>();
        for (PelnetoMedia pelnetoMedia : pelnetoMedias) {
            listOfMap.add(toDocumentMap(pelnetoMedia));
        }
        return listOfMap;
    }

    /**
     * A LinkedHashMap keeps insertion order, so keys come out as type, urlHash, width, height,
     * imgUrl, simgUrl, expandedUrl, displayUrl, with each string key left out when null or empty.
     */
    public static LinkedHashMap<String, Object> toDocumentMap(PelnetoMedia pelnetoMedia) {
        LinkedHashMap<String, Object> docContent = new LinkedHashMap<>();

        if (!TextUtils.isEmpty(pelnetoMedia.getType()))
            docContent.put("type", pelnetoMedia.getType());
        if (!TextUtils.isEmpty(pelnetoMedia.getUrlHash()))
            docContent.put("urlHash", pelnetoMedia.getUrlHash());
        docContent.put("width", pelnetoMedia.getWidth());
        docContent.put("height", pelnetoMedia.getHeight());
        if (!TextUtils.isEmpty(pelnetoMedia.getImgUrl()))
            docContent.put("imgUrl", pelnetoMedia.getImgUrl());
        if (!TextUtils.isEmpty(pelnetoMedia.getSimgUrl()))
            docContent.put("simgUrl", pelnetoMedia.getSimgUrl());
        if (!TextUtils.isEmpty(pelnetoMedia.getExpandedUrl()))
            docContent.put("expandedUrl", pelnetoMedia.getExpandedUrl());
        if (!TextUtils.isEmpty(pelnetoMedia.getDisplayUrl()))
            docContent.put("displayUrl", pelnetoMedia.getDisplayUrl());

        return docContent;
    }

    /**
     * Every map yields one media, even a map with no recognised keys. Keys match ignoring case, so
     * "WIDTH" sets width, and unknown keys are ignored. Text values must be String and width and
     * height must be Integer; any other type makes a cast throw ClassCastException to the caller.
     */
    public static List<PelnetoMedia> getFromList(List<LinkedHashMap> linkedHashMapList) {
        List<PelnetoMedia> pelnetoMediaList = new ArrayList<>();
        for (int i = 0; i < linkedHashMapList.size(); i++) {
            LinkedHashMap<String, Object> map = linkedHashMapList.get(i);

            PelnetoMedia pelnetoMedia = new PelnetoMedia();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("type"))
                    pelnetoMedia.setType((String) entry.getValue());
                else if (entry.getKey().equalsIgnoreCase("urlHash"))
                    pelnetoMedia.setUrlHash((String) entry.getValue());
                else if (entry.getKey().equalsIgnoreCase("width"))
                    pelnetoMedia.setWidth((Integer) entry.getValue());
                else if (entry.getKey().equalsIgnoreCase("height"))
                    pelnetoMedia.setHeight((Integer) entry.getValue());
                else if (entry.getKey().equalsIgnoreCase("imgUrl"))
                    pelnetoMedia.setImgUrl((String) entry.getValue());
                else if (entry.getKey().equalsIgnoreCase("simgUrl"))
                    pelnetoMedia.setSimgUrl((String) entry.getValue());
                else if (entry.getKey().equalsIgnoreCase("expandedUrl"))
                    pelnetoMedia.setExpandedUrl((String) entry.getValue());
                else if (entry.getKey().equalsIgnoreCase("displayUrl"))
                    pelnetoMedia.setDisplayUrl((String) entry.getValue());

            }
            pelnetoMediaList.add(pelnetoMedia);
        }
        return pelnetoMediaList;
    }

    /**
     * Any exception, such as an element that is not a JSON object, ends the loop and returns the
     * media parsed so far. An element that fromJsonObject fails on is added as null.
     */
    public static List<PelnetoMedia> getFromJsonArray(JSONArray jsonArray) {
        List<PelnetoMedia> mediaObjs = new ArrayList<>();
        try {
            int arrayLength = jsonArray.length();
            if (arrayLength > 0) {
                for (int i=0; i<arrayLength; i++) {
                    PelnetoMedia media = fromJsonObject(jsonArray.getJSONObject(i));
                    mediaObjs.add(media);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaObjs;
    }

    /**
     * isNull is true for a missing key and for JSON null, so those fields keep their defaults.
     * getInt accepts numbers and numeric strings, so "640" becomes 640. A non-numeric width
     * throws, which discards the whole media and returns null.
     */
    public static PelnetoMedia fromJsonObject(JSONObject mediaJson) {
        PelnetoMedia media = new PelnetoMedia();
        try {
            if (!mediaJson.isNull("type"))
                media.setType(mediaJson.getString("type"));
            if (!mediaJson.isNull("urlHash"))
                media.setUrlHash(mediaJson.getString("urlHash"));
            if (!mediaJson.isNull("width"))
                media.setWidth(mediaJson.getInt("width"));
            if (!mediaJson.isNull("height"))
                media.setHeight(mediaJson.getInt("height"));
            if (!mediaJson.isNull("imgUrl"))
                media.setImgUrl(mediaJson.getString("imgUrl"));
            if (!mediaJson.isNull("simgUrl"))
                media.setSimgUrl(mediaJson.getString("simgUrl"));
            if (!mediaJson.isNull("expandedUrl"))
                media.setExpandedUrl(mediaJson.getString("expandedUrl"));
            if (!mediaJson.isNull("displayUrl"))
                media.setDisplayUrl(mediaJson.getString("displayUrl"));
        } catch (Exception e) {
            e.printStackTrace();
            media = null;
        }
        return media;
    }

    /**
     * Null or empty input gives an empty array. type, urlHash, expandedUrl and displayUrl are
     * always put, and JSONObject.put with a null value leaves the key out.
     */
    public static JSONArray toJsonArray(List<PelnetoMedia> mediaObjs) {
        JSONArray jsonArray;
        if (mediaObjs != null && mediaObjs.size() > 0) {
            jsonArray = new JSONArray();

            for (PelnetoMedia media : mediaObjs) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", media.getType());
                    jsonObject.put("urlHash", media.getUrlHash());
                    String imageUrl = media.getImgUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // Relative asset paths are made absolute against the host
                        if (imageUrl.startsWith("/assets"))
                            media.setImgUrl(Properties.getHostUrl()+imageUrl);
                        // imgUrl, width, height and simgUrl are written only when imgUrl is
                        // non-empty. A rewritten path such as "/assets/a.png" becomes the host URL
                        // followed by "/assets/a.png", both in the JSON and on the caller's
                        // object.
                        jsonObject.put("imgUrl", media.getImgUrl());
                        jsonObject.put("width", media.getWidth());
                        jsonObject.put("height", media.getHeight());
                        jsonObject.put("simgUrl", media.getSimgUrl());
                    }
                    jsonObject.put("expandedUrl", media.getExpandedUrl());
                    jsonObject.put("displayUrl", media.getDisplayUrl());
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    // A media whose conversion throws is skipped, so the array can be shorter than
                    // the list.
                    e.printStackTrace();
                }
            }

        } else {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

}
