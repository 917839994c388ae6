/*
 * Shows the user's flow entries as a list filtered by the selected tab, and as a seven-day line
 * chart of summed durations. Two queries run side by side. query is always built for tab 0 and
 * feeds FlowHistoryValueListener, which calls renderFlows to update the chart. currentQuery
 * follows the tab and backs a FirebaseRecyclerAdapter rebuilt by bindQuery. One FlowEditFragment
 * instance is reused for adding and editing, and confirmDelete and confirmEdit charge in-app money
 * for changes to entries from earlier days.
 */
package com.jalbemex.alive;

import android.os.Bundle;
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

import com.jalbemex.alive.data.Flow;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.data.ViewHolderFlow;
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

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class FlowHistoryFragment extends Fragment {

    ActivityMain activity;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Replaced by bindQuery on every resume and tab change; the recycler view must then be given
     * the new instance.
     */
    FirebaseRecyclerAdapter<Flow, ViewHolderFlow> adapter;
    private ValueEventListener dataListener;
    /**
     * query drives the chart and is fixed to tab 0; currentQuery drives the list and follows the
     * selected tab.
     */
    private Query query;
    Query currentQuery;
    private View.OnClickListener addClickListener;
    View progressBar;

    /**
     * Single instances reused for every visit, so the edit fragment's flow and pastEntry must be
     * set before each show.
     */
    final FlowEditFragment editFragment = new FlowEditFragment();
    private final FlowStatsFragment statsFragment = new FlowStatsFragment();
    private LineChartView chart;
    /**
     * Created in setupChart and updated in place by renderFlows, so setupChart has to have run
     * first.
     */
    private ArrayList<PointValue> pointValues;
    private ArrayList<AxisValue> axisValues;
    AppCompatTextView emptyLabel;
    private AppCompatTextView moreText;
    private Runnable refreshTask;
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();

        dataListener = new FlowHistoryValueListener(this);

        addClickListener = view -> {
            editFragment.flow = null;
            editFragment.pastEntry = false;
            activity.showFragment(editFragment);
        };
    }

    /**
     * newFirst is the negated creation time, so ordering by it lists newest first. Tab 2 shows
     * everything. Other tabs end at the negated period start, keeping only entries created at or
     * after that start: with a start of 1000 ms, newFirst up to -1000 means timestamps of 1000 or
     * more.
     */
    Query queryForTab(int position) {
        if (position == 2) {
            return DbPaths.flowRef(((ActivityMain) getActivity()).currentUser.getUid()).orderByChild("newFirst");
        } else {
            return DbPaths.flowRef(((ActivityMain) getActivity()).currentUser.getUid()).orderByChild("newFirst")
                    .endAt(-AppUtils.getShortPeriodStart(position).getTimeInMillis());
        }
    }

    void bindQuery(Query q) {
        // Stop the old adapter first so it no longer listens to its previous query after being
        // replaced.
        if (adapter != null) {
            adapter.stopListening();
        }
        FirebaseRecyclerOptions<Flow> options = new FirebaseRecyclerOptions.Builder<Flow>()
                .setQuery(q, Flow.class)
                .build();
        adapter = new FlowHistoryAdapter(this, options);
        adapter.startListening();
    }

    final void confirmDelete() {
        // Reads editFragment.flow, so the entry must be selected first. Deleting a same-day entry
        // costs 1 and an earlier one costs 2, charged only when the dialog is confirmed, together
        // with the removal.
        if (AppUtils.isSameDay(new Date().getTime(), editFragment.flow.getTimestampCreated())) {
            DialogUtils.createTextMessageDialog(activity, R.string.delete,
                    getString(R.string.delete_sure) + '\n' + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme], (dialog, which) -> {
                        ToolsUserStatus.getInstance().modifyMoney(activity, -1);
                        DbPaths.flowRef(((ActivityMain) getActivity()).currentUser.getUid()).child(editFragment.flow.getKey()).removeValue();
                    }).show();
        } else {
            DialogUtils.createTextMessageDialog(activity, R.string.delete,
                    getString(R.string.delete_past_sure) + '\n' + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme], (dialog, which) -> {
                        ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                        DbPaths.flowRef(((ActivityMain) getActivity()).currentUser.getUid()).child(editFragment.flow.getKey()).removeValue();
                    }).show();
        }
    }

    final void confirmEdit() {
        // Same-day entries open directly at no cost; earlier ones need confirmation and cost 2
        // before the editor opens.
        if (AppUtils.isSameDay(new Date().getTime(), editFragment.flow.getTimestampCreated())) {
            activity.showFragment(editFragment);
        } else {
            DialogUtils.createTextMessageDialog(activity, R.string.edit,
                    getString(R.string.edit_past_sure) + '\n' + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme], (dialog, which) -> {
                        ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                        activity.showFragment(editFragment);
                    }).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_flow_history, container, false);

        progressBar = v.findViewById(R.id.progressBar);
        // The spinner stays visible until the value listener's first callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        tabLayout = v.findViewById(R.id.tab_history);
        // Created here but registered only in onStart and removed in onStop.
        tabListener = new FlowHistoryTabListener(this);

        emptyLabel = v.findViewById(R.id.lbl_no_recs);
        emptyLabel.setVisibility(View.GONE);

        moreText = v.findViewById(R.id.txt_more);
        moreText.setOnClickListener(view -> DialogUtils.showMessageDialog(activity, ResourceIds.textIds[activity.settings.theme], getString(R.string.title_flow), getString(R.string.flow_help)));

        layoutManager = new LinearLayoutManager(activity);
        recyclerView = v.findViewById(R.id.rv_flow);
        recyclerView.setLayoutManager(layoutManager);

        chart = v.findViewById(R.id.chartCounts);
        chart.setValueSelectionEnabled(true);
        // Reschedules itself after 10000 to 39999 ms, nextInt(30000) plus 10000, and wobbles the
        // help link only while it is visible; posted in onResume and cancelled in onPause.
        refreshTask = () -> {
            if (moreText.isShown()) {
                activity.smallBang.wobbleLeft(moreText);
            }
            activity.handler.postDelayed(refreshTask, activity.random.nextInt(30000) + 10000);
        };
        v.findViewById(R.id.img_lib).setOnClickListener(view -> {
            // Opens the library on one of the two sections at random
            Bundle bundle = new Bundle();
            bundle.putString("curKey", new String[]{"happiness", "purpose"}[activity.random.nextInt(2)]);
            bundle.putInt("curItem", 1);
            bundle.putString("curText", getString(R.string.library));
            LibraryFragment frgLibrary = new LibraryFragment();
            frgLibrary.setArguments(bundle);
            activity.showFragment(frgLibrary);
        });

        return v;
    }

    private void setupChart() {
        ArrayList<Line> lines = new ArrayList<>();
        pointValues = new ArrayList<>();

        // Seven zero-valued points, one per day of the last week, that renderFlows later animates
        // to the real totals.
        for (int i = 0; i < 7; i++) {
            pointValues.add(new PointValue(i, 0));
        }
        Line line = new Line(pointValues);
        line.setColor(getResources().getColor(R.color.deepOrange500));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);
        data.setBaseValue(2);

        Axis axisBottom = new Axis();
        axisValues = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            axisValues.add(new AxisValue(i));
        }
        axisBottom.setValues(axisValues);
        axisBottom.setName((String) null);

        Axis axisLeft = new Axis().setHasLines(true);
        // This local list shadows the field, which keeps pointing at the bottom-axis labels that
        // renderFlows rewrites.
        ArrayList<AxisValue> axisValues = new ArrayList<>();
        axisValues.add(new AxisValue(20));
        axisLeft.setValues(axisValues);
        axisLeft.setName((String) null);

        data.setAxisXBottom(axisBottom);
        data.setAxisYLeft(axisLeft);
        data.setAxisYRight(new Axis());

        // Automatic viewport calculation is off, so renderFlows sets the visible range itself.
        chart.setViewportCalculationEnabled(false);
        chart.setInteractive(false);
        chart.setLineChartData(data);
    }

    void renderFlows(DataSnapshot dataSnapshot) {
        float maxVal = 0;
        long currentTimestamp = new Date().getTime(),
                currentDayIndex = AppUtils.toLocalDayNumber(currentTimestamp);
        long[] values = new long[7],
                dates = new long[7];
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            Flow flow = child.getValue(Flow.class);
            // Slot within the last seven days, today being the last one
            int index = (int) (6L - currentDayIndex + AppUtils.toLocalDayNumber(flow.getTimestampCreated()));
            if (index >= 0 && index < 7) {
                dates[index] = flow.getTimestampCreated();
                // Durations from the same day add up; dates keeps the last timestamp seen for that
                // day only to label the axis.
                values[index] += flow.getDurate();
                if (maxVal < values[index]) {
                    maxVal = (float) values[index];
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            pointValues.get(i).setTarget(i, (float) values[i]);
            if (dates[i] == 0) {
                // A day with no entries keeps a date of zero and is labelled X.
                axisValues.get(i).setLabel("X");
            } else {
                axisValues.get(i).setLabel(AppUtils.formatDayMonth(dates[i]));
            }
        }

        // Headroom above the highest value, with a minimum visible range
        maxVal *= 1.15f;
        // Example: a peak of 60 minutes becomes 69, while a peak of 10 becomes 11.5 and is raised
        // to 22.
        if (maxVal < 22) {
            maxVal = 22;
        }

        Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = maxVal;
        v.left = 0;
        // The x range spans the seven slots 0 to 6, and the y range starts at zero.
        v.right = 6;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        // Points move from their current values to the targets set above.
        chart.startDataAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.showFab(R.drawable.ic_add, addClickListener);
        activity.setTitleText(getString(R.string.frag_name_flow_hist));
        activity.setBackdropResource(R.drawable.pic_flow);
        activity.handler.postDelayed(refreshTask, 2000);

        // A fresh adapter is bound and the chart listener added on each resume, matching the
        // removals in onStop and onPause.
        query = queryForTab(0);
        currentQuery = queryForTab(tabLayout.getSelectedTabPosition());
        bindQuery(currentQuery);

        query.addValueEventListener(dataListener);
        recyclerView.setAdapter(adapter);
        setupChart();

        activity.trackScreen(this.getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        tabLayout.addOnTabSelectedListener(tabListener);
        // Counts one open each time the fragment starts.
        activity.getInfoWeb().flow.opens++;
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
        tabLayout.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        query.removeEventListener(dataListener);
        activity.handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.flow, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The add item stays in the overflow menu while the floating button is showing, since both
        // run the same add action.
        menu.findItem(R.id.action_add).setShowAsAction(activity.fab.isShown() ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                editFragment.flow = null;
                editFragment.pastEntry = false;
                activity.showFragment(editFragment);
                return true;
            case R.id.action_add_old:
                // Back-dated entries need confirmation; pastEntry makes the editor shift the new
                // entry one day back and charge for it.
                DialogUtils.createTextMessageDialog(activity, R.string.add,
                        getString(R.string.add_sure_old) + '\n' + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme], (dialog, which) -> {
                            editFragment.flow = null;
                            editFragment.pastEntry = true;
                            activity.showFragment(editFragment);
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
