package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Switches between np and ac by whether the snapshot is non-null and passes a(); the progress bar
 * is hidden in both cases.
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
            fragment.np.setVisibility(View.GONE);
            fragment.ac.setVisibility(View.VISIBLE);
            fragment.showStats(dataSnapshot);
        }
        else
        {
            fragment.np.setVisibility(View.VISIBLE);
            fragment.ac.setVisibility(View.GONE);
        }
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled(DatabaseError databaseError)
    {

    }
}
