/*
 * Binds each ChatMsg of a conversation opened from PeerSelection into an item_chat bubble. The
 * signed-in user's messages go on the right and the peer's on the left. Each bind sets gravity,
 * padding and both backgrounds in both branches, because recycled rows would otherwise keep the
 * other side's styling.
 */
package com.jalbemex.alive;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbemex.alive.data.ChatMsg;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class ChatMessagesAdapter extends FirebaseRecyclerAdapter<ChatMsg, SimpleViewHolder> {

                final PeerSelection fragment;

                ChatMessagesAdapter(PeerSelection fragment, FirebaseRecyclerOptions options) {
                    super(options);
                    this.fragment = fragment;
                }

                @Override
                public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_chat, parent, false);

                    return new SimpleViewHolder(v);
                }

                @Override
                protected void onBindViewHolder(SimpleViewHolder holder, int position, ChatMsg msg) {

                    LinearLayout whole = (LinearLayout) holder.view.findViewById(R.id.whole);
                    LinearLayout body = (LinearLayout) holder.view.findViewById(R.id.msg_body);
                    View corner = holder.view.findViewById(R.id.msg_corner);
                    // The sender is compared with the current user's uid, so currentUser must be
                    // set whenever this adapter binds.
                    if (fragment.activity.currentUser.getUid().equals(msg.getSender())) {
                        whole.setGravity(Gravity.RIGHT);
                        // The 24 dp inset is converted to pixels with the screen density: density
                        // 2.0 gives 48 px. It sits on the side opposite the bubble, keeping own
                        // messages away from the left edge.
                        whole.setPadding((int) (24 * fragment.activity.density), 0, 0, 0);
                        body.setGravity(Gravity.RIGHT);
                        body.setBackgroundResource(R.drawable.back_me);
                        corner.setBackgroundResource(R.drawable.back_cme);
                    } else {
                        whole.setGravity(Gravity.LEFT);
                        // Peer messages mirror this with the inset on the right, so the two sides
                        // never span the full width.
                        whole.setPadding(0, 0, (int) (24 * fragment.activity.density), 0);
                        body.setGravity(Gravity.LEFT);
                        body.setBackgroundResource(R.drawable.back_you);
                        corner.setBackgroundResource(R.drawable.back_cyou);
                    }

                    TextView txt_text = (TextView) holder.view.findViewById(R.id.txt_text);
                    TextView txt_timestamp = (TextView) holder.view.findViewById(R.id.txt_time);

                    txt_text.setText(msg.getText());
                    // getTimestampCreated is a map whose "timestamp" entry holds the server-set
                    // time in milliseconds; it is shown as time with day and month.
                    txt_timestamp.setText(AppUtils.formatTimeDayMonth(
                            (long) msg.getTimestampCreated().get("timestamp")));
                }
            }
