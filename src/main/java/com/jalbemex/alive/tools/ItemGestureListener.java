package com.jalbemex.alive.tools;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {
    final RecyclerView recyclerView;
    final RecyclerItemClickListener outer;

    ItemGestureListener(RecyclerItemClickListener outer, RecyclerView view) {
        this.outer = outer;
        recyclerView = view;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Returning true makes the detector report the tap to onInterceptTouchEvent. With false,
        // no item click would ever fire.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Runs from the detector's long-press timer, not from onInterceptTouchEvent. It reports
        // the row but does not consume the touch.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && outer.listener != null) {
            outer.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
        }
    }
}
