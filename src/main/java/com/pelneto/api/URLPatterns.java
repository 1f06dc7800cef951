package com.pelneto.api;

import android.text.TextUtils;

import com.pelneto.Application;
import com.pelneto.data.Settings;
import com.pelneto.model.DeviceModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.feed.FeedManager;
import com.pelneto.model.feed.FeedModel;
import com.pelneto.model.feed.FeedProperties;
import com.pelneto.utils.Properties;
import com.pelneto.utils.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class URLPatterns {
    /**
     * Static finals are read from preferences once, when the class is first initialised, so later
     * changes to these preferences are not seen here.
     */
    public final static String HOSTNAME = Application.getPreferences().getSharedPreference(Properties.HOSTNAME);
    public final static String SCHEMA = Application.getPreferences().getSharedPreference(Properties.SCHEMA);

    public URLPatterns() {
    }

    /**
     * Chains the query map from getQueryParams into FeedProperties.getFromMap and then
     * FeedManager.getFeedModel.
     */
    public static FeedModel getFeedModelFromURL(String url) {
        Map<String, List<String>> params = getQueryParams(url);
        FeedProperties fp = FeedProperties.getFromMap(params);
        return FeedManager.getFeedModel(fp);
    }

    /**
     * Keys keep first-seen order, and a repeated key collects every value in a list, e.g.
     * "x.html?a=1&a=2&b" gives {a=[1, 2], b=[null]}. Only the text between the first and second
     * '?' is parsed. Any exception, such as one from a null url, is printed, and the pairs parsed
     * so far are returned.
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        Map<String, List<String>> query_pairs = new LinkedHashMap<>();
        try {
            String[] params = url.split("\\?");
            if (params.length > 1) {
                String query = params[1];
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    // Only a key before an '=' is URL-decoded; a pair with no '=', or one starting
                    // with '=', is used whole and raw as the key.
                    String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
                    if (!query_pairs.containsKey(key)) {
                        query_pairs.put(key, new LinkedList<String>());
                    }
                    // The value is null when there is no '=' or nothing after it, so "b" and "b="
                    // both add null.
                    String value = ((idx > 0) && pair.length() > idx + 1) ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
                    query_pairs.get(key).add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query_pairs;
    }

    /**
     * Returns the template URL for a story-style page, with hash placed unencoded in the link
     * parameter. For the three detail pages, an empty or null language falls back to the settings
     * language.
     */
    public static String getStoryTemplateUrl(String type, String hash, String language) {

        Settings settings = SettingsModel.getInstance().getSettings();
        String url = "";
        // The String switch is case-sensitive and throws NullPointerException on a null type; a
        // type with no matching case keeps url as the empty string.
        switch (type) {

            case "fullstory":
                url = "file:///android_asset/templates/fullstory.html";
                // These locals are in scope for the whole switch, so later cases reassign them
                // without redeclaring. Their initialisers run only on this path, so each later
                // case must assign every one before use.
                boolean showSummary = false;
                boolean showFullStory = true;
                boolean showSaveStory = true;
                boolean showShare = true;
                boolean showWeb = false;
                String langEdition = language;
                if (TextUtils.isEmpty(langEdition))
                    langEdition = settings.getLanguage();
                // E.g. hash "abc", night mode off and language "en" give
                // fullstory.html?pageType=fullstory&link=abc&page=1&nightMode=false&platform=android&type=fullstory&showSummary=false&showFullStory=true
                // and so on, ending &langEdition=en.
                url = String.format(url + "?pageType=%s&link=%s&page=1&nightMode=%s&platform=android&type=%s&showSummary=%s&showFullStory=%s&showSaveStory=%s&showShare=%s&showWeb=%s&langEdition=%s", "fullstory",
                        hash, String.valueOf(SettingsModel.getInstance().getSettings().isNightMode()), "fullstory", showSummary, showFullStory, showSaveStory,
                        showShare, showWeb, langEdition);
                break;

            case "storybuzz":
                // Loads from the host rather than a bundled asset, and uses the settings language
                // even when a language argument is given.
                url = Properties.getHostUrl() + "/template?pageType=storybuzz&link=" + hash + "&langEdition=" + settings.getLanguage();

                break;

            case "photodetail":
                url = "file:///android_asset/templates/photodetail.html";
                // Same query shape as fullstory, but with showFullStory false.
                showSummary = false;
                showFullStory = false;
                showSaveStory = true;
                showShare = true;
                showWeb = false;
                langEdition = language;
                if (TextUtils.isEmpty(langEdition))
                    langEdition = settings.getLanguage();
                url = String.format(url + "?pageType=%s&link=%s&page=1&nightMode=%s&platform=android&type=%s&showSummary=%s&showFullStory=%s&showSaveStory=%s&showShare=%s&showWeb=%s&langEdition=%s", "photodetail",
                        hash, String.valueOf(SettingsModel.getInstance().getSettings().isNightMode()), "photodetail", showSummary, showFullStory, showSaveStory,
                        showShare, showWeb, langEdition);
                break;

            case "videodetail":

                url = "file:///android_asset/templates/videodetail.html";
                showSummary = false;
                showFullStory = false;
                showSaveStory = true;
                showShare = true;
                showWeb = false;
                langEdition = language;
                if (TextUtils.isEmpty(langEdition))
                    langEdition = settings.getLanguage();
                url = String.format(url + "?pageType=%s&link=%s&page=1&nightMode=%s&platform=android&type=%s&showSummary=%s&showFullStory=%s&showSaveStory=%s&showShare=%s&showWeb=%s&langEdition=%s", "videodetail",
                        hash, String.valueOf(SettingsModel.getInstance().getSettings().isNightMode()), "videodetail", showSummary, showFullStory, showSaveStory,
                        showShare, showWeb, langEdition);
                break;

            case "news360":
                // The three 360 cases share feed.html with a list layout, differ only in pageType,
                // and take city and language from settings.
                url = String.format("file:///android_asset/templates/feed.html?page=1&pageType=%s&city=%s&langEdition=%s&nightMode=%s&platform=android&layout=list&link=%s",
                        "news360", settings.getCity(), settings.getLanguage(),
                        String.valueOf(settings.isNightMode()), hash);
                break;

            case "photo360":
                url = String.format("file:///android_asset/templates/feed.html?page=1&pageType=%s&city=%s&langEdition=%s&nightMode=%s&platform=android&layout=list&link=%s",
                        "photo360", settings.getCity(), settings.getLanguage(),
                        String.valueOf(settings.isNightMode()), hash);
                break;

            case "Video360":
                url = String.format("file:///android_asset/templates/feed.html?page=1&pageType=%s&city=%s&langEdition=%s&nightMode=%s&platform=android&layout=list&link=%s",
                        "Video360", settings.getCity(), settings.getLanguage(),
                        String.valueOf(settings.isNightMode()), hash);
                break;
        }

        return url;
    }

    /**
     * Returns the feed template URL for a listing type; every case ends with suffixUrl, which
     * carries language, night mode, platform and sometimes a layout.
     */
    public static String getTemplateUrl(String type, String id) {
        String url = "";

        Settings settings = SettingsModel.getInstance().getSettings();

        String suffixUrl = String.format("&langEdition=%s&nightMode=%s&platform=android",
                settings.getLanguage(),
                String.valueOf(settings.isNightMode()));

        // Tablets always get layout=scroll. On phones, trends gets msv when Utils.hasKitKat() is
        // true and list otherwise; other types get list only when the feed style is "list", and
        // otherwise no layout is added.
        if (DeviceModel.getInstance().isTablet()) {
            suffixUrl += "&layout=scroll";
        } else {
            if (type.equals("trends")) {
                if (Utils.hasKitKat()) {
                    suffixUrl += "&layout=msv";
                } else {
                    suffixUrl += "&layout=list";
                }
            } else if ("list".equals(settings.getFeedStyle())) {
                suffixUrl += "&layout=list";
            }
        }

        // The id is URL-encoded only for English or when it holds a tab, e.g. "world news" becomes
        // "world+news"; other ids go in as given. An encoding exception is printed and the id is
        // left as it was.
        if (settings.getLanguage().equals("en") || (!TextUtils.isEmpty(id) && id.contains("\t"))) {
            try {
                id = URLEncoder.encode(id, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Several types share a pageType: geo, geoworld, topic, category and state all load
        // pageType=topic with the id, and trends loads geotopstories with the settings country.
        switch (type) {

            // Example on a phone with feed style list, English, night mode off and country IN:
            // feed.html?page=1&pageType=homefeed&geo=IN&langEdition=en&nightMode=false&platform=android&layout=list.
            case "homefeed":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&geo=%s";
                url = String.format(url, "homefeed", settings.getCountry());
                url = url + suffixUrl;
                break;

            case "geo":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&topicId=%s";
                url = String.format(url, "topic", id);
                url = url + suffixUrl;
                break;

            case "geoworld":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&topicId=%s";
                url = String.format(url, "topic", id);
                url = url + suffixUrl;

                break;

            case "topic":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&topicId=%s";
                url = String.format(url, "topic", id);
                url = url + suffixUrl;

                break;

            case "topicbuzz":

                // The only listing served from the host; the id still follows the encoding rule
                // above.
                url = Properties.getHostUrl() + "/template?pageType=%s&topicId=%s";
                url = String.format(url, "topicbuzz", id);

                url = url + suffixUrl;
                break;

            case "category":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&topicId=%s";
                url = String.format(url, "topic", id);
                url = url + suffixUrl;

                break;

            case "source":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&topicId=%s&showSource=false";
                url = String.format(url, "source", id);

                url = url + suffixUrl;
                break;

            case "state":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&topicId=%s";
                url = String.format(url, "topic", id);

                url = url + suffixUrl;
                break;

            // person and favourite ignore id, and favourite also passes showTags=false.
            case "person":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s";
                url = String.format(url, "person");

                url = url + suffixUrl;
                break;

            case "favourite":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&showTags=false";
                url = String.format(url, "favourite");

                url = url + suffixUrl;
                break;

            case "geotopstories":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&geo=%s";
                url = String.format(url, "geotopstories", settings.getCountry());

                url = url + suffixUrl;
                break;

            case "trends":

                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&geo=%s";
                url = String.format(url, "geotopstories", settings.getCountry());

                url = url + suffixUrl;
                break;

            case "edition":
                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&topicId=%s";
                url = String.format(url, "edition", id);

                url = url + suffixUrl;
                break;

            case "editiontopstories":
                // The country here is the literal IN rather than a value read from settings.
                url = "file:///android_asset/templates/feed.html?page=1&pageType=%s&geo=IN";
                url = String.format(url, "editiontopstories");

                url = url + suffixUrl;
                break;
        }
        return url;
    }

    public static String getStaticPageUrl(String type) {

        Settings settings = SettingsModel.getInstance().getSettings();

        String url = "";
        // type is inserted as given and unencoded, with night mode and language taken from
        // settings.
        url = String.format("file:///android_asset/templates/message.html?pageType=%s&nightMode=%s&&langEdition=%s&platform=android",
                type, String.valueOf(settings.isNightMode()), settings.getLanguage());

        return url;

    }

    public static String getSigninPageUrl() {
        Settings settings = SettingsModel.getInstance().getSettings();

        String url = "";
        // %s on a boolean prints true or false, matching String.valueOf in the other builders.
        url = String.format("file:///android_asset/templates/signin.html?pageType=%s&nightMode=%s&langEdition=%s&platform=android",
                "signin", settings.isNightMode(), settings.getLanguage());

        return url;

    }

    public static String getSignupPageUrl() {
        Settings settings = SettingsModel.getInstance().getSettings();

        String url = "";
        // %S upper-cases its argument, so pageType becomes SIGNUP here, while nightMode and
        // langEdition use %s and keep their case.
        url = String.format("file:///android_asset/templates/signup.html?pageType=%S&nightMode=%s&langEdition=%s&platform=android",
                "signup", settings.isNightMode(), settings.getLanguage());

        return url;
    }

    public static String getForgetPwdPageUrl() {
        Settings settings = SettingsModel.getInstance().getSettings();

        String url = "";
        // %S likewise gives pageType=FPWD.
        url = String.format("file:///android_asset/templates/forgotpassword.html?pageType=%S&nightMode=%s&langEdition=%s&platform=android",
                "fpwd", settings.isNightMode(), settings.getLanguage());

        return url;
    }

    public static String getErrorPageUrl() {
        Settings settings = SettingsModel.getInstance().getSettings();

        // Only the language is passed; night mode is not.
        String url = String.format("file:///android_asset/templates/error.html?langEdition=%s", settings.getLanguage());

        return url;
    }

}
