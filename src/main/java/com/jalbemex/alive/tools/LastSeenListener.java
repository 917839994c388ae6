/*
 * Shows a peer's last-seen time in a label. Each change at the watched location is read as a Long
 * day number, converted to milliseconds and formatted relative to now with the last_seen string.
 * Null snapshots, null values and cancellations leave the label unchanged.
 */
package com.jalbemex.alive.tools;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

  final class LastSeenListener implements ValueEventListener {

    final TextView view;
    final ActivityMain context;

    LastSeenListener(final TextView view, final ActivityMain context) {
      this.view = view;
      this.context = context;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
      if (dataSnapshot != null) {
        final Long timestamp = dataSnapshot.getValue(Long.class);
        // Day 19000, for example, becomes 1,641,600,000,000 ms before formatting.
        if (timestamp != null) {
          // the stored value is a day number
          view.setText(String.format(context.getString(R.string.last_seen), AppUtils.formatRelativeDate(context, timestamp * 86400000L)));
        }
      }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
    }
  }
