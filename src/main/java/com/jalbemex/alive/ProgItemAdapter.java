/*
 * Shows ProgItem entries from the public items list in a RecyclerView and lets the user drag rows
 * by a handle and delete them. Buttons carry the item id as their tag, not the row position, so
 * clicks resolve the current row after moves. locked hides delete buttons and blocks dismissal;
 * dirty is raised by reordering and never cleared here.
 */
package com.jalbemex.alive;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.touch.DragStartListener;
import com.jalbemex.alive.touch.ItemTouchAdapter;
import com.jalbemex.alive.data.ProgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgItemAdapter extends RecyclerView.Adapter<ProgItemViewHolder> implements ItemTouchAdapter {
    public View.OnClickListener deleteListener;
    private final Context context;

    public final List<ProgItem> items = new ArrayList<>();
    private final DragStartListener dragStarter;
    private final View.OnClickListener removeListener;
    public boolean dirty;
    public boolean locked;

    public ProgItemAdapter(Context context, DragStartListener dragStarter) {
        this.dragStarter = dragStarter;
        this.context = context;
        // Looks the id up again at click time because drags and removals shift positions after
        // binding.
        removeListener = view -> {
            int viewId = (int) view.getTag();
            onItemDismiss(indexOfId(viewId));
        };
    }

    /**
     * A linear scan that returns the first match, or -1 when no item has the id.
     */
    public int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getId() == id)
                return i;
        return -1;
    }

    @Override
    public ProgItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public ProgItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prog_item, parent, false);
        return new ProgItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProgItemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final ProgItemViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getName());
        holder.descText.setText(items.get(position).getDesc());
        holder.expText.setText(String.format(context.getString(R.string.exp_value_), items.get(position).getExp()));
        holder.deleteButton.setVisibility(locked ? View.GONE : View.VISIBLE);
        holder.deleteButton.setTag(items.get(position).getId());
        holder.deleteButton.setOnClickListener(removeListener);
        holder.editButton.setTag(items.get(position).getId());
        // The field's value at bind time is attached, so it must be assigned before rows are
        // bound.
        holder.editButton.setOnClickListener(deleteListener);
        holder.moveHandle.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                dragStarter.onStartDrag(holder);
            // Returning false leaves the touch event unconsumed by this listener.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemDismiss(int position) {
        if (locked)
            return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps only the two given positions: a move from 1 to 3 exchanges those items and leaves
        // item 2 in place.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        dirty = true;
        return true;
    }
}
