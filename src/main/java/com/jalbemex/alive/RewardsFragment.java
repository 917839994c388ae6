/*
 * Lists the current user's own rewards by creation time and lets the user claim one. The adapter
 * follows the same lifecycle as in AllRewardsFragment: it is rebuilt and started in onResume and
 * stopped in onPause. On every data change an empty-list message fades in if there are no items,
 * or fades out and becomes GONE if items arrive. claimListener asks for confirmation, then marks
 * the reward claimed and logs its experience and coins for the user.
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
import android.widget.TextView;

import com.jalbemex.alive.data.Reward;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;

public class RewardsFragment extends Fragment {

    /**
     * Created once with this fragment, so the all-rewards button shows the same instance each
     * time.
     */
    private final AllRewardsFragment allRewardsFragment = new AllRewardsFragment();
    ActivityMain activity;
    TextView emptyView;
    private RecyclerView recyclerView;

    private FirebaseRecyclerAdapter<Reward, SimpleViewHolder> adapter;
    /**
     * Reads the Reward from the clicked view's tag and does nothing when the tag is missing.
     */
    View.OnClickListener claimListener;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity ();
        claimListener = v -> {
            Reward r = (Reward) v.getTag();
            if(r == null)return;

            DialogUtils.showAlertWithListener(activity,
                    ResourceIds.textIds[activity.settings.theme], R.string.congrat_claim, (dialog, button) -> {
                // Sets the reward's claimed flag, then logs the reward's experience and coin
                // amounts for the user in separate writes.
                DbPaths.rewardsUserRef(activity.currentUser.getUid()).child(r.getId()).child("claimed").setValue(true);
                DbPaths.logExperience(activity, 82, r.getExp(), activity.currentUser.getUid());
                DbPaths.saveMoneyLog(activity, 22, r.getCoins(), r.getId(), null, activity.currentUser.getUid());
                activity.getInfoWeb().rewClaimed++;
            });
        };
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_rewards, container, false);
        recyclerView = (RecyclerView) v.findViewById( R.id.rv_rewards);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        emptyView = (TextView) v.findViewById(R.id.txt_no_rew);
        v.findViewById(R.id.btn_all_rewards).setOnClickListener(v1 -> activity.showFragment(allRewardsFragment));

        return v;
    }

    private void buildAdapter(Query query) {
        FirebaseRecyclerOptions<Reward> options = new FirebaseRecyclerOptions.Builder<Reward>().setQuery(query, Reward.class).build();

        adapter = new RewardsAdapter(this, options) {
            @Override public void onDataChanged() {
                super.onDataChanged();
                // setListener(null) clears any RewardsHideListener left from an earlier fade-out,
                // which would otherwise set the message GONE after it fades in.
                if (getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.animate().alpha(1f).setListener(null).start();
                } else if(emptyView.getVisibility() == View.VISIBLE){
                    emptyView.animate().alpha(0f).setListener(new RewardsHideListener(RewardsFragment.this));
                }
            }
        };
    }

    @Override public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        activity.getInfoWeb().rewards++;
    }

    @Override public void onPause() {
        super.onPause();
        adapter.stopListening();
    }

    @Override public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_your_rewards));

        // Reads rewards under the current user's node, ordered ascending by timestampCreated.
        Query query = DbPaths.rewardsUserRef(activity.currentUser.getUid())
                .orderByChild("timestampCreated");

        buildAdapter(query);
        recyclerView.setAdapter(adapter);
        adapter.startListening();
        activity.setBackdropResource(R.drawable.pic_medal);
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }
}
