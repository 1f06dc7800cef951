/*
 * Callback that TrendsUpdater invokes, on its background thread, after refreshing trends.
 */
package com.pelneto.downloader.listeners;

public interface TrendsListener {
    void onTrendsUpdated();
}
