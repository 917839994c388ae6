/*
 * Shows charts and summary numbers for the current user's flow records over a period chosen with
 * tabs. onResume builds a query for the selected tab and attaches StatsDataListener, which shows
 * either the empty label or the charts and calls populateCharts on every data change.
 * TabSelectionListener swaps that query when the tab changes. populateCharts sorts records into
 * one bucket per month (12 buckets) or per day, then fills a stacked column chart with each
 * bucket's maximum and averaged duration, a second column chart with record counts, a four-slice
 * pie chart, and text averages. The value listener is added in onResume and removed in onPause,
 * and the tab listener is added in onStart and removed in onStop; the tab listener relies on the
 * statsQuery that onResume assigns.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.Sleep;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.ChartUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class FlowStatsFragment extends Fragment {

    /**
     * These fields are package-private because StatsDataListener and TabSelectionListener read and
     * write them; statsQuery is replaced on every resume and on every tab change.
     */
    TextView intervalText;
    View progressBar;
    View chartsContainer;
    Query statsQuery;
    ValueEventListener valueListener;
    AppCompatTextView noRecordsLabel;

    private ActivityMain activity;
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabListener;
    private ColumnChartView countsChart;
    private ColumnChartView countChart;
    private PieChartView breakdownChart;
    private TextView totalText;
    private TextView avgDayText;
    private TextView avgWeekText;
    private TextView avgMonthText;
    private TextView statLabel;
    /**
     * Set by populateCharts from the selected tab and passed by onResume to
     * showStackedColumnChart, so on the first resume it still holds 0 because no data has arrived
     * yet.
     */
    private int bucketCount;

    /**
     * There is one color per pie slice, matching the four results of bucketFor and the slice count
     * passed to showPieChart.
     */
    private static final int[] barColors = {R.color.red500, R.color.yellow500,
            R.color.green500, R.color.blue500};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();

        // A single instance is kept so that onPause and TabSelectionListener can remove exactly
        // the listener that was added.
        valueListener = new StatsDataListener(this);
    }

    /**
     * Orders by the newFirst child and stops at the negated period start, so only records whose
     * newFirst is at most that negative value are returned; for example, a start of 1000 ms gives
     * endAt(-1000).
     */
    Query queryForPeriod(int periodIndex) {
        return DbPaths.flowRef(((ActivityMain) getActivity()).currentUser.getUid())
                .orderByChild("newFirst")
                .endAt(-AppUtils.getPeriodStart(periodIndex).getTimeInMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_flow_stats, container, false);

        progressBar = rootView.findViewById(R.id.progressBar);
        // Stays visible until StatsDataListener handles the first event and hides it.
        progressBar.setVisibility(View.VISIBLE);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_history);

        chartsContainer = rootView.findViewById(R.id.all_charts);
        statLabel = (TextView) rootView.findViewById(R.id.lbl_stat_1_chart);

        // Created here but registered only in onStart, because onStop unregisters it.
        tabListener = new TabSelectionListener(this);
        noRecordsLabel = (AppCompatTextView) rootView.findViewById(R.id.lbl_no_recs);
        // Both the empty label and the charts start hidden until the listener decides which one
        // applies.
        noRecordsLabel.setVisibility(View.GONE);
        chartsContainer.setVisibility(View.GONE);

        intervalText = (TextView) rootView.findViewById(R.id.txt_interval);

        countsChart = (ColumnChartView) rootView.findViewById(R.id.chartCounts);
        countChart = (ColumnChartView) rootView.findViewById(R.id.chartCount);
        breakdownChart = (PieChartView) rootView.findViewById(R.id.chartBreakdown);
        totalText = (TextView) rootView.findViewById(R.id.val_total);
        avgDayText = (TextView) rootView.findViewById(R.id.val_avg_d);
        avgWeekText = (TextView) rootView.findViewById(R.id.val_avg_w);
        avgMonthText = (TextView) rootView.findViewById(R.id.val_avg_m);

        return rootView;
    }

    /**
     * Rebuilds every chart and text stat from a single snapshot. The per-bucket arrays are indexed
     * by chart column, with the oldest bucket at 0 and the newest at bucketCount - 1.
     */
    void populateCharts(DataSnapshot snapshot) {
        int totalCounts = 0, maxY = 0, maxTotal = 0, maxCount = 0, maxStack = 0;
        bucketCount = ChartUtils.getPeriodLength(tabLayout.getSelectedTabPosition());
        long[] dateStamps = new long[bucketCount];
        int[] curValuesTotal = new int[bucketCount];
        int[] curValuesMax = new int[bucketCount];
        int[] curCounts = new int[bucketCount];
        int[] curDays = new int[bucketCount];
        // Counts how many buckets fall into each pie slice, indexed by bucketFor.
        int[] bars = new int[4];

        // The existing column lists are refilled in place; the stacked columns get two subcolumns,
        // with index 0 holding the bucket maximum and index 1 the averaged value.
        List stackedColumns = countsChart.getColumnChartData().getColumns();
        ChartUtils.fillStackedColumns(bucketCount, stackedColumns, getResources().getColor(R.color.deepOrange500),
                getResources().getColor(R.color.green500));
        List chartCounts = countChart.getColumnChartData().getColumns();
        ChartUtils.fillColumns(bucketCount, chartCounts, getResources().getColor(R.color.blue500));

        List<AxisValue> allDays = countsChart.getColumnChartData().getAxisXBottom().getValues();
        allDays.clear();
        for (int i = 0; i < bucketCount; i++) {
            allDays.add(new AxisValue(i));
        }
        List<AxisValue> counts = countChart.getColumnChartData().getAxisXBottom().getValues();
        counts.clear();
        for (int i = 0; i < bucketCount; i++) {
            counts.add(new AxisValue(i));
        }

        // 12 buckets: one column per month of the past year, otherwise one column per day
        if (bucketCount == 12) {
            // This is a zero-based month, for example 3 for April.
            int curMonth = Calendar.getInstance().get(Calendar.MONTH);
            // A day is counted for a column only when a record's creation day differs from the
            // previous record's, so curDays counts runs of same-day records in snapshot order.
            long lastCreationDate = 0;
            for (DataSnapshot dataRec : snapshot.getChildren()) {
                Sleep sleep = dataRec.getValue(Sleep.class);

                ++totalCounts;
                // Example with 12 buckets and curMonth 3: a month value of 3 gives column 11, and
                // a month value of 5 gives 13, which wraps to 1.
                int column = (int)(bucketCount - 1 - curMonth + ChartUtils.getMonthOfYear(sleep.getTimestampCreated()));
                // Java's % keeps the sign of a negative left operand, so bucketCount is added
                // first to make the index non-negative before the modulo.
                if (column < 0) column += bucketCount;
                column %= bucketCount;

                if (!AppUtils.isSameDay(sleep.getTimestampCreated(), lastCreationDate)) {
                    lastCreationDate = sleep.getTimestampCreated();
                    ++curDays[column];
                }
                // Holds the last record's timestamp in each column for the axis label; a value of
                // 0 marks an empty bucket.
                dateStamps[column] = sleep.getTimestampCreated();
                curValuesTotal[column] += sleep.getDurate();
                if (curValuesMax[column] < sleep.getDurate()) curValuesMax[column] = sleep.getDurate();
                ++curCounts[column];
                if (maxCount < curCounts[column]) maxCount = curCounts[column];

                // The largest per-bucket maximum becomes the top label of the duration y-axis.
                if (maxTotal < curValuesMax[column]) maxTotal = curValuesMax[column];
            }
        } else {
            long curTime = Calendar.getInstance().getTimeInMillis();
            for (DataSnapshot dataRec : snapshot.getChildren()) {
                Sleep sleep = dataRec.getValue(Sleep.class);

                ++totalCounts;
                // A record from today (dayDifference 0) lands in the last column. With 7 buckets,
                // a record from 6 days ago lands in column 0, and one from 7 days ago gives -1 and
                // is skipped, though it still adds to totalCounts.
                int column = (int)(bucketCount - 1 - AppUtils.dayDifference(curTime, sleep.getTimestampCreated()) );
                if (0 <= column && column < bucketCount) {
                    ++curCounts[column];
                    if (maxCount < curCounts[column]) maxCount = curCounts[column];

                    dateStamps[column] = sleep.getTimestampCreated();
                    curValuesTotal[column] += sleep.getDurate();
                    if (curValuesMax[column] < sleep.getDurate()) curValuesMax[column] = sleep.getDurate();

                    if (maxTotal < curValuesMax[column]) maxTotal = curValuesMax[column];
                }
            }
        }

        for (int i = 0; i < bucketCount; i++) {
            ((SubcolumnValue)((Column)stackedColumns.get(i)).getValues().get(0)).setTarget(curValuesMax[i]);
            ((SubcolumnValue)((Column)stackedColumns.get(i)).getValues().get(0)).setLabel(ChartUtils.formatDuration(activity, curValuesMax[i]));
            // In the monthly branch this turns a bucket's sum into a per-day average, for example
            // 300 over 3 days gives 100. The daily branch never fills curDays, so its value stays
            // the day's sum.
            if (curDays[i] > 0) curValuesTotal[i] /= curDays[i];
            // A stacked column's height is the maximum plus the averaged value, and the tallest
            // one sets the viewport.
            maxStack = Math.max(maxStack, curValuesMax[i] + curValuesTotal[i]);
            // Only non-empty buckets add one to the pie slice that bucketFor picks.
            if (curValuesTotal[i] > 0) ++bars[bucketFor(curValuesTotal[i])];
            ((SubcolumnValue)((Column)stackedColumns.get(i)).getValues().get(1)).setTarget(curValuesTotal[i]);
            ((SubcolumnValue)((Column)stackedColumns.get(i)).getValues().get(1)).setLabel(ChartUtils.formatDuration(activity, curValuesTotal[i]));

            // Buckets with no record are labelled "x".
            if (dateStamps[i] == 0){
                allDays.get(i).setLabel("x");
            } else {
                // A 7-bucket period shows day and month, a 28-bucket period shows the day of the
                // month, and any other length, such as 12, shows the month number.
                switch (bucketCount) {
                    case 7: allDays.get(i).setLabel(AppUtils.formatDayMonth(dateStamps[i])); break;
                    case 28: allDays.get(i).setLabel(AppUtils.formatDayOfMonth(dateStamps[i])); break;
                    default: allDays.get(i).setLabel(AppUtils.formatMonthNumber(dateStamps[i]));
                }
            }

            // The count chart reuses the same label text, copied into a new String.
            counts.get(i).setLabel(new String(allDays.get(i).getLabelAsChars()));
            ((SubcolumnValue)((Column)chartCounts.get(i)).getValues().get(0)).setTarget(curCounts[i]);
        }

        ((AxisValue)countsChart.getColumnChartData().getAxisYLeft().getValues().get(0)).setValue(maxTotal / 2);
        ((AxisValue)countsChart.getColumnChartData().getAxisYLeft().getValues().get(0)).setLabel(ChartUtils.formatDuration(activity, maxTotal / 2));
        ((AxisValue)countsChart.getColumnChartData().getAxisYLeft().getValues().get(1)).setValue(maxTotal);
        ((AxisValue)countsChart.getColumnChartData().getAxisYLeft().getValues().get(1)).setLabel(ChartUtils.formatDuration(activity, maxTotal));

        // Leaves 20% headroom above the tallest stacked column, e.g. 100 gives a top of 120.
        ChartUtils.setColumnViewport(countsChart, maxStack * 1.2f, bucketCount);
        // Animates the columns toward the targets set above.
        countsChart.startDataAnimation();

        ((AxisValue)countChart.getColumnChartData().getAxisYLeft().getValues().get(0)).setValue((float)(maxCount / 2));
        ((AxisValue)countChart.getColumnChartData().getAxisYLeft().getValues().get(1)).setValue(maxCount);
        // Uses the same 20% headroom for counts, for example a maximum of 5 gives a top of 6.
        ChartUtils.setColumnViewport(countChart, maxCount * 1.2f, bucketCount);
        countChart.startDataAnimation();

        // Writes the four slice values from bars into the existing pie data and sets it back on
        // the view.
        PieChartData data = (PieChartData) breakdownChart.getChartData();
        List<SliceValue> values = data.getValues();
        for (int i = 0; i < 4; i++) {
            values.get(i).setValue(bars[i]);
        }

        breakdownChart.setCircleFillRatio(0.8f);
        data.setCenterCircleScale(0.3f);
        breakdownChart.setPieChartData(data);

        totalText.setText(String.format(getString(R.string.stat_total), totalCounts));
        // Gives records per day: totalCounts / 365 for the yearly view, otherwise divided by the
        // bucket count, so 14 records over 7 buckets gives 2.0.
        float avgDAvg = bucketCount == 12 ? totalCounts / 365f : (float) totalCounts / (float) bucketCount;
        int nz = 0, avgAvg = 0;
        // Averages only the non-empty bucket values, so 60, 0 and 90 give 75.
        for (int i = 0; i < curValuesTotal.length; i++) {
            if (curValuesTotal[i] > 0) {
                ++nz;
                avgAvg += curValuesTotal[i];
            }
        }

        avgAvg = nz > 0 ? (int)((float)avgAvg / (float)nz) : avgAvg;
        avgDayText.setText(String.format(getString(R.string.stat_avg_d_s), avgDAvg, ChartUtils.formatDuration(activity, avgAvg)));
        avgWeekText.setText(String.format(getString(R.string.stat_avg_w), 7f * avgDAvg));
        if (bucketCount == 12){
            statLabel.setText(R.string.max_total_stat_vals_year);
            avgMonthText.setVisibility(View.VISIBLE);
            avgMonthText.setText(String.format(getString(R.string.stat_avg_m), 30.42f * avgDAvg));
        } else {
            statLabel.setText(R.string.max_total_stat_vals);
            avgMonthText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the three charts through ChartUtils before the data listener fills them again.
        ChartUtils.showStackedColumnChart(countsChart, bucketCount, 840);
        ChartUtils.showColumnChart(countChart, tabLayout.getSelectedTabPosition());
        ChartUtils.showPieChart(breakdownChart, 840, 4, barColors);

        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_flow_stats));
        activity.setBackdropResource(R.drawable.pic_flow);

        // A fresh query for the selected tab gets the listener that onPause removes, so each
        // resume leaves exactly one registration.
        statsQuery = queryForPeriod(tabLayout.getSelectedTabPosition());
        ChartUtils.setPeriodLabel(tabLayout.getSelectedTabPosition(), getString(R.string.format_interval), intervalText);
        statsQuery.addValueEventListener(valueListener);

        activity.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        tabLayout.addOnTabSelectedListener(tabListener);
        // Adds one to the stats counter on the activity's info object each time the fragment
        // starts.
        ++activity.getInfoWeb().flow.stats;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        tabLayout.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the addValueEventListener call in onResume.
        statsQuery.removeEventListener(valueListener);
    }

    // maps an average duration to one of the four pie slices
    private int bucketFor(int duration) {
        // The thresholds are 30, 60 and 90, so 29 maps to 0, 45 to 1 and 90 to 3.
        if (duration < 30) {
            return 0;
        } else if (duration < 60) {
            return 1;
        } else if (duration < 90) {
            return 2;
        } else return 3;
    }

}
