/*
 * Caches one peer row's icon and title views for PeerAdapter.getView.
 */
package com.jalbemex.alive;

import android.widget.ImageView;
import android.widget.TextView;

class PeerViewHolder {

  final PeerAdapter owner;

  PeerViewHolder(PeerAdapter peerAdapter) {
    owner = peerAdapter;
  }

  ImageView icon;
  TextView title;
}
