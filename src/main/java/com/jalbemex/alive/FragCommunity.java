/*
 * Community screen: a RecyclerView lists channels fed by a FirebaseUI adapter over
 * DbPaths.channelsStartQuery, and three fixed items below open other screens through the hosting
 * ActivityMain. onCreate captures the activity and builds the adapter, onCreateView wires views
 * and click handlers, onResume attaches the adapter and starts listening, and onPause stops it, so
 * the query runs only while the screen is resumed. Channel taps go to ChannelClickListener, which
 * reads adapter and channelFragment from this fragment.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.ChannelsData;
import com.jalbemex.alive.data.ViewHolderChannel;
import com.jalbemex.alive.tools.RecyclerItemClickListener;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

public class FragCommunity extends Fragment{
    private RecyclerView recyclerView;
    /**
     * Package-visible so ChannelClickListener can read row keys and items.
     */
    FirebaseRecyclerAdapter<ChannelsData, ViewHolderChannel> adapter;
    ActivityMain activity;
    View progressBar;


    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_commun, container, false);




        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView)view.findViewById(R.id.messageRecyclerView);
        activity.hideFab();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, recyclerView, new ChannelClickListener(this)));

        showContent();
        setupItem(view,R.id.itm_peering,R.string.peering,R.string.peering_desc,R.drawable.ic_group, v-> {
            // Peering needs at least one running program; otherwise a message offers a shortcut to
            // the programs screen.
            if (activity.playPrograms.size() > 0) {
                activity.showFragment(activity.screens.getReminder());
            } else{activity.showMessageWithAction(getString(R.string.just_run_peer),getString(R.string.frag_name_progs), v2-> activity.navigateTo(R.id.nav_programs));}
        });
        setupItem(view,R.id.itm_chat,R.string.chat_friends,R.string.chat_desc,R.drawable.ic_chat_bubble, v-> {
            activity.showFragment(activity.screens.getScheduler());
        });
        setupItem(view,R.id.itm_request,R.string.open_requests,R.string.req_desc,R.drawable.ic_notifications,v->{
            activity.showFragment(activity.screens.getExporter());
        });

        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, before onCreateView, which already calls methods on activity; the cast
        // assumes the host is an ActivityMain.
        activity = (ActivityMain)this.getActivity();

        //     ================== setup the channels list ==========================
        FirebaseRecyclerOptions<ChannelsData> options = new FirebaseRecyclerOptions.Builder<ChannelsData>().setQuery(DbPaths.channelsStartQuery(), ChannelsData.class).build();
        adapter = new CommunityChannelsAdapter(this, options);
    }


    @Override
    public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_comm));
        activity.setBackdropResource(R.drawable.pic_community);
        // The adapter is attached on every resume and paired with startListening below and
        // stopListening in onPause.
        recyclerView.setAdapter(adapter);
        adapter.startListening();
        activity.showAdIfLoaded();
    }

    @Override public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        // Increments the community counter on the object returned by getInfoWeb each time the
        // screen starts.
        activity.getInfoWeb().community++;
    }

    @Override public void onPause() {    adapter.stopListening(); super.onPause();}
    /**
     * Fills one fixed menu item; the view found by itemId must contain txtTitle, txtDesc and
     * imgChannel children, or the casted lookups return null and the calls throw.
     */
    private void setupItem(View view, int itemId, int titleId, int descId, int imageId, View.OnClickListener listener){
        View item = view.findViewById(itemId);
        item.setOnClickListener(listener);
        ((TextView)item.findViewById(R.id.txtTitle)).setText(titleId);
        ((TextView)item.findViewById(R.id.txtDesc)).setText(descId);
        ((ImageView)(item.findViewById(R.id.imgChannel))).setImageResource(imageId);
    }

    private void showContent(){
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * One FragChannel instance is reused for every channel tap; ChannelClickListener replaces its
     * arguments each time.
     */
    final FragChannel channelFragment = new FragChannel();

}
