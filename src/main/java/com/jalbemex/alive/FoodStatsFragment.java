/*
 * Shows statistics for the user's food records over a period chosen by tab: min/max score columns
 * per slot, a count column chart, a six-slice score breakdown pie, and total and average labels.
 * onResume prepares the charts through ChartUtils, builds the period query and attaches
 * FoodStatsListener, which calls populateStats when records exist. FoodStatsTabListener moves that
 * listener to a new query when the tab changes. populateStats uses month slots when the period
 * length is 12 and day slots otherwise, with the newest slot last. The listener is removed in
 * onPause.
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

import com.jalbemex.alive.data.Food;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.ChartUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class FoodStatsFragment extends Fragment {

    private ActivityMain activity;
    View progressBar;
    AppCompatTextView emptyLabel;
    View chartsContainer;
    Query query;
    /**
     * Shared with FoodStatsTabListener, which detaches it from the old query and attaches it to
     * the new one.
     */
    ValueEventListener valueListener;
    private ColumnChartView weekChart;
    private ColumnChartView countChart;
    private PieChartView breakdownChart;
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabListener;
    /**
     * Set by populateStats from the selected tab; 12 selects month slots.
     */
    private int periodLength;
    TextView intervalLabel;
    private TextView totalLabel;
    private TextView avgDayLabel;
    private TextView avgWeekLabel;
    private TextView avgMonthLabel;
    /**
     * Six entries, one colour per breakdown slice, matching the six values bucketOf can return.
     */
    private static final int[] colors = new int[]
            {R.color.red500,
                    R.color.deepOrangeA200,
                    R.color.yellow500,
                    R.color.green500,
                    R.color.blue500,
                    R.color.indigo500};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();
        valueListener = new FoodStatsListener(this);
    }

    /**
     * Every position, unlike on the history screen, is cut at AppUtils.getPeriodStart, using the
     * same negated start as endAt on newFirst.
     */
    Query buildQuery(int position) {

        return DbPaths.foodRef(((ActivityMain) getActivity()).currentUser.getUid())
                .orderByChild("newFirst")
                .endAt(-AppUtils.getPeriodStart(position).getTimeInMillis());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_food_stats, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_history);
        chartsContainer = rootView.findViewById(R.id.all_charts);
        tabListener = new FoodStatsTabListener(this);
        emptyLabel = (AppCompatTextView) rootView.findViewById(R.id.lbl_no_recs);
        emptyLabel.setVisibility(View.GONE);
        // The charts stay hidden until FoodStatsListener reports records.
        chartsContainer.setVisibility(View.GONE);
        intervalLabel = (TextView) rootView.findViewById(R.id.txt_interval);
        weekChart = (ColumnChartView) rootView.findViewById(R.id.chartCounts);
        countChart = (ColumnChartView) rootView.findViewById(R.id.chartCount);
        breakdownChart = (PieChartView) rootView.findViewById(R.id.chartBreakdown);
        totalLabel = (TextView) rootView.findViewById(R.id.val_total);
        avgDayLabel = (TextView) rootView.findViewById(R.id.val_avg_d);
        avgWeekLabel = (TextView) rootView.findViewById(R.id.val_avg_w);
        avgMonthLabel = (TextView) rootView.findViewById(R.id.val_avg_m);
        return rootView;

    }


    /**
     * Reuses the column, axis and pie objects set up by the ChartUtils calls in onResume, so it
     * must run after them. Each Y axis needs at least two values and the pie at least six slices.
     */
    void populateStats(DataSnapshot dataSnapshot) {

        periodLength = ChartUtils.getPeriodLength(tabLayout.getSelectedTabPosition());
        List<Column> weekchartColumns = weekChart.getColumnChartData().getColumns();
        ChartUtils.fillStackedColumns(periodLength, weekchartColumns,
                getResources().getColor(R.color.deepOrange500),
                getResources().getColor(R.color.green500));
        List<Column> countchartColumns = countChart.getColumnChartData().getColumns();
        ChartUtils.fillColumns(periodLength, countchartColumns,
                getResources().getColor(R.color.blue500));
        List<AxisValue> weekcchartAxisValues = weekChart.getColumnChartData().getAxisXBottom().getValues();
        // Recreates one X value per slot, so the axis follows a period length that may have
        // changed with the tab.
        weekcchartAxisValues.clear();
        for (int f = 0; f < periodLength; f++) {

            weekcchartAxisValues.add(new AxisValue(f));
        }
        List<AxisValue> countchartAxisValues = countChart.getColumnChartData().getAxisXBottom().getValues();
        countchartAxisValues.clear();
        for (int f = 0; f < periodLength; f++) {

            countchartAxisValues.add(new AxisValue(f));
        }
        long[] scoreMin = new long[periodLength];
        // 40 marks a slot without entries
        Arrays.fill(scoreMin, 40);
        int[] scoreMax = new int[periodLength];
        int[] scoreCount = new int[periodLength];
        int totalCount = 0;
        int maxCount = 0;
        int totalScore = 0;
        int maxScore = 0;
        // Record count per breakdown slice, indexed by bucketOf.
        int[] scoreTable = new int[6];
        long[] dates = new long[periodLength];
        int score;
        if (periodLength == 12) {
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            for (DataSnapshot tSnapshot : dataSnapshot.getChildren()) {
                Food food = tSnapshot.getValue(Food.class);
                score = AppUtils.foodScore(food);
                totalCount++;
                totalScore += score;
                // Totals and the breakdown count every record in the snapshot, before any slot is
                // chosen.
                scoreTable[bucketOf(score)]++;
                // months wrap around so that the current month is the last slot
                int index =
                        (int) (periodLength - 1 - currentMonth + ChartUtils.getMonthOfYear(food.getTimestampCreated()));

                if (index < 0)
                    index = periodLength + index;
                // Example with currentMonth 2: a record from month 10 gives 11 - 2 + 10 = 19, and
                // 19 % 12 = 7; a record from month 2 lands in slot 11.
                index = index % periodLength;
                dates[index] = food.getTimestampCreated();


                if (scoreMin[index] > score)
                    scoreMin[index] = score;


                if (scoreMax[index] < score)
                    scoreMax[index] = score;

                scoreCount[index]++;
                if (maxCount < scoreCount[index])
                    maxCount = scoreCount[index];

                if (maxScore < scoreMax[index])
                    maxScore = scoreMax[index];


            }

        } else {


            long currentDate = Calendar.getInstance().getTimeInMillis();

            for (DataSnapshot tSnapshot : dataSnapshot.getChildren()) {
                Food food = tSnapshot.getValue(Food.class);

                score = AppUtils.foodScore(food);
                totalCount++;
                totalScore += score;
                // Totals and the breakdown include records that the range check below leaves out
                // of the columns.
                scoreTable[bucketOf(score)]++;
                // A dayDifference of 0 puts today's records in the last slot. With periodLength 7,
                // a difference of 6 gives slot 0, and 7 or more only affects the totals.
                int index =
                        (int) (periodLength - 1 - AppUtils.dayDifference(currentDate, food.getTimestampCreated()));

                if (index >= 0 && index < periodLength) {

                    scoreCount[index]++;
                    if (maxCount < scoreCount[index])
                        maxCount = scoreCount[index];

                    dates[index] = food.getTimestampCreated();


                    if (scoreMin[index] > score)
                        scoreMin[index] = score;


                    if (scoreMax[index] < score)
                        scoreMax[index] = score;

                    if (maxScore < scoreMax[index])
                        maxScore = scoreMax[index];
                }

            }
        }
        for (int f = 0; f < periodLength; f++) {
            // Slots still at the 40 marker had no record and get a zero-height minimum column.
            weekchartColumns.get(f).getValues().get(0).setTarget(scoreMin[f] == 40 ? 0 : scoreMin[f]);
            weekchartColumns.get(f).getValues().get(1).setTarget(scoreMax[f]);
            if (dates[f] == 0) {
                weekcchartAxisValues.get(f).setLabel("x");
            } else {
                // The label format depends on the period: day and month for 7 slots, day of month
                // for 28, month for any other length.
                switch (periodLength) {
                    case 7:
                        weekcchartAxisValues.get(f).setLabel(AppUtils.formatDayMonth(dates[f]));
                        break;
                    case 28:
                        weekcchartAxisValues.get(f).setLabel(AppUtils.formatDayOfMonth(dates[f]));
                        break;
                    default:
                        weekcchartAxisValues.get(f).setLabel(AppUtils.formatMonthNumber(dates[f]));
                        break;
                }
            }
            // The count chart copies the score chart's label, so both X axes read the same.
            countchartAxisValues.get(f).setLabel(new String(weekcchartAxisValues.get(f).getLabelAsChars()));
            countchartColumns.get(f).getValues().get(0).setTarget(scoreCount[f]);
        }

        // maxScore / 2 is integer division, so 35 gives 17. The viewport top is 1.2 times the
        // maximum (42 for 35), leaving room above the tallest column.
        weekChart.getColumnChartData().getAxisYLeft().getValues().get(0).setValue(maxScore / 2);
        weekChart.getColumnChartData().getAxisYLeft().getValues().get(1).setValue(maxScore);
        ChartUtils.setColumnViewport(weekChart, maxScore * 1.2f, periodLength);
        weekChart.startDataAnimation();


        countChart.getColumnChartData().getAxisYLeft().getValues().get(0).setValue(maxCount / 2);
        countChart.getColumnChartData().getAxisYLeft().getValues().get(1).setValue(maxCount);
        ChartUtils.setColumnViewport(countChart, maxCount * 1.2f, periodLength);


        countChart.startDataAnimation();

        PieChartData data = (PieChartData) breakdownChart.getChartData();
        List<SliceValue> fvalues = data.getValues();
        // Each of the six pie slices takes its breakdown count.
        for (int c = 0; c < 6; c++)
            fvalues.get(c).setValue(scoreTable[c]);

        breakdownChart.setCircleFillRatio(.8f);
        data.setCenterCircleScale(.3f);
        breakdownChart.setPieChartData(data);

        totalLabel.setText(String.format(getString(R.string.stat_total), totalCount));
        // A 12-slot period averages over 365 days: 73 records give 0.2 per day, 1.4 per week and
        // about 6.08 per month. totalCount is at least 1 here, because the listener calls this
        // only for snapshots with children.
        float avgD = ((float) totalCount) / periodLength;
        if (periodLength == 12)
            avgD = totalCount / 365f;
        float avgScore = (float) totalScore / (float) totalCount;
        avgDayLabel.setText(String.format(getString(R.string.stat_avg_d_f), avgD, avgScore));
        avgWeekLabel.setText(String.format(getString(R.string.stat_avg_w), avgD * 7));
        // The monthly average is shown only for the 12-month period.
        if (periodLength == 12) {
            avgMonthLabel.setVisibility(View.VISIBLE);
            avgMonthLabel.setText(String.format(getString(R.string.stat_avg_m), avgD * 30.42f));
        }
        else
            avgMonthLabel.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The charts are prepared before the listener is attached, because populateStats reads
        // their data objects.
        ChartUtils.showStackedColumnChart(weekChart, periodLength, 40);
        ChartUtils.showColumnChart(countChart, tabLayout.getSelectedTabPosition());
        ChartUtils.showPieChart(breakdownChart, 40, 6, colors);
        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_food_stats));
        activity.setBackdropResource(R.drawable.pic_good_food);
        query = buildQuery(tabLayout.getSelectedTabPosition());
        ChartUtils.setPeriodLabel(tabLayout.getSelectedTabPosition(), getString(R.string.format_interval), intervalLabel);
        // Attached here and removed in onPause; the tab listener moves it to other queries in
        // between.
        query.addValueEventListener(valueListener);
        activity.trackScreen(this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        // Added here and removed in onStop, so tab changes are handled only while the fragment is
        // started.
        tabLayout.addOnTabSelectedListener(tabListener);
        activity.getInfoWeb().food.stats++;
    }

    @Override
    public void onStop() {
        super.onStop();
        tabLayout.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        query.removeEventListener(valueListener);
    }


    // maps a score to one of the six breakdown slices
    private int bucketOf(int score) {

        // Limits step by 6 from 9: a score of 20 goes to slice 2, 33 or more to slice 5, and
        // anything under 9 to slice 0.
        if (score < 9)
            return 0;
        if (score < 15)
            return 1;
        if (score < 21)
            return 2;
        if (score < 27)
            return 3;
        if (score < 33)
            return 4;

        return 5;
    }

}
