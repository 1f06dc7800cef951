/*
 * Answers country questions from the raw country JSON resource, whose "data" array is parsed into
 * GeoCategories entries, through one shared instance from getInstance. The name and id arrays are
 * read on first use and cached, while getCountries reparses the resource on each call. The two
 * fallback methods pick a country or country id from the language alone, and only English keeps
 * the caller's value.
 */
package com.pelneto.model;

import android.text.TextUtils;
import android.util.Log;

import com.pelneto.R;
import com.pelneto.data.GeoCategories;
import com.pelneto.data.converters.GeoCategoriesConverter;
import com.pelneto.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryModel {// Implements singleton pattern

    private String TAG = "CountryModel";
    private static CountryModel countryModel = null;
    private String[] countryNames;
    private String[] countryValues;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each creating an object.
     */
    public static CountryModel getInstance() {
        if (countryModel == null) {
            synchronized (CountryModel.class) {
                if (countryModel == null) {
                    countryModel = new CountryModel();
                    Log.d("SINGLE_TON", "New CountryModel object created");
                }
            }
        }
        return countryModel;
    }

    /**
     * Cached after the first successful read, and a null or empty result is retried on the next
     * call. Slots of entries whose type is not "geo" stay null, so the array keeps the resource's
     * full length and lines up index for index with getSupportedCountryIds.
     */
    public String[] getSupportedCountryNames(){
        if(countryNames==null || countryNames.length==0){
            countryNames = getCountryNamesFromResources();
        }
        return countryNames;
    }

    public String[] getSupportedCountryIds(){

        if(countryValues==null || countryValues.length==0){
            countryValues = getCountryIdsFromResources();
        }

        return countryValues;
    }

    /**
     * For "en" an empty country becomes "India" and any other value is kept; for every other
     * language the result is "India" whatever was passed, e.g. ("hi", "Nepal") gives "India".
     */
    public String getSupportedCountry(String language, String country) {
        if (language.equalsIgnoreCase("en")) {
            if (TextUtils.isEmpty(country))
                country = "India";
        } else {
            country = "India";
        }
        return country;
    }

    /**
     * Same rule as getSupportedCountry with "IN" as the id: ("en", "") gives "IN", ("en", "US")
     * gives "US".
     */
    public String getSupportedCountryId(String language, String countryId) {
        if (language.equalsIgnoreCase("en")) {
            if (TextUtils.isEmpty(countryId))
                countryId = "IN";
        } else {
            countryId = "IN";
        }
        return countryId;
    }

    /**
     * The countries ("geo" entries) of the raw country resource that belong to the region: those
     * whose parent is the region or that have no parent. Empty if the resource cannot be read.
     */
    public List<GeoCategories> getCountries(String region) {
        List<GeoCategories> countries = new ArrayList<>();
        try {
            String json = ResourceUtils.getStringResource(R.raw.country);
            for (GeoCategories geo : GeoCategoriesConverter.getFromJsonArray(new JSONObject(json).getJSONArray("data"))) {
                if ("geo".equalsIgnoreCase(geo.getType())
                        && (TextUtils.isEmpty(geo.getParent()) || geo.getParent().equalsIgnoreCase(region)))
                    countries.add(geo);
            }
        } catch (Exception e) {
            // Entries matched before a parse failure stay in the list, so a partly read resource
            // gives a partial result rather than an empty one.
            e.printStackTrace();
        }
        return countries;
    }

    private String[] getCountryNamesFromResources() {
        String[] names;
        try {
            String json = ResourceUtils.getStringResource(R.raw.country);
            JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
            List<GeoCategories> geoObjs = GeoCategoriesConverter.getFromJsonArray(jsonArray);

            int geoobjssize = geoObjs.size();
            names = new String[geoobjssize];
            for (int i = 0; i < geoobjssize; i++) {
                // A null type throws here, and the catch turns that into a null array for the
                // whole call.
                if(geoObjs.get(i).getType().equalsIgnoreCase("geo")){
                    names[i] = geoObjs.get(i).getDisplayName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            names = null;
        }

        return names;
    }
    private String[] getCountryIdsFromResources() {
        String[] ids;
        try {
            String json = ResourceUtils.getStringResource(R.raw.country);
            JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
            List<GeoCategories> geoObjs = GeoCategoriesConverter.getFromJsonArray(jsonArray);

            int geoobjssize = geoObjs.size();
            ids = new String[geoobjssize];
            for (int i = 0; i < geoobjssize; i++) {
                if(geoObjs.get(i).getType().equalsIgnoreCase("geo")){
                    ids[i] = geoObjs.get(i).getVID();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ids = null;
        }
        return ids;
    }

}
