/*
 * Builds the main dashboard screen: it inflates the layout, wires click handlers that open other
 * screens through activity.screens, and manages four collapsible sections (mood, happy, programs,
 * daily) plus a seven-day chart. The Firebase queries are built once in onCreate from the current
 * user's paths. Their listeners are attached in onStart or onResume and removed in the matching
 * onStop or onPause, and each listener object is constructed with this fragment; the
 * package-private views and methods such as onHistoryLoaded, onUserStatusChanged and pickAdvice
 * are not called from inside this class. A six-bit mask in activity.settings.mainDashVisibility,
 * edited in the customize dialog and applied by refreshVisibility, decides which parts are shown.
 * The program list is rebuilt from activity.playPrograms, and its images are loaded half a second
 * later by programImageLoader.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.activity.ActivityInfo;
import com.jalbemex.alive.data.IDbRefChange;
import com.jalbemex.alive.data.PlayProgram;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.data.UserStatus;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Implements IDbRefChange so that onDataChanged can rebuild the program list while the fragment is
 * visible.
 */
public class OverviewFragment extends Fragment implements IDbRefChange {
    ActivityMain activity;

    private TextView expText;
    private TextView moneyText;
    TextView progExpText;
    TextView diaryExpText;
    TextView dailyExpText;
    TextView moodExpText;
    TextView happyExpText;
    private TextView progNoteText;
    TextView diaryDescText;
    TextView moodNoteText;
    NestedScrollView scroller;
    private View badgeIcon;
    private TextView badgeText;
    TextView happyNoteText;
    TextView foodExpText;
    TextView waterExpText;
    TextView sleepExpText;
    TextView sportExpText;
    TextView medExpText;
    TextView flowExpText;
    /**
     * Filled in onCreateView in the order food, sleep, sport, med, flow, water, so code indexing
     * this array must follow that order.
     */
    final AppCompatImageView[] symbols = new AppCompatImageView[6];
    ImageView happySymbol;
    ImageView moodSymbol;
    private ImageView progSymbol;
    private ImageView happyAdviceImage;
    private TextView happyAdviceText;
    private CardView happyAdviceCard;
    CardView recentHappyCard;
    CardView recent2HappyCard;
    TextView dateRecent0;
    TextView dateRecent1;
    TextView nameRecent0;
    TextView nameRecent1;
    ImageView imgRecent0;
    ImageView imgRecent1;
    /**
     * The arrays below (bodies, titles, descs, expanded flags, arrows) are parallel and indexed
     * 0..3 as mood, happy, prog, daily; expandSection and collapseSection rely on that shared
     * index.
     */
    private View.OnClickListener sectionClickListener;
    private View[] sectionBodies;
    private View[] sectionTitles;
    private View[] sectionDescs;
    private boolean[] sectionExpanded;
    private ImageView[] sectionArrows;
    private View diaryTitle;

    private CompoundButton.OnCheckedChangeListener customizeCheckListener;
    private Query consumedQuery;
    private DatabaseReference chartQuery;
    private ValueEventListener chartListener;
    private View moneyIcon;
    private View expLabel;
    private ValueEventListener userStatusListener;
    private android.view.View.OnClickListener cardClickListener;
    private String[] goodAdvices;
    private String[] bestAdvices;
    private Query playQuery;
    private Query newFirstQuery;
    private ValueEventListener newFirstListener;
    private LineChartView chartView;
    private Viewport viewport;
    private ArrayList<AxisValue> chartColumns;
    private List<PointValue> chartPoints;
    private LineChartData lineData;
    private Query recentQuery;
    private ValueEventListener recentListener;
    private Query historyQuery;
    private ValueEventListener historyListener;
    private OnClickListener programClickListener;
    private Runnable programImageLoader;
    private ImageView[] programImages;
    private Query timestampQuery;
    private ValueEventListener timestampListener;
    private ValueEventListener progressListener;
    private ValueEventListener playingListener;
    private LinearLayoutCompat playingList;
    private View graphToggle;
    private View graphWrap;
    private View miniGraphWrap;
    final int[] flowerIcons = {
            R.drawable.g_flower_04, R.drawable.g_flower_05, R.drawable.g_flower_06,
            R.drawable.g_flower_07, R.drawable.g_flower_08, R.drawable.g_flower_15
    };

    private OnClickListener suggestionClickListener;

