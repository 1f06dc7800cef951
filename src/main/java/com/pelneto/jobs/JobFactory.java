/*
 * Maps the two job tags to new job instances, returning null for any other tag. scheduleJobs
 * registers the daily job and, when none exists, the pull job.
 */
package com.pelneto.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.Set;

public class JobFactory implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "VZDailyJob":
                return new DailyRefreshJob();
            case "PullNotificationJob":
                return new PullNotificationJob();
            default:
                return null;
        }
    }

    public static void scheduleJobs(){
        try{
            DailyRefreshJob.scheduleDaily();
            // The daily job is always rescheduled. The pull job is scheduled only when none is
            // registered, so its existing period is left alone.
            Set<JobRequest> requestSet=JobManager.instance().getAllJobRequestsForTag("PullNotificationJob");
            if(requestSet.isEmpty()){
                PullNotificationJob.scheduleDefault();
            }
        }catch(Exception ex){
            // Any failure, such as a JobManager that has not been created yet, is printed and
            // ignored.
            ex.printStackTrace();
        }
    }
}
