/*
 * Shows the user's water records in a list for the selected tab period, a seven-day line chart of
 * daily totals and the current water goal, with links to the goal, alert and library screens.
 * onResume attaches WaterHistoryGoalListener to the goal node. Once a goal arrives, that listener
 * updates the goal text and only then attaches WaterHistoryDataListener to todayQuery, so goal is
 * set before updateChart reads its volume unit. startAdapter rebuilds the list on resume and on
 * each tab change made through WaterHistoryTabListener, and onStop stops it. setupChart must run
 * before updateChart because it creates the points and labels that updateChart edits.
 */
package com.jalbemex.alive;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.ViewHolderWater;
import com.jalbemex.alive.data.Water;
import com.jalbemex.alive.data.WaterGoal;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Shows the water history list and a chart of the last seven days.
 */
public class WaterHistoryFragment extends Fragment
{
    /**
     * Chart query; WaterHistoryGoalListener adds its listener and onPause removes it.
     */
    Query todayQuery;
    ValueEventListener historyListener;

    RecyclerView recyclerView;
    View progressBar;
    AppCompatTextView noRecordsText;

    LinearLayoutManager layoutManager;

    /**
     * List query for the selected tab; WaterHistoryTabListener rebuilds it.
     */
    Query tabQuery;
    FirebaseRecyclerAdapter<Water, ViewHolderWater> adapter;

    DatabaseReference goalRef;
    private ValueEventListener goalListener;
    private TextView goalText;
    WaterGoal goal;

    private AppCompatTextView moreText;
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabListener;

    ActivityMain activity;

    private View.OnClickListener addClickListener;

    private Runnable hintRunnable;

    private LineChartView chart;
    /**
     * Kept so updateChart can retarget the seven points and relabel the seven x-axis values in
     * place.
     */
    private ArrayList<PointValue> points;
    private ArrayList<AxisValue> labels;

    private ImageView alertIcon;

    /**
     * Created once per history fragment, so the same goal and alert fragments are shown each time.
     */
    final private WaterGoalFragment goalFragment = new WaterGoalFragment();
    final private WaterAlertFragment alertFragment = new WaterAlertFragment();


    // Icon number to resource ID
    static final int[] waterIcons = new int[]{R.drawable.ic_water_0,
            R.drawable.ic_water_20, R.drawable.ic_water_40, R.drawable.ic_water_60,
            R.drawable.ic_water_80, R.drawable.ic_water_100};


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        activity = (ActivityMain) getActivity();

        historyListener = new WaterHistoryDataListener(this);
        goalListener = new WaterHistoryGoalListener(this);

        addClickListener = view -> addWaterEntry();

