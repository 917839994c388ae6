/*
 * Turns the current user's mood records since the start of a selected period into four views: a
 * min/max level column chart, a per-column record count chart, a pie of records per level, and
 * totals with averages. onResume builds a query for the selected tab and attaches one shared
 * MoodStatsListener. Each snapshot it delivers goes to showStats, which sorts records into dc
 * columns (days, or months when dc is 12) and writes the results into the existing chart models. A
 * tab change goes through MoodTabListener, which moves that listener onto a new query stored in
 * the query field, and onPause detaches it from whichever query is current.
 */
package com.jalbemex.alive;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.Mood;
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
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

// mood statistics for the selected period
public class MoodStatsFragment extends Fragment
{
    View progressBar;

    AppCompatTextView noRecordsLabel;

    View allCharts;

    TextView il;

    private TextView redLabel;

    private TextView orangeLabel;

    private TextView grayLabel;

    private TextView greenLabel;

    private TextView blueLabel;

    private TextView totalLabel;

    private TextView avgDayLabel;

    private TextView avgWeekLabel;

    private TextView avgMonthLabel;

    private ColumnChartView levelChart;

    private ColumnChartView countChart;

    private PieChartView breakdownChart;

    private static final int[] chartColors = {
            R.color.red500,
            R.color.deepOrangeA200,
            R.color.gray500,
            R.color.green500,
            R.color.blue500
    };

    private ActivityMain activity;
    /**
     * Number of columns for the selected tab, from ChartUtils.getPeriodLength. showStats treats 12
     * as months and any other value as days, and formats labels differently for 7 and 28.
     */
    private int dc;
    private TabLayout.OnTabSelectedListener tl;
    ValueEventListener listener;
    /**
     * Query whose value events currently feed listener. MoodTabListener replaces it on each tab
     * selection, so onPause reads this field rather than a saved copy.
     */
    Query query;

