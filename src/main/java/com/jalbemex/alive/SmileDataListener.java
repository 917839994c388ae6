package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class SmileDataListener implements ValueEventListener {
	final SmileOMeterFragment fragment;
	SmileDataListener (SmileOMeterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancelled(DatabaseError error) {

	}

	@Override
	public void onDataChange(DataSnapshot snapshot) {

		// Shows the empty label for a null snapshot or when snapshot.hasChildren() is false. The spinner is
		// hidden either way.
		if (snapshot == null || !snapshot.hasChildren())
			fragment.noRecsLabel.setVisibility(View.VISIBLE);

		fragment.progressBar.setVisibility(View.GONE);

		fragment.layoutManager.scrollToPosition(0);

	}

}
