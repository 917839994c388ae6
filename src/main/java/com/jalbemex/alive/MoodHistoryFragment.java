/*
 * Shows the user's mood history as a list filtered by the selected tab, plus a seven-day chart of
 * each day's lowest and highest level. Two queries run side by side: filteredQuery, rebuilt per
 * tab and bound to a FirebaseRecyclerAdapter through bindAdapter, and allQuery, whose
 * HistoryDataListener passes each result to loadMoods to update the chart. setupChart must run
 * before that listener is added, because loadMoods writes into the point and label lists it
 * creates; onResume keeps this order and onPause removes the listener again. onStart and onStop
 * add and remove the tab listener.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.data.ViewHolderMood;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class MoodHistoryFragment
        extends Fragment
{
    ActivityMain activity;

    View progressBar;
    AppCompatTextView emptyLabel;
    LinearLayoutManager layoutManager;
    private TabLayout.OnTabSelectedListener tabListener;
    RecyclerView historyList;

    /**
     * Tab 0 query that only feeds the chart listener, whatever tab is visible.
     */
    private Query allQuery;
    Query filteredQuery;
    FirebaseRecyclerAdapter<Mood, ViewHolderMood> historyAdapter;
    private ValueEventListener dataListener;

    private LineChartView chartView;
    private ArrayList<PointValue> minPoints;
    private ArrayList<PointValue> maxPoints;
    private ArrayList<AxisValue> axisLabels;
    String[] badWords;
    String[] goodWords;

    private View.OnClickListener addClickListener;
    private TabLayout tabLayout;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        activity = (ActivityMain)getActivity();

        dataListener = new HistoryDataListener(this);

        addClickListener = view ->
        {
            MoodCheckerFragment frag = activity.screens.getParser();
            frag.editingMood = null;
            activity.showFragment(frag);
        };

        badWords = getResources().getStringArray(R.array.mood_bad);
        goodWords = getResources().getStringArray(R.array.mood_good);
    }

    /**
     * Tab 2 returns every entry ordered by newFirst; any other tab adds endAt with the negated
     * start of AppUtils.getShortPeriodStart(tabIndex) in milliseconds, so only children whose
     * newFirst is at most that negative value are kept.
     */
    Query buildQuery (int tabIndex)
    {
        if (tabIndex == 2)
            return DbPaths.moodRef(((ActivityMain)getActivity()).currentUser.getUid())
                    .orderByChild("newFirst");
        else
            return DbPaths.moodRef(((ActivityMain)getActivity()).currentUser.getUid())
                    .orderByChild("newFirst")
                    .endAt(-AppUtils.getShortPeriodStart(tabIndex).getTimeInMillis());
    }

    /**
     * Stops the previous adapter before replacing it so that only one adapter listens; the caller
     * must still attach the new adapter to historyList.
     */
    void bindAdapter (Query query)
    {
        if (historyAdapter != null)
            historyAdapter.stopListening();

        FirebaseRecyclerOptions<Mood> eventOptions = new FirebaseRecyclerOptions.Builder<Mood>()
                .setQuery(query, Mood.class).build();
        historyAdapter = new MoodHistoryAdapter(this, eventOptions);
        historyAdapter.startListening();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_mood_history, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        // Stays visible until HistoryDataListener hides it on the first result.
        progressBar.setVisibility(View.VISIBLE);

        tabLayout = (TabLayout)view.findViewById(R.id.tab_history);
        tabListener = new HistoryTabListener(this);

        emptyLabel = (AppCompatTextView)view.findViewById(R.id.lbl_no_recs);
        emptyLabel.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(activity);
        historyList = (RecyclerView)view.findViewById(R.id.rv_mood);
        historyList.setLayoutManager(layoutManager);

        chartView = (LineChartView)view.findViewById(R.id.chartCounts);
        chartView.setValueSelectionEnabled(true);

        View iconLibrary = view.findViewById(R.id.img_lib);
        // Opens the library on one of four topics chosen at random.
        iconLibrary.setOnClickListener((v) ->
        {
            Bundle bundle = new Bundle();
            String[] keys = new String[] { "happiness", "health", "psychology", "stress" };
            bundle.putString("curKey", keys[activity.random.nextInt(keys.length)]);
            bundle.putInt("curItem", 1);
            bundle.putString("curText", getString(R.string.library));

            LibraryFragment libFrag = new LibraryFragment();
            libFrag.setArguments(bundle);
            activity.showFragment(libFrag);
        });

        return view;
    }

    /**
     * Builds both lines with seven zero points, one per day of the last week, and seven x labels
     * that loadMoods fills later. The viewport is pinned to x 0–6 and y 0–4 to match seven days
     * and five mood levels, and automatic viewport calculation and touch are turned off so it
     * stays that way.
     */
    private void setupChart ()
    {
        ArrayList<Line> lines = new ArrayList<Line>();
        minPoints = new ArrayList<PointValue>();
        maxPoints = new ArrayList<PointValue>();
        for (int i = 0; i < 7; ++i)
        {
            minPoints.add(new PointValue(i, 0));
            maxPoints.add(new PointValue(i, 0));
        }

        Line minLine = new Line(minPoints);
        minLine.setColor(getResources().getColor(R.color.deepOrange500));
        minLine.setShape(ValueShape.CIRCLE);
        minLine.setCubic(false);
        minLine.setFilled(false);
        minLine.setHasLabels(false);
        minLine.setHasLabelsOnlyForSelected(true);
        minLine.setHasLines(true);
        minLine.setHasPoints(true);

        Line maxLine = new Line(maxPoints);
        maxLine.setColor(getResources().getColor(R.color.green500));
        maxLine.setShape(ValueShape.CIRCLE);
        maxLine.setCubic(false);
        maxLine.setFilled(false);
        maxLine.setHasLabels(false);
        maxLine.setHasLabelsOnlyForSelected(true);
        maxLine.setHasLines(true);
        maxLine.setHasPoints(true);

        lines.add(maxLine);
        lines.add(minLine);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        axisLabels = new ArrayList<AxisValue>();
        for (int i = 0; i < 7; ++i)
            axisLabels.add(new AxisValue(i));
        axisX.setValues(axisLabels);
        axisX.setName((String)null);
        axisY.setName((String)null);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setAxisYRight(new Axis());

        data.setBaseValue(2.0f);

        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        viewport.bottom = 0f;
        viewport.top = 4f;
        viewport.left = 0;
        viewport.right = 6f;
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);

        chartView.setViewportCalculationEnabled(false);
        chartView.setInteractive(false);

        chartView.setLineChartData(data);
    }

    /**
     * Recomputes the chart from every entry. Each mood's local day number is shifted so today
     * lands at index 6 and six days ago at 0; e.g. an entry from yesterday gets 6 - now0 + (now0 -
     * 1) = 5, while older or future entries fall outside 0–6 and are skipped. Each day keeps its
     * lowest and highest level and the timestamp of the last entry seen.
     */
    void loadMoods (DataSnapshot snapshot)
    {
        Date now = new Date();
        long now0 = AppUtils.toLocalDayNumber(now.getTime());
        long[] moodDays = new long[7];
        // 7 is above any level from 0 to 4, so a day's first entry always replaces it; a day still
        // at 7 had no entries and is plotted as 0.
        long[] moodMin = new long[] { 7, 7, 7, 7, 7, 7, 7 };
        long[] moodMax = new long[7];

        Mood mood;
        for (DataSnapshot child : snapshot.getChildren())
        {
            mood = child.getValue(Mood.class);
            // Every child is passed to the activity, including those outside the week.
            activity.updateLatestMood(mood);

            int day = (int)(6L - now0 + AppUtils.toLocalDayNumber(mood.getTimestampCreated()));
            if (day >= 0 && day < 7)
            {
                moodDays[day] = mood.getTimestampCreated();
                if (moodMin[day] > mood.getLevel()) moodMin[day] = mood.getLevel();
                if (moodMax[day] < mood.getLevel()) moodMax[day] = mood.getLevel();
            }
        }

        // Receives the per-day timestamps, where 0 marks a day without entries.
        activity.syncManager.awardWeeklyStreak(moodDays);

        for (int i = 0; i < 7; ++i)
        {
            // setTarget, together with startDataAnimation below, moves each point from its current
            // value to the new one; days without entries are labelled "X", the others with their
            // day and month.
            maxPoints.get(i).setTarget(i, moodMax[i]);
            minPoints.get(i).setTarget(i, moodMin[i] == 7 ? 0 : moodMin[i]);
            if (moodDays[i] == 0)
                axisLabels.get(i).setLabel("X");
            else
                axisLabels.get(i).setLabel(AppUtils.formatDayMonth(moodDays[i]));
        }

        chartView.startDataAnimation();
    }

    @Override
    public void onResume ()
    {
        super.onResume();

        activity.showFab(R.drawable.ic_add, addClickListener);

        activity.setTitleText(getString(R.string.frag_name_mood_hist));

        activity.setBackdropResource(R.drawable.pic_happy_sad);

        // Queries and the adapter are rebuilt on every resume, and setupChart runs before the
        // listener is added because loadMoods needs the lists it creates.
        allQuery = buildQuery(0);
        filteredQuery = buildQuery(tabLayout.getSelectedTabPosition());
        bindAdapter(filteredQuery);
        setupChart();

        allQuery.addValueEventListener(dataListener);

        historyList.setAdapter(historyAdapter);

        activity.trackScreen(getClass().getSimpleName());

        activity.showAdIfLoaded();
    }

    @Override
    public void onStart ()
    {
        super.onStart();

        activity.unlockAppBar(getView());
        tabLayout.addOnTabSelectedListener(tabListener);
        activity.getInfoWeb().mood.opens++;
    }

    @Override
    public void onStop ()
    {
        super.onStop();

        // The null check covers a stop before any resume has bound an adapter.
        if (historyAdapter != null)
            historyAdapter.stopListening();
        tabLayout.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause ()
    {
        super.onPause();

        // Pairs with the listener added in onResume, so the next resume does not leave two
        // listeners attached.
        allQuery.removeEventListener(dataListener);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.mood, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
            // Works the same way as the add button: editingMood is cleared so the checker opens in
            // create mode.
            case R.id.action_add:
                MoodCheckerFragment frag = activity.screens.getParser();
                frag.editingMood = null;
                activity.showFragment(frag);
                return true;
            case R.id.action_stats:
                activity.showFragment(activity.screens.getFetcher());
                return true;
            case R.id.action_sugg:
                activity.showFragment(activity.screens.getSharer());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
