/*
 * Holds the app's user settings as one mutable object that is stored through Couchable under a
 * fixed key, with toMap delegating to SettingsConverter2. Several getters derive their result
 * instead of returning the field: the country code falls back to LanguageInfoModel's default
 * language, locale and date format come from maps keyed by the current country code, and view mode
 * and list style depend on DeviceProfile. Many settings live under unrelated field names, and the
 * alias accessors at the end map each setting name to its field. setAutoRefresh and
 * setNotificationsOn, and the aliases routed through them, set listChanged only when the value
 * actually changes.
 */
package com.pelneto.data;

import android.text.TextUtils;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ui.snap.AlignedSnapHelper;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.SettingsConverter2;
import com.pelneto.language.LanguageInfoModel;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class Settings implements Cloneable, Couchable
{
    /**
     * Caches of the last value read from or written to the per-country maps; getLocale and
     * getDateFormat overwrite them.
     */
    String locale = "", dateFormat = "";
    String timeZoneId;
    /**
     * countryCode stays null until set or until getCountryCode fills in the default language.
     */
    String countryCode = null, stateName = null, countryName = "", regionName = "";
    String searchQuery = "";
    String deviceId = "", appId = "", languageCode = "";
    String viewMode, listStyle;

    int fontSize = 0;
    long lastUpdated;
    boolean nightMode = false, fullScreen = false, notifications = true, cacheEnabled = true, listChanged = false;
    boolean offlineReading = false;
    boolean autoLocation = false;
    boolean autoplay = false;
    boolean subscribed = false;
    boolean locationShared = false;
    boolean flickMode = false;
    /**
     * All start false and are changed only through the isXChanged(boolean) setters.
     */
    boolean cityChanged, stateChanged, feedStyleChanged;
    String stateId;

    /**
     * Both maps are keyed by countryCode; the setters keep the caller's map itself, not a copy.
     */
    Map<String, String> dateFormats = new HashMap<>();
    Map<String, String> locales = new HashMap<>();

    /**
     * deviceId and appId both come from AppUtils.getDeviceId(), and lastUpdated starts at
     * construction time.
     */
    public Settings()
    {
        new Random();
        new ArrayList<String>() {{ add("IN"); }};

        lastUpdated = System.currentTimeMillis();
        deviceId = AppUtils.getDeviceId();
        appId = AppUtils.getDeviceId();

        dateFormats = new HashMap<>();
        locales = new HashMap<>();
    }

    public void refreshList()
    {
        setListStyle(DisplayMode.LIST.getLabel());
    }

    /**
     * Tests the raw field first so an unset code never triggers getCountryCode's default fill;
     * once set, getCountryCode just returns it.
     */
    public boolean isIndonesia()
    {
        if (TextUtils.isEmpty(countryCode))
            return false;

        return getCountryCode().equalsIgnoreCase("id");
    }

    public boolean isSubscribed()
    {
        return subscribed;
    }

    public boolean isOfflineReading()
    {
        return offlineReading;
    }

    /**
     * Same pattern as isIndonesia, matching "en" case-insensitively.
     */
    public boolean isEnglish()
    {
        if (TextUtils.isEmpty(countryCode))
            return false;

        return getCountryCode().equalsIgnoreCase("en");
    }

    public boolean isLocationShared()
    {
        return locationShared;
    }

    /**
     * True only for a non-empty code that is neither "en" nor "id", e.g. "hi".
     */
    public boolean isOtherRegion()
    {
        if (TextUtils.isEmpty(countryCode)) return false;
        return !isEnglish() && !isIndonesia();
    }

    public boolean isAutoplay()
    {
        return autoplay;
    }

    public void setLocales(Map<String, String> locales)
    {
        this.locales = locales;
    }

    public void setDateFormats(Map<String, String> list)
    {
        dateFormats = list;
    }

    public boolean isNightMode()
    {
        return nightMode;
    }

    public void setNightMode(boolean nightMode)
    {
        this.nightMode = nightMode;
    }

    public boolean isFullScreen()
    {
        return fullScreen;
    }

    public boolean isPending()
    {
        return false;
    }

    public void onFlag(boolean flag)
    {

    }

    public void onLog(String msg)
    {

    }

    public void setFullScreen(boolean fullScreen)
    {
        this.fullScreen = fullScreen;
    }

    public boolean isFlickMode()
    {
        return flickMode;
    }

    public void setFlickMode(boolean flickMode)
    {
        this.flickMode = flickMode;
    }

    public boolean isListChanged()
    {
        return listChanged;
    }

    public void setListChanged(boolean listChanged)
    {
        this.listChanged = listChanged;
    }

    public boolean isAutoLocation()
    {
        return autoLocation;
    }

    public void setAutoLocation(boolean autoLocation)
    {
        this.autoLocation = autoLocation;
    }

    /**
     * Reads the raw countryCode, so no default fill. A map entry for it replaces and is cached
     * into the locale field; with no entry, the last locale stays, even one cached under another
     * country.
     */
    public String getLocale()
    {
        if (locales.containsKey(countryCode))
            locale = locales.get(countryCode);

        return locale;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares both maps with this instance:
     * setLocale on one changes what getLocale finds on the other. Returns null if cloning throws.
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Unlike getLocale, the map is read only while the field is empty, so a cached value stays
     * after countryCode changes until setDateFormat replaces or clears it.
     */
    public String getDateFormat()
    {
        if (TextUtils.isEmpty(dateFormat) && dateFormats.containsKey(countryCode))
            dateFormat = dateFormats.get(countryCode);

        return dateFormat;
    }

    /**
     * "id" gives "ID"; "en" gives countryName or, when that is empty, LanguageInfoModel's country
     * code for "en"; any other code gives "IN", e.g. "hi". getCountryCode may store the default
     * language first.
     */
    public String getCountryName()
    {
        if (isIndonesia()) return "ID";

        if (getCountryCode().equalsIgnoreCase("en"))
        {
            if (!TextUtils.isEmpty(countryName))
                return countryName;
            else
                return LanguageInfoModel.getInstance().getCountryCode("en");
        }

        return "IN";
    }

    /**
     * For "en" without a regionName, returns the url of the source option whose type equals
     * getCountryName(), or "World" if none matches; "id" gives "Indonesia", other codes "India".
     */
    public String getRegionName()
    {
        if (isIndonesia()) return "Indonesia";

        if (getCountryCode().equalsIgnoreCase("en"))
        {
            if (!TextUtils.isEmpty(regionName))
                return regionName;
            else
            {
                String country = getCountryName();
                for (MediaInfo item : SettingsModel.getInstance().getSourceOptions())
                {
                    if (item.getType().equalsIgnoreCase(country))
                        return item.getUrl();
                }
            }

            return "World";
        }

        return "India";
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getSearchQuery()
    {
        return searchQuery;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public void setStateName(String stateName)
    {
        this.stateName = stateName;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    /**
     * The first call with an empty field stores the default language, so later raw-field checks
     * such as isIndonesia see it too.
     */
    public String getCountryCode()
    {
        if (TextUtils.isEmpty(countryCode))
            countryCode = LanguageInfoModel.getInstance().getDefaultLanguage();

        return countryCode;
    }

    public long getLastUpdated()
    {
        return lastUpdated;
    }

    public boolean isAutoRefresh()
    {
        return notifications;
    }

    /**
     * listChanged is set only on a real change and is never cleared here; only setListChanged
     * resets it.
     */
    public void setAutoRefresh(boolean notifications)
    {
        if (this.notifications != notifications)
            listChanged = true;
        this.notifications = notifications;
    }

    public String getStateNameOrNone()
    {
        if (TextUtils.isEmpty(stateName))
            return "None";

        return stateName;
    }

    @Override
    public Map<String, Object> toMap()
    {
        return SettingsConverter2.toMap(this);
    }

    /**
     * The same constant for every instance.
     */
    @Override
    public String getKey()
    {
        return "settings";
    }

    public Map<String, String> getLocales()
    {
        return locales;
    }

    public Map<String, String> getDateFormats()
    {
        return dateFormats;
    }

    /**
     * Rereads the device's default time zone on every call and overwrites the field, so a stored
     * timeZoneId never wins.
     */
    public String getTimeZoneId()
    {
        timeZoneId = TimeZone.getDefault().getID();
        return timeZoneId;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    /**
     * Null when the code is blank or no network option's type matches it case-insensitively; the
     * option's url serves as the name.
     */
    public String getLanguageNameForCode()
    {
        if (StringUtils.isBlank(languageCode)) return null;
        for(MediaInfo item: SettingsModel.getInstance().getNetworkOptions())
        {
            if(item.getType().equalsIgnoreCase(languageCode))
                return item.getUrl();
        }
        return null;
    }

    // Falls back to the first network option when no option matches.
    public String getLanguageName()
    {
        // options.get(0) needs at least one network option, and an empty list throws
        // IndexOutOfBoundsException; matching uses getLanguageCodeOrDefault, so a blank
        // languageCode falls back to SettingsModel.networkPreference.
        List<MediaInfo> options = SettingsModel.getInstance().getNetworkOptions();
        String name = options.get(0).getUrl();
        for (MediaInfo item : options)
        {
            if (item.getType().equalsIgnoreCase(getLanguageCodeOrDefault()))
            {
                name = item.getUrl();
                break;
            }
        }
        return name;
    }

    /**
     * TV, or screen height at or below AlignedSnapHelper's default base height, gets scroll; any
     * other device gets flick.
     */
    public void resetViewMode()
    {
        if (DeviceProfile.getInstance().isTv() || (DeviceProfile.getInstance().getHeightDp() <= AlignedSnapHelper.Companion.getDefaultBaseHeight()))
        {
            setViewMode(CardStyle.SCROLL.getLabel());
        }
        else
        {
            setViewMode(CardStyle.FLICK.getLabel());
        }
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    /**
     * Unlike getCountryCode, the fallback is not stored in the field.
     */
    public String getLanguageCodeOrDefault()
    {
        if(StringUtils.isNotBlank(languageCode)) return languageCode;
        return SettingsModel.getInstance().networkPreference;
    }

    public boolean isNotificationsOn()
    {
        return cacheEnabled;
    }

    /**
     * Same change tracking as setAutoRefresh, applied to cacheEnabled.
     */
    public void setNotificationsOn(boolean cacheEnabled)
    {
        if (this.cacheEnabled != cacheEnabled)
            listChanged = true;
        this.cacheEnabled = cacheEnabled;
    }

    public void setSearchQuery(String searchQuery)
    {
        this.searchQuery = searchQuery;
    }

    public void setViewMode(String viewMode)
    {
        this.viewMode = viewMode;
    }

    /**
     * The argument is ignored and the field always becomes the LIST label, so setFeedStyle cannot
     * pick another style.
     */
    public void setListStyle(String listStyle)
    {
        this.listStyle = DisplayMode.LIST.getLabel();
    }

    /**
     * Large screens always get scroll without touching the field; elsewhere an empty field is
     * first filled by resetViewMode.
     */
    public String getViewMode()
    {
        if (DeviceProfile.getInstance().isLargeScreen())
        {
            return CardStyle.SCROLL.getLabel();
        }

        if (TextUtils.isEmpty(viewMode))
        {
            resetViewMode();
        }

        return viewMode;
    }

    /**
     * Stores under the current countryCode, so setCountryCode must come first. An empty locale
     * clears only the field, and the next getLocale restores the mapped value.
     */
    public void setLocale(String locale)
    {
        if (!TextUtils.isEmpty(locale))
            locales.put(countryCode, locale);
        this.locale = locale;
    }

    public void setLanguageCode(String languageCode)
    {
        this.languageCode = languageCode;
    }

    /**
     * Same keying rule as setLocale; an empty value clears the field, and the next getDateFormat
     * refills it from the map.
     */
    public void setDateFormat(String dateFormat)
    {
        if (!TextUtils.isEmpty(dateFormat))
            dateFormats.put(countryCode, dateFormat);
        this.dateFormat = dateFormat;
    }

    /**
     * Returns only the SCROLL label on large screens or the LIST label elsewhere, because
     * refreshList resets the field on every call.
     */
    public String getListStyle()
    {
        if (DeviceProfile.getInstance().isLargeScreen())
        {
            return DisplayMode.SCROLL.getLabel();
        }

        refreshList();
        return listStyle;
    }

    public void setOfflineReading(boolean offlineReading)
    {
        this.offlineReading = offlineReading;
    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }

    public void setAutoplay(boolean autoplay)
    {
        this.autoplay = autoplay;
    }

    public void setLocationShared(boolean locationShared)
    {
        this.locationShared = locationShared;
    }

    public void setSubscribed(boolean subscribed)
    {
        this.subscribed = subscribed;
    }

    public void setLastUpdated(long time)
    {
        lastUpdated = time;
    }

    public void setRegionName(String regionName)
    {
        this.regionName = regionName;
    }

    // The older code and several screens ask for these values under other names than the ones
    // they are kept under (see SettingsConverter2 for the stored keys): each reads the same field.

    /** "language": the feed language, kept as countryCode. */
    public String getLanguage() { return getCountryCode(); }
    /**
     * Sets the raw code, so the next getCountryName and getLocale follow the new language.
     */
    public void setLanguage(String language) { setCountryCode(language); }
    public String getEdition() { return getCountryCode(); }
    public String getDefaultSource() { return getCountryCode(); }

    /** "country": the geo, kept as countryName. */
    public String getCountry() { return getCountryName(); }
    /**
     * Sets the raw countryName, while getCountry returns the derived name: after setCountry("US")
     * with code "hi", getCountry still gives "IN".
     */
    public void setCountry(String country) { setCountryName(country); }
    public String getGeo() { return getCountryName(); }
    public String getRegion() { return getCountryName(); }
    public String getGroup() { return getCountryName(); }

    /** The raw field, so that LanguageInfoModel.getCountryCode can ask it without a loop. */
    public boolean isIndia() { return "IN".equalsIgnoreCase(countryName); }

    /** English editions keep their MRU lists per geo. */
    public String getKeyPrefix() { return getCountryName(); }

    /** "city": the city id, kept as locale. */
    public String getCity() { return getLocale(); }
    /**
     * Stored in the locales map under the current countryCode, and cached in the locale field.
     */
    public void setCity(String city) { setLocale(city); }
    public String getLocation() { return getLocale(); }
    public String getLocationId() { return getLocale(); }

    /** "cityName": the city name, kept as dateFormat. */
    public String getCityName() { return getDateFormat(); }
    public void setCityName(String cityName) { setDateFormat(cityName); }
    public String getLocationName() { return getDateFormat(); }
    public void setLocationName(String name) { setDateFormat(name); }

    /** "sLang": the state (sub-language) name. */
    public String getStateName() { return stateName; }
    public String getSubLanguage() { return stateName; }
    public String getImageSize() { return stateName; }
    public void setLocationRegion(String region) { setStateName(region); }

    public String getStateId() { return stateId; }
    public void setStateId(String stateId) { this.stateId = stateId; }

    /** "sCIdsMap" and "sCMap": city id and city name per language. */
    public Map<String, String> getSelectedStateIdsMap() { return getLocales(); }
    /**
     * The passed map is kept as is and is later changed by setCity calls.
     */
    public void setSelectedStateIdsMap(Map<String, String> map) { setLocales(map); }
    public Map<String, String> getSelectedStateMap() { return getDateFormats(); }
    public void setSelectedStateMap(Map<String, String> map) { setDateFormats(map); }

    /** "kfs" and "kfss": list style and card style. */
    public String getFeedStyle() { return getListStyle(); }
    public void setFeedStyle(String feedStyle) { setListStyle(feedStyle); }
    public String getCardStyle() { return getViewMode(); }
    /**
     * Because getListStyle returns LIST exactly when the screen is not large, this is true off
     * large screens, and title spacing is enabled only on them.
     */
    public boolean isCompactLayout() { return DisplayMode.LIST.getLabel().equals(getListStyle()); }
    public boolean isTitleSpacingEnabled() { return !isCompactLayout(); }
    /**
     * True on large screens, or elsewhere when the stored or reset view mode is scroll.
     */
    public boolean isExtraPaddingEnabled() { return CardStyle.SCROLL.getLabel().equals(getViewMode()); }

    /** "notifications". */
    public boolean getNotification() { return isAutoRefresh(); }
    public boolean isNotificationsEnabled() { return isAutoRefresh(); }
    public void setNotifications(boolean on) { setAutoRefresh(on); }
    /**
     * A null Boolean counts as off.
     */
    public void setNotifications(Boolean on) { setAutoRefresh(on != null && on); }
    public void setLocationEnabled(boolean on) { setLocationShared(on); }
    /**
     * Inverted: choosing a location turns automatic location off.
     */
    public void setLocationChosen(boolean chosen) { setAutoLocation(!chosen); }

    /** "digest": the daily digest, kept as cacheEnabled. */
    public boolean getDailyDigest() { return isNotificationsOn(); }
    public void setDailyDigest(boolean on) { setNotificationsOn(on); }
    /**
     * A null Boolean counts as off, as in setNotifications.
     */
    public void setDailyDigest(Boolean on) { setNotificationsOn(on != null && on); }
    public void setCacheEnabled(boolean on) { setNotificationsOn(on); }

    /** "digest_freq", kept as searchQuery. */
    public String getDigestFreq() { return getSearchQuery(); }
    public void setDigestFreq(String freq) { setSearchQuery(freq); }

    /** "nightMode": the dark theme, kept as fullScreen ("mlp", kept as nightMode, is private likes). */
    public boolean isNightModeEnabled() { return isFullScreen(); }
    public boolean isDarkTheme() { return isFullScreen(); }
    public boolean isDarkMode() { return isFullScreen(); }
    public void isNightMode(boolean on) { setFullScreen(on); }

    /** "updateSettings", kept as listChanged. */
    public boolean isSettingsUpdated() { return isListChanged(); }
    public void isSettingsUpdated(boolean updated) { setListChanged(updated); }

    /** "userId", kept as appId. */
    public String getUserId() { return getAppId(); }
    public String getUserKey() { return getAppId(); }

    /** The profile the interests are kept under (MyInterestsModel): the language. */
    public String getId() { return getCountryCode(); }
    public String getProfileId() { return getCountryCode(); }

    /** "followingTopicsCount", kept as fontSize. */
    public int getFollowingTopicsCount() { return getFontSize(); }
    public void setFollowingTopicsCount(int count) { setFontSize(count); }

    /** "autoPlayId" and "autoPlay": the autoplay option, kept as languageCode. */
    public String getAutoPlay() { return getLanguageCodeOrDefault(); }
    public String getAutoplayMode() { return getLanguageCodeOrDefault(); }
    public String getCurrentLanguageName() { return getLanguageName(); }

    /** Changes made by the settings screen, read once by SettingsModel when it saves. */
    public boolean isCityChanged() { return cityChanged; }
    public void isCityChanged(boolean changed) { cityChanged = changed; }
    public boolean isStateChanged() { return stateChanged; }
    public void isStateChanged(boolean changed) { stateChanged = changed; }
    public boolean isFeedStyleChanged() { return feedStyleChanged; }
    public void isFeedStyleChanged(boolean changed) { feedStyleChanged = changed; }

    /** Kept in the app preferences by the settings screen under its localized key. */
    public boolean isStoryTextMode()
    {
        // Not stored in this object: the preference is read on every call and is false when unset.
        return AppPreferences.getInstance().getBoolean(
                ResourceUtils.getLocalizedString(Application.getContext(), R.string.pref_key_story_text_mode), false);
    }
}
