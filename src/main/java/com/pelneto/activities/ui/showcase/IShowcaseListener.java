package com.pelneto.activities.ui.showcase;

/**
 * Callbacks for the display and dismissal of each showcase view.
 */
public interface IShowcaseListener {

    /**
     * Fired when a new Showcase is displayed
     *
     * @param showcaseView The ShowcaseView that was just displayed
     */
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    /**
     * Fired when a ShowcaseView has dismissed
     *
     * @param showcaseView The ShowcaseView that was just dismissed
     */
    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
