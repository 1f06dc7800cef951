/*
 * Boot receiver that initialises the application and then has NotificationAlarmReceiver schedule
 * all the alarms again.
 */
package com.pelneto.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelneto.Application;

/**
 * Sets the notification alarms again after the device restarts, because AlarmManager drops them
 * on reboot. NotificationAlarmReceiver enables this receiver when it schedules the daily alarms.
 */
public class NotificationBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Init comes first because the process may have been started just for this broadcast.
        Application.init(context);
        new NotificationAlarmReceiver().scheduleAll(context);
    }
}
