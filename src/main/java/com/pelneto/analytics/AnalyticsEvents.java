/*
 * Builds the string maps that describe analytics events, and the JSON body that carries a batch of
 * them. Most builders start from baseParams, which snapshots the network state, country, state
 * name, list style and the current time. They then add the event name under en, a type under et,
 * and the event's own values. Optional values are skipped when empty, while required ones are
 * written as given, null included. Later puts overwrite earlier ones, so a builder that sets a
 * sub-label, geo or fs replaces what baseParams put there. Settings, preferences and device data
 * come from singletons, and the class keeps no state except its public static strings.
 */
package com.pelneto.analytics;

import android.os.Build;
import android.text.TextUtils;

import com.pelneto.Application;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.feed.StoryStore;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.AppConfig;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.net.NetworkStatus;
import com.pelneto.notifications.NotificationPayload;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.core.util.Preconditions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members: string keys and event names, the Screen enum, and builders. Each
 * builder returns a newly created map, so a caller may add to or change a returned map without
 * touching the data of any other event.
 */
public class AnalyticsEvents {
    /**
     * None of these string fields is final, so none is a compile-time constant. Each is read when
     * a builder runs, none can serve as a switch case label, and assigning a new value to one
     * changes every map built afterwards. Several fields hold the same string, such as SOURCE_KEY,
     * SOURCE_PARAM_KEY and SOURCE, so they write to the same map entry.
     */
    public static String ITEM_KEY = "h";
    public static String ITEM_ID_KEY = "tId";
    public static String TIMESTAMP_KEY = "ts";
    /**
     * Read only by buildDeviceInfoJson, so the library version travels once per payload rather
     * than once per event.
     */
    public static String LIB_VERSION_KEY = "lV";
    /**
     * Filled either from the session token or from a user id passed in by a caller; the builders
     * strip tab characters from the value before storing it.
     */
    public static String USER_ID_KEY = "uId";
    public static String APP_FIRST_LAUNCH = "appFirstLaunch";
    public static String APP_TO_BACKGROUND = "appToBackground";
    public static String APP_TO_FOREGROUND = "appToForeground";
    public static String APP_CLOSE = "appClose";
    public static String APP_OPEN = "appOpen";
    /**
     * baseParams writes the current list style here on every event. buildFeedStyleChangeParams
     * overwrites it with the style passed in, so that one event carries the new style rather than
     * the stored one.
     */
    public static String FS_KEY = "fs";
    public static String NOTIFICATION_RECEIVED = "notificationReceived";
    public static String ENGAGE_NOTIFICATION_RECEIVED = "engageNotificationReceived";
    public static String ENGAGE_NOTIFICATION_OPENED = "engageNotificationOpened";
    public static String DAILY_DIGEST_OPEN = "dailyDigestOpen";
    public static String DAILY_DIGEST_RECEIVED = "dailyDigestReceived";
    public static String NOTIFICATION_OPENED = "notificationOpened";
    public static String NOTIFICATION_TYPE_KEY = "not";
    public static String PERIOD_KEY = "prd";
    /**
     * Kept apart from SUB_LABEL_KEY. The notification builders put their label here, so the
     * country code that baseParams writes under l stays on those events.
     */
    public static String LABEL_KEY = "lbl";
    public static String AUTO_VALUE = "auto";
    /**
     * Most builders write SYSTEM_EVENT_TYPE, USER_EVENT_TYPE or UP_EVENT_TYPE here.
     * buildNotificationLanguageParams, buildSecondaryLanguageSelectedParams,
     * buildEventWithAnalyticsParams and buildChangeCountryParams take the type from an argument
     * instead, and buildChangeCountryParams can leave the key out entirely.
     */
    public static String EVENT_TYPE_KEY = "et";
    /**
     * The most widely shared slot. Depending on the builder it holds a screen name, an action, a
     * label, a tab count or an error text, so its meaning comes from the event name stored beside
     * it.
     */
    public static String VALUE_KEY = "vn";
    public static String N_KEY = "n";
    public static String PG_KEY = "pgT";
    /**
     * Written by builders for things the app reports on its own, such as feed loads, errors,
     * timings, ad requests, installs and device registrations.
     */
    public static String SYSTEM_EVENT_TYPE = "m";
    /**
     * Written by builders for taps, shares, sign-in steps and other actions started from the
     * interface.
     */
    public static String USER_EVENT_TYPE = "user";
    /**
     * Written by the follow and unfollow builders, the saved-story builders, and the builders for
     * setting changes such as night mode, notifications, autoplay and feed style.
     */
    public static String UP_EVENT_TYPE = "up";
    public static String USER_LANGUAGE_SELECTED = "userLanguageSelected";
    public static String SECONDARY_LANGUAGE_SELECTED = "secondaryLanguageSelected";
    public static String NOTIFICATION_LANGUAGE_SELECTED = "notificationLanguageSelected";
    public static String DEVICE_LANG_SELECTED = "deviceLangSelected";
    public static String CLIENT_LANGUAGE_KEY = "clang";
    /**
     * baseParams stores the state name from Settings under this key, whenever that name is neither
     * empty nor None.
     */
    public static String SELECTED_LANGUAGE_KEY = "slang";
    public static String FIRST_LANGUAGE_KEY = "firstLanguage";
    public static String SECOND_LANGUAGE_KEY = "secondLanguage";
    public static String QUERY_KEY = "q";
    public static String SEARCH_SUCCESS = "searchSuccess";
    public static String SEARCH_FAILED = "searchFailed";
    public static String SIGNIN_SUCCESS = "signinSuccess";
    public static String SIGNIN_ERROR = "signinError";
    public static String SIGNUP_SUCCESS = "signupSuccess";
    public static String SIGNUP_ERROR = "signupError";
    public static String FORGOT_PASSWORD_SUCCESS = "forgotPasswordSuccess";
    public static String FORGOT_PASSWORD_ERROR = "forgotPasswordError";
    public static String PEOPLE_DISCOVERED_BY_SEARCH = "peopleDescoveredBySearch";
    public static String PEOPLE_DISCOVERED_BY_SEARCH_FAILURE = "peopleDescoveredBySearchFailure";
    public static String MODEL_KEY = "model";
    public static String SIGNIN = "signin";
    public static String LOGIN = "login";
    public static String SIGNIN_TAP = "signinTap";
    public static String RECOMMENDATION_TOPIC_FOLLOW_TAP = "recommendationTopicFollowTap";
    public static String RECOMMENDATION_TOPIC_UNFOLLOW_TAP = "recommendationTopicUnfollowTap";
    public static String TOPIC_TAP = "topicTap";
    /**
     * baseParams fills this key with the country code. Any builder that writes a label, source or
     * language here replaces that code, so on such events the country survives only as the name
     * under GEO_KEY.
     */
    public static String SUB_LABEL_KEY = "l";
    public static String APP_ID_LOG = "appIdLog";
    public static String TOPIC_SUGGESTION = "topicSuggestion";
    public static String SUMMARY_TEXT = "summaryText";
    /**
     * Both network keys are filled by baseParams from NetworkStatus at the moment each map is
     * built, not when the event is later sent.
     */
    public static String NETWORK_TYPE_KEY = "cT";
    public static String NETWORK_DETAIL_KEY = "cSt";
    public static String DD_KEY = "dd";
    public static String MODE_KEY = "nm";
    public static String FOLLOW_TOPIC = "followTopic";
    public static String RECOMMENDATION_TOPIC_TAP = "recommendationTopicTap";
    public static String FEEDBACK_SUBMIT = "feedbackSubmit";
    public static String BRAND_KEY = "brand";
    public static String WEB_CARD_SHOWN = "webCardShown";
    public static String SHARE_LINK_OPENED = "shareLinkOpened";
    public static String SCROLLED_TO_360 = "scrolledTo360";
    /**
     * Sent only inside buildDeviceInfoJson, where the value comes from the fregId preference.
     */
    public static String DEVICE_TOKEN_KEY = "dTk";
    public static String APP_INSTALLED = "appInstalled";
    public static String APP_VERSION_KEY = "aV";
    public static String APP_BUILD_KEY = "aB";
    public static String APP_NAME_KEY = "aN";
    public static String SDK_VERSION_KEY = "sdkV";
    public static String OS_VERSION_KEY = "os_version";
    public static String OS_VERSION_SHORT_KEY = "osV";
    public static String OS_SDK_VERSION_KEY = "os_sdk_version";
    public static String OS_NAME_KEY = "osN";
    public static String RAM_KEY = "ram";
    public static String CPUS_KEY = "cpus";
    public static String OS_LANGUAGE_KEY = "osL";
    public static String PM_KEY = "pm";
    public static String MOD_KEY = "mod";
    public static String PFM_KEY = "pfm";
    public static String VIEW_LOAD = "viewLoad";
    public static String LANGUAGE_NAME = "Language";
    public static String MANUFACTURER_KEY = "man";
    public static String SHOW_FOR_YOU_CATEGORY_POPUP = "showForYouCategoryPopup";
    public static String SHOW_FOR_YOU_CATEGORY_POPUP_FLAG = "showForYouCategoryPopupFlag";
    public static String BACK_BUTTON_CLOSE_ATTEMPT = "backButtonCloseAttempt";
    public static String BACK_BUTTON_CLOSE_DONE = "backButtonCloseDone";
    public static String CHANGE_COUNTRY = "changeCountry";
    public static String COUNTRY_ID_KEY = "countryId";
    public static String GEO_KEY = "geo";
    public static String FOR_YOU_CATEGORY_POPUP_CANCEL = "forYouCategoryPopupCancel";
    public static String TOPIC_IDS = "topicIds";
    public static String FOR_YOU_CATEGORY_SUGGESTION = "forYouCategorySuggestion";
    public static String AUTOPLAY_STARTED = "autoplayStarted";
    public static String VIDEO_TAP = "videoTap";
    public static String POSITION_KEY = "position";
    public static String AUTOPLAY_COMPLETED = "autoplayCompleted";
    public static String AUTOPLAY_STOPPED = "autoplayStopped";
    public static String AUTOPLAY_PLAYED_DURATION = "autoplayPlayedDuration";
    public static String AUTOPLAY_PLAY_DURATION_BUCKET = "autoplayPlayDurationBucket";
    public static String AUTOPLAY_TOTAL_DURATION = "autoplayTotalDuration";
    public static String PEOPLE_TAP = "peopleTap";
    /**
     * Holds another profile's id, with tabs stripped, in the people and profile builders.
     * USER_ID_KEY usually holds the signed-in session token beside it.
     */
    public static String FNID_KEY = "fNid";
    public static String BLOCK_SOURCE_TAP = "blockSourceTap";
    public static String UNBLOCK_SOURCE_TAP = "unBlockSourceTap";
    public static String LOCATION_POPUP_SHOWN = "locationPopupShown";
    public static String LOCATION_POPUP_RESULT_YES = "locationPopupShownResultYes";
    public static String LOCATION_POPUP_RESULT_NO = "locationPopupShownResultNo";
    public static String LOCATION_ADDRESS_ERROR = "locationAddressError";
    public static String LOCATION_ADDRESS_SUCCESS = "locationAddressSuccess";
    public static String LOCATION_LAT_LONG = "locationLatitudeLongitude";
    public static String LOCATION_LAT_LONG_ERROR = "locationLatitudeLongitudeError";
    public static String LOCATION_DISABLED = "locationDisabled";
    public static String LATITUDE_KEY = "latitude";
    public static String LONGITUDE_KEY = "longitude";
    public static String ADDRESS_KEY = "address";
    public static String CITY_KEY = "city";
    public static String STATE_KEY = "state";
    public static String MAGAZINE_FOLLOW_TAP = "magazineFollowTap";
    public static String MAGAZINE_UNFOLLOW_TAP = "magazineUnFollowTap";
    public static String TAGS_KEY = "tags";
    /**
     * buildEventsPayload places the caller's JSON array of events under this key, alongside the
     * device fields.
     */
    public static String EVENTS_KEY = "e";
    public static String UNFOLLOW_TOPIC = "unfollowTopic";
    public static String MAGAZINE_AUTHOR_TAP = "magazineAuthorTap";
    public static String SHARE_WITH = "shareWith";
    public static String SHARE_COUNT_KEY = "shrC";
    public static String SCROLL_DOWN = "scrollDown";
    public static String GROUP_ITEM_TAP = "groupItemTap";
    public static String RATE_THIS_APP = "rateThisApp";
    public static String FEED_STYLE_CHANGE = "feedStyleChange";
    public static String FEED_SCROLL_STYLE = "feedscrollstyle";
    public static String STORY_LIKED = "storyLiked";
    public static String STORY_UNLIKED = "storyUnliked";
    public static String WHATSAPP_SHARE_TAP = "whatsappShareTap";
    public static String DIRECT_SHARE_TAP = "directShareTap";
    public static String ADD_STORY_TO_MAGAZINE = "addStoryToMagazine";
    /**
     * Holds the same string as SOURCE_PARAM_KEY and SOURCE, so a map gets a single source entry
     * whichever of the three fields a builder uses.
     */
    public static String SOURCE_KEY = "source";
    /**
     * Used in two roles: as the AppPreferences key that the ad builders read the count from, and
     * as the event key that the capped count is written under.
     */
    public static String AD_REQUEST_COUNT_KEY = "adRequestCount";
    public static String BACK_TO_CELEB_FOR_YOU = "backToCelebForYou";
    public static String DISTRICT_KEY = "district";
    public static String LIKES_PRIVATE_CHANGE = "likesPrivateChange";
    public static String LP_KEY = "lp";
    public static String SHARE_APP_POPUP_CANCEL = "shareAppPopupCancel";
    public static String SHARE_APP_POPUP_SHARE = "shareAppPopupShare";
    public static String SHARE_APP_POPUP_SHOWN = "shareAppPopupShown";
    public static String SHOWN_VALUE = "shown";
    public static String CHANNEL_KEY = "chnl";
    public static String REFERRER_KEY = "rfr";
    public static String BACK_TO_PROFILE = "backToProfile";
    public static String CHANGE_CITY = "changeCity";
    public static String LIKE_THIS_APP = "likeThisApp";
    public static String FOR_YOU_CATEGORY_POPUP_SHOWN = "forYouCategoryPopupShown";
    public static String FOR_YOU_CATEGORY_POPUP_SUBMIT = "forYouCategoryPopupSubmit";
    public static String FOR_YOU_CATEGORY_POPUP_CATEGORIES = "forYouCategoryPopupCategories";
    public static String TC_KEY = "tC";
    public static String ACTION_KEY = "act";
    public static String CHANGE_AUTOPLAY_SETTING = "changeAutoplaySetting";
    public static String AUTOPLAY_NETWORK = "autoplayNetwork";
    public static String DEVICE_TYPE_KEY = "dT";
    public static String DEVICE_HEIGHT_KEY = "dH";
    public static String DEVICE_WIDTH_KEY = "dW";
    public static String CHANNEL_NAME_KEY = "cnl";
    public static String PULL_TO_REFRESH = "pullToRefresh";
    public static String HOME_ACTIVITY_STARTED = "homeActivityStarted";
    public static String DETECTED_COUNTRY = "detected_country";
    public static String BLOCK_PEOPLE_TAP = "blockPeopleTap";
    public static String UNBLOCK_PEOPLE_TAP = "unbaockPeopleTap";
    public static String UNFOLLOW_PEOPLE_TAP = "unfollowPeopleTap";
    public static String MAGAZINE_CREATED = "magazineCreated";
    public static String TELL_A_FRIEND = "tellAFriend";
    public static String UNFOLLOW_SOURCE = "unfollowSource";
    public static String FOLLOW_SOURCE = "followSource";
    public static String PELNETO_DEVICE_REGISTERED = "pelnetoDeviceRegistered";
    public static String GCM_TOKEN_RECEIVED = "gcmTockenReceived";
    public static String GCM_PELNETO_DEVICE_REGISTERED = "gcmPelnetoDeviceRegistered";
    public static String FUSED_LOCATION_PROVIDER_CLIENT = "fusedLocationProviderClient";
    public static String NOTIFICATIONS_CHANGE = "notificationsCange";
    public static String NIGHT_MODE_CHANGE = "nightModeChange";
    public static String MAGAZINE_UPDATED = "magazineUpdated";
    public static String MAGAZINE_DELETED = "magazineDeleted";
    public static String GCM_PELNETO_DEVICE_REGISTRATION_EXCEPTION = "gcmPelnetoDeviceRegistrationException";
    public static String AD_REQUESTED = "adRequested";
    public static String AD_SHOWN = "adShown";
    public static String ADD_LINK_TAP = "AddLinkTap";
    public static String ADD_LINK_SUCCESS = "addLinkSuccess";
    public static String ADD_LINK_ERROR = "addLinkError";
    /**
     * Like AD_REQUEST_COUNT_KEY, this is both the preferences key read by buildAdShownParams and
     * the key its capped count is sent under.
     */
    public static String AD_SHOWN_COUNT_KEY = "adShownCount";
    public static String ADD_MAGAZINE_DELEGATES_TAP = "addMagaineDelegatesTap";
    public static String ADD_MAGAZINE_TAGS_TAP = "addMagaineTagsTap";
    public static String GCM_TOKEN_ERROR = "gcmTokenError";
    public static String ADD_STORY_POPUP_SHOWN = "addStoryPopupShown";
    public static String MAG_ID = "magId";
    public static String ADD_MAGAZINE_TAGS_SAVED = "addMagazineTagsSaved";
    public static String PELNETO_360 = "pelneto360";
    public static String APP_INSTALLED_FROM_DYNAMIC_LINKS = "appInstalledFromDynamicLinks";
    public static String DEEP_LINK_KEY = "dl";
    public static String APP_STILL_INSTALLED = "appStillInstalled";
    public static String DST_KEY = "dst";
    public static String STORY_SAVED = "storySaved";
    public static String SAVED_STORY_REMOVED = "savedStoryRemoved";
    public static String FIRST_SESSION_FEED_LOADED = "firstSessionFeedLoaded";
    public static String STORY_REMOVED_FROM_MAGAZINE = "storyRemovedFromMagazine";
    /**
     * buildDeepLinkParams uses this string both as the event name and as the key for the URL, so
     * its map holds target_url twice: once as the value of en and once as a key.
     */
    public static String TARGET_URL = "target_url";
    public static String SAVED_TIMESTAMP_KEY = "svdT";
    public static String ERROR_MESSAGE_KEY = "eM";
    public static String UPDATE_APP = "updateApp";
    public static String STORY_TAP = "storyTap";
    public static String EVENT_NAME_KEY = "en";
    public static String FEED_ERROR = "feedError";
    public static String MORE_RECOMMENDATION_TOPIC_TAP = "moreRecommendationTopicTap";
    public static String FOLLOW_TYPE_KEY = "mzfoT";
    public static String AUTO_ONBOARD_SKIP = "autoOnBoardSkip";
    public static String CONNECT_WITH_FACEBOOK_FRIENDS = "connectWithFacebookFriends";
    public static String INVITE_FACEBOOK_FRIENDS = "inviteFacebookFriends";
    /**
     * Carries result counts such as search hits and the number of friends found. STATUS_CODE_KEY
     * carries codes and error counts, so buildSearchSuccessParams writes here while
     * buildSearchFailedParams writes vrc.
     */
    public static String COUNT_KEY = "pC";
    public static String STORY_SHOWN = "storyShown";
    public static String STATUS_CODE_KEY = "vrc";
    public static String SAVED_STORIES_COUNT_KEY = "sSC";
    public static String TOP_STORY_TAP = "topStoryTap";
    public static String MAG_NAME = "magName";
    public static String MAGAZINE_SHARE_TAP = "magazineShareTap";
    public static String MAGAZINE_SAVE_TAP = "MagazineSaveTap";
    public static String BIG_STORY_TAP = "bigStoryTap";
    public static String MAGAZINE_SESSION_TIME = "magazineSessionTime";
    public static String SESSION_TIME = "sessionTime";
    public static String MAG_OWNER = "magOwner";


