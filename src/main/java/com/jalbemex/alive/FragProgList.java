/*
 * Shows a Firebase-backed list of programs whose query depends on the selected sort tab, a saved
 * filter mode and an optional "news_news" count argument. Every reload runs the same sequence:
 * buildQuery, then listPrograms (stops the old adapter, creates and starts a new one), then
 * progList.setAdapter. Reloads happen on resume, on tab selection (FilterTabListener, registered
 * only between onStart and onStop), on a menu filter change and on tapping the filter label. While
 * resumed, ProgChildListener fills positions from activity.dailiesRef. A tapped row's Program is
 * put into the shared ProgramDetailFragment, which is then shown.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.IDbRefChange;
import com.jalbemex.alive.data.PlayProgram;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.data.ViewHolderProg;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.Query;

import java.util.HashMap;

public class FragProgList extends Fragment implements IDbRefChange {

  View progressBar;

  /**
   * Replaced on every listPrograms call and null until the first one; onStop and onDataChanged
   * check for null before using it.
   */
  FirebaseRecyclerAdapter<Program, ViewHolderProg> adapter;
  RecyclerView                                progList;
  /**
   * One instance per onCreate, reused for every tapped row; only its program field changes between
   * taps.
   */
  public ProgramDetailFragment state;

  ActivityMain activity;

  private TextView            filterText;
  private TextView            statusText;
  private TabLayout           filterTabs;
  private TabLayout.OnTabSelectedListener tabListener;
  /**
   * 0 keeps the first ten rows, 1 the last ten, and any other value all rows; it is reloaded from
   * activity.settings.programFilter on each resume.
   */
  private int                      filterMode;

  View.OnClickListener itemClickListener;

  private ChildEventListener dbListener;

  /**
   * Values from dailiesRef keyed by child key, filled by ProgChildListener and handed to
   * activity.syncManager on every change.
   */
  final HashMap<String, Integer> positions = new HashMap<>();



  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);

    setHasOptionsMenu(true);

    // Assumes the host is ActivityMain; any other host throws ClassCastException here.
    activity = (ActivityMain) getActivity();

    filterMode = 0;
    state = new ProgramDetailFragment();

    dbListener = new ProgChildListener(this);
    itemClickListener = view -> {
      Program tag = (Program) view.getTag();
      // Views without a Program tag are ignored, so nothing opens for them.
      if (tag == null) return;

      state.program = tag;
      activity.showFragment(state);
    };
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState ) {

    View v = inflater.inflate(R.layout.frag_progs, container, false);

    filterTabs = (TabLayout) v.findViewById(R.id.tab_filter);
    // Created here but registered only in onStart, so tab changes don't reload the list while the
    // fragment is stopped.
    tabListener = new FilterTabListener(this);

    progressBar = v.findViewById(R.id.progressBar);
    progList    = (RecyclerView) v.findViewById(R.id.rv_progs);
    progressBar.setVisibility(View.VISIBLE);
    progList.setLayoutManager(new LinearLayoutManager(activity));

    filterText = (TextView) v.findViewById(R.id.txt_filter);
    // tapping the filter label drops the news filter
    filterText.setOnClickListener(v1 -> {
      // -1 makes buildQuery's count non-positive, so the tabs and status come back, the label
      // hides, and updateTitle falls back to the default name.
      getArguments().putInt("news_news", -1);
      listPrograms(buildQuery());
      progList.setAdapter(adapter);

      updateTitle();
    });

    statusText = (TextView) v.findViewById(R.id.txt_status);
    return v;
  }

  @Override
  public void onStart() {
    super.onStart();
    activity = (ActivityMain) getActivity();

    activity.unlockAppBar(getView());

    filterTabs.addOnTabSelectedListener(tabListener);
    // Counted once per start, so coming back after a stop counts again.
    activity.getInfoWeb().progPage++;
  }

  @Override
  public void onStop() {
    super.onStop();
    // The adapter is still null if the list was never built.
    if (adapter != null) adapter.stopListening();
    filterTabs.removeOnTabSelectedListener(tabListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Detaches the adapter left over from before; a new one is attached at the end of onResume.
    progList.setAdapter(null);

    // The saved setting overrides any in-memory mode and must be read before buildQuery below,
    // which depends on filterMode.
    filterMode = activity.settings.programFilter;
    activity.hideFab();

    updateTitle();

    // Paired with removeEventListener(dbListener) in onPause, so counts only arrive while resumed.
    activity.dailiesRef.addChildEventListener(dbListener);

    activity.setBackdropResource(R.drawable.pic_build_nest);
    listPrograms(buildQuery());
    progList.setAdapter(adapter);

    activity.trackScreen(getClass().getSimpleName());
    activity.showAdIfLoaded();
  }

  @Override
  public void onPause() {
    super.onPause();

    activity.dailiesRef.removeEventListener(dbListener);
  }

  @Override
  public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
    // Clears items added by other screens, so only the programs menu is shown.
    menu.clear();
    inflater.inflate(R.menu.progs, menu);
  }

  @Override
  public void onPrepareOptionsMenu( Menu menu ) {
    // Reads the setting rather than filterMode; setFilter writes both, so they agree after a menu
    // choice.
    switch (activity.settings.programFilter) {
      case 0:
        menu.findItem(R.id.action_first_10).setChecked(true);
        break;
      case 1:
        menu.findItem(R.id.action_last_10).setChecked(true);
        break;
      default:
        menu.findItem(R.id.action_filter_all).setChecked(true);
        break;
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int action = item.getItemId();

    if (action == R.id.action_add_program) {
      flagProgram();
      return true;
    }

    // Maps menu ids to modes: first_10 to 0, last_10 to 1, filter_all to 2; unknown ids go to the
    // superclass.
    switch (action) {
      case R.id.action_first_10:
        item.setChecked(true);
        setFilter(0);
        return true;
      case R.id.action_filter_all:
        item.setChecked(true);
        setFilter(2);
        return true;
      case R.id.action_last_10:
        item.setChecked(true);
        setFilter(1);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDataChanged() {
    // Skips the refresh while hidden or before any adapter exists.
    if (!isVisible() || adapter == null) return;
    adapter.notifyDataSetChanged();
  }

  /**
   * Tab 0 orders by "played", 1 by "backers", 2 by "value"; with no selected tab (-1) the query is
   * unordered. As a side effect it switches the label, tabs and status text between news mode and
   * normal mode.
   */
  Query buildQuery() {
    Query q;

    switch (filterTabs.getSelectedTabPosition()) {
      case 0:
        q = DbPaths.programsRef().orderByChild("played");
        break;
      case 1:
        q = DbPaths.programsRef().orderByChild("backers");
        break;
      case 2:
        q = DbPaths.programsRef().orderByChild("value");
        break;
      default:
        q = DbPaths.programsRef();
    }

    int count;

    Bundle args = getArguments();
    // Missing arguments and a missing key both give -1, which means there is no news filter.
    if (args != null) count = args.getInt("news_news", -1);
    else count = -1;

    filterText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    filterTabs.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
    statusText.setVisibility(filterTabs.getVisibility());

    // News mode ignores both the tab order and filterMode and takes the last rows of the unordered
    // programs, capped at 10: count 25 gives limitToLast(10), count 3 gives limitToLast(3).
    if (count > 0) {
      if (count > 10) count = 10;

      filterText.setText(String.format(
          getString(R.string.channel_filter), getString(R.string.news)));
      return DbPaths.programsRef().limitToLast(count);
    }

    // Mode 0 passes 10 to a, mode 1 passes 10 to b, any other mode keeps the whole query. Every
    // status text formats activity.alertStatus.newStats.get(2).
    switch (filterMode) {
      case 0:
        q = q.limitToFirst(10);
        statusText.setText(String.format(getString(R.string.f10_progs),
            activity.alertStatus.newStats.get(2)));
        break;
      case 1:
        q = q.limitToLast(10);
        statusText.setText(String.format(getString(R.string.l10_progs),
            activity.alertStatus.newStats.get(2)));
        break;
      default:
        statusText.setText(String.format(getString(R.string.all_progs),
            activity.alertStatus.newStats.get(2)));
    }

    // Example: tab 1 with mode 0 gives the programs ordered by backers, limited to the first 10.
    return q;
  }

  /**
   * Stopping the previous adapter first keeps just one adapter listening. The new one starts at
   * once, but the caller still has to attach it to progList, as each caller in this class and
   * FilterTabListener does.
   */
  void listPrograms(Query q) {
    if (adapter != null) adapter.stopListening();

    FirebaseRecyclerOptions<Program> options = new FirebaseRecyclerOptions.Builder<Program>()
        .setQuery(q, Program.class)
        .build();

    adapter = new ProgramListAdapter(this, options);

    adapter.startListening();
  }

  boolean hasFlags(Program program) {
    // Only a positive flag count counts; zero or negative gives false.
    return program.getFlags() > 0;
  }

  boolean hasPlayProgram(String progId) {
    // Linear scan that skips null entries and stops at the first player whose progId matches.
    for (PlayProgram player : activity.playPrograms) {
      if (player != null && player.getProgId().equals(progId)) {
        return true;
      }
    }
    return false;
  }

  private void updateTitle() {
    Bundle args = getArguments();
    String res;
    // curText becomes the title only while the news count is positive.
    if (args == null || args.getInt("news_news", -1) <= 0) {
      res = getString(R.string.frag_name_progs);
    } else {
      res = args.getString("curText");
    }
    activity.setTitleText(res);
  }

  /**
   * Rebuilds the list with the new mode, then stores the mode in settings and in preferences under
   * "hProgFilter", so the next onResume restores it.
   */
  private void setFilter(int mode) {
    filterMode = mode;
    listPrograms(buildQuery());
    progList.setAdapter(adapter);

    activity.settings.programFilter = mode;
    UserPrefs.setInt(activity.preferences, "hProgFilter", mode);
  }

  private void flagProgram(){
    activity.program = null;

    // Example: entries ["x","y"] give a message of the alert text, then "\n   - x\n   - y".
    String flags = TextUtils.join("\n   - ", activity.getResources().getStringArray(R.array.program_flagging));
    String msg = getString(R.string.alert_violation) + "\n   - " + flags;

    // The current theme index picks the dialog style from ResourceIds.textIds.
    DialogUtils.showAlertText(activity, ResourceIds.textIds[activity.settings.theme], msg);

    activity.showFragment(activity.screens.getCalendar());
  }
}
