/*
 * Removes AllRewardsFragment's progress bar from the layout once its alpha fade has finished.
 */
package com.jalbemex.alive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class AllRewardsHideListener extends AnimatorListenerAdapter {
    final AllRewardsFragment owner;

    AllRewardsHideListener(AllRewardsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // GONE stops the bar from taking space and keeps the fragment's visibility check from
        // fading it again.
        owner.progressBar.setVisibility(View.GONE);
    }
}
