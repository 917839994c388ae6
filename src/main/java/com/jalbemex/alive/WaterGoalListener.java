package com.jalbemex.alive;

import com.jalbemex.alive.data.WaterGoal;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Loads the water goal, or writes a default goal if none exists
 */
class WaterGoalListener implements ValueEventListener 
{
    final WaterGoalFragment fragment;

    WaterGoalListener(WaterGoalFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Gets the stored water goal and shows it in the fragment's views
     *
     * @param snapshot Snapshot of the goal node
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) 
    {
        // On the else path fragment.goal stays null, so the view handlers keep ignoring input
        // until a later call delivers a stored goal.
        if((snapshot != null) && snapshot.exists())
        {
            // Replaces any unsaved edits held in fragment.goal.
            fragment.goal = snapshot.getValue(WaterGoal.class);
            fragment.updateViews();
        }
        else
        {
            fragment.goalRef.setValue(WaterGoalFragment.defaultGoal());
        }
    }

    @Override
    public void onCancelled(DatabaseError we) 
    {
        fragment.activity.showLongMessage(we.getMessage());
    }
}
