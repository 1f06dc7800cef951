/*
 * Logs a review-flow-successful event when the launched review flow succeeds; its Void result
 * carries nothing to report.
 */
package com.pelneto.promo;

import com.google.android.play.core.tasks.OnSuccessListener;

import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;

class ReviewSuccessListener implements OnSuccessListener<Void> {

    ReviewSuccessListener(InAppReviewPrompt parent) {

    }

    @Override
    public void onSuccess(Void aVoid) {
        Analytics.getInstance().track(AnalyticsEvents.buildSimpleSystemEventParams(AnalyticsEvents.REVIEW_FLOW_SUCCESSFUL));
    }
}
