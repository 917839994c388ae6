package com.jalbemex.alive;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;

public class RequestsFragment extends Fragment {

    private RecyclerView recyclerView;

    private FirebaseRecyclerAdapter<Request, SimpleViewHolder> adapter;
    private Query query;

    ActivityMain activity;

    View.OnClickListener deleteListener;
    View.OnClickListener agreeListener;
    View.OnClickListener refuseListener;
    View.OnClickListener openListener;

    private RequestAnswerDialog answerDialog;



    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity ();

        query = DbPaths.requestsRef(activity.currentUser.getUid())
                .orderByChild("timestampLastChanged/timestamp");
        answerDialog = new RequestAnswerDialog(this);

        deleteListener = v -> {
            Request r = (Request) v.getTag();
            if (r == null) return;
            // Removes the request on both sides
            DialogUtils.createResourceMessageDialog(
                    activity, R.string.del_req, R.string.are_you_sure,
                    ResourceIds.textIds[activity.settings.theme], (dialog, which) -> {
                        DbPaths.requestsRef(activity.currentUser.getUid()).child(r.getReqId()).removeValue();
                        DbPaths.friendRequestRef(r.getPeerId()).child(r.getReqId()).removeValue();
                    }).show();
        };
        refuseListener = v -> {
            Request r = (Request) v.getTag();
            if (r == null) return;
            answerDialog.showRequest(r,2);
        };
        agreeListener = v -> {
            Request r = (Request) v.getTag();
            if (r == null) return;
            answerDialog.showRequest(r,1);
        };
        openListener = v -> {
            Request r = (Request) v.getTag();
            openPeerChat(r);
        };
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_reqs, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_reqs);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);
        llm.setStackFromEnd(true);
        llm.setReverseLayout(true);

        return v;
    }

    private void buildAdapter(Query query) {
        FirebaseRecyclerOptions<Request> options = new FirebaseRecyclerOptions.Builder<Request>().setQuery(query, Request.class).build();

        adapter = new RequestsAdapter(this, options);
    }

    @Override public void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    @Override public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_reqs));

        if (adapter != null) adapter.stopListening();
        buildAdapter(query);
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    void openPeerChat(Request r) {
        if(r == null) return;
        PeerSelection c = activity.screens.getRouter();
        c.peer = new Peer(r.getPeerId(), r.getPeerName(), r.getPeerImg());
        activity.showFragment(c);
    }
}
