package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * On a single tap, opens the top-10 details of the tapped category.
 */
class Top10TouchListener implements RecyclerView.OnItemTouchListener {
    private final Top10Fragment fragment;
    private final GestureDetector gestureDetector;

    Top10TouchListener(Top10Fragment fragment) {
        this.fragment = fragment;
        gestureDetector = new GestureDetector(fragment.getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The category is the row position, in the order of Top10Fragment's arrays.
            fragment.store.category = recyclerView.getChildAdapterPosition(child);
            fragment.activity.showFragment(fragment.store);
        }
        // Returns false so the list still scrolls.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
