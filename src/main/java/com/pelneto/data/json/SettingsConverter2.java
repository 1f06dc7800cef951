/*
 * Converts Settings to a JSONObject or a LinkedHashMap and back from a map or a JSON string, using
 * a fixed key for each getter and setter pair. toJson and toMap write the same keys, except that
 * toJson also writes tzId; the two nested maps are flattened to JSON text under sCIdsMap and
 * sCMap. fromMap and fromJson read most of those keys back, but neither reads tzId, deviceId or
 * userId, only fromMap reads updateSettings and only fromJson reads followingTopicsCount. Both
 * readers return a Settings even after a failure.
 */
package com.pelneto.data.json;

import android.text.TextUtils;
import android.util.Log;

import com.pelneto.data.Settings;
import com.pelneto.util.JsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsConverter2 {

    /**
     * Strings are written only when TextUtils.isEmpty is false, while the five flags, tzId and
     * followingTopicsCount are always put. A null settings throws inside the try, which is caught
     * and returns null.
     */
    public static JSONObject toJson(Settings settings) {
        JSONObject json = null;
        try {
            json = new JSONObject();

            if (!TextUtils.isEmpty(settings.getCountryCode())) {
                json.put("language", settings.getCountryCode());
            }

            // sLang is written from getStateNameOrNone and read back through setStateName.
            if (!TextUtils.isEmpty(settings.getStateNameOrNone())) {
                json.put("sLang", settings.getStateNameOrNone());
            }

            if (!TextUtils.isEmpty(settings.getCountryName())) {
                json.put("country", settings.getCountryName());
            }

            if (!TextUtils.isEmpty(settings.getRegionName())) {
                json.put("countryName", settings.getRegionName());
            }
            if (!TextUtils.isEmpty(settings.getLanguageCode())) {
                json.put("autoPlayId", settings.getLanguageCode());
            }

            if (!TextUtils.isEmpty(settings.getLanguageNameForCode())) {
                json.put("autoPlay", settings.getLanguageNameForCode());
            }

            if (!TextUtils.isEmpty(settings.getLocale())) {
                json.put("city", settings.getLocale());
            }

            if (!TextUtils.isEmpty(settings.getDateFormat())) {
                json.put("cityName", settings.getDateFormat());
            }

            if (!TextUtils.isEmpty(settings.getListStyle())) {
                json.put("kfs", settings.getListStyle());
            }

            if (!TextUtils.isEmpty(settings.getViewMode())) {
                json.put("kfss", settings.getViewMode());
            }
            // These flag keys are written from differently named getters, and both readers pair
            // them with setters the same way (notifications with setNotifications, digest with
            // setCacheEnabled, nightMode with setFullScreen, mlp with setNightMode), so writer and
            // readers must change together.
            json.put("notifications", settings.isAutoRefresh());
            json.put("digest", settings.isNotificationsOn());

            json.put("nightMode",settings.isFullScreen());

            json.put("mlp",settings.isNightMode());

            json.put("updateSettings", settings.isListChanged());
            // tzId appears only in this JSON form; toMap has no counterpart.
            json.put("tzId", settings.getTimeZoneId());
            if (!TextUtils.isEmpty(settings.getSearchQuery())) {
                json.put("digest_freq", settings.getSearchQuery());
            }
            if (!TextUtils.isEmpty(settings.getDeviceId())) {
                json.put("deviceId", settings.getDeviceId());
            }

            if (!TextUtils.isEmpty(settings.getAppId())) {
                json.put("userId", settings.getAppId());
            }
            json.put("followingTopicsCount", settings.getFontSize());
            
            // Empty maps are omitted; a non-empty one is stored as the text of its JSON object,
            // which fromMap parses back with new JSONObject.
            if (settings.getLocales() != null && settings.getLocales().size() > 0) {
                json.put("sCIdsMap", JsonUtils.toJson(settings.getLocales()).toString());
            }
            if (settings.getDateFormats() != null && settings.getDateFormats().size() > 0) {
                json.put("sCMap", JsonUtils.toJson(settings.getDateFormats()).toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Same keys and conditions as toJson apart from tzId, in the same insertion order. Unlike
     * toJson it has no try, so a null settings or a JsonUtils failure reaches the caller.
     */
    public static LinkedHashMap<String, Object> toMap(Settings settings) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(settings.getCountryCode())) {
            map.put("language", settings.getCountryCode());
        }

        if (!TextUtils.isEmpty(settings.getStateNameOrNone())) {
            map.put("sLang", settings.getStateNameOrNone());
        }

        if (!TextUtils.isEmpty(settings.getCountryName())) {
            map.put("country", settings.getCountryName());
        }

        if (!TextUtils.isEmpty(settings.getRegionName())) {
            map.put("countryName", settings.getRegionName());
        }
        if (!TextUtils.isEmpty(settings.getLanguageCode())) {
            map.put("autoPlayId", settings.getLanguageCode());
        }

        if (!TextUtils.isEmpty(settings.getLanguageNameForCode())) {
            map.put("autoPlay", settings.getLanguageNameForCode());
        }

        if (!TextUtils.isEmpty(settings.getLocale())) {
            map.put("city", settings.getLocale());
        }

        if (!TextUtils.isEmpty(settings.getDateFormat())) {
            map.put("cityName", settings.getDateFormat());
        }

        if (!TextUtils.isEmpty(settings.getListStyle())) {
            map.put("kfs", settings.getListStyle());
        }

        if (!TextUtils.isEmpty(settings.getViewMode())) {
            map.put("kfss", settings.getViewMode());
        }
        map.put("notifications", settings.isAutoRefresh());
        map.put("digest", settings.isNotificationsOn());

        map.put("nightMode",settings.isFullScreen());

        map.put("mlp",settings.isNightMode());

        map.put("updateSettings", settings.isListChanged());
        if (!TextUtils.isEmpty(settings.getSearchQuery())) {
            map.put("digest_freq", settings.getSearchQuery());
        }
        if (!TextUtils.isEmpty(settings.getDeviceId())) {
            map.put("deviceId", settings.getDeviceId());
        }

        if (!TextUtils.isEmpty(settings.getAppId())) {
            map.put("userId", settings.getAppId());
        }
        map.put("followingTopicsCount", settings.getFontSize());

        if (settings.getLocales() != null && settings.getLocales().size() > 0) {
            map.put("sCIdsMap", JsonUtils.toJson(settings.getLocales()).toString());
        }
        if (settings.getDateFormats() != null && settings.getDateFormats().size() > 0) {
            map.put("sCMap", JsonUtils.toJson(settings.getDateFormats()).toString());
        }

        return map;
    }

    /**
     * Always returns a Settings: a null or empty map gives a fresh one after a debug log. Values
     * are cast directly, so each must already be a String or a Boolean; followingTopicsCount is
     * not read here.
     */
    public static Settings fromMap(Map<String,Object> dataMap) {

        Settings settings = new Settings();
        if (dataMap == null || dataMap.isEmpty()) {
            Log.d("settingsConverter","settings getFromDocumentMap is empty or null");
            return settings;
        }
        // Keys are applied in order and one catch surrounds them all, so a failure stops the rest
        // but keeps what was already set. For example, if "kfs" held an Integer, language through
        // cityName are applied and kfs onward are not.
        try {

            if(dataMap.containsKey("language")) {
                settings.setCountryCode((String) dataMap.get("language"));
            }

            if(dataMap.containsKey("sLang")) {
                // String.valueOf turns a present null value into the text "null", whereas the
                // other string keys pass a null through their casts unchanged.
                settings.setStateName(String.valueOf(dataMap.get("sLang")));
            }

            if(dataMap.containsKey("country")) {
                settings.setCountryName((String) dataMap.get("country"));
            }

            if(dataMap.containsKey("countryName")) {
                settings.setRegionName((String) dataMap.get("countryName"));
            }

            if(dataMap.containsKey("autoPlayId")) {
                settings.setLanguageCode((String) dataMap.get("autoPlayId"));
            }

            // The autoPlay value is passed to onLog, the only key here that does not go to a
            // setter.
            if(dataMap.containsKey("autoPlay")) {
                settings.onLog((String) dataMap.get("autoPlay"));
            }

            if(dataMap.containsKey("city")) {
                settings.setLocale((String) dataMap.get("city"));
            }
            if(dataMap.containsKey("cityName")) {
                settings.setDateFormat((String) dataMap.get("cityName"));
            }

            if(dataMap.containsKey("kfs")) {
                settings.setListStyle((String) dataMap.get("kfs"));
            }

            if(dataMap.containsKey("kfss")) {
                settings.setViewMode((String) dataMap.get("kfss"));
            }

            if(dataMap.containsKey("notifications")) {
                // Unboxing cast: a null value throws NullPointerException and a String such as
                // "true" throws ClassCastException, either one ending the parse at this key.
                settings.setNotifications((boolean) dataMap.get("notifications"));

            }
            if(dataMap.containsKey("digest")) {
                settings.setCacheEnabled((boolean) dataMap.get("digest"));
            }

            if(dataMap.containsKey("nightMode")) {
                settings.setFullScreen((boolean) dataMap.get("nightMode"));
            }

            if(dataMap.containsKey("mlp")) {
                settings.setNightMode((boolean) dataMap.get("mlp"));
            }
            if(dataMap.containsKey("updateSettings")) {
                settings.setListChanged((boolean) dataMap.get("updateSettings"));
            }

            if(dataMap.containsKey("digest_freq")) {
                settings.setSearchQuery((String) dataMap.get("digest_freq"));
            }

            if(dataMap.containsKey("sCMap")) {
                Object object =  dataMap.get("sCMap");
                // The value must be JSON text, as toMap writes it; a Map or JSONObject here throws
                // ClassCastException.
                settings.setDateFormats(JsonUtils.toMap(new JSONObject((String) object)));
            }

            if(dataMap.containsKey("sCIdsMap")) {
                Object object =  dataMap.get("sCIdsMap");
                settings.setLocales(JsonUtils.toMap(new JSONObject((String) object)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    /**
     * Merges the JSON into the given settings, or into a new one when null, so keys that are
     * absent or JSON null keep their current values. A null json returns the settings untouched,
     * and malformed JSON throws in the constructor and returns it unchanged as well.
     */
    public static Settings fromJson(String json, Settings settings) {
        try {
            if (settings == null) {
                settings = new Settings();
            }
            if (json == null) {
                return settings;
            }
            JSONObject dataObj = new JSONObject(json);
            if (!dataObj.isNull("language")) {
                settings.setCountryCode(dataObj.get("language").toString());
            }

            if (!dataObj.isNull("sLang")) {
                settings.setStateName(dataObj.get("sLang").toString());
            }

            if (!dataObj.isNull("autoPlayId")) {
                settings.setLanguageCode(dataObj.get("autoPlayId").toString());
            }
            if (!dataObj.isNull("autoPlay")) {
                settings.onLog(dataObj.get("autoPlay").toString());
            }
            if (!dataObj.isNull("country")) {
                settings.setCountryName(dataObj.get("country").toString());
            }

            if (!dataObj.isNull("countryName")) {
                settings.setRegionName(dataObj.get("countryName").toString());
            }
            if (!dataObj.isNull("city")) {
                settings.setLocale(dataObj.get("city").toString());
            }
            if (!dataObj.isNull("cityName")) {
                settings.setDateFormat(dataObj.get("cityName").toString());
            }


            // Parsed from text, so both JSON true and the string "true" (case ignored) give true,
            // while any other value, such as 1 or "yes", gives false.
            if (!dataObj.isNull("notifications")) {
                settings.setNotifications(Boolean.parseBoolean(dataObj.get("notifications").toString()));

            }
            if (!dataObj.isNull("digest")) {
                settings.setCacheEnabled(Boolean.parseBoolean(dataObj.get("digest").toString()));
            }
            if (!dataObj.isNull("digest_freq")) {
                settings.setSearchQuery(dataObj.get("digest_freq").toString());
            }
            // A value getInt cannot convert ends the parse here, leaving the keys below it
            // unapplied.
            if (!dataObj.isNull("followingTopicsCount")) {
                settings.setFontSize(dataObj.getInt("followingTopicsCount"));
            }
            if (!dataObj.isNull("nightMode")) {
                settings.setFullScreen(Boolean.parseBoolean(dataObj.get("nightMode").toString()));
            }
            if (!dataObj.isNull("mlp")) {
                settings.setNightMode(Boolean.parseBoolean(dataObj.get("mlp").toString()));
            }

            if (!dataObj.isNull("kfs")) {
                settings.setListStyle(dataObj.getString("kfs"));
            }
            if (!dataObj.isNull("kfss")) {
                settings.setViewMode(dataObj.getString("kfss"));
            }

            // the stored maps may arrive as a JSON string, a Map or a JSONObject
            if (!dataObj.isNull("sCMap")) {
                Object o = dataObj.get("sCMap");
                // When toJson's output is parsed back, this arrives as a String holding the JSON
                // text written there.
                if (o instanceof String) {
                    settings.setDateFormats(JsonUtils.toMap(new JSONObject( (String)o)));
                } else if (o instanceof Map) {
                    settings.setDateFormats((Map) o);
                } else if (o instanceof JSONObject) {
                    settings.setDateFormats(JsonUtils.toMap((JSONObject) o));
                }

            }

            if (!dataObj.isNull("sCIdsMap")) {
                Object o = dataObj.get("sCIdsMap");
                if (o instanceof String) {
                    settings.setLocales(JsonUtils.toMap(new JSONObject( (String)o)));
                } else if (o instanceof Map) {
                    settings.setLocales((Map) o);
                } else if (o instanceof JSONObject) {
                    settings.setLocales(JsonUtils.toMap((JSONObject) o));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

}
