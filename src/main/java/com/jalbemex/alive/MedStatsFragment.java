/*
 * Shows meditation statistics for the period of the selected tab: a stacked column chart of each
 * slot's longest record and duration sum, a column chart of record counts per slot, a pie of slots
 * in four duration bands, and totals and averages. onResume builds the charts and registers
 * MedStatsListener on the period's query. Results reach showStats through that listener, which
 * bins records by day, or by month when the period has 12 slots. MedStatsTabListener swaps the
 * query when the tab changes, and onPause removes the listener.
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

public class MedStatsFragment extends Fragment {
    private ActivityMain activity;
    View progressBar;
    Query query;
    ValueEventListener valueListener;
    AppCompatTextView emptyLabel;
    private TabLayout.OnTabSelectedListener tabListener;
    private TabLayout tabs;
    private PieChartView breakdownChart;
    private ColumnChartView countChart;
    private ColumnChartView durationChart;
    View chartsContainer;
    private TextView totalLabel;
    private TextView avgDayLabel;
    private TextView avgWeekLabel;
    private TextView avgMonthLabel;
    TextView intervalLabel;
    /**
     * Slot count for the current period from ChartUtils.getPeriodLength; 12 means one slot per
     * month, otherwise one per day. It is set in showStats, so it is 0 until the first result
     * arrives.
     */
    private int dayCount;
    private TextView maxLabel;
    /**
     * One color per duration band in the pie, matching the four results of getBucket.
     */
    private static final int[] chartColors = new int[] {R.color.red500, R.color.yellow500, R.color.green500, R.color.blue500};

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain)getActivity();
        this.valueListener = new MedStatsListener(this);
    }

    /**
     * Uses the same newFirst ordering as the history list, ended at the negated start time from
     * AppUtils.getPeriodStart(interval).
     */
    Query queryForInterval(int interval) {
        return DbPaths.meditationRef(((ActivityMain) getActivity()).currentUser.getUid())
                .orderByChild("newFirst")
                .endAt(-AppUtils.getPeriodStart(interval).getTimeInMillis());
    }

    /**
     * The charts stay hidden and the progress bar stays visible until MedStatsListener handles a
     * result.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_med_stats, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        tabs = (TabLayout) view.findViewById(R.id.tab_history);
        chartsContainer = view.findViewById(R.id.all_charts);
        maxLabel = (TextView) view.findViewById(R.id.lbl_stat_1_chart);
        tabListener = new MedStatsTabListener(this);
        emptyLabel = (AppCompatTextView)view.findViewById(R.id.lbl_no_recs);
        emptyLabel.setVisibility(View.GONE);
        chartsContainer.setVisibility(View.GONE);
        intervalLabel = (TextView) view.findViewById(R.id.txt_interval);
        countChart = (ColumnChartView) view.findViewById(R.id.chartCounts);
        durationChart = (ColumnChartView) view.findViewById(R.id.chartCount);
        breakdownChart = (PieChartView) view.findViewById(R.id.chartBreakdown);
        totalLabel = (TextView)view.findViewById(R.id.val_total);
        avgDayLabel = (TextView)view.findViewById(R.id.val_avg_d);
        avgWeekLabel = (TextView)view.findViewById(R.id.val_avg_w);
        avgMonthLabel = (TextView)view.findViewById(R.id.val_avg_m);
        return view;
    }

    /**
     * Resets both column charts and their x labels to the selected tab's slot count, then bins
     * every record. Each record adds its durate to its slot's sum, raises the slot's count and may
     * become the slot's longest. The axes, viewports, pie and text labels are then set from those
     * per-slot values.
     */
    void showStats(DataSnapshot data) {
        dayCount = ChartUtils.getPeriodLength(tabs.getSelectedTabPosition());
        List<Column> countColumns = countChart.getColumnChartData().getColumns();
        ChartUtils.fillStackedColumns(dayCount, countColumns,
                getResources().getColor(R.color.deepOrange500), getResources().getColor(R.color.green500));
        List<Column> durationColumns = durationChart.getColumnChartData().getColumns();
        ChartUtils.fillColumns(dayCount, durationColumns, getResources().getColor(R.color.blue500));

        List<AxisValue> countLabels = countChart.getColumnChartData().getAxisXBottom().getValues();
        countLabels.clear();
        for (int i = 0; i < dayCount; i++) {
            countLabels.add(new AxisValue(i));
        }

        List<AxisValue> durationLabels = durationChart.getColumnChartData().getAxisXBottom().getValues();
        durationLabels.clear();
        for (int i = 0; i < dayCount; i++) {
            durationLabels.add(new AxisValue(i));
        }

        // Per-slot arrays: last creation time for the label, summed durate, longest durate,
        // distinct days with records, and record count.
        long[] dates = new long[dayCount];
        int[] sums = new int[dayCount];
        int[] maxes = new int[dayCount];
        int[] sessions = new int[dayCount];
        int[] counts = new int[dayCount];
        // maxTotalSum ends as the longest single record in any slot, maxCounts as the largest slot
        // count, and maxStack as the tallest longest-plus-sum column.
        int sessionCount = 0, maxTotalSum = 0, maxCounts = 0, maxStack = 0;
        int range = 4;
        // Counts how many slots fall into each band from getBucket.
        int[] partsRange = new int[range];
        if (dayCount == 12) {
            long lastDate = 0;
            long currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            for (DataSnapshot v : data.getChildren()) {
                Sleep post = v.getValue(Sleep.class);
                ++sessionCount;
                // the current month is the last column, earlier months wrap around
                int index = (int) (dayCount - 1 - currentMonth + ChartUtils.getMonthOfYear(post.getTimestampCreated()));
                // For example, with currentMonth 2 and a month value of 5, index is 11 - 2 + 5 =
                // 14, and % 12 makes it 2; a negative index such as -3 first becomes 9.
                index = index < 0 ? index + dayCount : index;
                index %= dayCount;
                // A day is counted only when a record falls on a different day from the record
                // just before it in iteration order, so several same-day records in a row add one.
                if (!AppUtils.isSameDay(post.getTimestampCreated(), lastDate)) {
                    lastDate = post.getTimestampCreated();
                    sessions[index]++;
                }
                dates[index] = post.getTimestampCreated();
                sums[index] += post.getDurate();
                maxes[index] = maxes[index] < post.getDurate() ? post.getDurate() : maxes[index];
                counts[index]++;
                maxCounts = maxCounts < counts[index] ? counts[index] : maxCounts;
                maxTotalSum = maxTotalSum < maxes[index] ? maxes[index] : maxTotalSum;
            }
        } else {
            // A record whose dayDifference from now is 2 lands at index 4 when there are 7 slots.
            // Records that fall outside 0 to dayCount - 1 are skipped, yet sessionCount has
            // already counted them, and this branch never fills sessions.
            long today = Calendar.getInstance().getTimeInMillis();
            for (DataSnapshot v : data.getChildren()) {
                Sleep post = v.getValue(Sleep.class);
                ++sessionCount;
                int index = (int) (dayCount - 1 - AppUtils.dayDifference(today, post.getTimestampCreated()));
                if (index >= 0 && index < dayCount) {
                    counts[index]++;
                    maxCounts = maxCounts < counts[index] ? counts[index] : maxCounts;
                    dates[index] = post.getTimestampCreated();
                    sums[index] += post.getDurate();
                    maxes[index] = maxes[index] < post.getDurate() ? post.getDurate() : maxes[index];
                    maxTotalSum = maxTotalSum < maxes[index] ? maxes[index] : maxTotalSum;
                }
            }
        }

        // In the first chart each column stacks the slot's longest record below its sum.
        for (int i = 0; i < dayCount; i++) {
            ((SubcolumnValue) countColumns.get(i).getValues().get(0)).setTarget(maxes[i]);
            ((SubcolumnValue) countColumns.get(i).getValues().get(0)).setLabel(ChartUtils.formatDuration(activity, maxes[i]));
            // Monthly slots turn the sum into an average per active day, for example 90 over 3
            // days gives 30. Daily slots have sessions at zero, so their sum stays a total.
            sums[i] = sessions[i] > 0 ? sums[i] / sessions[i] : sums[i];
            // The stacked height is both pieces together, and the largest of these sets the
            // viewport top below.
            maxStack = Math.max(maxStack, maxes[i] + sums[i]);
            // Slots with a zero sum are left out of the pie.
            if (sums[i] > 0) partsRange[getBucket(sums[i])]++;
            ((SubcolumnValue) countColumns.get(i).getValues().get(1)).setTarget(sums[i]);
            ((SubcolumnValue) countColumns.get(i).getValues().get(1)).setLabel(ChartUtils.formatDuration(activity, sums[i]));
            // Empty slots get x. Otherwise 7 slots use day and month, 28 use day of month, and any
            // other count uses the month number.
            if (dates[i] == 0) {
                countLabels.get(i).setLabel("x");
            } else {
                switch (dayCount) {
                    case (7): countLabels.get(i).setLabel(AppUtils.formatDayMonth(dates[i])); break;
                    case (28): countLabels.get(i).setLabel(AppUtils.formatDayOfMonth(dates[i])); break;
                    default: countLabels.get(i).setLabel(AppUtils.formatMonthNumber(dates[i]));
                }
            }
            // The second chart copies the first chart's label text for the same slot.
            durationLabels.get(i).setLabel(new String(countLabels.get(i).getLabelAsChars()));
            ((SubcolumnValue) durationColumns.get(i).getValues().get(0)).setTarget(counts[i]);
        }
        ((AxisValue)countChart.getColumnChartData().getAxisYLeft().getValues().get(0)).setValue(maxTotalSum / 2);
        ((AxisValue)countChart.getColumnChartData().getAxisYLeft().getValues().get(1)).setValue(maxTotalSum);
        ((AxisValue)countChart.getColumnChartData().getAxisYLeft().getValues().get(0)).setLabel(ChartUtils.formatDuration(activity, maxTotalSum / 2));
        ((AxisValue)countChart.getColumnChartData().getAxisYLeft().getValues().get(1)).setLabel(ChartUtils.formatDuration(activity, maxTotalSum));
        // The top is 20% above the tallest stacked column, with axis labels at half and full of the
        // largest record. A max of 50 gives labels 25 and 50. The halving is integer division, so
        // 25 becomes 12.
        ChartUtils.setColumnViewport(countChart, maxStack * 1.2F, dayCount);
        countChart.startDataAnimation();

        ((AxisValue)durationChart.getColumnChartData().getAxisYLeft().getValues().get(0)).setValue(maxCounts / 2);
        ((AxisValue)durationChart.getColumnChartData().getAxisYLeft().getValues().get(1)).setValue(maxCounts);
        // The second chart scales from the largest slot count the same way: with maxCounts 5 the
        // marks sit at 2 and 5, and the top is 6.
        ChartUtils.setColumnViewport(durationChart, maxCounts * 1.2F, dayCount);
        durationChart.startDataAnimation();

        // Each of the first four slices gets the number of slots in its band.
        PieChartData durData = (PieChartData) breakdownChart.getChartData();
        List<SliceValue> parts = durData.getValues();
        for (int i = 0; i < 4; i++) parts.get(i).setValue(partsRange[i]);
        breakdownChart.setCircleFillRatio(0.8F);
        durData.setCenterCircleScale(0.3F);
        breakdownChart.setPieChartData(durData);

        // The total counts every record the query returned, including those skipped by the daily
        // range check.
        totalLabel.setText(String.format(getString(R.string.stat_total), sessionCount));
        // The per-day rate divides by the slot count, or by 365 in the monthly view. For example,
        // 73 sessions over a year give 0.2 per day, 1.4 per week and about 6.08 per month.
        float avgDay = ((float) sessionCount) / dayCount;
        if (dayCount == 12) avgDay = ((float) sessionCount) / 365;
        // Average duration ignores empty slots: sums of 30 and 10 in two of seven slots give 20.
        int nonZeros = 0;
        float sumDur = 0;
        for (int i = 0; i < dayCount; i++) {
            if (sums[i] > 0) {
                nonZeros++;
                sumDur += sums[i];
            }
        }
        sumDur = nonZeros > 0 ? sumDur / nonZeros : sumDur;
        avgDayLabel.setText(String.format(getString(R.string.stat_avg_d_s), avgDay, ChartUtils.formatDuration(activity, (int)sumDur)));
        avgWeekLabel.setText(String.format(getString(R.string.stat_avg_w), 7 * avgDay));
        // Only the monthly view shows the per-month average and uses the yearly max label text.
        if (dayCount == 12) {
            maxLabel.setText(R.string.max_total_stat_vals_year);
            avgMonthLabel.setVisibility(View.VISIBLE);
            avgMonthLabel.setText(String.format(getString(R.string.stat_avg_m), 30.42F * avgDay));
        } else {
            maxLabel.setText(R.string.max_total_stat_vals);
            avgMonthLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the three charts before registering the listener, because showStats writes into
     * their existing columns, labels and slices. At this point dayCount still holds the value from
     * the last showStats call.
     */
    @Override public void onResume() {
        super.onResume();
        ChartUtils.showStackedColumnChart(countChart, dayCount, 840);
        ChartUtils.showColumnChart(durationChart, tabs.getSelectedTabPosition());
        ChartUtils.showPieChart(breakdownChart, 840, 4, chartColors);
        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_med_stats));
        activity.setBackdropResource(R.drawable.pic_meditation);
        query = queryForInterval(tabs.getSelectedTabPosition());
        ChartUtils.setPeriodLabel(tabs.getSelectedTabPosition(), getString(R.string.format_interval), intervalLabel);
        query.addValueEventListener(valueListener);
        activity.trackScreen(getClass().getSimpleName());
    }

    @Override public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        tabs.addOnTabSelectedListener(tabListener);
        activity.getInfoWeb().meditation.stats++;
    }

    @Override public void onStop() {
        super.onStop();
        tabs.removeOnTabSelectedListener(tabListener);
    }

    /**
     * Removes the listener from the current query, whether it was set in onResume or swapped in by
     * MedStatsTabListener.
     */
    @Override public void onPause() {
        super.onPause();
        query.removeEventListener(valueListener);
    }

    /**
     * Bands are below 10, 10 to 19, 20 to 29, and 30 or more; for example 25 falls in band 2.
     */
    private int getBucket(int val) {
        if (val < 10) return 0;
        if (val < 20) return 1;
        if (val < 30) return 2;
        return 3;
    }
}
