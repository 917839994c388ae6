package com.jalbemex.alive.tools;

import android.content.Context;
import android.widget.TextView;

import com.jalbemex.alive.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Chart helpers shared by the stats screens. Tabs 0, 1 and 2 are the periods of
 * AppUtils.getPeriodStart: 7 days, 28 days and 12 months.
 */
public final class ChartUtils {

    /** Number of columns for a tab: one per day, or one per month for the year tab. */
    public static int getPeriodLength(int tab) {
        switch (tab) {
            case 0: return 7;
            case 1: return 28;
            default: return 12;
        }
    }

    /** Shows "start - today" of the tab's period with the given two-argument format. */
    public static void setPeriodLabel(int tab, String format, TextView label) {
        label.setText(String.format(format,
                AppUtils.formatDateLong(AppUtils.getPeriodStart(tab).getTimeInMillis()),
                AppUtils.formatDateLong(System.currentTimeMillis())));
    }

    /** Refills columns with n empty columns of two stacked values, colored a and b. */
    public static void fillStackedColumns(int n, List<Column> columns, int colorA, int colorB) {
        columns.clear();
        for (int i = 0; i < n; i++) {
            List<SubcolumnValue> values = new ArrayList<>();
            values.add(new SubcolumnValue(0, colorA));
            values.add(new SubcolumnValue(0, colorB));
            columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
        }
    }

    /** Refills columns with n empty columns of one value. */
    public static void fillColumns(int n, List<Column> columns, int color) {
        columns.clear();
        for (int i = 0; i < n; i++) {
            List<SubcolumnValue> values = new ArrayList<>();
            values.add(new SubcolumnValue(0, color));
            columns.add(new Column(values));
        }
    }

    /** Gives the chart fresh stacked data, with y labels at half and full maxY. */
    public static void showStackedColumnChart(ColumnChartView chart, int n, int maxY) {
        showColumns(chart, n, maxY, true);
    }

    /** Gives the chart fresh data for the tab's period. */
    public static void showColumnChart(ColumnChartView chart, int tab) {
        showColumns(chart, getPeriodLength(tab), 1, false);
    }

    private static void showColumns(ColumnChartView chart, int n, int maxY, boolean stacked) {
        ColumnChartData data = new ColumnChartData(new ArrayList<Column>());
        data.setStacked(stacked);
        data.setAxisXBottom(new Axis(new ArrayList<AxisValue>()).setName(null));
        List<AxisValue> yValues = new ArrayList<>();
        yValues.add(new AxisValue(maxY / 2));
        yValues.add(new AxisValue(maxY));
        data.setAxisYLeft(new Axis(yValues).setHasLines(true).setName(null));
        chart.setColumnChartData(data);
        setColumnViewport(chart, maxY * 1.2f, n);
    }

    /** A pie of equal slices colored by colorIds; the screens then set the real values. */
    public static void showPieChart(PieChartView chart, int max, int slices, int[] colorIds) {
        List<SliceValue> values = new ArrayList<>();
        for (int i = 0; i < slices; i++) {
            values.add(new SliceValue((float) max / slices, chart.getResources().getColor(colorIds[i])));
        }
        chart.setPieChartData(new PieChartData(values).setHasCenterCircle(true));
    }

    /** Shows n columns from 0 up to top, and keeps the chart from recomputing it. */
    public static void setColumnViewport(ColumnChartView chart, float top, int n) {
        Viewport v = new Viewport(-0.5f, top, n - 0.5f, 0);
        chart.setViewportCalculationEnabled(false);
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    /** Formats minutes as hours and minutes with R.string.format_duration. */
    public static String formatDuration(Context context, int minutes) {
        return String.format(context.getString(R.string.format_duration), minutes / 60, minutes % 60);
    }

    /** Zero-based month (Calendar.MONTH) of a timestamp. */
    public static int getMonthOfYear(long time) {
        return AppUtils.getCalendarField(new Date(time), Calendar.MONTH);
    }
}
