/*
 * Animation listener that, once the fragment's progress-bar fade-out ends, sets the bar to GONE so
 * it stops taking space in the layout.
 */
package com.jalbemex.alive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ProgressHideListener extends AnimatorListenerAdapter {
    final SupportPhotoFragment owner;

    ProgressHideListener(SupportPhotoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.progressBar.setVisibility(View.GONE);
    }
}
