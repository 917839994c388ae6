/*
 * Passes the end of an animator run on to whatever BangListener the owning SmallBangPlus holds at
 * that moment.
 */
package com.jalbemex.alive.libs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {
    final SmallBangPlus owner;

    AnimationEndListener(SmallBangPlus smallBang25) {
        super();
        owner = smallBang25;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Reads the owner's field when the animation ends, so nothing is called when no listener
        // was ever set.
        if (owner.listener != null) owner.listener.onAnimationEnd();
    }
}
