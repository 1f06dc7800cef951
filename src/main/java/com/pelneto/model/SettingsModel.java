/*
 * Holds the app's current Settings in memory as a lazily created singleton, falling back to the
 * CouchBase cache and then to a default Settings when nothing is loaded. updateSettings stores the
 * new object in memory and saves it to the cache. It then tells every registered SettingsListener
 * what changed, by comparing against a clone of the previous settings, and finally POSTs the
 * values as query parameters to the settings update endpoint. Reads go through getSettings, which
 * also migrates settings stored under an older device- or user-based key on first load. The
 * remaining methods build radio-button ListItem lists for the settings screens, each marking the
 * entry that matches the current settings.
 */
package com.pelneto.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.ListItem;
import com.pelneto.data.Settings;
import com.pelneto.data.PelnetoUser;
import com.pelneto.data.converters.SettingsConverter;
import com.pelneto.data.converters.PelnetoUserConverter;
import com.pelneto.downloader.AsyncResponse;
import com.pelneto.downloader.listeners.ResponseListener;
import com.pelneto.listeners.SettingsListener;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.MyPreferences;
import com.pelneto.utils.Properties;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingsModel {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static SettingsModel settingsModel;
    
    /**
     * In-memory settings; null until set by updateSettingsToLocal or filled from the cache by
     * getSettings.
     */
    Settings settings;
    
    /**
     * Registered change listeners, notified in the order they were added.
     */
    ArrayList<SettingsListener> settingsListeners = new ArrayList<SettingsListener>();

    public static SettingsModel getInstance() {
        if (settingsModel == null) {
            settingsModel = new SettingsModel();
            Log.d("SINGLE_TON", "New SettingsModel object created");
        }
        return settingsModel;
    }

    /**
     * Builds the key used by the older storage layout: "default_settings-<deviceId>" by default,
     * or "user_settings-<userId>" when the logged-in flag is set and a user id can be read from
     * the stored profile; for user id u42 the key is user_settings-u42.
     */
    public static String getOldKey() {
        String key = "default_settings" + "-" + Utils.getDeviceId(Application.getContext());


        if (Application.getPreferences().getBooleanPreference(Properties.LOGGEDIN)) {
            if (!TextUtils.isEmpty(getUserId())) {
                key = "user_settings" + "-" + getUserId();
            }
        }
        return key;
    }

    /**
     * Parses the stored profile JSON with PelnetoUserConverter and returns its uId; the result is
     * null when no profile is stored or when parsing throws.
     */
    public static String getUserId() {
        String userId = null;
        MyPreferences preferences = Application.getPreferences();
        String json = preferences.getSharedPreference(Properties.PROFILEJSON);
        if(!TextUtils.isEmpty(json)) {
            try{
                JSONObject jsonObject = new JSONObject(json);
                PelnetoUser user = PelnetoUserConverter.getFromJsonObject(jsonObject);
                userId = user.getuId();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return userId;
    }
    
    public MyPreferences getPreferences() {
        return Application.getPreferences();
    }


    public Context getAppContext() {
        return Application.getContext();
    }
    
    /**
     * There is no duplicate check, so a listener added twice receives every callback twice.
     */
    public void addListener(SettingsListener listener) {
        settingsListeners.add(listener);
    }
    
    /**
     * City, state and feed-style flags are read from a clone of newSettings but cleared on
     * newSettings itself. Reading from the clone keeps each flag visible to every listener in the
     * loop, and clearing the original stops it from firing again on the next update. Country,
     * language and night mode are derived by comparing oldSettings with the clone instead of from
     * stored flags.
     */
    private void notifyListeners(Settings oldSettings, Settings newSettings) {
        Log.d("SETTINGSMODEL", "Updating listeners :: " + settingsListeners.size());
        Settings settingsCopy = (Settings) newSettings.clone();
        for (SettingsListener listener : settingsListeners) {
            listener.onSettingsUpdated();
            boolean cityChanged = settingsCopy.isCityChanged();
            if (cityChanged) {
                listener.onCityChanged(cityChanged);
                newSettings.isCityChanged(false);
            }

            boolean countryChanged = isCountryUpdated(oldSettings, settingsCopy);
            if (countryChanged) {
                listener.onCountryChanged(countryChanged);
            }

            boolean languageChanged = isLanguageUpdated(oldSettings, settingsCopy);
            if (languageChanged) {
                // Language resources are refreshed inside the loop, before each listener's
                // onLanguageChanged, so every notified listener runs after the refresh.
                Application.updateLanguageResource();
                listener.onLanguageChanged(languageChanged);
            }

            boolean stateChanged = settingsCopy.isStateChanged();
            if (stateChanged) {
                listener.onStateChanged(stateChanged);
                newSettings.isStateChanged(false);
            }

            boolean feedStyleChanged = settingsCopy.isFeedStyleChanged();
            if (feedStyleChanged) {
                listener.onFeedStyleChanged(feedStyleChanged);
                newSettings.isFeedStyleChanged(false);
            }

            boolean nightModeChanged = isNightModeUpdated(oldSettings, settingsCopy);
            if (nightModeChanged) {
                listener.onNightModeChanged(nightModeChanged);
            }
        }
    }
    
    /**
     * Updates settings on the local, cache and the server.
     * <p/>
     * 1. Local object is also stored in the memory.
     * 2. It is saved in the cache.
     * 3. Call server api to store settings on server
     *
     * @param settings
     */
    public void updateSettings(Settings settings) {
        // Old settings is used to check with new setting
        // to implement particular action while setting changed
        Settings oldSettings = null;
        // Get copy of old settings if new settings is not null
        if (settings != null) {
            // The previous settings are cloned before the in-memory copy is replaced, so listeners
            // can compare old against new; a default is used when none is cached yet, and a null
            // argument leaves oldSettings null.
            oldSettings = (Settings) getSettings().clone();
        }
        // Order matters: the in-memory copy is replaced first so that getUpdateSettingsUrl,
        // reached through updateSettingsToServer and getSettings, sends the new values.
        updateSettingsToLocal(settings);
        updateSettingsToCache(settings);
        // Listeners are notified before the server request is issued; oldSettings is null here
        // when settings is null.
        notifyListeners(oldSettings, settings);
        updateSettingsToServer();
    }
    
    /**
     * Replaces the in-memory settings and clears their updated flag; settings must be non-null
     * because the flag is set on it directly.
     */
    public void updateSettingsToLocal(Settings settings) {
        this.settings = settings;
        this.settings.isSettingsUpdated(false);
    }
    
    /**
     * Save failures are only printed, so after an error the in-memory copy and the cache can
     * differ.
     */
    public void updateSettingsToCache(Settings settings) {
        try {
            CouchBaseManager.getInstance().save(settings);
            Log.d("SETTINGSMODEL", "updated settings to cache");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends a POST to the URL from getUpdateSettingsUrl through AsyncResponse; the response is
     * only logged, together with the key of whatever settings are in memory when it arrives.
     */
    private void updateSettingsToServer() {
        String updateSettingsUrl = getUpdateSettingsUrl();
        AsyncResponse asyncResponse = new AsyncResponse(new ResponseListener() {
            @Override
            public void onResponseReceived(PelnetoResponse pelnetoResponse) {
                Log.d("SETTINGSMODEL", "updateSettingsToServer :: " + settings.getKey() +
                        " Response code :: " + pelnetoResponse.getResponseCode());
            }
        });
        asyncResponse.execute(updateSettingsUrl, "POST");
    }
    
    /**
     * Returns the in-memory settings, otherwise loads them from the cache and keeps them in
     * memory. If the cache has none, a fresh Settings is returned on each call without being
     * stored, so changes made to it are lost unless it is passed to updateSettings.
     */
    public Settings getSettings() {
        if (settings != null) {
            return settings;
        } else {
            Log.d("SETTINGSMODEL", "No Local settings");
            Log.d("SETTINGSMODEL", "Getting settings from cache");
            settings = getSettingsFromCache();
            if (settings != null) {
                return settings;
            } else {
                Log.d("SETTINGSMODEL", "No Cache settings");
                return new Settings();
            }
        }
    }
    
    /**
     * Settings found under the old key are preferred and saved back through CouchBaseManager;
     * getOldSettingsFromCache removes the old entry. Otherwise the document stored under the key
     * of a default Settings is read and its property map converted.
     */
    public Settings getSettingsFromCache() {
        Settings os = getOldSettingsFromCache();
        if(os != null)
            CouchBaseManager.getInstance().save(os);
        else{
            Map<String, Object> propMap = CouchBaseManager.getInstance().get(new Settings().getKey());
            Log.d("Settings From cache", "" + propMap);
        
            os = SettingsConverter.fromDocumentMap(propMap);
        }
        return os;
    }
    
    public String getUpdateSettingsUrl() {
        MyPreferences preferences = getPreferences();
        String host = preferences.getSharedPreference(Properties.HOSTNAME);
        String schema = preferences.getSharedPreference(Properties.SCHEMA);
        Settings settings = getSettings();
        String url = null;
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(schema).authority(host);
            builder.appendPath("settings").appendPath("update");
            builder.appendQueryParameter("deviceType", "android");
            builder.appendQueryParameter("deviceId", Utils.getDeviceId(getAppContext()));
            builder.appendQueryParameter("deviceToken", preferences.getSharedPreference("regId"));
            builder.appendQueryParameter("edition", settings.getCountry());
            builder.appendQueryParameter("language", settings.getLanguage());
            builder.appendQueryParameter("enable-digest", "" + settings.getDailyDigest());
            builder.appendQueryParameter("enable-notifications", "" + settings.getNotification());
            // State is sent only when non-empty; the city is sent twice, as both city and
            // locality, for example city=Pune&locality=Pune.
            if (!TextUtils.isEmpty(settings.getStateId())) {
                builder.appendQueryParameter("state", settings.getStateId());
            }
            if (!TextUtils.isEmpty(settings.getCity())) {
                builder.appendQueryParameter("city", settings.getCity());
                builder.appendQueryParameter("locality", settings.getCity());
            }
            url = builder.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * @return true if country is updated in new settings else false
     */
    public boolean isCountryUpdated(Settings oldSettings, Settings newSettings) {
        // Compares country codes ignoring case: "IN" against "in" gives false, "" against "IN"
        // gives true because exactly one side is empty, and two empty or null values give false.
        boolean matched = false;
        boolean oldSettingsNotEmpty = !TextUtils.isEmpty(oldSettings.getCountry());
        boolean newSettingsNotEmpty = !TextUtils.isEmpty(newSettings.getCountry());

        if (oldSettingsNotEmpty && newSettingsNotEmpty) {
            matched = oldSettings.getCountry().equalsIgnoreCase(newSettings.getCountry());
            matched = !matched;
        } else if ((oldSettingsNotEmpty && !newSettingsNotEmpty) || (!oldSettingsNotEmpty && newSettingsNotEmpty)) {
            matched = true;
        }
        return matched;
    }
    
    /**
     * Country ids and names are parallel arrays from CountryModel; the loop runs over the names,
     * so the ids array must be at least as long. An item is checked when its id matches the
     * current country ignoring case.
     */
    public List<ListItem> getCountryListItems() {
        Settings settings = getSettings();
        String[] countryIds = CountryModel.getInstance().getSupportedCountryIds();
        String[] countryNames = CountryModel.getInstance().getSupportedCountryNames();
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < countryNames.length; i++) {
            ListItem item = new ListItem();
            item.setDisplayText(countryNames[i]);
            item.setDisplayTextId(countryIds[i]);
            item.setLang(settings.getLanguage());
            item.hasRadioButton(true);
            if (countryIds[i].equalsIgnoreCase(settings.getCountry())) {
                item.isChecked(true);
            }
            items.add(item);
        }
        return items;
    }
    
    /**
     * Unlike the other lists, each item's lang is set to that item's own language value rather
     * than the current language.
     */
    public List<ListItem> getLanguageListItems() {
        Settings settings = getSettings();
        String[] lang_Keys = LanguageModel.getInstance().getSupportedLanguages();
        String[] lang_Values = LanguageModel.getInstance().getSupportedLanguagesValues();
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < lang_Keys.length; i++) {
            ListItem item = new ListItem();
            item.setDisplayText(lang_Keys[i]);
            item.setDisplayTextId(lang_Values[i]);
            item.setLang(lang_Values[i]);
            item.hasRadioButton(true);
            if (lang_Values[i].equalsIgnoreCase(settings.getLanguage())) {
                item.isChecked(true);
            }
            items.add(item);
        }
        return items;
    }
    
    /**
     * State names and ids come from LanguageModel for the current language and are paired by
     * index; the current state id selects the checked item.
     */
    public List<ListItem> getStateListItems() {
        Settings settings = getSettings();
        List<String> statesList = LanguageModel.getInstance().getSupportedStates(settings.getLanguage());
        List<String> stateIdsList = LanguageModel.getInstance().getSupportedStateIds(settings.getLanguage());
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < statesList.size(); i++) {
            ListItem item = new ListItem();
            item.setDisplayText(statesList.get(i));
            item.setDisplayTextId(stateIdsList.get(i));
            item.setLang(settings.getLanguage());
            item.hasRadioButton(true);
            if (stateIdsList.get(i).equalsIgnoreCase(settings.getStateId())) {
                item.isChecked(true);
            }
            items.add(item);
        }
        return items;
    }
    
    /**
     * Offers two feed styles with localised labels and the fixed ids "card" and "list"; the item
     * whose id matches getFeedStyle ignoring case is checked, and none is checked if the stored
     * style matches neither.
     */
    public List<ListItem> getFeedStyleListItems() {
        Settings settings = getSettings();
        List<String> feedStyleList = new ArrayList<>();
        feedStyleList.add(Application.getContext().getString(R.string.settings_feedstyle_card));
        feedStyleList.add(Application.getContext().getString(R.string.settings_feedstyle_list));

        List<String> feedStyleIdsList = new ArrayList<>();
        feedStyleIdsList.add("card");
        feedStyleIdsList.add("list");

        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < feedStyleList.size(); i++) {
            ListItem item = new ListItem();
            item.setDisplayText(feedStyleList.get(i));
            item.setDisplayTextId(feedStyleIdsList.get(i));
            item.setLang(settings.getLanguage());
            
            item.hasRadioButton(true);
            if (feedStyleIdsList.get(i).equalsIgnoreCase(settings.getFeedStyle())) {
                item.isChecked(true);
            }
            items.add(item);
        }
        return items;
    }
    
    /**
     * Any difference in the night-mode flag counts as a change.
     */
    public boolean isNightModeUpdated(Settings oldSettings, Settings newSettings) {
        
        return (oldSettings.isNightMode() != newSettings.isNightMode());
    }
    
    /**
     * @return true if language is updated in new settings else false
     */
    public boolean isLanguageUpdated(Settings oldSettings, Settings newSettings) {
        // Same rule as isCountryUpdated applied to the language: "en" against "EN" gives false, ""
        // against "hi" gives true, both empty gives false.
        boolean matched = false;
        boolean oldSettingsNotEmpty = !TextUtils.isEmpty(oldSettings.getLanguage());
        boolean newSettingsNotEmpty = !TextUtils.isEmpty(newSettings.getLanguage());
        
        if (oldSettingsNotEmpty && newSettingsNotEmpty) {
            matched = oldSettings.getLanguage().equalsIgnoreCase(newSettings.getLanguage());
            matched = !matched;
        } else if ((oldSettingsNotEmpty && !newSettingsNotEmpty) || (!oldSettingsNotEmpty && newSettingsNotEmpty)) {
            matched = true;
        }
        return matched;
    }
    
    /**
     * Returns the raw JSON content CouchBase holds for the given document id.
     */
    public String getOldCachedData(String id) {
    	String jsonContent = CouchBaseManager.getInstance().getJsonContent(id);
    	return jsonContent;
    }

    /**
     * Reads the settings JSON stored under getOldKey, then deletes that entry whether or not
     * anything was found, so the old copy is read at most once. Non-empty JSON is passed to
     * SettingsConverter along with the current in-memory settings, which may still be null;
     * otherwise null is returned.
     */
    public Settings getOldSettingsFromCache() {
    	String settingsJson = getOldCachedData(getOldKey());
        Settings os = null;
        CouchBaseManager.getInstance().delete(getOldKey());
        if(!TextUtils.isEmpty(settingsJson)) {
            System.out.println("getting old Settings json from cache :: " + settingsJson);
            os = SettingsConverter.getSettingsFromJson(settingsJson, settings);
        }
        return os;
    }

}
