/*
 * Reads a Firebase Dynamic Link from the splash screen's intent and, if one exists and the
 * "gutour" preference flag is unset, copies its query parameters into app settings and
 * preferences, logging analytics events as it goes. The settings object from SettingsModel is
 * changed field by field and handed back through applySettings, after which the link-opened event
 * is logged and analytics is flushed. The callback then learns whether a link was found.
 * getLanguageForPackage maps a package name to a language code, which is stored as the country
 * code.
 */
package com.pelneto.analytics;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Settings;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.StringUtils;

import java.util.Map;

public class DeepLinkHandler {

    /**
     * Both listeners are registered with the activity, so the Play services task drops them when
     * the activity stops. The callback is skipped when it is null or the activity is finishing.
     * The result is true whenever a link is present, even if the gutour flag skipped the settings
     * changes, and false when there is no link or the lookup fails.
     */
    public static void handleDynamicLink(final SplashScreenActivity splashScreenActivity, final DeepLinkCallback callback) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(splashScreenActivity
                        .getIntent())
                .addOnSuccessListener(splashScreenActivity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData dynamicLinkData) {
                        // This literal matches no case in getLanguageForPackage, so lang is "en".
                        String lang = getLanguageForPackage("com.pelneto");
                        if (dynamicLinkData != null && dynamicLinkData.getLink() != null) {
                            Uri appLinkTargetUrl = dynamicLinkData.getLink();
                            Log.d("DeepLinking", "App Link Target URL: " + appLinkTargetUrl.toString());
                            AppPreferences appPreferences = AppPreferences.getInstance();
                            // Parameters are applied only while this flag is unset; once it is
                            // set, a link still reports true but changes nothing.
                            if(!appPreferences.getBooleanFlag("gutour")) {
                                Settings copyOfSettings = SettingsModel.getInstance().getSettings();
                                copyOfSettings.setLastUpdated(System.currentTimeMillis());

                                appLinkTargetUrl.getQueryParameter("l");
                                // Uri.getQueryParameter returns the decoded value, or null when
                                // the parameter is absent.
                                String g = appLinkTargetUrl.getQueryParameter("g");
                                String sl = appLinkTargetUrl.getQueryParameter("sl");
                                String cId = appLinkTargetUrl.getQueryParameter("cId");
                                String cN = appLinkTargetUrl.getQueryParameter("cN");
                                String furl = appLinkTargetUrl.getQueryParameter("furl");
                                String surl = appLinkTargetUrl.getQueryParameter("surl");
                                String utmSource = appLinkTargetUrl.getQueryParameter("utm_source");
                                String utm_campaign = appLinkTargetUrl.getQueryParameter("utm_campaign");
                                String utm_medium = appLinkTargetUrl.getQueryParameter("utm_medium");
                                String feedMixId = appLinkTargetUrl.getQueryParameter("feedMixId");
                                String tab = appLinkTargetUrl.getQueryParameter("tab");

                                // A non-blank language becomes the country code and is logged in
                                // two event forms. The language screen is turned off on both
                                // branches.
                                if(StringUtils.isNotBlank(lang)) {
                                    copyOfSettings.setCountryCode(lang);
                                    Analytics analytics = Analytics.getInstance();
                                    Map<String, String> attrMap = AnalyticsEvents.languageEvent(lang,"application",AnalyticsEvents.SOURCE_DEEP_LINK);
                                    analytics.logEvent(attrMap);
                                    analytics.logEvent(AnalyticsEvents.LANGUAGE_EVENT,attrMap);
                                    appPreferences.setShowLanguageScreen(false);
                                    // The tab value is stored with the language appended, e.g. tab
                                    // "sports" and lang "en" give "sports,en".
                                    if(StringUtils.isNotBlank(tab)) {
                                        tab += "," + lang;
                                        appPreferences.putString("tab", tab);
                                        Analytics.getInstance().logEvent(AnalyticsEvents.tabEvent("application", tab));
                                    }
                                }else{
                                    appPreferences.setShowLanguageScreen(false);
                                }

                                // setG receives false when the link names a country and true when
                                // it does not.
                                if(StringUtils.isNotBlank(g)) {
                                    copyOfSettings.setCountryName(g);
                                    copyOfSettings.setRegionName(copyOfSettings.getRegionName());
                                    Analytics.getInstance().logEvent(AnalyticsEvents
                                            .countryEvent(copyOfSettings.getCountryName(), "application",AnalyticsEvents.SOURCE_DEEP_LINK));
                                    appPreferences.setG(false);
                                }else {
                                    appPreferences.setG(true);
                                }

                                if(StringUtils.isNotBlank(sl)) {
                                    copyOfSettings.setStateName(sl);
                                    Analytics.getInstance().logEvent(AnalyticsEvents
                                            .stateEvent(copyOfSettings.getStateNameOrNone(), "application",AnalyticsEvents.SOURCE_DEEP_LINK));
                                }

                                // Locale and date format are applied only as a pair; a link
                                // carrying just one of them changes neither.
                                if(StringUtils.isNotBlank(cId) && StringUtils.isNotBlank(cN)) {
                                    copyOfSettings.setLocale(cId);
                                    copyOfSettings.setDateFormat(cN);
                                    Analytics.getInstance().logEvent(AnalyticsEvents
                                            .localeEvent(copyOfSettings.getLocale(), "application"));
                                }

                                // Both a feed mix id and a furl value turn the Flvl preference off
                                // before storing their own value.
                                if(StringUtils.isNotBlank(feedMixId)) {
                                    AppPreferences.getInstance().setFlvl(false);
                                    AppPreferences.getInstance().setFeedMixId(feedMixId);
                                }

                                if(StringUtils.isNotBlank(furl)) {
                                    AppPreferences.getInstance().setFlvl(false);
                                    AppPreferences.getInstance().setFlvUrl(furl);
                                }

                                // surl, when given, is stored as the deep link; otherwise the full
                                // link text is stored.
                                if(StringUtils.isNotBlank(surl)) {
                                    appPreferences.setDeeplink(surl);
                                }else{
                                    appPreferences.setDeeplink(appLinkTargetUrl.toString());
                                }

                                if(StringUtils.isNotBlank(utmSource)){
                                    appPreferences.setUtmSource(utmSource);
                                }
                                if(StringUtils.isNotBlank(utm_medium)){
                                    appPreferences.setUtmMedium(utm_medium);
                                }
                                if(StringUtils.isNotBlank(utm_campaign)){
                                    appPreferences.setUtmCampaign(utm_campaign);
                                }

                                // The list-changed flag is set before applySettings hands the
                                // edited settings back. The link-opened event is logged and
                                // flushed only after that.
                                copyOfSettings.setListChanged(true);
                                SettingsModel.getInstance().applySettings(copyOfSettings);
                                Analytics.getInstance()
                                        .logEvent(AnalyticsEvents.linkEvent(AnalyticsEvents.DEEP_LINK_OPENED, appLinkTargetUrl.toString(),"application"));
                                Analytics.getInstance().flush();
                            }
                            if(callback != null && splashScreenActivity != null && !splashScreenActivity.isFinishing()) {
                                callback.onDeepLinkResult(true);
                            }
                        }
                        else {
                            Log.d("DeepLinking", "pendingDynamicLinkData is Null");
                            if(callback != null && splashScreenActivity != null && !splashScreenActivity.isFinishing()) {
                                callback.onDeepLinkResult(false);
                            }
                        }
                    }
                })
                .addOnFailureListener(splashScreenActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("DeepLinking", "getDynamicLink:onFailure", e);
                        if(callback != null && splashScreenActivity != null && !splashScreenActivity.isFinishing()) {
                            callback.onDeepLinkResult(false);
                        }
                    }
                });
    }

    /**
     * Returns "en" when the name is blank or matches no case, and otherwise the language code
     * listed for that package, e.g. "com.pelneto.ta" gives "ta". A switch on a null String throws
     * NullPointerException, so the blank check has to stay in front of it.
     */
    public static String getLanguageForPackage(String packageName) {
        String lang = "en";
        if (StringUtils.isNotBlank(packageName)) {
            switch (packageName) {
                case "com.pelneto.te":
                    lang = "te";
                    break;
                case "com.pelneto.ta":
                    lang = "ta";
                    break;
                case "com.pelneto.hi":
                    lang = "hi";
                    break;
                case "com.pelneto.bn":
                    lang = "bn";
                    break;
                case "com.pelneto.mr":
                    lang = "mr";
                    break;
                case "com.pelneto.gu":
                    lang = "gu";
                    break;
                case "com.pelneto.kn":
                    lang = "kn";
                    break;
                case "com.pelneto.ml":
                    lang = "ml";
                    break;
            }
        }
        return lang;
    }
}
