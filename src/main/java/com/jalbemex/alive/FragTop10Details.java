package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.Top;
import com.jalbemex.alive.tools.AppShare;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.ArrayList;

/**
 * The ten users with the highest value in one top-10 category. Top10TouchListener sets category
 * before showing it; tapping a user's picture opens a chat with that user.
 */
public class FragTop10Details extends Fragment {
    ActivityMain activity;
    View progressBar;
    View emptyView;
    int labelWidth;
    View.OnClickListener userClickListener;
    /** Position in Top10Fragment's arrays; 0 is badges. */
    int category;
    FirebaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        labelWidth = getResources().getDimensionPixelSize(R.dimen.btn_size);
        userClickListener = v -> AppShare.openPeerChat(activity, (Peer) v.getTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_top10_det, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.lbl_no_recs);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_top10);
        // Highest value first: the query sorts ascending and the list is laid out reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    /**
     * Keys of the badges category hold the badge counts joined by commas, as BadgeManager stores
     * them. Returns the names of the badges with a count other than 0.
     */
    CharSequence summarizeBadges(String keys) {
        String[] counts = TextUtils.split(keys, ",");
        String[] names = getResources().getStringArray(R.array.badges_name);
        ArrayList<String> earned = new ArrayList<>();
        for (int i = 0; i < counts.length && i < names.length; i++) {
            if (!"0".equals(counts[i])) earned.add(names[i]);
        }
        return TextUtils.join(", ", earned);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getResources().getStringArray(R.array.top10_names)[category]);
        activity.setBackdropResource(R.drawable.pic_medal);
        // The bar fades out on the first bind, so it is restored for each new list.
        progressBar.setAlpha(1f);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        FirebaseRecyclerOptions<Top> options = new FirebaseRecyclerOptions.Builder<Top>()
                .setQuery(DbPaths.top10Ref(Integer.toString(category)).orderByChild("value").limitToLast(10), Top.class)
                .build();
        if (adapter != null) adapter.stopListening();
        adapter = new Top10DetailsAdapter(this, options);
        recyclerView.setAdapter(adapter);
        adapter.startListening();
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) adapter.stopListening();
    }
}
