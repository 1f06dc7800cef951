/*
 * A process-wide singleton over the default SharedPreferences. Writes and the contains, int and
 * long reads go straight to the store through prefs(). String and boolean reads go through
 * MyPreferences, so its defaults and text-to-boolean handling apply. Callers never need to call
 * init(), since prefs() reopens the store on each use. Writes use apply(): the new value is
 * visible in memory at once, and the disk write happens later.
 */
package com.pelneto.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelneto.Application;
import com.pelneto.utils.MyPreferences;

/**
 * The app's settings and flags, kept in the default SharedPreferences (the store that
 * utils.MyPreferences reads and writes). Strings and boolean flags are read through MyPreferences,
 * so the defaults it knows (host name, scheme, apk type ...) apply here too. The named accessors
 * keep each value under a key spelled like its name (setFlvl/"flvl", setFlvUrl/"flvUrl").
 */
public class AppPreferences {

    /**
     * Created lazily under the class lock in getInstance; it holds no data beyond the store
     * handle.
     */
    private static AppPreferences instance;

    /**
     * Reassigned on every init() and read only through prefs().
     */
    private SharedPreferences prefs;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /** Opens the store of the application context. */
    public void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
    }

    /** Looked up on each use, so values go to and come from the same store that store() reads. */
    private SharedPreferences prefs() {
        // Running init on each call means a first use without any earlier init still gets a store.
        init();
        return prefs;
    }

    private MyPreferences store() {
        return MyPreferences.getInstance(Application.getContext());
    }

    // Generic values.

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Goes through MyPreferences, so a missing key gives whatever default that class returns, not
     * the raw SharedPreferences value.
     */
    public String getString(String key) {
        return store().getSharedPreference(key);
    }

    public void putString(String key, String value) {
        // apply() makes the value readable in this process at once and writes it to disk in the
        // background.
        prefs().edit().putString(key, value).apply();
    }

    /** The stored flag, false when absent; a flag stored as text ("true") is read too. */
    public boolean getBooleanFlag(String key) {
        return store().getBooleanPreference(key);
    }

    public boolean getBoolean(String key) {
        return getBooleanFlag(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // contains decides between the stored flag and the default, so a key stored as false still
        // returns false when the default is true.
        return prefs().contains(key) ? getBooleanFlag(key) : defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return prefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    // Session.

    /** Forgets the signed-in profile (as MyPreferences.setSignoutPrefs does), before sign-out stores the guest cookie. */
    public void clearPendingKeys() {
        // Removes all three keys in one edit: loggedIn and profileJson resolve to Properties
        // names, while profileAec is the literal key "profileAec".
        prefs().edit().remove(ApiUrls.loggedIn).remove(ApiUrls.profileJson).remove(ApiUrls.profileAec).apply();
    }

    public String getFsInstallId() {
        return getString("fsInstallId");
    }

    public void setFsInstallId(String id) {
        putString("fsInstallId", id);
    }

    /** The referrer the app was installed or opened with, sent as the vz-referrer header. */
    public String getRef() {
        return getString("ref");
    }

    public String getInstallChannel() {
        return getString("installChannel");
    }

    public String getUtmSource() {
        return getString("utm_source");
    }

    public void setUtmSource(String value) {
        putString("utm_source", value);
    }

    public String getUtmMedium() {
        return getString("utm_medium");
    }

    public void setUtmMedium(String value) {
        putString("utm_medium", value);
    }

    public String getUtmCampaign() {
        return getString("utm_campaign");
    }

    public void setUtmCampaign(String value) {
        putString("utm_campaign", value);
    }

    public void setDeeplink(String url) {
        putString("deeplink", url);
    }

    public String getPageUrl() {
        return getString("pageUrl");
    }

    public void setShowLanguageScreen(boolean show) {
        putBoolean("showLanguageScreen", show);
    }

    public void setG(boolean value) {
        putBoolean("g", value);
    }

    // First run.

    /** True until the guided first tour ("gutour") is done. */
    public boolean isFirstLaunch() {
        // The flag is inverted: a missing "gutour" reads as false, so a fresh install counts as a
        // first launch.
        return !getBooleanFlag("gutour");
    }

    public boolean isDtf() {
        return getBooleanFlag("dtf");
    }

    public void setDtf(boolean value) {
        putBoolean("dtf", value);
    }

    public boolean isIcld() {
        return getBooleanFlag("icld");
    }

    public void setIcld(boolean value) {
        putBoolean("icld", value);
    }

    public boolean isLff() {
        return getBooleanFlag("lff");
    }

    public void setLff(boolean value) {
        putBoolean("lff", value);
    }

    public void setFsFlag(boolean value) {
        putBoolean("fsFlag", value);
    }

    /**
     * Reads the key "fIfRts", the same one setFIfRts writes, though the method names differ.
     */
    public boolean isFiGrts() {
        return getBooleanFlag("fIfRts");
    }

    public void setFIfRts(boolean value) {
        putBoolean("fIfRts", value);
    }

    public boolean isPt() {
        return getBooleanFlag("pt");
    }

    public void setFetchTime(long time) {
        putLong("fetchTime", time);
    }

    public boolean getLoadLocationUrl() {
        return getBooleanFlag("loadLocationUrl");
    }

    public void setLoadLocationUrl(boolean value) {
        putBoolean("loadLocationUrl", value);
    }

    // Feed.

    /** Hash of the last visited story, sent as lvh. */
    public String getLvh() {
        return getString("lvh");
    }

    public void setLvh(String hash) {
        putString("lvh", hash);
    }

    public String getFeedMixId() {
        return getString("feedMixId");
    }

    public void setFeedMixId(String id) {
        putString("feedMixId", id);
    }

    public void setPx(String json) {
        putString("px", json);
    }

    public void setSmc(boolean value) {
        putBoolean("smc", value);
    }

    /**
     * Reads the "smc" key that setSmc writes.
     */
    public boolean isSocialCardEnabled() {
        return getBooleanFlag("smc");
    }

    public void setFlvl(boolean value) {
        putBoolean("flvl", value);
    }

    public String getFlvUrl() {
        return getString("flvUrl");
    }

    public void setFlvUrl(String url) {
        putString("flvUrl", url);
    }

    public void incrementP1Count() {
        // A missing count reads as 0, so the first call stores 1.
        putInt("p1Count", getInt("p1Count") + 1);
    }

    // Share and rate prompts.

    public String getShareAppMessage() {
        return getString("shareAppMessage");
    }

    public void setShareAppMessage(String message) {
        putString("shareAppMessage", message);
    }

    public boolean isShareAppGetLink() {
        return getBooleanFlag("shareAppGetLink");
    }

    public void setShareAppGetLink(boolean value) {
        putBoolean("shareAppGetLink", value);
    }

    public boolean isShareTopic() {
        return getBooleanFlag("shareTopic");
    }

    public void setShareTopic(boolean value) {
        putBoolean("shareTopic", value);
    }

    public boolean isShpupc() {
        return getBooleanFlag("shpupc");
    }

    public void setShpupc(boolean value) {
        putBoolean("shpupc", value);
    }

    public boolean isRpupc() {
        return getBooleanFlag("rpupc");
    }

    public void setRpupc(boolean value) {
        putBoolean("rpupc", value);
    }

    public void setCatSecPupc(boolean value) {
        putBoolean("catSecPupc", value);
    }

    /** How often the prompt of the given type was shown. */
    public int getRetryCount(int promptType) {
        // Each prompt type gets its own key by appending the number: type 2 uses "retryCount2",
        // and a type never shown reads 0.
        return getInt("retryCount" + promptType);
    }

    public void setRetryCount(int promptType, int count) {
        putInt("retryCount" + promptType, count);
    }

    /** When the prompt of the given type was last shown. */
    public long getLastFetch(int promptType) {
        // Keys per type the same way ("lastFetch2" for type 2); 0 means nothing was recorded.
        return getLong("lastFetch" + promptType);
    }

    public void setLastFetch(int promptType, long time) {
        putLong("lastFetch" + promptType, time);
    }

    // Profile edits.

    public String getTempLd() {
        return getString("tempLd");
    }

    public void setTempLd(String json) {
        putString("tempLd", json);
    }

    public void clearTempLd() {
        // Removes the key instead of storing an empty string, so contains("tempLd") becomes false.
        removeKey("tempLd");
    }

    // Notifications.

    public long getNotificationTime() {
        return getLong("notificationTime");
    }

    public void saveNotificationTime() {
        // Stores the wall-clock time of the call, in milliseconds since the epoch.
        putLong("notificationTime", System.currentTimeMillis());
    }

    public String getLrPushedHash() {
        return getString("LRPushedHash");
    }

    public void setLrPushedHash(String hash) {
        putString("LRPushedHash", hash);
    }

    public String getLauncherHash() {
        return getString("launcherHash");
    }

    /** True once the device holds a push registration id (FCM token "fregId"). */
    public boolean isRegistrationDone() {
        // Any non-empty stored id counts as registered; the value itself is not checked.
        return !getString("fregId").isEmpty();
    }
}
