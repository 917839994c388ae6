/*
 * Renders each Chat from a Firebase query as a chat-history row in ChatHistoryFragment, showing
 * the peer name, total and unread counts, last-change time and avatar. Unread counts come from
 * parallel lists in the activity's notifier. They are matched to the chat by the position of its
 * peer id in peerIds.
 */
package com.jalbemex.alive;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Chat;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class ChatHistoryAdapter extends FirebaseRecyclerAdapter<Chat, SimpleViewHolder> {

        final ChatHistoryFragment fragment;

        ChatHistoryAdapter(ChatHistoryFragment fragment, FirebaseRecyclerOptions options) {
            super(options);
            this.fragment = fragment;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_hist, parent, false);

            return new SimpleViewHolder(v);
        }

        @Override
        protected void onBindViewHolder(SimpleViewHolder holder, int position, Chat model) {

            TextView txtName = (TextView) holder.view.findViewById(R.id.txt_name);
            TextView txtTime = (TextView) holder.view.findViewById(R.id.txt_time);
            TextView txtCount = (TextView) holder.view.findViewById(R.id.txt_count);
            ImageView imgUser = (ImageView) holder.view.findViewById(R.id.imgUser);

            txtName.setText(model.getPeerName());
            // peerIds, messageCounts and readCounts are indexed together, so this one index picks
            // the same peer's entry in all three lists.
            int peerIndex = fragment.activity.notifier.peerIds.indexOf(
                    model.getPeerId());

            // Unread is messageCounts minus readCounts. With 12 and 9 the row shows 3 new in the
            // cancel colour; with equal counts it shows the total in the accent colour.
            if (fragment.activity.notifier.messageCounts.get(peerIndex) - fragment.activity.notifier.readCounts.get(peerIndex) > 0) {
                txtCount.setText(String.format(fragment.activity.getString(R.string.cnt_mess_new),
                        model.getCount(),
                        fragment.activity.notifier.messageCounts.get(peerIndex) - fragment.activity.notifier.readCounts.get(peerIndex)));
                txtCount.setTextColor(fragment.getResources().getColor(R.color.cancel));
            } else {
                txtCount.setText(String.format(fragment.activity.getString(R.string.cnt_mess), model.getCount()));
                txtCount.setTextColor(AppUtils.getAccentColor(fragment.activity));
            }

            // timestampLastChanged is a map whose "timestamp" entry holds the server time; it is
            // cast to long before formatting.
            txtTime.setText(String.format(fragment.getString(R.string.last_msg),
                    AppUtils.formatDateTime((long) model.getTimestampLastChanged().get("timestamp"))));

            // Without a peer image the default icon is set explicitly, so a recycled row does not
            // keep another peer's avatar.
            if (model.getPeerImg() == null) {
                imgUser.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.mipmap.unk_unkn));
            } else
                ImageLoader.loadAvatar(model.getPeerImg(),
                        imgUser, 0, fragment.activity, fragment.activity.imageCache);
        }
    }