        goalRef = DbPaths.waterGoalRef(((ActivityMain) getActivity()).currentUser.getUid());
    }


    void updateGoalText()
    {
        if(goal == null)
            return;

        // Picks the unit name from the volume_unit array by the goal's unit index, so the array
        // order must match indexes 0, 1 and 2 as used in WaterGoalFragment.
        String s = String.format(getString(R.string.your_water_goal), goal.getGoal(),
                getResources().getStringArray(R.array.volume_unit)[goal.getUnitVolume()]);
        goalText.setText(s);
    }


    /**
     * A value of 2 returns every record. Any other value returns records whose timestampCreated is
     * at or after AppUtils.getShortPeriodStart(days); the chart uses 0.
     */
    Query buildQuery(int days)
    {
        // Watch for all
        if(days == 2)
            return DbPaths.waterRef(((ActivityMain) getActivity()).currentUser.getUid());

        // Watch since start of period
        else
        {
            return DbPaths.waterRef(((ActivityMain) getActivity()
            ).currentUser.getUid()).orderByChild("timestampCreated").startAt(
                    AppUtils.getShortPeriodStart(days).getTimeInMillis());
        }
    }


    void startAdapter(Query query)
    {
        // Stops the previous adapter first, so only the newest query keeps feeding the list. The
        // caller must still set the new adapter on recyclerView.
        if(adapter != null)
            adapter.stopListening();

        // Use FirebaseRecyclerAdapter for the cards
        FirebaseRecyclerOptions<Water> options =
                new FirebaseRecyclerOptions.Builder<Water>()
                        .setQuery(query, Water.class)
                        .build();
        adapter = new WaterHistoryAdapter(this, options);
        adapter.startListening();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_water_history, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Establish the tab layout
        tabLayout = (TabLayout) view.findViewById(R.id.tab_history);
        tabListener = new WaterHistoryTabListener(this);

        noRecordsText = (AppCompatTextView) view.findViewById(R.id.lbl_no_recs);
        noRecordsText.setVisibility(View.GONE);

        // Set up the READ MORE text view to display a dialog when clicked
        moreText = (AppCompatTextView) view.findViewById(R.id.txt_more);
        moreText.setOnClickListener((View v) -> DialogUtils.showMessageDialog(activity,
                ResourceIds.textIds[activity.settings.theme], getString(R.string.title_water),
                getString(R.string.water_help)));

        // Set up the recycler view
        layoutManager = new LinearLayoutManager(activity);
        // Reverse layout puts adapter position 0 at the bottom, so the last item of the query
        // result shows at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_water);
        recyclerView.setLayoutManager(layoutManager);

        chart = (LineChartView) view.findViewById(R.id.chartCounts);
        chart.setValueSelectionEnabled(true);

        // Highlights the READ MORE text at random intervals
        hintRunnable = () -> {
            if(moreText.isShown())
                activity.smallBang.wobbleLeft(moreText);
            activity.handler.postDelayed(hintRunnable, 10000 + activity.random.nextInt(30000));
        };

        // Handle library click events
        view.findViewById(R.id.img_lib).setOnClickListener(v -> {
            // Open the water library
            Bundle bun = new Bundle();
            bun.putString("curKey", "water");
            bun.putInt("curItem", 1);
            bun.putString("curText", getString(R.string.library));

            LibraryFragment fragment = new LibraryFragment();
            fragment.setArguments(bun);
            activity.showFragment(fragment);
        });

        // The alerts icon
        alertIcon = (ImageView) view.findViewById(R.id.img_alert);
        alertIcon.setOnClickListener(v -> activity.showFragment(alertFragment));

        goalText = (TextView) view.findViewById(R.id.txt_goal);
        goalText.setOnClickListener((View v) -> activity.showFragment(goalFragment));

        return view;
    }


    /**
     * Builds a seven-point line at zero, seven x-axis values and a y gridline at 500. Viewport
     * calculation is turned off so the viewport set by updateChart stays as set.
     */
    private void setupChart()
    {
        // Create line and add to line data
        ArrayList<Line> lines = new ArrayList<>();
        points = new ArrayList<>();
        for(int i = 0; i < 7; i++)
        {
            points.add(new PointValue(i, 0f));
        }

        Line line = new Line(points);
        line.setColor(getResources().getColor(R.color.deepOrange500));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        SimpleLineChartValueFormatter ifm = new SimpleLineChartValueFormatter();
        ifm.setDecimalDigitsNumber(1);
        line.setHasLabelsOnlyForSelected(true).setFormatter(ifm);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        // Set up the axes
        Axis axisX = new Axis();
        labels = new ArrayList<>();
        for(int i = 0; i < 7; i++)
        {
            labels.add(new AxisValue(i));
        }
        axisX.setValues(labels);
        axisX.setName((String) null);

        Axis axisY = new Axis().setHasLines(true);
        ArrayList<AxisValue> gridLines = new ArrayList<>();
        gridLines.add(new AxisValue(500f));
        axisY.setValues(gridLines);
        axisY.setName((String) null);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setAxisYRight(new Axis());
        data.setBaseValue(2f);

        chart.setViewportCalculationEnabled(false);
        chart.setInteractive(false);

        chart.setLineChartData(data);
    }


    /**
     * Each child key is read as a local day number and placed in slot 6 - today + day, so today
     * lands in slot 6 and six days ago in slot 0; today 19000 and key 18997 give slot 3. Keys
     * outside slots 0 to 6 are skipped. A matching child adds its summed steps, converted to the
     * goal's volume unit, and stores its day in milliseconds for the label.
     */
    void updateChart(DataSnapshot counts)
    {
        int todayDay = AppUtils.toLocalDayNumber(new Date().getTime());
        long[] days = new long[7];
        float[] vals = new float[7];
        float maxGoal = 0.0f;

        for(DataSnapshot smp : counts.getChildren())
        {
            Water entry = smp.getValue(Water.class);
            int day = Integer.parseInt(smp.getKey());

            // Verify the day is within the last week
            int diff = 6 - todayDay + day;

            if((diff >= 0) && (diff < 7))
            {
                days[diff] = ((long) day) * 86400000;
                vals[diff] += FragWater.toDisplayUnit(sumValues(entry.getSteps()), goal.getUnitVolume());
                if(maxGoal < vals[diff])
                    maxGoal = vals[diff];
            }
        }

        // Update the chart
        for(int i = 0; i < 7; i++)
        {
            points.get(i).setTarget(i, vals[i]);
            // Slots with no record keep day 0 and are labelled "X".
            if(days[i] == 0)
                labels.get(i).setLabel("X");
            else
                labels.get(i).setLabel(AppUtils.formatDayMonth(days[i]));
        }

        // Add a gridline at the max value, add 15% headroom
        chart.getChartData().getAxisYLeft().getValues().add(new AxisValue(maxGoal));

        // The y range runs from 0 to 15 percent above the largest daily total, so 2.0 gives a top
        // of 2.3; x spans slots 0 to 6.
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = maxGoal * 1.15f;
        v.left = 0;
        v.right = 6;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);

        chart.startDataAnimation();
    }


    /**
     * Adds up all entries of one record; an empty list gives 0.
     */
    private float sumValues(ArrayList<Float> vals)
    {
        float sum = 0.0f;
        for(Float f : vals)
        {
            sum += f;
        }

        return sum;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Configure Action Bar
        activity.showFab(R.drawable.ic_add, addClickListener);
        activity.setTitleText(getString(R.string.frag_name_water_hist));
        activity.setBackdropResource(R.drawable.pic_water);
        // onPause removes this callback, which ends the chain started here.
        activity.handler.postDelayed(hintRunnable, 2000);

        // Queries for the chart and for the selected tab
        todayQuery = buildQuery(0);
        // The selected tab index is passed directly as the period value for buildQuery.
        tabQuery = buildQuery(tabLayout.getSelectedTabPosition());
        goalRef.addValueEventListener(goalListener);
        startAdapter(tabQuery);
        recyclerView.setAdapter(adapter);
        // Runs on every resume, resetting the points, the labels and the y gridlines that
        // updateChart adds to.
        setupChart();

        activity.trackScreen(this.getClass().getSimpleName());

        // Set icon color according to active state of alerts
        if((activity.settings.loadWaterAlerts(activity.preferences) != null) &&
                activity.settings.loadWaterAlerts(activity.preferences).isActive())
        {
            alertIcon.setColorFilter(ContextCompat.getColor(activity, R.color.cancel),
                    PorterDuff.Mode.SRC_IN);
        }
        else
        {
            alertIcon.clearColorFilter();
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();

        activity.unlockAppBar(getView());

        tabLayout.addOnTabSelectedListener(tabListener);

        // A notificationId of 2 opens a new water entry once. The id is reset to -1 first so later
        // starts do not repeat it, and a WATER broadcast notifies the alert receiver.
        if(activity.notificationId == 2)
        {
            activity.notificationId = -1;
            addWaterEntry();

            // Notify alert receiver that there are new alerts
            Intent broadcast = new Intent("com.jalbemex.alive.WATER");
            activity.sendBroadcast(broadcast);
        }

        // Counts each start of this screen.
        activity.getInfoWeb().water.opens++;
    }


    @Override
    public void onStop()
    {
        super.onStop();

        if(adapter != null)
            adapter.stopListening();
        // Removed here to match the add in onStart, so restarts do not stack tab listeners.
        tabLayout.removeOnTabSelectedListener(tabListener);
    }


    @Override
    public void onPause()
    {
        super.onPause();

        todayQuery.removeEventListener(historyListener);
        goalRef.removeEventListener(goalListener);
        activity.handler.removeCallbacks(hintRunnable);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.water, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Show the add entry menu option if the header view is not visible
        menu.findItem(R.id.action_add).setShowAsAction(activity.fab.isShown() ? 0 : 1);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_stats:
                return true;

            case R.id.action_add:
                addWaterEntry();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Stamps the shared entry screen with the current time before showing it, so it opens at now
     * rather than at a previous time.
     */
    private void addWaterEntry()
    {
        // Overwrite with the current time
        activity.screens.getSync().entryTime = new Date().getTime();
        activity.showFragment(activity.screens.getSync());
    }
}
