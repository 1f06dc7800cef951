/*
 * Callback with no arguments, invoked to signal that stories were saved.
 */
package com.pelneto.downloader.listeners;

public interface OnStoriesSavedListener {
    void onStoriesSaved();
}