    /**
     * Closed-state title backgrounds, indexed like sectionTitles; backOpenDrawables holds the
     * open-state background for the same index.
     */
    private final int[] backDrawables = {
            R.drawable.back_dash_mood, R.drawable.back_dash_happy,
            R.drawable.back_dash_prog, R.drawable.back_dash_daily
    };
    private final int[] backOpenDrawables = {
            R.drawable.back_dash_mood_open, R.drawable.back_dash_happy_open,
            R.drawable.back_dash_prog_open, R.drawable.back_dash_daily_open
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        // All four sections start collapsed; refreshVisibility reapplies these flags to the views.
        sectionExpanded = new boolean[]{false, false, false, false};
        setHasOptionsMenu(true);

        // Opens the account screen with the card's Integer tag as "cur_item"; a card whose tag has
        // not been set is ignored. pickAdvice sets the advice card's tag to the chosen task index.
        cardClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                int pos = (int) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("cur_item", pos);
                activity.screens.getAccount().setArguments(bundle);
                activity.showFragment(activity.screens.getAccount());
            }
        };
        goodAdvices = getResources().getStringArray(R.array.good);
        bestAdvices = getResources().getStringArray(R.array.best);

        // Matches only back-history children whose "consumed" field equals false.
        consumedQuery = DbPaths.backHistoryRef(activity.currentUser.getUid())
                .orderByChild("consumed").equalTo(false);
        chartQuery = DbPaths.expCatRef(activity.currentUser.getUid());
        // Keeps only the last 30 children of the per-day experience node.
        recentQuery = DbPaths.expDayRef(activity.currentUser.getUid())
                .limitToLast(30);
        playQuery = DbPaths.diaryQuery(activity.currentUser.getUid());

        // Start of the current local day in milliseconds: the day number from toLocalDayNumber
        // times 86,400,000 ms per day.
        long dayStart = AppUtils.toLocalDayNumber(new Date().getTime()) * 86_400_000L;
        // Selects mood children ordered by "newFirst" whose value is at most -dayStart.
        newFirstQuery = DbPaths.moodRef(activity.currentUser.getUid())
                .orderByChild("newFirst").endAt(-dayStart);
        historyQuery = DbPaths.activitiesRef(activity.currentUser.getUid())
                .child("history").limitToLast(100);
        // Selects history entries whose timestampCreated is at or after the start of today.
        timestampQuery = DbPaths.historyRef(activity.currentUser.getUid())
                .orderByChild("timestampCreated").startAt(dayStart);

        customizeCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each customize checkbox carries its mask bit as a String tag, so a tag that is
                // not a number makes parseInt throw here.
                int sectionBit = Integer.parseInt((String) buttonView.getTag());
                if (isChecked) {
                    activity.settings.mainDashVisibility |= sectionBit;
                } else {
                    // XOR with 0x3f inverts the six mask bits, so the AND clears only this box's
                    // bit; for example, bit 0x4 gives 0x3b, and 0x3f becomes 0x3b.
                    activity.settings.mainDashVisibility &= sectionBit ^ 0x3f;
                }
            }
        };
        // Each listener gets this fragment so it can update the dashboard views; they are attached
        // and removed in the lifecycle methods below.
        timestampListener = new LogCountListener(this);
        userStatusListener = new UserStatusListener(this);
        historyListener = new ActivitySummaryListener(this);
        newFirstListener = new MoodListener(this);
        recentListener = new SnapshotListener(this);
        progressListener = new BackHistoryListener(this);
        playingListener = new LastRecordListener(this);
        chartListener = new DailiesListener(this);
        suggestionClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(activity.screens.getSharer());
            }
        };
        programClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the program id set in refreshProgramList; an empty tag does nothing,
                // otherwise the id goes to the session screen as "play_id".
                String tagValue = (String) v.getTag();
                if (TextUtils.isEmpty(tagValue)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("play_id", tagValue);
                activity.screens.getSession().setArguments(bundle);
                activity.showFragment(activity.screens.getSession());
            }
        };
        sectionClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags 0..3 come from bindSectionTitle and toggle a section; tags 4..9 are set on
                // the food, sleep, sport, med, flow and water titles in onCreateView, and each
                // opens its own screen.
                int pos = (int) v.getTag();
                if (pos == 9) {
                    activity.showFragment(activity.screens.getStorage());
                } else if (pos == 8) {
                    activity.showFragment(activity.screens.getNetwork());
                } else if (pos == 7) {
                    activity.showFragment(activity.screens.getDownloader());
                } else if (pos == 6) {
                    activity.showFragment(activity.screens.getPlayer());
                } else if (pos == 5) {
                    activity.showFragment(activity.screens.getSettings());
                } else if (pos == 4) {
                    activity.showFragment(activity.screens.getNotifier());
                } else {
                    // The sections work as an accordion: opening one collapses any other that is
                    // open, while tapping an open section only closes it.
                    if (sectionExpanded[pos]) {
                        collapseSection(pos);
                    } else {
                        expandSection(pos);
                        for (int i = 0; i < sectionExpanded.length; ++i) {
                            if (i != pos && sectionExpanded[i]) {
                                collapseSection(i);
                            }
                        }
                    }
                }
            }
        };
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_dashboard, container, false);

        // userStatus
        expText = (TextView) root.findViewById(R.id.txt_exp);
        moneyText = (TextView) root.findViewById(R.id.txt_money);
        moneyIcon = root.findViewById(R.id.img_money);
        badgeText = (TextView) root.findViewById(R.id.txt_badge);
        badgeIcon = root.findViewById(R.id.img_badge);
        expLabel = root.findViewById(R.id.lbl_exp);

        happyExpText = (TextView) root.findViewById(R.id.txt_happy_exp);
        progExpText = (TextView) root.findViewById(R.id.txt_prog_exp);
        dailyExpText = (TextView) root.findViewById(R.id.txt_daily_exp);
        diaryExpText = (TextView) root.findViewById(R.id.txt_diary_exp);

        progNoteText = (TextView) root.findViewById(R.id.txt_prog_note);
        playingList = (LinearLayoutCompat) root.findViewById(R.id.list_prog_playing);

        moodExpText = (TextView) root.findViewById(R.id.txt_mood_exp);
        foodExpText = (TextView) root.findViewById(R.id.txt_food_exp);
        waterExpText = (TextView) root.findViewById(R.id.txt_water_exp);
        sportExpText = (TextView) root.findViewById(R.id.txt_sport_exp);
        sleepExpText = (TextView) root.findViewById(R.id.txt_sleep_exp);
        medExpText = (TextView) root.findViewById(R.id.txt_med_exp);
        flowExpText = (TextView) root.findViewById(R.id.txt_flow_exp);
        moodNoteText = (TextView) root.findViewById(R.id.txt_mood_note);

        happyNoteText = (TextView) root.findViewById(R.id.txt_happy_note);
        symbols[0] = (AppCompatImageView) root.findViewById(R.id.food_symbol);
        symbols[1] = (AppCompatImageView) root.findViewById(R.id.sleep_symbol);
        symbols[2] = (AppCompatImageView) root.findViewById(R.id.sport_symbol);
        symbols[3] = (AppCompatImageView) root.findViewById(R.id.med_symbol);
        symbols[4] = (AppCompatImageView) root.findViewById(R.id.flow_symbol);
        symbols[5] = (AppCompatImageView) root.findViewById(R.id.water_symbol);
        happyAdviceText = (TextView) root.findViewById(R.id.txt_happy_advice);
        happyAdviceImage = (ImageView) root.findViewById(R.id.img_happy_advice);

        // advice
        happyAdviceCard = (CardView) root.findViewById(R.id.adviceHappy);
        happyAdviceCard.setOnClickListener(cardClickListener);

        // recent
        recentHappyCard = (CardView) root.findViewById(R.id.recentHappy);
        recentHappyCard.setOnClickListener(cardClickListener);
        recent2HappyCard = (CardView) root.findViewById(R.id.recent2Happy);
        recent2HappyCard.setOnClickListener(cardClickListener);
        dateRecent0 = (TextView) root.findViewById(R.id.txt_date_recent0);
        dateRecent1 = (TextView) root.findViewById(R.id.txt_date_recent1);
        nameRecent0 = (TextView) root.findViewById(R.id.txt_name_recent0);
        nameRecent1 = (TextView) root.findViewById(R.id.txt_name_recent1);
        imgRecent0 = (ImageView) root.findViewById(R.id.img_recent0);
        imgRecent1 = (ImageView) root.findViewById(R.id.img_recent1);
        happySymbol = (ImageView) root.findViewById(R.id.happy_symbol);
        moodSymbol = (ImageView) root.findViewById(R.id.mood_symbol);
        progSymbol = (ImageView) root.findViewById(R.id.prog_symbol);
        sectionDescs = new View[]{
                root.findViewById(R.id.txt_mood_desc),
                root.findViewById(R.id.txt_happy_desc),
                root.findViewById(R.id.txt_prog_desc),
                root.findViewById(R.id.txt_daily_desc)
        };
        diaryDescText = (TextView) root.findViewById(R.id.txt_diary_desc);

        chartView = (LineChartView) root.findViewById(R.id.chartCounts);
        chartView.setValueSelectionEnabled(true);
        sectionTitles = new View[]{
                root.findViewById(R.id.mood_title),
                root.findViewById(R.id.happy_title),
                root.findViewById(R.id.prog_title),
                root.findViewById(R.id.daily_title)
        };
        // sectionClickListener was created in onCreate, so onCreate must have run before this
        // binding.
        for (int i = 0; i < sectionTitles.length; i++) {
            bindSectionTitle(i);
        }
        diaryTitle = root.findViewById(R.id.diary_title);
        diaryTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(activity.screens.getCache());
            }
        });

        // These tags must stay in step with the 4..9 branches in sectionClickListener.
        View title = root.findViewById(R.id.food_title);
        title.setTag(4);
        title.setOnClickListener(sectionClickListener);
        title = root.findViewById(R.id.sleep_title);
        title.setTag(5);
        title.setOnClickListener(sectionClickListener);
        title = root.findViewById(R.id.sport_title);
        title.setTag(6);
        title.setOnClickListener(sectionClickListener);
        title = root.findViewById(R.id.med_title);
        title.setTag(7);
        title.setOnClickListener(sectionClickListener);
        title = root.findViewById(R.id.flow_title);
        title.setTag(8);
        title.setOnClickListener(sectionClickListener);
        title = root.findViewById(R.id.water_title);
        title.setTag(9);
        title.setOnClickListener(sectionClickListener);

        sectionBodies = new View[]{
                root.findViewById(R.id.mood_body),
                root.findViewById(R.id.happy_body),
                root.findViewById(R.id.prog_body),
                root.findViewById(R.id.daily_body)
        };
        sectionArrows = new ImageView[]{
                (ImageView) root.findViewById(R.id.expa_mood),
                (ImageView) root.findViewById(R.id.expa_happy),
                (ImageView) root.findViewById(R.id.expa_prog),
                (ImageView) root.findViewById(R.id.expa_daily)
        };

        // setupChart reads chartView's maximum viewport, so chartView must be found first.
        setupChart();

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(activity.screens.getSyncer());
            }
        };
        root.findViewById(R.id.mood_body).setOnClickListener(click);
        root.findViewById(R.id.mood_stat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(activity.screens.getFetcher());
            }
        });
        click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(activity.screens.getLoader());
            }
        };
        root.findViewById(R.id.happy_body).setOnClickListener(click);
        click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(activity.screens.getStore());
            }
        };
        root.findViewById(R.id.prog_body).setOnClickListener(click);

        miniGraphWrap = root.findViewById(R.id.wrp_exp_mini);
        graphWrap = root.findViewById(R.id.wrp_exp_graph);
        graphToggle = root.findViewById(R.id.wrp_exp);
        graphToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing !isShown() switches modes: when the mini bars are visible the full chart
                // opens, and otherwise the mini bars return. isShown is also false when an
                // ancestor is hidden, and then the mini bars are chosen.
                setGraphExpanded(!miniGraphWrap.isShown());
            }
        });
        scroller = (NestedScrollView) root.findViewById(R.id.scroller);

        // Runs last because setGraphExpanded needs miniGraphWrap, graphWrap, chartView and
        // graphToggle, all assigned just above.
        setGraphExpanded(UserPrefs.getBoolean(activity.preferences, "hMainMiniGraph"));
        return root;
    }

    /**
     * A true value shows the compact bar graph and hides the line chart; false does the reverse.
     * Either way the choice is saved under "hMainMiniGraph".
     */
    private void setGraphExpanded(boolean bExpand) {
        if (bExpand) {
            miniGraphWrap.setVisibility(View.VISIBLE);
            graphWrap.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
            graphToggle.setBackgroundResource(R.drawable.back_dash_graph);
        }
        else {
            miniGraphWrap.setVisibility(View.GONE);
            graphWrap.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.VISIBLE);
            graphToggle.setBackgroundResource(R.drawable.back_dash_graph_open);
        }
        UserPrefs.setBoolean(activity.preferences, "hMainMiniGraph", bExpand);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        ToolsUserStatus
                .getInstance().dbRefStatus.addValueEventListener(userStatusListener);
        // These three listeners follow onStart/onStop, so they keep receiving updates while the
        // fragment is visible but paused; they are removed in onStop.
        consumedQuery.addValueEventListener(progressListener);
        playQuery.addValueEventListener(playingListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setBackdropResource(R.drawable.pic_forest_dash);
        activity.showFab(R.drawable.ic_lightbulb, suggestionClickListener);
        activity.setTitleText(getString(R.string.frag_name_dash));
        activity.bindProfileHeader();
        // These five listeners follow onResume/onPause; adding one here without removing it in
        // onPause would register it again on each resume.
        chartQuery.addValueEventListener(chartListener);
        recentQuery.addValueEventListener(recentListener);
        newFirstQuery.addValueEventListener(newFirstListener);
        historyQuery.addValueEventListener(historyListener);
        timestampQuery.addValueEventListener(timestampListener);
        activity.settings.loadMainDashVisibility(activity.preferences);
        // Deferred to the activity's handler, and any exception is only printed, so a failure in
        // one of these refreshes stops the later ones without crashing the screen.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshProgramList();
                    updateBadge();
                    refreshVisibility();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A positive initialMood opens the mood checker straight away, with editingMood cleared so
        // that it starts a new entry instead of editing one.
        if (activity.initialMood > 0) {
            MoodCheckerFragment fragNewMood = activity.screens.getParser();
            fragNewMood.editingMood = null;
            activity.showFragment(fragNewMood);
        }

        programImageLoader = new Runnable() {
            @Override
            public void run() {
                // isDestroyed exists only from API 17; on older versions the check is skipped.
                // Glide.with rejects a destroyed activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                        activity.isDestroyed()) {
                    return;
                }
                PlayProgram play;
                int i = -1;
                RequestOptions options = new RequestOptions()
                        .transforms(new com.bumptech.glide.load.Transformation[]{activity.imageCache});
                // i follows the position in activity.playPrograms, matching the indexing that
                // refreshProgramList used to fill programImages; null entries leave their slot
                // empty and are skipped in both loops.
                for (PlayProgram playProgram : activity.playPrograms) {
                    play = playProgram;
                    ++i;
                    if (play == null) {
                        continue;
                    }
                    // A program without an image URL gets a generated initial avatar built from
                    // its name.
                    if (TextUtils.isEmpty(play.getImg())) {
                        AppUtils.setInitialAvatar(programImages[i], play.getName(),
                                activity.random, activity.listIcons);
                    }
                    else {
                        Glide.with(activity)
                                .load(play.getImg()).apply(options).into(programImages[i]);
                    }
                }
            }
        };

        activity.showAdIfLoaded();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registrations made in onResume.
        chartQuery.removeEventListener(chartListener);
        recentQuery.removeEventListener(recentListener);
        newFirstQuery.removeEventListener(newFirstListener);
        historyQuery.removeEventListener(historyListener);
        timestampQuery.removeEventListener(timestampListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the registrations made in onStart.
        ToolsUserStatus
                .getInstance().dbRefStatus.removeEventListener(userStatusListener);
        consumedQuery.removeEventListener(progressListener);
        playQuery.removeEventListener(playingListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.action_mood: {
                MoodCheckerFragment fragNewMood = activity.screens.getParser();
                fragNewMood.editingMood = null;
                activity.showFragment(fragNewMood);
                break;
            }
            case R.id.action_sugg: {
                activity.showFragment(activity.screens.getSharer());
                break;
            }
            case R.id.action_customize: {
                showCustomizeDialog();
                break;
            }
            case R.id.action_def_happy: {
                activity.showFragment(activity.screens.getProfile());
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    private void showCustomizeDialog() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.dialog_customize, null);
        CheckBox checkBox;
        // Every child of the customize layout is cast to CheckBox, and its String tag holds one
        // mask bit; a box starts checked when that bit is set.
        for (int i = 0; i < view.getChildCount(); ++i) {
            checkBox = (CheckBox) view.getChildAt(i);
            checkBox.setChecked((Integer.parseInt((String) checkBox.getTag())
                    & activity.settings.mainDashVisibility) != 0);
            // From here on, each toggle changes activity.settings.mainDashVisibility at once; only
            // the OK handler below writes the mask to preferences.
            checkBox.setOnCheckedChangeListener(customizeCheckListener);
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity,
                ResourceIds.textIds[activity.settings.theme]);
        builder.setCustomTitle(DialogUtils.createHeaderView(activity, getString(R.string.customize), activity.density, R.drawable.ic_build))
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog is shown, so they are styled in the show callback
        // with an 8dp value converted to pixels.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                DialogUtils.styleButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                        (int) (8 * activity.density), R.drawable.ic_check);
                DialogUtils.styleButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                        (int) (8 * activity.density), R.drawable.ic_cancel);
            }
        });
        dialog.show();


        // override for validation
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replacing the positive button's listener after show() keeps the dialog open on
                // failure; an empty mask would hide the whole dashboard, so the user must check at
                // least one box.
                if (activity.settings.mainDashVisibility == 0) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity,
                            ResourceIds.textIds[activity.settings.theme]);
                    builder.setMessage(R.string.must_selected)
                            .setNeutralButton(R.string.close, null)
                            .show();
                    return;
                }
                // The mask is saved under "hMainDashVisibility", which loadMainDashVisibility
                // reads again in onResume.
                UserPrefs.setInt(activity.preferences, "hMainDashVisibility",
                        activity.settings.mainDashVisibility);
                int i = 0;
                // Every section is marked collapsed, so refreshVisibility closes them all after
                // the layout changes.
                for (; i < sectionExpanded.length; ++i) {
                    sectionExpanded[i] = false;
                }
                refreshVisibility();
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens one section: up arrow, visible body, hidden summary text and the open background,
     * followed by a burst animation on the arrow.
     */
    private void expandSection(int pos) {
        this.sectionArrows[pos].setImageResource(R.drawable.ic_arrow_up);
        this.sectionBodies[pos].setVisibility(View.VISIBLE);
        this.sectionDescs[pos].setVisibility(View.GONE);
        this.sectionTitles[pos].setBackgroundResource(this.backOpenDrawables[pos]);
        this.activity.smallBang.animateBurst(this.sectionArrows[pos], 50, null);
        // A new SectionLayoutListener is added on every expand and receives the body's layout
        // changes once it becomes visible.
        this.sectionBodies[pos].addOnLayoutChangeListener(new SectionLayoutListener(this));
        this.sectionExpanded[pos] = true;
    }

    /**
     * Reverses expandSection: it hides the body, restores the down arrow, the closed background
     * and the summary text, and clears the flag.
     */
    private void collapseSection(int pos) {
        this.sectionBodies[pos].setVisibility(View.GONE);
        this.sectionArrows[pos].setImageResource(R.drawable.ic_arrow_down);
        this.sectionTitles[pos].setBackgroundResource(this.backDrawables[pos]);
        this.sectionDescs[pos].setVisibility(View.VISIBLE);
        this.sectionExpanded[pos] = false;
    }

    /**
     * Maps the mask bits to views: 0x1 chart area, 0x2 mood, 0x4 happy, 0x8 programs, 0x10 daily,
     * 0x20 diary. It then reapplies each section's expanded flag so arrows and backgrounds match.
     */
    private void refreshVisibility() {
        // When the chart bit is set, the saved mini or full choice is restored; when it is clear,
        // the toggle and the line chart are hidden.
        if ((activity.settings.mainDashVisibility & 0x1) != 0) {
            graphToggle.setVisibility(View.VISIBLE);
            setGraphExpanded(UserPrefs.getBoolean(activity.preferences, "hMainMiniGraph"));
        }
        else {
            graphToggle.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }
        sectionTitles[0].setVisibility((activity.settings.mainDashVisibility & 0x2) != 0
                ? View.VISIBLE : View.GONE);
        sectionTitles[1].setVisibility((activity.settings.mainDashVisibility & 0x4) != 0
                ? View.VISIBLE : View.GONE);
        sectionTitles[2].setVisibility((activity.settings.mainDashVisibility & 0x8) != 0
                ? View.VISIBLE : View.GONE);
        sectionTitles[3].setVisibility((activity.settings.mainDashVisibility & 0x10) != 0
                ? View.VISIBLE : View.GONE);
        diaryTitle.setVisibility((activity.settings.mainDashVisibility & 0x20) != 0
                ? View.VISIBLE : View.GONE);

        for (int i = 0; i < sectionExpanded.length; ++i) {
            if (sectionExpanded[i]) {
                expandSection(i);
            }
            else {
                collapseSection(i);
            }
        }
    }

    /**
     * Picks a task to suggest from per-task counts whose index matches activity.tasks; counts of
     * 100 or more are never suggested. The chosen index is shown on the advice card and stored as
     * its tag.
     */
    void pickAdvice(int[] checks) {
        // Collects the indices whose count is below 100, keeping their original order.
        List<Integer> prefered = new ArrayList<>();
        for (int i = 0; i < checks.length; ++i) {
            if (checks[i] < 100) {
                prefered.add(i);
            }
        }
        // push higher counts back, stopping at the first pair already in order
        boolean ordered = false;
        int loop = 0;
        // Each swap moves the larger count one step back, and the loop ends at the first adjacent
        // pair already in order. For counts {5, 120, 3}: prefered starts as [0, 2], the swap gives
        // [2, 0], the loop index wraps to 0, and 3 <= 5 ends the loop.
        while (!ordered && prefered.size() > 1) {
            if (loop < prefered.size() - 1) {
                if (checks[prefered.get(loop)] > checks[prefered.get(loop + 1)]) {
                    int buf = prefered.get(loop);
                    prefered.set(loop, prefered.get(loop + 1));
                    prefered.set(loop + 1, buf);
                    ++loop;
                } else {
                    ordered = true;
                }
            } else {
                // The loop index reached the end of the list, so the pass restarts from the front.
                loop = 0;
            }
        }
        int advice;
        if (!prefered.isEmpty()) {
            // Drops the last index after the pass; in the example above, index 0 (count 5) is
            // removed, leaving [2].
            prefered.remove(prefered.size() - 1);
        }
        // A random task is the fallback when no index remains, for instance when only one count
        // was under 100; otherwise one of the remaining indices is chosen at random.
        advice = activity.random.nextInt(activity.tasks.length);
        if (!prefered.isEmpty()) {
            advice = prefered.get(activity.random.nextInt(prefered.size()));
        }

        ActivityInfo adv = activity.tasks[advice];
        happyAdviceText.setText(adv.getShortDescRes());
        RequestOptions options = new RequestOptions()
                .transforms(new com.bumptech.glide.load.Transformation[]{activity.imageCache});
        Glide.with(activity)
                .load(Integer.valueOf(adv.getImageRes())).apply(options).into(happyAdviceImage);
        // cardClickListener passes this tag to the account screen as "cur_item".
        happyAdviceCard.setTag(advice);
    }

    /**
     * Returns a random entry from R.array.best; goodAdvice does the same with R.array.good.
     */
    String bestAdvice() {
        return AppUtils.pickRandom(bestAdvices, activity.random);
    }

    String goodAdvice() {
        return AppUtils.pickRandom(goodAdvices, activity.random);
    }

    private void bindSectionTitle(int index) {
        // The tag is the section index that sectionClickListener reads to expand or collapse this
        // section.
        sectionTitles[index].setOnClickListener(sectionClickListener);
        sectionTitles[index].setTag(index);
    }

    /**
     * The rebuild runs only while the fragment is visible; onResume rebuilds the list anyway when
     * the screen comes back.
     */
    @Override
    public void onDataChanged() {
        if (isVisible()) {
            refreshProgramList();
        }
    }

    /**
     * Rebuilds one row per non-null program: the name, the start and last-change dates, the
     * percent done, and a slot label. It then posts programImageLoader to run 500 ms later to fill
     * the row images.
     */
    private void refreshProgramList() {
        playingList.removeAllViews();
        // With no programs, the symbol is hidden and the empty note is shown; programImages keeps
        // its previous contents.
        if (activity.playPrograms.size() == 0) {
            progSymbol.setVisibility(View.GONE);
            progNoteText.setText(R.string.prog_note_0);
            return;
        }

        progSymbol.setVisibility(View.VISIBLE);
        progSymbol.setImageResource(R.drawable.ic_thumb_up);

        LayoutInflater inflater = activity.getLayoutInflater();
        int index = -1;
        // The array is sized to the whole list, so null programs leave null slots and indices stay
        // aligned with activity.playPrograms.
        programImages = new ImageView[activity.playPrograms.size()];
        View line;
        ImageView img;
        int slotNumber = 1;
        int done;
        for (PlayProgram play : activity.playPrograms) {
            ++index;
            if (play == null) {
                continue;
            }
            line = inflater.inflate(R.layout.item_prog_dash, playingList, false);
            // The program id becomes the row tag, which programClickListener opens.
            line.setTag(play.getProgId());
            line.setOnClickListener(programClickListener);
            ((TextView) line.findViewById(R.id.txt_name)).setText(play.getName());
            img = (ImageView) line.findViewById(R.id.img_prog);
            programImages[index] = img;
            // itemsDone is a comma-separated list, so its piece count is the number of finished
            // items. For "a,b,c" with 12 items, the integer division 3*100/12 shows 25; a
            // last-change time of 0 is shown as "-".
            done = TextUtils.isEmpty(play.getItemsDone())
                    ? 0
                    : TextUtils.split(play.getItemsDone(), ",").length;
            ((TextView) line.findViewById(R.id.txt_note))
                    .setText(
                            String.format(
                                    getString(R.string.start_update_done),
                                    AppUtils.formatRelativeDate(activity,
                                            play.getTimestampCreated()),
                                    play.getTimestampLastChange() == 0
                                    ? "-"
                                    : AppUtils.formatRelativeDate(activity,
                                            play.getTimestampLastChange()),
                                    done * 100 / play.getItemsCount()));
            // Rented programs are labelled as rented and do not use a number; the others are
            // numbered from 1 in list order, so rented, own, own gives rented, slot 1, slot 2.
            if (play.isSlotRented()) {
                ((TextView) line.findViewById(R.id.txt_slot))
                        .setText(R.string.rented_slot);
            }
            else {
                ((TextView) line.findViewById(R.id.txt_slot))
                        .setText(String.format(getString(R.string.slot_), slotNumber));
                ++slotNumber;
            }
            playingList.addView(line);
        }
        // The note gives the total list size, and that count includes any null entries.
        progNoteText.setText(DialogUtils.toHtmlText(
                String.format(getString(R.string.prog_note_more),
                        activity.playPrograms.size())));

        // programs are listed, load images
        activity.handler.postDelayed(programImageLoader, 500);
    }

    /**
     * Builds a fixed seven-point line chart at x = 0..6 with every y at 0, which onHistoryLoaded
     * later animates to the real counts. The chart cannot be touched, and the viewport is not
     * recalculated automatically.
     */
    private void setupChart() {
        List<Line> lines = new ArrayList<>();
        chartPoints = new ArrayList<>();
        for (int i = 0; i < 7; ++i) {
            chartPoints.add(new PointValue(i, 0));
        }
        Line points = new Line(chartPoints);
        points.setColor(getResources().getColor(R.color.blue500));
        points.setShape(ValueShape.CIRCLE);
        points.setCubic(false);
        points.setFilled(false);
        points.setHasLabels(false);
        points.setHasLabelsOnlyForSelected(true);
        points.setHasLines(true);
        points.setHasPoints(true);
        lines.add(points);
        lineData = new LineChartData(lines);

        Axis axisX = new Axis();
        chartColumns = new ArrayList<>();
        for (int i = 0; i < 7; ++i) {
            chartColumns.add(new AxisValue(i));
        }
        axisX.setValues(chartColumns);
        axisX.setName((String) null);
        lineData.setAxisXBottom(axisX);

        // The single Y value acts as the top label; onHistoryLoaded moves it to the current
        // maximum. The same Axis object is used on both sides.
        Axis axisY = new Axis();
        ArrayList<AxisValue> counters = new ArrayList<>();
        counters.add(new AxisValue(0.0F));
        axisY.setValues(counters);
        axisY.setName((String) null);
        axisY.setHasLines(true);
        lineData.setAxisYLeft(axisY);
        lineData.setAxisYRight(axisY);

        // Fixes x to 0..6 and y to 0..4 at first; with automatic viewport calculation turned off,
        // later changes must set these bounds by hand.
        viewport = new Viewport(chartView.getMaximumViewport());
        viewport.bottom = 0f;
        viewport.top = 4;
        viewport.left = 0f;
        viewport.right = 6f;
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
        chartView.setViewportCalculationEnabled(false);
        chartView.setLineChartData(lineData);
        chartView.setInteractive(false);
    }

    /**
     * Receives per-day counts keyed by local day number and drives the chart, the mini bars, the
     * badge and streak awards, and the X labels for the last seven days ending today.
     */
    void onHistoryLoaded(DataSnapshot snapshot) {
        // Here dayStart is a day number, not milliseconds as in onCreate; the labels below
        // multiply by 86,400,000 to get milliseconds.
        long dayStart = AppUtils.toLocalDayNumber(new Date().getTime());
        long[] dates = new long[7];
        long[] counts = new long[7];
        long maxCount = 0;
        ArrayList<Long> historyDays = new ArrayList<>();
        // A null or empty snapshot skips the loop, leaving all seven counts at 0 and all dates
        // unset.
        if (!(snapshot == null || !snapshot.hasChildren())) {
            for (DataSnapshot child : snapshot.getChildren()) {
                // Each key must parse as a long day number, or parseLong throws.
                long day = Long.parseLong(child.getKey());
                historyDays.add(day);
                // Maps today to slot 6 and six days ago to slot 0. With today at 19000, key 18997
                // gives 18997 + 6 - 19000 = 3, and older or future days fall outside 0..6 and are
                // left off the chart.
                int ix = (int) (day + 6 - dayStart);
                if (ix >= 0 && ix < 7) {
                    dates[ix] = day;
                    long value = child.getValue(Long.class);
                    counts[ix] = value;
                    chartPoints.get(ix).setTarget(ix, value);
                    if (maxCount < value) {
                        maxCount = value;
                    }

                    // Called for each day inside the seven-day window with that day's count; every
                    // key, in the window or not, still goes into historyDays for the streak
                    // checks.
                    activity.syncManager.awardBadge30(value, day);
                }
            }
        }

        // The tallest mini bar is the button size less twice the padding dimension.
        int maxBarSize = getResources().getDimensionPixelSize(R.dimen.btn_size) -
                getResources().getDimensionPixelSize(R.dimen.padd_rate_us) * 2;
        // A maximum of 1 avoids dividing by zero when there is no data, and it also makes 1 the
        // chart's top.
        if (maxCount == 0) {
            maxCount = 1;
        }
        for (int i = 0; i < 7; ++i) {
            // Bars scale linearly against the maximum: with maxBarSize 80, count 3 and max 6, the
            // height is 40 px. A zero height becomes one dp, so empty days still show a thin bar;
            // miniGraphWrap needs at least seven children.
            int lineSize = (int) (maxBarSize * counts[i] / maxCount);
            if (lineSize == 0) {
                lineSize = (int) (activity.density);
            }
            ViewGroup.LayoutParams lp = ((ViewGroup) miniGraphWrap)
                    .getChildAt(i).getLayoutParams();
            lp.height = lineSize;
            ((ViewGroup) miniGraphWrap).getChildAt(i).setLayoutParams(lp);
        }

        // dates[0] is the oldest day in the window, and it is 0 when that day had no entry.
        activity.syncManager.awardPlayStreak(dates[0], counts);
        activity.syncManager.onStreak27Update(historyDays);
        activity.syncManager.onStreak28Update(historyDays);

        // A slot whose date stayed 0 had no child in the snapshot and is labelled "X"; the others
        // show day and month.
        for (int i = 0; i < 7; ++i) {
            if (dates[i] == 0) {
                chartColumns.get(i).setLabel("X");
            }
            else {
                chartColumns.get(i).setLabel(AppUtils.formatDayMonth(dates[i] * 86_400_000L));
            }
        }
        // The Y range is stretched to the largest count, so the highest point touches the top, and
        // startDataAnimation moves the points to the targets set above.
        viewport.top = (float) maxCount;
        ((AxisValue) lineData.getAxisYLeft().getValues().get(0)).setValue(viewport.top);
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
        chartView.startDataAnimation();
    }

    /**
     * Animates money and experience from the cached values in ToolsUserStatus to the new ones,
     * then updates the cache so the next change animates from here. Nothing happens if the status
     * or the cache is null.
     */
    void onUserStatusChanged(UserStatus status) {
        if (status == null) {
            return;
        }
        ToolsUserStatus os = ToolsUserStatus
                .getInstance();
        if (os.data == null) {
            return;
        }
        AppUtils.animateCounter(os.data.getMoney(), status.getMoney(), moneyText);
        AppUtils.animateCounter(os.data.getExperience(), status.getExperience(), expText);
        os.data.setMoney(status.getMoney());
        os.data.setExperience(status.getExperience());
        // The icon and label are made visible once real values have arrived.
        moneyIcon.setVisibility(View.VISIBLE);
        expLabel.setVisibility(View.VISIBLE);

        updateBadge();
    }

    /**
     * The badge is hidden only while the floating action button is visible and overlaps the badge
     * icon.
     */
    private boolean shouldShowBadge() {
        return !activity.fab.isShown() ||
                !AppUtils.viewsIntersect(activity.fab, badgeIcon);
    }

    /**
     * Shows the sum of all syncManager.badgeCounts on the badge; a zero sum or overlap with the
     * action button hides it. INVISIBLE keeps its layout space, so nearby views do not shift.
     */
    public void updateBadge() {
        int sum = 0;
        for (int i = 0; i < activity.syncManager.badgeCounts.length; ++i) {
            sum += activity.syncManager.badgeCounts[i];
        }
        if (sum > 0 && shouldShowBadge()) {
            badgeIcon.setVisibility(View.VISIBLE);
            badgeText.setText(Integer.toString(sum));
            badgeText.setVisibility(View.VISIBLE);
        }
        else {
            badgeIcon.setVisibility(View.INVISIBLE);
            badgeText.setVisibility(View.INVISIBLE);
        }
    }
}
