/*
 * Shows a badge's description when its row is tapped, looking up the text in the badges_desc
 * string array by the badge's type id.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalbemex.alive.data.Badge;

class BadgesTouchListener implements RecyclerView.OnItemTouchListener
{
    private final BadgesFragment fragment;
    private final GestureDetector gestureDetector;

    BadgesTouchListener(BadgesFragment fragment)
    {
        this.fragment = fragment;
        gestureDetector = new GestureDetector(fragment.getActivity(), new BadgesGestureListener(this));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Only a tap recognised through BadgesGestureListener passes; scrolls and other motions do
        // not.
        if (child != null && fragment.badgeList != null && gestureDetector.onTouchEvent(e))
        {
            int position = recyclerView.getChildAdapterPosition(child);
            Badge badge = fragment.badgesAdapter.getItem(position);
            // The type id must be a valid index into badges_desc; a type id of 2 shows the third
            // description.
            fragment.activity.showLongMessage(fragment.getResources().getStringArray(R.array.badges_desc)[badge.getTypeId()]);
        }

        // Returning false leaves all events to the RecyclerView so it can still scroll.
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
