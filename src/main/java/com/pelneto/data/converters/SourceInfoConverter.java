/*
 * Moves a PelnetoSource, with its three fields name, id and image URL, into an ordered document
 * map or a JSONObject, and builds one back from either form. All four methods use the same keys,
 * with the image URL under "imgUrl".
 */
package com.pelneto.data.converters;

import android.text.TextUtils;

import com.pelneto.data.PelnetoSource;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SourceInfoConverter {

  /**
   * Empty or null fields are left out of the map. Nothing is caught here, so a null sourceInfo
   * throws NullPointerException.
   */
  public static LinkedHashMap<String, Object> toDocumentMap(PelnetoSource sourceInfo) {
    LinkedHashMap<String, Object> docContent = new LinkedHashMap<String, Object>();
    if (!TextUtils.isEmpty(sourceInfo.getSourceName()))
      docContent.put("sourceName", sourceInfo.getSourceName());
    if (!TextUtils.isEmpty(sourceInfo.getSourceId()))
      docContent.put("sourceId", sourceInfo.getSourceId());
    if (!TextUtils.isEmpty(sourceInfo.getImageUrl()))
      docContent.put("imgUrl", sourceInfo.getImageUrl());
    return docContent;
  }

  /**
   * A missing or JSON-null key leaves that field unset; a null argument is caught and gives an
   * empty PelnetoSource.
   */
  public static PelnetoSource getFromJsonObject(JSONObject sourceInfoJson) {
    PelnetoSource sourceInfo = new PelnetoSource();
    try {
      if (!sourceInfoJson.isNull("sourceId"))
        sourceInfo.setSourceId(sourceInfoJson.getString("sourceId"));
      if (!sourceInfoJson.isNull("sourceName"))
        sourceInfo.setSourceName(sourceInfoJson.getString("sourceName"));
      if (!sourceInfoJson.isNull("imgUrl"))
        sourceInfo.setImageUrl(sourceInfoJson.getString("imgUrl"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sourceInfo;
  }

  /**
   * Walks every entry and copies only the three known keys, ignoring the rest. A null map, or a
   * non-String value under a known key, throws to the caller.
   */
  public static PelnetoSource getFromMap(LinkedHashMap<String, Object> postMap) {
    PelnetoSource sourceInfo = new PelnetoSource();
    Set<Map.Entry<String, Object>> hashSet = postMap.entrySet();
    Iterator<Map.Entry<String, Object>> i = hashSet.iterator();
    while (i.hasNext()) {
      Map.Entry<String, Object> me = i.next();
      if (me.getKey().toString().equals("sourceId"))
        sourceInfo.setSourceId((String) me.getValue());
      if (me.getKey().toString().equals("sourceName"))
        sourceInfo.setSourceName((String) me.getValue());
      if (me.getKey().toString().equals("imgUrl"))
        sourceInfo.setImageUrl((String) me.getValue());
    }
    return sourceInfo;
  }

  public static JSONObject toJsonObject(PelnetoSource sourceInfo) {
    JSONObject jObj = null;
    if (sourceInfo == null)
      return jObj;
    try {
      jObj = new JSONObject();
      jObj.put("sourceName", sourceInfo.getSourceName());
      jObj.put("sourceId", sourceInfo.getSourceId());
      jObj.put("imgUrl", sourceInfo.getImageUrl());
    } catch (Exception e) {
      e.printStackTrace();
      jObj = null;
    }
    return jObj;
  }
}
