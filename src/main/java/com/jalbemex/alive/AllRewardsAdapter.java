/*
 * Binds each Reward from a Firebase query into an item_reward row for a read-only list, with both
 * claim controls hidden. A bind that finds the owning fragment's progress bar still shown starts a
 * 100 ms fade of that bar, and AllRewardsHideListener receives the fragment when the animation
 * reports. Images load through Glide with the fragment's activity as the request owner.
 */
package com.jalbemex.alive;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbemex.alive.data.Reward;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class AllRewardsAdapter extends FirebaseRecyclerAdapter<Reward, SimpleViewHolder> {

    /**
     * Supplies the progress bar and the activity used for Glide. Both must exist before the first
     * row binds.
     */
    final AllRewardsFragment fragment;

    AllRewardsAdapter(AllRewardsFragment fragment, FirebaseRecyclerOptions options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_reward, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(SimpleViewHolder holder, int position, Reward reward) {

        // Only a bind that finds the bar still shown starts the fade. With an empty query no row
        // binds, so the bar is never faded.
        if (fragment.progressBar.isShown()) fragment.progressBar.animate().alpha(0.f)
                .setDuration(100).setListener(new AllRewardsHideListener(fragment));

        TextView titleView = holder.view.findViewById(R.id.txt_title);
        TextView subtitleView = holder.view.findViewById(R.id.txt_subtitle);
        TextView descView = holder.view.findViewById(R.id.txt_desc);
        TextView dateView = holder.view.findViewById(R.id.txt_date);
        TextView expView = holder.view.findViewById(R.id.txt_exp);
        TextView moneyView = holder.view.findViewById(R.id.txt_money);
        AppCompatImageView imageView = holder.view.findViewById(R.id.img_play);

        // Clearing first cancels any pending Glide load left from the item this recycled row
        // showed before. Without it, that load could later replace the placeholder or this
        // reward's image.
        Glide.with(fragment.activity).clear(imageView);
        imageView.setImageResource(R.drawable.ic_reward);

        if (!TextUtils.isEmpty(reward.getImg())) {
            Glide.with(fragment.activity).load(reward.getImg()).into(imageView);
        }

        titleView.setText(reward.getTitle());
        subtitleView.setText(reward.getSubtitle());
        descView.setText(reward.getDesc());

        // INVISIBLE rather than GONE keeps the space both controls take in the layout.
        holder.view.findViewById(R.id.img_claimed).setVisibility(View.INVISIBLE);
        holder.view.findViewById(R.id.btn_claim).setVisibility(View.INVISIBLE);

        // The stored creation timestamp is negated before formatting, so a stored -1000 is
        // formatted as 1000.
        dateView.setText(AppUtils.formatDateLong(-reward.getTimestampCreated()));
        // Exp and coins get an explicit plus sign; for example, 25 shows as "+25".
        expView.setText("+" + reward.getExp());
        moneyView.setText("+" + reward.getCoins());
    }
}
