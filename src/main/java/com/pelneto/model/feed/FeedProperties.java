/*
 * Holds the page type and identifiers of one feed and turns them into the key under which
 * FeedManager caches its model. Instances are filled from parsed URL parameters by getFromMap or
 * through setters. The key joins the current settings language with whichever field identifies
 * that page type, so it must be read after those fields are set.
 */
package com.pelneto.model.feed;

import com.pelneto.Application;
import com.pelneto.cards.SettingsModel;
import com.pelneto.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * Describes a feed: its page type and the parameters that identify it
 */

public class FeedProperties {
    /**
     * String switches compare exactly, so incoming page types must match these values' case,
     * including the capital V in VIDEO360.
     */
    public static final String HOME_FEED = "homefeed";
    public static final String GEO_TOP_STORIES = "geotopstories";
    public static final String TOPIC_PAGE = "topic";
    public static final String STORY_PAGE = "story";
    public static final String GEO = "geo";
    /**
     * Builds the same "-ts-" key as GEO_TOP_STORIES, so for a given geo both page types share one
     * cached model.
     */
    public static final String GEO_LATEST_HASH = "trends";

    public static final String GEO_WORLD = "geoworld";
    public static final String GEO_MOST_POPULAR = "geomostpopular";

    public static final String CATEGORY = "category";
    public static final String SOURCE = "source";
    public static final String TOPIC_SUMMARY = "topicsummary";
    public static final String SAVED_STORY_PAGE = "favourite";
    public static final String GEO_STORY_PAGE = "geostory";
    public static final String FREE_STORY_PAGE = "freestory";
    public static final String PERSON = "person";
    public static final String STORY_BUZZ = "storybuzz";
    public static final String TOPIC_BUZZ = "topicbuzz";
    public static final String PELNETO_DIGEST = "pelneto_digest";
    public static final String VIDEO360 = "Video360";
    public static final String PHOTO360 = "photo360";
    public static final String NEWS360 = "news360";
    public static final String FULL_STORY = "fullstory";
    public static final String EDITION = "edition";
    public static final String EDITION_TOP_STORIES = "editiontopstories";

    /**
     * Package-private so FeedManager can switch on pageType directly. page defaults to 1, and
     * FeedModel stamps a feed's last-updated time only when it is 1.
     */
    String pageType;
    String topicId;
    String URLHash;
    String geo;
    String langEdition;
    int page = 1;

    /**
     * Uses only the first value of each parameter. pageType is required, and a map without it
     * throws NullPointerException. The link parameter becomes URLHash, and page is not read, so it
     * stays 1.
     */
    public static FeedProperties getFromMap(Map<String, List<String>> urlParams) {
        FeedProperties feedProperties = new FeedProperties();
        feedProperties.setPageType(urlParams.get("pageType").get(0));
        if (urlParams.containsKey("topicId")) {
            feedProperties.setTopicId(urlParams.get("topicId").get(0));
        }
        if (urlParams.containsKey("link")) {
            feedProperties.setURLHash(urlParams.get("link").get(0));
        }
        if (urlParams.containsKey("geo")) {
            feedProperties.setGeo(urlParams.get("geo").get(0));
        }
        if (urlParams.containsKey("langEdition")) {
            feedProperties.setLangEdition(urlParams.get("langEdition").get(0));
        }
        return feedProperties;
    }

    /**
     * Example: language "en", page type homefeed and geo "in" give "en-hp-in". TOPIC_PAGE,
     * CATEGORY, GEO and GEO_WORLD all use "-tp-", so one topic id under any of them yields one
     * key. Types without a case, such as GEO_MOST_POPULAR or TOPIC_SUMMARY, leave the key null. A
     * null page type throws NullPointerException from the string switch.
     */
    public String getKey() {
        // Read on every call, though only the saved-stories and person keys use it.
        String deviceId = Utils.getDeviceId(Application.getContext());
        String key = null;
        switch (this.getPageType()) {
            case HOME_FEED:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-hp-" + this.getGeo();
                break;

            case GEO_TOP_STORIES:
            case GEO_LATEST_HASH:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-ts-" + this.getGeo();
                break;

            case TOPIC_PAGE:
            case CATEGORY:
            case GEO:
            case GEO_WORLD:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-tp-" + this.getTopicId();
                break;

            case STORY_PAGE:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-story-" + this.getURLHash();
                break;

            case FULL_STORY:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-fs-" + this.getURLHash();
                break;

            case EDITION:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-ed-" + this.getTopicId();
                break;

            case EDITION_TOP_STORIES:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-edts-" + this.getLangEdition();
                break;

            case SOURCE:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-sp-" + this.getTopicId();
                break;

            case SAVED_STORY_PAGE:
                // The only key without the language, so saved stories keep one key across language
                // changes.
                key = "ss-" +deviceId;
                break;

            case PERSON:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-my-" + deviceId;
                break;

            case STORY_BUZZ:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-sb-" + this.getURLHash();
                break;

            case TOPIC_BUZZ:
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-tb-" + this.getTopicId();
                break;

            case PELNETO_DIGEST:
                // Carries no identifier, so there is one digest key per language.
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-vd";
                break;

            case VIDEO360:
            case PHOTO360:
            case NEWS360:
                // The last case needs no break because the switch ends here.
                key = SettingsModel.getInstance().getSettings().getLanguage() + "-v360-" + this.getURLHash();

        }
        return key;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public String getLangEdition() {
        return langEdition;
    }

    public void setLangEdition(String language) {
        this.langEdition = language;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getURLHash() {
        return URLHash;
    }

    public void setURLHash(String URLHash) {
        this.URLHash = URLHash;
    }
}
