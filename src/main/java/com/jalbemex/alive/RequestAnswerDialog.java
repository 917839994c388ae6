/*
 * Builds one reusable alert dialog with a note field for agreeing to or refusing a request.
 * showRequest stores the request and status and then shows the dialog. OK writes the request, with
 * that status and the note, to the current user's requests list. It then rewrites the same object
 * from the peer's side and stores it under the peer's friend requests at the same id. Status 1
 * also opens a chat with the peer.
 */
package com.jalbemex.alive;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DatabaseReference;

class RequestAnswerDialog {
    final RequestsFragment fragment;
    private final AlertDialog dialog;
    private final TextView titleView;
    private final AppCompatEditText noteInput;

    /**
     * Set by showRequest; 1 picks the agree title and opens the chat, and any other value picks
     * the refuse title.
     */
    private int status;
    private Request request;

    RequestAnswerDialog(final RequestsFragment fragment) {
        this.fragment = fragment;

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);

        titleView = DialogUtils.createHeaderView(fragment.activity, null, fragment.activity.density,R.drawable.ic_group);
        builder.setCustomTitle(titleView);

        LayoutInflater inflater = fragment.activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.dialog_note, null);
        noteInput = (AppCompatEditText) content.findViewById(R.id.ed_note);
        builder.setView(content);

        builder.setPositiveButton(R.string.ok, (dialog, i) -> {
            // Relies on showRequest having set request before the dialog could be shown.
            request.setStatus(status);
            request.setAnswNote(noteInput.getText().toString());
            DatabaseReference query = DbPaths.requestsRef(fragment.activity.currentUser.getUid()).child(request.getReqId());
            query.setValue(request);

            // Copies the peer fields before the shared request object is rewritten below, so
            // openPeerChat still receives the original peer.
            Request r = new Request();
            r.setPeerId(request.getPeerId());
            r.setPeerName(request.getPeerName());
            r.setPeerImg(request.getPeerImg());

            // Mirror the answered request into the peer's list, seen from the peer's side
            String peerId = request.getPeerId();
            request.setImRequester(!request.isImRequester());
            request.setPeerName(fragment.activity.userProfile.getName());
            request.setPeerId(fragment.activity.currentUser.getUid());
            request.setPeerImg(fragment.activity.userProfile.getImg());
            query = DbPaths.friendRequestRef(peerId).child(request.getReqId());
            query.setValue(request);

            if(status == 1)fragment.openPeerChat(r);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, i) -> dialog.cancel());
        dialog = builder.create();
    }

    void showRequest (Request req, int status) {
        this.status = status;
        request = req;
        dialog.show();
        noteInput.requestFocus();
        // The title depends on the status passed in, so it is set on each call rather than in the
        // constructor.
        titleView.setText(fragment.getString(status == 1
                ? R.string.tit_peer_agree : R.string.tit_peer_refuse));
    }
}
