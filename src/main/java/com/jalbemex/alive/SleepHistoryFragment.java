/*
 * Shows the user's sleep records as a list and as a seven-day line chart of sleep per day. In
 * onResume two queries are built. allQuery (period 0) feeds SleepHistoryDataListener, which calls
 * loadHistory to fill the chart or shows the empty label. tabQuery follows the selected tab and
 * backs the list adapter through bindQuery, and SleepHistoryTabListener rebuilds it when the tab
 * changes. loadHistory only retargets the points and axisLabels lists that setupChart creates.
 * editRequest is one SleepFragment reused for adding and editing, and its sleep field must be set
 * before deleteEntry or editEntry runs.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.jalbemex.alive.data.Sleep;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.data.ViewHolderSleep;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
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

public class SleepHistoryFragment extends Fragment {

    // Firebase
    Query tabQuery;
    /**
     * Built with period 0 on every onResume and watched by dataListener; its results drive the
     * chart, not the list.
     */
    private Query allQuery;
    /**
     * Attached to allQuery in onResume and removed in onPause, so chart updates stop while the
     * fragment is paused.
     */
    private ValueEventListener dataListener;
    /**
     * Replaced on each bindQuery call; the recycler view must be given the new instance
     * afterwards.
     */
    FirebaseRecyclerAdapter<Sleep, ViewHolderSleep> adapter;

    // UI interface elements
    View progressBar;
    AppCompatTextView emptyLabel;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private TabLayout tabs;
    private TabLayout.OnTabSelectedListener tabListener;
    private View.OnClickListener addClickListener;
    private LineChartView chart;

    // Chart data
    private ArrayList<PointValue> points;
    private ArrayList<AxisValue> axisLabels;

    ActivityMain activity;
    /**
     * A null sleep with yesterday false opens a new entry; the add-old menu item sets yesterday to
     * true instead.
     */
    final SleepFragment editRequest = new SleepFragment();
    private final SleepStatsFragment statsFragment = new SleepStatsFragment();

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();
        dataListener = new SleepHistoryDataListener(this);
        // Does the same as the action_add menu item: it clears the request and opens the editor
        // for a new entry.
        addClickListener = v -> {
            editRequest.sleep = null;
            editRequest.yesterday = false;
            activity.showFragment(editRequest);
        };
    }

    /**
     * Period 2 returns every record ordered by newFirst. Other periods end at the negated period
     * start, which keeps only children whose newFirst value is at most that negative number.
     */
    Query buildQuery (int period) {
        if (period == 2)
            return DbPaths.sleepRef(((ActivityMain)getActivity()).currentUser.getUid()).orderByChild("newFirst");
        else
            return DbPaths.sleepRef(((ActivityMain)getActivity()).currentUser.getUid()).orderByChild("newFirst")
                    .endAt(-AppUtils.getShortPeriodStart(period).getTimeInMillis());
    }

    /**
     * The old adapter is stopped first so it no longer listens to the previous query. The caller
     * must attach the returned adapter to recyclerView, as onResume and the tab listener do.
     */
    void bindQuery (Query query) {
        if (adapter != null)
            adapter.stopListening();
        FirebaseRecyclerOptions<Sleep> options = new FirebaseRecyclerOptions.Builder<Sleep>()
                .setQuery(query, Sleep.class)
                .build();
        adapter = new SleepHistoryAdapter(this, options);
        adapter.startListening();
    }

    final void deleteEntry () {

        // A record created today costs 1 to delete and an older one costs 2; the deduction and the
        // removal happen only after the user confirms.
        if (AppUtils.isSameDay(new Date().getTime(), editRequest.sleep.getTimestampCreated())) {
            DialogUtils.createTextMessageDialog(activity, R.string.delete, getString(R.string.delete_sure)
                    + "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    (dialog, which) -> {
                        ToolsUserStatus.getInstance().modifyMoney(activity, -1);
                        DbPaths.sleepRef(((ActivityMain)getActivity()).currentUser.getUid()).child(editRequest.sleep.getKey()).removeValue();
                    }).show();
        } else
            DialogUtils.createTextMessageDialog(activity, R.string.delete, getString(R.string.delete_past_sure)
                    + "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    (dialog, which) -> {
                        ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                        DbPaths.sleepRef(((ActivityMain)getActivity()).currentUser.getUid()).child(editRequest.sleep.getKey()).removeValue();
                    }).show();
    }

    /**
     * Today's record opens the editor with no charge, while an older one needs confirmation and
     * deducts 2 before the editor opens.
     */
    final void editEntry () {
        if (AppUtils.isSameDay(new Date().getTime(), editRequest.sleep.getTimestampCreated())) {
            activity.showFragment(editRequest);
        } else
            DialogUtils.createTextMessageDialog(activity, R.string.edit, getString(R.string.edit_past_sure)
                            + "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    (dialog, which) -> {
                        ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                        activity.showFragment(editRequest);
                    }).show();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_sleep_history, container, false);
        // Stays visible until SleepHistoryDataListener hides it after the first result.
        progressBar = view.findViewById(R.id.progressBar);
        // Set loading progress bar
        progressBar.setVisibility(View.VISIBLE);
        // Set tabs
        tabs = (TabLayout) view.findViewById(R.id.tab_history);
        // Created here but registered only in onStart and removed in onStop.
        tabListener = new SleepHistoryTabListener(this);
        // UI.
        emptyLabel = (AppCompatTextView) view.findViewById(R.id.lbl_no_recs);
        emptyLabel.setVisibility(View.GONE);
        // Kept as a field so the data listener can scroll the list back to the top after each
        // update.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sleep);
        recyclerView.setLayoutManager(layoutManager);
        // Chart settings
        chart = (LineChartView) view.findViewById(R.id.chartCounts);
        chart.setValueSelectionEnabled(true);
        // Library
        view.findViewById(R.id.img_lib).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // Tells LibraryFragment which section to open: key "sleep", item 1, with the library
            // title as its text.
            bundle.putString("curKey", "sleep");
            bundle.putInt("curItem", 1);
            bundle.putString("curText", getString(R.string.library));
            final LibraryFragment libraryFragment = new LibraryFragment();
            libraryFragment.setArguments(bundle);
            activity.showFragment(libraryFragment);
        });
        return view;
    }

    /**
     * Rebuilds the chart from scratch on every onResume with seven zero points at x 0 to 6 and
     * matching x-axis values. loadHistory later animates these toward real values. Viewport
     * calculation is disabled, so loadHistory must set the viewport itself.
     */
    private void setupChart () {
        ArrayList<Line> lines = new ArrayList<>();
        points = new ArrayList<>();
        // Add empty points on start
        for (int i=0; i<7; i++) {
            points.add(new PointValue(i, 0));
        }
        // Line
        Line line = new Line(points);
        line.setColor(getResources().getColor(R.color.deepOrange500));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);
        LineChartData data = new LineChartData(lines);
        // Create bottom axis
        Axis axisX = new Axis();
        axisLabels = new ArrayList<>();
        for (int i=0; i<7; i++)
            axisLabels.add(new AxisValue(i));
        axisX.setValues(axisLabels);
        axisX.setName((String) null);
        // Create left axis
        Axis axisY = new Axis().setHasLines(true);
        ArrayList<AxisValue> axisLabelsY = new ArrayList<>();
        // Add 1st label
        axisLabelsY.add(new AxisValue(8));
        axisLabelsY.get(0).setLabel("8h");
        axisY.setValues(axisLabelsY);
        axisY.setName((String) null);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setAxisYRight(new Axis());
        data.setBaseValue(2);
        chart.setViewportCalculationEnabled(false);
        chart.setInteractive(false);
        // Set data to chart
        chart.setLineChartData(data);
    }

    /**
     * Each record's local day number maps to index 6 - today + day, so today goes to 6, yesterday
     * to 5, and six days ago to 0. Older records fall outside 0 to 6 and are skipped. Durations on
     * one day add up after division by 60; for example, records of 420 and 60 today give 7 + 1 = 8
     * at index 6.
     */
    void loadHistory (DataSnapshot dataSnapshot) {
        long today = AppUtils.toLocalDayNumber(new Date().getTime());
        long timestamps[] = new long[7];
        float durations[] = new float[7];
        float max = 0;
        // Iterate over all documents
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            Sleep sleep = snapshot.getValue(Sleep.class);
            int i = (int) (6 - today + AppUtils.toLocalDayNumber(sleep.getTimestampCreated()));
            if (i >= 0 && i < 7) {
                // Keeps the last record seen for that day, used only for the axis label; days with
                // no record stay 0 and get "X".
                timestamps[i] = sleep.getTimestampCreated();
                durations[i] += (float) sleep.getDurate() / 60;
                if (max < durations[i]) max = durations[i];
            }
        }
        // Load data to chart
        for (int i=0; i<7; i++) {
            points.get(i).setTarget(i, durations[i]);
            if (timestamps[i] == 0)
                axisLabels.get(i).setLabel("X");
            else
                axisLabels.get(i).setLabel(AppUtils.formatDayMonth(timestamps[i]));
        }
        // Set viewport
        max = max * 1.15f;
        if (max < 9) max = 9;
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = max;
        v.left = 0;
        // Right edge 6 fits exactly the seven indices 0 to 6.
        v.right = 6;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        chart.startDataAnimation();
    }

    @Override
    public void onResume () {
        super.onResume();
        activity.showFab(R.drawable.ic_add, addClickListener);
        activity.setTitleText(getString(R.string.frag_name_sleep_hist));
        activity.setBackdropResource(R.drawable.pic_sleep);
        allQuery = buildQuery(0);
        tabQuery = buildQuery(tabs.getSelectedTabPosition());
        // bindQuery must run before setAdapter so the recycler view receives the newly created
        // adapter.
        bindQuery(tabQuery);
        allQuery.addValueEventListener(dataListener);
        recyclerView.setAdapter(adapter);
        // Show the chart
        setupChart();
        activity.trackScreen(this.getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    @Override
    public void onStart () {
        super.onStart();
        activity.unlockAppBar(getView());
        // Paired with the removal in onStop, so tab changes rebuild the list query only while the
        // fragment is started.
        tabs.addOnTabSelectedListener(tabListener);
        activity.getInfoWeb().sleep.opens++;
    }

    @Override
    public void onStop () {
        super.onStop();
        // Stops the adapter that was started by the most recent bindQuery.
        adapter.stopListening();
        tabs.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause () {
        super.onPause();
        allQuery.removeEventListener(dataListener);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sleep, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // show add button in the toolbar only if FAB is hidden
        menu.findItem(R.id.action_add).setShowAsAction(activity.fab.isShown() ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                editRequest.sleep = null;
                editRequest.yesterday = false;
                activity.showFragment(editRequest);
                return true;
            case R.id.action_add_old:
                // Adding an entry for an earlier day needs confirmation and then opens the editor
                // with yesterday set to true.
                DialogUtils.createTextMessageDialog(activity, R.string.add, getString(R.string.add_sure_old)
                        + "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                        (dialog, which) -> {
                            editRequest.sleep = null;
                            editRequest.yesterday = true;
                            activity.showFragment(editRequest);
                        }).show();
                return true;
            case R.id.action_stats:
                activity.showFragment(statsFragment);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
