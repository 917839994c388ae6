/*
 * Lists the items of the program being played, marking each one as done, skipped, next or
 * untouched using state held on the owning FragProgPlay. That state is doneItems, notes aligned
 * with doneItems by index, and lastDone. Views are recycled, so every bind resets single-line
 * mode, visibility and the node background before deciding.
 */
package com.jalbemex.alive;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.ProgItem;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class ProgramItemsAdapter extends FirebaseRecyclerAdapter<ProgItem, SimpleViewHolder> {
    final FragProgPlay outer;

    ProgramItemsAdapter(final FragProgPlay outer, final FirebaseRecyclerOptions<ProgItem> options) {
        super(options);
        this.outer = outer;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new SimpleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_play, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(final SimpleViewHolder simpleViewHolder, final int position, final ProgItem progItem) {
        final TextView nameView = (TextView) simpleViewHolder.view.findViewById(R.id.txt_name);
        final TextView descView = (TextView) simpleViewHolder.view.findViewById(R.id.txt_desc);
        final TextView noteView = (TextView) simpleViewHolder.view.findViewById(R.id.txt_note);
        final View nodeView = simpleViewHolder.view.findViewById(R.id.img_play);
        // The item id is kept on the row view so code reading the tag can tell which item a row
        // shows.
        simpleViewHolder.view.setTag(progItem.getId());
        // Reset here because the next-item branch below switches to multi-line, and a recycled
        // view would otherwise keep that.
        descView.setSingleLine(true);
        descView.setVisibility(View.VISIBLE);
        // Done items are stored by id, skipped items by negated id
        if (this.outer.doneItems.contains(progItem.getId()) || this.outer.doneItems.contains(-progItem.getId())) {
            int nodeBackground;
            if (this.outer.doneItems.contains(progItem.getId())) {
                nodeBackground = R.drawable.node_done;
            }
            else {
                nodeBackground = R.drawable.node_skip;
            }
            nodeView.setBackgroundResource(nodeBackground);
            // The index of the id, or else of its negation, is also the index of the item's note
            // in notes, so the two lists must stay the same length and order.
            int indexOf = this.outer.doneItems.indexOf(progItem.getId());
            if (indexOf == -1) {
                indexOf = this.outer.doneItems.indexOf(-progItem.getId());
            }
            // A note is shown only if one was recorded for this position and it is not empty.
            if (indexOf != -1 && !TextUtils.isEmpty(this.outer.notes.get(indexOf))) {
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(this.outer.notes.get(indexOf));
            }
            else {
                noteView.setVisibility(View.GONE);
            }
        }
        else {
            noteView.setVisibility(View.GONE);
            // The first row after the last finished position is the next item: with lastDone 2,
            // the row at position 3 gets node_end and its full description. Other untouched rows
            // lose any recycled node background.
            if (this.outer.lastDone + 1 == position) {
                nodeView.setBackgroundResource(R.drawable.node_end);
                descView.setSingleLine(false);
            }
            else {
                nodeView.setBackground(null);
            }
        }
        nameView.setText(progItem.getName());
        descView.setText(progItem.getDesc());
        // Text is set first and then hidden when empty, so the visibility reset above can show it
        // again on the next bind.
        if (TextUtils.isEmpty(progItem.getDesc())) {
            descView.setVisibility(View.GONE);
        }
    }
}
