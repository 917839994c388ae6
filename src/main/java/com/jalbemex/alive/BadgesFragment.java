/*
 * Lists the signed-in user's badges from the database, ordered by creation time, and opens the
 * full badge catalogue on a button press. On each resume it tints the badge icon, replaces the
 * Firebase adapter with a fresh one that starts listening, and attaches the tap listener; onPause
 * removes the tap listener and onStop stops the adapter. The status line shows a total from the
 * activity's sync manager.
 */
package com.jalbemex.alive;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Badge;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;

/**
 * A fragment listing the user's badges
 */

public class BadgesFragment extends Fragment
{
    /**
     * BadgesTouchListener reads activity, badgeList and badgesAdapter directly.
     */
    ActivityMain activity;


    RecyclerView badgeList;
    private TextView statusView;
    FirebaseRecyclerAdapter<Badge, SimpleViewHolder> badgesAdapter;
    /**
     * Rebuilt and tinted gold on every resume.
     */
    Drawable badgeIcon;
    private RecyclerView.OnItemTouchListener touchListener;
    /**
     * One catalogue fragment is created with this screen and reused on every button press.
     */
    private final AllBadgesFragment badgesLauncher = new AllBadgesFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        activity = (ActivityMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_badges, container, false);

        badgeList = (RecyclerView) v.findViewById(R.id.rv_badges);
        badgeList.setLayoutManager(new LinearLayoutManager(activity));
        v.findViewById(R.id.btn_all_badges).setOnClickListener(btn -> activity.showFragment(badgesLauncher));

        //Shows a badge description on tap
        touchListener = new BadgesTouchListener(this);

        statusView = (TextView) v.findViewById(R.id.txt_status);

        return v;
    }

    //Creates list adapter
    private void createAdapter(Query ref)
    {
        FirebaseRecyclerOptions options = new FirebaseRecyclerOptions.Builder<Badge>()
                .setQuery(ref, Badge.class)
                .build();

        badgesAdapter = new BadgesAdapter(this, options);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        // Counts each start of this screen in the object returned by getInfoWeb.
        activity.getInfoWeb().badges++;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null when the screen stops before its first resume, since the adapter is created in
        // onResume.
        if(badgesAdapter != null)
            badgesAdapter.stopListening();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        badgeIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_badge));
        DrawableCompat.setTint(badgeIcon, getResources().getColor(R.color.gold));

        activity.hideFab();

        activity.setTitleText(getString(R.string.frag_name_your_badges));

        //List
        if(badgesAdapter != null)
            badgesAdapter.stopListening();
        createAdapter(DbPaths.badgesRef(activity.currentUser.getUid()).orderByChild("timestampCreated"));
        badgeList.setAdapter(badgesAdapter);
        // Added on each resume and removed in onPause, so it is attached once at a time.
        badgeList.addOnItemTouchListener(touchListener);
        // Listening starts only after the adapter is attached to the list.
        badgesAdapter.startListening();

        activity.setBackdropResource(R.drawable.pic_medal);
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();

        // The total comes from activity.syncManager, not from the adapter's loaded items.
        statusView.setText(String.format(getString(R.string.you_badges), activity.syncManager.badges.size()));
    }

    @Override
    public void onPause() {
        // Removed before super.onPause so the next onResume can add it again without doubling
        // taps.
        badgeList.removeOnItemTouchListener(touchListener);
        super.onPause();
    }
}
