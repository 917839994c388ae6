/*
 * Passes each change of the user's activity history to its fragment, which redraws the seven-day
 * chart and then recounts entries per activity.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ActivitiesDataListener implements ValueEventListener
{
    private final ActivitiesFragment fragment;

    ActivitiesDataListener(ActivitiesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot)
    {
        // Both updates read the same snapshot, and neither uses the other's result.
        fragment.updateChartData(dataSnapshot);
        fragment.updateCounts(dataSnapshot);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
