/*
 * Keeps one process-wide, newest-first list of accepted notifications and decides whether one
 * should be shown. addNotification is the entry point: it validates, drops duplicate stories, and
 * resets the list when a story's language or type differs from the last accepted one and for every
 * non-story. It then inserts the new item at the front, records its language and type, and trims
 * the list to TRIM_SIZE. The list is created lazily by getNotificationsList, which falls back to
 * an empty list when the cache yields null or throws. showNotification() needs the settings
 * switch, the flag set on each add and a non-empty list.
 */
package com.pelneto.notifications;

import android.text.TextUtils;

import com.pelneto.model.Model;
import com.pelneto.cards.SettingsModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationsModel extends Model {

    private static NotificationsModel INSTANCE = null;
    private List<Notification> notificationsList;
    private SettingsModel settingsModel;

    private String lastNotificationType = null;
    private String lastNotificationLang = null;

    private int STORY_ID = 1;
    private int DIGEST_ID = 2;

    /**
     * Maximum number of notifications kept after each add; anything past the first four is
     * dropped.
     */
    private static int TRIM_SIZE = 4;

    private boolean showNotification = false;

    private NotificationsModel() {
        init();
    }

    /**
     * The class lock is taken only while INSTANCE is still null, and the second check stops two
     * threads from both creating one.
     */
    public static NotificationsModel getInstance() {
        if (INSTANCE == null) {
            synchronized (NotificationsModel.class) {
                if (INSTANCE == null) INSTANCE = new NotificationsModel();
            }
        }
        return INSTANCE;
    }

    private void init() {
        settingsModel = SettingsModel.getInstance();
        notificationsList = getNotificationsList();
    }

    public List<Notification> getNotificationsFromCache() {
        return null;
    }

    /**
     * Returns false when the notification is rejected as invalid or as a duplicate story, and true
     * once it has been inserted.
     */
    public boolean addNotification(Notification notification) {

        //validate
        if (!isValidNotification(notification)) return false;

        //check for duplicate
        if (notification.isStory()) {
            if (isDuplicate(notification)) return false;
            // On the first story lastNotificationLang is still null, so isSameLang is false and
            // the list is cleared, which is a no-op while it is empty; a second story in the same
            // language and type is simply prepended.
            if (!isSameLang(notification) || !isSameType(notification)) {
                clearNotificationsList();
            }
        } else if (notification.isPelnetoDigest()) {
            // Digests and every other non-story type replace the list, so afterwards it holds only
            // the newest such item.
            clearNotificationsList();
        } else {
            clearNotificationsList();
        }

        // Index 0 keeps the newest item first, which trimming relies on because it keeps the front
        // of the list.
        notificationsList.add(0, notification);

        //set flags
        showNotification(true);
        // For a digest this read may itself fill in the app language through the fallback in
        // Notification.
        lastNotificationLang = notification.getNotificationLanguage();
        lastNotificationType = notification.getNotificationType();

        //trim list
        trimNotificationsList();

        return true;
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean isDuplicate(Notification notification) {
        boolean duplicate;

        // Digests are never counted as duplicates; addNotification only calls this for stories
        // anyway.
        if (!notification.isPelnetoDigest()) {
            duplicate = false;
            // A new story with a null title never matches, since equalsIgnoreCase(null) returns
            // false.
            for (Notification data : getNotificationsList()) {
                // Compares titles case-insensitively; a stored story with a null title never
                // matches.
                if (data.getTitle() != null && data.getTitle().equalsIgnoreCase(notification.getTitle())) {
                    duplicate = true;
                    break;
                }
            }
        } else {
            return false;
        }
        return duplicate;
    }

    private boolean isSameLang(Notification notification) {
        boolean sameLang = false;
        try {
            // A null language on the incoming notification throws here, and the exception is
            // caught and counted as a different language; a null lastNotificationLang also gives
            // false.
            sameLang = notification.getNotificationLanguage().equalsIgnoreCase(lastNotificationLang);
        } catch (Exception ignored) {
        }
        return sameLang;
    }

    private boolean isSameType(Notification notification) {
        boolean sameType = false;
        try {
            // A null type is handled the same way: it is caught and treated as not matching.
            sameType = notification.getNotificationType().equalsIgnoreCase(lastNotificationType);
        } catch (Exception ignored) {
        }
        return sameType;
    }

    private void trimNotificationsList() {
        List<Notification> nl = getNotificationsList();
        // For example, five items become the first four, copied into a new ArrayList so that the
        // field does not hold a subList view of the old list.
        if (nl.size() > TRIM_SIZE) {
            nl = new ArrayList<>(nl.subList(0, TRIM_SIZE));
            notificationsList = nl;
        }
    }

    public void clearNotificationsList() {
        // The field is given a new list rather than being cleared in place, so a list obtained
        // earlier from getNotificationsList keeps its old contents.
        if (hasNotifications()) {
            notificationsList = new ArrayList<>();
        }
    }

    private boolean isValidNotification(Notification notification) {
        boolean valid = false;

        if (notification != null) {
            String appLang = settingsModel.getSettings().getLanguage();
            // Stories count only when their language equals the app language, ignoring case; every
            // other type needs a non-empty title.
            if (notification.isStory()) { // disable story in language other than app settings.
                if (appLang.equalsIgnoreCase(notification.getNotificationLanguage()))
                    valid = true;
            } else if (!TextUtils.isEmpty(notification.getTitle())) {
                valid = true;
            }
        }

        return valid;
    }

    public List<Notification> getNotificationsList() {
        if (notificationsList == null) {
            try {
                notificationsList = getNotificationsFromCache();
                if (notificationsList == null) notificationsList = new ArrayList<>();
            } catch (Exception e) {
                notificationsList = new ArrayList<>();
            }
        }
        return notificationsList;
    }

    private boolean hasNotifications() {
        return getNotificationsList().size() > 0;
    }

    public boolean showNotification() {
        return notificationsEnabled() && showNotification && hasNotifications();
    }

    public boolean notificationsEnabled() {
        return settingsModel.getSettings().getNotification();
    }

    public void showNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    /**
     * Hours are read in the device's default time zone. For example, 05 gives false, 06 and 19
     * give true, and 20 gives false, so sound plays only from 06:00 to 19:59.
     */
    public boolean playSound() {
        DateFormat df = new SimpleDateFormat("HH"); // twenty-four hours-based standard
        Integer hour = Integer.parseInt(df.format(Calendar.getInstance().getTime()));
        return (hour < 20 && hour > 5);
    }
}
