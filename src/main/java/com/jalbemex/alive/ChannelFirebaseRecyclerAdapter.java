/*
 * Binds each message of a channel query into an item_message row for FragChannel, reading shared
 * state from the fragment and its activity. Every bind hides the fragment's loading animation.
 * Binding position 0 makes the fragment record the bounds it uses for paging. The message key from
 * getRef decides the vote state, the edit target and any response text. The fragment's listeners
 * read back the tags set here, so these tag values are a contract with them.
 */
package com.jalbemex.alive;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.data.MessageData;
import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.ViewHolderMessage;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class ChannelFirebaseRecyclerAdapter extends FirebaseRecyclerAdapter<MessageData, ViewHolderMessage> {

        /**
         * Owning fragment; it supplies the listeners, strings and responses map, and through its
         * activity the user, favourites and image cache.
         */
        final FragChannel fragment;

        ChannelFirebaseRecyclerAdapter(FragChannel fragment, FirebaseRecyclerOptions options) {
            super(options);
            this.fragment = fragment;
        }

        @Override
        public ViewHolderMessage onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            return new ViewHolderMessage(v);
        }

        @Override
        protected void onBindViewHolder(ViewHolderMessage holder, int position, MessageData msg) {
            fragment.loadingView.setVisibility(View.GONE);
            // Position 0 is bound once a page's data has arrived, so the fragment can read the
            // first and last snapshots of the new page at this point.
            if (position == 0)
                fragment.updateScrollBounds();

            holder.txtText.setText(msg.getText());
            holder.txtTitle.setText(msg.getTitle());

            String msgId = getRef(position).getKey();
            // Likes are stored as a negative number, so a stored -5 is negated and displays as 5.
            holder.txtCount.setText(String.format(fragment.getString(R.string.cnt_likes), -msg.getLikes()));

            // The Peer tag is what peerListener reads to open a chat with the author.
            holder.imgUser.setTag(new Peer(msg.getUserId(), msg.getUserName(), msg.getUserImg()));
            holder.imgUser.setOnClickListener(fragment.peerListener);
            // The default avatar is set first because rows are recycled, and an earlier image
            // would otherwise stay while loading or when no image is set.
            holder.imgUser.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.mipmap.unk_unkn));
            if (!TextUtils.isEmpty(msg.getUserImg())) {

                RequestOptions options = new RequestOptions()
                        .transform(fragment.activity.imageCache);

                // A value of the form "drawable:N" selects a bundled image: "drawable:3" parses 3
                // and loads ResourceIds.layoutIds[3]. A non-numeric or out-of-range suffix is
                // caught and leaves iconId at 0.
                if (msg.getUserImg().contains("drawable:")) {
                    int iconId = 0;
                    try {
                        iconId = ResourceIds.layoutIds[
                                Integer.parseInt(msg.getUserImg().substring("drawable:".length()))];
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    Glide.with(fragment.activity).load(iconId).apply(options).into(holder.imgUser);
                } else
                    Glide.with(fragment.activity)
                            .load(msg.getUserImg())
                            .apply(options)
                            .into(holder.imgUser);
            }

            // The voted background appears only when a profile exists, the favourites list is
            // non-empty and it holds this message key.
            if (fragment.activity.userProfile != null && fragment.activity.favourites.items.size() > 0)
                holder.imgVote.setBackgroundResource(fragment.activity.favourites.items.contains(msgId) ? R.drawable.back_voted : R.drawable.back_itpic_future);
            else
                holder.imgVote.setBackgroundResource(R.drawable.back_itpic_future);

            holder.imgVote.setOnClickListener(fragment.likeListener);

            holder.imgEdit.setOnClickListener(fragment.editListener);

            // For the signed-in author, likeListener treats the cleared vote tag as the user's own
            // message. The edit tag gets the message with its key filled in, so the edit dialog
            // updates that exact child.
            if (fragment.activity.currentUser != null &&
                    fragment.activity.currentUser.getUid().equals(msg.getUserId())) {
                holder.imgVote.setTag(null);//mark that item is not for voting

                holder.vOwner.setVisibility(View.VISIBLE);
                holder.txtUser.setVisibility(View.GONE);
                msg.setMsgId(msgId);
                holder.imgEdit.setTag(msg);
            } else {
                holder.txtUser.setVisibility(View.VISIBLE);
                holder.vOwner.setVisibility(View.GONE);
                holder.txtUser.setText(String.format(fragment.getString(R.string.author_added), msg.getUserName(),
                        AppUtils.formatWithPattern("MMM dd, yyyy", msg.getTimestampCreatedLong())));

                // Other users' rows carry the message key, so likeListener can toggle the like for
                // that message.
                holder.imgVote.setTag(msgId);
            }

            // Response text comes from the fragment's responses map, keyed by message key. Both
            // branches set visibility because rows are reused.
            if (fragment.responses.containsKey(msgId)) {
                holder.resLayout.setVisibility(View.VISIBLE);
                holder.txtResponse.setText(fragment.responses.get(msgId));
            } else
                holder.resLayout.setVisibility(View.GONE);
        }
    }
