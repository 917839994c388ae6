package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Loads the water records of the chart period
 */
class WaterHistoryDataListener implements ValueEventListener 
{
    final WaterHistoryFragment fragment;

    WaterHistoryDataListener(WaterHistoryFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Gets the water records and updates the chart
     *
     * @param snapshot Snapshot of the water records
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) 
    {
        // Runs on every change to the chart period's records and redraws the chart each time.
        // updateChart relies on fragment.goal, which is set before this listener is attached.
        if((snapshot != null) && snapshot.hasChildren())
        {
            // Get all water records and update chart
            fragment.updateChart(snapshot);
        }
        else
        {
            fragment.noRecordsText.setVisibility(View.VISIBLE);
        }

        // The progress bar is hidden on both paths.
        fragment.progressBar.setVisibility(View.GONE);
        fragment.layoutManager.scrollToPosition(0);
    }

    @Override
    public void onCancelled(DatabaseError we) 
    {
        // Nothing to do
    }
}
