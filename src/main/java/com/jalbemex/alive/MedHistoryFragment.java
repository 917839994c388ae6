/*
 * Shows a user's meditation records as a list filtered by the selected tab, together with a
 * seven-day line chart of total duration per day. Two Firebase queries run side by side. The
 * selected tab's query feeds a FirebaseRecyclerAdapter, while the tab-0 query feeds
 * MedHistoryListener, which calls onDataLoaded to fill the chart. The shared
 * MeditationEditFragment in request is reused for adding, backdated adding and editing, and its
 * meditation and backdated fields are set before it is shown. Listeners, the adapter and the
 * wobble timer are attached in onStart or onResume and detached again in onStop or onPause.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Meditation;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.data.ViewHolderMeditation;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class MedHistoryFragment extends Fragment {
    ActivityMain activity;
    FirebaseRecyclerAdapter<Meditation, ViewHolderMeditation> adapter;
    LinearLayoutManager layoutManager;
    /**
     * Query for tab 0's range, registered with valueListener in onResume and unregistered in
     * onPause; its results go to onDataLoaded for the chart.
     */
    private Query allQuery;
    /**
     * Query for the selected tab; onResume and MedHistoryTabListener rebuild the adapter on it.
     */
    Query currentQuery;
    private ValueEventListener valueListener;
    View progressBar;
    /**
     * Made visible by MedHistoryListener when the chart query returns no children.
     */
    AppCompatTextView emptyLabel;
    private TabLayout.OnTabSelectedListener tabListener;
    private TabLayout tabs;
    RecyclerView historyRecycler;
    /**
     * Shared edit screen. confirmDelete and confirmEdit read request.meditation, so it must be
     * non-null when they run; the add paths set it to null for a new record.
     */
    final MeditationEditFragment request = new MeditationEditFragment();

    private LineChartView chart;
    /**
     * Seven points and seven x-axis labels, created by setupChart and then updated in place by
     * onDataLoaded.
     */
    private ArrayList<PointValue> chartPoints;
    private ArrayList<AxisValue> dayLabels;
    /**
     * Self-reposting task that wobbles the help label; started in onResume and removed in onPause.
     */
    private Runnable refresher;
    private AppCompatTextView moreText;
    private View.OnClickListener addClick;
    private final MedStatsFragment statsFragment = new MedStatsFragment();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain)getActivity();
        this.valueListener = new MedHistoryListener(this);
        // Starts a new, non-backdated record, the same as the add menu item.
        addClick = v -> {
            request.meditation = null;
            request.backdated = false;
            activity.showFragment(request);
        };
    }

    /**
     * Tab 2 returns every record ordered by newFirst. Any other tab also ends the range at the
     * negated start time from AppUtils.getShortPeriodStart(tabId), so only children whose newFirst
     * is at most that negative value come back.
     */
    Query queryForTab(int tabId) {
        if (tabId == 2) {
            return DbPaths.meditationRef(((ActivityMain) getActivity()).currentUser.getUid()).orderByChild("newFirst");
        }
        return DbPaths.meditationRef(((ActivityMain) getActivity()).currentUser.getUid())
                .orderByChild("newFirst")
                .endAt(-AppUtils.getShortPeriodStart(tabId).getTimeInMillis());
    }

    /**
     * Stops the old adapter first so it no longer listens to its query. The caller must still hand
     * the new adapter to historyRecycler.
     */
    void bindAdapter(Query query) {
        if (adapter != null) adapter.stopListening();
        FirebaseRecyclerOptions<Meditation> options = new FirebaseRecyclerOptions.Builder<Meditation>()
                .setQuery(query, Meditation.class)
                .build();
        adapter = new MedHistoryAdapter(this, options);
        adapter.startListening();
    }

    /**
     * A record created today costs one unit through modifyMoney and an older one costs two. The
     * charge and the removal both run only inside the dialog's listener, so dismissing the dialog
     * changes nothing.
     */
    final void confirmDelete() {
        boolean today = AppUtils.isSameDay(new Date().getTime(), request.meditation.getTimestampCreated());
        if (today) {
            DialogUtils.createTextMessageDialog(activity, R.string.delete, getString(R.string.delete_sure) +
                    "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    (d, w) -> {
                ToolsUserStatus.getInstance().modifyMoney(activity, -1);
                // Removes the child with the record's key under the user's meditation node.
                DbPaths.meditationRef(((ActivityMain)getActivity()).currentUser.getUid())
                        .child(request.meditation.getKey()).removeValue();
            }).show();
        } else {
            DialogUtils.createTextMessageDialog(activity, R.string.delete, getString(R.string.delete_past_sure) +
                    "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    (d, w) -> {
                ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                DbPaths.meditationRef(((ActivityMain)getActivity()).currentUser.getUid())
                        .child(request.meditation.getKey()).removeValue();
            }).show();
        }
    }

    /**
     * Editing today's record opens the edit screen at once and costs nothing. An older record
     * needs confirmation, and the two-unit charge is taken just before the screen opens.
     */
    final void confirmEdit() {
        boolean today = AppUtils.isSameDay(new Date().getTime(), request.meditation.getTimestampCreated());
        if (today) {
            activity.showFragment(request);
        } else {
            DialogUtils.createTextMessageDialog(activity, R.string.edit, getString(R.string.edit_past_sure) +
                    "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    (d, w) -> {
                ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                activity.showFragment(request);
            }).show();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_med_history, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        tabs = (TabLayout) view.findViewById(R.id.tab_history);
        tabListener = new MedHistoryTabListener(this);
        emptyLabel = (AppCompatTextView)view.findViewById(R.id.lbl_no_recs);
        emptyLabel.setVisibility(View.GONE);
        moreText = (AppCompatTextView)view.findViewById(R.id.txt_more);
        moreText.setOnClickListener(v -> DialogUtils.showMessageDialog(activity,
                ResourceIds.textIds[activity.settings.theme], getString(R.string.title_meditation),
                getString(R.string.med_help)));
        layoutManager = new LinearLayoutManager(activity);
        historyRecycler = (RecyclerView) view.findViewById(R.id.rv_med);
        historyRecycler.setLayoutManager(layoutManager);
        chart = (LineChartView) view.findViewById(R.id.chartCounts);
        chart.setValueSelectionEnabled(true);

        // animates the "more" label at random intervals while it is visible
        refresher = () -> {
            if (moreText.isShown()) activity.smallBang.wobbleLeft(moreText);
            // Reposts itself after 10,000 to 39,999 ms, so it keeps running until onPause removes
            // it from the handler.
            activity.handler.postDelayed(refresher, 10000 + activity.random.nextInt(30000));
        };

        // Opens the library with the meditation key, item index 1 and the library title passed as
        // arguments.
        view.findViewById(R.id.img_lib).setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("curKey", "meditation");
            b.putInt("curItem", 1);
            b.putString("curText", getString(R.string.library));
            LibraryFragment fragment = new LibraryFragment();
            fragment.setArguments(b);
            activity.showFragment(fragment);
        });
        return view;
    }

    /**
     * Builds a fresh chart on each resume with seven zero points at x 0 to 6 and seven unlabelled
     * x values. onDataLoaded writes into chartPoints and dayLabels, so this must have run before
     * any data arrives.
     */
    private void setupChart() {
        List<Line> lines = new ArrayList<>();
        chartPoints = new ArrayList<>();
        for (int i = 0; i < 7; i++) chartPoints.add(new PointValue(i, 0));
        Line line = new Line(chartPoints);
        line.setColor(getResources().getColor(R.color.deepOrange500));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);
        LineChartData lineData = new LineChartData(lines);
        Axis axisX = new Axis();
        dayLabels = new ArrayList<>();
        for (int i = 0; i < 7; i++) dayLabels.add(new AxisValue(i));
        axisX.setValues(dayLabels);
        axisX.setName((String) null);
        Axis axisYL = new Axis()
                .setHasLines(true)
                ;
        ArrayList<AxisValue> labels = new ArrayList<>();
        // The left axis carries a single mark at 20.
        labels.add(new AxisValue(20.0F));
        axisYL.setValues(labels);
        axisYL.setName((String) null);
        lineData.setAxisXBottom(axisX);
        lineData.setAxisYLeft(axisYL);
        lineData.setAxisYRight(new Axis());
        lineData.setBaseValue(2.0F);
        // Automatic viewport calculation is off, so onDataLoaded sets the visible range itself.
        chart.setViewportCalculationEnabled(false);
        chart.setInteractive(false);
        chart.setLineChartData(lineData);
    }

    /**
     * Adds each record's durate into one of seven daily slots and keeps the last creation time
     * seen in each slot for its label. It then animates the points toward the new totals. Records
     * outside the last seven local days are skipped.
     */
    void onDataLoaded(DataSnapshot data) {
        long today = AppUtils.toLocalDayNumber(new Date().getTime());
        long[] dates = new long[7];
        long[] values = new long[7];
        float max = 0;
        for (DataSnapshot v : data.getChildren()) {
            Meditation post = v.getValue(Meditation.class);
            // index 6 is today, 0 is six days ago
            int index = (int) (6 - today + AppUtils.toLocalDayNumber(post.getTimestampCreated()));
            // For example, a record from two days ago gives 6 - today + (today - 2) = 4. One from
            // seven days ago gives -1 and is dropped, as does anything that maps past 6.
            if (index >= 0 && index < 7) {
                dates[index] = post.getTimestampCreated();
                values[index] += post.getDurate();
                max = max < values[index] ? values[index] : max;
            }
        }
        for (int i = 0; i < 7; i++) {
            chartPoints.get(i).setTarget(i, values[i]);
            // A slot that received no record keeps time 0 and is labelled X.
            if (dates[i] == 0) {
                dayLabels.get(i).setLabel("X");
            } else {
                dayLabels.get(i).setLabel(AppUtils.formatDayMonth(dates[i]));
            }
        }
        // The top sits 15% above the largest daily total but never below 22. A max of 40 gives 46,
        // while a max of 10 gives 11.5 and is raised to 22.
        float padding = max * 1.15F;
        if (padding < 22.0F) padding = 22.0F;
        // Both the maximum and the current viewport are set to x 0 to 6 and y 0 to the padded top,
        // because automatic calculation is off.
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0.0F;
        v.top = padding;
        v.left = 0;
        v.right = 6;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        chart.startDataAnimation();
    }

    /**
     * Everything is rebuilt on each resume: the tab query backs the list, the tab-0 query backs
     * the chart, and the first wobble comes two seconds after resume.
     */
    @Override public void onResume() {
        super.onResume();
        activity.showFab(R.drawable.ic_add, addClick);
        activity.setTitleText(getString(R.string.frag_name_med_hist));
        activity.setBackdropResource(R.drawable.pic_meditation);
        activity.handler.postDelayed(refresher, 2000);
        allQuery = queryForTab(0);
        currentQuery = queryForTab(tabs.getSelectedTabPosition());
        bindAdapter(currentQuery);
        allQuery.addValueEventListener(valueListener);
        historyRecycler.setAdapter(adapter);
        setupChart();
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    /**
     * The tab listener added here is removed in onStop. The meditation opens counter in the
     * activity's info object is also incremented.
     */
    @Override public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        tabs.addOnTabSelectedListener(tabListener);
        activity.getInfoWeb().meditation.opens++;
    }

    /**
     * Stops the adapter bound in onResume; the next onResume binds a new one.
     */
    @Override public void onStop() {
        super.onStop();
        adapter.stopListening();
        tabs.removeOnTabSelectedListener(tabListener);
    }

    /**
     * Undoes onResume's value listener and refresher so neither runs while the fragment is paused.
     */
    @Override public void onPause() {
        super.onPause();
        allQuery.removeEventListener(valueListener);
        activity.handler.removeCallbacks(refresher);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.med, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The add item stays in the overflow while the floating button is visible and shows in the
        // bar only when the button is hidden.
        menu.findItem(R.id.action_add).setShowAsAction(
                activity.fab.isShown() ? MenuItem.SHOW_AS_ACTION_NEVER :
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (R.id.action_add): {
                request.meditation = null;
                request.backdated = false;
                activity.showFragment(request);
                return true;
            }
            // Backdated add asks for confirmation first, then opens the edit screen with backdated
            // set to true.
            case (R.id.action_add_old): {
                DialogUtils.createTextMessageDialog(activity, R.string.add, getString(R.string.add_sure_old) +
                                "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                        (d, w) -> {
                            request.meditation = null;
                            request.backdated = true;
                            activity.showFragment(request);
                        }).show();
                return true;
            }
            case (R.id.action_stats): {
                activity.showFragment(statsFragment);
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }
}
