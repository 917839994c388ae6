/*
 * Accepts single tap-ups, so the badge gesture detector reports true for taps and the touch
 * listener reacts to those.
 */
package com.jalbemex.alive;

import android.view.GestureDetector;
import android.view.MotionEvent;

class BadgesGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private final BadgesTouchListener touchListener;

    BadgesGestureListener(BadgesTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return true;
    }

}
