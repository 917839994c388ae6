/*
 * Holds two three-step seek bars for a program's start and finish experience. onItemBound wires
 * each bar to its label listener and sets the middle position. onRefresh loads the current
 * program's values or resets both bars, and the getters turn positions back into experience. Every
 * conversion uses scale 10, so positions 0, 1 and 2 stand for 10, 20 and 30.
 */
package com.jalbemex.alive;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbemex.alive.callbacks.ItemCallback;

public class SettingsPage implements ItemCallback {
    private SeekBar startSeek;
    TextView startValueLabel;
    private SeekBar finishSeek;
    TextView finishValueLabel;

    final ActivityMain activity;

    public SettingsPage(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onItemBound(View v) {
        startSeek = (SeekBar) v.findViewById(R.id.seeker_start);
        startSeek.setMax(2);
        startValueLabel = (TextView) v.findViewById(R.id.txt_cur_val_start);
        ((TextView)v.findViewById(R.id.txt_min_val_start)).setText(Integer.toString(progressToExp(0, 10)));
        ((TextView)v.findViewById(R.id.txt_max_val_start)).setText(Integer.toString(progressToExp(2, 10)));
        startSeek.setOnSeekBarChangeListener(new StartExpSeekListener(this));
        // Set after the listener is attached, so the move from 0 to 1 fires it and fills the
        // label.
        startSeek.setProgress(1);

        finishSeek = (SeekBar) v.findViewById(R.id.seeker_finish);
        finishSeek.setMax(2);
        finishValueLabel = (TextView) v.findViewById(R.id.txt_cur_val_finish);
        ((TextView)v.findViewById(R.id.txt_min_val_finish)).setText(Integer.toString(progressToExp(0, 10)));
        ((TextView)v.findViewById(R.id.txt_max_val_finish)).setText(Integer.toString(progressToExp(2, 10)));
        finishSeek.setOnSeekBarChangeListener(new FinishExpSeekListener(this));
        finishSeek.setProgress(1);
    }

    /**
     * Reverses progressToExp: 20 at scale 10 gives 1. Values between steps round down, so 25 also
     * gives 1.
     */
    private int progressFromExp(int exp, int scale) {
        return exp / scale - 1;
    }

    @Override
    public void onRefresh() {
        if (activity.program == null) {
            startSeek.setProgress(1);
            finishSeek.setProgress(1);
        } else {
            // Stored experience picks the position.
            startSeek.setProgress(progressFromExp(activity.program.getStartExp(), 10));
            finishSeek.setProgress(progressFromExp(activity.program.getFinishExp(), 10));
        }
    }

    public int getStartExp() {
        return progressToExp(startSeek.getProgress(), 10);
    }
    public int getFinishExp() {
        return progressToExp(finishSeek.getProgress(), 10);
    }

    @Override
    public int getCount() {
        return R.layout.page_settings;
    }
    /**
     * Position 1 at scale 10 gives 20.
     */
    int progressToExp(int progress, int scale) {
        return scale * (progress + 1);
    }
    @Override
    public int getSelection() {
        return R.string.settings;
    }
}
