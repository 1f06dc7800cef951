/*
 * Mutable holder for one notification's fields, with type tests and notification-id selection.
 * Type tests compare the "type" field to the TYPE_ constants ignoring case. isStory, isTopic and
 * isDigest return false for an empty type, while isFln, isMagazine, isSocial, isWeb and isAppUpt
 * dereference the type and need it non-null. getNotificationId gives fixed ids to fln and digest
 * payloads. getLanguage fills in a digest's missing language from SettingsModel and keeps it.
 */
package com.pelneto.notifications;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelneto.cards.SettingsModel;

public class NotificationPayload {
    private String urlHash;
    /**
     * Written by setSummary and returned by getSummary.
     */
    private String title;
    private String subtitle;
    private String type;
    private String period;
    private String label;
    private String category;
    /**
     * Written by setDescription and returned by getSummaryText.
     */
    private String summary;
    private String subLabel;
    private String source;
    private String section;
    private String digestText;
    private String imageUrl;
    private String body;
    /**
     * Written by setDescriptionText and returned by getDescription.
     */
    private String description;
    private String language;
    private String appName;
    private String extraHash;
    /**
     * Stays 1 until setDefaultId is called. It is the id getNotificationId returns for every type
     * but fln and digest.
     */
    private int defaultId = 1;
    private Bundle extras;
    private String subCategory;
    /**
     * isVisible is true for any non-zero value, including the default 1.
     */
    private int visibility = 1;
    private boolean ongoing = false;
    private boolean silent;

    /**
     * The type tests here ignore case, while NotificationBuilder.buildLaunchIntent compares
     * TYPE_STORY and TYPE_CLICK case-sensitively.
     */
    public static String TYPE_STORY = "story";
    public static String TYPE_TOPIC = "pelneto_topic";
    public static String TYPE_DIGEST = "pelneto_digest";
    public static String TYPE_FLN = "fln";
    public static String TYPE_MAGAZINE = "magazine";
    public static String TYPE_APP_UPT = "appUPT";
    public static String TYPE_SOCIAL = "social";
    public static String TYPE_CLICK = "clnfy";
    public static String TYPE_ENGAGEMENT = "engageNotification";
    public static String TYPE_WEB = "web";
    /**
     * Fixed ids, so posting a new digest or fln notification with NotificationManager.notify
     * replaces the previous one of that kind.
     */
    private int digestId = 1007;
    private int flnId = 1005;
    private String channelName;
    private String campaign;
    /**
     * Defaults to 15 and is changed only by setRetryDelay.
     */
    private int retryDelay = 15;
    private boolean pinned;
    private boolean dismissed = false;

    public boolean isFln() {
        // Throws when the type is null, unlike isStory and isDigest.
        if (getType().equalsIgnoreCase(TYPE_FLN)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public boolean isMagazine() {
        if (getType().equalsIgnoreCase(TYPE_MAGAZINE)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSocial() {
        if (getType().equalsIgnoreCase(TYPE_SOCIAL)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isVisible() {
        return visibility != 0;
    }

    public boolean isStory() {
        return !TextUtils.isEmpty(getType()) && getType().equalsIgnoreCase(TYPE_STORY);
    }

    public boolean isTopic() {
       if (!TextUtils.isEmpty(getType())) {
           return getType().equalsIgnoreCase(TYPE_TOPIC);
       } else {
           return false;
       }
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isDigest() {
        return !TextUtils.isEmpty(getType()) && getType().equalsIgnoreCase(TYPE_DIGEST);
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public boolean isWeb() {
        if (getType().equalsIgnoreCase(TYPE_WEB)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSilent() {
        return silent;
    }

    public void setImageHash(String image_hash) {

    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setUrlHash(String urlHash) {
        this.urlHash = urlHash;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrlHash() {
        return urlHash;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setChannelName(String name) {
        this.channelName = name;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setAppName(String name) {
        this.appName = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppName() {
        return appName;
    }

    public String getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPeriod() {
        return period;
    }

    public void setSummary(String summary) {
        this.title = summary;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExtraHash(String extra_hash) {
        this.extraHash = extra_hash;
    }

    public void setDescription(String description) {
        this.summary = description;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setDigestText(String digestText) {
        this.digestText = digestText;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getDigestText() {
        return digestText;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public boolean isAppUpt() {
        if (getType().equalsIgnoreCase(TYPE_APP_UPT)) {
            return true;
        } else {
            return false;
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setDefaultId(int id) {
        this.defaultId = id;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * fln is checked first, then digest, both ignoring case. For example, type "FLN" gives 1005,
     * "Pelneto_Digest" gives 1007, and "story" gives defaultId. The type must be non-null because
     * isFln dereferences it.
     */
    public int getNotificationId() {
        if (isFln()) {
            return flnId;
        } else if (isDigest()) {
            return digestId;
        } else {
            return defaultId;
        }
    }

    public String getLanguage() {
        // Applies only to digests with an empty language. The settings value is stored in the
        // field, so later calls return it without a lookup.
        if (isDigest() && TextUtils.isEmpty(language)) {
            language = SettingsModel.getInstance().getSettings().getLanguage();
        }
        return language;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setSubLabel(String subLabel) {
        this.subLabel = subLabel;
    }

    /**
     * Null until setExtras is called.
     */
    public Bundle getExtras() {
        return extras;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public String getBody() {
        return body;
    }

    public String getSource() {
        return source;
    }

    public String getSummary() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getExtraHash() {
        return extraHash;
    }

    public String getSummaryText() {
        return summary;
    }

    public String getSection() {
        return section;
    }

    public void setRetryDelay(int delay) {
        this.retryDelay = delay;
    }

    public String getDescription() {
        return description;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public void setDescriptionText(String description) {
        this.description = description;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
