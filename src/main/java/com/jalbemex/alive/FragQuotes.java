/*
 * Shows quotes from the database in pages of up to 11 rows. onPageChanged builds a fresh Firebase
 * query and adapter for each page from the PageNavigator's action and from the boundary keys and
 * like counts that the adapter writes back through updatePageKeys. A menu item toggles between key
 * order and "likes" order and restarts at the first page. The like button on each row toggles the
 * quote's id in the activity's favourites, sends a like delta to the database and publishes the
 * list. onCreate must run before onCreateView and onResume, which use the activity, request
 * options and listener it prepares; adapters listen only from onResume until onPause.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.data.Quote;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class FragQuotes extends Fragment implements PageChangeListener {

    /**
     * These fields are package-visible because QuotesFirebaseRecyclerAdapter reads them while
     * binding rows.
     */
    ActivityMain activity;
    LottieAnimationView progressBar;
    RequestOptions requestOptions;
    View.OnClickListener likeListener;

    /**
     * When true the queries use key order; when false they order by the "likes" child.
     */
    private boolean sortByPopularity;
    private PageNavigator navigator;
    private RecyclerView recyclerView;
    private DatabaseReference baseQuery;
    private FirebaseRecyclerAdapter<Quote, SimpleViewHolder> adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        activity = (ActivityMain) getActivity();
        sortByPopularity = true;

        // The activity's imageCache is applied as a Glide transformation to every author image the
        // adapter loads with these options.
        requestOptions = new RequestOptions()
                .transforms(new Transformation[]{activity.imageCache});

        // Like buttons carry the quote id as their tag; a tapped view without a tag is ignored.
        likeListener = view -> {
            String id = (String) view.getTag();
            if (id == null) return;
            int delta;
            // Likes are stored negated, since rows display -likes. Removing a favourite therefore
            // sends +1 and adding one sends -1, which keeps more-liked quotes earlier in ascending
            // "likes" order.
            if (activity.favourites.items.remove(id)) {
                delta = 1;
            } else {
                delta = -1;
                activity.favourites.items.add(id);
            }
            DbPaths.addLike(false, activity, DbPaths.relativePath(DbPaths.quotesRef().child(id)), delta);
            activity.favourites.publish();
            // The activity's like-tap counter is incremented for both adding and removing a like.
            activity.getInfoWeb().quoteLikes++;
        };

        baseQuery = DbPaths.quotesRef();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.quotes, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.action_sort) {
                menu.getItem(i).setTitle(sortByPopularity ?
                        R.string.sort_by_popularity : R.string.sort_by_date);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            sortByPopularity = !sortByPopularity;
            // Resetting action and position to 0 makes onPageChanged load the first page of the
            // new ordering.
            navigator.action = 0;
            navigator.position = 0;
            onPageChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_quotes, container, false);

        recyclerView = view.findViewById(R.id.rv_quotes);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        navigator = new PageNavigator(view.findViewById(R.id.nav_bar), this, getString(R.string.format_page));

        return view;
    }

    /**
     * The previous adapter stops before it is replaced, so two adapters never listen at once. The
     * new one starts listening before it is attached to the RecyclerView.
     */
    private void loadQuotes(Query query) {
        if (adapter != null) adapter.stopListening();
        FirebaseRecyclerOptions options = new FirebaseRecyclerOptions.Builder<Quote>()
                .setQuery(query, Quote.class).build();
        adapter = new QuotesFirebaseRecyclerAdapter(this, options);
        adapter.startListening();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        // The navigator's total is reloaded from preferences on every start.
        navigator.total = UserPrefs.getInt(activity.preferences, "hMainQuoteCant");
        activity.getInfoWeb().quotePage++;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter exists here because onResume always precedes onPause and builds one through
        // onPageChanged.
        adapter.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.quotes));
        // Each resume rebuilds the current page's query and adapter, which balances the
        // stopListening in onPause.
        onPageChanged();
        activity.setBackdropResource(R.drawable.pic_library);
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    @Override
    public void onPageChanged() {
        navigator.root.setVisibility(View.VISIBLE);
        // The old adapter is detached and the progress animation shown before the new query runs;
        // the first row the new adapter binds starts the fade.
        recyclerView.setAdapter(null);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.playAnimation();

        if (sortByPopularity) {
            // Action 0 is the first page, 1 the next, 3 the last and any other value the previous
            // page. Without an orderBy the query still uses key order. startAt is inclusive, so
            // with keys k10 to k20 on screen the next page begins again at k20. The previous page
            // ends at k10 and takes up to 11 keys before it through limitToLast.
            switch (navigator.action) {
                case 0: loadQuotes(baseQuery.limitToFirst(11)); break;
                case 1: loadQuotes(baseQuery.orderByKey()
                        .startAt(navigator.pageLabel).limitToFirst(11)); break;
                default: loadQuotes(baseQuery.orderByKey()
                        .endAt(navigator.textLabel).limitToLast(11)); break;
                case 3: loadQuotes(baseQuery
                        .limitToLast(11)); break;
            }
        } else {
            switch (navigator.action) {
                case 0: loadQuotes(baseQuery.orderByChild("likes").limitToFirst(11)); break;
                // In "likes" order, startAt and endAt take the like count plus the key as a
                // tie-breaker. Pages therefore split at an exact row even when many quotes share
                // one like count.
                case 1: loadQuotes(baseQuery.orderByChild("likes")
                        .startAt(navigator.pageIndex, navigator.pageLabel).limitToFirst(11)); break;
                default: loadQuotes(baseQuery.orderByChild("likes")
                        .endAt(navigator.selectedIndex, navigator.textLabel).limitToLast(11)); break;
                case 3: loadQuotes(baseQuery.orderByChild("likes")
                        .limitToLast(11)); break;
            }
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter calls this when row 0 binds. It records the page size, the first and last keys
     * and the first and last like counts that onPageChanged's next query starts or ends at.
     * Nothing is recorded while the nav bar is off screen. A row at position 0 is being bound, so
     * at least one item exists and index perPage - 1 is never negative.
     */
    void updatePageKeys() {
        if (!navigator.root.isShown()) return;
        navigator.perPage = adapter.getItemCount();
        navigator.textLabel = ((DataSnapshot)adapter.getSnapshots().getSnapshot(0)).getKey();
        navigator.pageLabel = ((DataSnapshot)adapter.getSnapshots().getSnapshot(navigator.perPage - 1)).getKey();
        navigator.selectedIndex = adapter.getItem(0).getLikes();
        navigator.pageIndex = adapter.getItem(navigator.perPage - 1).getLikes();
        navigator.updateButtons();
    }
}
