/*
 * Renders FragProgPlay's filtered peers as chat rows with a name and an avatar for the peer-picker
 * dialog. Recycled rows keep their views in a PeerViewHolder tag.
 */
package com.jalbemex.alive;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.ImageLoader;

import java.util.List;

class PeerAdapter extends ArrayAdapter<Request> {

  final FragProgPlay owner;

  PeerAdapter(FragProgPlay progPlay, Context context, int res, List<Request> list) {
    super(context, res, list);
    this.owner = progPlay;
  }

  /**
   * Reassigned on every getView call, so it only ever holds the holder of the row bound last.
   */
  PeerViewHolder holder;

  @Override
  public View getView(int position, View ownerView, ViewGroup parent) {
    if (ownerView == null) {
      // New rows are inflated and their views cached in the tag; recycled rows reuse that tag
      // instead of calling findViewById again.
      ownerView = owner.getLayoutInflater().inflate(R.layout.list_item_chat, null);

      holder = new PeerViewHolder(this);

      holder.icon = (ImageView) ownerView.findViewById(R.id.icon);
      holder.title = (TextView)  ownerView.findViewById(R.id.title);
      ownerView.setTag(holder);
    } else holder = (PeerViewHolder) ownerView.getTag();

    // Reads owner.peers by position, the same list the dialog indexes when a row is picked.
    holder.title.setText(owner.peers.get(position).getPeerName());
    ImageLoader.loadAvatar(
        owner.peers.get(position).getPeerImg(), holder.icon, 0, owner.activity, owner.activity.imageCache);

    return ownerView;
  }
}
