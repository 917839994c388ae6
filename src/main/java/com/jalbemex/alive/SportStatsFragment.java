/*
 * Computes sport statistics for the period chosen in the tabs and draws them in three charts. A
 * stacked column chart shows each slot's longest session and its total or average, a column chart
 * shows record counts, and a four-slice pie groups slots by duration band; text lines add totals
 * and per-day, per-week and per-month rates. onResume prepares the charts and attaches
 * SportStatsValueListener to the period query, and each snapshot goes to loadStats, which fills
 * the existing chart models in place. SportStatsTabListener moves the listener to a new query when
 * the tab changes, and onPause removes it from whichever query is current.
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
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class SportStatsFragment extends Fragment {

    View progressBar, allCharts;

    private ActivityMain activity;
    /**
     * Shared with SportStatsTabListener, which moves it between queries; it has to be detached
     * from the old query before query is reassigned.
     */
    ValueEventListener valueListener;
    AppCompatTextView noRecordsLabel;
    TextView intervalLabel;
    private TextView totalLabel, avgDayLabel, avgWeekLabel, avgMonthLabel, statLabel;

    Query query;
    private TabLayout tabs;
    private TabLayout.OnTabSelectedListener tabListener;
    private ColumnChartView columnChart, countChart;
    private PieChartView breakdownChart;

    /**
     * One colour per pie slice, in the order of the indices durationBucket returns.
     */
    private final static int[] chartColors = {R.color.red500, R.color.yellow500, R.color.green500, R.color.blue500};

    /**
     * Number of chart slots for the selected tab, set in loadStats; 12 means one slot per month,
     * and other values mean one slot per day.
     */
    private int dayCount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();

        valueListener = new SportStatsValueListener(this);

    }

    /**
     * Keeps children whose newFirst is at most the negated start of the period that
     * AppUtils.getPeriodStart gives for the tab.
     */
    Query buildQuery(int tabPosition) {
        return DbPaths.sportRef(((ActivityMain) getActivity()).currentUser.getUid()).orderByChild("newFirst").endAt(-AppUtils.getPeriodStart(tabPosition).getTimeInMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sport_stats, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        tabs = (TabLayout) view.findViewById(R.id.tab_history);
        allCharts = view.findViewById(R.id.all_charts);

        statLabel = (TextView) view.findViewById(R.id.lbl_stat_1_chart);

        tabListener = new SportStatsTabListener(this);

        noRecordsLabel = (AppCompatTextView) view.findViewById(R.id.lbl_no_recs);
        noRecordsLabel.setVisibility(View.GONE);
        // The charts stay hidden until the value listener finds records.
        allCharts.setVisibility(View.GONE);

        intervalLabel = (TextView) view.findViewById(R.id.txt_interval);

        columnChart = (ColumnChartView) view.findViewById(R.id.chartCounts);
        countChart = (ColumnChartView) view.findViewById(R.id.chartCount);
        breakdownChart = (PieChartView) view.findViewById(R.id.chartBreakdown);

        totalLabel = (TextView) view.findViewById(R.id.val_total);
        avgDayLabel = (TextView) view.findViewById(R.id.val_avg_d);
        avgWeekLabel = (TextView) view.findViewById(R.id.val_avg_w);
        avgMonthLabel = (TextView) view.findViewById(R.id.val_avg_m);

        return view;
    }


    void loadStats(DataSnapshot dataSnapshot) {

        // The slot count is read from the selected tab at load time, so each snapshot is laid out
        // for the tab currently shown.
        dayCount = ChartUtils.getPeriodLength(tabs.getSelectedTabPosition());

        List<Column> columns = columnChart.getColumnChartData().getColumns();
        // Each column gets two stacked values: index 0 holds the slot's longest session, and index
        // 1 holds its total or average.
        ChartUtils.fillStackedColumns(dayCount, columns,
                getResources().getColor(R.color.deepOrange500),
                getResources().getColor(R.color.green500));
        List<Column> countColumns = countChart.getColumnChartData().getColumns();

        ChartUtils.fillColumns(dayCount, countColumns, getResources().getColor(R.color.blue500));

        List<AxisValue> labels = columnChart.getColumnChartData().getAxisXBottom().getValues();
        labels.clear();

        for (int i = 0; i < dayCount; i++) labels.add(new AxisValue(i));

        List<AxisValue> labels2 = countChart.getColumnChartData().getAxisXBottom().getValues();
        labels2.clear();

        for (int i = 0; i < dayCount; i++) labels2.add(new AxisValue(i));

        // Per-slot accumulators indexed 0 to dayCount - 1, where the last slot is the current day
        // or month.
        long[] lastDates = new long[dayCount];
        int[] sumValues = new int[dayCount];
        int[] maxValues = new int[dayCount];
        int[] counts = new int[dayCount];
        int[] dayCounts = new int[dayCount];

        // Counts how many slots fall into each of the four duration bands from durationBucket.
        int[] breakDownValues = new int[4];

        int days = 0;

        int max = 0, maxCount = 0, maxStack = 0;
        long monthSinceToday, thisDate = 0;

        int sleepCount = 0;

        if (dayCount == 12) {

            monthSinceToday = Calendar.getInstance().get(Calendar.MONTH);

            for (DataSnapshot post : dataSnapshot.getChildren()) {

                Sleep sleep = post.getValue(Sleep.class);

                sleepCount++;

                // Maps a record's month to a slot so the current month lands in slot 11. With the
                // current month at 2, a record from month 2 gives 11 - 2 + 2 = 11, one from month
                // 0 gives 9, and one from month 3 gives 12, which the modulo turns into 0.
                days = (int) (dayCount - 1 - monthSinceToday + ChartUtils.getMonthOfYear(sleep.getTimestampCreated()));

                // Negative results are wrapped by adding 12, and the modulo then keeps every index
                // within 0 to 11.
                if (days < 0) days = dayCount + days;

                days = days % dayCount;

                // Counts a new active day whenever a record's day differs from the previous
                // record's, which counts each day once only if same-day records arrive next to
                // each other.
                if (!AppUtils.isSameDay(sleep.getTimestampCreated(), thisDate)) {
                    thisDate = sleep.getTimestampCreated();
                    dayCounts[days]++;
                }

                lastDates[days] = sleep.getTimestampCreated();

                sumValues[days] += sleep.getDurate();

                if (maxValues[days] < sleep.getDurate()) maxValues[days] = sleep.getDurate();

                counts[days]++;
                if (maxCount < counts[days]) maxCount = counts[days];

                if (max < maxValues[days])
                    max = maxValues[days];

            }

            for (int i = 0; i < dayCount; i++) {

                columns.get(i).getValues().get(0).setTarget(maxValues[i]);
                columns.get(i).getValues().get(0).setLabel(ChartUtils.formatDuration(activity, maxValues[i]));

                // Turns the month's total into an average per active day: a total of 90 over 3
                // days gives 30.
                if (dayCounts[i] > 0) sumValues[i] /= dayCounts[i];
                // The tallest stack, longest session plus average, sets the chart's vertical range
                // with 20% headroom.
                maxStack = Math.max(maxStack, maxValues[i] + sumValues[i]);
                // Only slots with a positive value add to the breakdown, one count per slot; for
                // example, an average of 30 falls into band 2.
                if (sumValues[i] > 0) breakDownValues[durationBucket(sumValues[i])]++;

                columns.get(i).getValues().get(1).setTarget(sumValues[i]);
                columns.get(i).getValues().get(1).setLabel(ChartUtils.formatDuration(activity, sumValues[i]));


                // Empty slots show x. Otherwise 7 slots show day and month, 28 show day of month,
                // and any other count shows the month number; inside this branch dayCount is 12,
                // so the month number applies.
                if (lastDates[i] == 0) labels.get(i).setLabel("x");
                else {
                    switch (dayCount) {
                        case 7:
                            labels.get(i).setLabel(AppUtils.formatDayMonth(lastDates[i]));
                            break;
                        case 28:
                            labels.get(i).setLabel(AppUtils.formatDayOfMonth(lastDates[i]));
                            break;
                        default:
                            labels.get(i).setLabel(AppUtils.formatMonthNumber(lastDates[i]));
                    }
                }

                // The count chart reuses the duration chart's label text for the same slot.
                labels2.get(i).setLabel(new String(labels.get(i).getLabelAsChars()));
                countColumns.get(i).getValues().get(0).setTarget(counts[i]);

            }

            // customize labels
            columnChart.getColumnChartData().getAxisYLeft().getValues().get(0).setValue(max / 2);
            // The half mark uses integer division, so a maximum of 45 puts the mark at 22.
            columnChart.getColumnChartData().getAxisYLeft().getValues().get(0).setLabel(ChartUtils.formatDuration(activity, max / 2));
            columnChart.getColumnChartData().getAxisYLeft().getValues().get(1).setValue(max);
            columnChart.getColumnChartData().getAxisYLeft().getValues().get(1).setLabel(ChartUtils.formatDuration(activity, max));
            // customize viewport
            ChartUtils.setColumnViewport(columnChart, maxStack * 1.2f, dayCount);
            // update chart
            columnChart.startDataAnimation();

            countChart.getColumnChartData().getAxisYLeft().getValues().get(0).setValue(maxCount / 2);
            countChart.getColumnChartData().getAxisYLeft().getValues().get(1).setValue(maxCount);
            // customize viewport
            ChartUtils.setColumnViewport(countChart, maxCount * 1.2f, dayCount);
            // update chart
            countChart.startDataAnimation();

        } else {

            // Daily slots are placed by their distance in days from now.
            long today = Calendar.getInstance().getTimeInMillis();

            for (DataSnapshot post : dataSnapshot.getChildren()) {

                Sleep sleep = post.getValue(Sleep.class);

                sleepCount++;

                // Slot dayCount - 1 holds today: in a 7-slot view, a record 2 days old goes to 7 -
                // 1 - 2 = 4, and results outside 0 to 6 are skipped.
                days = (int) (dayCount - 1 - AppUtils.dayDifference(today, sleep.getTimestampCreated()));

                if (days >= 0 && days < dayCount) {
                    counts[days]++;
                    if (maxCount < counts[days])
                        maxCount = counts[days];
                    lastDates[days] = sleep.getTimestampCreated();
                    sumValues[days] += sleep.getDurate();
                    if (maxValues[days] < sleep.getDurate())
                        maxValues[days] = sleep.getDurate();
                    if (max < maxValues[days])
                        max = maxValues[days];
                }
            }
            for (int i = 0; i < dayCount; i++) {

                columns.get(i).getValues().get(0).setTarget(maxValues[i]);
                columns.get(i).getValues().get(0).setLabel(ChartUtils.formatDuration(activity, maxValues[i]));

                // dayCounts is only filled in the monthly branch, so each daily slot keeps its
                // summed duration.
                if (dayCounts[i] > 0) sumValues[i] /= dayCounts[i];
                maxStack = Math.max(maxStack, maxValues[i] + sumValues[i]);
                if (sumValues[i] > 0) breakDownValues[durationBucket(sumValues[i])]++;

                columns.get(i).getValues().get(1).setTarget(sumValues[i]);
                columns.get(i).getValues().get(1).setLabel(ChartUtils.formatDuration(activity, sumValues[i]));
                if (lastDates[i] == 0) labels.get(i).setLabel("x");
                else {
                    if (dayCount == 7) labels.get(i).setLabel(AppUtils.formatDayMonth(lastDates[i]));
                    else if (dayCount == 28) labels.get(i).setLabel(AppUtils.formatDayOfMonth(lastDates[i]));
                    else
                        labels.get(i)
                                .setLabel(AppUtils.formatMonthNumber(lastDates[i]));
                }
                labels2.get(i).setLabel(new String(labels.get(i).getLabelAsChars()));
                countColumns.get(i).getValues().get(0).setTarget(counts[i]);
            }
            // customize labels
            columnChart.getColumnChartData().getAxisYLeft().getValues().get(0).setValue(max / 2);
            columnChart.getColumnChartData().getAxisYLeft().getValues().get(0).setLabel(ChartUtils.formatDuration(activity, max / 2));
            columnChart.getColumnChartData().getAxisYLeft().getValues().get(1).setValue(max);
            columnChart.getColumnChartData().getAxisYLeft().getValues().get(1).setLabel(ChartUtils.formatDuration(activity, max));
            // customize viewport
            ChartUtils.setColumnViewport(columnChart, maxStack * 1.2f, dayCount);
            // update chart
            columnChart.startDataAnimation();

            countChart.getColumnChartData().getAxisYLeft().getValues().get(0).setValue(maxCount / 2);
            countChart.getColumnChartData().getAxisYLeft().getValues().get(1).setValue(maxCount);
            // customize viewport
            ChartUtils.setColumnViewport(countChart, maxCount * 1.2f, dayCount);
            // update chart
            countChart.startDataAnimation();


        }

        // Slices are updated in place in the chart's existing data, which has to hold at least
        // four of them.
        PieChartData pieChartData = (PieChartData) breakdownChart.getChartData();

        List<SliceValue> values = pieChartData.getValues();

        for (int i = 0; i < 4; i++) values.get(i).setValue(breakDownValues[i]);

        breakdownChart.setCircleFillRatio(0.8f);
        pieChartData.setCenterCircleScale(0.3f);
        breakdownChart.setPieChartData(pieChartData);

        totalLabel.setText(String.format(getString(R.string.stat_total), sleepCount));

        // The per-day rate divides the record count by the slot count, or by 365 in the year view:
        // 14 records in the 7-day view give 2 per day and 14 per week.
        float sleepsPerDay = sleepCount / (float) dayCount;

        if (dayCount == 12) sleepsPerDay = sleepCount / 365f;

        float totalDuration = 0;

        int totalDays = 0, thisDuration;
        // Averages only the slots with a positive value: slots of 30, 0 and 60 give (30 + 60) / 2
        // = 45.
        for (int s : sumValues)
            if (s > 0) {
                totalDays++;
                thisDuration = s;
                totalDuration += thisDuration;
            }

        if (totalDays > 0) totalDuration /= totalDays;

        avgDayLabel.setText(String.format(getString(R.string.stat_avg_d_s), sleepsPerDay, ChartUtils.formatDuration(activity, (int) totalDuration)));

        avgWeekLabel.setText(String.format(getString(R.string.stat_avg_w), sleepsPerDay * 7));

        if (dayCount == 12) {
            statLabel.setText(R.string.max_total_stat_vals_year);
            avgMonthLabel.setVisibility(View.VISIBLE);
            // 30.42 days is an average month length, used only in the year view.
            avgMonthLabel.setText(String.format(getString(R.string.stat_avg_m), sleepsPerDay * 30.42f));
        } else {
            statLabel.setText(R.string.max_total_stat_vals);
            avgMonthLabel.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before the listener is attached, since loadStats fills the columns, axis values and
        // slices already held by each chart.
        ChartUtils.showStackedColumnChart(columnChart, dayCount, 840);
        ChartUtils.showColumnChart(countChart, tabs.getSelectedTabPosition());
        ChartUtils.showPieChart(breakdownChart, 840, 4, chartColors);

        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_sport_stats));
        activity.setBackdropResource(R.drawable.pic_sport);
        // The query and the interval label follow the tab selected when the fragment resumes.
        query = buildQuery(tabs.getSelectedTabPosition());
        ChartUtils.setPeriodLabel(tabs.getSelectedTabPosition(), getString(R.string.format_interval), intervalLabel);
        query.addValueEventListener(valueListener);
        activity.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        tabs.addOnTabSelectedListener(tabListener);

        // Counts each start of the statistics screen.
        activity.getInfoWeb().sport.stats++;

    }

    @Override
    public void onStop() {
        super.onStop();
        tabs.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches from the query currently in the field, which SportStatsTabListener keeps up to
        // date.
        query.removeEventListener(valueListener);
    }

    // maps an average duration to one of the four breakdown slices
    private int durationBucket(int duration) {

        // Bands are half-open: below 15, 15 to 29, 30 to 44, and 45 or more, so 44 maps to 2 and
        // 45 maps to 3.
        if (duration < 15) return 0;
        if (duration < 30) return 1;
        if (duration < 45) return 2;
        return 3;
    }
}
