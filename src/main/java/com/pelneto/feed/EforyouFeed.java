/*
 * Builds the request URLs for the Eforyou feed, choosing among three shapes. When preferences
 * contain the flvl key, every request goes to the fallback vzcache URL, or to a stored fallback
 * URL if one is saved. Otherwise buildUrl first honours a one-shot location-update flag and then
 * builds the regular feed URL with device size, stored location, last visited hash and topic tags.
 * buildPageUrl builds the same regular URL keyed by page instead of end time. isExpired also
 * rewinds the feed's page number when it reports expiry.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceInfo;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.config.ApiConfig;
import com.pelneto.data.Settings;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

public  class EforyouFeed extends FeedSource {


    public EforyouFeed(FeedRequest request) {
        super(request);
    }

    /**
     * Page-based form of the regular feed URL; unlike buildUrl it never returns the
     * location-update URL, and it sends page where buildUrl sends endtime and lvt.
     */
    public String buildPageUrl(int page) {
        AppPreferences appPrefs = AppPreferences.getInstance();

        // The mere presence of the flvl key, whatever its value, switches to the fallback URL.
        if (appPrefs.contains("flvl")) {
            return buildFallbackUrl();
        }

        // Settings are read once into a local for nightMode and autoplay, while geo and
        // langEdition read the settings singleton again.
        Settings settings = SettingsModel.getInstance().getSettings();

        // Adding 0.5 before the int cast rounds the positive dp sizes to the nearest whole number,
        // e.g. 411.6 becomes 412 and 411.4 becomes 411.
        int wdith_org = (int) (DeviceProfile.getInstance().getWidthDp() + 0.5f);
        int heigh_org = (int) (DeviceProfile.getInstance().getHeightDp() + 0.5f);

        Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder();
        uriBuilder
                .appendPath("api").appendPath("v3").appendPath("feed")
                .appendQueryParameter("pageType", "Eforyou")
                .appendQueryParameter("page", Integer.toString(page))
                .appendQueryParameter("checksum", feed.getCursor())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountryName())
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getCountryCode())
                .appendQueryParameter("vzposts", "true")
                .appendQueryParameter("fc", String.valueOf(feed.getTotalPages()))
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("dst", "GooglePlay")
                .appendQueryParameter("appv", "17.3.162460")
                .appendQueryParameter("nightMode", String.valueOf(settings.isFullScreen()))
                .appendQueryParameter(AnalyticsEvents.PM_KEY, "com.pelneto")
                .appendQueryParameter("ilmd", String.valueOf(DeviceProfile.getInstance().getLayoutMode()))
                .appendQueryParameter("ads", "1")
                .appendQueryParameter("autoplay", settings.getLanguageCodeOrDefault())
                .appendQueryParameter("dW",""+wdith_org)
                .appendQueryParameter("dH",""+heigh_org)
        ;

        // The last visited hash is sent only when it is not blank.
        String lastvisitedhash = appPrefs.getLvh();
        if (StringUtils.isNotBlank(lastvisitedhash))
            uriBuilder.appendQueryParameter("lvh", lastvisitedhash);

        // Each tag adds its own topicId pair, so tags a and b give topicId=a&topicId=b.
        if (ListUtils.isNotEmpty(getTags())) {
            for (String tag : getTags())
                uriBuilder.appendQueryParameter("topicId", tag);
        }
        // append stored location details, if any
        if (appPrefs.contains("detectedState")) {
            // Each location value is independent, so any subset of the five may be present, and
            // all are read back as strings, latitude and longitude included.
            uriBuilder.appendQueryParameter("detectedState", appPrefs.getString("detectedState"));
        }
        if (appPrefs.contains("detectedCity")) {
            uriBuilder.appendQueryParameter("detectedCity", appPrefs.getString("detectedCity"));
        }
        if (appPrefs.contains("detectedDistrict")) {
            uriBuilder.appendQueryParameter("detectedDistrict", appPrefs.getString("detectedDistrict"));
        }
        if (appPrefs.contains("latitude")) {
            uriBuilder.appendQueryParameter("latitude", appPrefs.getString("latitude"));
        }
        if (appPrefs.contains("longitude")) {
            uriBuilder.appendQueryParameter("longitude", appPrefs.getString("longitude"));
        }
        // The device id and the device type an are added only while isFiGrts is false.
        if (!appPrefs.isFiGrts())
            uriBuilder.appendQueryParameter("deviceId", AppUtils.getDeviceId())
                    .appendQueryParameter("deviceType", "an");
        // The time-zone offset and hAds=true are appended after all the optional parameters.
        uriBuilder.appendQueryParameter("tz", String.valueOf(DeviceInfo.getInstance().getTimeZoneOffset()));
        uriBuilder.appendQueryParameter("hAds", String.valueOf(true));
        return uriBuilder.build().toString();
    }

    @Override
    public String getFeedUrl() {
        return buildPageUrl(1);
    }

    /**
     * A last fetch time of 0 counts as never fetched and is not expired. The window is 5*60*3000 =
     * 900000 ms, i.e. 15 minutes: a fetch 16 minutes ago gives true and, as a side effect, resets
     * the feed's page number before returning.
     */
    @Override
    public boolean isExpired() {
        long lastfetchtime = System.currentTimeMillis() - getLastFetchTime();
        if (getLastFetchTime() == 0)
            return false;

        if (lastfetchtime >= 5*60*3000) {
            if(feed != null) {
                feed.resetPageNumber();
            }
            return true;
        }
        return false;
    }



    /**
     * A non-blank stored fallback URL is returned verbatim. Otherwise the URL is assembled from
     * settings using ApiConfig's scheme and authority instead of newCommonUriBuilder, and it has
     * no page, cursor, device size or location parameters.
     */
    public String buildFallbackUrl() {
        AppPreferences appPrefs = AppPreferences.getInstance();
        String fl_url = appPrefs.getFlvUrl();
        if (StringUtils.isNotBlank(fl_url))
            return fl_url;

        Settings settings = SettingsModel.getInstance().getSettings();
        Uri.Builder uriBuilder = new Uri.Builder();

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String timezoneGroup = deviceInfo.getTzGroup(null);

        uriBuilder.scheme(ApiConfig.SCHEME)
                .authority(ApiConfig.AUTHORITY)
                .appendPath("api").appendPath("v3").appendPath("vzcache")
                .appendPath("feed")
                .appendQueryParameter("l", settings.getCountryCode())
                .appendQueryParameter("sl", settings.getStateNameOrNone())
                .appendQueryParameter("g", settings.getCountryName())
                .appendQueryParameter(AnalyticsEvents.PM_KEY, "com.pelneto")
                .appendQueryParameter("autoplay", settings.getLanguageCodeOrDefault())
                .appendQueryParameter("tzId", deviceInfo.getTimeZoneId())
        ;

        // tzg is only added when the time-zone group is not blank.
        if (StringUtils.isNotBlank(timezoneGroup))
            uriBuilder.appendQueryParameter("tzg", timezoneGroup);

        // pageType fl marks the fallback request; langEdition and geo repeat the country code and
        // name already sent as l and g.
        uriBuilder.appendQueryParameter("pageType", "fl")
                .appendQueryParameter("vzposts", "true")
                .appendQueryParameter("langEdition", settings.getCountryCode());
        if (!appPrefs.isFiGrts())
            uriBuilder.appendQueryParameter("deviceId", AppUtils.getDeviceId())
                    .appendQueryParameter("deviceType", "an");

        uriBuilder.appendQueryParameter("geo", settings.getCountryName())
                 ;

        return uriBuilder.build().toString();
    }

    /**
     * Uses the same settings-based query as the fallback URL, but on the api/v3/feed path with
     * pageType LOCUPDATEFEED, plus the stored location values, the time-zone offset and hAds.
     */
    public String buildLocationUpdateUrl() {
        AppPreferences appPrefs = AppPreferences.getInstance();
        Settings settings = SettingsModel.getInstance().getSettings();
        Uri.Builder uriBuilder = new Uri.Builder();

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String timezoneGroup = deviceInfo.getTzGroup(null);

        uriBuilder.scheme(ApiConfig.SCHEME)
                .authority(ApiConfig.AUTHORITY)
                .appendPath("api").appendPath("v3")
                .appendPath("feed")
                .appendQueryParameter("l", settings.getCountryCode())
                .appendQueryParameter("sl", settings.getStateNameOrNone())
                .appendQueryParameter("g", settings.getCountryName())
                .appendQueryParameter(AnalyticsEvents.PM_KEY, "com.pelneto")
                .appendQueryParameter("autoplay", settings.getLanguageCodeOrDefault())
                .appendQueryParameter("tzId", deviceInfo.getTimeZoneId())
        ;

        if (StringUtils.isNotBlank(timezoneGroup))
            uriBuilder.appendQueryParameter("tzg", timezoneGroup);

        uriBuilder
                .appendQueryParameter("pageType", "LOCUPDATEFEED")
                .appendQueryParameter("vzposts", "true")
                .appendQueryParameter("langEdition", settings.getCountryCode());
        // The device id is omitted while isFiGrts is true, as in the other URL builders here.
        if (!appPrefs.isFiGrts())
            uriBuilder.appendQueryParameter("deviceId", AppUtils.getDeviceId())
                    .appendQueryParameter("deviceType", "an");

        uriBuilder.appendQueryParameter("geo", settings.getCountryName())

        ;
        // append stored location details, if any
        if (appPrefs.contains("detectedState")) {
            uriBuilder.appendQueryParameter("detectedState", appPrefs.getString("detectedState"));
        }
        if (appPrefs.contains("detectedCity")) {
            uriBuilder.appendQueryParameter("detectedCity", appPrefs.getString("detectedCity"));
        }
        if (appPrefs.contains("detectedDistrict")) {
            uriBuilder.appendQueryParameter("detectedDistrict", appPrefs.getString("detectedDistrict"));
        }
        if (appPrefs.contains("latitude")) {
            uriBuilder.appendQueryParameter("latitude", appPrefs.getString("latitude"));
        }
        if (appPrefs.contains("longitude")) {
            uriBuilder.appendQueryParameter("longitude", appPrefs.getString("longitude"));
        }
        uriBuilder.appendQueryParameter("tz", String.valueOf(DeviceInfo.getInstance().getTimeZoneOffset()));
        uriBuilder.appendQueryParameter("hAds", String.valueOf(true));
        return uriBuilder.build().toString();
    }




    /**
     * Check order matters: the fallback check runs first, so while flvl is present the location
     * flag is neither used nor cleared. The location flag is cleared before its URL is built, so
     * the following call builds the regular URL again.
     */
    @Override
    public String buildUrl(long endTime) {
        AppPreferences appPrefs = AppPreferences.getInstance();

        if (appPrefs.contains("flvl")) {
            return buildFallbackUrl();
        }

        if (appPrefs.getLoadLocationUrl()) {
            appPrefs.setLoadLocationUrl(false);
            return buildLocationUpdateUrl();
        }

        Settings settings = SettingsModel.getInstance().getSettings();

        // The dp sizes are rounded the same way as in buildPageUrl.
        int wdith_org = (int) (DeviceProfile.getInstance().getWidthDp() + 0.5f);
        int heigh_org = (int) (DeviceProfile.getInstance().getHeightDp() + 0.5f);

        Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder();
        uriBuilder
                .appendPath("api").appendPath("v3").appendPath("feed")
                .appendQueryParameter("pageType", "Eforyou")
                .appendQueryParameter("endtime", Long.toString(endTime))
                .appendQueryParameter("lvt", Integer.toString(this.getItemCount()))
                .appendQueryParameter("checksum", feed.getCursor())
                .appendQueryParameter("geo", settings.getCountryName())
                .appendQueryParameter("langEdition", settings.getCountryCode())
                .appendQueryParameter("vzposts", "true")
                .appendQueryParameter("fc", String.valueOf(feed.getTotalPages()))
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("dst", "GooglePlay")
                .appendQueryParameter("appv", "17.3.162460")
                .appendQueryParameter("nightMode", String.valueOf(settings.isFullScreen()))
                .appendQueryParameter(AnalyticsEvents.PM_KEY, "com.pelneto")
                .appendQueryParameter("ilmd", String.valueOf(DeviceProfile.getInstance().getLayoutMode()))
                .appendQueryParameter("ads", "1")
                .appendQueryParameter("autoplay", settings.getLanguageCodeOrDefault())
                .appendQueryParameter("dW",""+wdith_org)
                .appendQueryParameter("dH",""+heigh_org)
        ;

        String lastvisitedhash = appPrefs.getLvh();
        if (StringUtils.isNotBlank(lastvisitedhash))
            uriBuilder.appendQueryParameter("lvh", lastvisitedhash);

        // Topic tags come from getTags, and each adds its own topicId pair, as in buildPageUrl.
        if (ListUtils.isNotEmpty(getTags())) {
            for (String tag : getTags())
                uriBuilder.appendQueryParameter("topicId", tag);
        }
        // append stored location details, if any
        if (appPrefs.contains("detectedState")) {
            uriBuilder.appendQueryParameter("detectedState", appPrefs.getString("detectedState"));
        }
        if (appPrefs.contains("detectedCity")) {
            uriBuilder.appendQueryParameter("detectedCity", appPrefs.getString("detectedCity"));
        }
        if (appPrefs.contains("detectedDistrict")) {
            uriBuilder.appendQueryParameter("detectedDistrict", appPrefs.getString("detectedDistrict"));
        }
        if (appPrefs.contains("latitude")) {
            uriBuilder.appendQueryParameter("latitude", appPrefs.getString("latitude"));
        }
        if (appPrefs.contains("longitude")) {
            uriBuilder.appendQueryParameter("longitude", appPrefs.getString("longitude"));
        }
        if (!appPrefs.isFiGrts())
            uriBuilder.appendQueryParameter("deviceId", AppUtils.getDeviceId())
                    .appendQueryParameter("deviceType", "an");
        // The time-zone offset and hAds=true close every regular URL, after the optional
        // parameters.
        uriBuilder.appendQueryParameter("tz", String.valueOf(DeviceInfo.getInstance().getTimeZoneOffset()));
        uriBuilder.appendQueryParameter("hAds", String.valueOf(true));
        return uriBuilder.build().toString();

    }
}
