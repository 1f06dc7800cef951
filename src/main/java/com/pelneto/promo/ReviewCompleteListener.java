/*
 * Logs a review-flow-completed event whenever the launched review flow finishes, whether it
 * succeeded or failed.
 */
package com.pelneto.promo;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;

class ReviewCompleteListener implements OnCompleteListener<Void> {

    ReviewCompleteListener(InAppReviewPrompt parent) {

    }

    @Override
    public void onComplete(Task<Void> task) {
        Analytics.getInstance().track(AnalyticsEvents.buildSimpleSystemEventParams(AnalyticsEvents.REVIEW_FLOW_COMPLETED));

    }
}
