/*
 * Time helpers: one turns a day count into an epoch timestamp, the other formats an epoch
 * timestamp as a 12-hour clock string in the device's default time zone.
 */
package com.pelneto.utils;

import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * The epoch millis of this moment daysAgo days ago, e.g. 3 gives this moment three days ago.
     */
    public static long getTimestamp(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        Log.d("times", cal.getTime().toString());
        return cal.getTimeInMillis();
    }

    public static String getNewsTime(long timestamp) {
        String am_pm = "";
        Calendar datetime = Calendar.getInstance(Locale.ENGLISH);
        datetime.setTimeInMillis(timestamp);
        if (datetime.get(Calendar.AM_PM) == Calendar.AM)
            am_pm = "AM";
        else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
            am_pm = "PM";
        int minutes = datetime.get(Calendar.MINUTE);
        String showMin = (minutes < 10) ? "0" + minutes : "" + minutes;
        // Calendar.HOUR runs 0 to 11, so 0 is shown as 12: 00:07 gives 12:07 AM and 13:05 gives
        // 1:05 PM; hours are not zero-padded.
        String hours = (datetime.get(Calendar.HOUR) == 0) ? "12" : ""
                + datetime.get(Calendar.HOUR);
        String news_time = hours + ":" + showMin + " " + am_pm;
        return news_time;
    }
}
