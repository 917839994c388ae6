package com.jalbemex.alive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the progressBar of the FragQuotes adapter's fragment once an animation ends.
 */
class HideOnEndListener extends AnimatorListenerAdapter {

  final QuotesFirebaseRecyclerAdapter owner;

  HideOnEndListener(
      QuotesFirebaseRecyclerAdapter adapterQuotes) {
    owner = adapterQuotes;
  }

  @Override
  public void onAnimationEnd(Animator animation) {

    super.onAnimationEnd(animation);
    View loading = owner.fragment.progressBar;

    // Runs whenever onAnimationEnd is called, including after a cancel.
    loading.setVisibility(View.GONE);
  }
}
