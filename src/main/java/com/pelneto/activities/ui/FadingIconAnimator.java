/*
 * Plays a bounce animation on an icon view, and its shared listener can chain fade-in and bounce
 * animations one after another. Each animation built by fadeInAnimation or bounceAnimation records
 * in fadeIn which kind it is, so onAnimationEnd picks the other kind next; no follow-up starts
 * while cycles is 0. When filled is set, the start of every animation swaps the view to the filled
 * icon and clears its colour filter.
 */
package com.pelneto.activities.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelneto.R;

public class FadingIconAnimator {

    /**
     * True when the most recently built animation is the fade-in, false after a bounce was built.
     */
    boolean fadeIn = false;
    boolean filled = false;
    View target;
    int cycles = 0;
    Context context;
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation a) {
            // The cast requires the target to be an ImageView whenever filled is set.
            if (getFilled()) {
                ((ImageView) target).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.whatsapp_icon_fill));
                ((ImageView) target).setColorFilter(null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation a) {

        }

        @Override
        public void onAnimationEnd(Animation a) {
            if (cycles == 0)
                return;
            // Alternates the two animations: a fade-in is followed by a bounce and a bounce by a
            // fade-in.
            if (fadeIn)
                target.startAnimation(bounceAnimation());
            else
                target.startAnimation(fadeInAnimation());
            cycles++;
        }
    };

    public FadingIconAnimator(Context context, View view) {

        target = view;

        this.context = context;
        cycles = 0;
    }

    private Animation fadeInAnimation() {
        fadeIn = true;
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        animation.setDuration(800);
        // The fade-in keeps its end state after it finishes, while the bounce does not.
        animation.setFillAfter(true);
        animation.setAnimationListener(animationListener);
        return animation;
    }

    private Animation bounceAnimation() {
        fadeIn = false;
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce);
        animation.setDuration(800);
        animation.setFillAfter(false);
        animation.setAnimationListener(animationListener);
        return animation;

    }

    public boolean getFilled() {
        return filled;
    }

    /**
     * Playback always begins with a bounce.
     */
    public void start() {
        target.startAnimation(bounceAnimation());
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

}
