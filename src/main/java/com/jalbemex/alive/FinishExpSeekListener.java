/*
 * Keeps a SettingsPage's finish-experience label in step with its finish seek bar, rewriting
 * finishValueLabel on every progress change, whether from the user or from setProgress.
 */
package com.jalbemex.alive;

import android.widget.SeekBar;

class FinishExpSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SettingsPage page;
    FinishExpSeekListener(SettingsPage page) {
        this.page = page;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Positions 0, 1 and 2 show 10, 20 and 30 through progressToExp(i, 10).
        String text = String.format(page.activity.getString(R.string.tit_finish_prog_exp), page.progressToExp(i, 10));
        // Any position past 1 takes the default word.
        switch (i) {
            case 0:
                text += page.activity.getString(R.string.easy);
                break;
            case 1:
                text += page.activity.getString(R.string.average);
                break;
            default:
                text += page.activity.getString(R.string.important);
                break;
        }
        page.finishValueLabel.setText(text);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
