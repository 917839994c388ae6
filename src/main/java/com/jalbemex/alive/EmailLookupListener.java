package com.jalbemex.alive;

import java.util.Iterator;

import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/*
Responds to the email search query result.
 */
class EmailLookupListener implements ValueEventListener {
  final ChatHistoryFragment fragment;

  EmailLookupListener(ChatHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onDataChange(DataSnapshot snapshot) {
    // Fragment is dead.
    if (fragment.isRemoving())
      return;

    // Only the first entry from getChildren() is used, and its getKey() value becomes fragment.uid.
    // Any further matches for the same email are ignored.
    if (snapshot.hasChildren()) {
      // Get the snapshot with the email search.
      Iterator<DataSnapshot> emails = snapshot.getChildren().iterator();
      DataSnapshot first = emails.next();
      fragment.uid = first.getKey();

      // Get the profile of the user by uid.
      DbPaths.profileRef(fragment.uid).addListenerForSingleValueEvent(new ProfileLoadListener(this));
    } else {
      // No user found for this email.
      fragment.activity.showLongMessage(String.format(fragment.getString(R.string.no_user_email), fragment.email));
    }
  }

  @Override
  public void onCancelled(DatabaseError databaseError) {

  }
}
