/*
 * Ends a feed refresh: it stops the swipe spinner and, if the fragment has a refresh indicator,
 * schedules AnimateRunnable after the fragment's slowLoadDelay.
 */
package com.pelneto.fragments;

import android.os.Handler;

class RefreshRunnable implements Runnable {
    final BaseFeedFragment fragment;
    final boolean resetAds;

    RefreshRunnable(final BaseFeedFragment fragment, boolean resetAds) {
        this.fragment = fragment;
        this.resetAds = resetAds;
    }

    @Override public void run() {
        fragment.swipeRefresh.setRefreshing(false);
        if (fragment.refreshIndicator != null) {
            new Handler().postDelayed(new AnimateRunnable(this), fragment.slowLoadDelay);
        }
    }
}
