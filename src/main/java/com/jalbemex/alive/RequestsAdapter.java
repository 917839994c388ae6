/*
 * Binds each Request into an item_req row whose controls depend on direction and status. A sent
 * request shows only a delete button. A received request shows accept and refuse buttons while its
 * status is 0. An accepted request makes the whole row open it. The buttons and the row carry the
 * Request as their tag, so the fragment's shared listeners know which request was tapped.
 */
package com.jalbemex.alive;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class RequestsAdapter extends FirebaseRecyclerAdapter<Request, SimpleViewHolder> {

    final RequestsFragment fragment;

    RequestsAdapter(RequestsFragment fragment, FirebaseRecyclerOptions options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_req, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(SimpleViewHolder holder, int position, Request request) {

        TextView nameView = holder.view.findViewById(R.id.txt_name);
        TextView descView = holder.view.findViewById(R.id.txt_desc);
        TextView statView = holder.view.findViewById(R.id.txt_stat);
        ImageView imageView = holder.view.findViewById(R.id.imgUser);
        ImageView agreeView = holder.view.findViewById(R.id.btn_yes);
        ImageView denyView = holder.view.findViewById(R.id.btn_no);

        // Tags are set before any listener is attached, so each listener can read the request from
        // the tapped view.
        agreeView.setTag(request);
        denyView.setTag(request);
        // The row click is cleared first and set again only for accepted requests. This stops a
        // recycled row from opening a different request.
        holder.view.setOnClickListener(null);

        // Requests this user sent can only be withdrawn through deleteListener, whatever their
        // status.
        if (request.isImRequester()) {
            agreeView.setVisibility(View.GONE);
            denyView.setVisibility(View.VISIBLE);
            denyView.setOnClickListener(fragment.deleteListener);
            nameView.setText(String.format(fragment.getString(R.string.req_sent), request.getPeerName()));
        } else {
            // Both buttons are hidden first, so answered received requests show neither; only
            // status 0 brings them back.
            denyView.setVisibility(View.GONE);
            agreeView.setVisibility(View.GONE);
            nameView.setText(String.format(fragment.getString(R.string.req_received), request.getPeerName()));

            if (request.getStatus() == 0) {
                agreeView.setVisibility(View.VISIBLE);
                agreeView.setOnClickListener(fragment.agreeListener);
                denyView.setVisibility(View.VISIBLE);
                denyView.setOnClickListener(fragment.refuseListener);
            }
        }

        // Status 0 is waiting, 2 is rejected, and every other value is treated as accepted; status
        // 1, for example, gets green text and a clickable row. Rejected and accepted messages
        // include the answer note only when it is non-empty.
        switch (request.getStatus()) {
            case 0: statView.setText(R.string.wait_answ);
                statView.setTextColor(fragment.getResources().getColor(R.color.cancel));
                break;
            case 2:
                statView.setTextColor(fragment.getResources().getColor(R.color.redA200));
                if (TextUtils.isEmpty(request.getAnswNote())) {
                    statView.setText(R.string.rejected);
                } else {
                    statView.setText(String.format(
                            fragment.getString(R.string.rejected_mess), request.getAnswNote()));
                }
                break;
            default:
                statView.setTextColor(fragment.getResources().getColor(R.color.greenA200));
                if (TextUtils.isEmpty(request.getAnswNote())) {
                    statView.setText(R.string.accepted);
                } else {
                    statView.setText(String.format(
                            fragment.getString(R.string.accepted_mess), request.getAnswNote()));
                }
                holder.view.setTag(request);
                holder.view.setOnClickListener(fragment.openListener);
                break;
        }

        // An empty program name marks a friendship request; otherwise the name fills the for_prog_
        // format.
        if (TextUtils.isEmpty(request.getProgName())) {
            descView.setText(R.string.friendship);
        } else {
            descView.setText(String.format(fragment.getString(R.string.for_prog_), request.getProgName()));
        }

        // Only a null image falls back to the bundled placeholder. Any other value goes to
        // ImageLoader along with the activity's image cache.
        if (request.getPeerImg() == null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.mipmap.unk_unkn));
        } else {
            ImageLoader.loadAvatar(request.getPeerImg(), imageView,
                    0, fragment.activity, fragment.activity.imageCache);
        }
    }
}
