/*
 * Binds daily water records from a Firebase query into its fragment's list, showing the date, a
 * fill icon chosen from six levels, a percentage and a volume line. Goal and total are converted
 * to the fragment's display unit before they are compared, so all three values share one unit.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.ViewHolderWater;
import com.jalbemex.alive.data.Water;
import com.jalbemex.alive.tools.AppUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class WaterHistoryAdapter extends FirebaseRecyclerAdapter {
    final WaterHistoryFragment fragment;

    WaterHistoryAdapter(WaterHistoryFragment fragment, FirebaseRecyclerOptions options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object model) {
        this.bindWater((ViewHolderWater) holder, position, (Water) model);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createWaterHolder(parent, viewType);
    }

    public ViewHolderWater createWaterHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_water, parent, false);
        return new ViewHolderWater(view);
    }

    protected void bindWater(ViewHolderWater holder, int position, Water water) {
        // Any bound row hides the spinner and the empty-records text.
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.noRecordsText.setVisibility(View.GONE);
        holder.txtDate.setText(AppUtils.formatDateTime(water.getTimestampCreated()));
        // Both values pass through FragWater.toDisplayUnit with the goal's unit index, which also
        // picks the unit label below.
        float goalVolume = FragWater.toDisplayUnit(water.getGoal(), this.fragment.goal.getUnitVolume());
        float volume = FragWater.toDisplayUnit(FragWater.totalVolume(water), this.fragment.goal.getUnitVolume());
        // Buckets progress into 0..5: e.g. 1.2 of a 2.0 goal gives 3. The cap keeps overfull days
        // inside waterIcons, which needs six entries.
        int level = (int)(5.0F * volume / goalVolume);
        if (level > 5) {
            level = 5;
        }

        holder.imgDay.setImageResource(WaterHistoryFragment.waterIcons[level]);
        // The percentage is not capped: 1.2 of a 2.0 goal shows "60%", and 3.0 of 2.0 shows
        // "150%".
        holder.lblDay.setText(String.format("%1$.0f%%", 100.0F * volume / goalVolume));
        // The unit label is the volume_unit entry at getUnitVolume(), so that array must cover
        // every unit index.
        holder.txtScore.setText(String.format(this.fragment.getString(R.string.water_status), volume, goalVolume, this.fragment.getResources().getStringArray(R.array.volume_unit)[this.fragment.goal.getUnitVolume()]));
    }
}
