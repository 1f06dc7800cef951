/*
 * Declares the callbacks a story page raises for taps and for turning view PTR on and off.
 */
package com.pelneto.web.listeners;

public interface StoryActionsHandular {
    void onPageLoaded();
    void onJsLoaded(String data);
    /**
     * Receives the summary alongside the story data.
     */
    void onFullStoryTap(String data, String summary);
    void onSummaryIconTap(String story);
    void onSourceTap(String story);
    void onTagTap(String tagList);
    void onDeleteStoryTap(String data);
    void onSaveStoryTap(String data);
    void onShareTap(String data);
    void onEnableViewPTR(String data);
    void onDisableViewPTR(String data);
}