    @Override
    public void onCreate(Bundle instanceState)
    {
        super.onCreate(instanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();
        // One listener for the fragment's lifetime, so the instance given to addValueEventListener
        // in onResume is the same one given to removeEventListener in onPause and on tab change.
        listener = new MoodStatsListener(this);
    }

    /**
     * Returns the current user's mood records ordered by timestampCreated, limited to those at or
     * after the start of the period for tab position i. Older records never reach showStats.
     */
    Query periodQuery(int i)
    {
        return DbPaths.moodRef(((ActivityMain) getActivity()).currentUser.getUid())
                      .orderByChild("timestampCreated")
                      .startAt(AppUtils.getPeriodStart(i).getTimeInMillis());
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.frag_mood_stats, container, false);
        progressBar = v.findViewById(R.id.progressBar);
        // Only the progress bar shows until MoodStatsListener's first callback picks between
        // noRecordsLabel and allCharts.
        progressBar.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) v.findViewById(R.id.tab_history);
        allCharts = v.findViewById(R.id.all_charts);
        tl = new MoodTabListener(this);
        noRecordsLabel = (AppCompatTextView) v.findViewById(R.id.lbl_no_recs);
        noRecordsLabel.setVisibility(View.GONE);
        allCharts.setVisibility(View.GONE);
        il = (TextView) v.findViewById(R.id.txt_interval);
        levelChart = (ColumnChartView) v.findViewById(R.id.chartCounts);
        countChart = (ColumnChartView) v.findViewById(R.id.chartCount);
        breakdownChart = (PieChartView) v.findViewById(R.id.chartBreakdown);
        totalLabel = (TextView) v.findViewById(R.id.val_total);
        avgDayLabel = (TextView) v.findViewById(R.id.val_avg_d);
        avgWeekLabel = (TextView) v.findViewById(R.id.val_avg_w);
        avgMonthLabel = (TextView) v.findViewById(R.id.val_avg_m);
        blueLabel = (TextView) v.findViewById(R.id.is_blue);
        greenLabel = (TextView) v.findViewById(R.id.is_green);
        grayLabel = (TextView) v.findViewById(R.id.is_gray);
        orangeLabel = (TextView) v.findViewById(R.id.is_orange);
        redLabel = (TextView) v.findViewById(R.id.is_red);
        return v;
    }

    /**
     * MoodStatsListener calls this only when the snapshot has children, which keeps moodCount
     * above zero for the average below. dc is re-read from the selected tab because a tab change
     * reaches here without passing through onResume. Each record's level indexes counts, so it
     * must lie in 0..4.
     */
    void showStats(DataSnapshot ds)
    {
        dc = ChartUtils.getPeriodLength(tabLayout.getSelectedTabPosition());
        applyEmojiDrawables();
        // lowest and highest level per column
        List<Column> cs = levelChart.getColumnChartData().getColumns();
        // The loop below reads columns 0..dc-1 of both cs and cs2, so both fills are given the
        // same dc.
        ChartUtils.fillStackedColumns(dc,
                cs,
                getResources().getColor(R.color.deepOrange500),
                getResources().getColor(R.color.green500)
                                     );
        List<Column> cs2 = countChart.getColumnChartData().getColumns();
        ChartUtils.fillColumns(dc, cs2, getResources().getColor(R.color.blue500));
        // Both label lists are cleared and refilled with one AxisValue per column, so switching
        // from 28 columns to 7 leaves no stale labels.
        List<AxisValue> columnOuterLabels = levelChart.getColumnChartData().getAxisXBottom()
                .getValues();
        columnOuterLabels.clear();
        for (int i = 0; i < dc; i++)
        {
            columnOuterLabels.add(new AxisValue(i));
        }
        List<AxisValue> columnLabels = countChart.getColumnChartData().getAxisXBottom()
                .getValues();
        columnLabels.clear();
        for (int i = 0; i < dc; i++)
        {
            columnLabels.add(new AxisValue(i));
        }
        // A value of 0 marks a column with no record, which later gets the "x" label.
        long[] dayTimes = new long[dc]; // last timestamps for days
        long[] minMoods = new long[dc]; // min levels in days
        // Levels are stored as level + 1 (1..5), so 7 can never be a real minimum and marks an
        // empty column; maxMoods keeps 0 for an empty one.
        Arrays.fill(minMoods, 7);
        long[] maxMoods = new long[dc]; // max levles in days
        int[] dayCounts = new int[dc];
        int[] counts = new int[5];
        int maxCount = 0;
        int moodCount = 0;
        int moodSum = 0;
        if (dc == 12)
        {
            long currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            for (DataSnapshot child : ds.getChildren())
            {
                Mood mood = child.getValue(Mood.class);
                activity.updateLatestMood(mood);
                moodCount++;
                moodSum += mood.getLevel();
                counts[mood.getLevel()]++;
                // current month gets the top index
                int position = (int) (dc - 1 - currentMonth + ChartUtils.getMonthOfYear(mood.getTimestampCreated()));
                // Example with currentMonth 3: a record whose getMonthOfYear gives 3 lands at 11 -
                // 3 + 3 = 11, and one giving 4 lands at 12, which the modulo wraps to 0. The
                // negative check and the modulo fold the result into 0..11, so every record in
                // this branch gets a column.
                if (position < 0)
                {
                    position += dc;
                }
                position %= dc;
                dayTimes[position] = mood.getTimestampCreated();
                if (minMoods[position] > mood.getLevel() + 1)
                {
                    minMoods[position] = mood.getLevel() + 1;
                }
                if (maxMoods[position] < mood.getLevel() + 1)
                {
                    maxMoods[position] = mood.getLevel() + 1;
                }
                dayCounts[position]++;
                if (maxCount < dayCounts[position])
                {
                    maxCount = dayCounts[position];
                }
            }
        }
        else
        {
            long currentDay = Calendar.getInstance().getTimeInMillis();
            for (DataSnapshot child : ds.getChildren())
            {
                Mood mood = child.getValue(Mood.class);
                activity.updateLatestMood(mood);
                moodCount++;
                moodSum += mood.getLevel();
                counts[mood.getLevel()]++;
                // Records with a day difference of 0 go to the last column, dc - 1, and older ones
                // move further left; with dc 7, a difference of 6 gives column 0.
                int position = (int) (dc - 1 - AppUtils.dayDifference(currentDay, mood.getTimestampCreated()));
                // Records outside 0..dc-1 get no column but are still counted in the total, the
                // level sum and the pie counts above.
                if (position >= 0 && position < dc)
                {
                    dayCounts[position]++;
                    if (maxCount < dayCounts[position])
                    {
                        maxCount = dayCounts[position];
                    }
                    dayTimes[position] = mood.getTimestampCreated();
                    if (minMoods[position] > mood.getLevel() + 1)
                    {
                        minMoods[position] = mood.getLevel() + 1;
                    }
                    if (maxMoods[position] < mood.getLevel() + 1)
                    {
                        maxMoods[position] = mood.getLevel() + 1;
                    }
                }
            }
        }
        activity.syncManager.awardWeeklyStreak(dayTimes);

        // An empty column still holds minMoods 7, which is mapped to a target of 0 so neither
        // stacked part has height; its maxMoods is already 0.
        for (int i = 0; i < dc; i++)
        {
            ((SubcolumnValue) cs.get(i)
                  .getValues()
                  .get(0)).setTarget(minMoods[i] == 7 ? 0 : minMoods[i]);
            ((SubcolumnValue) cs.get(i)
                  .getValues()
                  .get(1)).setTarget(maxMoods[i]);
            if (dayTimes[i] == 0)
            {
                columnOuterLabels.get(i)
                        .setLabel("x");
            }
            else
            {
                // The label format follows the column count: 7 gives day and month, 28 gives day
                // of month, and anything else (the 12-month view included) gives the month number.
                switch (dc)
                {
                    case 7:
                        columnOuterLabels.get(i)
                                .setLabel(AppUtils.formatDayMonth(dayTimes[i]));
                        break;
                    case 28:
                        columnOuterLabels.get(i)
                                .setLabel(AppUtils.formatDayOfMonth(dayTimes[i]));
                        break;
                    default:
                        columnOuterLabels.get(i)
                                .setLabel(AppUtils.formatMonthNumber(dayTimes[i]));
                        break;
                }
            }
            columnLabels.get(i)
                    .setLabel(new String(columnOuterLabels.get(i)
                                          .getLabelAsChars()));
            ((SubcolumnValue) cs2.get(i)
                  .getValues()
                  .get(0)).setTarget(dayCounts[i]);
        }
        ((AxisValue) countChart.getColumnChartData()
                .getAxisYLeft()
                .getValues()
                .get(0)).setValue(maxCount / 2);
        ((AxisValue) countChart.getColumnChartData()
                .getAxisYLeft()
                .getValues()
                .get(1)).setValue(maxCount);
        // The count chart's left-axis ticks, set just above, are maxCount / 2 in integer math and
        // maxCount. For example, a busiest column of 5 gives ticks 2 and 5 and a viewport top of
        // 6.0, while the level chart keeps a fixed top of 4.8.
        ChartUtils.setColumnViewport(levelChart, 4.8f, dc);
        levelChart.startDataAnimation();
        ChartUtils.setColumnViewport(countChart, maxCount * 1.2f, dc);
        countChart.startDataAnimation();
        // level breakdown
        PieChartData data = (PieChartData) breakdownChart.getChartData();
        List<SliceValue> vs = data.getValues();
        // Expects at least five slices, as prepared by showPieChart in onResume; slice i receives
        // the count for level i.
        for (int i = 0; i < 5; i++)
        {
            vs.get(i)
                    .setValue((float) counts[i]);
        }
        breakdownChart.setCircleFillRatio(1f);
        data.setCenterCircleScale(0.3f);
        breakdownChart.setPieChartData(data);
        totalLabel.setText(String.format(getString(R.string.stat_total), moodCount));
        // Records per day: the count divided by columns, or by 365 in the 12-month view. For
        // example, 56 records over 28 days give 2.0 per day and 14.0 per week, and 730 records in
        // the year view give 60.84 per month.
        float avgCount = (float) moodCount / dc;
        if (dc == 12)
        {
            avgCount = (float) moodCount / 365;
        }
        // Mean of the stored levels, shown plus one to match the 1..5 scale used in the columns.
        float avgMood = moodSum / (float) moodCount;
        avgDayLabel.setText(String.format(getString(R.string.stat_avg_d), avgCount, avgMood + 1));
        avgWeekLabel.setText(String.format(getString(R.string.stat_avg_w), avgCount * 7));
        // The monthly line is shown only in the 12-month view and hidden otherwise, because the
        // same views are reused across tab changes.
        if (dc == 12)
        {
            avgMonthLabel.setVisibility(View.VISIBLE);
            avgMonthLabel.setText(String.format(getString(R.string.stat_avg_m), avgCount * 30.42f));
        }
        else
        {
            avgMonthLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Gives each level label a square icon r pixels wide, from emo_5 on blue down to emo_1 on red.
     * setCompoundDrawables uses each drawable's own bounds, so setBounds must come first or the
     * icon has no size.
     */
    private void applyEmojiDrawables()
    {
        Drawable drawable = getResources().getDrawable(R.mipmap.emo_5);
        int r = getResources().getDimensionPixelSize(R.dimen.btn_size_half);
        drawable.setBounds(0, 0, r, r);
        blueLabel.setCompoundDrawables(drawable, null, null, null);
        drawable = getResources().getDrawable(R.mipmap.emo_4);
        drawable.setBounds(0, 0, r, r);
        greenLabel.setCompoundDrawables(drawable, null, null, null);
        drawable = getResources().getDrawable(R.mipmap.emo_3);
        drawable.setBounds(0, 0, r, r);
        grayLabel.setCompoundDrawables(drawable, null, null, null);
        drawable = getResources().getDrawable(R.mipmap.emo_2);
        drawable.setBounds(0, 0, r, r);
        orangeLabel.setCompoundDrawables(drawable, null, null, null);
        drawable = getResources().getDrawable(R.mipmap.emo_1);
        drawable.setBounds(0, 0, r, r);
        redLabel.setCompoundDrawables(drawable, null, null, null);
    }

    private TabLayout tabLayout;

    @Override
    public void onResume()
    {
        super.onResume();
        // Chart models are prepared through ChartUtils before the listener is attached below, so
        // they exist before the first snapshot arrives.
        dc = ChartUtils.getPeriodLength(tabLayout.getSelectedTabPosition());
        ChartUtils.showStackedColumnChart(levelChart, dc, 4);
        ChartUtils.showColumnChart(countChart, tabLayout.getSelectedTabPosition());
        ChartUtils.showPieChart(breakdownChart, 4, 5, chartColors);
        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_mood_stats));
        activity.setBackdropResource(R.drawable.pic_happy_sad);
        // show filtered
        query = periodQuery(tabLayout.getSelectedTabPosition());
        ChartUtils.setPeriodLabel(tabLayout.getSelectedTabPosition(), getString(R.string.format_interval), il);
        query.addValueEventListener(listener);
        activity.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        activity.unlockAppBar(getView());
        // The tab listener lives from onStart to onStop, a wider span than the value listener's
        // onResume to onPause.
        tabLayout.addOnTabSelectedListener(tl);
        activity.getInfoWeb().mood.stats++;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        tabLayout.removeOnTabSelectedListener(tl);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removes the listener from the current query, which MoodTabListener may have replaced
        // after onResume.
        query.removeEventListener(listener);
    }
}
