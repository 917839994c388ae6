/*
 * Reports every single tap-up as handled, which makes the gesture detector's onTouchEvent return
 * true for taps.
 */
package com.jalbemex.alive;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final AvatarTouchListener owner;

    TapGestureListener(AvatarTouchListener owner) { this.owner = owner; }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
