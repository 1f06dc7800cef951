/*
 * Keeps one shared, in-memory list of accepted notification payloads, newest first, and decides
 * whether a new payload is accepted and whether a notification should be posted. enqueue runs each
 * payload through shouldShow and the duplicate, language and type checks, clears the list when
 * needed, inserts at the front, records the item's language and type, sets the pending flag and
 * trims the list to four items. isReadyToShow combines the notifications setting, the pending flag
 * and a non-empty list, and the caller resets the flag with setPendingShow(false) after posting.
 */
package com.pelneto.notifications;

import android.text.TextUtils;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NotificationQueue {
    private static NotificationQueue instance;
    /**
     * Upper bound on kept items; because enqueue inserts at index 0, trimming keeps the newest
     * ones.
     */
    private static int maxItems = 4;
    private SettingsModel appSession;
    private List<NotificationPayload> items;
    /**
     * Language and type of the last accepted item, null until the first accept; enqueue compares
     * the next story against them.
     */
    private String lastType = null;
    private String lastLanguage = null;
    /**
     * Set by each accepted enqueue and cleared by the caller once a notification is posted.
     */
    private boolean pendingShow = false;

    private NotificationQueue() {
        initialize();
    }

    /**
     * Lazily creates the single instance, which reads SettingsModel once in initialize and keeps
     * that reference.
     */
    public static NotificationQueue getInstance() {
        if (instance == null) {
            synchronized (NotificationQueue.class) {
                if (instance == null) {
                    instance = new NotificationQueue();
                }
            }
        }
        return instance;
    }

    private boolean hasItems() {
        return getItems().size() > 0;
    }

    private void initialize() {
        appSession = SettingsModel.getInstance();
        // Goes through getItems so the list is created before any enqueue uses it.
        items = getItems();
    }

    private void trimToMaxItems() {
        List<NotificationPayload> items = getItems();
        if (items.size() > maxItems) {
            // Example: with five items, subList(0, 4) keeps the four newest and drops the oldest.
            this.items = new ArrayList<NotificationPayload>(items.subList(0, maxItems));
        }
    }

    /**
     * Two items match when both summaries are non-blank and equal ignoring case, so blank
     * summaries never count as duplicates.
     */
    private boolean isDuplicate(NotificationPayload item) {
        boolean duplicate = false;
        if (item.isDigest()) {
            return false; //Allow all
        }
        List<NotificationPayload> items = getItems();
        for (NotificationPayload notificationPayload : items) {
            if (notificationPayload != null) {
                if (StringUtils.isNotBlank(notificationPayload.getSummary())
                        && StringUtils.isNotBlank(item.getSummary())
                        && notificationPayload.getSummary().equalsIgnoreCase(item.getSummary())) {
                    duplicate = true;
                    break;
                }
            }
        }
        return duplicate;
    }

    public boolean enqueue(NotificationPayload item) {
        if (shouldShow(item)) {
            if (item.isStory()) {
                if (isDuplicate(item)) {
                    return false;
                } else {
                    // A story keeps the stories already queued only when its language and type
                    // both equal the last accepted item's; otherwise the list starts over.
                    if (matchesLastLanguage(item)) {
                        if (!matchesLastType(item)) {
                            clearItems();
                        }
                    } else {
                        clearItems();
                    }
                }
            } else if (item.isDigest()) { //Most recent digest on top
                clearItems();
            } else {
                clearItems(); //one at a time
            }
            items.add(0, item);
            setPendingShow(true);
            // matchesLastLanguage compares the next story's language against this one.
            lastLanguage = item.getLanguage();
            lastType = item.getType();
            trimToMaxItems();
            return true;
        }
        return false;
    }

    /**
     * A null item language throws inside the try and gives false; a null lastLanguage also gives
     * false, so the first story after startup always clears.
     */
    private boolean matchesLastLanguage(NotificationPayload item) {
        boolean matchesLastLanguage = false;
        try {
            matchesLastLanguage = item.getLanguage().equalsIgnoreCase(lastLanguage);
        } catch (Exception e) {
        }
        return matchesLastLanguage;
    }

    private boolean matchesLastType(NotificationPayload item) {
        boolean match = false;
        try {
            match = item.getType().equalsIgnoreCase(lastType);
        } catch (Exception e) {

        }
        return match;
    }

    private boolean shouldShow(NotificationPayload item) {
        if (item == null) {
            return false;
        }
        // Pinned stories are shown in any language; other stories must match the selected language
        // ignoring case; non-stories need a non-empty summary.
        String selectedLanguage = appSession.getSettings().getLanguage();
        if (item.isStory()) {
            if (item.isPinned()) {
                return true;
            } else if (selectedLanguage.equalsIgnoreCase(item.getLanguage())) {
                return true;
            } else {
                return false;
            }
        } else {
            return !(TextUtils.isEmpty(item.getSummary()));
        }
    }

    public boolean isReadyToShow() {
        return (this.isNotificationsEnabled() && pendingShow && hasItems());
    }

    public List<NotificationPayload> getItems() {
        if (items == null) {
            try {
                // loadItems returns null here, so the list starts empty; a thrown exception also
                // falls back to an empty list.
                List<NotificationPayload> prefsItems = loadItems();
                if (prefsItems != null) {
                    items = prefsItems;
                } else {
                    items = new ArrayList<>();
                }
            } catch (Exception e) {
                items = new ArrayList<>();
            }
        }
        return items;
    }

    public List<NotificationPayload> loadItems() {
        return null;
    }

    public boolean isNotificationsEnabled() {
        return appSession.getSettings().isNotificationsEnabled();
    }

    public boolean isDaytime() {
        // Example: 19:59 gives hour 19 and true; 20:00 and 05:59 give false; the accepted range is
        // 6 to 19.
        SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ROOT);
        Integer hour = Integer.parseInt(sdf.format(Calendar.getInstance().getTime()));
        return hour < 20 && hour > 5;
    }

    public void clearItems() {
        if (hasItems()) {
            // Replaces the list rather than emptying it, so a list returned earlier by getItems
            // keeps its old contents.
            items = new ArrayList<>();
        }
    }

    public void setPendingShow(boolean pending) {
        pendingShow = pending;
    }

}
