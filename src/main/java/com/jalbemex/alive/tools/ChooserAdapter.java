package com.jalbemex.alive.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each ChooserItem as its icon followed by its label.
 */
public class ChooserAdapter extends ArrayAdapter<ChooserItem> {

    public ChooserAdapter(Context context, List<ChooserItem> items) {
        super(context, android.R.layout.select_dialog_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        ChooserItem item = getItem(position);
        view.setText(item.label);
        // Icons come in many sizes, so each is drawn at 32dp.
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        item.icon.setBounds(0, 0, size, size);
        view.setCompoundDrawables(item.icon, null, null, null);
        view.setCompoundDrawablePadding(size / 2);
        return view;
    }
}
