/*
 * Schedules the app's alarms and handles them when they fire. There are three daily alarms at
 * 08:00, 14:00 and 20:00 carrying "type" 1, 2 and 3, plus an engagement alarm carrying "type" 4
 * that repeats while registration is not done. Every alarm broadcasts back to this receiver.
 * onReceive then cancels the engagement alarm, enqueues RegistrationIntentService work, or passes
 * the type to NotificationSchedulingService. Each public method and onReceive sets alarmManager
 * before it is used, so the private schedule methods must only be reached through them.
 */
package com.pelneto.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.JobIntentService;

import com.pelneto.Application;
import com.pelneto.notifications.gcm.RegistrationIntentService;
import com.pelneto.util.AppPreferences;

import java.util.Calendar;

public class NotificationAlarmReceiver extends BroadcastReceiver {

    /**
     * Set from the passed context at the start of every public entry point and in onReceive; the
     * private schedule methods read it without a null check.
     */
    private AlarmManager alarmManager;

    /**
     * These PendingIntents are held only by this instance. A receiver instance created for
     * onReceive starts with them null, so refreshEngagementAlarm can cancel engagementIntent only
     * on the instance that scheduled it.
     */
    private PendingIntent morningIntent;
    private PendingIntent afternoonIntent;
    private PendingIntent eveningIntent;
    private PendingIntent engagementIntent;

    private void scheduleAfternoonAlarm(Context context) {
        Intent intentAlarm = new Intent(context, NotificationAlarmReceiver.class);
        intentAlarm.putExtra("type", 2);
        // Request code 2 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call.
        // setInexactRepeating therefore replaces the earlier afternoon alarm instead of adding a
        // second one.
        afternoonIntent = PendingIntent.getBroadcast(context, 2,
                intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar expectedTime = Calendar.getInstance();
        expectedTime.setTimeInMillis(System.currentTimeMillis());
        // Only the hour is changed, so minutes and seconds stay at their current values. If 14:00
        // has already passed today the start time is moved to the same hour tomorrow.
        expectedTime.set(Calendar.HOUR_OF_DAY, 14);
        if (expectedTime.getTimeInMillis() < System.currentTimeMillis()) {
            expectedTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        // With an inexact repeating alarm the system may batch deliveries, so the broadcast can
        // arrive after 14:00; RTC_WAKEUP wakes the device for it.
        alarmManager.setInexactRepeating(android.app.AlarmManager.RTC_WAKEUP, expectedTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, afternoonIntent);
        ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        // Enables NotificationBootReceiver in the package manager; DONT_KILL_APP keeps the running
        // process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Same steps as the afternoon alarm, at 08:00 with type 1 and request code 1. For example,
     * called at 09:30 the hour is set to 8, giving 08:30 today; that is before now, so the first
     * alarm is 08:30 tomorrow.
     */
    private void scheduleMorningAlarm(Context context) {
        Intent intentAlarm = new Intent(context, NotificationAlarmReceiver.class);
        intentAlarm.putExtra("type", 1);
        morningIntent = PendingIntent.getBroadcast(context, 1,
                intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar expectedTime = Calendar.getInstance();
        expectedTime.setTimeInMillis(System.currentTimeMillis());
        expectedTime.set(Calendar.HOUR_OF_DAY, 8);
        if (expectedTime.getTimeInMillis() < System.currentTimeMillis()) {
            expectedTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setInexactRepeating(android.app.AlarmManager.RTC_WAKEUP, expectedTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, morningIntent);
        ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Same steps at 20:00 with type 3 and request code 3. Type 3 is the value
     * NotificationSchedulingService treats with the 6-hour gap and the digest fallback.
     */
    private void scheduleEveningAlarm(Context context) {
        Intent intentAlarm = new Intent(context, NotificationAlarmReceiver.class);
        intentAlarm.putExtra("type", 3);
        eveningIntent = PendingIntent.getBroadcast(context, 3,
                intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar expectedTime = Calendar.getInstance();
        expectedTime.setTimeInMillis(System.currentTimeMillis());
        expectedTime.set(Calendar.HOUR_OF_DAY, 20);
        if (expectedTime.getTimeInMillis() < System.currentTimeMillis()) {
            expectedTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setInexactRepeating(android.app.AlarmManager.RTC_WAKEUP, expectedTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, eveningIntent);
        ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    // Repeats every 10 seconds until registration is done
    private void scheduleEngagementAlarm(Context context) {
        Intent intentAlarm = new Intent(context, NotificationAlarmReceiver.class);
        intentAlarm.putExtra("type", 4);
        Calendar expectedTime = Calendar.getInstance();
        // First trigger is ten seconds from now. The interval is 3,600,000 × 3 / 1080 = 10,000 ms.
        expectedTime.add(Calendar.SECOND, 10);
        // Request code 15, not the type value. onReceive rebuilds a PendingIntent with this same
        // code and component so that it matches this one when cancelling.
        engagementIntent = PendingIntent.getBroadcast(context, 15,
                intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake the device, so while it sleeps the alarm waits until the device is
        // next awake.
        alarmManager.setInexactRepeating(android.app.AlarmManager.RTC, expectedTime.getTimeInMillis(),
                AlarmManager.INTERVAL_HOUR * 3 / 1080, engagementIntent);
    }

    /**
     * The engagement alarm is refreshed before the three daily alarms are (re)set.
     */
    public void scheduleAll(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        refreshEngagementAlarm(context);
        scheduleDailyAlarms(context);
    }

    public void refreshEngagementAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Once registration is done, only a PendingIntent held by this instance is cancelled.
        // Otherwise the alarm is scheduled again, and because the request code is the same, it
        // replaces the existing one.
        if (AppPreferences.getInstance().isRegistrationDone()) {
            if (engagementIntent != null) {
                engagementIntent.cancel();
            }
        } else {
            scheduleEngagementAlarm(context.getApplicationContext());
        }
    }

    public void scheduleDailyAlarms(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        scheduleMorningAlarm(context.getApplicationContext());
        scheduleAfternoonAlarm(context.getApplicationContext());
        scheduleEveningAlarm(context.getApplicationContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Initialised before AppPreferences is read below.
        Application.init(context);
        // A missing "type" extra defaults to 1 and is handled like the morning alarm.
        int type = intent.getIntExtra("type", 1);
        if (type == 4) {
            if (AppPreferences.getInstance().isRegistrationDone()) {
                Intent intentAlarm = new Intent(context, NotificationAlarmReceiver.class);
                intentAlarm.putExtra("type", 4);
                // Intent matching ignores extras, so an Intent for this component with request
                // code 15 matches the scheduled engagement alarm, and alarmManager.cancel removes
                // it.
                engagementIntent = PendingIntent.getBroadcast(context, 15,
                        intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(engagementIntent);
            } else {
                Intent jobIntent = new Intent(context, RegistrationIntentService.class);
                // Job id 10002 keeps this work apart from NotificationSchedulingService.JOB_ID,
                // which is 10001.
                JobIntentService.enqueueWork(context, RegistrationIntentService.class, 10002, jobIntent);
            }
        } else {
            // Every type other than 4 is forwarded unchanged as the "type" extra.
            Intent schedulerIntent = new Intent(context, NotificationSchedulingService.class);
            schedulerIntent.putExtra("type", type);
            JobIntentService.enqueueWork(context, NotificationSchedulingService.class,
                    NotificationSchedulingService.JOB_ID, schedulerIntent);
        }
    }
}
