/*
 * Receives the result of the fragment's all-entries query and hands it to MoodHistoryFragment. A
 * non-empty snapshot goes to loadMoods for the weekly chart, while an empty or null one reveals
 * the no-records label. In both cases the spinner is hidden and the list is scrolled to its top.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class HistoryDataListener
        implements ValueEventListener
{
    final MoodHistoryFragment owner;

    HistoryDataListener (MoodHistoryFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDataChange (DataSnapshot snapshot)
    {
        if (snapshot != null && snapshot.hasChildren())
        {
            owner.loadMoods(snapshot);
        }
        else
        {
            owner.emptyLabel.setVisibility(View.VISIBLE);
        }

        owner.progressBar.setVisibility(View.GONE);
        owner.layoutManager.scrollToPosition(0);
    }

    @Override
    public void onCancelled (DatabaseError firebaseError)
    {

    }
}
