/*
 * Converts between org.json values and Java lists and maps, building a new container for each
 * conversion. The array readers use opt accessors, so an odd item becomes a default value instead
 * of throwing.
 */
package com.pelneto.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between JSON and plain lists and maps.
 */
public class JsonUtils {

    /** The items of the array as strings (a JSON null becomes "null"); null for a null array. */
    public static List<String> toStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The items of the array as ints; null for a null array. */
    public static List<Integer> toIntegerList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // optInt gives 0 for items that are neither numbers nor numeric strings, so [1, "2",
            // "x"] becomes [1, 2, 0].
            list.add(array.optInt(i));
        }
        return list;
    }

    public static JSONArray toJsonArray(Collection<?> items) {
        return new JSONArray(items);
    }

    /** The members of the object, each value as a string. */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays come back as their JSON text, and the map's order follows
            // HashMap, not the source object.
            map.put(key, json.optString(key));
        }
        return map;
    }

    public static JSONObject toJson(Map<String, String> map) {
        return new JSONObject(map);
    }

    /** A new array with the items of first, then those of second. */
    public static JSONArray getMergedJsonArrays(JSONArray first, JSONArray second) {
        JSONArray merged = new JSONArray();
        for (int i = 0; i < first.length(); i++) {
            // opt returns the stored item itself, so nested objects and arrays are shared with the
            // source arrays, not copied.
            merged.put(first.opt(i));
        }
        for (int i = 0; i < second.length(); i++) {
            merged.put(second.opt(i));
        }
        return merged;
    }
}
