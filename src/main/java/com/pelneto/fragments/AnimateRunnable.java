/*
 * Runs the ExpandCollapseAnimation on the fragment's refresh indicator, with an AnimationCallback
 * as its listener. RefreshRunnable schedules it after the slow-load delay, and the callback reads
 * the fragment back through this object.
 */
package com.pelneto.fragments;

import android.view.animation.Animation;

import com.pelneto.activities.ui.ExpandCollapseAnimation;

class AnimateRunnable implements Runnable {
    final RefreshRunnable r;

    AnimateRunnable(final RefreshRunnable refreshRunnable) {
        this.r = refreshRunnable;
    }

    @Override public void run() {
        Animation animation =
              new ExpandCollapseAnimation(r.fragment.refreshIndicator, 300, 1, r.fragment.activity);
        animation.setAnimationListener(new AnimationCallback(this));
        r.fragment.refreshIndicator.startAnimation(animation);
    }
}
