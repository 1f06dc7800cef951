/*
 * Each on-callback forwards by default to a show or done method. Progress goes to showProgress,
 * failure to showResult, success to onActionDone and refresh to onProfileLoaded. All of these end
 * in no-ops, so a screen overrides only what it shows.
 */
package com.pelneto.tasks;

/**
 * Progress and outcome of a long account or settings action, shown by the screen that started it.
 */
public interface ProgressCallback
{
    default void onProgress(String message) { showProgress(message); }
    default void onFailure(String message) { showResult(message); }
    default void onSuccess() { onActionDone(); }
    default void onRefresh() { onProfileLoaded(); }
    default void showProgress(String message) { }
    default void showResult(String message) { }
    default void onActionDone() { }
    default void onProfileLoaded() { }
}
