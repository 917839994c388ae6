/*
 * Keeps the completed label in step with the live count of children under the fragment's completed
 * query, registered in onResume and removed in onPause.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Sets the completed label from the number of children under completedQuery. A null snapshot or one
 * without children shows 0 on the closed background.
 */
class CompletedCountListener implements ValueEventListener {
	final ProgramDetailFragment fragment;
	CompletedCountListener(ProgramDetailFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		// Any child switches to the open background. A count of 1 takes the singular string
		// unformatted; every other count goes through the plural format, so 4 runs pass 4 to
		// completed_counts.
		if (dataSnapshot != null && dataSnapshot.hasChildren()) {
			final long count = dataSnapshot.getChildrenCount();
			fragment.completedLabel.setBackgroundResource(R.drawable.back_dash_prog_open);
			if (count == 1)
				fragment.completedLabel.setText(fragment.getString(
						R.string.completed_count));
			else
				fragment.completedLabel.setText(String.format(fragment.getString(
						R.string.completed_counts), count));
		} else {
			// No snapshot or no children shows the plain background and formats the plural string
			// with 0.
			fragment.completedLabel.setBackgroundResource(R.drawable.back_dash_prog);
			fragment.completedLabel.setText(String.format(fragment.getString(
					R.string.completed_counts), 0));
		}
	}

	@Override
	public void onCancelled(DatabaseError databaseError) {

	}
}
