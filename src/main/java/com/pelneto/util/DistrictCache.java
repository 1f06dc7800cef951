/*
 * Reads the detected district from AppPreferences on every toJsonArray call, so a later change to
 * the preference shows up on the next call; getInstance hands out one shared, stateless instance
 * created lazily under the class lock.
 */
package com.pelneto.util;

import org.json.JSONArray;

/**
 * The district the device was located in (the "detectedDistrict" preference that the location
 * screen writes), sent with requests that ask for local topics.
 */
public class DistrictCache {

    private static final String KEY = "detectedDistrict";

    private static DistrictCache instance;

    public static synchronized DistrictCache getInstance() {
        if (instance == null) {
            instance = new DistrictCache();
        }
        return instance;
    }

    /** The known districts as a JSON array of names; empty when none was detected. */
    public JSONArray toJsonArray() {
        JSONArray districts = new JSONArray();
        String district = AppPreferences.getInstance().getString(KEY);
        // Blank or whitespace-only values count as no district, so the array then stays empty
        // instead of holding an empty name.
        if (StringUtils.isNotBlank(district)) {
            districts.put(district);
        }
        return districts;
    }
}
