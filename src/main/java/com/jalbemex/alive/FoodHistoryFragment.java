/*
 * Shows the user's food records as a list filtered by the selected tab, plus a seven-day line
 * chart of the lowest and highest score per day. In onResume, the tab's query feeds a
 * FirebaseRecyclerAdapter through attachAdapter. The position-0 query feeds FoodHistoryListener,
 * which calls populateChart when its data arrives or changes. buildChart must run before
 * populateChart, because it creates the point and axis lists that populateChart retargets in
 * place. The single entryDraft editor serves adding, copying and editing, so each path sets or
 * resets its food and copyMode before showing it. Listeners, the adapter and the repeating wobble
 * start in onStart or onResume and are released in onStop or onPause.
 */
package com.jalbemex.alive;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Food;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.data.ViewHolderFood;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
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

public class FoodHistoryFragment extends Fragment {


    /**
     * Replaced on every tab change; attachAdapter stops the previous instance first, so only the
     * newest adapter listens.
     */
    FirebaseRecyclerAdapter<Food, ViewHolderFood> adapter;
    Query query;
    ActivityMain activity;
    /**
     * One editor instance shared by the add, copy and edit paths; confirmDelete and confirmEdit
     * act on whatever record its food field holds, and the add paths set that field to null.
     */
    final FoodEditFragment entryDraft = new FoodEditFragment();
    private final FoodStatsFragment statsFragment = new FoodStatsFragment();
    View progressBar;
    AppCompatTextView emptyLabel;
    private AppCompatTextView moreButton;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    private Query allQuery;
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabListener;
    /**
     * Reschedules itself through activity.handler; started in onResume and removed in onPause.
     */
    private Runnable refreshRunnable;
    private LineChartView chart;
    private ValueEventListener valueListener;
    private View.OnClickListener addClickListener;
    /**
     * Created by buildChart and retargeted in place by populateChart; index c is a chart day, 0
     * for six days ago and 6 for today.
     */
    private ArrayList<PointValue> primaryPoints;
    private ArrayList<PointValue> secondaryPoints;
    private ArrayList<AxisValue> axisValues;
    String[] badFoods;
    String[] goodFoods;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();
        valueListener = new FoodHistoryListener(this);
        // Clearing food and copyMode keeps a record left from an earlier edit or copy from being
        // carried into a fresh entry.
        addClickListener = view -> {
            entryDraft.food = null;
            entryDraft.copyMode = false;
            activity.showFragment(entryDraft);
        };


