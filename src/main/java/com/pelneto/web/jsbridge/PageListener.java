/*
 * Declares the navigation requests a web page's bridge can pass on, each carrying the page's raw
 * arguments, such as a url, keyword, id or index.
 */
package com.pelneto.web.jsbridge;

/**
 * Page events of a web page handed to its fragment: the screens the page asks the app to open.
 */
public interface PageListener
{
    void checkForUpdates();

    void openExternalWeb(String url);

    void openGooglePlayStore();

    void startAddInterestsActivity(int whichTab);

    void startDetailStoryActivity(String hID, int index);

    void startHomeActivity(int whichIndex);

    void startSourceActivity(String keyword);

    void startTopicActivity(String keyword, int index);

    void startWebActivity(String url, String source, String preFetch);
}
