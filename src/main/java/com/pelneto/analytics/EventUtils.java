/*
 * Builds analytics payloads: most public methods return a fresh HashMap<String, String> for one
 * event, and getEventsHeader plus getWritibleEvents wrap a batch of such events for upload. Each
 * builder writes short codes from the nested enums. Nearly all of them stamp an event name, an
 * event type, the app language, the feed style and a millisecond timestamp, then add their own
 * fields. getEventsHeader collects device and app context into a JSONObject. getWritibleEvents
 * first forwards each event in a JSONArray to FlurryAgent.logEvent, then attaches the array to
 * that header and serializes the whole thing. The class keeps no state of its own: every value is
 * read at call time from the SettingsModel, DeviceModel, TopicInterestsModel and Analytics
 * singletons, from shared preferences or from Build, so a payload reflects settings as they stand
 * at the moment of the call.
 */
package com.pelneto.analytics;

import android.os.Build;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.pelneto.Application;
import com.pelneto.data.AppConstants;
import com.pelneto.data.Settings;
import com.pelneto.model.DeviceModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.TopicInterestsModel;
import com.pelneto.model.feed.FeedManager;
import com.pelneto.util.JsonUtils;
import com.pelneto.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * EventUtils: util class to get events during user flow
 */
public class EventUtils {

