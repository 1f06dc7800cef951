/*
 * Converts MediaItem objects to and from compact JSON objects and ordered maps. Each accessor has
 * its own short key ("i", "w", "h", "p", "t", "l", "d", "s", "v", "m", "tt", "idc"). photoToJson
 * and photoToMap write one item and photoFromJson reads one back. The list methods apply them to
 * each element in order. The JSON writer keeps empty strings, while the map writer drops every
 * blank string, and both drop a blank "tt" or "idc".
 */
package com.pelneto.data.json;

import com.pelneto.data.MediaItem;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoJson {

	/**
	 * Never returns null: a null array gives an empty list. An element that is not a JSON object
	 * throws inside the loop and is skipped, so the result can be shorter than the input but keeps
	 * its order.
	 */
	public static List<MediaItem> photosFromJsonArray(JSONArray photoList) {
		List<MediaItem> photos = new ArrayList<MediaItem>();
		if (photoList != null && photoList.length() >= 0) {
			for (int i = 0; i < photoList.length(); i++) {
				try {
					MediaItem p = photoFromJson(photoList.getJSONObject(i));
					photos.add(p);
				} catch (Exception e) {
				}
			}
		}
		return photos;
	}

	/**
	 * A null list throws on iteration; the exception is caught and logged, and the method returns
	 * null rather than an empty array.
	 */
	public static JSONArray photosToJsonArray(List<MediaItem> photoList) {
		try {
			JSONArray items = new JSONArray();
			JSONObject jsonObj = null;
			for (MediaItem photo : photoList) {
				jsonObj = photoToJson(photo);
				items.put(jsonObj);
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * org.json removes a key when put is given null, so a null string accessor leaves its key out.
	 * "tt" and "idc" are also left out when blank, which the other string keys are not.
	 */
	public static JSONObject photoToJson(MediaItem photo) {
		try {
			JSONObject snap = new JSONObject();

			snap.put("i", photo.getUrl());
			snap.put("w", photo.getWidth());
			snap.put("h", photo.getHeight());
			snap.put("p", photo.getScaledUrl());
			snap.put("t", photo.getLargeUrl());
			snap.put("l", photo.getCaption());
			snap.put("d", photo.getCredit());
			snap.put("s", photo.getAltText());
			snap.put("v", photo.getOwner());
			snap.put("m", photo.getTypeBits());
			if (StringUtils.isNotBlank(photo.getSourceName())) {
				snap.put("tt", photo.getSourceName());
			}
			if (StringUtils.isNotBlank(photo.getCopyright())) {
				snap.put("idc", photo.getCopyright());
			}
			return snap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * isNull is true both for a missing key and for a JSON null, so either case keeps the
	 * MediaItem default. A value that getInt cannot read, such as "w": "wide", aborts the parse:
	 * the partly filled item is dropped and null is returned.
	 */
	public static MediaItem photoFromJson(JSONObject snapObj) {
		MediaItem photo = new MediaItem();
		try {
			if (!snapObj.isNull("i")) {
				photo.setUrl(snapObj.getString("i"));
			}
			if (!snapObj.isNull("w")) {
				photo.setWidth(snapObj.getInt("w"));
			}
			if (!snapObj.isNull("h")) {
				photo.setHeight(snapObj.getInt("h"));
			}
			if (!snapObj.isNull("p")) {
				photo.setScaledUrl(snapObj.getString("p"));
			}
			if (!snapObj.isNull("t")) {
				photo.setLargeUrl(snapObj.getString("t"));
			}
			if (!snapObj.isNull("l")) {
				photo.setCaption(snapObj.getString("l"));
			}
			if (!snapObj.isNull("d")) {
				photo.setCredit(snapObj.getString("d"));
			}
			if (!snapObj.isNull("s")) {
				photo.setAltText(snapObj.getString("s"));
			}
			if (!snapObj.isNull("v")) {
				photo.setOwner(snapObj.getString("v"));
			}
			if (!snapObj.isNull("m")) {
				photo.setTypeBits(snapObj.getInt("m"));
			}
			if (!snapObj.isNull("tt")) {
				photo.setSourceName(snapObj.getString("tt"));
			}
			if (!snapObj.isNull("idc")) {
				photo.setCopyright(snapObj.getString("idc"));
			}
			return photo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when ListUtils.isEmpty reports the input empty; otherwise
	 * it returns one map per item, in input order.
	 */
	public static List photosToMapList(List<MediaItem> photoList) {
		List list = new ArrayList();
		if (ListUtils.isEmpty(photoList)) {
			return null;
		}
		for (MediaItem photo : photoList) {
			list.add(photoToMap(photo));
		}
		return list;
	}

	/**
	 * The LinkedHashMap keeps keys in insertion order, from "i" through "idc". The numbers "w",
	 * "h" and "m" are always put, and each string only when it is not blank.
	 */
	public static LinkedHashMap<String, Object> photoToMap(MediaItem photo) {
		LinkedHashMap<String, Object> snap = new LinkedHashMap<String, Object>();

		if (StringUtils.isNotBlank(photo.getUrl())) {
			snap.put("i", photo.getUrl());
		}
		snap.put("w", photo.getWidth());
		snap.put("h", photo.getHeight());
		if (StringUtils.isNotBlank(photo.getScaledUrl())) {
			snap.put("p", photo.getScaledUrl());
		}
		if (StringUtils.isNotBlank(photo.getLargeUrl())) {
			snap.put("t", photo.getLargeUrl());
		}
		if (StringUtils.isNotBlank(photo.getCaption())) {
			snap.put("l", photo.getCaption());
		}
		if (StringUtils.isNotBlank(photo.getCredit())) {
			snap.put("d", photo.getCredit());
		}
		if (StringUtils.isNotBlank(photo.getAltText())) {
			snap.put("s", photo.getAltText());
		}
		if (StringUtils.isNotBlank(photo.getOwner())) {
			snap.put("v", photo.getOwner());
		}
		snap.put("m", photo.getTypeBits());
		if (StringUtils.isNotBlank(photo.getSourceName())) {
			snap.put("tt", photo.getSourceName());
		}
		if (StringUtils.isNotBlank(photo.getCopyright())) {
			snap.put("idc", photo.getCopyright());
		}
		return snap;
	}

}
