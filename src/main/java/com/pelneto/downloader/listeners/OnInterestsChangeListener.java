/*
 * Callback with no arguments, invoked to signal that interests changed.
 */
package com.pelneto.downloader.listeners;

public interface OnInterestsChangeListener {
    void onInterestsChanged();
}
