/*
 * Lists one row per water intake step, showing its time, amount, running total with its share of
 * the goal, and an optional note. The whens, steps and notes lists are read at the same index, and
 * the row count comes from steps.
 */
package com.jalbemex.alive;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Water;
import com.jalbemex.alive.tools.AppUtils;

public class WaterAdapter extends RecyclerView.Adapter<WaterViewHolder> {

    private final Water water;
    private final int volumeUnit;
    private final Context context;
    public View.OnClickListener itemClickListener;

    public WaterAdapter(Context context, Water water, int volumeUnit) {
        this.water = water;
        this.volumeUnit = volumeUnit;
        this.context = context;
    }

    @Override
    public WaterViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(WaterViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public WaterViewHolder inflateHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_water_item, parent, false);
        return new WaterViewHolder(view);
    }

    public void bindHolder(WaterViewHolder holder, int position) {
        holder.dateText.setText(AppUtils.formatTimeMillis(water.getWhens().get(position)));
        float tot = 0;
        // Running total of steps 0 through position; with steps 250 and 500 and a goal of 2000,
        // row 1 gets a total of 750 and a share of 37.5.
        for (int j = 0; j <= position; j++) tot += water.getSteps().get(j);
        holder.qtyText.setText(String.format(context.getString(R.string.add_water_qty),
                FragWater.toDisplayUnit(water.getSteps().get(position), volumeUnit),
                context.getResources().getStringArray(R.array.volume_unit)[volumeUnit]));
        holder.totalText.setText(String.format(context.getString(R.string.add_water_tot), FragWater.toDisplayUnit(tot, volumeUnit), tot*100/water.getGoal()));
        String note = water.getNotes().get(position);
        if (TextUtils.isEmpty(note)) { holder.noteText.setVisibility(View.GONE); } else {
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(note);
        }
        // The row's tag holds its position, and itemClickListener is read at bind time, so it must
        // be set before rows bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return water.getSteps().size();
    }
}