    public static String CREATE_MAGAZINE_TAP = "createMagzineTap";
    public static String ADD_MAGAZINE_COVER_TAP = "addMagazineCoverTap";
    public static String ADD_MAGAZINE_COVER_FAILED = "addMagazineCoverFailed";
    public static String ADD_MAGAZINE_COVER_SUCCESS = "addMagazineCoverSuccess";
    public static String APP_OPEN_VIA_LINK_EXCEPTION = "appOpenViaLinkException";
    public static String ANALYTICS_FLUSHER_EXCEPTION = "analyticsFlusherException";
    public static String APP_FIRST_LAUNCH_FEED_ERROR = "appFirstLaunchFeedError";
    public static String USER_PROFILE_IMAGE_CHANGE = "userProfileImageChange";
    public static String USER_COVER_IMAGE_CHANGE = "userCoverImageChange";
    public static String MAGAZINE_STORY_LIKED = "magazineStoryLiked";
    public static String MAGAZINE_STORY_UNLIKED = "magazineStoryUnLiked";
    public static String MAGAZINE_ARTICLE_SHARE = "magazineArticleShare";
    /**
     * buildFeedEndedParams writes its story count here and its page count under TAS_KEY.
     */
    public static String TNS_KEY = "tNS";
    public static String LOCATION_FEED_LOADED = "locationFeedLoaded";
    public static String FEED_LOADED = "feedLoaded";
    public static String FEED_APPENDED = "feedAppended";
    /**
     * buildFeedAppendedParams writes its appended count here and its total count under
     * CN_KEY_ALIAS.
     */
    public static String AS_KEY = "aS";
    public static String CN_KEY_ALIAS = "cN";

    public static String INSTALL_DATE = "install_date";
    public static String INSTALL_YEAR = "install_year";
    public static String INSTALL_MONTH = "install_month";
    public static String AUTOSTART_POPUP = "autostartPopup";
    public static String AUTOSTART_TURN_ON = "autostartTurnOn";
    public static String AUTOSTART_LATER = "autostartLater";
    public static String AUTOSTART_ERROR = "autostartError";
    public static String INTERSTITIAL_AS_REWARDED_SHOWN = "InterstitialASRewardedShown";
    public static String REWARDED_CARD_SHOWN = "RewardedCardShown";
    public static String REWARDED_AD_SHOWN = "RewardedAdShown";
    public static String INTERSTITIAL_AD_SHOWN = "InterstitialAdShown";
    public static String REWARDED_AD_LOADED = "RewardedAdLoaded";
    public static String REWARDED_AD_FAILED = "RewardedAdFailed";
    public static String REWARDED_AD_EARNED = "RewardedAdEarned";
    public static String REWARDED_AD_CLOSED = "RewardedAdClosed";
    public static String REWARDED_CARD_CLICK = "RewardedCardClick";
    public static String INTERSTITIAL_AD_REQUESTED = "InterstitialAdRequested";
    public static String INTERSTITIAL_AD_FAILED = "InterstitialAdFailed";
    public static String INTERSTITIAL_AD_CLICK = "InterstitialAdClick";
    public static String INTERSTITIAL_AD_CLOSED = "InterstitialAdClosed";
    public static String REWARDED_INTERSTITIAL_FAILED = "RewardedInterstitialFailed";
    public static String REWARDED_CONTINUE = "RewardedContinue";
    public static String REWARDED_AD_EXIT = "RewardedAdFoureExit";
    public static String REVIEW_POPUP_INITIATED = "ReviewPopupInitiated";
    public static String REVIEW_POPUP_SUCCESSFUL = "ReviewPopupSuccessful";
    public static String REVIEW_POPUP_ERROR = "ReviewPopupError";
    public static String REVIEW_FLOW_SUCCESSFUL = "ReviewFlowSuccessfull";
    public static String REVIEW_FLOW_FAILED = "ReviewFlowFailed";
    public static String REVIEW_FLOW_COMPLETED = "ReviewFlowCompleted";
    public static String SKIP_LANGUAGE_SELECTION_YES = "skipLanguageSelectionYes";
    public static String SKIP_LANGUAGE_SELECTION_NO = "skipLanguageSelectionNo";
    public static String SKIP_LANGUAGE_SELECTION_CANCEL = "skipLanguageSelectionCancel";
    public static String SKIP_LANGUAGE_SELECTION_FEEDBACK = "skipLanguageSelectionFeedback";
    public static String CITY_STATE_CHANGE_CARD_TAP = "cityStateCangeCardTap";
    public static String ADD_INTERESTS_CARD_TAP = "addInterestsCardTap";
    public static String STATE_SELECTION_POPUP_SKIPED = "stateSelectionPopupSkiped";
    public static String STATE_SELECTED = "stateSelected";

    public static String ADAPTIVE_AD_SHOWN = "adaptiveAdShown";

    public static String UTM_CAMPAIGN_KEY = "utm_campaign";
    public static String UTM_MEDIUM_KEY = "utm_medium";
    public static String UTM_SOURCE_KEY = "utm_source";
    public static String PU_KEY = "pU";

    public static String NOTIFICATIONS_TAP = "notificationsTap";
    public static String FACEBOOK_SIGNIN_TAP = "facebookSigninTap";
    public static String BOTTOM_TAB_VIDEO = "bottomTabVideo";
    public static String LOCATION_ICON_TAP = "locationIconTap";
    public static String TWITTER_SIGNIN_TAP = "twitterSigninTap";
    public static String TOP_VIDEO_TAP = "topVideoTap";
    public static String BOTTOM_TAB_PROFILE = "bottomTabProfile";
    public static String PHONE_SIGNIN_TAP = "phoneSigninTap";
    public static String MORE_TOP_STORIES_TAP = "moreTopStoriesTap";
    public static String BOTTOM_TAB_SEARCH = "bottomTabSearch";
    public static String EMAIL_SIGNIN_TAP = "emailSigninTap";
    public static String MORE_WRITERS_STORIES_TAP = "moreWritersStoriesTap";
    public static String BOTTOM_CELEB_FOR_YOU = "bottomCelebForYou";
    public static String UPDATE_APP_SUCCESS = "updateAppSuccess";
    public static String MORE_TOP_VIDEOS_TAP = "moreTopVideosTap";
    public static String READ_FULL_STORY_LINK = "readFullStoryLink";
    public static String SIGNOUT = "signout";
    public static String SIGNOUT_SUCCESS = "signoutSuccess";
    public static String EDIT_PROFILE_TAP = "editProfileTap";
    public static String SAVE_PROFILE_TAP = "saveProfieTap";
    public static String CLIENT_NOTIFICATION_SENT = "clientNotificationSent";
    public static String AD_REQUEST_FAILED = "adRequestFailed";
    public static String PROFILE_IMAGE_OR_NAME_TAP = "pofileImageOrNameTap";
    public static String CLIENT_NOTIFICATION_OPENED = "clientNotificationOpened";
    public static String AD_REQUEST_SUCCESS = "adRequestSuccess";
    public static String ILRD_KEY = "ilrd";
    public static String TOPIC_TAG_TAP = "topicTagTap";
    public static String CLIENT_NOTIFICATION_RECEIVED = "clientNotificationReceived";
    public static String AD_OPENED = "adOpened";
    public static String ELAPSED_SECONDS = "elapsedSeconds";
    public static String SESSION_TYPE_KEY = "sessionType";
    public static String SHARE_ITEM_TAP = "shareItemTap";
    public static String AD_CLICKED = "adClicked";
    public static String NORMAL_SESSION = "NormalSession";
    public static String AD_IMPRESSION = "adImpression";
    public static String NOTIFICATION_SESSION = "NotificationSession";
    public static String TRENDING_TOPIC_TAP = "trendingTopicTap";
    public static String LANG_NOTIFICATION_RECEIVED = "langNotificationReceived";
    public static String LOGIN_TYPE_KEY = "lN";
    public static String FIRST_SESSION = "FirstSession";
    public static String PROMOTION_TOPIC_TAP = "promotionTopicTap";
    public static String LANG_NOTIFICATION_OPENED = "langNotificationOpened";
    public static String MAGAZINE_NAME_TAP = "magazineNameTap";
    public static String QUICK_READ_MODE_KEY = "qRM";
    public static String PROMOTION_SOURCE_TAP = "promotionSourceTap";
    public static String SPONSORED_AD_SHOWN = "sponsoredAdShown";
    public static String TR_ID_KEY = "trId";
    public static String PROMOTION_PEOPLE_TAP = "promotionPeopleTap";
    public static String STARTED_PRODUCT_TOUR = "startedProductTour";
    public static String SPONSORED_AD_TAP = "sponsoredAdTap";
    public static String PROMOTION_MAGAZINE_TAP = "promotionMagazineTap";
    public static String UPDATE_APP_TAP = "updateAppTap";
    public static String FP_KEY = "fp";
    public static String UPDATE_APP_INSTALL_TAP = "updateAppInstallTap";
    public static String MAGAZINE_360_TAP = "magazine360Tap";
    public static String TP_KEY = "tp";
    public static String UPDATE_APP_LATER = "updateAppLater";
    public static String FOLLOW_PEOPLE_LIST_TAP = "followPeopleListTap";
    public static String UPDATE_APP_SHOWN = "updateAppShown";
    public static String FOLLOWING_PEOPLE_LIST_TAP = "followingPeopleListTap";
    public static String UPDATE_APP_NO_UPDATES = "updateAppNoUpdates";
    public static String FOLLOW_PEOPLE_TAP = "followPeopleTap";
    public static String UPDATE_APP_DOWNLOADED = "updateAppDownloaded";
    public static String UPDATE_APP_INSTALLED = "updateAppInstalled";
    public static String MAGAZINE_TAP = "magazineTap";
    public static String UPDATE_APP_FAILED = "updateAppFailed";
    public static String ABOUT_US = "aboutUs";
    public static String USER_SHARE_TAP = "userShareTap";
    public static String FEEDBACK = "feedback";
    public static String FRIENDS_MAGAZINE_TAP = "friendsMagazineTap";
    public static String FEED_ENDED = "feedEnded";
    public static String ADD_STORY_TO_MAGAZINE_TAP = "addStoryToMagazineTap";
    public static String LANGUAGE_SELECTED = "languageSelected";
    public static String SETTINGS_LANGUAGE_SELECTED = "settingsLanguageSelected";
    public static String PHOTO_TAP = "photoTap";
    public static String TAS_KEY = "tAS";
    public static String INLINE_VIDEO_TAP = "inlineVideoTap";
    public static String NATIVE_VIDEO_TAP = "nativeVideoTap";
    public static String SOURCE_TAP = "sourceTap";
    public static String LIKES_COUNT = "likesCount";
    public static String CDT_KEY = "cdT";
    public static String NOW_KEY = "now";
    public static String ADDED_TAB = "addedTab";
    public static String TOPIC_BUZZ_TAP = "topicBuzzTap";
    public static String NO_VALUE = "no";
    public static String APP_INIT_TIME = "appInitTime";
    public static String TABS_MOVED = "tabsMoved";
    public static String STORY_BUZZ_TAP = "storyBuzzTap";
    public static String SPLASH_SCREEN_INIT_TIME = "splashScreenInitTime";
    public static String TABS_SELECTED = "tabsSelected";
    public static String CITY_ID_KEY = "cityId";
    public static String TABS_UNSELECTED = "tabsUnselected";
    public static String TABS_SEARCH_OPENED = "tabsSearchOpened";
    /**
     * Holds the same string as SOURCE_KEY, so both fields address one map entry.
     */
    public static String SOURCE_PARAM_KEY = "source";
    public static String TABS_SEARCH_CLOSED = "tabsSearchClosed";
    public static String QUICK_READ_MODE_CHANGE = "quickReadModeChange";
    /**
     * Holds the same string as EVENT_SHARE, so events built with either field carry the same event
     * name.
     */
    public static String SHARE = "share";
    public static String STORIES_SEARCH_CLICK = "storiesSearchClick";
    public static String BACK_TO_HOME = "backToHome";
    /**
     * Holds the same string as PROP_APP_VERSION.
     */
    public static String APP_VERSION = "appVersion";
    public static String VIDEO_SEARCH_CLICK = "videoSearchClick";
    public static String GOTO_TOP = "gotoTop";
    public static String BACK_TO_VIDEO = "backToVideo";
    public static String TOPIC_SEARCH_CLICK = "topicSearchClick";
    public static String INTERESTS_SEARCH_CLICK = "interestsSearchClick";
    public static String BACK_TO_SEARCH = "backToSearch";
    public static String SOCIAL_SIGNIN_TAP = "socialSigninTap";
    public static String TOPIC_SEARCH_SUBMIT = "topicSearchSubmit";
    public static String DISCOVER_SIGNIN_TAP = "discoverSigninTap";
    public static String SETTINGS_TAP = "settingsTap";
    public static String GOOGLE_SIGNIN_TAP = "googleSigninTap";
    public static String BOTTOM_TAB_HOME = "bottomTabHome";
    public static String TABS_SAVED = "tabsSaved";
    public static String FEED_SCROLL_STYLE_CHANGE = "feedScrollStyleChange";

    /**
     * Pairs each screen with the view-name string sent in view events. A constant's name and its
     * view name often differ, so callers compare through getViewName, as buildViewLoadDetailParams
     * does, and screenNameForView maps a view name back to a constant name.
     */
    public enum Screen {
        home("homeView"),
        social("social"),
        postsView("postsView"),
        notifications("notificationsView"),
        notificationsDetailView("notificationsDetailView"),
        forYou("forYou"),
        secoundaryforYou("secondaryForYou"),
        local("localView"),
        viral("viralView"),
        rewardedView("rewardedView"),
        videoFeed("videoFeedView"),
        savedStories("savedStoriesView"),
        recentNotifications("recentNotificationsView"),
        sharedWithNotifications("sharedWithNotificationsView"),
        likes("likesView"),

        topicGrid("topicGridView"),
        sourceGrid("sourceGridView"),
        interestsList("interestsView"),
        topicInterestsView("topicInterestsView"),
        sourceInterestsView("sourceInterestsView"),
        peopleInterestsView("peopleInterestsView"),
        magazineInterestsView("magazineInterestsView"),
        topicsList("topicsListView"),
        sourcesList("sourcesListView"),
        magazinesList("magazineListView"),
        groupsList("groupListView"),
        settings("setingsView"),
        metab("userTabView"),
        topicPage("topicPageView"),
        followingmzPage("followingMagPageView"),
        magazineDetailPage("magazineDetailPageView"),
        friendsPage("friendsPageView"),
        magazine360Page("magazine360PageView"),
        magazineEditPage("magazineEditPageView"),
        magazinePage("magazinePageView"),
        editProfilePage("editProfilePageView"),
        editStoryPage("editStoryPageView"),
        editPhotoStoryPage("editPhotoStoryPageView"),
        editShortProfilePage("editShortProfilePageView"),
        ratingPopUp("ratingPopUpView"),
        shareAppPopUp("shareAppPopUpView"),
        categoryPopUp("categoryPopUpView"),
        reviewPopUp("reviewPopUpView"),

        topicBuzz("topicBuzzView"),
        nativeBuzz("nativeBuzzView"),
        celebForYou("celebForYou"),
        writersFeed("writersFeedView"),
        mzBuzz("magBuzzView"),
        sourcePage("sourcePageView"),
        fullStoryExternal("webView"),
        fullStorySmart("textView"),
        photoDetail("photoDetailView"),
        videoDetail("videoDetailView"),
        related("relatedView"),
        buzz("buzzView"),
        related_buzz("relatedBuzzView"),
        geoTopStories("geoTopStoriesView"),
        state("stateView"),
        city("cityView"),
        cityBuzz("cityBuzzView"),

        selectGeo("selectGeoView"),
        selectLanguage("selectLanguageView"),
        onBoard("onBoardView"),
        selectState("selectStateView"),
        cityOrStateSearch("cityOrStateSearchView"),
        aboutUs("aboutUsView"),
        signin("signinView"),
        facebooksignin("facebookSigninView"),
        signup("signupView"),
        facebookInvite("facebookInviteView"),
        forgotPassword("forgotPasswordView"),
        photo("photoView"),
        video("videoView"),

        selectFeedStyle("selectFeedStyleView"),
        feedback("feedbackView"),
        productTour("productTourView"),
        langGeoSelection("langGeoSelectionView"),
        appFirstLoad("appFirstLoadedView"),
        search("searchView"),
        mz_search("magTagsSearchView"),
        SPLASH_SCREEN("splashScreenView"),
        createMagazineView("magCreateView"),
        topicsSearchView("topicsSearchView"),
        sourceSearchView("sourceSearchView"),
        authorsSearchView("authorsSearchView"),
        magSearchView("magSearchView"),
        followersView("followersView"),
        followeringView("followingView"),
        discoverFBFndsView("discoverFacebookFriendsView"),
        discoverPelnetoUsersView("discoverPelnetoUsersView"),
        discoverContactsView("discoverContactsView"),
        facebookFriendsView("facebookFriendsView"),
        tossView("tossView"),
        personalizationView("personalizationView"),
        personalizationPopupView("personalizationPopupView"),
        secondLanguagePopupView("secondLanguagePopupView"),
        blockPeopleView("blockPeopleView"),
        blockSourceView("blockSourceView"),
        magazinesfollowersView("magazinesfollowersView"),
        personalizeTabsView("personalizeTabsView")
        ;

        /**
         * Set once per constant by the constructor and read through getViewName.
         */
        String viewName;

        Screen(String screenName) {
            viewName = screenName;
        }

        /**
         * Scans values() in declaration order and returns the name of the first constant whose
         * view name matches exactly, case included. For example, setingsView gives settings and
         * webView gives fullStoryExternal. An unknown name returns null, and a null argument
         * throws NullPointerException because equals is called on it.
         */
        public static String screenNameForView(String viewName) {
            for (Screen screen : values()) {
                if (viewName.equals(screen.getViewName())) return screen.name();
            }
            return null;
        }

        public String getViewName() {
            return viewName;
        }
    }

    /**
     * The caller's parameters are copied last, so they can overwrite any base value, including the
     * event name and event type. A null map simply yields the plain appIdLog event.
     */
    public static Map<String, String> buildAppLogParams(HashMap<String, String> params) {
        Map<String, String> req = baseParams();
        req.put(EVENT_NAME_KEY, APP_ID_LOG);
        req.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        if (params != null) {
            req.putAll(params);
        }
        return req;
    }

