/*
 * Binds each completed play run from a FirebaseUI query to a history row with its date and a note
 * of completed, total and skipped items. Skipped items are recognised in the run's itemsDone
 * string and subtracted from the item count. The note format string is read through the owning
 * ProgramDetailFragment, so that fragment must be attached while rows bind.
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

class CompletedRunsAdapter extends FirebaseRecyclerAdapter<PlayProgram, SimpleViewHolder> {
    final ProgramDetailFragment outer;

    CompletedRunsAdapter(final ProgramDetailFragment outer, final FirebaseRecyclerOptions<PlayProgram> options) {
        super(options);
        this.outer = outer;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new SimpleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_prog_play_hist, viewGroup, false));
    }

    /**
     * The note receives four values in order: version + 1, itemsCount minus skipped, itemsCount,
     * and skipped. For example, itemsCount 5 with "0,-1,2" gives run number version + 1, then 4, 5
     * and 1.
     */
    @Override
    protected void onBindViewHolder(final SimpleViewHolder simpleViewHolder, final int position, final PlayProgram playProgram) {
        long timestampLastChange;
        // A last-change time of 0 means none was recorded, so the creation time is shown instead.
        if ((timestampLastChange = playProgram.getTimestampLastChange()) == 0L) {
            timestampLastChange = playProgram.getTimestampCreated();
        }
        final String itemsDone = playProgram.getItemsDone();
        // Skipped items are stored negated, so each dash is one skipped item
        int skippedCount = 0;
        if (!TextUtils.isEmpty(itemsDone)) {
            // The count is the number of dashes, so "0,-1,2" gives 1, and a null or empty string
            // gives 0. The completed count shown is itemsCount minus this.
            skippedCount = itemsDone.length() - itemsDone.replace("-", "").length();
        }
        ((TextView) simpleViewHolder.view.findViewById(R.id.txt_date)).setText(AppUtils.formatDateTime(timestampLastChange));
        ((TextView) simpleViewHolder.view.findViewById(R.id.txt_note)).setText(String.format(this.outer.getString(R.string.note_played_det_complete), playProgram.getVersion() + 1, playProgram.getItemsCount() - skippedCount, playProgram.getItemsCount(), skippedCount));
    }
}
