/*
 * Mirrors a database node's children into channel.responses as key-to-string entries and then
 * tells the channel's adapter that its data changed.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ChannelInfoListener implements ValueEventListener {
  final FragChannel channel;

  ChannelInfoListener(FragChannel channel) {
    this.channel = channel;
  }

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    // Clearing first drops keys that have left the database, so the map holds only the latest
    // snapshot's children.
    channel.responses.clear();
    for (DataSnapshot response : dataSnapshot.getChildren())
      channel.responses.put(response.getKey(), response.getValue(String.class));

    channel.adapter.notifyDataSetChanged();
  }

  @Override
  public void onCancelled(DatabaseError databaseError) {

  }
}
