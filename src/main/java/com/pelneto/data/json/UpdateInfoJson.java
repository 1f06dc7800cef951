/*
 * Parses an update notice from JSON into UpdateInfo and flattens part of it into a Map. A notice
 * without both a title and a description is treated as absent and parses to null.
 */
package com.pelneto.data.json;

import android.text.TextUtils;

import com.pelneto.data.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateInfoJson {

	public static UpdateInfo parseUpdateInfo(JSONObject json) {

		try {
			if (json.isNull("ttl") || json.isNull("dsc"))
				return null;

			UpdateInfo updateInfo = new UpdateInfo();
			updateInfo.setTitle(json.getString("ttl"));
			updateInfo.setDescription(json.getString("dsc"));

			if (!json.isNull("fu")) {
				updateInfo.setForceUpdate(json.getBoolean("fu"));
			}
			if (!json.isNull("uV")) {
				updateInfo.setUpdateVersion(json.getString("uV"));
			}
			if (!json.isNull("uT")) {
				updateInfo.setUpdateType(json.getString("uT"));
			}
			// Download links are stored only when the array is non-empty, so an empty array leaves
			// the field untouched.
			if (!json.isNull("aDL")) {
				JSONArray items = json.getJSONArray("aDL");
				if (items != null & items.length() > 0) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < items.length(); i++) {
						list.add(items.getString(i));
					}
					updateInfo.setDownloadLinks(list);
				}
			}
			if (!json.isNull("aH")) {
				updateInfo.setApkHash(json.getString("aH"));
			}

			// Stamped with the local parse time, not a value from the JSON.
			updateInfo.setLastCheckTime(System.currentTimeMillis());

			return updateInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null entity gives an empty map. "lct" is left out when it is 0, and an empty title or
	 * description is left out, while "fu" is always present.
	 */
	public static Map<String, Object> toMap(UpdateInfo entity) {

		Map<String, Object> map = new HashMap<String, Object>();
		if (entity == null)
			return map;
		if (entity.getLastCheckTime() != 0)
			map.put("lct", entity.getLastCheckTime());
		if (!TextUtils.isEmpty(entity.getTitle()))
			map.put("ttl", entity.getTitle());
		if (!TextUtils.isEmpty(entity.getDescription()))
			map.put("dsc", entity.getDescription());
		map.put("fu", entity.isForceUpdate());
		return map;
	}
}
