/*
 * Keeps a channel's navigation bar total in step with a database value: each change stores the
 * snapshot's integer in channel.navBar.total and then redraws the bar's buttons.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ChannelCountListener implements ValueEventListener {
  final FragChannel channel;

  ChannelCountListener(FragChannel channel) {
    this.channel = channel;
  }

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    // Null snapshots, and snapshots that don't exist, leave the nav bar count unchanged.
    if (dataSnapshot == null || !dataSnapshot.exists())
      return;

    // The total is written before updateButtons, so the buttons are redrawn from the new count.
    channel.navBar.total = dataSnapshot.getValue(Integer.class);
    channel.navBar.updateButtons();
  }

  @Override
  public void onCancelled(DatabaseError databaseError) {

  }
}
