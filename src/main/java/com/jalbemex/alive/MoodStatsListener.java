package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Switches between noRecordsLabel and allCharts by whether the snapshot is non-null and has
 * children; the progress bar is hidden in both cases.
 */
class MoodStatsListener implements ValueEventListener
{
    final MoodStatsFragment fragment;

    MoodStatsListener(MoodStatsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot)
    {
        if (dataSnapshot != null && dataSnapshot.hasChildren())
        {
            fragment.noRecordsLabel.setVisibility(View.GONE);
            fragment.allCharts.setVisibility(View.VISIBLE);
            fragment.showStats(dataSnapshot);
        }
        else
        {
            fragment.noRecordsLabel.setVisibility(View.VISIBLE);
            fragment.allCharts.setVisibility(View.GONE);
        }
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled(DatabaseError databaseError)
    {

    }
}
