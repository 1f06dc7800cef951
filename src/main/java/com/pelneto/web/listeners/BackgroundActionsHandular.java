package com.pelneto.web.listeners;

/**
 * Callbacks for a background page; implementations receive the download's request id together with
 * the page's data for it.
 */
public interface BackgroundActionsHandular {
    void onPageLoaded();
    void onImageDownloaded(String id, String data);
}
