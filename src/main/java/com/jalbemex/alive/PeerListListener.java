/*
 * Watches the current user's own entry under the selected program and, on each change, switches
 * the status text and the add/clear button to match.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class PeerListListener implements ValueEventListener
{
    final PeersFragment fragment;

    PeerListListener(PeersFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot)
    {
        // A null getValue() gives tag 0 and the add icon, anything else tag 1 and the clear icon;
        // PeersFragment's click handler acts on that tag.
        if (dataSnapshot.getValue() == null)
        {
            fragment.statusLabel.setText(R.string.no_peer_list);
            fragment.addButton.setTag(0);
            fragment.addButton.setImageResource(R.drawable.ic_add);
            fragment.addButton.setBackgroundResource(R.drawable.back_itpic_future);
        }
        else
        {
            fragment.addButton.setTag(1);
            fragment.statusLabel.setText(R.string.peer_list);
            fragment.addButton.setImageResource(R.drawable.ic_clear);
            fragment.addButton.setBackgroundResource(R.drawable.back_voted);
        }
        // The button starts invisible in onCreateView and becomes usable only here, once its tag
        // is set, because the click handler casts that tag to int.
        fragment.addButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancelled(DatabaseError databaseError)
    {

    }
}
