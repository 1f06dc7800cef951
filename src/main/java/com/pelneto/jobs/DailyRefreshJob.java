/*
 * Runs once a day, in a window from one to six hours after midnight, to initialise the app, send
 * queued analytics and re-schedule the notification pull job. scheduleDaily registers it, and
 * onRunDailyJob always reports success.
 */
package com.pelneto.jobs;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.pelneto.Application;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;

import java.util.concurrent.TimeUnit;

public class DailyRefreshJob extends DailyJob {
    public static void scheduleDaily() {
        // setUpdateCurrent replaces an existing job with this tag, so repeated calls keep a single
        // schedule.
        DailyJob.schedule(new JobRequest.Builder("VZDailyJob")
                        .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                        .setUpdateCurrent(true),
                TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(6));
    }

    @Override
    protected DailyJobResult onRunDailyJob(Job.Params params) {
        Application.init(getContext());
        Analytics.getInstance().logEvent(AnalyticsEvents.buildJobParams("VZDailyJob"));
        Analytics.getInstance().dispatch();
        // scheduleDefault also updates the current request, so the pull job's period is set again
        // every day.
        PullNotificationJob.scheduleDefault();
        return DailyJobResult.SUCCESS;
    }
}
