/*
 * Runs the items page. onItemBound builds a ProgItemAdapter, a RecyclerView with dragging through
 * ItemTouchCallback, and the add button, and every later call relies on these. onRefresh reloads
 * the list from the activity's program and locks reordering for an existing program.
 * ProgItemDialog edits adapter.items directly, raising adapter.dirty and advancing nextId, and
 * hasChanges and getItems report the results back.
 */
package com.jalbemex.alive;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.touch.DragStartListener;
import com.jalbemex.alive.touch.ItemTouchCallback;
import com.jalbemex.alive.callbacks.ItemCallback;
import com.jalbemex.alive.data.ProgItem;

import java.util.List;

public class ItemsPage implements DragStartListener, ItemCallback {

    final ActivityMain activity;
    private final ProgItemDialog dialog;

    ProgItemAdapter adapter;
    /**
     * Id for the next new item. ProgItemDialog uses it and then increments it, so added ids stay
     * above the loaded ones.
     */
    int nextId;
    private android.support.v7.widget.helper.ItemTouchHelper.Callback dragCallback;
    private android.support.v7.widget.helper.ItemTouchHelper touchHelper;
    private TextView countLabel;

    public ItemsPage(ActivityMain activity) {
        this.activity = activity;
        this.dialog = new ProgItemDialog(this);
    }

    /**
     * An empty list is refused with a short message.
     */
    public boolean validateItems() {
        if (adapter.items.size() == 0) {
            activity.showShortMessage(activity.getString(R.string.warn_zero_items));
            return false;
        }
        return true;
    }

    public boolean hasChanges() {
        return adapter.dirty;
    }

    public List<ProgItem> getItems() {
        return adapter.items;
    }

    @Override
    public void onItemBound(View v) {
        adapter = new ProgItemAdapter(activity, this);
        // The handler set as deleteListener opens the edit dialog at the index of the item whose
        // id is stored in the view's tag.
        adapter.deleteListener = view -> {
            int id = (int) view.getTag();
            dialog.open(adapter.indexOfId(id));
        };
        countLabel = (TextView) v.findViewById(R.id.lbl_items);
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv_prog);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        dragCallback = new ItemTouchCallback(adapter);
        touchHelper = new android.support.v7.widget.helper.ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(rv);
        v.findViewById(R.id.btn_add_item).setOnClickListener(view -> {
            dialog.open(-1);
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    @Override
    public void onRefresh() {
        // A new program starts unlocked with dragging on, an empty list and ids from 0.
        if (activity.program == null) {
            adapter.locked = false;
            ((ItemTouchCallback) dragCallback).setDragEnabled(true);
            adapter.items.clear();
            updateCountLabel();
            adapter.notifyDataSetChanged();
            nextId = 0;
        } else {
            // An existing program's items are copied in with dragging off. dirty is reset so that
            // loading alone does not count as a change.
            adapter.locked = true;
            ((ItemTouchCallback) dragCallback).setDragEnabled(false);
            adapter.items.clear();
            adapter.items.addAll(activity.program.getItems());
            updateCountLabel();
            adapter.notifyDataSetChanged();
            // Ids 0, 3 and 5 give nextId 6.
            nextId = maxItemId(activity.program.getItems()) + 1;
            adapter.dirty = false;
        }
    }

    /**
     * Zero, one and several items each get their own text; 4 items show "4" followed by the
     * x_items string.
     */
    void updateCountLabel() {
        String text = activity.getString(R.string.no_items_);
        if (adapter.items.size() == 1) {
            text = activity.getString(R.string.one_item);
        } else if (adapter.items.size() > 1) {
            text = adapter.items.size() + activity.getString(R.string.x_items);
        }
        countLabel.setText(text);
    }

    /**
     * The scan starts at 0, so an empty list also gives 0 and onRefresh then sets nextId to 1.
     */
    private int maxItemId(List<ProgItem> items) {
        int id = 0;
        for (ProgItem item: items) {
            if (id < item.getId()) id = item.getId();
        }
        return id;
    }

    @Override
    public int getCount() {
        return R.layout.page_items;
    }

    @Override
    public int getSelection() {
        return R.string.items;
    }
}
