/*
 * Logs a review-flow-failed event when the launched review flow fails; the exception itself is not
 * recorded.
 */
package com.pelneto.promo;

import com.google.android.play.core.tasks.OnFailureListener;

import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;

class ReviewFailureListener implements OnFailureListener {

    ReviewFailureListener(InAppReviewPrompt parent) {

    }

    @Override
    public void onFailure(Exception e) {
        Analytics.getInstance().track(AnalyticsEvents.buildSimpleSystemEventParams(AnalyticsEvents.REVIEW_FLOW_FAILED));
    }
}
