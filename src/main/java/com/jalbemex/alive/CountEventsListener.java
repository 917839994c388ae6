/*
 * Tallies logged events from a database snapshot into the activity's per-day totals and its
 * per-day, per-type grid. It then saves the offset-0 figures to preferences, refreshes the garden
 * cards if that screen is visible, and asks widgets to update.
 */
package com.jalbemex.alive;

import android.content.Intent;

import com.jalbemex.alive.data.LogData;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.AppUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class CountEventsListener implements ValueEventListener {

    final ActivityMain activity;

    CountEventsListener(ActivityMain activity) { this.activity = activity; }

    public void onCancelled(DatabaseError error) {}

    public void onDataChange(DataSnapshot evListSnapshot) {
        // Counts are cleared only when the snapshot has children; an empty one leaves the previous
        // counts, which are then saved again.
        if (evListSnapshot != null  && evListSnapshot.hasChildren()) {
            long d0 = AppUtils.getShortPeriodStart(2).getTimeInMillis();
            for (int i = 0; i < activity.checkColors.length; i++) { activity.checkColors[i] = 0; }
            for (int i = 0; i < activity.moodGrid.length; i++) {
                for (int j = 0; j < activity.moodGrid[i].length; j++) { activity.moodGrid[i][j] = 0; }
            }
            // Count events per day (last eight days) and per event type
            for (DataSnapshot ds : evListSnapshot.getChildren()) {
                LogData ld = ds.getValue(LogData.class);
                // Only event ids 1 to 15 and day offsets 0 to 7 are counted; an event with id 3 at
                // offset 1 adds one to checkColors[1] and to moodGrid[1][2].
                if (ld != null && ld.getEventId() > 0 && ld.getEventId() < 16)  {
                    int d = (int) AppUtils.dayDifference(d0, ld.getTimestampCreated());
                    if (d < 8 && d >= 0) {
                        activity.checkColors[d]++;
                        activity.moodGrid[d][ld.getEventId() - 1]++;
                    }
                }
            }
        }
        // Row 0 of both arrays is what goes to preferences.
        UserPrefs.setInt(activity.preferences, "History_CntEvents", activity.checkColors[0]);
        UserPrefs.setIntArray(activity.preferences, "History_CntEvTypes", activity.moodGrid[0]);

        if (activity.screens.getAds().isVisible()) { activity.screens.getAds().updateGardenCards(); }
        activity.sendBroadcast(new Intent("com.jalbemex.alive.FORCE_WIDGET_UPDATE"));
    };
}
