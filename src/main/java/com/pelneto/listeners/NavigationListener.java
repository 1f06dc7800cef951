/*
 * Page loading callbacks as empty defaults; onLoadProgress forwards to onProgressChanged, so a
 * fragment that overrides the latter sees progress from either call.
 */
package com.pelneto.listeners;

import android.webkit.WebView;

/**
 * The loading of a web page (PelnetoWeb) reported to the fragment that shows it.
 */
public interface NavigationListener
{
    default void onPageLoaded() { }
    default void onLoadProgress(WebView view, int progress) { onProgressChanged(view, progress); }
    default void onProgressChanged(WebView view, int progress) { }
    default void onRetry() { }
    default void onReload() { }
    default void onPullToRefresh() { }
    default void loadStaticPage(String url, String name) { }
}
