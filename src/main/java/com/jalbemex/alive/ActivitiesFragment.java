/*
 * Shows the signed-in user's activity list and a line chart of history entries per local day over
 * the last seven days. onCreate resolves the history node and its listener, onCreateView builds
 * the list and a flat seven-point chart, and onResume sizes the per-activity arrays before
 * attaching the listener. Each database change then runs updateChartData and updateCounts on the
 * same snapshot, and onPause detaches the listener. The chart's points, axis labels and viewport
 * are built once in setupChart and later changed in place.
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

import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * A fragment for user activities categories
 */

public class ActivitiesFragment extends Fragment
{
    public ActivityMain activity;


    private LineChartView chart;
    /**
     * One shared viewport object: setupChart fixes left at 0 and right at 6, and updateChartData
     * only moves its top.
     */
    private Viewport viewport;
    private LineChartData chartData;
    private DatabaseReference historyRef;
    /**
     * Indexed by activity id, which is the first digit of each history key. Reallocated in
     * onResume to match tasks.
     */
    public int[] counts;
    /**
     * Per activity id, the largest history timestamp seen, or 0 when there is none; sized and
     * cleared together with counts.
     */
    public long[] latestTimes;
    private ArrayList<PointValue> points;
    private ArrayList<AxisValue> axisValues;
    private ValueEventListener historyListener;
    private View.OnClickListener defaultClickListener;

    RecyclerView list;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        activity = (ActivityMain)getActivity();
        // The history path needs the user id, so nothing further is set up without a signed-in
        // user.
        if(activity.currentUser == null)
            return;

