/*
 * Fills the fragment's backed-key map from child additions under the activity's dailies reference,
 * then rechecks badges and the like icon. Only additions change the map.
 */
package com.jalbemex.alive;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class LikeListener implements ChildEventListener {

	final ProgramDetailFragment fragment;

	LikeListener(ProgramDetailFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onChildAdded(DataSnapshot dataSnapshot, String s) {
		// Each added child maps its key to its integer value; isBacked only checks for the key, so
		// the value serves the badge check alone.
		fragment.backedKeys.put(dataSnapshot.getKey(), dataSnapshot.getValue(Integer.class));
		fragment.activity.syncManager.checkUserBadges(fragment.activity.currentUser, fragment.backedKeys);
		// Rechecked on every addition, so the icon shows backed as soon as the child for this
		// program's key arrives.
		if (fragment.isBacked(fragment.program.getKey())) {
			fragment.likeImage.setBackgroundResource(R.drawable.back_voted);
		} else {
			fragment.likeImage.setBackgroundResource(R.drawable.back_itpic_future);
		}
	}

	@Override
	public void onChildChanged(DataSnapshot dataSnapshot, String s) {

	}

	@Override
	public void onChildRemoved(DataSnapshot dataSnapshot) {

	}

	@Override
	public void onChildMoved(DataSnapshot dataSnapshot, String s) {

	}

	@Override
	public void onCancelled(DatabaseError databaseError) {

	}
}
