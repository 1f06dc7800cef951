/*
 * Keeps the app's current Settings in memory in one process-wide instance, created by init and
 * read through getInstance. getSettings fills lazily from memory, then preferences JSON, then the
 * Couchbase store, and saveSettings writes the same object back to all three. applySettings saves,
 * tells registered listeners about each set change flag, clears those flags and saves again, then
 * posts device settings to the server. The get*Options methods turn the settings and language data
 * into MediaInfo lists for pickers, marking the current choice visible.
 */
package com.pelneto.cards;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.CardStyle;
import com.pelneto.data.DisplayMode;
import com.pelneto.data.Language;
import com.pelneto.data.MediaInfo;
import com.pelneto.data.Settings;
import com.pelneto.data.json.SettingsConverter2;
import com.pelneto.language.LanguageCategory;
import com.pelneto.language.LanguageInfo;
import com.pelneto.language.LanguageInfoModel;
import com.pelneto.listeners.SettingsListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.SuggestionsTask;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsModel {

    /**
     * Stays null until init runs; getInstance returns it as is.
     */
    private static SettingsModel instance;
    Settings settings;
    Context context;

    public String networkPreference = "off";
    /**
     * Listeners added by addListener; each is called in list order by notifyListeners.
     */
    ArrayList<SettingsListener> listeners = new ArrayList<>();
    /**
     * Callbacks added by addCallback; refreshAll calls onRefresh on each in the order they were
     * added.
     */
    List<AccountActions.ProgressCallback> callbacks = new ArrayList<>();


    public SettingsModel(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: only the first call builds the instance, and the context of any
     * later call is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (SettingsModel.class) {
                if (instance == null) {
                    instance = new SettingsModel(context);
                    Log.d("SINGLE_TON", "New SettingsModel object created");
                }
            }
        }
    }

    public static SettingsModel getInstance() {
        return instance;
    }

    public void removeListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Store failures are printed and swallowed, so a failed cache write does not throw out of
     * saveSettings, which calls this last.
     */
    public void saveToCache(Settings settings) {
        try {
            CouchbaseStore.getInstance().save(settings);
            Log.d("SETTINGSMODEL", "updated settings to cache");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's object itself as the in-memory settings and changes it too: the
     * list-changed flag is reset and lastUpdated is set to the current time in milliseconds.
     */
    public void setLocalSettings(Settings settings) {
        this.settings = settings;
        this.settings.setListChanged(false);
        this.settings.setLastUpdated(System.currentTimeMillis());
    }

    public void saveToPrefs(Settings settings) {
        // Stored as a JSON string under the settings' own key, which is the key getPrefsSettings
        // later reads.
        getPrefs().putString(settings.getKey(), SettingsConverter2.toJson(settings).toString());
    }

    public AppPreferences getPrefs() {
        return AppPreferences.getInstance();
    }

    /**
     * Reads the settings field directly, so it needs that field filled first; getSettings leaves
     * it null when neither memory nor cache has settings.
     */
    public List<MediaInfo> getLocationOptionsWithNone() {
        List<LanguageInfo> list = LanguageInfoModel.getInstance().getLanguages();
        List<MediaInfo> mediaInfos = new ArrayList<>();

        LanguageInfo languageInfo = new LanguageInfo();
        languageInfo.setName("None");
        languageInfo.setId("none");
        // The "None" entry is inserted at index 0 of the list returned by getLanguages, so it
        // becomes the first option.
        list.add(0, languageInfo);

        for (LanguageInfo item : list) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setUrl(item.getName());
            mediaInfo.setType(item.getId());
            mediaInfo.setCaption(item.getId());
            mediaInfo.setEnabled(true);
            // Only the entry whose id matches getStateNameOrNone, ignoring case, is marked
            // visible.
            if (item.getId().equalsIgnoreCase(settings.getStateNameOrNone())) {
                mediaInfo.setVisible(true);
            }
            mediaInfos.add(mediaInfo);
        }
        return mediaInfos;
    }

    public Settings getSettings() {
        if (settings != null) {
            return settings;
        }
        Log.d("SETTINGSMODEL", "No Local settings");
        Log.d("SETTINGSMODEL", "Getting settings from cache");
        // A cached result is kept in the field, so later calls return it without reading the cache
        // again.
        settings = getCachedSettings();
        if (settings != null) {
            return settings;
        }
        Log.d("SETTINGSMODEL", "No Cache settings");

        // This fallback is not stored in the field, so each call in this state returns a new,
        // separate Settings.
        return new Settings();
    }

    public Settings getCachedSettings() {
        try {
            // Preferences win over the Couchbase store; a parse exception here is printed and the
            // store is tried next.
            Settings s = getPrefsSettings();
            if (s != null) {
                return s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A blank Settings is built only to get the key under which both layers store the
        // settings.
        Settings settings = new Settings();
        String key = settings.getKey();
        Map<String, Object> settingsInfoMap = CouchbaseStore.getInstance().get(key);
        settings = SettingsConverter2.fromMap(settingsInfoMap);
        return settings;
    }

    public Settings getPrefsSettings() {
        Settings settings = new Settings();
        String key = settings.getKey();
        String json = AppPreferences.getInstance()
                .getString(key);
        // TextUtils.isEmpty is true for both null and "", so a missing entry returns null and the
        // caller falls back to the store.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return SettingsConverter2.fromJson(json, null);
    }

    /**
     * Builds a url with the path api/v3/settings/update on the common base from AppUtils. For
     * example, with auto refresh on it carries enable-notifications=true. "city" is added only
     * when the locale is non-empty. Any exception while building returns null.
     */
    public String buildUpdateUrl() {
        AppPreferences prefs = getPrefs();
        Settings settings = getSettings();

        try {
            Uri.Builder builder = AppUtils.newCommonUriBuilder();
            builder.appendPath("api")
                    .appendPath("v3");
            builder.appendPath("settings")
                    .appendPath("update");
            builder.appendQueryParameter("deviceType", "android");
            builder.appendQueryParameter("deviceId", AppUtils.getDeviceId());
            // The device token is read from the "fregId" preference.
            builder.appendQueryParameter("deviceToken", prefs.getString("fregId"));

            builder.appendQueryParameter("appVersion", "17.3");
            builder.appendQueryParameter("enable-notifications", String.valueOf(settings.isAutoRefresh()));
            builder.appendQueryParameter("tzg", DeviceInfo.getInstance().getTimeZone(context));

            if (!TextUtils.isEmpty(settings.getLocale())) {
                builder.appendQueryParameter("city", settings.getLocale());
            }

            return builder.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void refreshAll() {
        for (AccountActions.ProgressCallback callback : callbacks) {
            callback.onRefresh();
        }
    }

    public void sendSettingsToServer() {
        // The url can be null when buildUpdateUrl failed; it is passed to the task unchanged.
        String url = buildUpdateUrl();
        SuggestionsTask updateSettings = new SuggestionsTask(new AccountActions.ResponseCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // A null response is ignored; otherwise only the status code is logged.
                if (response == null) {
                    return;
                }
                Log.d("SETTINGSMODEL", "updateSettingsToServer :: Response code :: " + response.getStatusCode());
            }
        });

        // The task runs on the shared pool with the url and "POST" as its two parameters.
        updateSettings.executeOnExecutor(RequestExecutor.defaultPool, url, "POST");
    }

    /**
     * Reports each set change flag to every listener, then clears it and saves the result. The
     * clone is needed because flags are cleared on s inside the loop: checks read the copy, so the
     * second listener still sees a flag the first pass cleared. Each listener gets
     * onSettingsUpdated, then one callback per set flag, for example autoplay calls
     * onLanguageChanged. With no listeners, no flag is cleared and s is saved with its flags still
     * set.
     */
    private void notifyListeners(Settings s) {
        Log.d("SETTINGSMODEL", "Updating listeners :: " + listeners.size());
        Settings copy = (Settings) s.clone();
        for (SettingsListener listener : listeners) {
            listener.onSettingsUpdated();

            if (copy.isSubscribed()) {
                listener.onCityChanged(copy.isSubscribed());
                s.setSubscribed(false);
            }
            if (copy.isOfflineReading()) {
                listener.onCountryChanged(copy.isOfflineReading());
                s.setOfflineReading(false);
            }
            if (copy.isAutoplay()) {
                // Application.updateConfig runs once for each listener while autoplay is set.
                Application.updateConfig(context);
                listener.onLanguageChanged(copy.isAutoplay());
                s.setAutoplay(false);
            }
            if (copy.isAutoLocation()) {
                listener.onStateChanged(copy.isAutoLocation());
                s.setAutoLocation(false);
            }
            if (copy.isLocationShared()) {
                listener.onFeedStyleChanged(copy.isLocationShared());
                s.setLocationShared(false);
            }
            if (copy.isFlickMode()) {
                listener.onNightModeChanged(copy.isFlickMode());
                s.setFlickMode(false);
            }
        }
        // Persists the cleared flags so they are not reported again.
        saveSettings(s);
    }

    /**
     * Order is memory, then preferences, then the Couchbase store; only the store write catches
     * its own failures.
     */
    public void saveSettings(Settings settings) {
        setLocalSettings(settings);
        saveToPrefs(settings);
        saveToCache(settings);
    }

    public List<MediaInfo> getLocationOptions() {
        // The current country code picks the visible entry.
        return buildLocationOptions(settings.getCountryCode());
    }

    /**
     * Pairs two lists by index: localized labels become the url and CardStyle labels the type.
     * Adding an option means extending both lists in the same order; the loop runs to list1's
     * size, so a shorter list2 throws. For example, if getViewMode equals FLICK's label, ignoring
     * case, the first entry is visible.
     */
    public List<MediaInfo> getCardStyleOptions() {
        List<String> list1 = new ArrayList<>();
        list1.add(ResourceUtils.getLocalizedString(context, R.string.flick_card));
        list1.add(ResourceUtils.getLocalizedString(context, R.string.scroll_card));

        List<String> list2 = new ArrayList<>();
        list2.add(CardStyle.FLICK.getLabel());
        list2.add(CardStyle.SCROLL.getLabel());

        List<MediaInfo> mediaInfos = new ArrayList<>();
        for (int i = 0; i < list1.size(); i++) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setUrl(list1.get(i));
            mediaInfo.setType(list2.get(i));
            mediaInfo.setCaption(settings.getCountryCode());
            mediaInfo.setEnabled(true);
            if (list2.get(i).equalsIgnoreCase(settings.getViewMode())) {
                mediaInfo.setVisible(true);
            }
            mediaInfos.add(mediaInfo);
        }
        return mediaInfos;
    }

    /**
     * Built the same way as getCardStyleOptions, with DisplayMode labels as types, and the entry
     * matching getListStyle marked visible.
     */
    public List<MediaInfo> getLayoutOptions() {
        List<String> list1 = new ArrayList<>();
        list1.add(ResourceUtils.getLocalizedString(context, R.string.card_view));
        list1.add(ResourceUtils.getLocalizedString(context, R.string.list_view));

        List<String> list2 = new ArrayList<>();
        list2.add(DisplayMode.CARD.getLabel());
        list2.add(DisplayMode.LIST.getLabel());

        List<MediaInfo> mediaInfos = new ArrayList<>();
        for (int i = 0; i < list1.size(); i++) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setUrl(list1.get(i));
            mediaInfo.setType(list2.get(i));
            mediaInfo.setCaption(settings.getCountryCode());
            mediaInfo.setEnabled(true);
            if (list2.get(i).equalsIgnoreCase(settings.getListStyle())) {
                mediaInfo.setVisible(true);
            }
            mediaInfos.add(mediaInfo);
        }
        return mediaInfos;
    }

    public List<MediaInfo> getSourceOptions() {
        // Lists the categories for the current country code; the visible one is the category whose
        // id matches getCountryName.
        List<LanguageCategory> list = LanguageInfoModel.getInstance().getCategories(settings.getCountryCode());
        List<MediaInfo> mediaInfos = new ArrayList<>();
        for (LanguageCategory item : list) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setUrl(item.getName());
            mediaInfo.setType(item.getId());
            mediaInfo.setCaption(settings.getCountryCode());
            mediaInfo.setEnabled(true);
            if (item.getId().equalsIgnoreCase(settings.getCountryName())) {
                mediaInfo.setVisible(true);
            }
            mediaInfos.add(mediaInfo);
        }
        return mediaInfos;
    }

    public void addListener(SettingsListener listener) {
        listeners.add(listener);
    }

    /**
     * Settings are saved here and again inside notifyListeners after flags are cleared; the server
     * update runs last and does not wait for it.
     */
    public void applySettings(Settings settings) {
        saveSettings(settings);
        notifyListeners(settings);
        sendSettingsToServer();
    }

    /**
     * Three fixed entries, all with the English code as caption. The one whose type equals
     * getLanguageCodeOrDefault, ignoring case, is marked visible; for example "WIFI" selects
     * "Wi-Fi only". If the value matches none of them, no entry is visible.
     */
    public List<MediaInfo> getNetworkOptions() {
        List<MediaInfo> mediaInfos = new ArrayList<>();
        MediaInfo mediaInfo1 = new MediaInfo();
        mediaInfo1.setUrl("4G and Wi-Fi");
        mediaInfo1.setType("above4G");
        mediaInfo1.setEnabled(true);
        mediaInfo1.setCaption(Language.ENGLISH.getCode());

        if ("above4G".equalsIgnoreCase(settings.getLanguageCodeOrDefault())) {
            mediaInfo1.setVisible(true);
        }

        mediaInfos.add(mediaInfo1);

        MediaInfo mediaInfo2 = new MediaInfo();
        mediaInfo2.setUrl("Wi-Fi only");
        mediaInfo2.setType("wifi");
        mediaInfo2.setEnabled(true);
        mediaInfo2.setCaption(Language.ENGLISH.getCode());
        if ("wifi".equalsIgnoreCase(settings.getLanguageCodeOrDefault())) {
            mediaInfo2.setVisible(true);
        }

        mediaInfos.add(mediaInfo2);

        MediaInfo mediaInfo3 = new MediaInfo();
        mediaInfo3.setUrl("Off");
        mediaInfo3.setType("off");
        mediaInfo3.setEnabled(true);
        mediaInfo3.setCaption(Language.ENGLISH.getCode());
        if ("off".equalsIgnoreCase(settings.getLanguageCodeOrDefault())) {
            mediaInfo3.setVisible(true);
        }

        mediaInfos.add(mediaInfo3);
        return mediaInfos;
    }

    /**
     * Every language becomes an option with its id as both type and caption. A null countryCode
     * matches no entry, since equalsIgnoreCase(null) is false.
     */
    public List<MediaInfo> buildLocationOptions(String countryCode) {
        List<LanguageInfo> list = LanguageInfoModel.getInstance().getLanguages();
        List<MediaInfo> mediaInfos = new ArrayList<>();

        for (LanguageInfo item : list) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setUrl(item.getName());
            mediaInfo.setType(item.getId());
            mediaInfo.setCaption(item.getId());
            mediaInfo.setEnabled(true);

            if (item.getId().equalsIgnoreCase(countryCode)) {
                mediaInfo.setVisible(true);
            }

            mediaInfos.add(mediaInfo);
        }
        return mediaInfos;
    }

    public void addCallback(AccountActions.ProgressCallback callback) {
        callbacks.add(callback);
    }
}