        badFoods = getResources().getStringArray(R.array.bad_food);
        goodFoods = getResources().getStringArray(R.array.good_food);
    }

    /**
     * Position 2 returns every record of the current user. Other positions keep only children
     * whose newFirst is at or below the negated short-period start, so a start of 1,000,000 ms
     * gives endAt(-1,000,000).
     */
    Query buildQuery(int position) {
        if (position == 2)
            return DbPaths.foodRef(((ActivityMain) getActivity()).currentUser.getUid())
                    .orderByChild("newFirst");
        else
            return DbPaths.foodRef(((ActivityMain) getActivity()).currentUser.getUid())
                    .orderByChild("newFirst")
                    .endAt(-AppUtils.getShortPeriodStart(position).getTimeInMillis());
    }

    /**
     * Stopping the old adapter first keeps a previous tab's query from still updating. The caller
     * must still hand the new adapter to the RecyclerView, as onResume and FoodHistoryTabListener
     * do.
     */
    void attachAdapter(Query query) {
        if (adapter != null)
            adapter.stopListening();

        FirebaseRecyclerOptions<Food> option =
                new FirebaseRecyclerOptions.Builder<Food>()
                        .setQuery(query, Food.class).build();

        adapter = new FoodHistoryAdapter(this, option);
        adapter.startListening();

    }

    /**
     * Requires entryDraft.food to be set. A record created today costs 1 through modifyMoney and
     * an older one costs 2; the charge and the removal both happen only inside the dialog's
     * listener.
     */
    final void confirmDelete() {
        if (AppUtils.isSameDay(new Date().getTime(), entryDraft.food.getTimestampCreated()))
            DialogUtils.createTextMessageDialog(activity, R.string.delete, getString(R.string.delete_sure) +
                            "\n" + getString(R.string.are_you_sure),
                    ResourceIds.textIds[activity.settings.theme], (dialog, which) -> {

                        ToolsUserStatus.getInstance().modifyMoney(activity, -1);
                        DbPaths.foodRef(((ActivityMain) getActivity()).currentUser.getUid()).child(entryDraft.food.getKey()).removeValue();
                    }).show();
        else
            DialogUtils.createTextMessageDialog(activity, R.string.delete, getString(R.string.delete_past_sure) + "\n" +
                            getString(R.string.are_you_sure),
                    ResourceIds.textIds[activity.settings.theme], (dialog, which) -> {

                        ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                        DbPaths.foodRef(((ActivityMain) getActivity()).currentUser.getUid()).child(entryDraft.food.getKey()).removeValue();
                    }).show();
    }


    /**
     * Requires entryDraft.food to be set. Records from today open the editor directly at no cost;
     * older ones ask first and charge 2 before opening it.
     */
    final void confirmEdit() {
        if (AppUtils.isSameDay(new Date().getTime(), entryDraft.food.getTimestampCreated()))
            activity.showFragment(entryDraft);
        else
            DialogUtils.createTextMessageDialog(activity, R.string.edit, getString(R.string.edit_past_sure) + "\n" +
                            getString(R.string.are_you_sure),
                    ResourceIds.textIds[activity.settings.theme], (dialog, which) -> {

                        ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                        activity.showFragment(entryDraft);
                    }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_food_history, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Stays visible until FoodHistoryListener reports the first snapshot.
        progressBar.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_history);
        tabListener = new FoodHistoryTabListener(this);
        emptyLabel = (AppCompatTextView) rootView.findViewById(R.id.lbl_no_recs);
        // Hidden until FoodHistoryListener receives a snapshot without records.
        emptyLabel.setVisibility(View.GONE);
        moreButton = (AppCompatTextView) rootView.findViewById(R.id.txt_more);
        moreButton.setOnClickListener(view -> DialogUtils.showMessageDialog(activity, ResourceIds.textIds[activity.settings.theme],
                getString(R.string.title_allergy), getString(R.string.food_help)));
        layoutManager = new LinearLayoutManager(activity);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_food);
        recyclerView.setLayoutManager(layoutManager);
        chart = (LineChartView) rootView.findViewById(R.id.chartCounts);
        chart.setValueSelectionEnabled(true);
        // nextInt(30000) + 10000 gives a gap of 10,000 to 39,999 ms, so the wobble repeats at
        // random intervals until onPause removes the callback. It is skipped while the button is
        // off screen.
        refreshRunnable = () -> {
            if (moreButton.isShown())
                activity.smallBang.wobbleLeft(moreButton);
            activity.handler.postDelayed(refreshRunnable, activity.random.nextInt(30000) + 10000);
        };
        rootView.findViewById(R.id.img_lib).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("curKey", "food");
            bundle.putInt("curItem", 1);
            bundle.putString("curText", getString(R.string.library));
            LibraryFragment frag = new LibraryFragment();
            frag.setArguments(bundle);
            activity.showFragment(frag);
        });
        return rootView;

    }

    /**
     * Every resume starts the chart from seven zeroed points per line and seven unlabeled X
     * values; populateChart later moves the points to their targets and labels the axis.
     */
    private void buildChart() {
        ArrayList<Line> lines = new ArrayList<>();
        primaryPoints = new ArrayList<>();
        secondaryPoints = new ArrayList<>();
        for (int f = 0; f < 7; f++) {
            primaryPoints.add(new PointValue((float) f, 0));
            secondaryPoints.add(new PointValue((float) f, 0));
        }

        Line line = new Line(primaryPoints);
        line.setColor(getResources().getColor(R.color.deepOrange500));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        Line lineMax = new Line(secondaryPoints);
        lineMax.setColor(getResources().getColor(R.color.green500));
        lineMax.setShape(ValueShape.CIRCLE);
        lineMax.setCubic(false);
        lineMax.setFilled(false);
        lineMax.setHasLabels(false);
        lineMax.setHasLabelsOnlyForSelected(true);
        lineMax.setHasLines(true);
        lineMax.setHasPoints(true);
        lines.add(lineMax);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        axisValues = new ArrayList<>();
        for (int f = 0; f < 7; f++) {
            axisValues.add(new AxisValue(f));
        }
        axisX.setValues(axisValues);


        axisX.setName((String) null);
        axisY.setName((String) null);
        // The Y axis carries a single value, 20, the middle of the 0–40 viewport set below.
        final ArrayList<AxisValue> Axisvalues = new ArrayList<>();
        final AxisValue value = new AxisValue(20);
        Axisvalues.add(value);


        axisY.setValues(Axisvalues);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setAxisYRight(new Axis());
        data.setBaseValue(2);


        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = 40;
        v.left = 0;
        v.right = 6;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        // With viewport calculation off and the viewport fixed at 0–40 by 0–6, later data changes
        // animate inside the same frame instead of rescaling it.
        chart.setViewportCalculationEnabled(false);
        chart.setInteractive(false);
        chart.setLineChartData(data);
    }

    /**
     * Each record goes into a day slot, and each slot keeps its lowest and highest score. Maxima
     * start at 0 and minima at the 41 marker. Records outside the last seven days fall outside 0–6
     * and are dropped.
     */
    void populateChart(DataSnapshot dataSnapshot) {
        long[] scoreMin = new long[7];
        long[] dates = new long[7];
        final long currentDate = AppUtils.toLocalDayNumber(new Date().getTime());
        // 41 lies above every score and marks a day without entries
        for (int c = 0; c < 7; c++) {
            scoreMin[c] = 41;
            dates[c] = 0;

        }
        long[] scoreMax = new long[7];
        for (DataSnapshot tSnapshot : dataSnapshot.getChildren()) {
            Food food = tSnapshot.getValue(Food.class);
            // Example: today is day 20000 and a record is from day 19998, so 6 - 20000 + 19998 =
            // 4. A record from today lands in slot 6, one from day 19993 in slot -1 and is
            // skipped.
            int index = (int) (6 - currentDate + AppUtils.toLocalDayNumber(food.getTimestampCreated()));

            if (index >= 0 && index < 7) {
                // With several records on one day, only the time of the last one read is kept for
                // that slot's label.
                dates[index] = food.getTimestampCreated();
                int score = AppUtils.foodScore(food);


                if (scoreMin[index] > score)
                    scoreMin[index] = score;


                if (scoreMax[index] < score)
                    scoreMax[index] = score;

            }

        }
        for (int c = 0; c < 7; c++) {

            secondaryPoints.get(c).setTarget(c, scoreMax[c]);
            // A slot still at 41 had no record and plots at 0 instead of above the chart.
            primaryPoints.get(c).setTarget(c, scoreMin[c] == 41 ? 0 : scoreMin[c]);

            if (dates[c] == 0) {
                // "X" labels a day without records.
                axisValues.get(c).setLabel("X");
            } else {
                axisValues.get(c).setLabel(AppUtils.formatDayMonth(dates[c]));
            }
        }
        // Animates every point from its current value to the target just set.
        chart.startDataAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showFab(R.drawable.ic_add, addClickListener);
        activity.setTitleText(getString(R.string.frag_name_food_hist));
        activity.setBackdropResource(R.drawable.pic_good_food);
        // The first wobble comes 2 s after resume; later ones are rescheduled by the runnable
        // itself.
        activity.handler.postDelayed(refreshRunnable, 2000);
        // The list follows the selected tab, while the chart always uses position 0. valueListener
        // is attached here and released with allQuery.removeEventListener in onPause.
        allQuery = buildQuery(0);
        query = buildQuery(tabLayout.getSelectedTabPosition());
        attachAdapter(query);
        allQuery.addValueEventListener(valueListener);
        // The adapter has to be set again here because attachAdapter made a new instance.
        recyclerView.setAdapter(adapter);
        // Rebuilds the chart with zeroed points; the value listener's data then fills it through
        // populateChart.
        buildChart();
        activity.trackScreen(this.getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        // The tab listener lives only between onStart and onStop, the same span as the adapter,
        // which onStop stops.
        tabLayout.addOnTabSelectedListener(tabListener);
        activity.getInfoWeb().food.opens++;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The list adapter stops here in onStop, while the chart's value listener is already
        // removed in onPause.
        adapter.stopListening();
        tabLayout.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        allQuery.removeEventListener(valueListener);
        activity.handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.food, menu);
        // Add sits in the overflow while the floating add button is shown, and may appear in the
        // bar otherwise.
        menu.findItem(R.id.action_add).setShowAsAction(activity.fab.isShown() ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                entryDraft.food = null;
                entryDraft.copyMode = false;
                activity.showFragment(entryDraft);
                return true;
            // Adding an old record first asks for confirmation, then opens the editor with
            // copyMode true, unlike plain add.
            case R.id.action_add_old:
                DialogUtils.createTextMessageDialog(activity, R.string.add, getString(R.string.add_sure_old) +
                                "\n" + getString(R.string.are_you_sure),
                        ResourceIds.textIds[activity.settings.theme], (dialog, which) -> {
                            entryDraft.food = null;
                            entryDraft.copyMode = true;
                            activity.showFragment(entryDraft);
                        }).show();
                return true;
            case R.id.action_stats:
                activity.showFragment(statsFragment);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


}
