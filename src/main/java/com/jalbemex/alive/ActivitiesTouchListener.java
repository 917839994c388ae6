/*
 * Turns a single tap on an activity row into navigation to the account screen, passing the tapped
 * adapter position as "cur_item"; the gesture detector decides what counts as a tap.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ActivitiesTouchListener implements RecyclerView.OnItemTouchListener
{
    private final ActivitiesFragment fragment;
    private final GestureDetector gestureDetector;

    ActivitiesTouchListener(ActivitiesFragment fragment)
    {
        this.fragment = fragment;
        gestureDetector = new GestureDetector(fragment.getActivity(), new ActivitiesGestureListener(this));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector returns true only when ActivitiesGestureListener accepts a single tap-up,
        // so drags and scrolls fall through.
        if (child != null && fragment.list != null && gestureDetector.onTouchEvent(e))
        {
            int position = recyclerView.getChildAdapterPosition(child);
            Bundle args = new Bundle();
            args.putInt("cur_item", position);
            fragment.activity.screens.getAccount().setArguments(args);
            fragment.activity.showFragment(fragment.activity.screens.getAccount());
        }

        // Returning false leaves every event, the tap included, to the RecyclerView, so scrolling
        // keeps working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }
}
