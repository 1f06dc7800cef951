/*
 * Converts update notices between a server JSONObject, a stored map and UpdateInfo. The server
 * form carries the force flag under "fU", while the stored map uses "fu" plus an "lct" check time
 * that getFromJsonObject stamps with the current clock.
 */
package com.pelneto.data.converters;

import android.text.TextUtils;

import com.pelneto.data.UpdateInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateInfoConverter {

  /**
   * Both "ttl" and "dsc" are required, or the result is null. A null jsonObj or a failed read is
   * caught and also gives null, while a missing "fU" leaves the force flag at its default.
   */
  public static UpdateInfo getFromJsonObject(JSONObject jsonObj) {
    UpdateInfo info = null;
    try {
      if (jsonObj.isNull("ttl") || jsonObj.isNull("dsc")) {
        return info;
      }
      info = new UpdateInfo();
      String title = jsonObj.getString("ttl");
      info.setTitle(title);
      String dsc = jsonObj.getString("dsc");
      info.setDescription(dsc);
      if (!jsonObj.isNull("fU")) {
        boolean fU = jsonObj.getBoolean("fU");
        info.setForceUpdate(fU);
      }
      info.setLastCheckedTimestamp(System.currentTimeMillis());
    } catch (Exception e) {
      e.printStackTrace();
      info = null;
    }
    return info;
  }

  public static Map<String, Object> toMap(UpdateInfo updateInfo) {
    Map<String, Object> map = new HashMap<String, Object>();
    if (updateInfo != null) {
      // A check time of zero counts as unset and is left out. Title and description are written
      // only when non-empty, and the force flag always.
      if (updateInfo.getLastCheckedTimestamp() != 0)
        map.put("lct", updateInfo.getLastCheckedTimestamp());
      if (!TextUtils.isEmpty(updateInfo.getTitle()))
        map.put("ttl", updateInfo.getTitle());
      if (!TextUtils.isEmpty(updateInfo.getDescription()))
        map.put("dsc", updateInfo.getDescription());
      map.put("fu", updateInfo.getForceUpdate());
    }
    return map;
  }

  /**
   * A null or empty map gives null. Nothing is caught here, so an "lct" stored as anything other
   * than a Long, such as an Integer, throws ClassCastException.
   */
  public static UpdateInfo getFromMap(Map<String, Object> map) {
    UpdateInfo updateInfo = null;
    if (map != null && !map.isEmpty()) {
      updateInfo = new UpdateInfo();
      if (map.containsKey("lct"))
        updateInfo.setLastCheckedTimestamp((Long) map.get("lct"));
      if (map.containsKey("ttl"))
        updateInfo.setTitle(map.get("ttl").toString());
      if (map.containsKey("dsc"))
        updateInfo.setDescription(map.get("dsc").toString());
      if (map.containsKey("fu"))
        updateInfo.setForceUpdate((Boolean) map.get("fu"));
    }
    return updateInfo;
  }
}
