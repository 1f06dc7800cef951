/*
 * Converts AuthorInfo between three forms: an ordered map for document storage, a JSON object, and
 * back from either one. The map writer leaves out null or empty fields, while the JSON writer puts
 * all four. Both readers set only the fields present in their input, so the others keep
 * AuthorInfo's defaults.
 */
package com.pelneto.data.converters;

import android.text.TextUtils;

import com.pelneto.data.AuthorInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthorInfoConverter {
    public static LinkedHashMap<String, Object> toDocumentMap(AuthorInfo authorInfo) {
        LinkedHashMap<String, Object> docContent = new LinkedHashMap<>();
        // TextUtils.isEmpty is true for both null and "", so such fields are left out of the map
        // entirely.
        if (!TextUtils.isEmpty(authorInfo.getAuthorImageUrl())) {
            docContent.put("authorImageUrl", authorInfo.getAuthorImageUrl());
        }

        if (!TextUtils.isEmpty(authorInfo.getAuthorUrl())) {
            docContent.put("authorUrl", authorInfo.getAuthorUrl());
        }

        if (!TextUtils.isEmpty(authorInfo.getAuthorName())) {
            docContent.put("authorName", authorInfo.getAuthorName());
        }

        if (!TextUtils.isEmpty(authorInfo.getSourceName())) {
            docContent.put("sourceName", authorInfo.getSourceName());
        }

        return docContent;
    }

    public static AuthorInfo getFromJsonObject(JSONObject authorInfoJson) {
        AuthorInfo authorInfo = new AuthorInfo();
        try {
            // isNull is true for a missing key as well as for a JSON null. If any read throws, the
            // trace is printed and the partly filled object is still returned, never null.
            if (!authorInfoJson.isNull("authorImageUrl")) {
                authorInfo.setAuthorImageUrl(authorInfoJson.getString("authorImageUrl"));
            }
            if (!authorInfoJson.isNull("authorUrl")) {
                authorInfo.setAuthorUrl(authorInfoJson.getString("authorUrl"));
            }

            if (!authorInfoJson.isNull("authorName")) {
                authorInfo.setAuthorName(authorInfoJson.getString("authorName"));
            }
            if (!authorInfoJson.isNull("sourceName")) {
                authorInfo.setSourceName(authorInfoJson.getString("sourceName"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return authorInfo;
    }

    public static AuthorInfo getFromMap(LinkedHashMap<String, Object> linkedHashMap) {
        AuthorInfo authorInfo = new AuthorInfo();

        // Each entry is matched by key to one setter, and unknown keys are ignored. A non-string
        // value makes the String cast throw out of this method, because nothing here catches it.
        for (Map.Entry entry : linkedHashMap.entrySet()) {
            if(entry.getKey().toString().equals("authorName")){
                authorInfo.setAuthorName((String) entry.getValue());
            }
            if(entry.getKey().toString().equals("authorUrl")){
                authorInfo.setAuthorUrl((String) entry.getValue());
            }
            if(entry.getKey().toString().equals("authorImageUrl")){
                authorInfo.setAuthorImageUrl((String) entry.getValue());
            }
            if(entry.getKey().toString().equals("sourceName")){
                authorInfo.setSourceName((String) entry.getValue());
            }
        }
        return authorInfo;
    }


    public static JSONObject toJsonObject(AuthorInfo authorInfo) {
        // Null input yields null, not an empty object.
        if (authorInfo == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            // JSONObject.put with a null value removes the key, so null author fields are absent
            // from the JSON.
            jsonObject.put("authorName", authorInfo.getAuthorName());
            jsonObject.put("sourceName", authorInfo.getSourceName());
            jsonObject.put("authorImageUrl", authorInfo.getAuthorImageUrl());
            jsonObject.put("authorUrl", authorInfo.getAuthorUrl());
            return jsonObject;

        } catch (Exception e) {
            // Any failure while building the object makes the method return null.
            e.printStackTrace();

        }
        return null;
    }
}
