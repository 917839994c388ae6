/*
 * Each child added under dailiesRef is stored in owner.positions under its key. The whole map is
 * then handed to syncManager.checkUserBadges and the owner's adapter is refreshed.
 */
package com.jalbemex.alive;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * Keeps owner.positions and the program list in step with dailiesRef; only onChildAdded does anything.
 */
class ProgChildListener implements ChildEventListener {

  final FragProgList owner;

  ProgChildListener(FragProgList progList) {
    owner = progList;
  }

  @Override
  public void onChildAdded(DataSnapshot dataSnapshot, String s) {
    // A repeated key overwrites the earlier value.
    owner.positions.put(dataSnapshot.getKey(), dataSnapshot.getValue(Integer.class));

    owner.activity.syncManager.checkUserBadges(owner.activity.currentUser, owner.positions);
    owner.adapter.notifyDataSetChanged();
  }

  /**
   * Removals and changes leave positions as it is, so removed children stay in the map.
   */
  @Override public void onChildRemoved(DataSnapshot _1) {}
  @Override public void onChildChanged(DataSnapshot _1, String _2) {}
  @Override public void onChildMoved(DataSnapshot _1, String _2) {}
  @Override public void onCancelled(DatabaseError _1) {}

}
