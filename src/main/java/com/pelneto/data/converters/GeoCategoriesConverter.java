/*
 * Builds GeoCategories objects from JSON. The array reader parses each element through the object
 * reader, which copies the vId, displayName, type and parent strings when they are present.
 */
package com.pelneto.data.converters;

import com.pelneto.data.GeoCategories;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoCategoriesConverter {


    public static List<GeoCategories> getFromJsonArray(JSONArray jsonArray) {
        List<GeoCategories> pelnetoCountries = new ArrayList<>();
        // A null array gives an empty list, not null.
        if (jsonArray == null || jsonArray.length() < 0) {
            return pelnetoCountries;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // An element that is not an object throws and is skipped. An element whose parse
                // fails comes back null and is still added, so the list can hold nulls.
                GeoCategories pelnetoCountry = getFromJsonObject(jsonArray.getJSONObject(i));
                //noinspection ConstantConditions
                pelnetoCountries.add(pelnetoCountry);
            } catch (Exception ignored) {
            }
        }
        return pelnetoCountries;
    }

    public static GeoCategories getFromJsonObject(JSONObject jsonObject) {
        GeoCategories pelnetoCountry = new GeoCategories();
        try {
            if (!jsonObject.isNull("vId")) {
                String vId = jsonObject.getString("vId");
                pelnetoCountry.setVID(vId);
            }
            if (!jsonObject.isNull("displayName")) {
                pelnetoCountry.setDisplayName(jsonObject.getString("displayName"));
            }

            if (!jsonObject.isNull("type")) {
                pelnetoCountry.setType(jsonObject.getString("type"));
            }

            if (!jsonObject.isNull("parent")) {
                pelnetoCountry.setParent(jsonObject.getString("parent"));
            }
        } catch (Exception e) {
            // On any read failure the whole object is discarded and null is returned, not a
            // partial one.
            pelnetoCountry = null;
            e.printStackTrace();
        }
        return pelnetoCountry;
    }

}
