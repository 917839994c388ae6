/*
 * Applies a spinner choice: the position becomes programIndex, then the fragment's status listener
 * is attached to the user's entry under that program and the peer list is rebound to it.
 */
package com.jalbemex.alive;

import android.view.View;
import android.widget.AdapterView;

import com.google.firebase.database.DatabaseReference;

class ProgramSelectListener implements AdapterView.OnItemSelectedListener
{
    final PeersFragment fragment;

    ProgramSelectListener(PeersFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // programIndex must be set before getPRef, which reads it. fragment.listener is the one
        // created in onResume.
        fragment.programIndex = position;
        DatabaseReference progRef = fragment.getPRef();
        if (progRef == null)
        {
            return;
        }
        progRef.child(fragment.activity.currentUser.getUid())
                .addValueEventListener(fragment.listener);

        // An out-of-range or null program returns earlier, which leaves the previous adapter on
        // the list.
        fragment.bindPeers(progRef);
        fragment.peerList.setAdapter(fragment.adapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }
}
