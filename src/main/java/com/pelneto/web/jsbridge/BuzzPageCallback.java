/*
 * Lets the page bridge and the story screen ask a page to load again, refresh after a pull, or
 * load a page by url and key.
 */
package com.pelneto.web.jsbridge;

/**
 * A page of the story screen (web page, buzz or related list) that the page bridge and the screen
 * can ask to load again.
 */
public interface BuzzPageCallback
{
    /** The page asked the app to load it again (jsToApp "reload"). */
    void onReload();

    void onPullToRefresh();

    void loadStaticPage(String url, String key);
}
