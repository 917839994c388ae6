/*
 * Renders one card per ActivityInfo in a RecyclerView, reading usage data from the host fragment.
 * The host's counts and latestTimes arrays are indexed by the same position as the activities
 * array, so all three must line up. Each card shows an image loaded through Glide with the host
 * activity's imageCache transformation, the name and description strings, and a usage line picked
 * from the count.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.activity.ActivityInfo;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.SimpleViewHolder;

class HorizontalActivityAdapter extends RecyclerView.Adapter {

    private final ActivitiesFragment host;
    /**
     * Indexed in step with host.counts and host.latestTimes; its length alone sets the item count.
     */
    private final ActivityInfo[] activities;

    public HorizontalActivityAdapter(ActivityInfo[] activities, ActivitiesFragment host) {
        this.activities = activities;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return activities.length;
    }

    public SimpleViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_h_act, parent, false);
        return new SimpleViewHolder(itemView);
    }

    public void bindHolder(SimpleViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.img_act);
        // New options are built on every bind, wrapping the host activity's imageCache as the only
        // transformation.
        RequestOptions options = new RequestOptions()
                .transforms(new Transformation[]{host.activity.imageCache});
        Glide.with(host)
                .load(activities[position].getImageRes())
                .apply(options)
                .into(imageView);
        TextView textView = (TextView) holder.itemView.findViewById(R.id.txt_name);
        textView.setText(activities[position].getNameRes());
        TextView txt_desc = (TextView) holder.itemView.findViewById(R.id.txt_desc);
        txt_desc.setText(activities[position].getDescRes());

        TextView txt_info = (TextView) holder.itemView.findViewById(R.id.txt_info);
        // The accent color is the default; the zero-count case below overrides it with the cancel
        // color.
        txt_info.setTextColor(AppUtils.getAccentColor(host.activity));
        String info;
        // Text depends on how many times the activity has been used
        switch (host.counts[position]) {
            // Never used: a prompt with no date, drawn in the cancel color.
            case 0:
                info = host.getString(R.string.act_try);
                txt_info.setTextColor(host.getResources().getColor(R.color.cancel));
                break;
            // Used once: the act_used_once format gets a single argument, the formatted latest
            // time.
            case 1:
                info = String.format(host.getString(R.string.act_used_once), formatDate(host.latestTimes[position]));
                break;
            // Any other count, including a negative one, lands here; a count of 4 fills the format
            // with 4 and the formatted latest time.
            default:
                info = String.format(host.getString(R.string.act_used), host.counts[position],
                        formatDate(host.latestTimes[position]));
                break;
        }
        txt_info.setText(info);
    }

    /**
     * Returns the today string when AppUtils.isToday holds for the timestamp, otherwise AppUtils's
     * relative date text for it.
     */
    private String formatDate(long time) {
        return AppUtils.isToday(time) ? host.getString(R.string.today) :
                AppUtils.formatRelativeDate(host.activity, time);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only holders made by createHolder.
        bindHolder((SimpleViewHolder) holder, position);
    }
}