    /**
     * Returns a new header object on every call, or null if any step throws, such as a
     * JSONException from put or a failure inside one of the singletons. Callers must be ready for
     * null; getWritibleEvents is one caller.
     */
    public static JSONObject getEventsHeader() {

        try {
            JSONObject jsonObject = new JSONObject();

            // DEVICE_TYPE holds only one of two literal strings, chosen by DeviceModel.isTablet():
            // "tablet" when true and "mobile" otherwise.
            if (DeviceModel.getInstance().isTablet()) {
                jsonObject.put(ParamKeys.DEVICE_TYPE.getValue(), "tablet");
            } else {
                jsonObject.put(ParamKeys.DEVICE_TYPE.getValue(), "mobile");
            }

            // TextUtils.isEmpty treats null and "" the same, so when no advertising id is known
            // the ADVERTISING_ID key is left out instead of being sent blank.
            String advtId = Analytics.getInstance().getAdvertisingId();

            if (!TextUtils.isEmpty(advtId)) {
                jsonObject.put(ParamKeys.ADVERTISING_ID.getValue(), advtId);
            }

            // The device token is read from the "regId" shared preference. org.json's put with a
            // null value removes the key instead of storing null, so a missing preference leaves
            // no DEVICE_TOKEN entry.
            jsonObject.put(ParamKeys.DEVICE_TOKEN.getValue(), Application.getPreferences().getSharedPreference("regId"));
            jsonObject.put(ParamKeys.APP_VERSION.getValue(), AppConstants.APP_VERSION);
            // The build number is the fixed literal 602, sent as the string "602" and not read
            // from AppConstants, so it changes only when this line is edited.
            jsonObject.put(ParamKeys.APP_BUILD_NO.getValue(), String.valueOf(602));
            jsonObject.put(ParamKeys.APP_NAME.getValue(), AppConstants.APP_NAME);
            jsonObject.put(ParamKeys.LOG_VERSION.getValue(), AppConstants.LOG_VERSION);
            jsonObject.put(ParamKeys.OS_VERSION.getValue(), Build.VERSION.RELEASE);
            jsonObject.put(ParamKeys.OS_NAME.getValue(), "android");
            // Locale.toString() gives a form such as "en_US", or just "en" when there is no
            // country. Appending "" does not change the string.
            jsonObject.put(ParamKeys.OS_LANG.getValue(), Locale.getDefault().toString() + "");
            jsonObject.put(ParamKeys.PLATFORM.getValue(), "app");
            jsonObject.put(ParamKeys.DEVICE_MODEL.getValue(), Build.MODEL);
            // Height and width are put with whatever type DeviceModel returns, without a string
            // conversion. The two counts below are converted to strings, so the two groups
            // serialize differently in the JSON.
            jsonObject.put(ParamKeys.DEVICE_HEIGHT.getValue(), DeviceModel.getInstance().getDeviceHeight());
            jsonObject.put(ParamKeys.DEVICE_WIDTH.getValue(), DeviceModel.getInstance().getDeviceWidth());
            jsonObject.put(ParamKeys.MANUFACTURER.getValue(), Build.MANUFACTURER);
            // The interests model is fetched for the pair (device id, current settings language).
            // If a user follows 5 topics under that language, TOPICS_COUNT becomes the string "5".
            // A different language can give different counts.
            jsonObject.put(ParamKeys.TOPICS_COUNT.getValue(), String.valueOf(TopicInterestsModel.getInstance(Utils.getDeviceId(Application.getContext()), SettingsModel.getInstance().getSettings().getLanguage()).getTopicInterestsCount()));
            // The model is looked up again with the same device id and language as the line above,
            // so the two counts come from the same interests instance.
            jsonObject.put(ParamKeys.SOURCES_COUNT.getValue(), String.valueOf(TopicInterestsModel.getInstance(Utils.getDeviceId(Application.getContext()), SettingsModel.getInstance().getSettings().getLanguage()).getSourceInterestsCount()));
            // DISTRIBUTION comes from the "apkType" preference and TRACKING_ID from "uuid". As
            // with the token, a null preference value removes the key.
            jsonObject.put(ParamKeys.DISTRIBUTION.getValue(), Application.getPreferences().getSharedPreference("apkType"));
            // The header's TIMESTAMP is the time the header is built, in milliseconds as a decimal
            // string. It is separate from the timestamp each event carries from the moment it was
            // created.
            jsonObject.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
            jsonObject.put(ParamKeys.TRACKING_ID.getValue(), Application.getPreferences().getSharedPreference("uuid"));

            // getNetworkId is called twice, once for the check and once for the value. USER_ID is
            // added only when the first call returns a non-empty string.
            if (!TextUtils.isEmpty(Utils.getNetworkId())) {
                jsonObject.put(ParamKeys.USER_ID.getValue(), Utils.getNetworkId());
            }

            return jsonObject;

        } catch (Exception e) {
            // The exception is printed and swallowed, so control falls through to the null return
            // below. No partly built object is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * First-launch event of type META. Unlike most builders it asks SettingsModel for settings
     * twice instead of reading them into a local. A null language is stored as a null map value,
     * which HashMap allows.
     */
    public static Map<String, String> getAppFirstLaunch() {
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.APPFIRSTLAUNCH.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        // user details
        event.put(ParamKeys.APP_LANGUAGE.getValue(), SettingsModel.getInstance().getSettings().getLanguage());
        // Appending "" turns the feed style, whatever its type, into a string. For example 2
        // becomes "2", and a null object becomes "null".
        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * App-open event of type META. It reads settings once into a local and records the full
     * settings snapshot: geo, language, night mode, notification, digest and feed style.
     */
    public static Map<String, String> getApplicationOpenedEvent() {
        Settings settings = SettingsModel.getInstance().getSettings();
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.APP_OPEN.getValue());
        // User details
        event.put(ParamKeys.GEO.getValue(), settings.getCountry() + "");
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage() + "");
        // Wrapping the concatenated string in new String(...) only makes a copy with the same
        // content, so the value sent is the same as without the wrapper.
        event.put(ParamKeys.NIGHT_MODE.getValue(), new String(settings.isNightMode() + ""));
        event.put(ParamKeys.NOTIFICATION.getValue(), new String(settings.getNotification() + ""));
        event.put(ParamKeys.DAILY_DIGEST.getValue(), new String(settings.getDailyDigest() + ""));
        event.put(ParamKeys.FEEDSTYLE.getValue(), new String(settings.getFeedStyle() + ""));

        // EVENT_TYPE and TIMESTAMP are added after the settings fields. HashMap keeps no insertion
        // order, so the order of these puts does not affect the payload.
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * App-close event of type META with only the common fields: name, type, language, feed style
     * and timestamp.
     */
    public static Map<String, String> getApplicationClosedEvent() {
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.APP_CLOSE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), SettingsModel.getInstance().getSettings().getLanguage());

        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Foreground event with the same five common fields as the close event and a different name
     * code. It is also META.
     */
    public static Map<String, String> getAppToForeground() {
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.APP_TO_FOREGROUND.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), SettingsModel.getInstance().getSettings().getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Background event, the same shape as the foreground one, with the APP_TO_BACKGROUND name
     * code.
     */
    public static Map<String, String> getAppToBackground() {
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.APP_TO_BACKGROUND.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), SettingsModel.getInstance().getSettings().getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * View-load event of type META. viewName must not be null, because equalsIgnoreCase is called
     * on it further down. topicId, hash and pageUrl are each optional and left out when null or
     * empty.
     */
    public static Map<String, String> getViewLoadEvent(String viewName, String topicId, String hash, String pageUrl) {
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.VIEWLOAD.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), SettingsModel.getInstance().getSettings().getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        // view name , topicId, sourceId / hash, url if any
        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        // VIEW_NAME is stored exactly as passed. The comparisons below expect the short ViewNames
        // codes such as "fY", not enum names such as "forYou".
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);
        // Each optional field is added only when it is non-empty, so a call like
        // getViewLoadEvent("h", null, "", null) gives a map with no TOPICID, HASH or PAGE_URL
        // keys.
        if (!TextUtils.isEmpty(topicId)) {
            event.put(ParamKeys.TOPICID.getValue(), topicId);
        }
        if (!TextUtils.isEmpty(hash)) {
            event.put(ParamKeys.HASH.getValue(), hash + "");
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            event.put(ParamKeys.PAGE_URL.getValue(), pageUrl);
        }

