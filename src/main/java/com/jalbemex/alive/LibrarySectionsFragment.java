/*
 * Shows the library's channel list from a Firebase query and routes taps to one of two child
 * fragments that it owns. The adapter is built once in onCreate, attached to the RecyclerView and
 * started in onResume, and stopped in onPause, so it listens only while the screen is in the
 * foreground. Row taps go through LibraryItemClickListener, which reads this fragment's adapter,
 * activity and child fragments.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.ChannelsData;
import com.jalbemex.alive.data.ViewHolderChannel;
import com.jalbemex.alive.tools.RecyclerItemClickListener;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

/**
 * Экран показа и выбора разделов библиотеки
 */
public class LibrarySectionsFragment extends Fragment {

    ActivityMain activity;
    FirebaseRecyclerAdapter<ChannelsData, ViewHolderChannel> adapter;
    View progressView;
    /**
     * Created once with this fragment and reused for every tap; row 0 opens this one.
     */
    final LibraryFragment newsFragment = new LibraryFragment();
    final SparksFragment sparksFragment = new SparksFragment();
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The host must be ActivityMain, otherwise the cast throws ClassCastException.
        activity = (ActivityMain) getActivity();

        com.firebase.ui.database.FirebaseRecyclerOptions<ChannelsData> options =
                new FirebaseRecyclerOptions.Builder<ChannelsData>()
                .setQuery(DbPaths.channelsEndQuery(), ChannelsData.class)
                .build();

        adapter = new LibraryChannelsAdapter(this, options);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_library, container, false);
        progressView = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.messageRecyclerView);
        activity.hideFab();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(activity, recyclerView, new LibraryItemClickListener(this))
        );

        showLoading();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.library));
        activity.setBackdropResource(R.drawable.pic_library);
        // The adapter is set again on each resume because onCreateView creates a new RecyclerView
        // whenever the view is recreated.
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        // Each start of this screen is counted in the activity's usage info.
        activity.getInfoWeb().library++;
    }

    @Override
    public void onPause() {
        adapter.stopListening();
        super.onPause();
    }

    private void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
