/*
 * Saves a positive quote count from the database into preferences while activity.quoteIndex is 2
 * or lower, raising the index by one on each change.
 */
package com.jalbemex.alive;

import com.jalbemex.alive.prefs.UserPrefs;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class QuoteCountListener implements ValueEventListener {

    final ActivityMain activity;

    QuoteCountListener(ActivityMain activity) {
        this.activity = activity;
    }

    public void onCancelled(DatabaseError error) {}

    public void onDataChange(DataSnapshot ds) {
        // Once quoteIndex is above 2, nothing is stored and activity.feedListener is detached from
        // activity.feedRef.
        if (activity.quoteIndex > 2) {
            activity.feedRef.removeEventListener(activity.feedListener);
        } else {
            activity.quoteIndex++;
            if (ds != null && ds.exists()) {
                int max = ds.getValue(Integer.class);
                // Zero or negative counts are ignored, so the saved value changes only for a
                // positive count.
                if (max > 0) {
                    UserPrefs.setInt(activity.preferences, "hMainQuoteCant", max);
                }
            }
        }
    }
}
