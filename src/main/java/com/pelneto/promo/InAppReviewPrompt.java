/*
 * Decides when to ask for a store review and runs the review flow through the Play Core
 * ReviewManager. shouldShow and show share one timestamp in AppPreferences. The first check only
 * sets the timestamp, and each show sets it again, so the prompt becomes eligible again three days
 * later if the isRpupc flag holds. The three listener classes attached to the launched flow report
 * its outcome.
 */
package com.pelneto.promo;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.util.AppPreferences;

import java.util.concurrent.TimeUnit;

public class InAppReviewPrompt extends Prompt {

    Activity reviewActivity;

    public InAppReviewPrompt(Context context) {
        super(context);
        this.promptType = 5;
    }

    @Override
    public boolean shouldShow() {
        // With no stored value (0), the first call records the current time and returns false.
        // Later calls return true once more than three days have passed and isRpupc() is true:
        // with the time stamped at t, the result is false at t plus 2 days and true just after t
        // plus 3 days.
        long timeStamp = AppPreferences.getInstance().getLong("InAppReview");
        if(timeStamp==0){
            AppPreferences.getInstance().putLong("InAppReview",System.currentTimeMillis());
            return false;
        }else if ((System.currentTimeMillis() - timeStamp) > TimeUnit.DAYS.toMillis(3) && AppPreferences.getInstance().isRpupc()) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public long getDisplayTimeout() {
        // Read as an int preference and widened to long. It overrides the 90 second default from
        // Prompt.
        long time = AppPreferences.getInstance().getInt(("showratecardtime"));
        return time;
    }


    @Override
    public void show(Activity activity) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.reviewActivity = activity;
        // The time is stamped again before the request starts, so the three-day wait restarts even
        // if the review flow later fails.
        AppPreferences.getInstance().putLong("InAppReview", System.currentTimeMillis());

        Analytics.getInstance().track(AnalyticsEvents.buildSimpleSystemEventParams(AnalyticsEvents.REVIEW_POPUP_INITIATED));
        ReviewManager reviewManager = ReviewManagerFactory.create(reviewActivity);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Analytics.getInstance().track(AnalyticsEvents.buildSimpleSystemEventParams(AnalyticsEvents.REVIEW_POPUP_SUCCESSFUL));
                Task<Void> flow = reviewManager.launchReviewFlow(reviewActivity, reviewInfo);
                flow.addOnCompleteListener(new ReviewCompleteListener(InAppReviewPrompt.this));
                // Inside the lambda, this still means the enclosing prompt, the same object passed
                // as InAppReviewPrompt.this above.
                flow.addOnFailureListener(new ReviewFailureListener(this));
                flow.addOnSuccessListener(new ReviewSuccessListener(this));
            } else {
                // There was some problem, continue regardless of the result.
                Analytics.getInstance().track(AnalyticsEvents.buildSimpleSystemEventParams(AnalyticsEvents.REVIEW_POPUP_ERROR));
            }
        });
    }




}
