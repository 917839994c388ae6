/*
 * Shows a fixed list whose names and descriptions come from string arrays loaded at creation.
 * Top10Adapter renders the list and Top10TouchListener receives its touch events, both given this
 * fragment. The screen title joins the top-10 label with the current month's full name, and each
 * start counts a visit on the activity's info record.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Locale;

public class Top10Fragment extends Fragment {
    ActivityMain activity;
    RecyclerView recyclerView;

    String[] names;
    String[] descriptions;
    final FragTop10Details store = new FragTop10Details();
    /**
     * Nine icon resources; the background array below also has nine entries.
     */
    final static int[] iconResIds = {
            R.drawable.ic_badge,
            R.drawable.ic_sentiment_satisfied,
            R.drawable.ic_reward,
            R.drawable.ic_collections,
            R.drawable.ic_food,
            R.drawable.ic_flower,
            R.drawable.ic_flow,
            R.drawable.ic_sleep,
            R.drawable.ic_run,
    };
    final static int[] backgroundResIds = {
            R.drawable.back_round_purple,
            R.drawable.back_round_red,
            R.drawable.back_round_purple,
            R.drawable.back_round_green,
            R.drawable.back_round_orange,
            R.drawable.back_round_orange,
            R.drawable.back_round_orange,
            R.drawable.back_round_orange,
            R.drawable.back_round_orange,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Unlike the support screen, this fragment caches the activity in onCreate, so
        // onCreateView and the later callbacks can use it.
        activity = (ActivityMain) getActivity();
        names = getResources().getStringArray(R.array.top10_names);
        descriptions = getResources().getStringArray(R.array.top10_descs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_top10, container, false);

        recyclerView = rootView.findViewById(R.id.rv_top10);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new Top10Adapter(this));
        recyclerView.addOnItemTouchListener(new Top10TouchListener(this));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.hideFab();
        // getDisplayName with LONG gives the full month name in the device's default locale.
        activity.setTitleText(getString(R.string.top_10) + " " + Calendar.getInstance()
                .getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        activity.setBackdropResource(R.drawable.pic_medal);
        activity.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        // Raised on each start, so returning to the screen counts again.
        ++activity.getInfoWeb().top10s;
    }
}
