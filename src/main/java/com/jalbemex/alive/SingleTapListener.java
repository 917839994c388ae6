/*
 * Gesture callback for PlayTouchListener that returns true on single tap up, so its detector
 * reports a completed tap and nothing else.
 */
package com.jalbemex.alive;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

  final PlayTouchListener owner;

  SingleTapListener(PlayTouchListener touchListener) {
    owner = touchListener;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return true;
  }
}
