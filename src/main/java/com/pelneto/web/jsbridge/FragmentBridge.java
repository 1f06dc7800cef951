/*
 * Exposes a fixed set of navigation calls to a web page and forwards each one, with its arguments
 * unchanged, to the PageListener given at construction. No call checks or changes its arguments,
 * and the bridge keeps no state apart from that listener.
 */
package com.pelneto.web.jsbridge;

import android.webkit.JavascriptInterface;

/**
 * Page bridge of a web page shown in a fragment (WebPageFragment): the page's links to the app's
 * screens (home, topic, source, story, web page, store) are handed to the fragment.
 */
public class FragmentBridge {

    /**
     * Package-private, not final, and never null-checked, so it must be set before the page calls
     * in. The annotated methods run on WebView's background thread, not the main thread, so
     * implementations must move any screen changes to the UI thread.
     */
    PageListener listener;

    public FragmentBridge(PageListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void checkForUpdates() {
        listener.checkForUpdates();
    }

    @JavascriptInterface
    public void openExternalWeb(String url) {
        listener.openExternalWeb(url);
    }

    @JavascriptInterface
    public void openGooglePlayStore() {
        listener.openGooglePlayStore();
    }

    @JavascriptInterface
    public void startAddInterestsActivity(int whichTab) {
        listener.startAddInterestsActivity(whichTab);
    }

    @JavascriptInterface
    public void startDetailStoryActivity(String hID, int index) {
        listener.startDetailStoryActivity(hID, index);
    }

    @JavascriptInterface
    public void startHomeActivity(int whichIndex) {
        listener.startHomeActivity(whichIndex);
    }

    @JavascriptInterface
    public void startSourceActivity(String keyword) {
        listener.startSourceActivity(keyword);
    }

    @JavascriptInterface
    public void startTopicActivity(String keyword, int index) {
        listener.startTopicActivity(keyword, index);
    }

    @JavascriptInterface
    public void startWebActivity(String url, String source, String preFetch) {
        listener.startWebActivity(url, source, preFetch);
    }
}
