package com.pelneto.data.converters;

import android.text.TextUtils;
import android.util.Log;

import com.pelneto.data.Settings;
import com.pelneto.util.JsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsConverter {
  /**
   * Builds the JSONObject form of settings. Any exception, including a NullPointerException from a
   * null settings, is caught and gives null rather than a partly filled object.
   */
  public static JSONObject getJSONObject(Settings settings) {
    JSONObject jObj = null;
    try {
      jObj = new JSONObject();
      if (!TextUtils.isEmpty(settings.getLanguage()))
        jObj.put("language", settings.getLanguage());
      if (!TextUtils.isEmpty(settings.getCountry()))
        jObj.put("country", settings.getCountry());
      if (!TextUtils.isEmpty(settings.getCountryName()))
        jObj.put("countryName", settings.getCountryName());
      if (!TextUtils.isEmpty(settings.getCity()))
        jObj.put("city", settings.getCity());
      if (!TextUtils.isEmpty(settings.getCityName()))
        jObj.put("cityName", settings.getCityName());
      if (!TextUtils.isEmpty(settings.getFeedStyle()))
        jObj.put("kfs", settings.getFeedStyle());
      // These four flags and the topic count below are written even when false or zero, so a
      // reader of this object always finds them.
      jObj.put("notifications", settings.getNotification());
      jObj.put("digest", settings.getDailyDigest());
      jObj.put("nightMode", settings.isNightMode());
      jObj.put("updateSettings", settings.isSettingsUpdated());
      if (!TextUtils.isEmpty(settings.getDigestFreq()))
        jObj.put("digest_freq", settings.getDigestFreq());
      if (!TextUtils.isEmpty(settings.getDeviceId()))
        jObj.put("deviceId", settings.getDeviceId());
      if (!TextUtils.isEmpty(settings.getUserId()))
        jObj.put("userId", settings.getUserId());
      jObj.put("followingTopicsCount", settings.getFollowingTopicsCount());
      if (!TextUtils.isEmpty(settings.getStateName()))
        jObj.put("stateName", settings.getStateName());
      if (!TextUtils.isEmpty(settings.getStateId()))
        jObj.put("stateId", settings.getStateId());
      // A null or empty map is left out. A non-empty map is stored as the string form of
      // JsonUtils.toJson rather than as a nested object, which is why the readers parse it again.
      if(settings.getSelectedStateIdsMap() != null && settings.getSelectedStateIdsMap().size() > 0)
        jObj.put("selectedStateIdsMap", JsonUtils.toJson(settings.getSelectedStateIdsMap()).toString());
      if(settings.getSelectedStateMap() != null && settings.getSelectedStateMap().size() > 0)
        jObj.put("selectedStateMap", JsonUtils.toJson(settings.getSelectedStateMap()).toString());
    } catch (Exception e) {
      e.printStackTrace();
      jObj = null;
    }
    return jObj;
  }

  // settings document
  //
  //  "language"                      : <string>
  //  "country"                       : <string>
  //  "countryName"                   : <string>
  //  "city"                          : <string>
  //  "cityName"                      : <string>
  //  "stateName"                     : <string>
  //  "stateId"                       : <string>
  //  "selectedStateMap"              : <String>
  //  "selectedStateIdsMap"           : <String>
  //  "kfs"                           : <string>
  //  "notifications"                 : <boolean>
  //  "digest"                        : <boolean>
  //  "nightMode"                     : <boolean>
  //  "updateSettings"                : <boolean>
  //  "digest_freq"                   : <string>
  //  "deviceId"                      : <string>
  //  "userId"                        : <string>
  //  "followingTopicsCount"          : <integer>

  public static LinkedHashMap<String, Object> toDocumentMap(Settings settings) {
    // Mirrors getJSONObject key for key but has no try/catch, so a null settings throws to the
    // caller. The LinkedHashMap keeps the keys in insertion order.
    LinkedHashMap<String, Object> docContent = new LinkedHashMap<String, Object>();
    if (!TextUtils.isEmpty(settings.getLanguage()))
      docContent.put("language", settings.getLanguage());
    if (!TextUtils.isEmpty(settings.getCountry()))
      docContent.put("country", settings.getCountry());
    if (!TextUtils.isEmpty(settings.getCountryName()))
      docContent.put("countryName", settings.getCountryName());
    if (!TextUtils.isEmpty(settings.getCity()))
      docContent.put("city", settings.getCity());
    if (!TextUtils.isEmpty(settings.getCityName()))
      docContent.put("cityName", settings.getCityName());
    if (!TextUtils.isEmpty(settings.getFeedStyle()))
      docContent.put("kfs", settings.getFeedStyle());
    docContent.put("notifications", settings.getNotification());
    docContent.put("digest", settings.getDailyDigest());
    docContent.put("nightMode", settings.isNightMode());
    docContent.put("updateSettings", settings.isSettingsUpdated());
    if (!TextUtils.isEmpty(settings.getDigestFreq()))
      docContent.put("digest_freq", settings.getDigestFreq());
    if (!TextUtils.isEmpty(settings.getDeviceId()))
      docContent.put("deviceId", settings.getDeviceId());
    if (!TextUtils.isEmpty(settings.getUserId()))
      docContent.put("userId", settings.getUserId());
    // Stored boxed as whatever type the getter returns. fromDocumentMap reads it through Number,
    // so an Integer, a Long or a Double such as 3.0 all come back as 3.
    docContent.put("followingTopicsCount", settings.getFollowingTopicsCount());
    if (!TextUtils.isEmpty(settings.getStateName()))
        docContent.put("stateName", settings.getStateName());
    if (!TextUtils.isEmpty(settings.getStateId()))
        docContent.put("stateId", settings.getStateId());
      if(settings.getSelectedStateIdsMap() != null && settings.getSelectedStateIdsMap().size() > 0)
          docContent.put("selectedStateIdsMap", JsonUtils.toJson(settings.getSelectedStateIdsMap()).toString());
      if(settings.getSelectedStateMap() != null && settings.getSelectedStateMap().size() > 0)
          docContent.put("selectedStateMap", JsonUtils.toJson(settings.getSelectedStateMap()).toString());
    return docContent;
  }

  /**
   * A key that is absent leaves the Settings default in place. A null or empty map gives a default
   * Settings plus a debug log line.
   */
  public static Settings fromDocumentMap(Map<String, Object> map) {
    Settings settings = new Settings();
    if (map != null && !map.isEmpty()) {
      // One try covers every key. A wrong type on one key, for example a Long under "language"
      // raising ClassCastException, stops the reading of all later keys, while the fields already
      // set are kept.
      try {
        if (map.containsKey("language"))
          settings.setLanguage((String) map.get("language"));
        if (map.containsKey("country"))
          settings.setCountry((String) map.get("country"));
        if (map.containsKey("countryName"))
          settings.setCountryName((String) map.get("countryName"));
        if (map.containsKey("city"))
          settings.setCity((String) map.get("city"));
        if (map.containsKey("cityName"))
          settings.setCityName((String) map.get("cityName"));
        if (map.containsKey("stateName"))
            settings.setStateName((String) map.get("stateName"));
        if (map.containsKey("stateId"))
            settings.setStateId((String) map.get("stateId"));
        if (map.containsKey("kfs"))
          settings.setFeedStyle((String) map.get("kfs"));
        if (map.containsKey("notifications"))
          settings.setNotifications((Boolean) map.get("notifications"));
        if (map.containsKey("digest"))
          settings.setDailyDigest((Boolean) map.get("digest"));
        // If the key is present with a null value, the unboxing throws NullPointerException. The
        // catch below absorbs it, and the keys after it go unread.
        if (map.containsKey("nightMode"))
          settings.isNightMode(((Boolean) map.get("nightMode")).booleanValue());
        if (map.containsKey("updateSettings"))
          settings.isSettingsUpdated(((Boolean) map.get("updateSettings")).booleanValue());
        if (map.containsKey("digest_freq"))
          settings.setDigestFreq((String) map.get("digest_freq"));
        if (map.containsKey("followingTopicsCount"))
          settings.setFollowingTopicsCount(((Number) map.get("followingTopicsCount")).intValue());
          // The state maps were written as JSON text, so they are cast to String and parsed. A
          // non-string value throws and ends the reading here.
          if (map.containsKey("selectedStateMap")) {
              Object obj = map.get("selectedStateMap");
              JSONObject json =  new JSONObject((String)obj);
              settings.setSelectedStateMap(JsonUtils.toMap(json));
          }
          if (map.containsKey("selectedStateIdsMap")) {
              Object obj = map.get("selectedStateIdsMap");
              JSONObject json =  new JSONObject((String)obj);
              settings.setSelectedStateIdsMap(JsonUtils.toMap(json));
          }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Log.d("settingsConverter", "settings getFromDocumentMap is empty or null");
    }
    return settings;
  }

  /**
   * Merges a server reply into settings in place and returns it, creating a new Settings when null
   * is passed. The reply must hold its fields under "data"; a null string or a missing or
   * JSON-null "data" returns settings unchanged. Keys that are absent or JSON null keep their
   * current values, and deviceId, userId and updateSettings are not read from the reply.
   */
  public static Settings getSettingsFromJson(String string, Settings settings) {
    try {
      if (settings == null)
        settings = new Settings();
      if (string != null) {
        JSONObject settingsJsObj = new JSONObject(string);
        if (!settingsJsObj.isNull("data")) {
          // Re-parsing the string form of "data" accepts it either as a nested object or as a JSON
          // text string.
          settingsJsObj = new JSONObject(settingsJsObj.get("data").toString());
          if (!settingsJsObj.isNull("language"))
            settings.setLanguage(settingsJsObj.get("language").toString());
          if (!settingsJsObj.isNull("country"))
            settings.setCountry(settingsJsObj.get("country").toString());
          if (!settingsJsObj.isNull("countryName"))
            settings.setCountryName(settingsJsObj.get("countryName").toString());
          if (!settingsJsObj.isNull("city"))
            settings.setCity(settingsJsObj.get("city").toString());
          if (!settingsJsObj.isNull("cityName"))
            settings.setCityName(settingsJsObj.get("cityName").toString());
          // parseBoolean gives true only for the text "true", in any case, so a value such as 1 or
          // "yes" sets false.
          if (!settingsJsObj.isNull("notifications"))
            settings.setNotifications(Boolean.parseBoolean(settingsJsObj.get("notifications").toString()));
          if (!settingsJsObj.isNull("digest"))
            settings.setDailyDigest(Boolean.parseBoolean(settingsJsObj.get("digest").toString()));
          if (!settingsJsObj.isNull("digest_freq"))
            settings.setDigestFreq(settingsJsObj.get("digest_freq").toString());
          // getInt also accepts a numeric string such as "5". A non-numeric value throws and, like
          // any failure here, stops the remaining keys while keeping those already merged.
          if (!settingsJsObj.isNull("followingTopicsCount"))
            settings.setFollowingTopicsCount(settingsJsObj.getInt("followingTopicsCount"));
          if (!settingsJsObj.isNull("stateId"))
            settings.setStateId(settingsJsObj.getString("stateId"));
          if (!settingsJsObj.isNull("stateName"))
            settings.setStateName(settingsJsObj.getString("stateName"));
          if (!settingsJsObj.isNull("nightMode"))
            settings.isNightMode(Boolean.parseBoolean(settingsJsObj.get("nightMode").toString()));
          if (!settingsJsObj.isNull("kfs"))
            settings.setFeedStyle(settingsJsObj.getString("kfs"));
          // The value may arrive as a JSON string, a Map or a nested JSONObject, and each of these
          // is turned into a Map. Any other type is ignored, which leaves the current map as it
          // was.
          if (!settingsJsObj.isNull("selectedStateMap")) {
              Object object = settingsJsObj.get("selectedStateMap");
              if(object instanceof String){
                  settings.setSelectedStateMap(JsonUtils.toMap(new JSONObject((String)object)));
              }else if(object instanceof Map){
                  settings.setSelectedStateMap((Map) object);
              }else if(object instanceof JSONObject){
                  settings.setSelectedStateMap(JsonUtils.toMap((JSONObject)object));
              }
          }
          if (!settingsJsObj.isNull("selectedStateIdsMap")) {
              Object object = settingsJsObj.get("selectedStateIdsMap");
              if(object instanceof String){
                  settings.setSelectedStateIdsMap(JsonUtils.toMap(new JSONObject((String)object)));
              }else if(object instanceof Map){
                  settings.setSelectedStateIdsMap((Map) object);
              }else if(object instanceof JSONObject){
                  settings.setSelectedStateIdsMap(JsonUtils.toMap((JSONObject)object));
              }
          }
        }
      }
    } catch (Exception e) {
      // Failures are only printed. The caller gets back settings holding whatever fields were
      // merged before the failure.
      e.printStackTrace();
    }
    return settings;
  }
}
