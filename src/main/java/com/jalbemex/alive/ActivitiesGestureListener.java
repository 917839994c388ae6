/*
 * Reports a completed single tap as handled, so the owning gesture detector returns true for taps
 * and the touch listener can tell them apart.
 */
package com.jalbemex.alive;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ActivitiesGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private final ActivitiesTouchListener touchListener;

    ActivitiesGestureListener(ActivitiesTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return true;
    }

}
