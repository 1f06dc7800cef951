/*
 * Last step of the refresh indicator chain. Posted by AnimationCallback after the animation ends,
 * it makes the fragment's refreshProgressLayout visible.
 */
package com.pelneto.fragments;

import android.view.View;

class ShowViewRunnable implements Runnable {
    final AnimationCallback callback;

    ShowViewRunnable(final AnimationCallback animationCallback) {
        this.callback = animationCallback;
    }

    @Override public void run() {
        callback.anim.r.fragment.refreshProgressLayout.setVisibility(View.VISIBLE);
    }
}