        // for the for-you view - log followed topic and source counts
        if (viewName.equalsIgnoreCase(ViewNames.forYou.getValue())) {
            // The view match ignores case, so "fy" and "FY" also count as the for-you view and get
            // the two interest counts, read for the current device id and language.
            event.put(ParamKeys.TOPICS_COUNT.getValue(), String.valueOf(TopicInterestsModel.getInstance(Utils.getDeviceId(Application.getContext()), SettingsModel.getInstance().getSettings().getLanguage()).getTopicInterestsCount()));
            event.put(ParamKeys.SOURCES_COUNT.getValue(), String.valueOf(TopicInterestsModel.getInstance(Utils.getDeviceId(Application.getContext()), SettingsModel.getInstance().getSettings().getLanguage()).getSourceInterestsCount()));
        }
        // When the saved-stories view ("ss") loads, the event also carries the saved-story count
        // from FeedManager's saved stories model, as a string; for example 3 saved stories gives
        // "3". The two view checks are independent ifs, but no view code matches both.
        if (viewName.equalsIgnoreCase(ViewNames.savedStories.getValue())) {
            event.put(ParamKeys.SAVEDSTORIES_COUNT.getValue(), String.valueOf(FeedManager.getSavedStoriesModel().getCount()));
        }
        return event;
    }

    /**
     * Sign-in success event of type META. network is stored as given, and a null network becomes a
     * null map value. The int response code is stringified, so 200 becomes "200".
     */
    public static Map<String, String> getSigninSuccessEvent(String network, int responceCode) {
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SIGNINSUCCESS.getValue());
        event.put(ParamKeys.LOGIN_NETWORK.getValue(), network);
        event.put(ParamKeys.PELNETO_RESPONCE_CODE.getValue(), String.valueOf(responceCode));
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), SettingsModel.getInstance().getSettings().getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Same fields as the sign-in success event, with the SIGNIN_ERROE name code, so error and
     * success differ only in name and in the code the caller passes.
     */
    public static Map<String, String> getSigninErrorEvent(String network, int responceCode) {
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SIGNIN_ERROE.getValue());
        event.put(ParamKeys.LOGIN_NETWORK.getValue(), network);
        event.put(ParamKeys.PELNETO_RESPONCE_CODE.getValue(), String.valueOf(responceCode));
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), SettingsModel.getInstance().getSettings().getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Sign-up success event of type META. It carries the response code but no login network,
     * unlike the sign-in events.
     */
    public static Map<String, String> getSignUpSuccessEvent(int responceCode) {
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SIGNUPSUCCESS.getValue());
        event.put(ParamKeys.PELNETO_RESPONCE_CODE.getValue(), String.valueOf(responceCode));
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), SettingsModel.getInstance().getSettings().getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Sign-up error counterpart, with the same fields as the success event and the SIGNUP_ERROE
     * name code.
     */
    public static Map<String, String> getSignUpErrorEvent(int responceCode) {
        Map<String, String> event = new HashMap<String, String>();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SIGNUP_ERROE.getValue());
        event.put(ParamKeys.PELNETO_RESPONCE_CODE.getValue(), String.valueOf(responceCode));
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), SettingsModel.getInstance().getSettings().getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), SettingsModel.getInstance().getSettings().getFeedStyle() + "");
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Forgot-password success event. From here on most builders read settings once into a local
     * and convert the feed style with String.valueOf. For an object, String.valueOf gives the same
     * text as appending "", including "null" for null.
     */
    public static Map<String, String> getForgetPwdSuccessEvent(int responceCode) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.FORGOTPWDSUCCESS.getValue());
        event.put(ParamKeys.PELNETO_RESPONCE_CODE.getValue(), String.valueOf(responceCode));
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Forgot-password error event, with the same keys as the success event and the FORGOTPWDERROR
     * name code.
     */
    public static Map<String, String> getForgetPwdErrorEvent(int responceCode) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.FORGOTPWDERROR.getValue());
        event.put(ParamKeys.PELNETO_RESPONCE_CODE.getValue(), String.valueOf(responceCode));
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Sign-out event typed USER. The matching success event below is typed META, so the two can be
     * told apart by type as well as by name.
     */
    public static Map<String, String> getSignoutEvent() {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SIGNOUT.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Sign-out success event of type META with only the common fields.
     */
    public static Map<String, String> getSignoutSuccessEvent() {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SIGNOUT_SUCCESS.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Topic suggestion event of type USER. topicId is stored unconditionally, so a null id becomes
     * a null map value instead of being left out.
     */
    public static Map<String, String> getTopicSuggestionEvent(String topicId) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.TOPICSUGGESTION.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.TOPICID.getValue(), topicId);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Source suggestion event. The id is stored under the TOPICID key, the same key topic events
     * use, so only the event name tells a source id from a topic id.
     */
    public static Map<String, String> getSourceSuggestionEvent(String topicId) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SOURCESUGGESTION.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.TOPICID.getValue(), topicId);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Follow-topic event typed UPDATE. It records which view the follow came from along with the
     * topic id. Both are stored as given, without empty checks.
     */
    public static Map<String, String> getFollowTopicEvent(String topicId, String viewName) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.FOLLOW_TOPIC.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);
        event.put(ParamKeys.TOPICID.getValue(), topicId);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Unfollow-topic event, the same fields as the follow event with the UNFOLLOW_TOPIC name code.
     */
    public static Map<String, String> getUnFollowTopicEvent(String topicId, String viewName) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.UNFOLLOW_TOPIC.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);
        event.put(ParamKeys.TOPICID.getValue(), topicId);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Follow-source event. The source id arrives in the topicId parameter and is stored under
     * TOPICID, as the suggestion event does.
     */
    public static Map<String, String> getFollowSourceEvent(String topicId, String viewName) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.FOLLOW_SOURCE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);
        event.put(ParamKeys.TOPICID.getValue(), topicId);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Unfollow-source counterpart of the follow-source event, with the same keys.
     */
    public static Map<String, String> getUnFollowSourceEvent(String topicId, String viewName) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.UNFOLLOW_SOURCE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);
        event.put(ParamKeys.TOPICID.getValue(), topicId);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Topic-search click event of type USER with only the common fields. No query is recorded
     * until the submit event.
     */
    public static Map<String, String> getTopicSearchClickEvent() {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.TOPICSEARCHCLICK.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Source-search click event, the same shape as the topic-search click event.
     */
    public static Map<String, String> getSourceSearchClickEvent() {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SOURCESEARCHCLICK.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Notification-opened event typed USER. notificationType must not be null, because contains is
     * called on it. period and hash are optional and left out when null or empty.
     */
    public static Map<String, String> getNotificationOpenedEvent(String hash, String notificationType, String period) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();

        // The branch is a case-sensitive substring test. "dailydigest" picks DAILY_DIGEST_OPEN,
        // while "Digest" or "news" fall to NOTIFICATION_OPEN.
        if (notificationType.contains("digest")) {
            event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.DAILY_DIGEST_OPEN.getValue());
        } else {
            event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.NOTIFICATION_OPEN.getValue());
        }
        if (!TextUtils.isEmpty(period)) {
            event.put(ParamKeys.PERIOD.getValue(), period);
        }
        if (!TextUtils.isEmpty(hash)) {
            event.put(ParamKeys.HASH.getValue(), hash);
        }
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Notification-received event. It uses the same digest test and optional fields as the opened
     * event, but it is typed META, not USER.
     */
    public static Map<String, String> getNotificationReceivedEvent(String hash, String notificationType, String period) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();

        // The same case-sensitive "digest" substring test as in the opened event chooses between
        // DAILY_DIGEST_RECEIVED and NOTIFICATION_RECEIVED.
        if (notificationType.contains("digest")) {
            event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.DAILY_DIGEST_RECEIVED.getValue());
        } else {
            event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.NOTIFICATION_RECEIVED.getValue());
        }
        if (!TextUtils.isEmpty(period)) {
            event.put(ParamKeys.PERIOD.getValue(), period);
        }
        if (!TextUtils.isEmpty(hash)) {
            event.put(ParamKeys.HASH.getValue(), hash);
        }

        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Tell-a-friend event of type USER. The ACTION key is added only for a non-empty action. A
     * value such as Actions.LATER.getValue(), which is "later", is stored word for word.
     */
    public static Map<String, String> getTellAFriendEvent(String action) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.TELLAFRIEND.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());

        if (!TextUtils.isEmpty(action)) {
            event.put(ParamKeys.ACTION.getValue(), action);
        }
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Rate-this-app event, the same optional-action pattern as the tell-a-friend event.
     */
    public static Map<String, String> getRateThisAppEvent(String action) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.RATETHISAPP.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        if (!TextUtils.isEmpty(action)) {
            event.put(ParamKeys.ACTION.getValue(), action);
        }
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Like-this-app event, again with an optional ACTION and the common fields.
     */
    public static Map<String, String> getLikeThisAppEvent(String action) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.LIKE_THIS_APP.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        if (!TextUtils.isEmpty(action)) {
            event.put(ParamKeys.ACTION.getValue(), action);
        }
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Feedback submit event of type USER with only the common fields. The feedback content itself
     * is not recorded.
     */
    public static Map<String, String> getFeedbackSubmitEvent() {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.FEEDBACK_SUBMIT.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Update-app event of type USER with an optional ACTION when non-empty.
     */
    public static Map<String, String> getUpdateAppEvent(String action) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.UPDATEAPP.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        if (!TextUtils.isEmpty(action)) {
            event.put(ParamKeys.ACTION.getValue(), action);
        }
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Language-change event typed UPDATE. APP_LANGUAGE holds the changedLanguage argument, while
     * the city-or-state branch reads the language still stored in settings. The result therefore
     * depends on whether settings were updated before this call.
     */
    public static Map<String, String> getChangeLanguageEvent(String changedLanguage) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.LANGUAGE_CHANGE.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), changedLanguage);
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        // The settings language must not be null here. If it equals "en" (ignoring case), the
        // stored city goes under CITY. Otherwise the stored state id goes under STATE, so exactly
        // one of the two keys is present.
        if (settings.getLanguage().equalsIgnoreCase("en")) {
            // city
            event.put(ParamKeys.CITY.getValue(), settings.getCity());
        } else {
            // state
            event.put(ParamKeys.STATE.getValue(), settings.getStateId());
        }
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Country change event typed UPDATE. The new value is stored under GEO, while APP_LANGUAGE and
     * FEEDSTYLE come from the current settings.
     */
    public static Map<String, String> getChangeGeoEvent(String changedGeo) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.COUNTRY_CHANGE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.GEO.getValue(), changedGeo);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * City-or-state change event. One argument is filed under CITY when the settings language is
     * "en" in any case, and under STATE otherwise. For example, with language "hi" a value "12" is
     * stored as STATE="12".
     */
    public static Map<String, String> getChangeStateOrCityEvent(String state) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.CITY_OR_STATE_CHANGE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        if (settings.getLanguage().equalsIgnoreCase("en")) {
            // city
            event.put(ParamKeys.CITY.getValue(), state);
        } else {
            // state
            event.put(ParamKeys.STATE.getValue(), state);
        }
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Feed-style change event. FEEDSTYLE holds the passed style instead of the settings value, and
     * it is the only builder that does not read feed style from settings.
     */
    public static Map<String, String> getChangeFeedStyleEvent(String style) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.FEEDSTYLE_SHANGE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.FEEDSTYLE.getValue(), style);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Night-mode change event. The state string is stored as given under NIGHT_MODE, the same key
     * the app-open event fills from settings.
     */
    public static Map<String, String> getNightModeEvent(String state) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.NIGHTMODE_CHANGE.getValue());
        event.put(ParamKeys.NIGHT_MODE.getValue(), state);
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Notification setting change event, storing the passed state under the NOTIFICATION key.
     */
    public static Map<String, String> getChangeNotificationEvent(String state) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.NOTIFICATIONS_CHNAGE.getValue());
        event.put(ParamKeys.NOTIFICATION.getValue(), state);
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Daily-digest setting change event, storing the passed state under DAILY_DIGEST.
     */
    public static Map<String, String> getChangeDigestEvent(String state) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.DAILYDIGEST_CHANGE.getValue());
        event.put(ParamKeys.DAILY_DIGEST.getValue(), state);
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Quick-read mode change event. QUICKREADMODE is set only here, from the passed state.
     */
    public static Map<String, String> getQuickReadModeEvent(String state) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.QUICKREADMODE_CHANGE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.QUICKREADMODE.getValue(), state);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Topic search submit event of type USER. The query text is stored as entered, and null
     * becomes a null map value.
     */
    public static Map<String, String> getTopicSearchSubmitEvent(String query) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.TOPICSSEARCH_SUBMIT.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.QUERY.getValue(), query);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Source search submit event, the same shape with the SOURCESEARCH_SUBMIT name code.
     */
    public static Map<String, String> getSourceSearchSubmitEvent(String query) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SOURCESEARCH_SUBMIT.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.QUERY.getValue(), query);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Generic tap event. The caller supplies the event name code itself, usually an EventNames
     * value. TOPICID is added only when non-empty, and the type is always USER.
     */
    public static Map<String, String> getTapEvent(String eventName, String topicId) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), eventName);
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        if (!TextUtils.isEmpty(topicId)) {
            event.put(ParamKeys.TOPICID.getValue(), topicId);
        }
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Install event of type META, carrying the referrer string under APP_REFERRER as given.
     */
    public static Map<String, String> getInstallReferrerEvent(String referrer) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.APP_INSTALLED.getValue());
        event.put(ParamKeys.APP_REFERRER.getValue(), referrer);
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Turns a batch of event objects into the upload string. It returns null when events is null
     * or when any step throws.
     */
    public static String getWritibleEvents(JSONArray events) {
        String eventsString = null;

        try {
            // If getEventsHeader returned null, the put further down throws inside this try, and
            // the method returns null after the Flurry calls have already run.
            JSONObject eventJson = getEventsHeader();

            if (events != null) {
                // Every element must be a JSONObject that has an EVENT_NAME entry. getString
                // throws on a missing key, and the catch then returns null, but events before it
                // have already been sent to Flurry.
                for (int i = 0; i < events.length(); i++) {
                    JSONObject object = events.getJSONObject(i);
                    // JsonUtils.toMap turns the event's entries into the parameter map that
                    // FlurryAgent.logEvent takes, next to the event's name code.
                    Map<String, String> sTmp = JsonUtils.toMap(object);
                    FlurryAgent.logEvent(object.getString(ParamKeys.EVENT_NAME.getValue()), sTmp);
                }

                // The array is attached only after the Flurry loop finishes, so Flurry logging
                // happens before serialization and is not undone if serialization fails.
                eventJson.put(ParamKeys.EVENTS.getValue(), events);
                // The result is one JSON string: the header fields at top level and the batch as
                // an array under the EVENTS key. Each event keeps its own TIMESTAMP next to the
                // header's.
                eventsString = eventJson.toString();
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so the caller sees only a null return and no
            // exception.
            e.printStackTrace();
        }
        return eventsString;
    }

    /**
     * Photo tap event of type USER. The story hash is stored unconditionally.
     */
    public static Map<String, String> getPhotoTapEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.PHOTO.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Video tap event, the same shape as the photo tap with the VIDEO name code.
     */
    public static Map<String, String> getVideoTapEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.VIDEO.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Topic tag tap event. It stores both the story hash and the tapped topic id, with no empty
     * checks.
     */
    public static Map<String, String> getTagTapEvent(String hash, String topicId) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.TOPICTAGTAP.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.TOPICID.getValue(), topicId);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Entity-link tap event of type USER. Of the three arguments, it stores the view name and the
     * hash.
     */
    public static Map<String, String> getEntityLinkTapEvent(String viewName, String hash, String expandedUrl) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.ENTITY_LINK_TAP.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Trending-topic tap event of type USER. The topic id is stored as given.
     */
    public static Map<String, String> getTrendingTopicTapEvent(String topicId) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.TRENDING_TOPICTAP.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.TOPICID.getValue(), topicId);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * News title tap event with the story hash under HASH.
     */
    public static Map<String, String> getTitleTapEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.NEWSTITLE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Source link tap event. The source id is stored under TOPICID, as in the other source events.
     */
    public static Map<String, String> getSourceTapEvent(String sourceId) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.NEWSSOURCELINK.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.TOPICID.getValue(), sourceId);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Summary text tap event with the story hash.
     */
    public static Map<String, String> getSummaryTextTapEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SUMMARYTEXT.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Save-story event typed UPDATE, because saving changes stored state. Delete below is also
     * UPDATE.
     */
    public static Map<String, String> getSaveStoryEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SAVESTORY.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Delete-story counterpart of the save event, with the same fields and the DELETESTORY name
     * code.
     */
    public static Map<String, String> getDeleteStoryEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.DELETESTORY.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.UPDATE.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Share event. It is typed USER, unlike save and delete, and records the shared story's hash.
     */
    public static Map<String, String> getShareEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SHARE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Summary icon tap event with the story hash.
     */
    public static Map<String, String> getSummaryIconEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.SUMMARYICON.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Tap event for the V360 name code, with the story hash.
     */
    public static Map<String, String> get360TapEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.V360.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Card tap event of type USER with the tapped card's hash.
     */
    public static Map<String, String> getCardTapEvent(String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.CARDTAP.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Card flick event. It records the card flicked to (hash), the card flicked from (fromHash)
     * and the direction string as passed, with no empty checks.
     */
    public static Map<String, String> getCardFlickEvent(String hash, String fromHash, String direction) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.CARDFLICK.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.DIRECTION.getValue(), direction);
        event.put(ParamKeys.HASH.getValue(), hash);
        event.put(ParamKeys.FROM_HASH.getValue(), fromHash);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Connection type change event typed META. The new connection type string is stored under
     * CONNECTION_TYPE.
     */
    public static Map<String, String> getConnectionChangeEvent(String connType) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.CONNTYPE_CHANGE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.CONNECTION_TYPE.getValue(), connType);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Pull-to-refresh event. viewName is stored without a null check and is not compared, so null
     * is allowed here, unlike in getViewLoadEvent. topicId and hash are optional.
     */
    public static Map<String, String> getPullToRefreshEvent(String viewName, String topicId, String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.PULLTORRFRESH.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);

        if (!TextUtils.isEmpty(topicId)) {
            event.put(ParamKeys.TOPICID.getValue(), topicId);
        }
        if (!TextUtils.isEmpty(hash)) {
            event.put(ParamKeys.HASH.getValue(), hash);
        }

        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Dot refresh event, the same optional-field pattern as the pull-to-refresh event with the
     * DOTREFRESH name code.
     */
    public static Map<String, String> getDotRefreshEvent(String viewName, String topicId, String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.DOTREFRESH.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);

        if (!TextUtils.isEmpty(topicId)) {
            event.put(ParamKeys.TOPICID.getValue(), topicId);
        }
        if (!TextUtils.isEmpty(hash)) {
            event.put(ParamKeys.HASH.getValue(), hash);
        }

        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * The event name written here is GET_STARTED, not a personalization code. It records the view
     * the action came from.
     */
    public static Map<String, String> getPersonalizedEvent(String viewName) {

        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.GET_STARTED.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }


    /**
     * Go-to-top event with the same optional topicId and hash handling as the refresh events.
     */
    public static Map<String, String> getGoToTopEvent(String viewName, String topicId, String hash) {
        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.GOTOTOP.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.USER.getValue());
        event.put(ParamKeys.VIEW_NAME.getValue(), viewName);

        if (!TextUtils.isEmpty(topicId)) {
            event.put(ParamKeys.TOPICID.getValue(), topicId);
        }
        if (!TextUtils.isEmpty(hash)) {
            event.put(ParamKeys.HASH.getValue(), hash);
        }

        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Carrier info change event typed META. Both operator codes are stored as given under their
     * own keys.
     */
    public static Map<String, String> getCarrierInfoChangeEvent(String carrierOperatorCode, String networkOperatorCode) {

        Map<String, String> event = new HashMap<String, String>();
        Settings settings = SettingsModel.getInstance().getSettings();
        event.put(ParamKeys.EVENT_NAME.getValue(), EventNames.CARRIERINFO_CHANGE.getValue());
        event.put(ParamKeys.EVENT_TYPE.getValue(), EventTypes.META.getValue());
        event.put(ParamKeys.carrierOperatorCode.getValue(), carrierOperatorCode);
        event.put(ParamKeys.networkOperatorCode.getValue(), networkOperatorCode);
        event.put(ParamKeys.APP_LANGUAGE.getValue(), settings.getLanguage());
        event.put(ParamKeys.FEEDSTYLE.getValue(), String.valueOf(settings.getFeedStyle()));
        event.put(ParamKeys.TIMESTAMP.getValue(), String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Actions enum
     */
    public enum Actions {
        /**
         * Short action strings for the optional ACTION field of the tell-a-friend, rate, like and
         * update events.
         */
        NOW("now"), NEVER("never"), LATER("later"), YES("yes"), NO("no"), SHOWN("shown");

        String value;

        Actions(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * View name codes. Constants are lower-case, and callers pass getValue() strings, which
     * getViewLoadEvent compares against ignoring case.
     */
    public enum ViewNames {
        home("h"),
        forYou("fY"),
        savedStories("ss"),
        topicGrid("tG"),
        sourceGrid("sG"),
        settings("set"),
        topicPage("t"),
        topicBuzz("tB"),
        sourcePage("s"),
        fullStoryExternal("w"),
        fullStorySmart("tx"),
        photoDetail("pd"),
        videoDetail("vd"),
        related("r"),
        buzz("b"),
        geoTopStories("gTS"),
        state("stt"),
        city("cty"),
        cityBuzz("ctb"),
        selectGeo("sGe"),
        selectLanguage("sL"),
        selectState("sSt"),
        cityOrStateSearch("cSch"),
        aboutUs("aUV"),
        signin("sInV"),
        signup("sUpV"),
        forgotPassword("fPV"),
        photo("pV"),
        video("vV"),
        selectFeedStyle("sFs"),
        feedback("fBKV"),
        productTour("pT");

        String value;

        ViewNames(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * A linear scan that needs an exact, case-sensitive match. "fY" returns "forYou", while
         * "fy" returns null, even though getViewLoadEvent treats "fy" as for-you. code must not be
         * null, because equals is called on it.
         */
        public static String getNameByValue(String code) {
            for (ViewNames e : values()) {
                if (code.equals(e.getValue())) {
                    return e.name();
                }
            }
            return null;
        }
    }

    /**
     * Param keys enum
     */
    public enum ParamKeys {
        /**
         * The wire key for every field. Every builder and the header use these values as map or
         * JSON keys, so the 52 values must stay distinct. They are today; two equal values would
         * silently overwrite each other.
         */
        APP_NAME("aN"),
        APP_VERSION("aV"),
        APP_BUILD_NO("aB"),
        DEVICE_TOKEN("dTk"),
        DEVICE_TYPE("dT"),
        TIMESTAMP("ts"),
        OS_NAME("osN"),
        OS_VERSION("osV"),
        OS_LANG("osL"),
        ADVERTISING_ID("adId"),
        TRACKING_ID("trId"),
        DEVICE_MODEL("mod"),
        MANUFACTURER("man"),
        LOG_VERSION("lV"),
        PLATFORM("pfm"),
        CONNECTION_TYPE("cT"),
        CONNECTION_SPEED("cS"),
        CARRIER("cr"),
        DISTRIBUTION("dst"),
        EVENTS("e"),
        TOPICS_COUNT("tC"),
        SOURCES_COUNT("sC"),
        SAVEDSTORIES_COUNT("sSC"),
        VIEW_NAME("vn"),
        EVENT_NAME("en"),
        EVENT_TYPE("et"),
        APP_LANGUAGE("l"),
        STATE("s"),
        GEO("g"),
        CITY("c"),
        FEEDSTYLE("fs"),
        NIGHT_MODE("nm"),
        NOTIFICATION("n"),
        DAILY_DIGEST("dd"),
        SCREEN("srn"),
        PAGE_URL("pU"),
        TOPICID("tId"),
        USER_ID("uId"),
        HASH("h"),
        LOGIN_NETWORK("lN"),
        QUICKREADMODE("qRM"),
        QUERY("q"),
        DIRECTION("dir"),
        FROM_HASH("fh"),
        APP_REFERRER("rfr"),
        PELNETO_RESPONCE_CODE("vrc"),
        ACTION("act"),
        carrierOperatorCode("coc"),
        networkOperatorCode("noc"),
        DEVICE_HEIGHT("dH"),
        DEVICE_WIDTH("dW"),
        PERIOD("prd");

        String value;

        ParamKeys(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Event names Enum
     */
    public enum EventNames {
        /**
         * Event name codes stored under EVENT_NAME and passed to Flurry as the event name. All
         * values are distinct, so each code maps back to one constant.
         */
        APPFIRSTLAUNCH("afl"),
        APP_OPEN("aop"),
        APP_CLOSE("acl"),
        APP_TO_FOREGROUND("atf"),
        APP_TO_BACKGROUND("atb"),
        VIEWLOAD("vl"),
        LOGINBUTTONCLICK("lBtn"),
        SIGNIN("sIn"),
        SIGNINSUCCESS("sInS"),
        SIGNIN_ERROE("sInE"),
        SIGNUPSUCCESS("sUpS"),
        SIGNUP_ERROE("sUpE"),
        FORGOTPWDSUCCESS("fPS"),
        FORGOTPWDERROR("fPE"),
        SIGNOUT("sOut"),
        SIGNOUT_SUCCESS("sOuS"),
        TOPICSUGGESTION("tSug"),
        SOURCESUGGESTION("sSug"),
        TOPICTAGTAP("tTag"),
        TRENDING_TOPICTAP("trt"),
        FOLLOW_TOPIC("fTop"),
        UNFOLLOW_TOPIC("uTop"),
        FOLLOW_SOURCE("fSrc"),
        UNFOLLOW_SOURCE("uSrc"),
        TOPICSEARCHCLICK("tSh"),
        SOURCESEARCHCLICK("sSh"),
        TOPICSSEARCH_SUBMIT("tShB"),
        SOURCESEARCH_SUBMIT("sShB"),
        NOTIFICATION_OPEN("nOp"),
        NOTIFICATION_RECEIVED("nRc"),
        DAILY_DIGEST_OPEN("ddOp"),
        DAILY_DIGEST_RECEIVED("ddRc"),
        STARTEDPRODUCTTOUR("sPT"),
        FINISHED_PRODUCT_TOUR("fPT"),
        NEXT_PRODUCT_TOUR("nPT"),
        TELLAFRIEND("tAF"),
        RATETHISAPP("rTA"),
        UPDATEAPP("uA"),
        ABOUTUS("aU"),
        FEEDBACK("fBK"),
        LANGUAGE_CHANGE("lC"),
        COUNTRY_CHANGE("cC"),
        CITY_OR_STATE_CHANGE("cSC"),
        FEEDSTYLE_SHANGE("fSC"),
        NIGHTMODE_CHANGE("nMC"),
        NOTIFICATIONS_CHNAGE("nC"),
        DAILYDIGEST_CHANGE("dDC"),
        QUICKREADMODE_CHANGE("qRC"),
        CONNTYPE_CHANGE("cTC"),
        CARRIERINFO_CHANGE("cIC"),
        PULLTORRFRESH("pTR"),
        DOTREFRESH("dot"),
        GOTOTOP("goT"),
        APP_INSTALLED("aid"),
        GET_STARTED("gs"),
        ENTITY_LINK_TAP("elt"),
        LIKE_THIS_APP("lTA"),
        FEEDBACK_SUBMIT("sbS"),
        PHOTO("ph"),
        VIDEO("vi"),
        NEWSTITLE("nt"),
        NEWSSOURCELINK("ns"),
        SUMMARYTEXT("st"),
        SAVESTORY("sS"),
        DELETESTORY("dS"),
        SHARE("sh"),
        SUMMARYICON("si"),
        V360("v3"),
        CARDTAP("ct"),
        /**
         * This code matches ParamKeys.FEEDSTYLE's key, but the two never collide, because one is
         * used as a value under EVENT_NAME and the other as a map key.
         */
        READFULLYSTORYLINK("fs"),
        CARDFLICK("cf");

        String value;

        EventNames(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Events types enum
     */
    public enum EventTypes {
        /**
         * In this class META marks app lifecycle and system-driven events, USER marks taps and
         * searches, and UPDATE marks setting, follow and saved-story changes.
         */
        META("m"),
        UPDATE("up"),
        USER("u");

        String value;

        EventTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
