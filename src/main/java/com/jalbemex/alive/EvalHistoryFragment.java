/*
 * Shows the user's self-evaluations as a list and as a seven-point line chart of total scores. The
 * list follows the selected tab, rebuilt by EvalTabListener through queryForTab and bindEvalQuery,
 * while the chart always reads the tab-0 query through EvalDataListener, which calls loadEvals.
 * loadEvals also records the latest evaluation timestamp in lastEvalTime, which tryAddEval uses to
 * decide whether adding another is charged. setupChart must run before loadEvals because it
 * creates the point and label lists that loadEvals updates in place.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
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

import com.jalbemex.alive.data.Evaluation;
import com.jalbemex.alive.data.ViewHolderEvaluation;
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

public class EvalHistoryFragment extends Fragment {

    /**
     * Indexed by score: 0 gives the about label, 1 strongly disagree, up to 7 strongly agree,
     * matching EvalFragment's scale; a score outside 0 to 7 throws.
     */
    private static final int[] answerLabels = {R.string.about, R.string.strongly_disagree, R.string.disagree, R.string.slightly_disagree, R.string.neither_agree, R.string.slightly_agree, R.string.agree, R.string.strongly_agree};

    ActivityMain activity;

    private TabLayout.OnTabSelectedListener tabListener;
    private TabLayout tabs;

    RecyclerView evalList;
    LinearLayoutManager layoutManager;

    /**
     * Fixed tab-0 query the chart listener is registered on; kept in a field so onPause removes
     * the listener from the same object.
     */
    private Query query;
    FirebaseRecyclerAdapter<Evaluation, ViewHolderEvaluation> evalAdapter;

    private ValueEventListener valueListener;
    private LineChartView chart;
    private ArrayList<PointValue> chartPoints;
    AppCompatTextView emptyView;
    View progressBar;
    /**
     * Query the list adapter is bound to for the selected tab.
     */
    Query evalQuery;

    private View.OnClickListener addListener;

    private ArrayList<AxisValue> chartLabels;
    /**
     * Largest timestamp among the charted evaluations; reset to 0 at the start of each load.
     */
    private long lastEvalTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();


        valueListener = new EvalDataListener(this);

        addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAddEval();
            }
        };

    }

    Query queryForTab(final int tabNumber) {
        // Tab 0 takes the first 7 children ordered by newFirst, tab 1 the first 30, and any other
        // position takes all of them.
        switch (tabNumber) {
            case 0:
                return DbPaths.evalRef(((ActivityMain)getActivity()).currentUser.getUid()).orderByChild("newFirst").limitToFirst(7);
            case 1:
                return DbPaths.evalRef(((ActivityMain)getActivity()).currentUser.getUid()).orderByChild("newFirst").limitToFirst(30);
            default:
                return DbPaths.evalRef(((ActivityMain)getActivity()).currentUser.getUid()).orderByChild("newFirst");
        }
    }

    void bindEvalQuery(Query query) {
        // Configure recycler adapter options:
        if (evalAdapter != null) {
            // The old adapter stops listening before it is replaced; the caller attaches the new
            // one to evalList.
            evalAdapter.stopListening();
        }
        FirebaseRecyclerOptions<Evaluation> options =
                new FirebaseRecyclerOptions.Builder<Evaluation>().setQuery(query, Evaluation.class).build();


        evalAdapter= new EvalHistoryAdapter(this, options);


        evalAdapter.startListening();

    }


    // Appends one question and its answer, the answer coloured by its score
    void appendEvalDetail(StringBuilder builder, int q, int resId, int score) {
        int color = R.color.indigo500;


        // The builder collects HTML text, so each question line ends in a br tag.
        builder.append(q).append(". ").append(getString(resId)).append("<br/>");

        // Score 0 keeps the indigo default, the same colour as 7.
        switch (score) {
            case 0:
                break;
            case 1:
                color = R.color.purple500;
                break;
            case 2:
                color = R.color.red500;
                break;
            case 3:
                color = R.color.deepOrange500;
                break;
            case 4:
                color = R.color.gray500;
                break;
            case 5:
                color = R.color.green500;
                break;
            case 6:
                color = R.color.blue500;
                break;
            case 7:
                color = R.color.indigo500;
                break;
        }

        // Masking with 0xffffff drops the alpha byte, leaving a 24-bit RGB value for the format.
        // Example: q 2, score 5 appends the question, then the slightly agree label in green500
        // and the number 5.
        builder.append(String.format(getString(R.string.det_eval_format), getString(answerLabels[score]), getResources().getColor(color) & 0xffffff, score));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_eval_history, container,false);


        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        tabListener = new EvalTabListener(this);
        tabs = v.findViewById(R.id.tab_history);


        emptyView = v.findViewById(R.id.lbl_no_recs);
        emptyView.setVisibility(View.GONE);


        layoutManager =
                new LinearLayoutManager(activity);

        evalList = v.findViewById(R.id.rv_eval);
        evalList.setLayoutManager(layoutManager);

        chart = v.findViewById(R.id.chartCounts);
        chart.setValueSelectionEnabled(true);

        return v;
    }

    private void setupChart () {

        List<Line> lines = new ArrayList<Line>();
        // Seven points at x 0 to 6, all starting at 0; loadEvals moves them with setTarget, so
        // they must exist first.
        chartPoints = new ArrayList<PointValue>();

        for (int i=0; i < 7; i++) {
            chartPoints.add(new PointValue(i, 0));
        }


        Line line = new Line(chartPoints);
        line.setColor(getResources().getColor(R.color.deepOrange500));
        line.setShape(ValueShape.CIRCLE);

        // Line display flags
        line.setCubic(false);
        line.setFilled(false);

        line.setHasLabels(false);

        line.setHasLabelsOnlyForSelected(true);

        line.setHasLines(true);

        line.setHasPoints(true);

        lines.add(line);


        LineChartData data = new LineChartData(lines);



        Axis axisX = new Axis();

        // One label slot per x position; loadEvals later fills each with a date or X.
        chartLabels= new ArrayList<AxisValue>();

        for (int i=0; i < 7; i++) {
            chartLabels.add(new AxisValue(i));
        }
        axisX.setValues(chartLabels);
        axisX.setName(null);



        Axis axisY = new Axis().setHasLines(true);

        ArrayList<AxisValue> temp =new ArrayList<AxisValue>();
        // The Y axis gets a single grid value, at 20.
        temp.add(new AxisValue(20));

        axisY.setValues(temp);
        axisY.setName(null);


        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setAxisYRight(new Axis());

        data.setBaseValue(2);

        // Automatic viewport fitting is off, so loadEvals sets the visible range itself.
        chart.setViewportCalculationEnabled(false);

        chart.setInteractive(false);

        chart.setLineChartData(data);
    }


    // Plots the scores of the latest seven evaluations, oldest on the left
    void loadEvals(DataSnapshot data) {

        long [] days =new long[7];
        long [] counts = new long[7];
        float maxCount = 0;
        int position;
        long rowCount = 0;


        lastEvalTime = 0;

        for (DataSnapshot snapshot: data.getChildren()) {
            // Only the first seven children are charted, even when the snapshot holds more.
            if (rowCount >= 7)
                break;

            Evaluation eval = snapshot.getValue(Evaluation.class);

            // The first child lands at position 6, the right end; with three children, positions
            // 6, 5 and 4 are filled and 0 to 3 stay empty.
            position = 6-(int)rowCount;

            // Five answers of 1 to 7 each give a total from 5 to 35.
            int evalScore = eval.getQ1()+eval.getQ2()+eval.getQ3()+eval.getQ4()+eval.getQ5();

            days[position] = eval.getTimestampCreated();

            counts[position] += evalScore;


            if (maxCount < counts[position])
                maxCount = counts[position];

            if (lastEvalTime < days[position]) {
                lastEvalTime = days[position];
            }


            rowCount = rowCount + 1;
        }

        for (int i =0; i < 7; i++) {

            chartPoints.get(i).setTarget(i , counts[i]);

            // A zero timestamp marks an unfilled slot, which is labelled X and stays at 0.
            if (days[i] == 0) {
                chartLabels.get(i).setLabel("X");
            }
            else {
                chartLabels.get(i).setLabel(AppUtils.formatDayMonth(days[i]));

            }
        }


        // Adds 15% headroom with a floor of 22: a top total of 30 gives 34.5, while a top total of
        // 15 stays at 22.
        maxCount = (maxCount *1.15f < 22f) ? 22f : maxCount*1.15f;

        Viewport view = new Viewport(chart.getMaximumViewport());
        view.bottom = 0;
        view.top = maxCount;

        view.left = 0;
        // The right edge of 6 matches the seven x positions set up in setupChart.
        view.right = 6;

        chart.setMaximumViewport(view);
        chart.setCurrentViewport(view);

        chart.startDataAnimation();
    }


    @Override
    public void onResume() {

        super.onResume();



        activity.showFab(R.drawable.ic_add, addListener);
        activity.setTitleText(getString(R.string.frag_name_eval_hist));
        activity.setBackdropResource(R.drawable.pic_forest_dash);

        // The chart query is always tab 0, whichever tab the list shows.
        query = queryForTab(0);
        evalQuery = queryForTab(tabs.getSelectedTabPosition());
        bindEvalQuery(evalQuery);

        // Registered here and removed in onPause on the same query object.
        query.addValueEventListener(valueListener);

        evalList.setAdapter(evalAdapter);

        setupChart();

        activity.trackScreen(getClass().getSimpleName());


        activity.showAdIfLoaded();

    }

    @Override
    public void onStart() {
        super.onStart();

        activity.unlockAppBar(getView());
        // Added here and removed in onStop, so tab changes are only handled while the fragment is
        // started.
        tabs.addOnTabSelectedListener(tabListener);

        activity.getInfoWeb().evaluation ++;
    }

    @Override
    public void onStop() {
        super.onStop();
        evalAdapter.stopListening();
        tabs.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public void onPause(){
        super.onPause();
        query.removeEventListener(valueListener);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.eval, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add:
                tryAddEval();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    // A new evaluation within 30 days of the last one costs money after confirmation
    private void tryAddEval() {

        // Under 30 days since lastEvalTime, the user must confirm and a money log of -10 is saved
        // before activity.screens.getRenderer() is shown; otherwise it is shown directly.
        if (AppUtils.dayDifference(new Date().getTime(), lastEvalTime) < 30) {
            DialogUtils.createTextMessageDialog(activity, R.string.already_done, getString(R.string.eval_cost) + "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DbPaths.saveMoneyLog(activity, 21, -10, "","", activity.currentUser.getUid());

                            activity.showFragment(activity.screens.getRenderer());
                        }
                    }
            ).show();
        }
        else {
            activity.showFragment(activity.screens.getRenderer());
        }
    }

}
