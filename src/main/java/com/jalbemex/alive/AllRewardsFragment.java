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
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;

public class AllRewardsFragment extends Fragment {

    private RecyclerView recyclerView;

    private FirebaseRecyclerAdapter<Reward, SimpleViewHolder> adapter;
    ActivityMain activity;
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

    private void buildAdapter(Query query) {
        FirebaseRecyclerOptions<Reward> options = new FirebaseRecyclerOptions.Builder<Reward>().a(query, Reward.class).a();

        adapter = new FirebaseRecyclerAdapter<Reward, SimpleViewHolder>(options) {
            @NonNull
            @Override public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new SimpleViewHolder(inflater.inflate(R.layout.item_reward, parent, false));
            }

            @Override protected void onBindViewHolder(@NonNull SimpleViewHolder holder, int position, @NonNull Reward reward) {
                holder.bind(reward,activity);
                holder.btnClaim.setVisibility(View.GONE);
            }

            @Override protected void onDataChanged() {
                super.onDataChanged();
                if(progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.animate().alpha(0f).setListener(new AllRewardsHideListener(AllRewardsFragment.this));
                }
            }
        };
    }

    @Override public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        activity.getStats().allRewards++;
    }

    @Override public void onPause() {
        super.onPause();
        adapter.stopListening();
    }

    @Override public void onResume() {
        super.onResume();
        activity.resetAppBar();
        activity.setScreenTitle(getString(R.string.all_rewards));

        Query query = DbPaths.rewardsRef().orderByChild("timestampCreated");

        buildAdapter(query);
        recyclerView.setAdapter(adapter);
        adapter.startListening();
        activity.setHeaderImage(R.drawable.pic_medal);
        activity.logScreenView(getClass().getSimpleName());
        activity.expandAppBar();
    }
}
