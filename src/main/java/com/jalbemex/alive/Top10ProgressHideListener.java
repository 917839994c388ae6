package com.jalbemex.alive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the top-10 details bar once its fade-out ends so it stops taking layout space.
 */
class Top10ProgressHideListener extends AnimatorListenerAdapter {
    final Top10DetailsAdapter owner;

    Top10ProgressHideListener(Top10DetailsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.fragment.progressBar.setVisibility(View.GONE);
    }
}
