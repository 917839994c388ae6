/*
 * Shows one row per entry of Top10Fragment's static iconResIds. Each row takes its icon,
 * background, name and description from parallel arrays at the same position, so the position is
 * the only link between the four values.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.tools.SimpleViewHolder;

/**
 * Lists the fixed top-10 categories with their icon, name and description.
 */
class Top10Adapter extends RecyclerView.Adapter<SimpleViewHolder> {
    final Top10Fragment fragment;

    Top10Adapter(Top10Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top10, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // Child views are looked up through itemView on every bind, because the holder keeps no
        // references to them.
        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.img_icon);
        icon.setImageResource(Top10Fragment.iconResIds[position]);
        icon.setBackgroundResource(Top10Fragment.backgroundResIds[position]);
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(fragment.names[position]);
        ((TextView) holder.itemView.findViewById(R.id.txt_desc)).setText(fragment.descriptions[position]);
    }

    @Override
    public int getItemCount() {
        // The count comes from iconResIds alone, so backgroundResIds, names and descriptions must
        // hold at least as many entries, or binding a later row throws
        // ArrayIndexOutOfBoundsException.
        return Top10Fragment.iconResIds.length;
    }
}
