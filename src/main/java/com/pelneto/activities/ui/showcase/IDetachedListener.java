/*
 * Callback receiving the detached showcase view and whether it was dismissed.
 */
package com.pelneto.activities.ui.showcase;

public interface IDetachedListener {
    void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean wasDismissed);
}
