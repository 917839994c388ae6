package com.jalbemex.alive;

import com.jalbemex.alive.data.WaterAlerts;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Loads the water alerts, or writes default alerts if none exist
 */
class WaterAlertListener implements ValueEventListener 
{
    final WaterAlertFragment fragment;

    WaterAlertListener(WaterAlertFragment fragment) 
    {
        this.fragment = fragment;
    }

    /**
     * Gets the stored water alerts and shows them in the fragment's views
     *
     * @param snapshot Snapshot of the alerts node
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) 
    {
        // On the else path fragment.alerts stays null, so the fragment keeps ignoring input until
        // a later call delivers stored alerts.
        if((snapshot != null) && snapshot.exists())
        {
            fragment.alerts = snapshot.getValue(WaterAlerts.class);
            fragment.updateViews();
        }
        else
        {
            fragment.alertsRef.setValue(new WaterAlerts(false, 30, 1320, 480));
        }
    }

    @Override
    public void onCancelled(DatabaseError we) 
    {
        // The fragment keeps whatever alerts it already holds; only the error is shown.
        fragment.activity.showLongMessage(we.getMessage());
    }
}
