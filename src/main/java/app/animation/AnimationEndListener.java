/*
 * Animation listener that calls the fragment's finishTransition when an animation ends, but only
 * if it was built with runOnEnd true. Start and repeat events do nothing.
 */
package app.animation;

import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
    /**
     * AnimatedFragment passes its enter flag here, so only entering animations finish the
     * transition.
     */
    public final boolean runOnEnd;
    public final AnimatedFragment fragment;

    public AnimationEndListener(boolean runOnEnd, AnimatedFragment animatedFragment) {
        this.runOnEnd = runOnEnd;
        this.fragment = animatedFragment;
    }

    public final void onAnimationEnd(Animation animation) {
        if (this.runOnEnd) {
            this.fragment.finishTransition();
        }
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
