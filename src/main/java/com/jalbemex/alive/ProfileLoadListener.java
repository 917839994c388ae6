/*
 * Second step of adding a friend: once EmailLookupListener has stored the found user's key in
 * fragment.uid, this reads that user's profile, stores it in fragment.profile and opens a friend
 * request dialog for a Peer built from the uid and the profile's name and image.
 */
package com.jalbemex.alive;

import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.UserProfile;
import com.jalbemex.alive.tools.DialogUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ProfileLoadListener implements ValueEventListener {
  final EmailLookupListener lookupListener;

  ProfileLoadListener(EmailLookupListener lookupListener) {
    this.lookupListener = lookupListener;
  }

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    // Fragment is dead.
    if (lookupListener.fragment.isRemoving())
      return;

    // Get the profile of the friend.
    lookupListener.fragment.profile = dataSnapshot.getValue(UserProfile.class);

    // Offer to send a friend request.
    DialogUtils.showFriendRequestDialog(lookupListener.fragment.activity,
        new Peer(lookupListener.fragment.uid, lookupListener.fragment.profile.getName(),
            lookupListener.fragment.profile.getImg()), null, null);
  }

  @Override
  public void onCancelled(DatabaseError databaseError) {

  }
}
