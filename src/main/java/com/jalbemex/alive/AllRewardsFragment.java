/*
 * Shows every reward from the shared rewards node, ordered by creation timestamp, with a progress
 * bar visible until the first data arrives. Each onResume builds a new Firebase adapter, attaches
 * it to the list and starts listening, and onPause stops it, so the adapter exists only between
 * those two calls. When the adapter reports data while the bar is still visible, the bar fades to
 * transparent and AllRewardsHideListener sets it to GONE when the fade ends.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Reward;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;

public class AllRewardsFragment extends Fragment {

    private RecyclerView recyclerView;

    private FirebaseRecyclerAdapter<Reward, SimpleViewHolder> adapter;
    ActivityMain activity;
    /**
     * Package-visible so AllRewardsHideListener can hide it once the fade has finished.
     */
    View progressBar;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity ();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_rewards_all, container, false);
        recyclerView = (RecyclerView) v.findViewById( R.id.rv_rewards);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        return v;
    }

    /**
     * Replaces the adapter on every call; the previous one has already been stopped in onPause.
     */
    private void buildAdapter(Query query) {
        FirebaseRecyclerOptions<Reward> options = new FirebaseRecyclerOptions.Builder<Reward>().setQuery(query, Reward.class).build();

        adapter = new AllRewardsAdapter(this, options) {
            @Override public void onDataChanged() {
                super.onDataChanged();
                // The visibility check limits the fade to the first data change, because the bar
                // is GONE after the first fade completes.
                if(progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.animate().alpha(0f).setListener(new AllRewardsHideListener(AllRewardsFragment.this));
                }
            }
        };
    }

    @Override public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        activity.getInfoWeb().allRewards++;
    }

    @Override public void onPause() {
        super.onPause();
        // onResume always runs before onPause, so the adapter has been built by this point.
        adapter.stopListening();
    }

    @Override public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.all_rewards));

        // Rows follow the timestampCreated child in ascending order.
        Query query = DbPaths.rewardsRef().orderByChild("timestampCreated");

        buildAdapter(query);
        recyclerView.setAdapter(adapter);
        adapter.startListening();
        activity.setBackdropResource(R.drawable.pic_medal);
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }
}
