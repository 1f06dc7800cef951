/*
 * Declares callback types for the start and end of a showcase animation.
 */
package com.pelneto.activities.ui.showcase;

public interface IAnimationFactory {

    interface AnimationStartListener {
        void onAnimationStart();
    }

    interface AnimationEndListener {
        void onAnimationEnd();
    }
}
