/*
 * Shows one channel's sparks in a RecyclerView through a FirebaseRecyclerAdapter and opens a
 * detail screen for a tapped spark. The channel number and title come from the arguments or the
 * saved state. prepareQuery builds a new adapter over either the whole channel or its last N
 * entries. bindAdapter attaches and starts that adapter on every resume, and onPause stops it.
 * Tapping the filter label drops the news limit, rebuilds the adapter over the whole channel and
 * retitles the screen.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.SparkData;
import com.jalbemex.alive.data.ViewHolderSpark;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

/**
 * Lists the sparks of one channel, or only its newest ones when the "news_news" argument, the
 * count of unseen news, is above zero.
 */
public class SparksFragment extends Fragment {

    ActivityMain activity;
    View.OnClickListener itemClickListener;
    View progressView;
    private FirebaseRecyclerAdapter<SparkData, ViewHolderSpark> adapter;
    private  RecyclerView recyclerView;
    private TextView filterText;
    private String currentText;
    /**
     * newsId stays 0 until prepareQuery reads an argument bundle, and it is -1 when that bundle
     * lacks the news_news key.
     */
    private int currentItem, newsId;
    private DatabaseReference query;

    /**
     * One detail fragment is reused for every tap and gets fresh arguments each time.
     */
    private final SparkDetailFragment detailFragment = new SparkDetailFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();

        Bundle extras = getArguments();
        // After recreation, saved state takes priority over the arguments. With neither,
        // currentItem stays 0 and currentText stays null.
        if (savedInstanceState == null) {
            if (extras != null) {
                currentItem = extras.getInt("curItem");
                currentText = extras.getString("curText");
            }
        } else {
            currentItem = savedInstanceState.getInt("curItem");
            currentText = savedInstanceState.getString("curText");
        }

        // главный запрос
        query = DbPaths.channelDataRef(currentItem);
        // query is built once per onCreate from currentItem; prepareQuery only narrows it.
        prepareQuery();

        itemClickListener = view -> {
            // Clicks on views without a tag do nothing. Any tag must be a SparkData, otherwise the
            // cast throws.
            if (view.getTag() != null) {
                SparkData spark = (SparkData) view.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("spark_desc", spark.getText());
                bundle.putString("spark_title", spark.getTitle());
                bundle.putString("spark_img", spark.getSparkImg());
                try {
                    detailFragment.setArguments(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.showFragment(detailFragment);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_channel, container, false);
        progressView = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.messageRecyclerView);
        progressView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        View toolbar = view.findViewById(R.id.nav_bar);
        toolbar.setVisibility(View.GONE);

        filterText = view.findViewById(R.id.txt_filter);
        filterText.setOnClickListener(v -> {
            // Writing -1 into the arguments makes prepareQuery, both here and on later calls,
            // choose the whole channel. It also sets newsId to -1, so bindAdapter hides this
            // label.
            Bundle bundle = getArguments();
            bundle.putInt("news_news", -1);
            // The old adapter is detached and stopped before prepareQuery replaces it, so it no
            // longer listens.
            recyclerView.setAdapter(null);
            adapter.stopListening();
            prepareQuery();
            bindAdapter();
            // The new title is also stored in the arguments, so onResume, which reads curText from
            // them, keeps it.
            bundle.putString("curText", getString(R.string.sparks_));
            currentText = bundle.getString("curText");
            activity.setTitleText(currentText);
        });

        View status = view.findViewById(R.id.txt_status);
        status.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curItem", currentItem);
        outState.putString("curText", currentText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The arguments are re-read on every resume and override any values restored from saved
        // state.
        Bundle extras = getArguments();
        if (extras != null) {
            currentItem = extras.getInt("curItem");
            currentText = extras.getString("curText");
        }
        activity.setTitleText(currentText);
        activity.hideFab();
        activity.setBackdropResource(R.drawable.pic_library);
        activity.trackScreen(getClass().getSimpleName());
        bindAdapter();
    }

    @Override
    public void onPause() {
        adapter.stopListening();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
    }

    /* Запрос выбора по новости или без условий */
    private void prepareQuery() {
        Bundle extras = getArguments();
        if (extras == null) {
            createAdapter(query);
        } else {
            newsId = extras.getInt("news_news", -1);
            // For example, news_news 3 shows only the last 3 children of the channel, while 0, a
            // negative value or a missing key shows them all.
            if (newsId <= 0) {
                createAdapter(query);
            } else {
                createAdapter(query.limitToLast(newsId));
            }
        }
    }

    /* Собственно, адаптер для получения данных Искры ...Data */
    private void createAdapter(Query ref) {
        com.firebase.ui.database.FirebaseRecyclerOptions<SparkData> options =
                new FirebaseRecyclerOptions.Builder<SparkData>().setQuery(ref, SparkData.class).build();
        adapter = new SparksAdapter(this, options);
    }

    /* Подключить адаптер и все переменнные этого фрагмента*/
    private void bindAdapter() {
        recyclerView.setAdapter(adapter);
        adapter.startListening();
        // The label appears only while the list is limited to news.
        filterText.setVisibility(newsId > 0 ? View.VISIBLE : View.GONE);
        if (newsId > 0) {
            filterText.setText(
                    String.format(getString(R.string.channel_filter), getString(R.string.news)));
        }
    }
}
