/*
 * Binds each Reward into an item_reward row that shows either a claim button or a claimed marker.
 * A claim tap reaches the fragment's claimListener with the Reward as the button's tag. A bind
 * that finds the fragment's empty view still shown starts a 100 ms fade of it, and
 * RewardsHideListener receives the fragment when that animation reports.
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

class RewardsAdapter extends FirebaseRecyclerAdapter<Reward, SimpleViewHolder> {

    final RewardsFragment fragment;

    RewardsAdapter(RewardsFragment fragment, FirebaseRecyclerOptions options) {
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

        // Any bound row means the list has data; the fade starts only while the empty view is
        // still shown.
        if (fragment.emptyView.isShown()) fragment.emptyView.animate().alpha(0.f)
                .setDuration(100).setListener(new RewardsHideListener(fragment));

        TextView titleView = holder.view.findViewById(R.id.txt_title);
        TextView subtitleView = holder.view.findViewById(R.id.txt_subtitle);
        TextView descView = holder.view.findViewById(R.id.txt_desc);
        TextView dateView = holder.view.findViewById(R.id.txt_date);
        TextView expView = holder.view.findViewById(R.id.txt_exp);
        TextView moneyView = holder.view.findViewById(R.id.txt_money);
        View claimView = holder.view.findViewById(R.id.btn_claim);
        View ownedView = holder.view.findViewById(R.id.img_claimed);
        AppCompatImageView imageView = holder.view.findViewById(R.id.img_play);

        // Clearing cancels a Glide load left from the item this recycled row showed before, so it
        // cannot replace the placeholder or this reward's image.
        Glide.with(fragment.activity).clear(imageView);
        imageView.setImageResource(R.drawable.ic_reward);

        if (!TextUtils.isEmpty(reward.getImg())) {
            Glide.with(fragment.activity).load(reward.getImg()).into(imageView);
        }

        titleView.setText(reward.getTitle());
        subtitleView.setText(reward.getSubtitle());
        descView.setText(reward.getDesc());

        // A claimed reward hides the button with GONE. A listener and tag from an earlier bind
        // remain, but the hidden button cannot be tapped.
        if (reward.isClaimed()) {
            claimView.setVisibility(View.GONE);
            ownedView.setVisibility(View.VISIBLE);
        } else {
            claimView.setVisibility(View.VISIBLE);
            ownedView.setVisibility(View.GONE);
            // The tag is refreshed on every bind, so a recycled button always claims the reward
            // now shown in its row.
            claimView.setTag(reward);
            claimView.setOnClickListener(fragment.claimListener);
        }

        // Creation time is stored negated and flipped back before formatting, so a stored -1000 is
        // formatted as 1000.
        dateView.setText(AppUtils.formatDateLong(-reward.getTimestampCreated()));
        // For example, exp 25 and coins 10 show as "+25" and "+10".
        expView.setText("+" + reward.getExp());
        moneyView.setText("+" + reward.getCoins());
    }
}
