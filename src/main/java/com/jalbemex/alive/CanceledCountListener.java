/*
 * Keeps the canceled label in step with the live count of children under the fragment's canceled
 * query, registered in onResume and removed in onPause.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Sets the canceled label from the number of children under canceledQuery. A null snapshot or one
 * without children shows 0 on the closed background.
 */
class CanceledCountListener implements ValueEventListener {
	final ProgramDetailFragment fragment;

	CanceledCountListener(ProgramDetailFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		// Any child switches to the open background. Exactly one uses the singular string with no
		// number; two or more pass the count to the plural format, so 3 children read through
		// canceled_counts with 3.
		if (dataSnapshot != null && dataSnapshot.hasChildren()) {
			final long count = dataSnapshot.getChildrenCount();
			fragment.canceledLabel.setBackgroundResource(R.drawable.back_dash_prog_open);
			if (count == 1)
				fragment.canceledLabel.setText(fragment.getString(
						R.string.canceled_count));
			else
				fragment.canceledLabel.setText(String.format(fragment.getString(
						R.string.canceled_counts), count));
		} else {
			// No snapshot or no children falls back to the plain background and formats the plural
			// string with 0.
			fragment.canceledLabel.setBackgroundResource(R.drawable.back_dash_prog);
			fragment.canceledLabel.setText(String.format(fragment.getString(
					R.string.canceled_counts), 0));
		}
	}

	@Override
	public void onCancelled(DatabaseError databaseError) {

	}
}
