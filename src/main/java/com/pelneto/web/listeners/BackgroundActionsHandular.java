package com.pelneto.web.listeners;

/**
 * Callbacks for a background page; implementations receive the downloaded file together with its
 * image type.
 */
public interface BackgroundActionsHandular {
    void onPageLoaded();
    void onImageDownloaded(String imageType, String file);
}
