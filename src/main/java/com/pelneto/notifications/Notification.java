/*
 * Holds the data for one incoming notification, filled through setters and read by the
 * notifications model. The type string drives behaviour: a "pelneto_digest" type reports a fixed
 * id and, when its language is empty, takes the app's language on read, while "story" is tested by
 * isStory. Both type checks call equalsIgnoreCase on the type, so the type must be set before
 * either of them, getNotificationId or getNotificationLanguage is called, or a
 * NullPointerException follows.
 */
package com.pelneto.notifications;

import android.text.TextUtils;

import com.pelneto.cards.SettingsModel;

public class Notification {

    private String title = null;
    private String notificationTitle = null;
    private String imageURL = null;
    private String hash = null;
    private String lang = null;
    private String type = null;
    private String period;
    private String imageURLHash;

    private int notificationId = 0;
    /**
     * No setter writes this, so every digest reports the same id whatever setNotificationId was
     * given.
     */
    private int digestId = 1007;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setImageURLHash(String imageURLHash) {
        this.imageURLHash = imageURLHash;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getNotificationType() {
        return type;
    }

    public void setNotificationType(String type) {
        this.type = type;
    }

    public String getNotificationLanguage() {
        // digests without a language fall back to the app's language
        if (isPelnetoDigest() && TextUtils.isEmpty(lang)) {
            // The fallback is stored in lang, so later calls keep returning it even if the app
            // language changes afterwards.
            lang = SettingsModel.getInstance().getSettings().getLanguage();
        }
        return lang;
    }

    public void setNotificationLanguage(String lang) {
        this.lang = lang;
    }

    public int getNotificationId() {
        // For a digest the stored notificationId is ignored; for stories and any other type it is
        // returned as set, 0 by default.
        return isPelnetoDigest() ? digestId : notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isPelnetoDigest() {
        // Matching ignores case, so "Pelneto_Digest" is also treated as a digest.
        return getNotificationType().equalsIgnoreCase("pelneto_digest");
    }

    public boolean isStory() {
        return getNotificationType().equalsIgnoreCase("story");
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
