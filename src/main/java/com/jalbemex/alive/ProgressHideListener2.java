package com.jalbemex.alive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the top-10 details bar once its fade-out ends so it stops taking layout space.
 */
class ProgressHideListener2 extends AnimatorListenerAdapter {
    final FragTop10Details$5 owner;

    ProgressHideListener2(FragTop10Details$5 owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.fragment.progressBar.setVisibility(View.GONE);
    }
}
