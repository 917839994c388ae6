/*
 * Shows a day-by-day diary: a horizontal calendar strip over the user's whole diary node, a list
 * of the entries for one selected day, and a header with that day's count from a separate per-day
 * map. Three Firebase sources run side by side. The calendar and entry adapters are rebuilt on
 * every resume and stopped in onStop, while a ValueEventListener on diaryRef is registered in
 * onResume, removed in onPause, and fills openCounts through DiaryDataListener. selectedDate is
 * the shared state: dateClickListener reads a timestamp from the clicked view's tag, changes it,
 * rebinds the entry query and redraws the header. Adding, editing and deleting all go through the
 * single reused DiaryFragment in selection, with past edits and deletes deducted through
 * ToolsUserStatus.modifyMoney.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.Diary;
import com.jalbemex.alive.data.DiaryCal;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.data.ViewHolderCal;
import com.jalbemex.alive.data.ViewHolderDiary;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;

public class DiaryHistoryFragment extends Fragment {

    /**
     * Expects the clicked view's tag to hold a Long timestamp in milliseconds; any other tag type
     * fails the cast in onClick, and a null tag throws on unboxing.
     */
    View.OnClickListener dateClickListener;
    private View.OnClickListener addListener;
    private TextView dateText;
    ActivityMain activity;
    private DatabaseReference diaryRef;
    private ValueEventListener valueListener;
    RecyclerView diaryList;
    LinearLayoutManager diaryLayoutManager;
    /**
     * Epoch milliseconds of the day being shown; only its local day number matters for the entry
     * query and the header lookup.
     */
    long selectedDate;
    FirebaseRecyclerAdapter<Diary, ViewHolderDiary> diaryAdapter;
    RecyclerView calList;
    LinearLayoutManager calLayoutManager;
    AppCompatTextView emptyView;
    View progressBar;
    /**
     * Maps a local day number, parsed from each child key under diaryRef, to that child's integer
     * value; while empty, updateHeader shows the loading text.
     */
    private SparseIntArray openCounts = new SparseIntArray();

    /**
     * Callers set its diary and day fields before showing it, and confirmDelete and confirmEdit
     * read them afterwards, so they must still describe the chosen entry.
     */
    final DiaryFragment selection = new DiaryFragment();

    FirebaseRecyclerAdapter<DiaryCal, ViewHolderCal> calAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        activity = (ActivityMain) getActivity();

        dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long newSelectedDate = (long)view.getTag();
                // Taps on the day already shown are ignored, so the entry adapter is not torn down
                // and rebuilt for nothing.
                if (!AppUtils.isSameDay(newSelectedDate, selectedDate)) {
                    selectedDate = newSelectedDate;
                    // bindDiaryQuery only creates and starts the adapter; it has to be attached
                    // here or the list keeps showing the stopped one.
                    bindDiaryQuery(queryForDate());
                    diaryList.setAdapter(diaryAdapter);
                    updateHeader();
                }
            }
        };

        addListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDiary();
            }
        };


        // Opens on today; onResume builds the first entry query from this value.
        selectedDate = new Date().getTime();

        diaryRef = DbPaths.expDayRef(((ActivityMain)getActivity()).currentUser.getUid());
        valueListener = new DiaryDataListener(this);

    }

    public void addDiary() {
        selection.diary = null;
        // A null diary marks a new entry; moving selectedDate to now also makes the list show
        // today when onResume rebinds on return.
        selectedDate = new Date().getTime();
        selection.day = AppUtils.toLocalDayNumber(selectedDate);
        activity.showFragment(selection);
    }

    // Starts a new entry dated one day back
    public void addPastDiary() {
        selection.diary = null;
        // 86400000 ms is 24 hours; the local day number of the resulting timestamp becomes the new
        // entry's day.
        selectedDate = new Date().getTime() - 86400000L;
        selection.day = AppUtils.toLocalDayNumber(selectedDate);
        activity.showFragment(selection);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.diary, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // The add action sits in the toolbar only while the floating button is hidden; otherwise
        // it stays in the overflow menu.
        menu.findItem(R.id.action_add).setShowAsAction(!activity.fab.isShown() ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add:
                addDiary();
                return true;

            case R.id.action_add_old:
                // The past entry is started only after the user confirms the dialog.
                DialogUtils.createTextMessageDialog(activity, R.string.add, getString(R.string.add_sure_old) + "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addPastDiary();
                            }
                        }
                ).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    Query queryForDate() {
        // Entries are stored per local day number, so any timestamp within the same local day
        // yields the same query.
        return DbPaths.diaryEntryRef(((ActivityMain)getActivity()).currentUser.getUid(), AppUtils.toLocalDayNumber(selectedDate));
    }

    Query calendarQuery() {
        return DbPaths.diaryRef(((ActivityMain)getActivity()).currentUser.getUid());
    }


    void bindDiaryQuery(Query query) {
        // Configure recycler adapter options:
        if (diaryAdapter != null) {
            // Stopping the old adapter first keeps a replaced adapter from listening on its old
            // query; the new one starts at once, so the caller must attach it to diaryList.
            diaryAdapter.stopListening();
        }
        FirebaseRecyclerOptions<Diary> options =
                new FirebaseRecyclerOptions.Builder<Diary>()
                        .setQuery(query, Diary.class)
                        .build();

        diaryAdapter = new DiaryEntriesAdapter(this, options);

        diaryAdapter.startListening();

    }


    final void confirmDelete() {
        // Requires selection.diary to be set; an entry created on today's local day costs 1 to
        // delete, an older one costs 2, each only after confirmation.
        if (AppUtils.isSameDay(new Date().getTime(), selection.diary.getTimestampCreated())) {
            DialogUtils.createTextMessageDialog(activity, R.string.delete, getString(R.string.delete_sure) + "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToolsUserStatus.getInstance().modifyMoney(activity, -1);
                            // Removes the child keyed by the diary's key under selection.day, so
                            // selection.day must be the day the entry was stored under.
                            DbPaths.diaryEntryRef(((ActivityMain)getActivity()).currentUser.getUid(), selection.day).child(selection.diary.getKey()).removeValue();
                        }
                    }
            ).show();
        }
        else {
            DialogUtils.createTextMessageDialog(activity, R.string.delete, getString(R.string.delete_past_sure) + "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                            DbPaths.diaryEntryRef(((ActivityMain)getActivity()).currentUser.getUid(), selection.day).child(selection.diary.getKey()).removeValue();
                        }
                    }
            ).show();
        }
    }

    final void confirmEdit() {
        // A same-day entry opens for editing with no dialog and no cost; an older one deducts 2
        // only once the user confirms.
        if (AppUtils.isSameDay(new Date().getTime(), selection.diary.getTimestampCreated())) {
            activity.showFragment(selection);
        }
        else {
            DialogUtils.createTextMessageDialog(activity, R.string.edit, getString(R.string.edit_past_sure) + "\n" + getString(R.string.are_you_sure), ResourceIds.textIds[activity.settings.theme],
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ToolsUserStatus.getInstance().modifyMoney(activity, -2);
                            activity.showFragment(selection);
                        }
                    }
            ).show();
        }
    }

    void bindCalQuery(Query query) {
        // Configure recycler adapter options:
        if (calAdapter != null) {
            calAdapter.stopListening();
        }
        FirebaseRecyclerOptions<DiaryCal> options =
                new FirebaseRecyclerOptions.Builder<DiaryCal>()
                        .setQuery(query, DiaryCal.class)
                        .build();


        // Same replace-then-start order as bindDiaryQuery; the caller attaches calAdapter to
        // calList.
        calAdapter = new DiaryDaysAdapter(this, options);

        calAdapter.startListening();

    }

    private static final int maxOpenLabels=3;

    // One dot per open, at most three, followed by "+" when there were more
    String buildOpenMarks(long timesOpened) {
        // Worked example: 2 opens appends a dot, drops to 1, appends a second dot and stops at 0,
        // giving two dots; 5 opens gives three dots with 2 left over, so a trailing plus.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < maxOpenLabels; i++) {
            sb.append("●");
            timesOpened = timesOpened -1;
            if (timesOpened == 0)
                break;
        }
        if (timesOpened > 0)
            sb.append("+");
        return sb.toString();
    }


    void loadOpenCounts(DataSnapshot data){
        // A null or childless snapshot leaves the previous counts and header untouched; otherwise
        // the map is cleared first so days removed remotely disappear.
        if (data != null && data.hasChildren()) {
            openCounts.clear();
            for (DataSnapshot snapshot : data.getChildren()) {
                // Every key must parse as an int or parseInt throws; SparseIntArray.append is
                // cheapest when keys arrive in ascending order but also accepts keys out of order.
                openCounts.append(Integer.parseInt(snapshot.getKey()), snapshot.getValue(Integer.class));
            }
            // Redraws the header with the fresh counts and re-binds the calendar rows.
            updateHeader();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  inflater.inflate( R.layout.frag_diary_hist, container, false);

        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);


        emptyView = v.findViewById(R.id.lbl_no_recs);
        emptyView.setVisibility(View.GONE);

        dateText = v.findViewById(R.id.txt_date);

        diaryLayoutManager =
                new LinearLayoutManager(activity);

        diaryList = v.findViewById(R.id.rv_diary);
        diaryList.setLayoutManager(diaryLayoutManager);

        calLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);

        calLayoutManager.setStackFromEnd(true);

        calList = v.findViewById(R.id.rv_calendar);
        calList.setLayoutManager(calLayoutManager);


        return v;

    }


    @Override
    public void onStart() {
        super.onStart();


        activity.unlockAppBar(getView());

        // Counts each start of this screen in the activity's info object.
        activity.getInfoWeb().diary.opens ++;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with the removal in onPause, so counts only update while the fragment is resumed.
        diaryRef.addValueEventListener(valueListener);
        activity.showFab(R.drawable.ic_add, addListener);
        activity.setTitleText(getString(R.string.diary));
        activity.setBackdropResource(R.drawable.pic_diary);

        // Runs before bindCalQuery, so on the first resume calAdapter is still null, which
        // updateHeader guards against, and with no counts yet the header shows loading.
        updateHeader();

        // Both adapters are rebuilt on every resume because onStop stops them; this also picks up
        // a selectedDate changed by addDiary or addPastDiary.
        bindDiaryQuery(queryForDate());
        diaryList.setAdapter(diaryAdapter);

        bindCalQuery(calendarQuery());
        calList.setAdapter(calAdapter);


        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();

    }

    @Override
    public void onPause(){
        super.onPause();
        diaryRef.removeEventListener(valueListener);
    }

    private void updateHeader() {
        String line2 = getString(R.string.loading);

        if (openCounts.size() > 0) {
            // -1 marks a day with no entry in openCounts, shown as not opened; any other value
            // fills the x_exp format.
            int searchedOpen = openCounts.get(AppUtils.toLocalDayNumber(selectedDate), -1);
            line2 = searchedOpen == -1 ? getString(R.string.not_opened) : String.format(getString(R.string.x_exp), searchedOpen);
        }

        dateText.setText(String.format(getString(R.string.frmt_diary_day), AppUtils.formatRelativeDateShort(activity, selectedDate), line2));

        if (calAdapter != null) {
            // Re-binds every visible calendar row so they reflect the new selection and counts.
            calAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // The adapters are still null if the fragment stops before its first resume.
        if (diaryAdapter != null)
            diaryAdapter.stopListening();
        if (calAdapter != null)
            calAdapter.stopListening();
    }

}
