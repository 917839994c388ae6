/*
 * Binds channel records from a Firebase query into inflated channel rows, filling title,
 * description, a formatted message count and an image. The owning fragment supplies the progress
 * bar and the activity used for strings, drawables and Glide.
 */
package com.jalbemex.alive;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalbemex.alive.data.ChannelsData;
import com.jalbemex.alive.data.ViewHolderChannel;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

/**
 * Lists channels; the first bound row hides the fragment's progress bar.
 */
class CommunityChannelsAdapter extends FirebaseRecyclerAdapter<ChannelsData, ViewHolderChannel> {

        /**
         * Read on every bind for its progress bar and activity.
         */
        final FragCommunity fragment;

        CommunityChannelsAdapter(FragCommunity fragment, FirebaseRecyclerOptions options) {
            super(options);
            this.fragment = fragment;
        }

        @Override
        public ViewHolderChannel onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_channel, parent, false);

            return new ViewHolderChannel(v);
        }

        @Override
        protected void onBindViewHolder(ViewHolderChannel holder, int position, ChannelsData model) {
            // Runs on every bind, so the bar stays hidden once rows appear. An empty query binds
            // nothing and leaves it visible.
            fragment.progressBar.setVisibility(View.GONE);

            holder.txtTitle.setText(model.getTitle());
            holder.txtDesc.setText(model.getDesc());
            // The count fills the cnt_mess format, e.g. a count of 4 is placed into that string's
            // placeholder.
            holder.txtCount.setText(String.format(fragment.activity.getString(R.string.cnt_mess), model.getCount()));

            // Without a photo URL the group icon is set. Each bind sets one or the other, so
            // recycled holders never keep a stale image.
            if (model.getPhotoUrl() == null) {
                holder.imgChannel.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.ic_group));
            } else
                Glide.with(fragment.activity)
                        .load(model.getPhotoUrl())
                        .into(holder.imgChannel);
        }
    }
