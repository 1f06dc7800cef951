/*
 * Stateless helpers over ViewPropertyAnimator, each running for DURATION milliseconds. reveal and
 * conceal take start and end offsets, so a caller can mirror one with the other on the same view.
 */
package com.pelneto.util;

import android.view.View;

/**
 * The small animations of the floating action buttons: the main button turns, the buttons of its
 * menu slide and fade in and out.
 */
public class AnimationUtils2 {

    private static final long DURATION = 200;

    /** Turns the view by 45 degrees (open) or back to 0. */
    public static void rotate(View view, boolean open) {
        // Rotation is absolute, so repeated opens stay at 45 degrees instead of adding up.
        view.animate().rotation(open ? 45f : 0f).setDuration(DURATION).start();
    }

    /** Shows the view, sliding it from the offset (fromX, fromY) to (toX, toY) while it fades in. */
    public static void reveal(View view, float fromX, float fromY, float toX, float toY) {
        // Cancelling first stops a running conceal, whose end action would otherwise hide the view
        // right after it is shown again.
        view.animate().cancel();
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);
        // Alpha is set to 0 before the view turns visible, so it does not appear at full opacity
        // for a frame.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().translationX(toX).translationY(toY).alpha(1f).setDuration(DURATION).start();
    }

    /** Slides the view from (fromX, fromY) to (toX, toY) while it fades out, then hides it. */
    public static void conceal(final View view, float fromX, float fromY, float toX, float toY) {
        view.animate().cancel();
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);
        view.animate().translationX(toX).translationY(toY).alpha(0f).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE keeps the view in layout; its alpha stays 0 until the next
                        // reveal sets it.
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    /** Hides the view at once; it keeps its size, so reveal can use it. */
    public static void hideInitially(View view) {
        view.setVisibility(View.INVISIBLE);
    }
}
