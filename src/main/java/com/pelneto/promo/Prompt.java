/*
 * Base prompt that holds the per-type show count and last show time stored in AppPreferences, plus
 * the default rules for whether a prompt may appear again. Subclasses set promptType, call
 * loadState, override shouldShow, show and the timing methods, and call recordShown after showing.
 */
package com.pelneto.promo;

import android.app.Activity;
import android.content.Context;

import com.pelneto.util.AppPreferences;

import java.util.concurrent.TimeUnit;

public class Prompt {

    Context context;
    int promptType = 0;
    private AppPreferences preferences;

    int maxShows = 3;
    int shownCount = 0;
    long lastShownTime = 0;
    long baseInterval = TimeUnit.DAYS.toMillis(1);

    public Prompt(Context context) {
        this.context = context;
        this.preferences = AppPreferences.getInstance();
    }

    public boolean shouldShow() {
        if (shownCount == 0) {
            return true;
        }
        // A count of 0 to 3 can pass, so the default rules allow four shows before this returns
        // false.
        if (shownCount > maxShows) {
            return false;
        }
        if ((System.currentTimeMillis() - lastShownTime) < getRetryDelay()) {
            return false;
        }
        return true;
    }

    public long getDisplayTimeout() {
        return TimeUnit.SECONDS.toMillis(90);
    }

    public Context getContext() {
        return context;
    }

    public int getPromptType() {
        return promptType;
    }

    // delay doubles with every time the prompt has been shown
    public long getRetryDelay() {
        if (shownCount == 0) {
            return 0;
        }
        // With the one-day base, one show gives 20 hours, two shows give 44 hours and three shows
        // give 92 hours.
        return (int) Math.pow(2, shownCount - 1) * baseInterval - TimeUnit.HOURS.toMillis(4);
    }

    protected void loadState() {
        this.shownCount = preferences.getRetryCount(promptType);
        this.lastShownTime = preferences.getLastFetch(promptType);
    }

    /**
     * Only shownCount is updated in memory; lastShownTime is refreshed from preferences by
     * loadState.
     */
    protected void recordShown() {
        this.shownCount = this.shownCount + 1;
        preferences.setRetryCount(promptType,
                shownCount);
        preferences.setLastFetch(promptType, System.currentTimeMillis());
    }

    public void show(Activity activity) {

    }

}
