/*
 * Keeps one process-wide manager that builds four popups from a context and picks at most one of
 * them to show. initPopups fixes their priority order, and getActivePopup returns the first one
 * whose shouldShow is true until incrementShownCount has been called. The enabled flag and the
 * fixed dismiss delay are only stored or returned here; popup selection does not read them. A
 * nested bottom sheet behavior leaves touch events to its parent.
 */
package com.pelneto.popup;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FeaturePopupManager {

    private static FeaturePopupManager sInstance;

    private Context context;
    private boolean enabled;

    List<PopupItem> popups = new ArrayList<>();

    /**
     * Callers must call incrementShownCount after showing a popup, because any count of 1 or more
     * makes getActivePopup return null.
     */
    int shownCount = 0;

    private FeaturePopupManager(Context context) {
        this.context = context;
        initPopups();
    }

    /**
     * Only the context from the first call is kept, and contexts passed on later calls are
     * ignored.
     */
    public synchronized static FeaturePopupManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FeaturePopupManager.class) {
                sInstance = new FeaturePopupManager(context);
            }
        }
        return sInstance;
    }

    public void incrementShownCount() {
        shownCount++;
    }

    FeedbackPopup feedbackPopup;
    ShareBanner shareBanner;
    PromoPopup promoPopup;
    UpdatePopup updatePopup;

    private void initPopups() {
        feedbackPopup = new FeedbackPopup(context);
        shareBanner = new ShareBanner(context);
        promoPopup = new PromoPopup(context);
        updatePopup = new UpdatePopup(context);
        // The add order sets priority: feedback, then update, then share, then promo. For example,
        // update is chosen only when feedback declines.
        popups.add(feedbackPopup);
        popups.add(updatePopup);
        popups.add(shareBanner);
        popups.add(promoPopup);
    }

    // Returns the first popup that is ready to show, or null once one has already been shown.
    public PopupItem getActivePopup() {
        if(shownCount >= 1)
            return null;
        PopupItem activePopup = null;
        for (PopupItem popup : popups) {
            if (popup.shouldShow()) {
                activePopup = popup;
                break;
            }
        }
        return activePopup;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getDismissDelayMillis() {
        // Ten seconds, which is 10000 milliseconds.
        return TimeUnit.SECONDS.toMillis(10);
    }



    public class CustomBottomSheetBehaviour<V extends View> extends BottomSheetBehavior {
        // Never handles the touch event.
        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
            return false;
        }
    }
}
