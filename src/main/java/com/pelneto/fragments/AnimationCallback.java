/*
 * Listens to the refresh indicator's animation. At start, if the refresh asked for a reset, it
 * removes the ad cards and jumps the list to the top. At end, it hides the new-stories layout and,
 * 200 ms later, posts ShowViewRunnable to show the progress layout.
 */
package com.pelneto.fragments;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

class AnimationCallback implements Animation.AnimationListener {

    final AnimateRunnable anim;

    AnimationCallback(final AnimateRunnable animateRunnable) {
        this.anim = animateRunnable;

    }

    @Override public void onAnimationStart(final Animation animation) {
        if (anim.r.resetAds) {
            anim.r.fragment.removeAdCards();
            anim.r.fragment.recyclerView.scrollToPosition(0);
        }
    }

    @Override public void onAnimationEnd(final Animation animation) {
        anim.r.fragment.refreshNewStoriesLayout.setVisibility(View.GONE);
        new Handler().postDelayed(new ShowViewRunnable(this), 200);
    }

    @Override public void onAnimationRepeat(final Animation animation) {

    }

}
