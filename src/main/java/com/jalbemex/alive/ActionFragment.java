/*
 * Lists the notes a user has saved for one task, chosen by the "cur_item" argument, and lets the
 * user add a note or change one through a text dialog. onStart reads the task index. onResume then
 * uses that index to fill the title, backdrop and help texts and to bind a live database adapter
 * ordered by "newFirst", and onStop stops that adapter. The floating button and the menu item both
 * clear selected before opening the dialog, so they always add; a non-null selected turns the same
 * dialog into an edit of that note. Between onResume and onPause, a runnable that reschedules
 * itself wobbles the "more" text as a hint.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbemex.alive.data.HActivity;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.HashMap;
import java.util.Map;

public class ActionFragment extends Fragment {

    /**
     * Host activity, cast once in onCreate; settings, tasks, the current user and the shared
     * handler are all read from it.
     */
    ActivityMain activity;
    private View.OnClickListener addListener;
    /**
     * Index into activity.tasks and the info activities list, and also the child key under the
     * user's activities path; it keeps its previous value, 0 at first, when no arguments are
     * given.
     */
    private int itemIndex;
    private AppCompatTextView helpText;
    private AppCompatTextView helpShortText;
    private AppCompatTextView moreText;
    private FirebaseRecyclerAdapter<HActivity, SimpleViewHolder> adapter;
    private ImageView lockIcon;
    private RecyclerView recyclerView;
    /**
     * Note being edited, or null when the dialog should create a new one; this class itself only
     * ever sets it to null.
     */
    HActivity selected;
    /**
     * Half the button size in pixels, used for both axes when scaling the drawables of moreText.
     */
    private float sizeX;
    private float sizeY;
    private String note;
    /**
     * Built in onCreateView because it needs moreText; it posts itself again, so only
     * removeCallbacks in onPause ends the chain.
     */
    private Runnable hintRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        sizeY = (int) (getResources().getDimensionPixelSize(R.dimen.btn_size_half) * 1f);
        sizeX = sizeY;

        setHasOptionsMenu(true);
        // Clearing selected first makes the dialog add a new note rather than edit the last one
        // picked.
        addListener = v -> {
            selected = null;
            showEditDialog();
        };
    }

    /**
     * The mode is read from selected twice: when the dialog is built, for the prefilled text and
     * button label, and again when the positive button fires.
     */
    void showEditDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity, ResourceIds.textIds[activity.settings.theme]);
        dlg.setCustomTitle(DialogUtils.createHeaderView(activity, getString(activity.tasks[itemIndex].getNameRes()), activity.density, R.drawable.ic_collections));
        final AppCompatEditText editText = new AppCompatEditText(activity);
        editText.setGravity(Gravity.TOP);
        editText.setHint(R.string.your_thoughts);
        if (selected == null) {
            editText.setText(null);
        } else {
            // Editing starts from the stored note passed through decrypt with the user's private
            // key.
            editText.setText(LocalCipher.decrypt(selected.getNote(), activity.settings.privateKey));
        }
        editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setLines(5);
        // 16 dp in pixels; at density 2.0 this gives 32 px on every side.
        int px16 = (int) (16 * activity.density);
        editText.setPadding(px16, px16, px16, px16);
        editText.setBackgroundResource(R.drawable.background);
        dlg.setView(editText);
        dlg.setPositiveButton(selected == null ? R.string.add : R.string.modify, (dialog, whichButton) -> {
            // Encryption is applied on save only when the setting is on; otherwise the text is
            // stored as typed.
            if (activity.settings.localEncryption) {
                note = LocalCipher.encrypt(editText.getText().toString(), activity.settings.privateKey);
            } else {
                note = editText.getText().toString();
            }
            if (selected == null) {
                // A new entry is written to the activity list and to its history, a log event with
                // code 2 is recorded, and experience is logged for the task's type and duration;
                // then the badge check and the entries counter run.
                HActivity value = new HActivity(itemIndex, note);
                DbPaths.saveActivity(value, activity.currentUser.getUid());
                DbPaths.saveActivityHistory(value, activity.currentUser.getUid());
                DbPaths.saveLog(2, "", itemIndex, activity.currentUser.getUid());
                DbPaths.logExperience(activity, activity.tasks[itemIndex].getType(), activity.tasks[itemIndex].getDuration(), activity.currentUser.getUid());

                activity.syncManager.awardBadge24(getString(activity.tasks[itemIndex].getNameRes()));
                activity.getInfoWeb().activities.get(itemIndex).incEntries();
            } else {
                // Only the "note" child of the entry at activities/<uid>/<itemIndex>/<key> is
                // updated, so its other fields stay as they were.
                DatabaseReference fbItem = DbPaths.activitiesRef(((ActivityMain)getActivity()).currentUser.getUid()).child("" + itemIndex).child(selected.getKey());
                Map<String, Object> updates = new HashMap<>();
                updates.put("note", note);
                fbItem.updateChildren(updates);
                activity.getInfoWeb().activities.get(itemIndex).incEdits();
            }
        });
        dlg.setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.cancel());
        final AlertDialog confirmDialog = dlg.create();
        // The dialog's buttons exist only once it is shown, so they are styled in the show
        // listener rather than right after create().
        confirmDialog.setOnShowListener((DialogInterface dialogInterface) -> {
            int p = (int) (8 * activity.density);
            DialogUtils.styleButton(confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE), p, R.drawable.ic_check);
            DialogUtils.styleButton(confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE), p, R.drawable.ic_cancel);
        });
        confirmDialog.show();
    }

    /**
     * Stores a new ActivityNotesAdapter in adapter without starting it; onResume starts listening.
     */
    private void buildAdapter(Query hActRef) {
        FirebaseRecyclerOptions.Builder<HActivity> builder = new FirebaseRecyclerOptions.Builder<HActivity>().setQuery(hActRef, HActivity.class);
        FirebaseRecyclerOptions<HActivity> options = builder.build();

        adapter = new ActivityNotesAdapter(this, options);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_action, container, false);

        lockIcon = (ImageView) view.findViewById(R.id.img_lock);
        helpText = (AppCompatTextView) view.findViewById(R.id.txt_help);
        helpShortText = (AppCompatTextView) view.findViewById(R.id.txt_help_short);
        moreText = (AppCompatTextView) view.findViewById(R.id.txt_more);
        AppUtils.scaleCompoundDrawables(moreText, sizeX, sizeY);
        // Tapping the "more" text opens a message dialog with the task's name and full
        // description.
        moreText.setOnClickListener(v -> DialogUtils.showMessageDialog(activity,
                ResourceIds.textIds[activity.settings.theme],
                getString(activity.tasks[itemIndex].getNameRes()),
                getString(activity.tasks[itemIndex].getDescRes())));

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_act);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity)); // Layout manager

        // Each run wobbles moreText only if it is on screen, then schedules the next run 10000 to
        // 39999 ms later, because nextInt(30000) gives 0..29999.
        hintRunnable = () ->{
            if(moreText.isShown()) { activity.smallBang.wobbleLeft((View) moreText); }
            activity.handler.postDelayed(hintRunnable, activity.random.nextInt(30000) + 10000);
        };

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());

        Bundle args = getArguments();
        if (args != null) itemIndex  = args.getInt("cur_item");
        // Counted on every start, so returning to this screen counts as another open.
        activity.getInfoWeb().activities.get(itemIndex).incOpens();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startListening in onResume, so no database listener stays attached while the
        // fragment is stopped.
        if (adapter != null) adapter.stopListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any pending hint run, which stops the chain until the next resume posts it again
        // after 2 seconds.
        activity.handler.removeCallbacks(hintRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.showFab(R.drawable.ic_edit, addListener);
        activity.setTitleText(getString(activity.tasks[itemIndex].getNameRes()));
        activity.setBackdropResource(activity.tasks[itemIndex].getImageRes());

        helpText.setText(getString(activity.tasks[itemIndex].getHelpRes()));
        helpShortText.setText(getString(activity.tasks[itemIndex].getShortDescRes()));
        // A new adapter and query are built on each resume and start listening here; onStop stops
        // them, and a previous adapter still listening is stopped before it is replaced.
        if (adapter != null) adapter.stopListening();
        // Notes sit under the current task's index and are ordered by their "newFirst" value.
        buildAdapter(DbPaths.activitiesRef(activity.currentUser.getUid()).child("" + itemIndex).orderByChild("newFirst"));

        recyclerView.setAdapter(adapter);
        adapter.startListening();
        activity.applyLockIcon(lockIcon);
        activity.handler.postDelayed(hintRunnable, 2000);
        activity.trackScreen(this.getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_act) {
            selected = null;
            showEditDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