    /**
     * The mode goes under qRM even when it is empty or null; the size is added only when it is
     * non-empty.
     */
    public static Map<String, String> buildQuickReadModeParams(String query, String size) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.QUICK_READ_MODE_CHANGE);
        req.put(EVENT_TYPE_KEY, UP_EVENT_TYPE);
        req.put(QUICK_READ_MODE_KEY, query);
        if (!TextUtils.isEmpty(size)) {
            req.put(VALUE_KEY, size);
        }
        return req;
    }

    /**
     * The topic goes under tId unconditionally. A non-empty label replaces the country code under
     * l, and a non-empty action goes under vn.
     */
    public static Map<String, String> buildSourceTapParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.SOURCE_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(ITEM_ID_KEY, topic);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * Produces the same keys and values as buildSourceTapParams, with topicTap as the event name.
     */
    public static Map<String, String> buildTopicTapParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.TOPIC_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(ITEM_ID_KEY, topic);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * Has no label argument, so the country code from baseParams stays under l. The topic is
     * written even when null.
     */
    public static Map<String, String> buildRecommendationUnfollowParams(String topic, String action) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.RECOMMENDATION_TOPIC_UNFOLLOW_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        req.put(ITEM_ID_KEY, topic);
        return req;
    }

    /**
     * The state argument goes under DISTRICT_KEY and the label under vn. Meanwhile slang still
     * holds whatever state Settings had when baseParams ran.
     */
    public static Map<String, String> buildStateSelectedParams(String label, String state) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.STATE_SELECTED);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(DISTRICT_KEY, state);
        if (!TextUtils.isEmpty(label)) {
            req.put(VALUE_KEY, label);
        }
        return req;
    }

    /**
     * The query is written as given, even if it is empty or null; only the label is optional.
     */
    public static Map<String, String> buildTopicSearchSubmitParams(String query, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.TOPIC_SEARCH_SUBMIT);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(QUERY_KEY, query);
        if (!TextUtils.isEmpty(label)) {
            req.put(VALUE_KEY, label);
        }
        return req;
    }

    /**
     * Takes three optional strings: the label replaces the country code under l, via goes under
     * act, and action goes under vn. buildRateThisAppParams, buildLikeThisAppParams and the
     * share-app popup builders follow the same layout.
     */
    public static Map<String, String> buildTellAFriendParams(String via, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.TELL_A_FRIEND);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(via)) {
            req.put(ACTION_KEY, via);
        }
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * The title always goes under h. The author goes under vn and the source label under l only
     * when each is non-empty.
     */
    public static Map<String, String> buildStoryTapParams(String storyTitle, String authorTitle, String sourceLabel) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.STORY_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(ITEM_KEY, storyTitle);
        if (!TextUtils.isEmpty(sourceLabel)) {
            req.put(SUB_LABEL_KEY, sourceLabel);
        }
        if (!TextUtils.isEmpty(authorTitle)) {
            req.put(VALUE_KEY, authorTitle);
        }
        return req;
    }

    /**
     * The item key lands under magId for magazine stories and under tId otherwise, and is dropped
     * when empty in either case. buildStoryTapPositionParams adds a position to this same layout.
     */
    public static Map<String, String> buildStoryTapDetailParams(String storyTitle, String action, String label, String itemKey, boolean isMagazine) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.STORY_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, storyTitle);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        if (isMagazine) {
            if (!TextUtils.isEmpty(itemKey)) {
                req.put(MAG_ID, itemKey);
            }
        } else {
            if (!TextUtils.isEmpty(itemKey)) {
                req.put(ITEM_ID_KEY, itemKey);
            }
        }
        return req;
    }

    /**
     * The first argument goes under tId here, not under h as in buildStoryTapParams.
     */
    public static Map<String, String> buildTopicSuggestionParams(String storyTitle, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.TOPIC_SUGGESTION);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_ID_KEY, storyTitle);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * For the same arguments, gives output identical to buildTopicTapParams.
     */
    public static Map<String, String> buildTopicTapWithLabelParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.TOPIC_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(ITEM_ID_KEY, topic);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * The action goes under vn even when null, and the first argument is sent as the magazine id
     * under magId.
     */
    public static Map<String, String> buildMagazineUnfollowParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.MAGAZINE_UNFOLLOW_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(VALUE_KEY, action);
        req.put(MAG_ID, topic);
        return req;
    }

    /**
     * Same layout as buildUnfollowTopicParams, differing only in the event name. The action is
     * written even when null, and the first argument goes under tId.
     */
    public static Map<String, String> buildUnfollowSourceParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.UNFOLLOW_SOURCE);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(VALUE_KEY, action);
        req.put(ITEM_ID_KEY, topic);
        return req;
    }

    public static Map<String, String> buildUnfollowTopicParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.UNFOLLOW_TOPIC);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(VALUE_KEY, action);
        req.put(ITEM_ID_KEY, topic);
        return req;
    }

    /**
     * Delegates to buildEventWithAnalyticsParams. It therefore also forwards the language to the
     * Analytics singleton and writes the label argument as the event type.
     */
    public static Map<String, String> buildUserLanguageParams(String secondLanguage, String action, String label) {
        return buildEventWithAnalyticsParams(USER_LANGUAGE_SELECTED, secondLanguage, action, label);
    }

    /**
     * For the same arguments, gives output identical to buildTopicTapParams.
     */
    public static Map<String, String> buildTopicTapWithTypeParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.TOPIC_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(ITEM_ID_KEY, topic);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * The referrer and install channel come from AppPreferences and are added only when not blank.
     * buildAppToForegroundParams and buildAppOpenParams attach the same two values in the same
     * way.
     */
    public static Map<String, String> buildAppFirstLaunchParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, APP_FIRST_LAUNCH);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        AppPreferences appPrefs = AppPreferences.getInstance();
        String ref = appPrefs.getRef();
        if (StringUtils.isNotBlank(ref))
            params.put(REFERRER_KEY, ref);
        String channel = appPrefs.getInstallChannel();
        if (StringUtils.isNotBlank(channel))
            params.put(CHANNEL_KEY, channel);
        return params;
    }

    /**
     * The label is written under vn even when null. Tab characters are removed from the user id
     * before it is stored under uId.
     */
    public static Map<String, String> buildInviteFacebookFriendsParams(String label, String userId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, INVITE_FACEBOOK_FRIENDS);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(VALUE_KEY, label);
        if (StringUtils.isNotBlank(userId))
            params.put(USER_ID_KEY, userId.replaceAll("\\t", ""));
        return params;
    }



    /**
     * Converts milliseconds to seconds with at most one decimal, using the default locale's
     * symbols. For example, 1234 ms becomes 1.234 and is formatted as 1.2, while 2000 ms is
     * formatted as 2.
     */
    public static Map<String, String> buildSplashTimeParams(long splashTime) {
        DecimalFormat df = new DecimalFormat("#.#");
        Map<String, String> param = baseParams();
        param.put(EVENT_NAME_KEY, SPLASH_SCREEN_INIT_TIME);
        param.put(ELAPSED_SECONDS, String.valueOf(df.format(splashTime / 1000.0)));
        param.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return param;
    }

    public static Map<String, String> buildAppToForegroundParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, APP_TO_FOREGROUND);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        AppPreferences appPrefs = AppPreferences.getInstance();
        String ref = appPrefs.getRef();
        if (StringUtils.isNotBlank(ref))
            params.put(REFERRER_KEY, ref);
        String channel = appPrefs.getInstallChannel();
        if (StringUtils.isNotBlank(channel))
            params.put(CHANNEL_KEY, channel);
        return params;
    }

    /**
     * A bare system event carrying only the base values, unlike app open and foreground, which
     * also attach referrer and channel.
     */
    public static Map<String, String> buildAppCloseSimpleParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, APP_CLOSE);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * Settings are read once, and four of their values go in as strings. The country name goes
     * under geo again, where + "" turns a null name into the text null. The full-screen,
     * auto-refresh and notification flags go in as true or false under nm, n and dd.
     */
    public static Map<String, String> buildAppOpenParams() {
        Map<String, String> params = baseParams();
        Settings settings = SettingsModel.getInstance().getSettings();
        params.put(EVENT_NAME_KEY, APP_OPEN);
        params.put(GEO_KEY, settings.getCountryName() + "");
        params.put(MODE_KEY, String.valueOf(settings.isFullScreen()));
        params.put(N_KEY, String.valueOf(settings.isAutoRefresh()));
        params.put(DD_KEY, String.valueOf(settings.isNotificationsOn()));
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        AppPreferences appPrefs = AppPreferences.getInstance();
        String ref = appPrefs.getRef();
        if (StringUtils.isNotBlank(ref))
            params.put(REFERRER_KEY, ref);
        String channel = appPrefs.getInstallChannel();
        if (StringUtils.isNotBlank(channel))
            params.put(CHANNEL_KEY, channel);
        return params;
    }

    /**
     * Passes a null type id, so no tId is added.
     */
    public static Map<String, String> buildNotificationOpenedParams(String itemId, String type, String period, String label) {
        return buildNotificationOpenedByTypeParams(null, itemId, type, period, label);
    }

    /**
     * The notification type picks the event name in the order shown, and any unmatched type falls
     * through to notificationOpened. The type must be non-null because equals is called on it; for
     * example, a TYPE_FLN payload yields langNotificationOpened. Every value field is optional,
     * and the event is typed as a user event.
     */
    public static Map<String, String> buildNotificationOpenedByTypeParams(String typeId, String itemId, String type, String period, String label) {
        Map<String, String> params = baseParams();
        if (type.equals(NotificationPayload.TYPE_APP_UPT))
            params.put(EVENT_NAME_KEY, DAILY_DIGEST_RECEIVED);
        else if (type.equals(NotificationPayload.TYPE_DIGEST))
            params.put(EVENT_NAME_KEY, DAILY_DIGEST_OPEN);
        else if (type.equals(NotificationPayload.TYPE_FLN))
            params.put(EVENT_NAME_KEY, LANG_NOTIFICATION_OPENED);
        else if (type.equals(NotificationPayload.TYPE_ENGAGEMENT))
            params.put(EVENT_NAME_KEY, ENGAGE_NOTIFICATION_OPENED);
        else
            params.put(EVENT_NAME_KEY, NOTIFICATION_OPENED);
        if (!TextUtils.isEmpty(typeId))
            params.put(ITEM_ID_KEY, typeId);
        if (!TextUtils.isEmpty(period))
            params.put(PERIOD_KEY, period);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_KEY, itemId);
        if (!TextUtils.isEmpty(label))
            params.put(LABEL_KEY, label);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        return params;
    }



    /**
     * Mirrors buildNotificationOpenedByTypeParams for receipt. TYPE_APP_UPT and TYPE_DIGEST both
     * map to dailyDigestReceived, and the event is typed as system rather than user. The type must
     * be non-null here too.
     */
    public static Map<String, String> buildNotificationReceivedByTypeParams(String typeId, String itemId, String type, String period, String label) {
        Map<String, String> params = baseParams();
        if (type.equals(NotificationPayload.TYPE_APP_UPT))
            params.put(EVENT_NAME_KEY, DAILY_DIGEST_RECEIVED);
        else if (type.equals(NotificationPayload.TYPE_DIGEST))
            params.put(EVENT_NAME_KEY, DAILY_DIGEST_RECEIVED);
        else if (type.equals(NotificationPayload.TYPE_FLN))
            params.put(EVENT_NAME_KEY, LANG_NOTIFICATION_RECEIVED);
        else if (type.equals(NotificationPayload.TYPE_ENGAGEMENT))
            params.put(EVENT_NAME_KEY, ENGAGE_NOTIFICATION_RECEIVED);
        else
            params.put(EVENT_NAME_KEY, NOTIFICATION_RECEIVED);
        if (!TextUtils.isEmpty(typeId))
            params.put(ITEM_ID_KEY, typeId);
        if (!TextUtils.isEmpty(period))
            params.put(PERIOD_KEY, period);
        if (!TextUtils.isEmpty(label))
            params.put(LABEL_KEY, label);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_KEY, itemId);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * The open flag picks one of two event names. The tab count is written under vn as given, even
     * when null.
     */
    public static Map<String, String> buildTabsSearchParams(boolean isOpen, String tabCount) {
        Map<String, String> params = baseParams();
        if (isOpen)
            params.put(EVENT_NAME_KEY, TABS_SEARCH_OPENED);
        else
            params.put(EVENT_NAME_KEY, TABS_SEARCH_CLOSED);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(VALUE_KEY, tabCount);
        return params;
    }

    /**
     * The tab id goes under tId here, whereas tabSelectionEvent puts its tab under h.
     */
    public static Map<String, String> buildTabsSelectionParams(boolean isSelect, String tabCount, String tabId) {
        Map<String, String> params = baseParams();
        if (isSelect)
            params.put(EVENT_NAME_KEY, TABS_SELECTED);
        else
            params.put(EVENT_NAME_KEY, TABS_UNSELECTED);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(ITEM_ID_KEY, tabId);
        params.put(VALUE_KEY, tabCount);
        return params;
    }

    /**
     * Both ints are written as decimal strings under FP_KEY and TP_KEY. The tab id is added only
     * when not blank, while the tab count is always written.
     */
    public static Map<String, String> buildTabsMovedParams(int fp, int tp, String tabCount, String tabId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, TABS_MOVED);
        params.put(FP_KEY, String.valueOf(fp));
        params.put(TP_KEY, String.valueOf(tp));
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (StringUtils.isNotBlank(tabId))
            params.put(ITEM_ID_KEY, tabId);
        params.put(VALUE_KEY, tabCount);
        return params;
    }

    /**
     * Attaches the UTM source, medium and campaign and the feed mix id stored in AppPreferences,
     * each only when not blank. Each getter is called twice, once for the test and once to store
     * the value.
     */
    public static Map<String, String> buildDeepLinkParams(String targetUrl, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, TARGET_URL);
        params.put(TARGET_URL, targetUrl);
        AppPreferences appPrefs = AppPreferences.getInstance();
        if (StringUtils.isNotBlank(appPrefs.getUtmSource()))
            params.put(UTM_SOURCE_KEY, appPrefs.getUtmSource());
        if (StringUtils.isNotBlank(appPrefs.getUtmMedium()))
            params.put(UTM_MEDIUM_KEY, appPrefs.getUtmMedium());
        if (StringUtils.isNotBlank(appPrefs.getUtmCampaign()))
            params.put(UTM_CAMPAIGN_KEY, appPrefs.getUtmCampaign());
        if (StringUtils.isNotBlank(appPrefs.getFeedMixId()))
            params.put("feedMixId", appPrefs.getFeedMixId());
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        if (StringUtils.isNotBlank(label))
            params.put(VALUE_KEY, label);
        return params;
    }

    /**
     * Attaches UTM values the same way as buildDeepLinkParams, but the caller names the event and
     * no feed mix id is sent. linkEvent builds a similar map without any UTM values.
     */
    public static Map<String, String> buildDeepLinkWithUtmParams(String eventName, String targetUrl, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, eventName);
        params.put(TARGET_URL, targetUrl);
        AppPreferences appPrefs = AppPreferences.getInstance();
        if (StringUtils.isNotBlank(appPrefs.getUtmSource()))
            params.put(UTM_SOURCE_KEY, appPrefs.getUtmSource());
        if (StringUtils.isNotBlank(appPrefs.getUtmMedium()))
            params.put(UTM_MEDIUM_KEY, appPrefs.getUtmMedium());
        if (StringUtils.isNotBlank(appPrefs.getUtmCampaign()))
            params.put(UTM_CAMPAIGN_KEY, appPrefs.getUtmCampaign());
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        if (StringUtils.isNotBlank(label))
            params.put(VALUE_KEY, label);
        return params;
    }

    /**
     * Builds the device object that is sent once per payload rather than per event. Any exception
     * is printed and null is returned, which buildEventsPayload then turns into a null payload.
     */
    public static JSONObject buildDeviceInfoJson() {
        try {
            Settings settings = SettingsModel.getInstance().getSettings();
            JSONObject deviceInfo = new JSONObject();
            // DeviceProfile's large-screen test decides between tablet and mobile.
            if (DeviceProfile.getInstance().isLargeScreen())
                deviceInfo.put(DEVICE_TYPE_KEY, "tablet");
            else
                deviceInfo.put(DEVICE_TYPE_KEY, "mobile");
            // If a preference read returns null, org.json's put removes the key instead of storing
            // null, so the payload simply lacks that field.
            deviceInfo.put(DEVICE_TOKEN_KEY, AppPreferences.getInstance().getString("fregId"));
            deviceInfo.put(APP_VERSION_KEY, AppConfig.appVersion);
            deviceInfo.put(APP_BUILD_KEY, String.valueOf(162460));
            deviceInfo.put(APP_NAME_KEY, AppConfig.appName);
            deviceInfo.put(LIB_VERSION_KEY, AppConfig.libVersion);
            deviceInfo.put(OS_VERSION_SHORT_KEY, Build.VERSION.RELEASE);
            deviceInfo.put(OS_NAME_KEY, "android");
            deviceInfo.put(OS_LANGUAGE_KEY, Locale.getDefault().toString() + "");
            deviceInfo.put(PM_KEY, "com.pelneto");
            deviceInfo.put(PFM_KEY, "app");
            deviceInfo.put(MOD_KEY, Build.MODEL);
            deviceInfo.put(DEVICE_HEIGHT_KEY, DeviceProfile.getInstance().getHeightDp());
            deviceInfo.put(DEVICE_WIDTH_KEY, DeviceProfile.getInstance().getWidthDp());
            deviceInfo.put(MANUFACTURER_KEY, Build.MANUFACTURER);
            // The follow count for this device id and country is computed here. It is the same
            // value that buildViewLoadDetailParams adds to forYou views.
            deviceInfo.put(TC_KEY, String.valueOf(MyInterestsModel.forProfile(AppUtils.getDeviceId(), settings.getCountryCode()).getFollowCount()));
            deviceInfo.put(DST_KEY, AppPreferences.getInstance().getString("apkType"));
            // The install time is added only when positive, so a zero or negative value leaves the
            // key out.
            long installedTime = AppPreferences.getInstance().getLong("appInstalledTime");
            if (installedTime > 0)
                deviceInfo.put("appInstalledTime", installedTime);

            // This timestamp marks when the payload is built. Each event in the array keeps the ts
            // that baseParams gave it when that event was built.
            deviceInfo.put(AnalyticsEvents.TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
            deviceInfo.put(AnalyticsEvents.TR_ID_KEY, AppPreferences.getInstance().getString("uuid"));

            // The session token is read twice, once for the check and once to store, with tab
            // characters removed.
            if (!TextUtils.isEmpty(AppUtils.getSessionToken()))
                deviceInfo.put(AnalyticsEvents.USER_ID_KEY, AppUtils.getSessionToken().replaceAll("\\t", ""));
            return deviceInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Common parameters attached to every event.
    public static Map<String, String> baseParams() {
        // Built fresh on each call, so every event made from it carries the network, country,
        // state and list style as they are at build time, not at send time.
        NetworkStatus networkStatus = NetworkStatus.getInstance(Application.getInstance().getApplicationContext());
        Settings settings = SettingsModel.getInstance().getSettings();
        Map<String, String> params = new HashMap<>();
        params.put(NETWORK_TYPE_KEY, networkStatus.getNetworkType());
        params.put(NETWORK_DETAIL_KEY, networkStatus.getNetworkDetail());
        params.put(SUB_LABEL_KEY, settings.getCountryCode());
        params.put(GEO_KEY, settings.getCountryName());
        // The state name is read up to three times. It is skipped when empty or when it equals
        // None in any letter case; otherwise it goes under slang.
        if (!TextUtils.isEmpty(settings.getStateNameOrNone()) && !settings.getStateNameOrNone().equalsIgnoreCase("None")) {
            params.put(SELECTED_LANGUAGE_KEY, settings.getStateNameOrNone());
        }
        params.put(FS_KEY, String.valueOf(settings.getListStyle()));
        // Milliseconds since the epoch, taken when the map is built.
        params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /**
     * Passes isMagView as false, so a non-empty item id always lands under tId.
     */
    public static Map<String, String> buildViewLoadParams(String screenName, String itemId, String mag, String type, String referredType) {
        return buildViewLoadDetailParams(screenName, itemId, mag, type, referredType, false);
    }



    /**
     * The arguments shift by one slot. The label becomes the item id under tId, the post URL
     * becomes the item under h, and the referred type goes under pU. No referred type is passed
     * on, so the country code stays under l.
     */
    public static Map<String, String> buildViewLoadBasicParams(String view, String label, String postUrl, String referredType) {
        return buildViewLoadParams(view, label, postUrl, referredType, null);
    }

    /**
     * A non-empty referred type replaces the country code under l, and isMagView picks magId or
     * tId for the item id. Two screens get extra counts: forYou gets the MyInterestsModel follow
     * count under tC, and savedStoriesView gets StoryStore's count under sSC.
     */
    public static Map<String, String> buildViewLoadDetailParams(String screenName, String itemId, String mag, String type, String referredType, boolean isMagView) {
        Map<String, String> params = baseParams();
        Settings settings = SettingsModel.getInstance().getSettings();
        params.put(EVENT_NAME_KEY, VIEW_LOAD);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        if (!TextUtils.isEmpty(referredType))
            params.put(SUB_LABEL_KEY, referredType);
        params.put(VALUE_KEY, screenName);
        if (isMagView) {
            if (!TextUtils.isEmpty(itemId))
                params.put(MAG_ID, itemId);
        } else {
            if (!TextUtils.isEmpty(itemId)) {
                params.put(ITEM_ID_KEY, itemId);
            }
        }
        if (!TextUtils.isEmpty(mag))
            params.put(ITEM_KEY, mag);
        if (!TextUtils.isEmpty(type))
            params.put(PU_KEY, type);
        // Matching ignores letter case, so a screen name of FORYOU still adds tC. A blank screen
        // name skips both checks, but it is still written under vn.
        if (StringUtils.isNotBlank(screenName)) {
            if (screenName.equalsIgnoreCase(Screen.forYou.getViewName())) {
                params.put(TC_KEY, String.valueOf(MyInterestsModel.forProfile(AppUtils.getDeviceId(), settings.getCountryCode()).getFollowCount()));
            }
            if (screenName.equalsIgnoreCase(Screen.savedStories.getViewName())) {
                params.put(AnalyticsEvents.SAVED_STORIES_COUNT_KEY, String.valueOf(StoryStore.getInstance().getCount()));
            }
        }
        return params;
    }

    public static Map<String, String> buildHomeActivityStartedParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.HOME_ACTIVITY_STARTED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * The action is written under vn even when null, and the topic goes under tId.
     */
    public static Map<String, String> buildFollowTopicParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.FOLLOW_TOPIC);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(VALUE_KEY, action);
        req.put(ITEM_ID_KEY, topic);
        return req;

    }

    /**
     * Same layout as buildFollowTopicParams, with the followSource event name.
     */
    public static Map<String, String> buildFollowSourceParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.FOLLOW_SOURCE);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(VALUE_KEY, action);
        req.put(ITEM_ID_KEY, topic);
        return req;

    }

    /**
     * Typed as a system event, while buildSignoutParams, built for the tap that starts sign-out,
     * is typed as a user event.
     */
    public static Map<String, String> buildSignoutSuccessParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, SIGNOUT_SUCCESS);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    public static Map<String, String> buildSignoutParams(String action) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, SIGNOUT);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * The caller supplies the event type. The Settings locale goes under the city key when not
     * blank, and the language under clang when non-empty. Unlike buildEventWithAnalyticsParams,
     * nothing is forwarded to the Analytics singleton.
     */
    public static Map<String, String> buildNotificationLanguageParams(String languageValue, String action, String eventType) {
        Map<String, String> params = baseParams();
        SettingsModel settingsModel = SettingsModel.getInstance();
        Settings settings = settingsModel.getSettings();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.NOTIFICATION_LANGUAGE_SELECTED);
        params.put(EVENT_TYPE_KEY, eventType);
        if (StringUtils.isNotBlank(settings.getLocale()))
            params.put(AnalyticsEvents.CITY_KEY, settings.getLocale());
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        if (!TextUtils.isEmpty(languageValue))
            params.put(AnalyticsEvents.CLIENT_LANGUAGE_KEY, languageValue);
        return params;

    }

    /**
     * A view event keyed by user: the user id, with tabs stripped, goes under uId only when not
     * blank.
     */
    public static Map<String, String> buildViewWithUserParams(String viewName, String userId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, VIEW_LOAD);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(VALUE_KEY, viewName);
        if (StringUtils.isNotBlank(userId))
            params.put(USER_ID_KEY, userId.replaceAll("\\t", ""));
        return params;
    }

    /**
     * The second argument goes under svdT. Both values are written even when null.
     */
    public static Map<String, String> buildTabsSavedParams(String tabCount, String actionString) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, TABS_SAVED);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(VALUE_KEY, tabCount);
        params.put(SAVED_TIMESTAMP_KEY, actionString);
        return params;
    }

    /**
     * The source goes under a literal from key. buildEventSourceParams instead puts it under
     * source and types the event as a user event.
     */
    public static Map<String, String> buildCustomEventSourceParams(String eventName, String source) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, eventName);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        if (StringUtils.isNotBlank(source))
            params.put("from", source);
        return params;
    }

    /**
     * The new setting value goes under lp as given; the action is optional.
     */
    public static Map<String, String> buildLikesPrivateChangeParams(String value, String action) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.LIKES_PRIVATE_CHANGE);
        params.put(LP_KEY, value);
        params.put(EVENT_TYPE_KEY, UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    public static Map<String, String> buildShareAppPopupCancelParams(String via, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.SHARE_APP_POPUP_CANCEL);
        params.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(via)) {
            params.put(ACTION_KEY, via);
        }
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    public static Map<String, String> buildShareAppPopupShownParams(String via, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.SHARE_APP_POPUP_SHOWN);
        params.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(via)) {
            params.put(ACTION_KEY, via);
        }
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    /**
     * The arguments run value first and event name second. The value is added under vn only when
     * not blank.
     */
    public static Map<String, String> buildEventNameParams(String eventParams, String eventName) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, eventName);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (StringUtils.isNotBlank(eventParams))
            params.put(VALUE_KEY, eventParams);
        return params;
    }

    /**
     * Typed as up, and the story goes under h even when null. buildSaveParams builds the same
     * event name typed as user, with the language added.
     */
    public static Map<String, String> buildStorySavedParams(String topic, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.STORY_SAVED);
        params.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        params.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    public static Map<String, String> buildSavedStoryRemovedParams(String topic, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.SAVED_STORY_REMOVED);
        params.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        params.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    /**
     * Delegates to buildEventWithAnalyticsParams, including its forwarding to the Analytics
     * singleton.
     */
    public static Map<String, String> buildDeviceLanguageParams(String languageValue, String action, String label) {
        return buildEventWithAnalyticsParams(DEVICE_LANG_SELECTED, languageValue, action, label);
    }

    public static Map<String, String> buildGroupItemTapParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.GROUP_ITEM_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_ID_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * The style goes under the feedscrollstyle key, leaving baseParams' fs untouched, unlike
     * buildFeedStyleChangeParams.
     */
    public static Map<String, String> buildFeedScrollStyleParams(String style, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.FEED_SCROLL_STYLE_CHANGE);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        req.put(FEED_SCROLL_STYLE, style);
        if (!TextUtils.isEmpty(label)) {
            req.put(VALUE_KEY, label);
        }
        return req;
    }

    public static Map<String, String> buildFeedStyleChangeParams(String style, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.FEED_STYLE_CHANGE);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        req.put(FS_KEY, style);
        if (!TextUtils.isEmpty(label)) {
            req.put(VALUE_KEY, label);
        }
        return req;
    }

    /**
     * The hit count goes under pC, whereas buildSearchFailedParams puts its number under vrc. The
     * query and the action are written even when null.
     */
    public static Map<String, String> buildSearchSuccessParams(String action, String query, int items) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, SEARCH_SUCCESS);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(QUERY_KEY, query);
        params.put(COUNT_KEY, String.valueOf(items));
        params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * Same layout as buildSearchSuccessParams, with the people-discovery event name.
     */
    public static Map<String, String> buildPeopleDiscoveredParams(String action, String query, int items) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, PEOPLE_DISCOVERED_BY_SEARCH);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(QUERY_KEY, query);
        params.put(COUNT_KEY, String.valueOf(items));
        params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * Delegates to buildEventWithAnalyticsParams, including its Analytics calls.
     */
    public static Map<String, String> buildLanguageSelectedParams(String secondLanguage, String action, String label) {
        return buildEventWithAnalyticsParams(LANGUAGE_SELECTED, secondLanguage, action, label);
    }

    public static Map<String, String> buildMagazineFollowParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.MAGAZINE_FOLLOW_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(VALUE_KEY, action);
        req.put(MAG_ID, topic);
        return req;
    }

    /**
     * Only the shared item goes in, under h, beside the base values.
     */
    public static Map<String, String> buildShareLinkOpenedParams(String topic) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.SHARE_LINK_OPENED);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(ITEM_KEY, topic);
        return req;
    }

    /**
     * Typed as system like its foreground counterpart, but without the referrer or channel.
     */
    public static Map<String, String> buildAppToBackgroundParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, APP_TO_BACKGROUND);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * Both ids are optional: the user id, with tabs stripped, goes under uId, and the magazine id
     * goes under magId.
     */
    public static Map<String, String> buildViewLoadWithIdsParams(String screenName, String userId, String magazineId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, VIEW_LOAD);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(VALUE_KEY, screenName);
        if (StringUtils.isNotBlank(userId))
            params.put(USER_ID_KEY, userId.replaceAll("\\t", ""));
        if (StringUtils.isNotBlank(magazineId))
            params.put(MAG_ID, magazineId);
        return params;
    }

    /**
     * The label goes under vn only when non-empty; nothing else is added.
     */
    public static Map<String, String> buildTopicSearchClickParams(String label) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.TOPIC_SEARCH_CLICK);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label))
            params.put(AnalyticsEvents.VALUE_KEY, label);
        return params;
    }

    /**
     * Same layout as buildTellAFriendParams, under the rateThisApp name.
     */
    public static Map<String, String> buildRateThisAppParams(String via, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, RATE_THIS_APP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(via)) {
            params.put(ACTION_KEY, via);
        }
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    /**
     * The first-language argument is written under cdT even when null, and the event type comes
     * from the caller.
     */
    public static Map<String, String> buildSecondaryLanguageSelectedParams(String firstLanguage, String action, String eventType) {
        Map<String, String> params = baseParams();
        SettingsModel settingsModel = SettingsModel.getInstance();
        Settings settings = settingsModel.getSettings();
        params.put(EVENT_NAME_KEY, SECONDARY_LANGUAGE_SELECTED);
        params.put(EVENT_TYPE_KEY, eventType);
        params.put(CDT_KEY, firstLanguage);
        if (StringUtils.isNotBlank(settings.getLocale()))
            params.put(AnalyticsEvents.CITY_KEY, settings.getLocale());
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;

    }

    public static Map<String, String> buildShareAppPopupShareParams(String via, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.SHARE_APP_POPUP_SHARE);
        params.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(via)) {
            params.put(ACTION_KEY, via);
        }
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    /**
     * Typed as user. The topic always goes under h, and the label replaces the country code when
     * present.
     */
    public static Map<String, String> buildShareParams(String topic, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, SHARE);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        params.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    /**
     * Both the item value under h and the key under tId are written as given, even when null.
     */
    public static Map<String, String> buildAddStoryToMagazineParams(String action, String itemVal, String itemKey) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, ADD_STORY_TO_MAGAZINE);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(ITEM_KEY, itemVal);
        params.put(ITEM_ID_KEY, itemKey);
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    /**
     * Same layout as buildAddStoryToMagazineParams, with the storyRemovedFromMagazine name.
     */
    public static Map<String, String> buildStoryRemovedFromMagazineParams(String action, String itemVal, String itemKey) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, STORY_REMOVED_FROM_MAGAZINE);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(ITEM_KEY, itemVal);
        params.put(ITEM_ID_KEY, itemKey);
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    public static Map<String, String> buildSummaryTextParams(String topic, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.SUMMARY_TEXT);
        params.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        params.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    /**
     * When source is blank, no event type is written at all; otherwise source itself becomes the
     * type. The country argument overwrites baseParams' geo, so the event reports the new country
     * while l still holds the code read from Settings.
     */
    public static Map<String, String> buildChangeCountryParams(String geo, String sourceKey, String source) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, CHANGE_COUNTRY);
        if (StringUtils.isNotBlank(source))
            params.put(EVENT_TYPE_KEY, source);
        params.put(GEO_KEY, geo);
        if (!TextUtils.isEmpty(sourceKey)) {
            params.put(VALUE_KEY, sourceKey);
        }
        return params;

    }

    public static Map<String, String> buildStateSelectionSkipParams(String label) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.STATE_SELECTION_POPUP_SKIPED);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label))
            params.put(AnalyticsEvents.VALUE_KEY, label);
        return params;
    }

    /**
     * The URL goes under a literal url key, even when null.
     */
    public static Map<String, String> buildWebCardShownParams(String url) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.WEB_CARD_SHOWN);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        params.put("url", url);
        return params;
    }

    public static Map<String, String> buildScrolledTo360Params(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.SCROLLED_TO_360);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    public static Map<String, String> buildLocationPopupShownParams(String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, LOCATION_POPUP_SHOWN);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label))
            params.put(VALUE_KEY, label);
        return params;
    }


    /**
     * The new autoplay setting goes under the autoplayNetwork key as given.
     */
    public static Map<String, String> buildAutoplaySettingParams(String setting, String label) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.CHANGE_AUTOPLAY_SETTING);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        params.put(AUTOPLAY_NETWORK, setting);
        if (!TextUtils.isEmpty(label))
            params.put(VALUE_KEY, label);
        return params;
    }

    /**
     * With country code en the locale goes under city, otherwise under state. The country code
     * must be non-null here, since equalsIgnoreCase is called on it.
     */
    public static Map<String, String> buildChangeCityParams(String cityLocale, String label) {
        Map<String, String> params = baseParams();
        SettingsModel settingsModel = SettingsModel.getInstance();
        Settings settings = settingsModel.getSettings();
        params.put(EVENT_NAME_KEY, CHANGE_CITY);
        params.put(EVENT_TYPE_KEY, UP_EVENT_TYPE);
        if (settings.getCountryCode().equalsIgnoreCase("en"))
            params.put(CITY_KEY, cityLocale);
        else
            params.put(STATE_KEY, cityLocale);
        if (!TextUtils.isEmpty(label))
            params.put(VALUE_KEY, label);
        return params;
    }

    /**
     * The item id is added only when not blank; the topic always goes under h.
     */
    public static Map<String, String> buildStoryUnlikedParams(String topic, String action, String itemId, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.STORY_UNLIKED);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (StringUtils.isNotBlank(itemId))
            req.put(ITEM_ID_KEY, itemId);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    public static Map<String, String> buildLikeThisAppParams(String via, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, LIKE_THIS_APP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(via)) {
            params.put(ACTION_KEY, via);
        }
        if (!TextUtils.isEmpty(action)) {
            params.put(VALUE_KEY, action);
        }
        return params;
    }

    /**
     * Same layout as buildRecommendationUnfollowParams, with the follow event name.
     */
    public static Map<String, String> buildRecommendationFollowParams(String topic, String action) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.RECOMMENDATION_TOPIC_FOLLOW_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        req.put(ITEM_ID_KEY, topic);
        return req;
    }

    /**
     * The topic goes under tId even when null; the action is optional.
     */
    public static Map<String, String> buildRecommendationTopicTapParams(String topic, String action) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.RECOMMENDATION_TOPIC_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(ITEM_ID_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * profileId must be non-null, because replaceAll is called on it without a check. The session
     * token becomes uId when present.
     */
    public static Map<String, String> buildUnfollowPeopleTapParams(String via, String profileId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, UNFOLLOW_PEOPLE_TAP);
        if (StringUtils.isNotBlank(AppUtils.getSessionToken()))
            params.put(USER_ID_KEY, AppUtils.getSessionToken().replaceAll("\\t", ""));
        params.put(FNID_KEY, profileId.replaceAll("\\t", ""));
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(via))
            params.put(VALUE_KEY, via);
        return params;
    }

    /**
     * Each version is added only when not blank, under the literal keys fromVersion and toVersion.
     */
    public static Map<String, String> buildUpdateAppSuccessParams(String fromVersion, String toVersion) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, UPDATE_APP_SUCCESS);
        if (StringUtils.isNotBlank(fromVersion))
            params.put("fromVersion", fromVersion);
        if (StringUtils.isNotBlank(toVersion))
            params.put("toVersion", toVersion);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        return params;
    }

    /**
     * The magazine id is written as given; the action is optional.
     */
    public static Map<String, String> buildMagazineUpdatedParams(String action, String magId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, MAGAZINE_UPDATED);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(MAG_ID, magId);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * The argument goes under the literal key locationSource.
     */
    public static Map<String, String> buildLocationAddressSuccessParams(String address) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, LOCATION_ADDRESS_SUCCESS);
        params.put("locationSource", address);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * Both ids are optional here and are stripped of tabs before they are stored.
     */
    public static Map<String, String> buildUnblockPeopleTapParams(String via, String profileId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, UNBLOCK_PEOPLE_TAP);
        if (StringUtils.isNotBlank(AppUtils.getSessionToken()))
            params.put(USER_ID_KEY, AppUtils.getSessionToken().replaceAll("\\t", ""));
        if (StringUtils.isNotBlank(profileId))
            params.put(FNID_KEY, profileId.replaceAll("\\t", ""));
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(via))
            params.put(VALUE_KEY, via);
        return params;
    }

    /**
     * The int goes under vrc as a decimal string.
     */
    public static Map<String, String> buildSignupSuccessParams(int count, String action) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.SIGNUP_SUCCESS);
        params.put(STATUS_CODE_KEY, String.valueOf(count));
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(AnalyticsEvents.VALUE_KEY, action);
        return params;
    }

    /**
     * Both values are written as given: the label under vn and the second argument under tId.
     */
    public static Map<String, String> buildCityStateChangeParams(String label, String itemTitle) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, CITY_STATE_CHANGE_CARD_TAP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(VALUE_KEY, label);
        params.put(ITEM_ID_KEY, itemTitle);
        return params;
    }

    /**
     * The mode value goes under nm, the same key that buildAppOpenParams fills with the
     * full-screen flag.
     */
    public static Map<String, String> buildNightModeChangeParams(String modeValue, String action) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.NIGHT_MODE_CHANGE);
        req.put(MODE_KEY, modeValue);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            req.put(VALUE_KEY, action);
        return req;
    }

    /**
     * Both the session token and the profile id are optional and stripped of tabs; the label goes
     * under vn.
     */
    public static Map<String, String> buildPeopleTapParams(String label, String profileId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, PEOPLE_TAP);
        if (StringUtils.isNotBlank(AppUtils.getSessionToken()))
            params.put(USER_ID_KEY, AppUtils.getSessionToken().replaceAll("\\t", ""));
        if (StringUtils.isNotBlank(profileId))
            params.put(FNID_KEY, profileId.replaceAll("\\t", ""));
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label))
            params.put(VALUE_KEY, label);
        return params;
    }


    /**
     * The new value goes under n, the key that buildAppOpenParams uses for the auto-refresh flag.
     */
    public static Map<String, String> buildNotificationsChangeParams(String value, String action) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, NOTIFICATIONS_CHANGE);
        params.put(N_KEY, value);
        params.put(EVENT_TYPE_KEY, UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    public static Map<String, String> buildForgotPasswordErrorParams(int count, String action) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.FORGOT_PASSWORD_ERROR);
        params.put(STATUS_CODE_KEY, String.valueOf(count));
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(AnalyticsEvents.VALUE_KEY, action);
        return params;
    }

    /**
     * Passes a null message, so no msg key is added.
     */
    public static Map<String, String> buildSigninErrorParams(String oValue, int errorCount, String action) {
        return AnalyticsEvents.buildSigninErrorDetailParams(oValue, errorCount, action, null);
    }

    /**
     * The login type under lN and the error count under vrc are always written. The message goes
     * under a literal msg key only when not blank.
     */
    public static Map<String, String> buildSigninErrorDetailParams(String oValue, int errorCount, String action, String message) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.SIGNIN_ERROR);
        params.put(AnalyticsEvents.LOGIN_TYPE_KEY, oValue);
        params.put(STATUS_CODE_KEY, String.valueOf(errorCount));
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        if (StringUtils.isNotBlank(message))
            params.put("msg", message);
        if (!TextUtils.isEmpty(action))
            params.put(AnalyticsEvents.VALUE_KEY, action);
        return params;
    }

    public static Map<String, String> buildSignupErrorParams(int count, String action) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.SIGNUP_ERROR);
        params.put(STATUS_CODE_KEY, String.valueOf(count));
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(AnalyticsEvents.VALUE_KEY, action);
        return params;
    }

    /**
     * The magazine name and id are written as given, ahead of the optional label and action.
     */
    public static Map<String, String> buildMagazineStoryUnlikedParams(String topic, String action, String magName, String magId, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.MAGAZINE_STORY_UNLIKED);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(MAG_NAME, magName);
        req.put(MAG_ID, magId);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * profileId must be non-null, because replaceAll runs on it unguarded. The session token
     * becomes uId when present.
     */
    public static Map<String, String> buildFollowPeopleTapParams(String via, String profileId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, FOLLOW_PEOPLE_TAP);
        if (StringUtils.isNotBlank(AppUtils.getSessionToken()))
            params.put(USER_ID_KEY, AppUtils.getSessionToken().replaceAll("\\t", ""));
        params.put(FNID_KEY, profileId.replaceAll("\\t", ""));
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(via))
            params.put(VALUE_KEY, via);
        return params;
    }

    public static Map<String, String> buildPhotoTapParams(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.PHOTO_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * Shared by navigationEvent, buildEvent, and the three-argument buildInviteParams and
     * buildRatingParams. The item id has its tabs removed, and every value is optional.
     */
    public static Map<String, String> buildEventWithSubParams(String eventName, String itemId, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, eventName);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_ID_KEY, itemId.replaceAll("\\t", ""));
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        if (!TextUtils.isEmpty(label))
            params.put(SUB_LABEL_KEY, label);
        return params;
    }

    /**
     * The first argument is the event name. The other profile's id goes under fNid and the session
     * token under uId, both stripped of tabs.
     */
    public static Map<String, String> buildCustomEventWithIdsParams(String topic, String label, String otherProfileId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, topic);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (StringUtils.isNotBlank(otherProfileId))
            params.put(FNID_KEY, otherProfileId.replaceAll("\\t", ""));
        if (StringUtils.isNotBlank(AppUtils.getSessionToken()))
            params.put(USER_ID_KEY, AppUtils.getSessionToken().replaceAll("\\t", ""));
        if (!TextUtils.isEmpty(label))
            params.put(VALUE_KEY, label);
        return params;
    }

    public static Map<String, String> buildGcmTokenReceivedParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, GCM_TOKEN_RECEIVED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    public static Map<String, String> buildMagazineDeletedParams(String action, String magId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, MAGAZINE_DELETED);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(MAG_ID, magId);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    public static Map<String, String> buildLocationErrorParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, LOCATION_LAT_LONG_ERROR);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    public static Map<String, String> buildMagazineArticleShareParams(String topic, String action, String magName, String magId, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.MAGAZINE_ARTICLE_SHARE);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(MAG_ID, magId);
        req.put(MAG_NAME, magName);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    public static Map<String, String> buildTopicTagTapParams(String topic, String action, String value, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.TOPIC_TAG_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_ID_KEY, action);
        if (!TextUtils.isEmpty(value)) {
            req.put(VALUE_KEY, value);
        }
        return req;
    }

    public static Map<String, String> buildUserEventParams(String action) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, action);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        return params;
    }

    /**
     * The friends count goes under pC, and the first argument goes under vn even when null.
     */
    public static Map<String, String> buildConnectFacebookParams(String oValue, int friendsCount) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, CONNECT_WITH_FACEBOOK_FRIENDS);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(COUNT_KEY, String.valueOf(friendsCount));
        params.put(VALUE_KEY, oValue);
        return params;
    }

    /**
     * The action argument goes under h and src under vn. The position is written under a literal
     * pos key, not under POSITION_KEY's position, as buildAdShownParams also does.
     */
    public static Map<String, String> buildStoryShownParams(String action, String src, int pos, String itemTitle) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.STORY_SHOWN);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        params.put(ITEM_KEY, action);
        if (!TextUtils.isEmpty(itemTitle)) {
            params.put(SUB_LABEL_KEY, itemTitle);
        }
        params.put("pos", String.valueOf(pos));
        if (!TextUtils.isEmpty(src)) {
            params.put(VALUE_KEY, src);
        }
        return params;
    }

    /**
     * Passes a null type id, so no tId is added.
     */
    public static Map<String, String> buildNotificationReceivedParams(String itemId, String type, String period, String label) {
        return AnalyticsEvents.buildNotificationReceivedByTypeParams(null, itemId, type, period, label);
    }

    public static Map<String, String> buildForYouPopupShownParams(String action, String label) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.FOR_YOU_CATEGORY_POPUP_SHOWN);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label))
            params.put(AnalyticsEvents.SUB_LABEL_KEY, label);
        if (!TextUtils.isEmpty(action))
            params.put(AnalyticsEvents.VALUE_KEY, action);
        return params;
    }

    /**
     * The argument names and keys cross over: label goes under tId, error under h, and lbl under
     * eM. errMessage under vn and prevURL under pgT are always written.
     */
    public static Map<String, String> buildFirstSessionFeedLoadedParams(String errMessage, String prevURL, String label, String error, String lbl) {
        Map<String, String> params = baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.FIRST_SESSION_FEED_LOADED);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        params.put(VALUE_KEY, errMessage);
        params.put(AnalyticsEvents.PG_KEY, prevURL);
        if (!TextUtils.isEmpty(label)) {
            params.put(ITEM_ID_KEY, label);
        }
        if (!TextUtils.isEmpty(error)) {
            params.put(ITEM_KEY, error);
        }
        if (!TextUtils.isEmpty(lbl)) {
            params.put(ERROR_MESSAGE_KEY, lbl);
        }
        return params;
    }

    /**
     * A list that ListUtils.isEmpty accepts counts as zero items. Titles are joined by
     * List.toString, so two items titled Sports and Tech give tC=2 and topicIds=[Sports, Tech].
     */
    public static Map<String, String> buildForYouCategoriesParams(String action, List<BaseFeedItem> items) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.FOR_YOU_CATEGORY_POPUP_CATEGORIES);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (ListUtils.isEmpty(items))
            items = new ArrayList<>();
        List<String> listTopicsTitle = new ArrayList<>();
        for (BaseFeedItem item : items) {
            listTopicsTitle.add(item.getTitle());
        }
        params.put(TC_KEY, String.valueOf(items.size()));
        params.put(AnalyticsEvents.TOPIC_IDS, listTopicsTitle.toString());
        if (!TextUtils.isEmpty(action))
            params.put(AnalyticsEvents.VALUE_KEY, action);
        return params;
    }

    /**
     * The label is written under vn even when null, and the item title, when present, replaces the
     * country code under l.
     */
    public static Map<String, String> buildScrollDownParams(String label, String action, int pos, String itemTitle) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.SCROLL_DOWN);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        params.put(AnalyticsEvents.POSITION_KEY, String.valueOf(pos));
        if (!TextUtils.isEmpty(itemTitle)) {
            params.put(SUB_LABEL_KEY, itemTitle);
        }
        params.put(AnalyticsEvents.VALUE_KEY, label);
        return params;
    }

    /**
     * isAllow picks the yes or no event name; the label is optional.
     */
    public static Map<String, String> buildLocationPopupResultParams(String label, boolean isAllow) {
        Map<String, String> params = baseParams();
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (isAllow)
            params.put(EVENT_NAME_KEY, LOCATION_POPUP_RESULT_YES);
        else
            params.put(EVENT_NAME_KEY, LOCATION_POPUP_RESULT_NO);
        if (!TextUtils.isEmpty(label))
            params.put(VALUE_KEY, label);
        return params;
    }

    /**
     * The story and page counts go in as strings. isMagView decides whether the mag argument is
     * sent as magId or as tId.
     */
    public static Map<String, String> buildFeedEndedParams(String oValue, String mag, String oType, int pageCount, int storyCount, String oValue2, boolean isMagView) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(EVENT_NAME_KEY, AnalyticsEvents.FEED_ENDED);
        params.put(EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        params.put(VALUE_KEY, oValue);
        if (!TextUtils.isEmpty(oValue2))
            params.put(SUB_LABEL_KEY, oValue2);
        if (isMagView) {
            if (!TextUtils.isEmpty(mag))
                params.put(MAG_ID, mag);
        } else {
            if (!TextUtils.isEmpty(mag)) {
                params.put(ITEM_ID_KEY, mag);
            }
        }
        if (!TextUtils.isEmpty(oType))
            params.put(ITEM_KEY, oType);
        params.put(TAS_KEY, String.valueOf(pageCount));
        params.put(TNS_KEY, String.valueOf(storyCount));
        return params;
    }

    /**
     * A list that ListUtils.isEmpty accepts is replaced by a new empty list and sent as [];
     * otherwise List.toString joins the entries in order.
     */
    public static Map<String, String> buildForYouSubmitParams(String action, String label, List<String> items) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.FOR_YOU_CATEGORY_POPUP_SUBMIT);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (ListUtils.isEmpty(items))
            items = new ArrayList<>();
        params.put(AnalyticsEvents.TOPIC_IDS, items.toString());
        if (!TextUtils.isEmpty(label)) {
            params.put(SUB_LABEL_KEY, label);
        }
        if (!TextUtils.isEmpty(action))
            params.put(AnalyticsEvents.VALUE_KEY, action);
        return params;
    }

    /**
     * Typed as up, while buildBlockParams sends the same two event names typed as user.
     */
    public static Map<String, String> buildBlockSourceParams(String profileId, String action, boolean isBlock) {
        Map<String, String> params = baseParams();
        if (isBlock)
            params.put(EVENT_NAME_KEY, BLOCK_SOURCE_TAP);
        else
            params.put(EVENT_NAME_KEY, UNBLOCK_SOURCE_TAP);
        params.put(EVENT_TYPE_KEY, UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        params.put(ITEM_ID_KEY, profileId);
        return params;
    }

    /**
     * Besides building the map, passes the language value to the Analytics singleton's trackEvent
     * and sendEvent. The label argument is stored as the event type, and the Settings locale goes
     * under the city key.
     */
    public static Map<String, String> buildEventWithAnalyticsParams(String log, String languageValue, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        SettingsModel settingsModel = SettingsModel.getInstance();
        Settings settings = settingsModel.getSettings();
        req.put(EVENT_NAME_KEY, log);
        req.put(EVENT_TYPE_KEY, label);
        if (StringUtils.isNotBlank(settings.getLocale()))
            req.put(AnalyticsEvents.CITY_KEY, settings.getLocale());
        if (!TextUtils.isEmpty(action))
            req.put(VALUE_KEY, action);
        if (!TextUtils.isEmpty(languageValue))
            req.put(AnalyticsEvents.CLIENT_LANGUAGE_KEY, languageValue);
        // These two calls run on every invocation, whether or not the language value is empty or
        // null.
        Analytics.getInstance().trackEvent(languageValue);
        Analytics.getInstance().sendEvent(languageValue);
        return req;
    }


    /**
     * The magazine id goes under tId even when null; the topic goes under h only when not blank.
     */
    public static Map<String, String> buildMagazineCreatedParams(String action, String topic, String magId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, MAGAZINE_CREATED);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (StringUtils.isNotBlank(topic))
            params.put(ITEM_KEY, topic);
        params.put(ITEM_ID_KEY, magId);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * The label under h and the total duration are written as given.
     */
    public static Map<String, String> buildAutoplayStartedParams(String label, String totalDuration, String action) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AUTOPLAY_STARTED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(ITEM_KEY, label);
        params.put(AUTOPLAY_TOTAL_DURATION, totalDuration);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * Returns tag values for a post without baseParams, an event name or a type, so the result is
     * meant to be merged into another map; post must be non-null. The source name, the first tag
     * source's name and the slug are added when present.
     */
    public static Map<String, String> buildTagsParams(Post post) {
        Map<String, String> params = new HashMap<>();
        if (post.getSource() != null)
            params.put(SOURCE_KEY, post.getSource().getName());
        if (ListUtils.isNotEmpty(post.getTagSources()))
            params.put("tag", post.getTagSources().get(0).getName());
        if (StringUtils.isNotBlank(post.getSlug()))
            params.put("category", post.getSlug());
        long likesCount = post.getCount();
        // Sorts the likes count into fixed buckets: 3 gives 1-4, 42 gives 10-49, 750 gives 500-1k,
        // and 50000 gives >50k. A negative count matches no branch, so no likesCount key is
        // written.
        if (likesCount == 0) {
            params.put(LIKES_COUNT, "0");
        } else if (likesCount > 0 && likesCount < 5) {
            params.put(LIKES_COUNT, "1-4");
        } else if (likesCount >= 5 && likesCount < 10) {
            params.put(LIKES_COUNT, "5-9");
        } else if (likesCount >= 10 && likesCount < 50) {
            params.put(LIKES_COUNT, "10-49");
        } else if (likesCount >= 50 && likesCount < 100) {
            params.put(LIKES_COUNT, "50-99");
        } else if (likesCount >= 100 && likesCount < 500) {
            params.put(LIKES_COUNT, "100-499");
        } else if (likesCount >= 500 && likesCount < 1000) {
            params.put(LIKES_COUNT, "500-1k");
        } else if (likesCount >= 1000 && likesCount < 5000) {
            params.put(LIKES_COUNT, "1k-5k");
        } else if (likesCount >= 5000 && likesCount < 10000) {
            params.put(LIKES_COUNT, "5k-10k");
        } else if (likesCount >= 10000 && likesCount < 50000) {
            params.put(LIKES_COUNT, "10k-50k");
        } else if (likesCount >= 50000) {
            params.put(LIKES_COUNT, ">50k");
        }
        return params;
    }

    public static Map<String, String> buildLocationAddressErrorParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, LOCATION_ADDRESS_ERROR);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;

    }

    /**
     * The provider argument becomes the event name, and src is sent under adType.
     */
    public static Map<String, String> buildAdEventParams(String title, String src, String provider) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, provider);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(ITEM_KEY, title);
        params.put("adType", src);
        // Request counts above 5 are reported as "n".
        int requestCount = AppPreferences.getInstance().getInt(AD_REQUEST_COUNT_KEY);
        if (requestCount > 5)
            params.put(AD_REQUEST_COUNT_KEY, "n");
        else
            params.put(AD_REQUEST_COUNT_KEY, String.valueOf(requestCount));
        return params;
    }

    /**
     * isResult picks success or failure as the event name, and the same request-count cap applies.
     */
    public static Map<String, String> buildAdEventResultParams(String title, String src, boolean isResult) {
        Map<String, String> params = baseParams();
        if (isResult)
            params.put(EVENT_NAME_KEY, AD_REQUEST_SUCCESS);
        else
            params.put(EVENT_NAME_KEY, AD_REQUEST_FAILED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(ITEM_KEY, title);
        params.put("adType", src);
        int requestCount = AppPreferences.getInstance().getInt(AD_REQUEST_COUNT_KEY);
        if (requestCount > 5)
            params.put(AD_REQUEST_COUNT_KEY, "n");
        else
            params.put(AD_REQUEST_COUNT_KEY, String.valueOf(requestCount));
        return params;
    }

    /**
     * The int goes under vrc here, not under pC as in buildSearchSuccessParams.
     */
    public static Map<String, String> buildSearchFailedParams(String action, String query, int items) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, SEARCH_FAILED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(QUERY_KEY, query);
        params.put(STATUS_CODE_KEY, String.valueOf(items));
        params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * Same layout as buildSearchFailedParams, with the people-discovery failure name.
     */
    public static Map<String, String> buildPeopleDiscoveryFailureParams(String action, String query, int items) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, PEOPLE_DISCOVERED_BY_SEARCH_FAILURE);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(QUERY_KEY, query);
        params.put(STATUS_CODE_KEY, String.valueOf(items));
        params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * Unlike buildChangeCountryParams, the type is always up and the second argument goes under
     * vn.
     */
    public static Map<String, String> buildChangeCountryUpParams(String geo, String source) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, CHANGE_COUNTRY);
        params.put(EVENT_TYPE_KEY, UP_EVENT_TYPE);
        params.put(GEO_KEY, geo);
        if (!TextUtils.isEmpty(source))
            params.put(VALUE_KEY, source);
        return params;

    }

    /**
     * The exception cause goes under eM only when not blank.
     */
    public static Map<String, String> buildGcmTokenErrorParams(String exceptionCause) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.GCM_TOKEN_ERROR);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        if (StringUtils.isNotBlank(exceptionCause))
            params.put(AnalyticsEvents.ERROR_MESSAGE_KEY, exceptionCause);
        return params;
    }

    /**
     * The action argument becomes the event name. With a post, its slug goes under magId and its
     * title under magName as given, and the handle goes under magOwner only when not blank, where
     * checkNotNull just returns it. The title is optional.
     */
    public static Map<String, String> buildStorySavedParams(String action, ArticlePost selectedPost, String title, String src) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, action);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (selectedPost != null) {
            params.put(MAG_ID, selectedPost.getSlug());
            params.put(MAG_NAME, selectedPost.getTitle());
            if (StringUtils.isNotBlank(selectedPost.getHandle()))
                params.put(MAG_OWNER, Preconditions.checkNotNull(selectedPost.getHandle()));
        }
        if (!TextUtils.isEmpty(title))
            params.put(VALUE_KEY, title);
        return params;
    }

    public static Map<String, String> buildAutoOnboardSkipParams() {
        Map<String, String> params = baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.AUTO_ONBOARD_SKIP);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * The position is written as a string, and src, when present, replaces the country code under
     * l.
     */
    public static Map<String, String> buildInlineVideoTapParams(String title, String action, String src, int pos) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.INLINE_VIDEO_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(POSITION_KEY, String.valueOf(pos));
        if (!TextUtils.isEmpty(src)) {
            req.put(SUB_LABEL_KEY, src);
        }
        req.put(ITEM_KEY, title);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * The raw duration is sent alongside a bucket: 7 gives 6 - 10, 45 gives 31 - 60, and 61 gives
     * > 60. A negative duration matches no branch and gets no bucket key.
     */
    public static Map<String, String> buildAutoplayStoppedParams(String title, long duration, String action) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.AUTOPLAY_STOPPED);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        req.put(ITEM_KEY, title);
        req.put(AnalyticsEvents.AUTOPLAY_PLAYED_DURATION, String.valueOf(duration));
        if (duration == 0)
            req.put(AnalyticsEvents.AUTOPLAY_PLAY_DURATION_BUCKET, "0");
        else if (duration > 0 && duration <= 5)
            req.put(AnalyticsEvents.AUTOPLAY_PLAY_DURATION_BUCKET, "1 - 5");
        else if (duration > 5 && duration <= 10)
            req.put(AnalyticsEvents.AUTOPLAY_PLAY_DURATION_BUCKET, "6 - 10");
        else if (duration > 10 && duration <= 20)
            req.put(AnalyticsEvents.AUTOPLAY_PLAY_DURATION_BUCKET, "11 - 20");
        else if (duration > 20 && duration <= 30)
            req.put(AnalyticsEvents.AUTOPLAY_PLAY_DURATION_BUCKET, "21 - 30");
        else if (duration > 30 && duration <= 60)
            req.put(AnalyticsEvents.AUTOPLAY_PLAY_DURATION_BUCKET, "31 - 60");
        else if (duration > 60)
            req.put(AnalyticsEvents.AUTOPLAY_PLAY_DURATION_BUCKET, "> 60");
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * Same layout as buildScrolledTo360Params, with the pelneto360 name.
     */
    public static Map<String, String> buildPelneto360Params(String topic, String action, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.PELNETO_360);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }


    /**
     * The cause is written under a literal errorMessage key even when null, whereas
     * buildGcmTokenErrorParams uses eM and skips blanks.
     */
    public static Map<String, String> buildGcmRegistrationExceptionParams(String exceptionCause) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.GCM_PELNETO_DEVICE_REGISTRATION_EXCEPTION);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        params.put("errorMessage", exceptionCause);
        return params;
    }

    /**
     * Latitude and longitude are written as given, while address, city and state are added only
     * when not blank.
     */
    public static Map<String, String> buildLocationLatLongParams(String latitude, String longitude, String address, String city, String state) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, LOCATION_LAT_LONG);
        params.put(LATITUDE_KEY, latitude);
        params.put(LONGITUDE_KEY, longitude);
        if (StringUtils.isNotBlank(address))
            params.put(ADDRESS_KEY, address);
        if (StringUtils.isNotBlank(city))
            params.put(CITY_KEY, city);
        if (StringUtils.isNotBlank(state))
            params.put(STATE_KEY, state);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * Builds the same map as buildLocationLatLongParams, with the coordinates turned into text by
     * String.valueOf, so a null Double becomes the string null.
     */
    public static Map<String, String> buildLocationCoordinatesParams(Double latitude, Double longitude, String address, String city, String state) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, LOCATION_LAT_LONG);
        params.put(LATITUDE_KEY, String.valueOf(latitude));
        params.put(LONGITUDE_KEY, String.valueOf(longitude));
        if (StringUtils.isNotBlank(address))
            params.put(ADDRESS_KEY, address);
        if (StringUtils.isNotBlank(city))
            params.put(CITY_KEY, city);
        if (StringUtils.isNotBlank(state))
            params.put(STATE_KEY, state);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * The period, label and item are optional. The label goes under lbl, so the country code under
     * l remains.
     */
    public static Map<String, String> buildClientNotificationSentParams(String itemId, String type, String period, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, CLIENT_NOTIFICATION_SENT);
        if (!TextUtils.isEmpty(period))
            params.put(PERIOD_KEY, period);
        if (!TextUtils.isEmpty(label))
            params.put(LABEL_KEY, label);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_KEY, itemId);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * The int goes under vrc as a decimal string.
     */
    public static Map<String, String> buildGcmDeviceRegisteredParams(int items) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.GCM_PELNETO_DEVICE_REGISTERED);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        params.put(STATUS_CODE_KEY, String.valueOf(items));
        return params;
    }

    public static Map<String, String> buildAutoplayCompletedParams(String title, String eventTitle, String action) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AUTOPLAY_COMPLETED);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        req.put(ITEM_KEY, title);
        req.put(AUTOPLAY_TOTAL_DURATION, eventTitle);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * The referrer is written as given, even when null.
     */
    public static Map<String, String> buildAppInstallParams(String referrer) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, APP_INSTALLED);
        params.put(REFERRER_KEY, referrer);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * The data goes under vn only when not blank.
     */
    public static Map<String, String> buildAppStillInstalledParams(String data) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, APP_STILL_INSTALLED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        if (StringUtils.isNotBlank(data)) {
            params.put(VALUE_KEY, data);
        }
        return params;
    }

    public static Map<String, String> buildBackButtonCloseDoneParams(String title) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, BACK_BUTTON_CLOSE_DONE);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(title))
            params.put(VALUE_KEY, title);
        return params;
    }

    public static Map<String, String> buildBackButtonCloseAttemptParams(String title) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, BACK_BUTTON_CLOSE_ATTEMPT);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(title))
            params.put(VALUE_KEY, title);
        return params;
    }

    public static Map<String, String> buildFeedbackSubmitParams(String action) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, FEEDBACK_SUBMIT);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * The arguments and keys cross: source goes under magName and title under magId, while the
     * topic goes under h.
     */
    public static Map<String, String> buildMagazineStoryLikedParams(String topic, String action, String source, String title, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.MAGAZINE_STORY_LIKED);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(MAG_NAME, source);
        req.put(MAG_ID, title);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * Uses the pelnetoDeviceRegistered name with the code under vrc.
     * buildGcmDeviceRegisteredParams builds the gcm-prefixed name with the same layout.
     */
    public static Map<String, String> buildGcmPelnetoDeviceRegisteredParams(int code) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.PELNETO_DEVICE_REGISTERED);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        params.put(AnalyticsEvents.STATUS_CODE_KEY, String.valueOf(code));
        return params;
    }

    /**
     * Same output as buildSimpleSystemEventParams for the same name.
     */
    public static Map<String, String> buildSystemEventParams(String action) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, action);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * isSuccess picks the event name, and the source argument is sent as the magazine id under
     * magId.
     */
    public static Map<String, String> buildAddMagazieCoverParams(String action, String source, boolean isSuccess) {
        Map<String, String> params = baseParams();
        if (isSuccess)
            params.put(EVENT_NAME_KEY, ADD_MAGAZINE_COVER_SUCCESS);
        else
            params.put(EVENT_NAME_KEY, ADD_MAGAZINE_COVER_FAILED);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(MAG_ID, source);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * errMessage under vn and prevURL under pgT are always written. The item id, the label under h
     * and the error under eM are optional.
     */
    public static Map<String, String> buildAppFirstLaunchFeedErrorParams(String errMessage, String prevURL, String itemId, String label, String error) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, APP_FIRST_LAUNCH_FEED_ERROR);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(VALUE_KEY, errMessage);
        params.put(PG_KEY, prevURL);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_ID_KEY, itemId);
        if (!TextUtils.isEmpty(label))
            params.put(ITEM_KEY, label);
        if (!TextUtils.isEmpty(error))
            params.put(ERROR_MESSAGE_KEY, error);
        return params;
    }

    public static Map<String, String> buildLocationDisabledParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, LOCATION_DISABLED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * The tab goes under a literal tab key even when null, and the count goes under vn only when
     * not blank.
     */
    public static Map<String, String> buildAddedTabParams(String tabCount, String tab) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, ADDED_TAB);
        params.put("tab", tab);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        if (StringUtils.isNotBlank(tabCount))
            params.put(VALUE_KEY, tabCount);
        return params;
    }

    /**
     * magTitle goes under vn, and the session time goes as a decimal string under sessionTime.
     */
    public static Map<String, String> buildMagazineSessionTimeParams(ArticlePost selectedPost, String magTitle, long sessionTime) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, MAGAZINE_SESSION_TIME);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(VALUE_KEY, magTitle);
        params.put(SESSION_TIME, String.valueOf(sessionTime));
        // Unlike buildStorySavedParams, the owner is left out only when the handle is null, not when it is blank.
        if (selectedPost != null) {
            params.put(MAG_ID, selectedPost.getSlug());
            params.put(MAG_NAME, selectedPost.getTitle());
            if (selectedPost.getHandle() != null)
                params.put(MAG_OWNER, Preconditions.checkNotNull(selectedPost.getHandle()));
        }
        return params;
    }

    /**
     * rewardedDays is added only for a positive time, so zero or less leaves it out.
     */
    public static Map<String, String> buildRewardedEventParams(String eventName, int rewardedTime) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, eventName);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        if (rewardedTime > 0)
            req.put("rewardedDays", String.valueOf(rewardedTime));
        return req;
    }

    /**
     * The page URL stored in AppPreferences goes under pU; buildAddLinkResultParams attaches it
     * the same way.
     */
    public static Map<String, String> buildAddLinkTapParams() {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, ADD_LINK_TAP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(PU_KEY, AppPreferences.getInstance().getPageUrl());
        return params;
    }

    public static Map<String, String> buildAddLinkResultParams(boolean isSuccess) {
        Map<String, String> params = baseParams();
        if (isSuccess)
            params.put(EVENT_NAME_KEY, ADD_LINK_SUCCESS);
        else
            params.put(EVENT_NAME_KEY, ADD_LINK_ERROR);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(PU_KEY, AppPreferences.getInstance().getPageUrl());
        return params;
    }

    /**
     * A null profile leaves out uId; otherwise the profile's user id is written as given.
     */
    public static Map<String, String> buildUserProfileEventParams(String eventName, UserProfile profile, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, eventName);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (profile != null)
            params.put(USER_ID_KEY, profile.getUserId());
        if (!TextUtils.isEmpty(label))
            params.put(VALUE_KEY, label);
        return params;
    }

    // Wraps the event list with the device info payload.
    public static String buildEventsPayload(JSONArray events) {
        // The device object is built before the null check, so its preference reads happen even
        // when events is null. A null events array returns null. If buildDeviceInfoJson returned
        // null, the put throws and the catch returns null. Otherwise the result is the device
        // fields plus an e array, serialised by toString.
        try {
            JSONObject payload = buildDeviceInfoJson();
            if (events == null)
                return null;
            payload.put(EVENTS_KEY, events);
            return payload.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The action under vn and the position are always written; the label, item id and item are
     * optional.
     */
    public static Map<String, String> buildGotoTopParams(String action, String itemId, String item, String label, int position) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, GOTO_TOP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(VALUE_KEY, action);
        params.put(POSITION_KEY, String.valueOf(position));
        if (!TextUtils.isEmpty(label))
            params.put(SUB_LABEL_KEY, label);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_ID_KEY, itemId);
        if (!TextUtils.isEmpty(item))
            params.put(ITEM_KEY, item);
        return params;
    }

    /**
     * The label under vn and the page under pgT are written as given, and isMagView picks magId or
     * tId for the item id.
     */
    public static Map<String, String> buildFeedLoadedParams(String label, String page, String itemId, String item, String errorMessage, boolean isMagView) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, FEED_LOADED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(VALUE_KEY, label);
        params.put(PG_KEY, page);
        if (isMagView) {
            if (!TextUtils.isEmpty(itemId))
                params.put(MAG_ID, itemId);
        } else {
            if (!TextUtils.isEmpty(itemId))
                params.put(ITEM_ID_KEY, itemId);
        }
        if (!TextUtils.isEmpty(item))
            params.put(ITEM_KEY, item);
        if (!TextUtils.isEmpty(errorMessage))
            params.put(ERROR_MESSAGE_KEY, errorMessage);
        return params;
    }

    /**
     * The appended and total counts are always written as strings, and a non-empty sub-label
     * replaces the country code under l.
     */
    public static Map<String, String> buildFeedAppendedParams(String label, String itemId, String item, int appendedCount, int totalCount, String subLabel, boolean isMagView) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, FEED_APPENDED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(VALUE_KEY, label);
        if (!TextUtils.isEmpty(subLabel))
            params.put(SUB_LABEL_KEY, subLabel);
        if (isMagView) {
            if (!TextUtils.isEmpty(itemId))
                params.put(MAG_ID, itemId);
        } else {
            if (!TextUtils.isEmpty(itemId))
                params.put(ITEM_ID_KEY, itemId);
        }
        if (!TextUtils.isEmpty(item))
            params.put(ITEM_KEY, item);
        params.put(AS_KEY, String.valueOf(appendedCount));
        params.put(CN_KEY_ALIAS, String.valueOf(totalCount));
        return params;
    }

    /**
     * Same layout as buildStoryTapPositionParams, under the bigStoryTap name.
     */
    public static Map<String, String> buildBigStoryTapParams(String storyTitle, String action, String label, String itemKey, boolean isMagazine, int position) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.BIG_STORY_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(POSITION_KEY, String.valueOf(position));
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, storyTitle);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        if (isMagazine) {
            if (!TextUtils.isEmpty(itemKey)) {
                req.put(MAG_ID, itemKey);
            }
        } else {
            if (!TextUtils.isEmpty(itemKey)) {
                req.put(ITEM_ID_KEY, itemKey);
            }
        }
        return req;
    }

    public static Map<String, String> buildStoryTapPositionParams(String storyTitle, String action, String label, String itemKey, boolean isMagazine, int position) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.STORY_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(POSITION_KEY, String.valueOf(position));
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, storyTitle);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        if (isMagazine) {
            if (!TextUtils.isEmpty(itemKey)) {
                req.put(MAG_ID, itemKey);
            }
        } else {
            if (!TextUtils.isEmpty(itemKey)) {
                req.put(ITEM_ID_KEY, itemKey);
            }
        }
        return req;
    }

    /**
     * The shown count from AppPreferences is capped, with values above 5 sent as n, so 3 gives 3
     * and 8 gives n. The position goes under the literal pos key.
     */
    public static Map<String, String> buildAdShownParams(String item, String action, int pos, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AD_SHOWN);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(ITEM_KEY, item);
        int shownCount = AppPreferences.getInstance().getInt(AD_SHOWN_COUNT_KEY);
        if (shownCount > 5)
            params.put(AD_SHOWN_COUNT_KEY, "n");
        else
            params.put(AD_SHOWN_COUNT_KEY, String.valueOf(shownCount));
        if (!TextUtils.isEmpty(label))
            params.put(SUB_LABEL_KEY, label);
        params.put("pos", String.valueOf(pos));
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * Typed as user, unlike adShown, and sends no shown count.
     */
    public static Map<String, String> buildSponsoredAdShownParams(String item, String action, int pos, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, SPONSORED_AD_SHOWN);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(ITEM_KEY, item);
        if (!TextUtils.isEmpty(label))
            params.put(SUB_LABEL_KEY, label);
        params.put("pos", String.valueOf(pos));
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * Same layout as buildSponsoredAdShownParams, with the tap event name.
     */
    public static Map<String, String> buildSponsoredAdTapParams(String item, String action, int pos, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, SPONSORED_AD_TAP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(ITEM_KEY, item);
        if (!TextUtils.isEmpty(label))
            params.put(SUB_LABEL_KEY, label);
        params.put("pos", String.valueOf(pos));
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * Applies the same request-count cap as buildAdEventParams and sends the ad type under adType.
     */
    public static Map<String, String> buildAdRequestedParams(String item, String adType) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, AD_REQUESTED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(ITEM_KEY, item);
        params.put("adType", adType);
        int requestCount = AppPreferences.getInstance().getInt(AD_REQUEST_COUNT_KEY);
        if (requestCount > 5)
            params.put(AD_REQUEST_COUNT_KEY, "n");
        else
            params.put(AD_REQUEST_COUNT_KEY, String.valueOf(requestCount));
        return params;
    }

    /**
     * The item goes under h and the label under vn, both written as given.
     */
    public static Map<String, String> buildAdaptiveAdShownParams(String item, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, ADAPTIVE_AD_SHOWN);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(ITEM_KEY, item);
        params.put(VALUE_KEY, label);
        return params;
    }

    /**
     * item must be non-null, and its title goes under tId.
     */
    public static Map<String, String> buildForYouCategorySuggestionParams(BaseFeedItem item, String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, FOR_YOU_CATEGORY_SUGGESTION);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label))
            params.put(SUB_LABEL_KEY, label);
        params.put(ITEM_ID_KEY, item.getTitle());
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * The flag is written as true or false under showForYouCategoryPopupFlag.
     */
    public static Map<String, String> buildShowForYouCategoryPopupParams(String action, boolean showPopup, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, SHOW_FOR_YOU_CATEGORY_POPUP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(SHOW_FOR_YOU_CATEGORY_POPUP_FLAG, String.valueOf(showPopup));
        if (!TextUtils.isEmpty(label))
            params.put(SUB_LABEL_KEY, label);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    public static Map<String, String> buildForYouPopupCancelParams(String action, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, FOR_YOU_CATEGORY_POPUP_CANCEL);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label))
            params.put(SUB_LABEL_KEY, label);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    /**
     * The tags pass through ListUtils.orEmpty before toString, and magId is written as given.
     */
    public static Map<String, String> buildMagazineTagsSavedParams(String action, String magId, List<String> tags) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, ADD_MAGAZINE_TAGS_SAVED);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(MAG_ID, magId);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        params.put(TAGS_KEY, ListUtils.orEmpty(tags).toString());
        return params;
    }

    /**
     * Uses the same milliseconds-to-seconds formatting as buildSplashTimeParams, so 4500 ms gives
     * 4.5.
     */
    public static Map<String, String> buildAppInitTimeParams(long initTime) {
        DecimalFormat df = new DecimalFormat("#.#");
        Map<String, String> param = baseParams();
        param.put(EVENT_NAME_KEY, APP_INIT_TIME);
        param.put(ELAPSED_SECONDS, String.valueOf(df.format(initTime / 1000.0)));
        param.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return param;
    }

    /**
     * The event name is the literal LFBK, and both answers go under literal keys, written even
     * when null.
     */
    public static Map<String, String> buildLanguageFeedbackParams(String readNews, String readNewsLanguage) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, "LFBK");
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put("readNews", readNews);
        params.put("readNewsLanguage", readNewsLanguage);
        return params;
    }

    public static Map<String, String> buildDirectShareTapParams(String item) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, DIRECT_SHARE_TAP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(ITEM_KEY, item);
        return params;
    }

    /**
     * Same layout as buildStoryUnlikedParams, with the storyLiked name.
     */
    public static Map<String, String> buildStoryLikedParams(String topic, String action, String itemId, String label) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.STORY_LIKED);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (StringUtils.isNotBlank(itemId))
            req.put(ITEM_ID_KEY, itemId);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * The action under vn is always written; the label, item id and item are optional.
     */
    public static Map<String, String> buildPullToRefreshParams(String action, String itemId, String item, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, PULL_TO_REFRESH);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(VALUE_KEY, action);
        if (!TextUtils.isEmpty(label))
            params.put(SUB_LABEL_KEY, label);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_ID_KEY, itemId);
        if (!TextUtils.isEmpty(item))
            params.put(ITEM_KEY, item);
        return params;
    }

    /**
     * The channel under cnl and the item under h are written as given, while sharedFrom is added
     * only when not blank.
     */
    public static Map<String, String> buildShareItemTapParams(String channel, String item, String action, String sharedFrom) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, SHARE_ITEM_TAP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(ITEM_KEY, item);
        params.put(CHANNEL_NAME_KEY, channel);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        if (StringUtils.isNotBlank(sharedFrom))
            params.put("sharedFrom", sharedFrom);
        return params;
    }

    public static Map<String, String> buildClientNotificationReceivedParams(String itemId, String type, String period, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, CLIENT_NOTIFICATION_RECEIVED);
        if (!TextUtils.isEmpty(period))
            params.put(PERIOD_KEY, period);
        if (!TextUtils.isEmpty(label))
            params.put(LABEL_KEY, label);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_KEY, itemId);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        return params;
    }

    /**
     * Typed as user, while buildClientNotificationReceivedParams is typed as system.
     */
    public static Map<String, String> buildClientNotificationOpenedParams(String itemId, String type, String period, String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, CLIENT_NOTIFICATION_OPENED);
        if (!TextUtils.isEmpty(period))
            params.put(PERIOD_KEY, period);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_KEY, itemId);
        if (!TextUtils.isEmpty(label))
            params.put(LABEL_KEY, label);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        return params;
    }

    /**
     * Has no item id slot, unlike buildFeedLoadedParams.
     */
    public static Map<String, String> buildLocationFeedLoadedParams(String label, String page, String item, String errorMessage) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, LOCATION_FEED_LOADED);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(VALUE_KEY, label);
        params.put(PG_KEY, page);
        if (!TextUtils.isEmpty(item))
            params.put(ITEM_KEY, item);
        if (!TextUtils.isEmpty(errorMessage))
            params.put(ERROR_MESSAGE_KEY, errorMessage);
        return params;
    }

    /**
     * The share count always goes under shrC.
     */
    public static Map<String, String> buildShareWithParams(String topic, String action, String label, int shareCount) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.SHARE_WITH);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, topic);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        req.put(SHARE_COUNT_KEY, String.valueOf(shareCount));
        return req;
    }

    public static Map<String, String> buildTopStoryTapParams(String title, String action, String label, int pos) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.TOP_STORY_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(POSITION_KEY, String.valueOf(pos));
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, title);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * Same layout as buildTopStoryTapParams, under the videoTap name.
     */
    public static Map<String, String> buildVideoTapParams(String title, String action, String label, int pos) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.VIDEO_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(POSITION_KEY, String.valueOf(pos));
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, title);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * Same layout as buildTopStoryTapParams, under the nativeVideoTap name.
     */
    public static Map<String, String> buildNativeVideoTapParams(String title, String action, String label, int pos) {
        Map<String, String> req = AnalyticsEvents.baseParams();
        req.put(EVENT_NAME_KEY, AnalyticsEvents.NATIVE_VIDEO_TAP);
        req.put(EVENT_TYPE_KEY, AnalyticsEvents.USER_EVENT_TYPE);
        req.put(POSITION_KEY, String.valueOf(pos));
        if (!TextUtils.isEmpty(label)) {
            req.put(SUB_LABEL_KEY, label);
        }
        req.put(ITEM_KEY, title);
        if (!TextUtils.isEmpty(action)) {
            req.put(VALUE_KEY, action);
        }
        return req;
    }

    /**
     * The label under vn and the page under pgT are written as given; the other values are
     * optional.
     */
    public static Map<String, String> buildFeedErrorParams(String label, String page, String itemId, String item, String errorMessage) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, FEED_ERROR);
        params.put(EVENT_TYPE_KEY, SYSTEM_EVENT_TYPE);
        params.put(VALUE_KEY, label);
        params.put(PG_KEY, page);
        if (!TextUtils.isEmpty(itemId))
            params.put(ITEM_ID_KEY, itemId);
        if (!TextUtils.isEmpty(item))
            params.put(ITEM_KEY, item);
        if (!TextUtils.isEmpty(errorMessage))
            params.put(ERROR_MESSAGE_KEY, errorMessage);
        return params;
    }

    /**
     * The login type under lN and the code under vrc are always written.
     */
    public static Map<String, String> buildSigninSuccessParams(String loginType, int code, String action) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.SIGNIN_SUCCESS);
        params.put(AnalyticsEvents.LOGIN_TYPE_KEY, loginType);
        params.put(STATUS_CODE_KEY, String.valueOf(code));
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(AnalyticsEvents.VALUE_KEY, action);
        return params;
    }

    public static Map<String, String> buildForgotPasswordSuccessParams(int code, String action) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.FORGOT_PASSWORD_SUCCESS);
        params.put(STATUS_CODE_KEY, String.valueOf(code));
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(AnalyticsEvents.VALUE_KEY, action);
        return params;
    }

    /**
     * The action goes under act, not under vn as in most builders.
     */
    public static Map<String, String> buildUpdateAppParams(String action) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, UPDATE_APP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(ACTION_KEY, action);
        return params;
    }

    /**
     * Typed as user, with the source under the source key only when not blank.
     */
    public static Map<String, String> buildEventSourceParams(String eventName, String source) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, eventName);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (StringUtils.isNotBlank(source))
            params.put(SOURCE_KEY, source);
        return params;
    }

    /**
     * profileId must be non-null, because replaceAll runs on it unguarded.
     */
    public static Map<String, String> buildBlockPeopleTapParams(String via, String profileId) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, BLOCK_PEOPLE_TAP);
        if (StringUtils.isNotBlank(AppUtils.getSessionToken()))
            params.put(USER_ID_KEY, AppUtils.getSessionToken().replaceAll("\\t", ""));
        params.put(FNID_KEY, profileId.replaceAll("\\t", ""));
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        if (!TextUtils.isEmpty(via))
            params.put(VALUE_KEY, via);
        return params;
    }

    public static Map<String, String> buildMoreRecommendationTopicTapParams(String action) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, MORE_RECOMMENDATION_TOPIC_TAP);
        params.put(EVENT_TYPE_KEY, UP_EVENT_TYPE);
        if (!TextUtils.isEmpty(action))
            params.put(VALUE_KEY, action);
        return params;
    }

    public static Map<String, String> buildAddInterestsCardTapParams(String label) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, ADD_INTERESTS_CARD_TAP);
        params.put(EVENT_TYPE_KEY, USER_EVENT_TYPE);
        params.put(VALUE_KEY, label);
        return params;
    }

    /**
     * Same output as buildSystemEventParams for the same name.
     */
    public static Map<String, String> buildSimpleSystemEventParams(String eventName) {
        Map<String, String> params = AnalyticsEvents.baseParams();
        params.put(AnalyticsEvents.EVENT_NAME_KEY, eventName);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.SYSTEM_EVENT_TYPE);
        return params;
    }


    // Keys of fragment arguments, intent extras and web messages that carry analytics context.
    public static String KEY_VIEW_NAME = "viewName";
    /**
     * Takes the value KEY_VIEW_NAME holds when the class is initialised; assigning KEY_VIEW_NAME
     * later does not change it.
     */
    public static String viewName = KEY_VIEW_NAME;
    public static String KEY_URL_HASH = "urlHash";
    public static String KEY_PAGE_TITLE = "pageTitle";
    public static String KEY_SOURCE = "analyticsSource";
    public static String REFERRER = "referrer";
    public static String STORY_ID = "storyId";
    public static String FEED_LINK_KEY = "feedLink";
    public static String ANALYTICS_KEY = "analyticsKey";
    public static String ANALYTICS_VALUE = "analyticsValue";
    public static String SOURCE = "source";
    public static String CAMPAIGN = "campaign";
    public static String LOAD_TIME = "loadTime";

    // Query parameters the app adds to its server requests.
    public static String PARAM_LANG = "lang";
    public static String PARAM_LOW_MEMORY = "lowMemory";

    // User and session property names.
    public static String PROP_LOCALE = "locale";
    public static String PROP_DEVICE = "device";
    public static String PROP_COUNTRY_NAME = "countryName";
    public static String PROP_COUNTRY_CODE = "countryCode";
    public static String PROP_STORE = "store";
    public static String PROP_APP_VERSION = "appVersion";
    public static String PROP_STATE = "state";
    public static String PROP_EDITION = "edition";
    public static String PROP_LOGGED_IN = "loggedIn";
    public static String PROP_LAUNCH_SOURCE = "launchSource";
    public static String LAUNCH_NOTIFICATION = "notification";
    public static String LAUNCH_NEW_USER = "newUser";
    public static String LAUNCH_DIRECT = "direct";
    public static String USER_PROPERTIES = "userProperties";
    public static String SESSION_START = "sessionStart";

    // Values sent with the events below.
    public static String ACTION_SELECT = "select";
    public static String DEFAULT_SOURCE = "default";
    public static String SOURCE_DEEP_LINK = "deepLink";
    public static String CLICK = "click";
    public static String IMPRESSION = "impression";
    public static String OPENED = "opened";

    // Event names.
    public static String APP_EXIT = "appExit";
    public static String BACK_PRESS = "backPress";
    public static String TAB_OPEN_HOME = "tabOpenHome";
    public static String TAB_OPEN_VIDEOS = "tabOpenVideos";
    public static String TAB_OPEN_ME = "tabOpenMe";
    public static String TAB_OPEN_SEARCH = "tabOpenSearch";
    public static String TAB_OPEN_CELEBS = "tabOpenCelebs";
    public static String TAB_RETURN_HOME = "tabReturnHome";
    public static String TAB_RETURN_VIDEOS = "tabReturnVideos";
    public static String TAB_RETURN_ME = "tabReturnMe";
    public static String TAB_RETURN_SEARCH = "tabReturnSearch";
    public static String TAB_RETURN_CELEBS = "tabReturnCelebs";
    public static String REDIRECT_LOCATION = "redirectLocation";
    public static String REDIRECT_SETTINGS = "redirectSettings";
    public static String REDIRECT_NOTIFICATIONS = "redirectNotifications";
    public static String DIALOG_SHOW = "dialogShow";
    public static String DIALOG_POSITIVE = "dialogPositive";
    public static String DIALOG_NEGATIVE = "dialogNegative";
    public static String DIALOG_DISMISS = "dialogDismiss";
    public static String EVENT_TILE_SELECTED = "tileSelected";
    public static String EVENT_FLOATING_BUTTON = "floatingButtonTap";
    public static String EVENT_SHARE = "share";
    public static String EVENT_FOLLOW_SOURCE = "followSource";
    public static String EVENT_OPEN_TOPIC = "openTopic";
    public static String EVENT_READ_FULL_STORY = "readFullStory";
    public static String EVENT_FULL_STORY_OPEN = "fullStoryOpen";
    public static String FIRST_FEED_LOADED = "firstFeedLoaded";
    public static String FIRST_FEED_FAILED = "firstFeedFailed";
    public static String FEED_EMPTY = "feedEmpty";
    public static String NEXT_PAGE = "nextPage";
    public static String FEED_HEADER_TAP = "feedHeaderTap";
    public static String TOP_TWEETS_FAB_CLICK = "topTweetsFabClick";
    public static String TOPIC_FAB_CLICK = "topicFabClick";
    public static String FOLLOWERS_CLICK = "followersClick";
    public static String FOLLOWING_CLICK = "followingClick";
    public static String SETTINGS_CLICK = "settingsClick";
    public static String SIGNIN_CLICK = "signinClick";
    public static String SHARE_PROFILE = "shareProfile";
    public static String SIGN_IN = "signIn";
    public static String NOTIFICATIONS = "notifications";
    public static String EDIT_PROFILE = "editProfile";
    public static String GUIDED_TOUR = "guidedTour";
    public static String LIKE_PAGE = "likePage";
    public static String STORY_TEXT_CHANGE = "storyTextChange";
    public static String MAGAZINE_OPEN = "magazineOpen";
    public static String EDITABLE_MAGAZINE_OPEN = "editableMagazineOpen";
    public static String MORE_TOPIC_NEWS = "moreTopicNews";
    public static String MORE_TOPIC_STORIES = "moreTopicStories";
    public static String MORE_TOP_VIDEOS = "moreTopVideos";
    public static String AUTHOR_TAP = "authorTap";
    public static String SEARCH_BUTTON_TAP = "searchButtonTap";
    public static String searchTopicTap = "searchTopicTap";
    public static String TOPIC_VIDEOS_TAP = "topicVideosTap";
    public static String TAB_TOPIC_TAP = "tabTopicTap";
    public static String SEARCH_CLICK = "searchClick";
    public static String FOLLOWERS_COUNT = "followersCount";
    public static String COPY_LINK = "copyLink";
    public static String LINK_TAP = "linkTap";
    public static String IMAGE_TAP = "imageTap";
    public static String IMAGE_OPEN = "imageOpen";
    public static String VIDEO_PLAY = "videoPlay";
    public static String VIDEO_WATCHED = "videoWatched";
    public static String DEEP_LINK_OPENED = "deepLinkOpened";
    public static String LANGUAGE_EVENT = "languageChange";
    public static String LOCALE_CHANGE = "localeChange";
    public static String STATE_CHANGE = "stateChange";
    public static String LOCATION_CHANGE = "locationChange";
    public static String TOSS = "toss";
    public static String COMMENT_TAP = "commentTap";
    public static String COMMENT_STORY_TAP = "commentStoryTap";
    public static String CARD_SHOWN = "cardShown";
    public static String JOB_RUN = "jobRun";
    public static String POPUP_SHOWN = "popupShown";
    public static String POPUP_DISMISSED = "popupDismissed";
    public static String ITEM_ADDED = "itemAdded";
    public static String ITEM_REMOVED = "itemRemoved";
    public static String AD_INTERACTION = "adInteraction";
    public static String UPDATE_AVAILABLE = "updateAvailable";
    public static String UPDATE_CHECK_FAILED = "updateCheckFailed";
    public static String NOTIFICATION_PROMPT = "notificationPrompt";
    public static String NOTIFICATION_PROMPT_DISMISSED = "notificationPromptDismissed";
    public static String NOTIFICATION_SETTINGS_OPENED = "notificationSettingsOpened";
    public static String NOTIFICATION_SETTINGS_FAILED = "notificationSettingsFailed";
    public static String AUTHOR_INFO_SUBMITTED = "authorInfoSubmitted";

    /**
     * The common shape of the builders below: the base parameters, the event name and type, then
     * each key and value pair in order, leaving out empty values.
     */
    private static Map<String, String> event(String name, String type, String... keyValues) {
        Map<String, String> params = baseParams();
        params.put(EVENT_NAME_KEY, name);
        params.put(EVENT_TYPE_KEY, type);
        // Pairs are read two at a time, and the i + 1 test drops a trailing key that has no value,
        // so the pairs a, x, b write only a. Null and empty values are skipped, but a string of
        // spaces is kept. Pairs are written after the name and type, so a pair can overwrite those
        // or any base value, as a SUB_LABEL_KEY pair replaces the country code.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (!TextUtils.isEmpty(keyValues[i + 1]))
                params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * The user and system helpers fix the event type and pass the pairs on unchanged.
     */
    private static Map<String, String> userEvent(String name, String... keyValues) {
        return event(name, USER_EVENT_TYPE, keyValues);
    }

    private static Map<String, String> systemEvent(String name, String... keyValues) {
        return event(name, SYSTEM_EVENT_TYPE, keyValues);
    }

    // Screens and pages.

    public static Map<String, String> screenViewEvent(String screenName, String itemId, String item, String type) {
        // A view event with no referred type, so the country code stays under l.
        return buildViewLoadParams(screenName, itemId, item, type, null);
    }






    /**
     * Returns the same map as screenViewEvent.
     */
    public static Map<String, String> buildPageViewParams(String screenName, String itemId, String item, String type) {
        return screenViewEvent(screenName, itemId, item, type);
    }

    /**
     * The language, when given, replaces the country code under the sub-label, as the referred
     * type does in buildViewLoadDetailParams.
     */
    public static Map<String, String> buildPageViewParams(String screenName, String itemId, String item, String type, String language) {
        return buildViewLoadParams(screenName, itemId, item, type, language);
    }





    /**
     * Sets only the item under h besides the screen name.
     */
    public static Map<String, String> buildScreenParams(String screenName, String item) {
        return buildViewLoadParams(screenName, null, item, null, null);
    }

    /**
     * The source id travels as the item id under tId.
     */
    public static Map<String, String> buildSourceViewParams(String screenName, String sourceId) {
        return buildViewLoadParams(screenName, sourceId, null, null, null);
    }


    // App, tabs and navigation.


    public static Map<String, String> appExitEvent(String screenName) {
        // Typed as system, while backPressEvent, with the same layout, is typed as user.
        return systemEvent(APP_EXIT, VALUE_KEY, screenName);
    }

    public static Map<String, String> backPressEvent(String screenName) {
        return userEvent(BACK_PRESS, VALUE_KEY, screenName);
    }

    /**
     * The caller passes any event name, and the screen goes under vn when non-empty.
     */
    public static Map<String, String> tabEvent(String eventName, String screenName) {
        return userEvent(eventName, VALUE_KEY, screenName);
    }

    /**
     * The tab goes under h here, whereas buildTabsSelectionParams puts its tab id under tId and
     * its count under vn.
     */
    public static Map<String, String> tabSelectionEvent(boolean isSelect, String source, String tabName) {
        return userEvent(isSelect ? TABS_SELECTED : TABS_UNSELECTED, VALUE_KEY, source, ITEM_KEY, tabName);
    }


    /**
     * The screen name reaches vn through buildEventWithSubParams' action slot, with no label.
     */
    public static Map<String, String> navigationEvent(String eventName, String screenName, String itemId) {
        return buildEventWithSubParams(eventName, itemId, screenName, null);
    }




    /**
     * screenName sits in buildEventWithSubParams' action slot, so it lands under vn; the label
     * replaces the country code.
     */
    public static Map<String, String> buildEvent(String eventName, String itemId, String screenName, String label) {
        return buildEventWithSubParams(eventName, itemId, screenName, label);
    }

    /**
     * The video card's view: the post id, its language under the sub-label and its position.
     */
    public static Map<String, String> buildEvent(String postId, String screenName, String language, int position) {
        return userEvent(VIDEO_TAP, ITEM_ID_KEY, postId, VALUE_KEY, screenName, SUB_LABEL_KEY, language, POSITION_KEY, String.valueOf(position));
    }

    /**
     * Delegates to buildRewardedEventParams, so only a positive time adds rewardedDays.
     */
    public static Map<String, String> buildEvent(String eventName, int rewardedTime) {
        return buildRewardedEventParams(eventName, rewardedTime);
    }

    /**
     * Typed as system; the label is optional.
     */
    public static Map<String, String> buildSimpleEvent(String eventName, String label) {
        return systemEvent(eventName, VALUE_KEY, label);
    }


    /**
     * The job name goes under vn on a jobRun event.
     */
    public static Map<String, String> buildJobParams(String jobName) {
        return systemEvent(JOB_RUN, VALUE_KEY, jobName);
    }




    /**
     * The flag picks popupShown or popupDismissed, and the label replaces the country code when
     * present.
     */
    public static Map<String, String> popupEvent(String screenName, boolean shown, String label) {
        return userEvent(shown ? POPUP_SHOWN : POPUP_DISMISSED, VALUE_KEY, screenName, SUB_LABEL_KEY, label);
    }

    /**
     * Builds a feedbackSubmit event with the screen under vn.
     */
    public static Map<String, String> buildClickParams(String screenName) {
        return userEvent(FEEDBACK_SUBMIT, VALUE_KEY, screenName);
    }


    // Settings.

    public static Map<String, String> buildInviteParams(String itemId, String screenName, String label) {
        // A tell-a-friend event: the item id under tId, the screen under vn, and the label
        // replacing the country code.
        return buildEventWithSubParams(TELL_A_FRIEND, itemId, screenName, label);
    }

    /**
     * Same as buildInviteParams, with the rateThisApp name.
     */
    public static Map<String, String> buildRatingParams(String itemId, String screenName, String label) {
        return buildEventWithSubParams(RATE_THIS_APP, itemId, screenName, label);
    }

    public static Map<String, String> buildLikePageParams(String value, String screenName) {
        // Typed as up; the value goes under act and the screen under vn.
        return event(LIKE_PAGE, UP_EVENT_TYPE, ACTION_KEY, value, VALUE_KEY, screenName);
    }



    public static Map<String, String> buildStoryTextParams(String value, String screenName) {
        return event(STORY_TEXT_CHANGE, UP_EVENT_TYPE, ACTION_KEY, value, VALUE_KEY, screenName);
    }





    /**
     * Typed as up, with the language, screen and source each optional.
     * buildSecondaryLanguageParams passes a fixed event name.
     */
    public static Map<String, String> buildLanguageParams(String eventName, String language, String screenName, String source) {
        return event(eventName, UP_EVENT_TYPE, CLIENT_LANGUAGE_KEY, language, VALUE_KEY, screenName, SOURCE_KEY, source);
    }

    public static Map<String, String> buildSecondaryLanguageParams(String language, String screenName, String source) {
        return buildLanguageParams(SECONDARY_LANGUAGE_SELECTED, language, screenName, source);
    }

    // Onboarding, location and deep links.

    public static Map<String, String> selectionEvent(String item, String screenName, String action) {
        // A languageSelected event typed as user, without the Analytics forwarding that
        // buildLanguageSelectedParams performs.
        return userEvent(LANGUAGE_SELECTED, CLIENT_LANGUAGE_KEY, item, VALUE_KEY, screenName, ACTION_KEY, action);
    }

    /**
     * A groupItemTap event with the item under h and the action under act.
     */
    public static Map<String, String> itemSelected(String item, String screenName, String action) {
        return userEvent(GROUP_ITEM_TAP, ITEM_KEY, item, VALUE_KEY, screenName, ACTION_KEY, action);
    }

    /**
     * Always typed as up, with the screen under vn.
     */
    public static Map<String, String> countryEvent(String country, String screenName) {
        return buildChangeCountryUpParams(country, screenName);
    }

    /**
     * Leaves out the event type when source is blank.
     */
    public static Map<String, String> countryEvent(String country, String screenName, String source) {
        return buildChangeCountryParams(country, screenName, source);
    }

    /**
     * Typed as up, with the language under clang.
     */
    public static Map<String, String> languageEvent(String language, String screenName, String source) {
        return event(LANGUAGE_EVENT, UP_EVENT_TYPE, CLIENT_LANGUAGE_KEY, language, VALUE_KEY, screenName, SOURCE_KEY, source);
    }

    /**
     * The state goes under STATE_KEY, not under slang where baseParams keeps the stored state.
     */
    public static Map<String, String> stateEvent(String state, String screenName, String source) {
        return event(STATE_CHANGE, UP_EVENT_TYPE, STATE_KEY, state, VALUE_KEY, screenName, SOURCE_KEY, source);
    }

    /**
     * The locale goes under the city key, as buildNotificationLanguageParams also does.
     */
    public static Map<String, String> localeEvent(String locale, String screenName) {
        return event(LOCALE_CHANGE, UP_EVENT_TYPE, CITY_KEY, locale, VALUE_KEY, screenName);
    }

    /**
     * The location goes under the city key, typed as up.
     */
    public static Map<String, String> locationChanged(String location, String screenName) {
        return event(LOCATION_CHANGE, UP_EVENT_TYPE, CITY_KEY, location, VALUE_KEY, screenName);
    }

    /**
     * Like buildDeepLinkWithUtmParams but without the UTM values; the URL and label are optional.
     */
    public static Map<String, String> linkEvent(String eventName, String targetUrl, String label) {
        return systemEvent(eventName, TARGET_URL, targetUrl, VALUE_KEY, label);
    }

    /**
     * The campaign goes under utm_campaign, and the label replaces the country code.
     */
    public static Map<String, String> topicEvent(String source, String topic, String campaign, String label) {
        return userEvent(TOPIC_TAP, SOURCE_KEY, source, ITEM_ID_KEY, topic, UTM_CAMPAIGN_KEY, campaign, SUB_LABEL_KEY, label);
    }

    // Search, topics, sources and people.

    public static Map<String, String> searchClicked(String screenName) {
        // A searchClick event with the screen under vn.
        return userEvent(SEARCH_CLICK, VALUE_KEY, screenName);
    }



    /**
     * Delegates to buildTopicSearchSubmitParams, so the query is written even when empty.
     */
    public static Map<String, String> buildSearchParams(String query, String screenName) {
        return buildTopicSearchSubmitParams(query, screenName);
    }

    /**
     * A 200 status counts as a successful search; any other code, 0 for no answer, as a failed
     * one.
     */
    public static Map<String, String> buildSearchParams(String screenName, String query, int statusCode) {
        Map<String, String> params = systemEvent(statusCode == 200 ? SEARCH_SUCCESS : SEARCH_FAILED, QUERY_KEY, query, VALUE_KEY, screenName);
        // Written after event(), so the code is always present, 0 included; for example, 404 gives
        // searchFailed with vrc=404.
        params.put(STATUS_CODE_KEY, String.valueOf(statusCode));
        return params;
    }

    /**
     * The people-discovery pair of events, chosen by the same test against 200.
     */
    public static Map<String, String> buildSearchErrorParams(String screenName, String query, int statusCode) {
        Map<String, String> params = systemEvent(statusCode == 200 ? PEOPLE_DISCOVERED_BY_SEARCH : PEOPLE_DISCOVERED_BY_SEARCH_FAILURE, QUERY_KEY, query, VALUE_KEY, screenName);
        params.put(STATUS_CODE_KEY, String.valueOf(statusCode));
        return params;
    }



    /**
     * The count goes under pC, without a status code.
     */
    public static Map<String, String> buildDiscoverResultParams(String screenName, int items) {
        return systemEvent(PEOPLE_DISCOVERED_BY_SEARCH, VALUE_KEY, screenName, COUNT_KEY, String.valueOf(items));
    }

    /**
     * A groupItemTap event with the item id under tId and the item under h, each optional.
     */
    public static Map<String, String> tapEvent(String screenName, String itemId, String item, String label) {
        return userEvent(GROUP_ITEM_TAP, VALUE_KEY, screenName, ITEM_ID_KEY, itemId, ITEM_KEY, item, SUB_LABEL_KEY, label);
    }





    /**
     * The topic goes under tId and the label replaces the country code.
     */
    public static Map<String, String> tabTopicTapEvent(String topic, String screenName, String label) {
        return userEvent(TAB_TOPIC_TAP, ITEM_ID_KEY, topic, VALUE_KEY, screenName, SUB_LABEL_KEY, label);
    }

    /**
     * Same layout as tabTopicTapEvent, with the topicVideosTap name.
     */
    public static Map<String, String> topicVideosTapEvent(String topic, String screenName, String label) {
        return userEvent(TOPIC_VIDEOS_TAP, ITEM_ID_KEY, topic, VALUE_KEY, screenName, SUB_LABEL_KEY, label);
    }




    /**
     * The user id goes under fNid without tab stripping, unlike buildPeopleTapParams.
     */
    public static Map<String, String> userTapEvent(String eventName, String screenName, String userId) {
        return userEvent(eventName, VALUE_KEY, screenName, FNID_KEY, userId);
    }

    public static Map<String, String> magazineTapEvent(String eventName, ArticlePost magazine, String screenName, String label) {
        // A null magazine drops both magId and magName, since event skips null values.
        return userEvent(eventName, MAG_ID, magazine == null ? null : magazine.getSlug(), MAG_NAME, magazine == null ? null : magazine.getTitle(), VALUE_KEY, screenName, SUB_LABEL_KEY, label);
    }























    /**
     * The count goes under pC and the screen under vn.
     */
    public static Map<String, String> buildFollowerCountParams(String screenName, int count) {
        return systemEvent(FOLLOWERS_COUNT, VALUE_KEY, screenName, COUNT_KEY, String.valueOf(count));
    }

    /**
     * A second buildInviteParams: the two-string form builds inviteFacebookFriends, while the
     * three-string form builds tellAFriend.
     */
    public static Map<String, String> buildInviteParams(String screenName, String userName) {
        return userEvent(INVITE_FACEBOOK_FRIENDS, VALUE_KEY, screenName, ITEM_KEY, userName);
    }

    public static Map<String, String> shareProfileEvent(String eventName, UserProfile profile, String screenName) {
        // Sends profile.getId under fNid, while buildUserProfileEventParams sends getUserId under
        // uId.
        return userEvent(eventName, FNID_KEY, profile == null ? null : profile.getId(), VALUE_KEY, screenName);
    }

    /**
     * A blocked source is reported as blockSourceTap, an unblocked one as unBlockSourceTap.
     */
    public static Map<String, String> buildBlockParams(String sourceId, String screenName, boolean block) {
        return userEvent(block ? BLOCK_SOURCE_TAP : UNBLOCK_SOURCE_TAP, ITEM_ID_KEY, sourceId, VALUE_KEY, screenName);
    }


    // Stories, magazines and comments.

    /**
     * The story's id, category and language, without an event name, for merging into another
     * event's parameters.
     */
    public static Map<String, String> postParams(Post post) {
        Map<String, String> params = new HashMap<>();
        // A null post returns an empty map rather than null, so a caller can merge the result
        // without checking.
        if (post == null)
            return params;
        if (!TextUtils.isEmpty(post.getPostId()))
            params.put(ITEM_KEY, post.getPostId());
        if (!TextUtils.isEmpty(post.getCategory()))
            params.put(ITEM_ID_KEY, post.getCategory());
        if (!TextUtils.isEmpty(post.getLanguage()))
            params.put(CLIENT_LANGUAGE_KEY, post.getLanguage());
        return params;
    }


    /**
     * Typed as user, unlike buildStorySavedParams, and adds the language under clang.
     */
    public static Map<String, String> buildSaveParams(String postId, String screenName, String language) {
        return userEvent(STORY_SAVED, ITEM_KEY, postId, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language);
    }



    /**
     * Same layout as buildSaveParams, with the savedStoryRemoved name.
     */
    public static Map<String, String> buildDeleteParams(String postId, String screenName, String language) {
        return userEvent(SAVED_STORY_REMOVED, ITEM_KEY, postId, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language);
    }

    /**
     * Adds the item id under tId and the language under clang, each optional.
     */
    public static Map<String, String> buildLikeParams(String postId, String screenName, String itemId, String language) {
        return userEvent(STORY_LIKED, ITEM_KEY, postId, VALUE_KEY, screenName, ITEM_ID_KEY, itemId, CLIENT_LANGUAGE_KEY, language);
    }

    /**
     * Same layout as buildLikeParams, with the storyUnliked name.
     */
    public static Map<String, String> buildUnlikeParams(String postId, String screenName, String itemId, String language) {
        return userEvent(STORY_UNLIKED, ITEM_KEY, postId, VALUE_KEY, screenName, ITEM_ID_KEY, itemId, CLIENT_LANGUAGE_KEY, language);
    }

    /**
     * Uses the share event name, the same string as EVENT_SHARE.
     */
    public static Map<String, String> shareEvent(String postId, String screenName, String language) {
        return userEvent(SHARE, ITEM_KEY, postId, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language);
    }


    /**
     * Delegates to buildShareItemTapParams, so the screen name arrives in its action slot and
     * lands under vn.
     */
    public static Map<String, String> buildShareParams(String channel, String item, String screenName, String sharedFrom) {
        return buildShareItemTapParams(channel, item, screenName, sharedFrom);
    }

    /**
     * A linkTap event with the post id under h.
     */
    public static Map<String, String> buildLinkParams(String postId, String screenName, String language) {
        return userEvent(LINK_TAP, ITEM_KEY, postId, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language);
    }

    /**
     * An imageTap event; imageOpenEvent uses the same layout.
     */
    public static Map<String, String> buildImageParams(String postId, String screenName, String language) {
        return userEvent(IMAGE_TAP, ITEM_KEY, postId, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language);
    }

    public static Map<String, String> imageOpenEvent(String postId, String screenName, String language) {
        return userEvent(IMAGE_OPEN, ITEM_KEY, postId, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language);
    }

    /**
     * Only the post id goes in.
     */
    public static Map<String, String> buildTossParams(String postId) {
        return userEvent(TOSS, ITEM_KEY, postId);
    }

    /**
     * A rateThisApp event keyed by the slug under h.
     */
    public static Map<String, String> rateClick(String slug, String screenName, String language) {
        return userEvent(RATE_THIS_APP, ITEM_KEY, slug, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language);
    }

    /**
     * The link goes under h and the magazine slug under magId.
     */
    public static Map<String, String> addToMagazine(String screenName, String link, String slug) {
        return userEvent(ADD_STORY_TO_MAGAZINE_TAP, VALUE_KEY, screenName, ITEM_KEY, link, MAG_ID, slug);
    }


    /**
     * isStory picks both the event name and the key for itemId: commentStoryTap with tId, or
     * commentTap with magId.
     */
    public static Map<String, String> buildCommentParams(String commentId, String screenName, String language, String itemId, boolean isStory) {
        return userEvent(isStory ? COMMENT_STORY_TAP : COMMENT_TAP, ITEM_KEY, commentId, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language, isStory ? ITEM_ID_KEY : MAG_ID, itemId);
    }

    public static Map<String, String> buildCommentParams(String commentId, String screenName, String language, String itemId, boolean isStory, int position) {
        // Builds the map above, then adds the position, which is always present.
        Map<String, String> params = buildCommentParams(commentId, screenName, language, itemId, isStory);
        params.put(POSITION_KEY, String.valueOf(position));
        return params;
    }

    /**
     * A storyTap event with the language under clang and the position always written.
     */
    public static Map<String, String> buildStoryClickParams(String postId, String screenName, String language, int position) {
        return userEvent(STORY_TAP, ITEM_KEY, postId, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language, POSITION_KEY, String.valueOf(position));
    }

    /**
     * Typed as system; the position is always written.
     */
    public static Map<String, String> buildCardParams(String postId, String screenName, int position, String language) {
        return systemEvent(CARD_SHOWN, ITEM_KEY, postId, VALUE_KEY, screenName, POSITION_KEY, String.valueOf(position), CLIENT_LANGUAGE_KEY, language);
    }

    // Feeds.




    public static Map<String, String> buildFeedHeaderParams(String screenName, String topicId, String feedLink, String language, int position) {
        // The language replaces the country code under l, and the feed link goes under h.
        return userEvent(FEED_HEADER_TAP, VALUE_KEY, screenName, ITEM_ID_KEY, topicId, ITEM_KEY, feedLink, SUB_LABEL_KEY, language, POSITION_KEY, String.valueOf(position));
    }

    public static Map<String, String> buildScrollParams(String screenName, String topicId, String item, String language, int position) {
        // Same layout as buildFeedHeaderParams, typed as system under scrollDown.
        return systemEvent(SCROLL_DOWN, VALUE_KEY, screenName, ITEM_ID_KEY, topicId, ITEM_KEY, item, SUB_LABEL_KEY, language, POSITION_KEY, String.valueOf(position));
    }

    public static Map<String, String> nextPageEvent(String screenName, String hash, int position, String language) {
        // The hash goes under h and the language replaces the country code.
        return systemEvent(NEXT_PAGE, VALUE_KEY, screenName, ITEM_KEY, hash, POSITION_KEY, String.valueOf(position), SUB_LABEL_KEY, language);
    }



    /**
     * The feed type goes under pgT and the log text under eM; all values are optional.
     */
    public static Map<String, String> firstFeedLoadedEvent(String screenName, String feedType, String topicId, String feedLink, String log) {
        return systemEvent(FIRST_FEED_LOADED, VALUE_KEY, screenName, PG_KEY, feedType, ITEM_ID_KEY, topicId, ITEM_KEY, feedLink, ERROR_MESSAGE_KEY, log);
    }


    /**
     * Same layout as firstFeedLoadedEvent, under feedEmpty.
     */
    public static Map<String, String> feedEmptyEvent(String screenName, String feedType, String topicId, String feedLink, String log) {
        return systemEvent(FEED_EMPTY, VALUE_KEY, screenName, PG_KEY, feedType, ITEM_ID_KEY, topicId, ITEM_KEY, feedLink, ERROR_MESSAGE_KEY, log);
    }


    // Videos and web pages.





    public static Map<String, String> videoWatched(String postId, long watchedSeconds, String screenName) {
        // The watched seconds go under elapsedSeconds as a whole number.
        return systemEvent(VIDEO_WATCHED, ITEM_KEY, postId, ELAPSED_SECONDS, String.valueOf(watchedSeconds), VALUE_KEY, screenName);
    }

    public static Map<String, String> videoPlayEvent(String postId, String screenName, String language, int position) {
        // A videoPlay event with the position always written.
        return userEvent(VIDEO_PLAY, ITEM_KEY, postId, VALUE_KEY, screenName, CLIENT_LANGUAGE_KEY, language, POSITION_KEY, String.valueOf(position));
    }


    // Ads.





    public static Map<String, String> buildAdInteractionParams(String item, String adType, String interaction) {
        // The interaction goes under act and the ad type under adType.
        return systemEvent(AD_INTERACTION, ITEM_KEY, item, "adType", adType, ACTION_KEY, interaction);
    }

    public static Map<String, String> interstitialEvent(String eventName, String placement) {
        // The placement goes under vn when non-empty.
        return systemEvent(eventName, VALUE_KEY, placement);
    }

    public static Map<String, String> rewardedEvent(String eventName, int rewardSession) {
        // The int goes under sessionType as a decimal string.
        return systemEvent(eventName, SESSION_TYPE_KEY, String.valueOf(rewardSession));
    }

    // Links, popups and prompts.



    public static Map<String, String> buildCopyLinkParams() {
        // Passes no pairs, so the map holds only the base values, name and type.
        return userEvent(COPY_LINK);
    }









    /**
     * The title goes under h, the screen under vn and the source under source.
     */
    public static Map<String, String> buildAddParams(String title, String screenName, String source) {
        return userEvent(ITEM_ADDED, ITEM_KEY, title, VALUE_KEY, screenName, SOURCE_KEY, source);
    }

    /**
     * Same layout as buildAddParams, with the itemRemoved name.
     */
    public static Map<String, String> buildRemoveParams(String title, String screenName, String source) {
        return userEvent(ITEM_REMOVED, ITEM_KEY, title, VALUE_KEY, screenName, SOURCE_KEY, source);
    }

    // Sign-in results.



    // Notifications.



    public static Map<String, String> buildClickParams(String itemId, String type, String period, String label) {
        // Delegates to buildNotificationOpenedParams, so the type must be non-null.
        return buildNotificationOpenedParams(itemId, type, period, label);
    }


}
