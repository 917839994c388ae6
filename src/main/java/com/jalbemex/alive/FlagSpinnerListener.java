/*
 * Records the chosen flag reason into a one-element array shared with the flag dialog, whose send
 * button reads it after the spinner changes.
 */
package com.jalbemex.alive;

import android.view.View;
import android.widget.AdapterView;

class FlagSpinnerListener implements AdapterView.OnItemSelectedListener {
	final ProgramDetailFragment fragment;
	final int[] selection;

	FlagSpinnerListener(ProgramDetailFragment fragment, int[] selection) {
		this.fragment = fragment;
		this.selection = selection;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		// Stores the zero-based position; the dialog adds one before saving, so position 0 becomes
		// flag value 1.
		selection[0] = i;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		// DO NOTHING
	}
}
