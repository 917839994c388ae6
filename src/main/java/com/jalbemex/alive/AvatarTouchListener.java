/*
 * Turns a tap on a grid cell into an avatar choice, using a gesture detector whose listener
 * reports single taps.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class AvatarTouchListener implements RecyclerView.OnItemTouchListener {

    final GestureDetector gestureDetector;
    final AvatarDialog dialog;

    AvatarTouchListener(AvatarDialog dialog) {
        this.dialog = dialog;
        gestureDetector = new GestureDetector(dialog.getActivity(), new TapGestureListener(this));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if(childView != null && dialog.recyclerView != null) {
            if (gestureDetector.onTouchEvent(motionEvent)) {
                int pos = recyclerView.getChildAdapterPosition(childView);
                dialog.selectAvatar(pos);
            }
        }
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) { }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }
}
