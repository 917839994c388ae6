package com.jalbemex.alive;

import android.view.GestureDetector;
import android.view.MotionEvent;

/*
Detect single taps and ignore long clicks and double taps.
 */
class ChatTapListener extends GestureDetector.SimpleOnGestureListener {
  final ChatListTouchListener touchListener;

  ChatTapListener(ChatListTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  /**
   * Returning true makes the detector's onTouchEvent report true for a single tap, which opens the
   * tapped chat.
   */
  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return true;
  }
}
