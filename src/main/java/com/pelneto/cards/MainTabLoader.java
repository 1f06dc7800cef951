/*
 * Builds tab tracking entries from the raw resource named main_tabs, choosing the array stored
 * under a given country code. loadMainTabs returns null if the resource cannot be read or the
 * country key is missing. parseTabs drops failing entries one at a time, so a single malformed tab
 * does not discard the others.
 */
package com.pelneto.cards;

import android.content.Context;

import com.pelneto.data.Settings;
import com.pelneto.data.TrackingParams;
import com.pelneto.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabLoader {

    public static List<TrackingParams> loadMainTabs(Context context, String countryCode) {
        // The raw resource is found by name at runtime.
        int mainTabsId = ResourceUtils.getResourceId(context, "main_tabs", "raw");

        List<TrackingParams> trackingParams = null;
        try {
            // Expected layout is {"main_tabs":{"<countryCode>":[...]}}.
            JSONObject tabs = new JSONObject(ResourceUtils.readRawText(context, mainTabsId)).getJSONObject("main_tabs");
            trackingParams = parseTabs(context, tabs.getJSONArray(countryCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackingParams;
    }

    public static List<TrackingParams> parseTabs(Context context, JSONArray tabs) {
        List<TrackingParams> trackingParams = new ArrayList<>();

        if (tabs == null || tabs.length() < 0) {
            return trackingParams;
        }

        // Output follows array order; entries where parseTab returns null or throws are silently
        // left out.
        for (int i = 0; i < tabs.length(); i++) {
            try {
                TrackingParams params = parseTab(context, tabs.getJSONObject(i));
                if (params != null) {
                    trackingParams.add(params);
                }
            } catch (Exception exception) {

            }
        }

        return trackingParams;
    }

    /**
     * Maps id to sourceKey, pageType to pageName, topicId to sourceName and tabPosition to
     * sequence; optional fields stay unset when absent or JSON null.
     */
    public static TrackingParams parseTab(Context context, JSONObject tabJSON) {

        Settings settings = SettingsModel.getInstance().getSettings();
        String countryCode = settings.getCountryCode();
        String countryName = settings.getCountryName();

        try {
            // tabs without an ID are skipped
            if (tabJSON.isNull("id")) {
                return null;
            }

            String id = tabJSON.getString("id");
            TrackingParams params = new TrackingParams();
            params.setSourceKey(id);

            if (!tabJSON.isNull("pageType")) {
                params.setPageName(tabJSON.getString("pageType"));
            }

            if (!tabJSON.isNull("topicId")) {
                params.setSourceName(tabJSON.getString("topicId"));
            }

            if (!tabJSON.isNull("tabPosition")) {
                // The value is read as a string and then parsed, so both "3" and 3 give 3; a
                // non-numeric value throws, the catch returns null, and the tab is skipped.
                params.setSequence(Integer.parseInt(tabJSON.getString("tabPosition")));
            }

            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
