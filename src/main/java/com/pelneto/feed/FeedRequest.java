/*
 * Holds the parameters of one feed request: a type, a param, a count, a user key and a key. It
 * turns them into the key under which that feed is stored. The key's shape depends on the type.
 * For some types it also depends on the login state from SessionManager and on country settings
 * from SettingsModel. A type that matches no case gets no key.
 */
package com.pelneto.feed;

import android.text.TextUtils;

import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.config.ApiConfig;
import com.pelneto.util.AppUtils;
import com.pelneto.util.StringUtils;

public class FeedRequest {
    String title;
    /**
     * Compared with the logged-in user's id in buildCacheKey, which reads the field directly
     * rather than through getKey.
     */
    String key;
    String feedId;
    /**
     * Starts at 1 and has no setter here; FeedSource.downloadFeed stamps a fetch time only when
     * this is 1.
     */
    int page = 1;
    /**
     * The constructor fills this with the settings' country code when the caller passes none.
     */
    String userKey;

    /**
     * The constructor stores this after ApiConfig.normalize, but setType stores it exactly as
     * given.
     */
    String type;
    String param;
    String count;

    public String getKey()
    {
        return key;
    }

    /**
     * Builds the key from two parts: id (the device id unless replaced below) and ukey (the user
     * key or country code), plus the param, count or country. Example: type source, user key in,
     * param abc gives in-sp-abc; a foryou request on device d1 gives in-my-d1. The type must be
     * set, because it is compared with equals before the switch. A type matching no case returns
     * null.
     */
    public String buildCacheKey()
    {
        String id = AppUtils.getDeviceId();
        // Following feeds are kept per account: a logged-in user with a non-blank id is keyed by
        // that id instead of the device id.
        if((getType().equals("followingmzfeed")) && SessionManager.getInstance().isLoggedIn() && StringUtils.isNotBlank(SessionManager.getInstance().getUser().getUserId())) {
            id = SessionManager.getInstance().getUser().getUserId();
        }
        // When key names someone other than the logged-in user, that user's liked or published
        // list is keyed by key instead of the device id.
        if((getType().equals("likedstories") || getType().equals("published")) && SessionManager.getInstance().isLoggedIn() &&
                !TextUtils.isEmpty(key) && !SessionManager.getInstance().getUser().getUserId().equals(key)) {
            id = key;
        }
        String ukey = getUserKey();
        // The same country-code fallback as the constructor, covering requests built with the
        // no-arg constructor or given an empty key through setUserKey.
        if(TextUtils.isEmpty(ukey)) {
            ukey = SettingsModel.getInstance().getSettings().getCountryCode();
        }

        String country = SettingsModel.getInstance().getSettings().getCountryName();

        String cacheKey = null;
        switch (getType()) {
            case "geo":
            case "category":
            case "geoworld":
            case "topic":
                cacheKey = ukey + "-tp-" + getParam();
                break;
            case "source":
                cacheKey = ukey + "-sp-" + getParam();
                break;
            case "postP":
                cacheKey = "pop-" + id;
                break;
            case "nativebuzz":
                cacheKey = ukey + "-buzz-" + getParam();
                break;
            case "favourite":
                cacheKey = "ss-" + id;
                break;
            case "foryou":
                cacheKey = ukey + "-my-" + id;
                break;
            case "celebforyou":
                cacheKey = ukey + "-celebforyou-" + id;
                break;
            case "sforyou":
                // State feeds key on the state name (or its none value) instead of ukey.
                String state = SettingsModel.getInstance().getSettings().getStateNameOrNone();
                cacheKey = state + "-my-" + id;
                break;
            case "appnotifications":
                cacheKey = ukey + "-nftp-" + id;
                break;
            case "sharedwithmz":
                cacheKey = ukey + "-swm-" + id;
                break;
            case "followingmzfeed":
                cacheKey = ukey + "-fum-" + id;
                break;
            case "story":
                cacheKey = ukey + "-story-" + getCount();
                break;
            case "storybuzz":
                cacheKey = ukey + "-sb-" + getCount();
                break;
            case "topicbuzz":
                cacheKey = ukey + "-tb-" + getParam();
                break;
            case "fullstory":
                cacheKey = ukey + "-fs-" + getCount();
                break;
            case "news360":
            case "photo360":
            case "Video360":
                cacheKey = ukey + "-v360-" + getCount();
                break;
            case "edition":
                cacheKey = ukey + "-ed-" + getParam();
                break;
            case "topvideos":
                // Top videos vary by both the country name and the user key.
                cacheKey = country+"-"+ukey+"-vpp-"+getParam();
                break;
            case "geosearchstories":
                cacheKey = ukey+"-ssp-"+country;
                break;
            case "likedstories":
                cacheKey = "lp-"+id;
                break;
            case "published":
                cacheKey = ukey + "-pp-" + id;
                break;
            case "sourcerelatedstories":
                cacheKey = "-srp-" + getCount();
                break;
            case "writers":
                cacheKey = "wf-" + ukey;
                break;
            case "mzP":
                cacheKey = "-mz-" + getParam();
                break;
            case "mz360P":
                cacheKey = "mz360-" + getParam();
                break;

            default:
                break;
        }
        return cacheKey;
    }

    public String getUserKey()
    {
        return userKey;
    }
    public int getPage() {
        return page;
    }

    public String getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getTitle() {
        return title;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getParam() {
        return param;
    }

    public String getCount() {
        return count;
    }

    /**
     * The type passes through ApiConfig.normalize. An empty or null userKey falls back to the
     * settings' country code.
     */
    public FeedRequest(String type, String param, String count, String userKey) {
        this.type = ApiConfig.normalize(type);
        this.param = param;
        this.count = count;
        String country = SettingsModel.getInstance().getSettings().getCountryName();
        if(TextUtils.isEmpty(userKey))
            this.userKey = SettingsModel.getInstance().getSettings().getCountryCode();
        else
            this.userKey = userKey;

    }

    /**
     * Leaves every field null except page; the type must be set before buildCacheKey is called.
     */
    public FeedRequest() {

    }

    public void setUserKey(String key) {
        this.userKey = key;
    }
}
