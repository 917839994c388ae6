package com.jalbemex.alive;

import android.support.v7.app.y;
import android.support.v7.app.z;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.f;

class RequestAnswerDialog {
    final RequestsFragment fragment;
    private final y dialog;
    private final TextView titleView;
    private final AppCompatEditText noteInput;

    private int status;
    private Request request;

    RequestAnswerDialog(final RequestsFragment fragment) {
        this.fragment = fragment;

        z builder = new z(fragment.activity);

        titleView = DialogUtils.createHeaderView(fragment.activity, null, fragment.activity.headerColor,R.drawable.ic_group);
        builder.a(titleView);

        LayoutInflater inflater = fragment.activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.dialog_note, null);
        noteInput = (AppCompatEditText) content.findViewById(R.id.ed_note);
        builder.b(content);

        builder.a(R.string.ok, (dialog, i) -> {
            request.setStatus(status);
            request.setAnswNote(noteInput.getText().toString());
            f query = DbPaths.requestRef(fragment.activity.currentUser.getUid()).a(request.getReqId());
            query.a(request);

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
            query = DbPaths.friendRequestRef(peerId).a(request.getReqId());
            query.a(request);

            if(status == 1)fragment.openPeerChat(r);
        });
        builder.b(R.string.cancel, (dialog, i) -> dialog.cancel());
        dialog = builder.b();
    }

    void showRequest (Request req, int status) {
        this.status = status;
        request = req;
        dialog.show();
        noteInput.requestFocus();
        titleView.setText(fragment.getString(status == 1
                ? R.string.tit_peer_agree : R.string.tit_peer_refuse));
    }
}
