/*
 * Sets RewardsFragment's empty-list message to GONE once its fade-out ends, so the hidden message
 * no longer takes layout space.
 */
package com.jalbemex.alive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RewardsHideListener extends AnimatorListenerAdapter {
    final RewardsFragment owner;
    RewardsHideListener(RewardsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.emptyView.setVisibility(View.GONE);
    }
}
