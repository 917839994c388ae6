package com.jalbemex.alive;

import com.jalbemex.alive.data.WaterGoal;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Loads the water goal, or writes a default goal if none exists
 */
class WaterHistoryGoalListener implements ValueEventListener 
{
    final WaterHistoryFragment fragment;

    WaterHistoryGoalListener(WaterHistoryFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Gets the stored water goal, shows it and starts loading the chart records
     *
     * @param snapshot Snapshot of the goal node
     */
    @Override
    public void onDataChange(DataSnapshot snapshot)
    {
        if((snapshot != null) && snapshot.exists())
        {
            fragment.goal = snapshot.getValue(WaterGoal.class);
            // The record listener is added only after goal is set, because updateChart converts
            // with the goal's volume unit. A later goal change refreshes the text again.
            fragment.updateGoalText();

            // Set the query
            fragment.todayQuery.addValueEventListener(fragment.historyListener);
        }
        else
        {
            // goal stays null on this path, so updateGoalText and the chart wait for a stored
            // goal.
            fragment.goalRef.setValue(WaterGoalFragment.defaultGoal());
        }
    }

    @Override
    public void onCancelled(DatabaseError we)
    {
        fragment.activity.showLongMessage(we.getMessage());
    }
}
