/*
 * Converts MetaInfo's three availability flags between an ordered storage map, a JSON object, and
 * back. The 360 flag is stored under "veooz360Available" in every form.
 */
package com.pelneto.data.converters;

import com.pelneto.data.MetaInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class MetaInfoConverter {
    public static LinkedHashMap<String, Object> toDocumentMap(MetaInfo metaInfo) {
        LinkedHashMap<String, Object> docContent = new LinkedHashMap<>();
        // All three flags are always written, so a stored map always holds every key, unlike the
        // author map, which skips empty fields.
        docContent.put("veooz360Available", metaInfo.isPelneto360Available());
        docContent.put("buzzAvailable", metaInfo.isBuzzAvailable());
        docContent.put("fullStoryAvailable", metaInfo.isFullStoryAvailable());
        return docContent;
    }

    public static MetaInfo getFromJson(JSONObject metaInfoJson) {
        // If a flag holds a value that getBoolean cannot read as a boolean, the exception is
        // caught and null is returned instead of a partly filled object. Keys that are missing or
        // null keep MetaInfo's defaults.
        MetaInfo metaInfo = null;
        try {
            metaInfo = new MetaInfo();
            if (!metaInfoJson.isNull("veooz360Available")) {
                metaInfo.setPelneto360Available(metaInfoJson.getBoolean("veooz360Available"));
            }
            if (!metaInfoJson.isNull("fullStoryAvailable")) {
                metaInfo.setFullStoryAvailable(metaInfoJson.getBoolean("fullStoryAvailable"));
            }
            if (!metaInfoJson.isNull("buzzAvailable")) {
                metaInfo.setBuzzAvailable(metaInfoJson.getBoolean("buzzAvailable"));
            }
        } catch (Exception e) {
            metaInfo = null;
            e.printStackTrace();
        }
        return metaInfo;
    }

    public static  MetaInfo getFromMap(LinkedHashMap<String, Object> map){

        MetaInfo metaInfo = new MetaInfo();

        // Missing keys keep the defaults, and unknown keys are ignored. The (boolean) cast unboxes
        // a Boolean, so a null or non-Boolean value throws out of this method uncaught.
        for (Map.Entry entry: map.entrySet()) {
            if(entry.getKey().toString().equals("veooz360Available")){
                metaInfo.setPelneto360Available((boolean)entry.getValue());
            }

            if(entry.getKey().toString().equals("fullStoryAvailable")){
                metaInfo.setFullStoryAvailable((boolean)entry.getValue());
            }

            if(entry.getKey().toString().equals("buzzAvailable")){
                metaInfo.setBuzzAvailable((boolean)entry.getValue());
            }
        }

        return  metaInfo;
    }

    public static JSONObject toJsonObject(MetaInfo metaInfo) {
        // Null input yields null.
        if (metaInfo == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("buzzAvailable", metaInfo.isBuzzAvailable());
            jsonObject.put("fullStoryAvailable", metaInfo.isFullStoryAvailable());
            jsonObject.put("veooz360Available", metaInfo.isPelneto360Available());
            return jsonObject;
        } catch (Exception e) {
            // Any failure while building the JSON gives null.
            e.printStackTrace();
            return null;
        }
    }
}
