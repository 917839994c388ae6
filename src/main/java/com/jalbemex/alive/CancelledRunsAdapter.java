/*
 * Binds each cancelled play run from a FirebaseUI query to a history row showing when the run last
 * changed and how many of its items were reached. Rows use the item_prog_play_hist layout. The
 * note text comes from a string resource read through the owning ProgramDetailFragment, so that
 * fragment must still be attached whenever rows bind.
 */
package com.jalbemex.alive;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.PlayProgram;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class CancelledRunsAdapter extends FirebaseRecyclerAdapter<PlayProgram, SimpleViewHolder> {
    final ProgramDetailFragment outer;

    CancelledRunsAdapter(final ProgramDetailFragment outer, final FirebaseRecyclerOptions<PlayProgram> options) {
        super(options);
        this.outer = outer;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new SimpleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_prog_play_hist, viewGroup, false));
    }

    /**
     * The run number shown is version + 1, so version 0 displays as run 1. The note format
     * receives that number, the done count and the total item count, in that order.
     */
    @Override
    protected void onBindViewHolder(final SimpleViewHolder simpleViewHolder, final int position, final PlayProgram playProgram) {
        long timestampLastChange;
        // A last-change time of 0 means none was recorded, so the row falls back to the creation
        // time.
        if ((timestampLastChange = playProgram.getTimestampLastChange()) == 0L) {
            timestampLastChange = playProgram.getTimestampCreated();
        }
        final String itemsDone = playProgram.getItemsDone();
        // Number of entries in the comma-separated list
        int doneCount = 0;
        if (!TextUtils.isEmpty(itemsDone)) {
            // Each comma separates two entries, so entries are commas plus one: "3,-5,7" has two
            // commas and gives 3.
            doneCount = itemsDone.length() - itemsDone.replace(",", "").length() + 1;
        }
        ((TextView) simpleViewHolder.view.findViewById(R.id.txt_date)).setText(AppUtils.formatDateTime(timestampLastChange));
        ((TextView) simpleViewHolder.view.findViewById(R.id.txt_note)).setText(String.format(this.outer.getString(R.string.note_played_det_cancel), playProgram.getVersion() + 1, doneCount, playProgram.getItemsCount()));
    }
}
