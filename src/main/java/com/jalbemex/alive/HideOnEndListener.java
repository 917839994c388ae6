package com.jalbemex.alive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the loadingView of the FragQuotes adapter's fragment once an animation ends.
 */
class HideOnEndListener extends AnimatorListenerAdapter {

  final FragQuotes.QuotesFirebaseRecyclerAdapter owner;

  HideOnEndListener(
      FragQuotes.QuotesFirebaseRecyclerAdapter adapterQuotes) {
    owner = adapterQuotes;
  }

  @Override
  public void onAnimationEnd(Animator animation) {

    super.onAnimationEnd(animation);
    View loading = owner.fragment.loadingView;

    // Runs whenever onAnimationEnd is called, including after a cancel.
    loading.setVisibility(View.GONE);
  }
}
