/*
 * Shows the coin amount picked on the back dialog's seek bar, adding one to the zero-based
 * progress, so progress 0 reads as 1 coin and progress 9 as 10.
 */
package com.jalbemex.alive;

import android.widget.SeekBar;
import android.widget.TextView;

class BackValueListener implements SeekBar.OnSeekBarChangeListener {
	final ProgramDetailFragment fragment;
	final TextView valueText;
	BackValueListener(ProgramDetailFragment fragment, TextView valueText) {
		this.fragment = fragment;
		this.valueText = valueText;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
		valueText.setText(String.format(fragment.getString(
				R.string.back_value_), i + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// DO NOTHING
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// DO NOTHING
	}
}
