/*
 * Formats epoch-millisecond times for cards against the current clock: relative phrases through
 * DateUtils, short elapsed labels, the clock time through TimeUtils and a locale date-time. It
 * also offers a one-day expiry check.
 */
package com.pelneto.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.pelneto.utils.TimeUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Times of stories and notifications as the cards show them.
 */
public class TimeUtils2 {

    /** How long a stored show time counts (the interstitial limit is per day). */
    private static final long EXPIRY_MILLIS = DateUtils.DAY_IN_MILLIS;

    /** "5 minutes ago", "2 days ago", or the date for older times. */
    public static String formatRelativeTime(long time, Context context) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /** The elapsed time without "ago" ("5 min", "3 hr", "2 days"), or "just now" within a minute. */
    public static String getTimeAgo(long time, Context context) {
        // Future times are clamped to 0 and so read as "just now".
        long elapsed = Math.max(0, System.currentTimeMillis() - time);
        if (elapsed < DateUtils.MINUTE_IN_MILLIS) {
            return "just now";
        }
        if (elapsed < DateUtils.HOUR_IN_MILLIS) {
            return elapsed / DateUtils.MINUTE_IN_MILLIS + " min";
        }
        if (elapsed < DateUtils.DAY_IN_MILLIS) {
            // Integer division truncates: 90 minutes gives "1 hr", and 36 hours falls through to
            // "1 day".
            return elapsed / DateUtils.HOUR_IN_MILLIS + " hr";
        }
        long days = elapsed / DateUtils.DAY_IN_MILLIS;
        return days + (days == 1 ? " day" : " days");
    }

    /** The clock time ("1:07 PM"), as notifications show it. */
    public static String formatTime(long time) {
        return TimeUtils.getNewsTime(time);
    }

    /** Date and time ("Dec 14, 2026, 9:01 AM") in the device's locale. */
    public static String formatDateTime(long time) {
        // Uses the MEDIUM date and SHORT time styles of the default locale, with a new formatter
        // on every call.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /** True when more than a day has passed since the given time. */
    public static boolean isExpired(long time) {
        // Exactly one day after the time is not yet expired; a future time gives a negative
        // difference and never expires.
        return System.currentTimeMillis() - time > EXPIRY_MILLIS;
    }
}