        historyRef = DbPaths.activitiesRef(activity.currentUser.getUid()).child("history");
        historyListener = new ActivitiesDataListener(this);
        defaultClickListener = v -> activity.showFragment(activity.screens.getProfile());
    }

    /**
     * Rebuilds per-activity totals and latest times from scratch on each change. Each history key
     * must start with a digit that is a valid index into counts, and each value must be a
     * timestamp: two keys starting with "2" holding 100 and 250 give counts[2] = 2 and
     * latestTimes[2] = 250.
     */
    void updateCounts(DataSnapshot snapshot)
    {
        Arrays.fill(counts, 0);
        Arrays.fill(latestTimes, 0);
        if(snapshot != null && snapshot.hasChildren())
        {
            for (DataSnapshot data : snapshot.getChildren())
            {
                int actId = Integer.parseInt(data.getKey().substring(0, 1));
                counts[actId]++;

                Long hisDate = data.getValue(Long.class);
                if (latestTimes[actId] < hisDate)
                    latestTimes[actId] = hisDate;
            }
            list.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_exes, container, false);

        list = (RecyclerView) v.findViewById(R.id.rv_activities);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new HorizontalActivityAdapter(activity.tasks, this));
        list.addOnItemTouchListener(new ActivitiesTouchListener(this));

        //Chart for displaying activity counts in the last 7 days
        chart = (LineChartView) v.findViewById(R.id.chartCounts);
        chart.setValueSelectionEnabled(true);
        setupChart();


        return v;
    }

    /**
     * Sets up the 7-day activity count chart
     */
    private void setupChart()
    {
        //Chart data
        ArrayList<Line> lines = new ArrayList<>();

        points = new ArrayList<>();
        for(int i = 0; i < 7; i++)
            points.add(new PointValue(i, 0));

        Line line = new Line(points);
        line.setColor(getResources().getColor(R.color.blue500));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);

        chartData = new LineChartData(lines);

        //X
        lecho.lib.hellocharts.model.Axis axisX = new lecho.lib.hellocharts.model.Axis();
        //Y
        lecho.lib.hellocharts.model.Axis axisY = new lecho.lib.hellocharts.model.Axis().setHasLines(true);

        //Days, 0-6
        axisValues = new ArrayList<>();
        for(int i = 0; i < 7; i++)
            axisValues.add(new AxisValue(i));
        axisX.setValues(axisValues);
        axisX.setName((String)null);

        //Counts
        ArrayList<AxisValue> yAxisValues = new ArrayList<>();
        yAxisValues.add(new AxisValue(0f));
        axisY.setValues(yAxisValues);
        axisY.setName((String)null);

        chartData.setAxisXBottom(axisX);
        chartData.setAxisYLeft(axisY);
        // The same Axis object is set on both sides, so changing the left axis' value also changes
        // the right one.
        chartData.setAxisYRight(axisY);

        // Until data arrives the window spans 0 to 4 on Y and the seven day slots 0 to 6 on X.
        viewport = new Viewport(chart.getMaximumViewport());
        viewport.bottom = 0;
        viewport.top = 4f;
        viewport.left = 0;
        viewport.right = 6f;
        chart.setMaximumViewport(viewport);
        chart.setCurrentViewport(viewport);
        // Automatic fitting is off, so the viewport set here and in updateChartData is exactly
        // what the chart shows.
        chart.setViewportCalculationEnabled(false);
        chartData.setBaseValue(0f);

        chart.setLineChartData(chartData);
        chart.setInteractive(false);
    }

    /**
     * Updates the day counts chart
     * @param snapshot The datasnapshot of user activity history
     */
    void updateChartData(DataSnapshot snapshot)
    {
        long todayInd = AppUtils.toLocalDayNumber(new Date().getTime());
        long[] dayCounts = new long[7];
        long[] latestDays = new long[7];

        if(snapshot != null && snapshot.hasChildren())
        {
            for(DataSnapshot data : snapshot.getChildren())
            {
                Long hisDate = data.getValue(Long.class);
                // Maps an entry to slot 6 for today down to 0 for six days ago: with today as day
                // 100, an entry on day 98 gives 6 - 100 + 98 = 4. Older or future entries fall
                // outside 0 to 6 and are skipped.
                int daysDiff = (int) (6 - todayInd + AppUtils.toLocalDayNumber(hisDate));
                if(daysDiff >= 0 && daysDiff < 7)
                {
                    dayCounts[daysDiff]++;
                    // Any timestamp from that day serves as the day's axis label, so the last one
                    // seen is kept.
                    latestDays[daysDiff] = hisDate;
                }
            }
        }

        // Starting heights come from activity.random; the animation then moves each point toward
        // the real count set as its target below.
        for(int i = 0; i < 7; i++)
            points.get(i).set(i, activity.random.nextInt(3));


        long maxLevel = 0;
        for(int i = 0; i < 7; i++)
        {
            //Points
            points.get(i).setTarget(i, dayCounts[i]);
            if(dayCounts[i] > maxLevel)
                maxLevel = dayCounts[i];

            //Dates
            if (dayCounts[i] == 0)
                axisValues.get(i).setLabel("X");
            else
                axisValues.get(i).setLabel(AppUtils.formatDayMonth(latestDays[i]));
        }

        // Keeps the viewport at least one unit tall when the whole week is empty, so top never
        // equals bottom.
        if(maxLevel == 0)
            maxLevel = 1;
        viewport.top = maxLevel;

        // Moves the single Y tick to the peak, e.g. 5 when the busiest day has five entries; the
        // right axis shows the same tick.
        chartData.getAxisYLeft().getValues().get(0).setValue(maxLevel);
        chart.setMaximumViewport(viewport);
        chart.setCurrentViewport(viewport);
        chart.startDataAnimation(1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        activity.getInfoWeb().actPage++;
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.showFab(R.drawable.ic_favorite, defaultClickListener);

        activity.setTitleText(getString(R.string.frag_name_activities));
        activity.setBackdropResource(R.drawable.pic_forest_dash);

        // The arrays are resized to the current task count before the listener is attached,
        // because its callbacks index into them.
        counts = new int[activity.tasks.length];
        latestTimes = new long[activity.tasks.length];

        // Firebase delivers the current history right after attaching and again on every change,
        // until onPause removes the listener.
        historyRef.addValueEventListener(historyListener);
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }



    @Override
    public void onPause() {
        super.onPause();
        // Detaching here stops updates reaching the fragment while it is paused; onResume attaches
        // it again.
        historyRef.removeEventListener(historyListener);
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activities, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_def_happy)
        {
            activity.showFragment(activity.screens.getProfile());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
