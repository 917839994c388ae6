/*
 * Shows statistics for the period selected in the tabs. The charts are a stacked column chart of
 * longest and summed or averaged sleep per slot, a column chart of record counts, and a pie chart
 * of sleep-length buckets, plus text totals and averages. onResume resets the charts through
 * ChartUtils, builds the query for the selected tab and attaches SleepStatsDataListener, which
 * calls renderStats with the results. SleepStatsTabListener moves that listener to a new query
 * when the tab changes. onPause detaches the listener from whichever query is current.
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

public class SleepStatsFragment extends Fragment {

    // Firebase
    ValueEventListener dataListener;
    /**
     * Replaced by the tab listener on every tab change; onPause removes dataListener from the
     * current one.
     */
    Query query;

    // UI fields
    private TabLayout tabs;
    private TabLayout.OnTabSelectedListener tabListener;
    private ColumnChartView countsChart;
    private ColumnChartView countChart;
    private PieChartView breakdownChart;
    private TextView totalText, avgDayText, avgWeekText, avgMonthText;
    TextView intervalText;
    // Status reporter
    AppCompatTextView emptyLabel;
    View progressBar;
    /**
     * Hidden until the data listener finds records.
     */
    View allCharts;
    private TextView maxText;

    // Other data
    private int periodDays;
    /**
     * One color per duration bucket, matching the six pie slices.
     */
    private static final int chartColors[] = {R.color.red500, R.color.deepOrangeA200, R.color.yellow500, R.color.green500, R.color.blue500, R.color.indigo500};

    // Caller data
    private ActivityMain activity;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();
        dataListener = new SleepStatsDataListener(this);
    }

    Query buildQuery (int period) {
        return DbPaths.sleepRef(((ActivityMain)getActivity()).currentUser.getUid()).orderByChild("newFirst")
                .endAt(-AppUtils.getPeriodStart(period).getTimeInMillis());
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_sleep_stats, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        // Set loading progress bar
        progressBar.setVisibility(View.VISIBLE);
        // Set tabs
        tabs = (TabLayout) view.findViewById(R.id.tab_history);
        allCharts = view.findViewById(R.id.all_charts);
        maxText = (TextView) view.findViewById(R.id.lbl_stat_1_chart);
        tabListener = new SleepStatsTabListener(this);
        // Set status reporter
        emptyLabel = (AppCompatTextView) view.findViewById(R.id.lbl_no_recs);
        emptyLabel.setVisibility(View.GONE);
        allCharts.setVisibility(View.GONE);
        // Get elements
        intervalText = (TextView) view.findViewById(R.id.txt_interval);
        countsChart = (ColumnChartView) view.findViewById(R.id.chartCounts);
        countChart = (ColumnChartView) view.findViewById(R.id.chartCount);
        breakdownChart = (PieChartView) view.findViewById(R.id.chartBreakdown);
        totalText = (TextView) view.findViewById(R.id.val_total);
        avgDayText = (TextView) view.findViewById(R.id.val_avg_d);
        avgWeekText = (TextView) view.findViewById(R.id.val_avg_w);
        avgMonthText = (TextView) view.findViewById(R.id.val_avg_m);
        return view;
    }

    /**
     * The period length comes from the selected tab. The code treats 12 as twelve monthly slots
     * and labels 7 and 28 by day. Subcolumn 0 of each stacked column holds the longest single
     * record in the slot. Subcolumn 1 holds the summed duration, or in yearly mode the sum divided
     * by the number of distinct days.
     */
    void renderStats (DataSnapshot dataSnapshot) {
        // Cache period length
        periodDays = ChartUtils.getPeriodLength(tabs.getSelectedTabPosition());
        // Fill default chart data arrays
        long timestamps[] = new long[periodDays];
        long cTimestamp = 0, offset;
        // Stack chart
        List<Column> columns = countsChart.getColumnChartData().getColumns();
        ChartUtils.fillStackedColumns(periodDays, columns, getResources().getColor(R.color.deepOrange500), getResources().getColor(R.color.green500));
        // Count chart
        List<Column> counts = countChart.getColumnChartData().getColumns();
        ChartUtils.fillColumns(periodDays, counts, getResources().getColor(R.color.blue500));
        // Labels
        List<AxisValue> aCount = countsChart.getColumnChartData().getAxisXBottom().getValues();
        aCount.clear();
        for (int i=0; i<periodDays; i++) {
            aCount.add(new AxisValue(i));
        }
        List<AxisValue> aCounts = countChart.getColumnChartData().getAxisXBottom().getValues();
        aCounts.clear();
        for (int i=0; i<periodDays; i++) {
            aCounts.add(new AxisValue(i));
        }
        int dCount[] = new int[periodDays];
        int totalImined;
        // Analyze data
        totalImined = 0;
        int totalDurate[] = new int[periodDays];
        int curDurate[] = new int[periodDays];
        int imines[] = new int[periodDays];
        int maxImines = 0;
        int maxDurate = 0, maxStack = 0;
        int pieData[] = new int[6];
        if (periodDays == 12) {
            // Yearly reports
            long thisMonth = Calendar.getInstance().get(Calendar.MONTH);
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                Sleep sleep = snapshot.getValue(Sleep.class);
                totalImined++;
                // Get element offset in months
                offset = periodDays - 1 - thisMonth + ChartUtils.getMonthOfYear(sleep.getTimestampCreated());
                if (offset < 0)
                    offset = offset + periodDays;
                int i = (int) offset % periodDays;
                // Add timestamp
                if (!AppUtils.isSameDay(sleep.getTimestampCreated(), cTimestamp)) {
                    // "New" day
                    cTimestamp = sleep.getTimestampCreated();
                    dCount[i]++;
                }
                timestamps[i] = sleep.getTimestampCreated();
                // Add durations
                totalDurate[i] += sleep.getDurate();
                if (curDurate[i] < sleep.getDurate())
                    curDurate[i] = sleep.getDurate();
                // Add counts
                imines[i]++;
                // Count max number of records
                if (maxImines < imines[i])
                    maxImines = imines[i];
                // Track max duration
                if (maxDurate < curDurate[i])
                    maxDurate = curDurate[i];
            }
        } else {
            // Other reports
            long today = Calendar.getInstance().getTimeInMillis();
            // Iterate over dateTimes
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                Sleep sleep = snapshot.getValue(Sleep.class);
                totalImined++;
                // Convert day difference to chart index
                int i = (int) (periodDays - 1 - AppUtils.dayDifference(today, sleep.getTimestampCreated()));
                if (i >= 0 && i < periodDays) {
                    // Count records per interval
                    imines[i]++;
                    // Count max number of records
                    if (maxImines < imines[i])
                        maxImines = imines[i];
                    // Add timestamp
                    timestamps[i] = sleep.getTimestampCreated();
                    // Add durations
                    totalDurate[i] += sleep.getDurate();
                    if (curDurate[i] < sleep.getDurate())
                        curDurate[i] = sleep.getDurate();
                    if (maxDurate < curDurate[i])
                        maxDurate = curDurate[i];
                }
            }
        }
        // Print data
        for (int i=0; i<periodDays; i++) {
            // Columns
            ((SubcolumnValue) columns.get(i).getValues().get(0)).setTarget(curDurate[i]);
            ((SubcolumnValue) columns.get(i).getValues().get(0)).setLabel(ChartUtils.formatDuration(activity, curDurate[i]));
            // dCount is only filled in yearly mode, so only monthly slots become per-day averages.
            // For example, 1350 over 3 days gives 450.
            if (dCount[i] > 0) {
                totalDurate[i] /= dCount[i];
            }
            // The columns are stacked, so the tallest column is the sum of both subcolumns.
            maxStack = Math.max(maxStack, curDurate[i] + totalDurate[i]);
            // Each non-empty slot adds one to the bucket of its summed or averaged duration.
            if (totalDurate[i] > 0) {
                int index = durationBucket(totalDurate[i]);
                pieData[index]++;
            }
            ((SubcolumnValue) columns.get(i).getValues().get(1)).setTarget(totalDurate[i]);
            ((SubcolumnValue) columns.get(i).getValues().get(1)).setLabel(ChartUtils.formatDuration(activity, totalDurate[i]));
            // Set labels
            if (timestamps[i] == 0)
                aCount.get(i).setLabel("x");
            else {
                switch (periodDays) {
                    case 7:
                        aCount.get(i).setLabel(AppUtils.formatDayMonth(timestamps[i]));
                        break;
                    case 28:
                        aCount.get(i).setLabel(AppUtils.formatDayOfMonth(timestamps[i]));
                        break;
                    default:
                        aCount.get(i).setLabel(AppUtils.formatMonthNumber(timestamps[i]));
                        break;
                }
            }
            // Both column charts share the same x labels.
            aCounts.get(i).setLabel(new String(aCount.get(i).getLabelAsChars()));
            // Counts chart
            ((SubcolumnValue) counts.get(i).getValues().get(0)).setTarget(imines[i]);
        }
        // Set all labels
        ((AxisValue) countsChart.getColumnChartData().getAxisYLeft().getValues().get(0)).setValue(maxDurate / 2);
        ((AxisValue) countsChart.getColumnChartData().getAxisYLeft().getValues().get(0)).setLabel(ChartUtils.formatDuration(activity, maxDurate / 2));
        ((AxisValue) countsChart.getColumnChartData().getAxisYLeft().getValues().get(1)).setValue(maxDurate);
        ((AxisValue) countsChart.getColumnChartData().getAxisYLeft().getValues().get(1)).setLabel(ChartUtils.formatDuration(activity, maxDurate));
        // The y marks sit at half and full maxDurate, so 600 gives marks at 300 and 600. The
        // viewport adds 20% above the tallest stacked column.
        ChartUtils.setColumnViewport(countsChart, maxStack * 1.2f, periodDays);
        // Show chart updates
        countsChart.startDataAnimation();
        ((AxisValue) countChart.getColumnChartData().getAxisYLeft().getValues().get(0)).setValue(maxImines / 2);
        ((AxisValue) countChart.getColumnChartData().getAxisYLeft().getValues().get(1)).setValue(maxImines);
        ChartUtils.setColumnViewport(countChart, maxImines * 1.2f, periodDays);
        countChart.startDataAnimation();
        // Pie
        PieChartData pieChartData = (PieChartData) breakdownChart.getChartData();
        List<SliceValue> slices = pieChartData.getValues();
        for (int i=0; i<6; i++) {
            slices.get(i).setValue(pieData[i]);
        }
        breakdownChart.setCircleFillRatio(.8f);
        pieChartData.setCenterCircleScale(.3f);
        breakdownChart.setPieChartData(pieChartData);
        // Print totals and averages
        totalText.setText(String.format(getString(R.string.stat_total), totalImined));
        // Records per slot, which is per day for the 7- and 28-day periods. The yearly view
        // divides by 365 instead; for example, 730 records give 2.0 a day and 2.0 × 30.42 = 60.84
        // a month.
        float tious = (float) totalImined / periodDays;
        if (periodDays == 12)
            tious = (float) totalImined / 365;
        int ddc = 0;
        float ds = 0;
        for (int i=0; i<periodDays; i++) {
            if (totalDurate[i] > 0) {
                ddc++;
                ds += (float) totalDurate[i];
            }
        }
        // Averages only non-empty slots; with none, ds is still 0, so the average is 0.
        float avgDurate = (ddc > 0) ? ds / ddc : ds;
        avgDayText.setText(String.format(getString(R.string.stat_avg_d_s), tious, ChartUtils.formatDuration(activity, (int) avgDurate)));
        avgWeekText.setText(String.format(getString(R.string.stat_avg_w), tious * 7));
        // Set yearly metrics
        if (periodDays == 12) {
            maxText.setText(R.string.max_total_stat_vals_year);
            avgMonthText.setVisibility(View.VISIBLE);
            avgMonthText.setText(String.format(getString(R.string.stat_avg_m), tious * 30.42f));
        } else {
            maxText.setText(R.string.max_total_stat_vals);
            avgMonthText.setVisibility(View.GONE);
        }
    }

    /**
     * Splits durations into six ranges 60 wide, from under 240 to 480 and above; for example, 390
     * falls in bucket 3.
     */
    private int durationBucket (int durate) {
        if (durate < 240) return 0;
        if (durate < 300) return 1;
        if (durate < 360) return 2;
        if (durate < 420) return 3;
        if (durate < 480) return 4;
        return 5;
    }

    @Override
    public void onResume () {
        super.onResume();
        // Chart setup uses the periodDays cached by the last renderStats and passes 840 to both
        // the stacked and pie setup.
        ChartUtils.showStackedColumnChart(countsChart, periodDays, 840);
        ChartUtils.showColumnChart(countChart, tabs.getSelectedTabPosition());
        ChartUtils.showPieChart(breakdownChart, 840, 6, chartColors);
        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_sleep_stats));
        activity.setBackdropResource(R.drawable.pic_sleep);
        query = buildQuery(tabs.getSelectedTabPosition());
        // Set tab label appearance
        ChartUtils.setPeriodLabel(tabs.getSelectedTabPosition(), getString(R.string.format_interval), intervalText);
        // Removed in onPause, so no stats arrive while the fragment is paused.
        query.addValueEventListener(dataListener);
        activity.trackScreen(this.getClass().getSimpleName());
    }

    @Override
    public void onStart () {
        super.onStart();
        activity.unlockAppBar(getView());
        // Paired with the removal in onStop.
        tabs.addOnTabSelectedListener(tabListener);
        activity.getInfoWeb().sleep.stats++;
    }

    @Override
    public void onStop () {
        super.onStop();
        tabs.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause () {
        super.onPause();
        query.removeEventListener(dataListener);
    }
}
