/*
 * Shows each peer from a FirebaseUI query as a row with a name, an avatar and a request button.
 * The button appears only for other users while the activity holds at least one play program. Its
 * background shows whether the fragment already has a request for that peer. Clicks on every row's
 * button go to one shared listener on the fragment, which identifies the peer from the button's
 * tag.
 */
package com.jalbemex.alive;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class PeersAdapter extends FirebaseRecyclerAdapter<Peer, SimpleViewHolder> {
    final PeersFragment outer;

    PeersAdapter(final PeersFragment outer, final FirebaseRecyclerOptions<Peer> options) {
        super(options);
        this.outer = outer;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new SimpleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_peer, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(final SimpleViewHolder simpleViewHolder, final int position, final Peer peer) {
        final TextView textView = (TextView) simpleViewHolder.view.findViewById(R.id.txt_name);
        final ImageView imageView = (ImageView) simpleViewHolder.view.findViewById(R.id.imgUser);
        textView.setText(peer.getName());
        // A null image reference gets the bundled placeholder. Otherwise the avatar goes through
        // ImageLoader with the activity's image cache.
        if (peer.getImg() == null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(this.outer.activity, R.mipmap.unk_unkn));
        }
        else {
            ImageLoader.loadAvatar(peer.getImg(), imageView, 0, this.outer.activity, this.outer.activity.imageCache);
        }
        // peer.getId() and currentUser are dereferenced below, so a peer without an id or a
        // signed-out user throws here.
        final View requestButton = simpleViewHolder.view.findViewById(R.id.btn_req);
        // The request button is offered for other users only, when there is something to request
        if (!peer.getId().equals(this.outer.activity.currentUser.getUid()) && this.outer.activity.playPrograms.size() > 0) {
            requestButton.setVisibility(View.VISIBLE);
            // The shared listener ocl learns which peer was tapped only from this tag, so the tag
            // must be set before the listener.
            requestButton.setTag(peer);
            requestButton.setOnClickListener(this.outer.ocl);
            // The background marks peers that already have a request, so it is recomputed on each
            // bind to match hasRequest.
            if (this.outer.hasRequest(peer)) {
                requestButton.setBackgroundResource(R.drawable.back_voted);
            }
            else {
                requestButton.setBackgroundResource(R.drawable.back_itpic_future);
            }
        }
        else {
            // INVISIBLE hides the button but keeps its space so rows stay aligned.
            requestButton.setVisibility(View.INVISIBLE);
        }
    }
}
