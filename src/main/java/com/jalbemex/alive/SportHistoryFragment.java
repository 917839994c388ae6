/*
 * Shows the user's logged sport sessions as a list filtered by the selected tab and as a seven-day
 * line chart of summed durations, and lets the user add, backdate, edit or delete sessions. The
 * list is fed by a FirebaseUI adapter that bindQuery rebuilds whenever the query changes. The
 * chart is fed separately: onResume builds it with zeroed points through updateChart and attaches
 * SportHistoryValueListener to allQuery, whose snapshots reach loadSports. The value listener is
 * attached in onResume and removed in onPause, the tab listener is added in onStart and removed in
 * onStop, and the adapter started by bindQuery is stopped in onStop.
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

import com.jalbemex.alive.data.Sport;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.data.ViewHolderSport;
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

public class SportHistoryFragment extends Fragment {

    /**
     * Visible from onCreateView until SportHistoryValueListener's first callback hides it.
     */
    View progressBar;

    ActivityMain activity;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Hidden on creation; SportHistoryValueListener shows it when the chart query returns no
     * children.
     */
    AppCompatTextView noRecordsLabel;

    FirebaseRecyclerAdapter<Sport, ViewHolderSport> adapter;
    Query query;
    /**
     * Built for tab position 0 in onResume and used only for the chart, whatever tab drives the
     * list; onPause removes the listener from this same instance.
     */
    private Query allQuery;
    private ValueEventListener valueListener;
    private TabLayout tabs;
    private TabLayout.OnTabSelectedListener tabListener;

    private LineChartView chart;
    /**
     * Both lists are created by updateChart and changed in place by loadSports, so updateChart has
     * to run before any snapshot is loaded.
     */
    private ArrayList<AxisValue> axisLabels;
    private ArrayList<PointValue> chartPoints;

    /**
     * One SportFragment instance reused for new, backdated and edited sessions; callers set its
     * sport and backdated fields before showing it.
     */
    final SportFragment currentSport = new SportFragment();

    private View.OnClickListener addListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();


        valueListener = new SportHistoryValueListener(this);

        // Opens the entry screen for a new, non-backdated session by clearing the shared
        // fragment's fields.
        addListener = view -> {
            currentSport.sport = null;
            currentSport.backdated = false;
            activity.showFragment(currentSport);
        };

    }

    /**
     * Tab 2 returns every record ordered by newFirst; other positions keep only children whose
     * newFirst is at most the negated start of the period that AppUtils.getShortPeriodStart gives
     * for that position.
     */
    Query buildQuery(int tabPosition) {
        if (tabPosition == 2) {
            return DbPaths.sportRef(((ActivityMain) getActivity()).currentUser.getUid()).orderByChild("newFirst");
        }
        return DbPaths.sportRef(((ActivityMain) getActivity()).currentUser.getUid()).orderByChild("newFirst").endAt(-AppUtils.getShortPeriodStart(tabPosition).getTimeInMillis());
    }

    void bindQuery(Query query) {

        // Stops the previous adapter so the replaced query stops feeding a list it is no longer
        // attached to.
        if (adapter != null) adapter.stopListening();

        FirebaseRecyclerOptions<Sport> options
                = new FirebaseRecyclerOptions.Builder<Sport>()
                .setQuery(query, Sport.class)
                .build();

        adapter =
                new SportHistoryAdapter(
                        this,
                        options);
        // The caller still has to hand the new adapter to recyclerView.setAdapter, as onResume and
        // SportHistoryTabListener do.
        adapter.startListening();
    }

    /**
     * Needs currentSport.sport set beforehand, and it is read again when the dialog is confirmed.
     * A session created today calls modifyMoney with -1 and an older one with -2; either way the
     * record is removed by its key under the user's sport path.
     */
    final void confirmDelete() {
        if (AppUtils.isSameDay(new Date().getTime(), currentSport.sport.getTimestampCreated())) {
            DialogUtils.createTextMessageDialog(
                    activity,
                    R.string.delete,
                    getString(R.string.delete_sure) + "\n" + getString(R.string.are_you_sure),
                    ResourceIds.textIds[activity.settings.theme],
                    (dialog, which) -> {

                        ToolsUserStatus.getInstance().modifyMoney(activity, -1);

                        DbPaths
                                .sportRef(((ActivityMain) getActivity()).currentUser.getUid())
                                .child(currentSport.sport.getKey())
                                .removeValue();
                    }
            ).show();
        } else {
            DialogUtils.createTextMessageDialog(
                    activity,
                    R.string.delete,
                    getString(R.string.delete_past_sure) + "\n" + getString(R.string.are_you_sure),
                    ResourceIds.textIds[activity.settings.theme],
                    (dialog, which) -> {

                        ToolsUserStatus.getInstance().modifyMoney(activity, -2);

                        DbPaths
                                .sportRef(((ActivityMain) getActivity()).currentUser.getUid())
                                .child(currentSport.sport.getKey())
                                .removeValue();
                    }
            ).show();
        }
    }

    /**
     * Today's sessions open for editing straight away; older ones need confirmation and call
     * modifyMoney with -2 before the shared entry fragment is shown with its sport still set.
     */
    final void confirmEdit() {

        if (AppUtils.isSameDay(new Date().getTime(), currentSport.sport.getTimestampCreated())) {
            activity.showFragment(currentSport);
        } else {
            DialogUtils.createTextMessageDialog(
                    activity,
                    R.string.edit,
                    getString(R.string.edit_past_sure) + "\n" + getString(R.string.are_you_sure),
                    ResourceIds.textIds[activity.settings.theme],
                    (dialog, which) -> {

                        ToolsUserStatus.getInstance().modifyMoney(activity, -2);

                        activity.showFragment(currentSport);

                    }
            ).show();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sport_history, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        tabs = (TabLayout) view.findViewById(R.id.tab_history);
        tabListener = new SportHistoryTabListener(this);

        noRecordsLabel = (AppCompatTextView) view.findViewById(R.id.lbl_no_recs);
        noRecordsLabel.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(activity);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sport);
        recyclerView.setLayoutManager(layoutManager);

        chart = (LineChartView) view.findViewById(R.id.chartCounts);
        chart.setValueSelectionEnabled(true);

        // Opens the library screen with the arguments curKey "sport", curItem 1 and the library
        // title as curText.
        view.findViewById(R.id.img_lib).setOnClickListener(view1 -> {
            Bundle args1 = new Bundle();
            args1.putString("curKey", "sport");
            args1.putInt("curItem", 1);
            args1.putString("curText", getString(R.string.library));

            LibraryFragment libraryFragment = new LibraryFragment();
            libraryFragment.setArguments(args1);

            activity.showFragment(libraryFragment);
        });

        return view;
    }


    /**
     * Builds fresh chart data with seven points at y 0 on x 0 to 6, seven blank x-axis values and
     * a single left-axis value at 30 drawn with a grid line. Viewport calculation is switched off
     * so the viewport that loadSports sets is the one used.
     */
    private void updateChart() {

        ArrayList<Line> lines = new ArrayList<>();

        chartPoints = new ArrayList<>();


        for (int i = 0; i < 7; i++) chartPoints.add(new PointValue(i, 0));

        Line line = new Line(chartPoints);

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

        Axis axisX = new Axis();

        axisLabels = new ArrayList<>();

        for (int i = 0; i < 7; i++)
            axisLabels.add(new AxisValue(i));

        axisX.setValues(axisLabels);
        axisX.setName((String) null);

        Axis axisY = new Axis().setHasLines(true);
        ArrayList<AxisValue> yAxisValues = new ArrayList<>();
        yAxisValues.add(new AxisValue(30));
        axisY.setValues(yAxisValues);
        axisY.setName((String) null);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setAxisYRight(new Axis());
        data.setBaseValue(2);

        chart.setViewportCalculationEnabled(false);
        chart.setInteractive(false);
        chart.setLineChartData(data);
    }

    /**
     * Buckets each record by local day number into seven slots, slot 6 being today. For example,
     * if today is day 100, a record from day 97 gets 6 - 100 + 97 = 3, while a record from day 93
     * gives -1 and is skipped. Per slot it sums durations and keeps a timestamp for the label.
     */
    void loadSports(DataSnapshot dataSnapshot) {
        long[] dates = new long[7];
        long[] sumValues = new long[7];

        long daysSinceToday = AppUtils.toLocalDayNumber(new Date().getTime());

        int days = 0;

        float max = 0;
        float scaleFactor = 1.15f;
        float minPad = 33f;


        for (DataSnapshot post : dataSnapshot.getChildren()) {

            Sport sport = post.getValue(Sport.class);

            days = (int) (6 - daysSinceToday + AppUtils.toLocalDayNumber(sport.getTimestampCreated()));
            if (days >= 0 && days < 7) {

                // Any timestamp from that day serves, since it only formats the day label; slots
                // with no record stay 0 and are labelled X.
                dates[days] = sport.getTimestampCreated();

                sumValues[days] += sport.getDurate();

                if (max < sumValues[days]) max = sumValues[days];


            }
        }

        for (int i = 0; i < 7; i++) {

            // Points move to their new sums when startDataAnimation runs at the end.
            chartPoints.get(i).setTarget(i, sumValues[i]);

            if (dates[i] == 0) axisLabels.get(i).setLabel("X");
            else axisLabels.get(i).setLabel(AppUtils.formatDayMonth(dates[i]));

        }


        // Adds 15% headroom over the busiest day with a floor of 33: a peak of 100 gives a top of
        // 115, while a peak of 20 gives 23 and is raised to 33.
        max = max * scaleFactor;
        if (max < minPad) max = minPad;

        Viewport viewport = new Viewport(chart.getMaximumViewport());

        viewport.bottom = 0;
        viewport.top = max;


        viewport.left = 0;
        // A right edge of 6 matches the last of the seven x positions.
        viewport.right = 6;
        chart.setMaximumViewport(viewport);


        chart.setCurrentViewport(viewport);

        chart.startDataAnimation();


    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showFab(R.drawable.ic_add, addListener);
        activity.setTitleText(getString(R.string.frag_name_sport_hist));
        activity.setBackdropResource(R.drawable.pic_sport);
        // Both queries are rebuilt on every resume so the period boundaries follow the current
        // time; the list uses the selected tab while the chart uses allQuery.
        allQuery = buildQuery(0);
        query = buildQuery(tabs.getSelectedTabPosition());
        bindQuery(query);
        allQuery.addValueEventListener(valueListener);
        recyclerView.setAdapter(adapter);
        // Creates the chartPoints and axisLabels that loadSports writes into when the listener
        // delivers data.
        updateChart();
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }


    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        // Tab changes rebind the list only while the fragment is started.
        tabs.addOnTabSelectedListener(tabListener);

        // Counts each start of this screen.
        activity.getInfoWeb().sport.opens++;

    }


    @Override
    public void onStop() {
        super.onStop();
        // The adapter started by bindQuery in onResume is stopped here; the next onResume builds a
        // new one.
        if (adapter != null) adapter.stopListening();
        tabs.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener from the allQuery built in the latest onResume.
        allQuery.removeEventListener(valueListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sport, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The add action goes to the bar only when the floating button is not shown, so one add
        // control is prominent at a time.
        menu.findItem(R.id.action_add).setShowAsAction(
                activity.fab.isShown() ?
                        MenuItem.SHOW_AS_ACTION_NEVER :
                        MenuItem.SHOW_AS_ACTION_IF_ROOM
        );
    }

    /**
     * Reused instance for the statistics screen.
     */
    private final SportStatsFragment statsFragment = new SportStatsFragment();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_add:
                currentSport.sport = null;
                currentSport.backdated = false;
                activity.showFragment(currentSport);
                return true;
            // A backdated entry needs confirmation before the shared entry fragment opens with
            // backdated set.
            case R.id.action_add_old:
                DialogUtils.createTextMessageDialog(
                        activity,
                        R.string.add,
                        getString(R.string.add_sure_old) + "\n" + getString(R.string.are_you_sure),
                        ResourceIds.textIds[activity.settings.theme],
                        (dialog, which) -> {
                            currentSport.sport = null;
                            currentSport.backdated = true;
                            activity.showFragment(currentSport);
                        }
                ).show();

                return true;
            case R.id.action_stats:

                activity.showFragment(statsFragment);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
