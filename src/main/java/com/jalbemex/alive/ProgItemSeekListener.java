/*
 * Rewrites the item dialog's current-value label on each progress change, from the user or from
 * setProgress in open. The text joins the experience from ProgItemDialog.expFromProgress with a
 * word for the position, both taken from the dialog owner's activity resources.
 */
package com.jalbemex.alive;

import android.widget.SeekBar;
import android.widget.TextView;

class ProgItemSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ItemsPage itemsPage;
    final ProgItemDialog itemDialog;
    final TextView valueLabel;

    ProgItemSeekListener(ProgItemDialog itemDialog, ItemsPage itemsPage, TextView valueLabel) {
        this.itemDialog = itemDialog;
        this.itemsPage = itemsPage;
        this.valueLabel = valueLabel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Positions 0, 1 and 2 show 2, 4 and 6.
        String text = String.format(itemDialog.owner.activity.getString(R.string.exp_value), itemDialog.expFromProgress(i));
        // The seek bar's max is 2, so default covers only position 2.
        switch (i) {
            case 0:
                text += itemDialog.owner.activity.getString(R.string.smals);
                break;
            case 1:
                text += itemDialog.owner.activity.getString(R.string.avers);
                break;
            default:
                text += itemDialog.owner.activity.getString(R.string.impors);
                break;
        }
        valueLabel.setText(text);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
