/*
 * Shows one program's details and lets the user back it with coins, flag it, and start or drop a
 * run of it. The program field has to be set before onCreate, which builds the click handlers and
 * the canceled/completed queries from its key. onCreateView binds the views, onResume attaches the
 * database listeners and adapters and fills the screen, and onPause detaches them again. The
 * helper listener classes write back into backedKeys and the two count labels, so those fields are
 * shared state read by the rest of this class.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbemex.alive.data.PlayProgram;
import com.jalbemex.alive.data.ProgItem;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.data.ViewHolderProgDet;
import com.jalbemex.alive.tools.AppShare;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.Query;

import java.util.Date;
import java.util.HashMap;

public class ProgramDetailFragment extends Fragment {
	ActivityMain activity;
	public Program program;
	private View.OnClickListener flagClickListener, backClickListener, runClickListener;
	private TextView nameText, descText, backersText, noteText, reasonText, detailsText;
	ImageView likeImage;
	private ImageView flagImage;
	private View playButton;
	private RecyclerView stepsList;
	private RecyclerView.Adapter<ViewHolderProgDet> stepsAdapter;
	/**
	 * Filled by LikeListener while the fragment is resumed; isBacked only asks whether a key is
	 * present.
	 */
	final HashMap<String, Integer> backedKeys = new HashMap<>();
	private Menu menu;
	private ChildEventListener likeListener;
	private ValueEventListener canceledListener, completedListener;
	private FirebaseRecyclerAdapter<PlayProgram, SimpleViewHolder> canceledAdapter, completedAdapter;
	private RecyclerView canceledList, completedList;
	private Query canceledQuery, completedQuery;
	TextView canceledLabel, completedLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		this.activity = (ActivityMain) getActivity();

		// With no program there is nothing to show, so the screen closes itself and every listener
		// stays null; onResume and onPause test for that.
		if (program == null) {
			try {
				activity.onBackPressed();
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			return;
		}

		runClickListener = view -> toggleRun();
		likeListener = new LikeListener(this);
		canceledQuery = DbPaths.canceledByProgram(program.getKey(), activity.currentUser.getUid());
		canceledListener = new CanceledCountListener(this);
		completedQuery = DbPaths.finishedByProgram(program.getKey(), activity.currentUser.getUid());
		completedListener = new CompletedCountListener(this);

		// Backing is refused when there is no program, no money left, or the key is already in
		// backedKeys; otherwise a dialog asks how many coins to give.
		backClickListener = view -> {
			final Program item = program;
			final ToolsUserStatus intelligence = ToolsUserStatus.getInstance();
			if (item == null) {
				activity.showShortMessage(activity.getString(R.string.not_vote_prg));
				return;
			} else if (intelligence.data.getMoney() <= 0) {
				activity.showShortMessage(activity.getString(R.string.not_money));
				return;
			} else if (isBacked(program.getKey())) {
				activity.showShortMessage(activity.getString(R.string.already_backed));
				return;
			}

			final View layDialog = activity.getLayoutInflater().inflate(R.layout.dialog_back, null);
			final SeekBar seekBar = (SeekBar) layDialog.findViewById(R.id.seeker);
			// Progress runs 0..max and stands for 1..max+1 coins. Max 9 allows 10 coins; with 4
			// coins owned max becomes 3, so at most 4 can be given.
			seekBar.setMax(9);
			if (intelligence.data.getMoney() < 10)
				seekBar.setMax(intelligence.data.getMoney() - 1);

			final TextView txtVal = (TextView) layDialog.findViewById(R.id.txt_cur_val);
			((TextView) layDialog.findViewById(R.id.txt_min_val)).setText("1");
			((TextView) layDialog.findViewById(R.id.txt_max_val)).setText(Integer.toString(seekBar.getMax() + 1));

			seekBar.setOnSeekBarChangeListener(new BackValueListener(this, txtVal));
			// Set after the listener is attached so its text is filled at once, starting at 2
			// coins.
			seekBar.setProgress(1);

			new AlertDialog.Builder(activity, ResourceIds.themeIds[activity.settings.theme])
					.setCustomTitle(DialogUtils.createHeaderView(activity, activity.getString(R.string.tit_back_dialog), activity.density, R.drawable.ic_coin))
					.setView(layDialog)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.send, (dialog, which) -> {
						final int coinsBack = seekBar.getProgress() + 1;
						DbPaths.refundProgram(activity, item, coinsBack, activity.currentUser.getUid());
						DbPaths.saveLog(12, item.getName(), 0, activity.currentUser.getUid());
						activity.syncManager.checkPlayedBadge(item, coinsBack);
						// Value and backers are kept as negatives here (updateCoinCounts shows
						// them negated), so subtracting raises the displayed totals: value -5
						// backed with 3 coins becomes -8, shown as 8 coins.
						item.setValue(item.getValue() - coinsBack);
						item.setBackers(item.getBackers() - 1);
						activity.getInfoWeb().programs.backed.add(item.getKey());
						updateCoinCounts();
					})
					.show();
		};

		// Flag values are 1-based indexes into program_flagging, and 0 means not flagged. An
		// already flagged program only reports its reason to its owner, lets the user who flagged
		// it clear the flag, and tells anyone else it is flagged.
		flagClickListener = view -> {
			final Program item = program;
			if (item == null) {
				activity.showShortMessage(activity.getString(R.string.not_flag_prg));
				return;
			} else if (item.getFlags() > 0) {
				if (item.getUserId().equals(activity.currentUser.getUid())) {
					activity.showShortMessage(String.format(getString(R.string.flag_notice_owner),
							activity.getResources().getStringArray(R.array.program_flagging)[item.getFlags() - 1]));
				} else if (activity.currentUser.getUid().equals(item.getFlager())) {
					DialogUtils.createResourceMessageDialog(activity, R.string.alert, R.string.flag_body, ResourceIds.themeIds[activity.settings.theme], (dialog, which) -> {
						// Clearing writes flag value 0 and records the current user as flagger,
						// matching the local update that follows.
						DbPaths.addWithNote(false, activity, DbPaths.relativePath(DbPaths.programsRef().child(item.getKey())), 0, null);
						program.setFlags(0);
						program.setFlager(activity.currentUser.getUid());
						updateFlagDisplay();
					}).show();
				} else {
					activity.showShortMessage(getString(R.string.flag_notice));
				}
				return;
			} else if (item.getUserId().equals(activity.currentUser.getUid())) {
				activity.showShortMessage(getString(R.string.no_flag_notice_owner));
				return;
			} else if (item.getBackers() < -9) {
				DialogUtils.createResourceMessageDialog(activity, R.string.alert, R.string.flag_not, ResourceIds.themeIds[activity.settings.theme], (dialog, which) -> AppShare.sendFeedbackEmail(getContext(),
						String.format(getString(R.string.prog_problems), item.getName()),
						getString(R.string.your_observations))).show();
				return;
			}

			final View layDialog = activity.getLayoutInflater().inflate(R.layout.dialog_flag, null);
			final AppCompatSpinner spinner = (AppCompatSpinner) layDialog.findViewById(R.id.sp_flags);

			final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line,
					activity.getResources().getStringArray(R.array.program_flagging));
			spinner.setAdapter(adapter);

			// One-element array so the spinner listener and the send handler share the picked
			// position.
			final int[] selected = new int[1];
			spinner.setOnItemSelectedListener(new FlagSpinnerListener(this, selected));

			new AlertDialog.Builder(activity, ResourceIds.themeIds[activity.settings.theme])
					.setCustomTitle(DialogUtils.createHeaderView(activity, activity.getString(R.string.tit_flag_dialog), activity.density, R.drawable.ic_flag))
					.setView(layDialog)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.send, (dialog, id) -> {
						// Adds one to the spinner position so the stored flag stays 1-based and
						// nonzero.
						DbPaths.addWithNote(false, activity, DbPaths.relativePath(DbPaths.programsRef().child(item.getKey())), selected[0] + 1, activity.currentUser.getUid());
						program.setFlags(selected[0] + 1);
						program.setFlager(activity.currentUser.getUid());
						activity.getInfoWeb().programs.flagged.add(item.getKey());
						updateFlagDisplay();
						activity.syncManager.checkCompletionBadge(item);
					})
					.show();
			// Shown right after the flag dialog opens, as a separate alert.
			final String message = getString(R.string.alert_flags);
			DialogUtils.showAlertText(activity, ResourceIds.themeIds[activity.settings.theme], message);
		};

		stepsAdapter = new StepsAdapter(this);
	}

	/**
	 * A running program asks to drop the run; otherwise it starts on a free slot, or on a rented
	 * slot when both free ones are taken.
	 */
	private void toggleRun() {
		final Program item = program;
		if (item == null) return;

		if (isRunning()) {
			DialogUtils.createConfirmDialog(activity, R.string.sure_drop, ResourceIds.themeIds[activity.settings.theme], (dialog, which) -> {
				// This local shadows the program field and holds the user's play record, which is
				// copied into the canceled list before the running entry and its step items are
				// removed.
				final PlayProgram program = activity.findPlayProgram(item.getKey());
				DbPaths.canceledRef(activity.currentUser.getUid()).push().setValue(program);
				activity.programsRef.child(item.getKey()).setValue(null);
				DbPaths.playingItemsRef(activity.currentUser.getUid()).child(item.getKey()).setValue(null);
			}).show();
		} else if (hasFreeSlot()) {
			DialogUtils.createTextMessageDialog(activity, R.string.start_prog, getString(R.string.start_msg) + "\n" + getString(R.string.are_you_sure), ResourceIds.themeIds[activity.settings.theme], (dialog, which) -> startProgram(item, false)).show();
		} else {
			DialogUtils.createTextMessageDialog(activity, R.string.no_slots, getString(R.string.slot_cost) + "\n" + getString(R.string.are_you_sure), ResourceIds.themeIds[activity.settings.theme], (dialog, which) -> startProgram(item, true)).show();
		}
	}

	private void startProgram(Program item, boolean rent) {
		// Renting needs a connection; starting on a free slot works offline.
		if (!activity.releaser.connected && rent) {
			activity.showLongMessage(getString(R.string.cannot_offline));
			return;
		}
		// Creates the play record with the current time and step count, then writes both it and
		// the program's items under the user's playing paths before opening the session screen
		// with the program key.
		final PlayProgram play = new PlayProgram(item.getKey(), item.getName(), new Date().getTime(),
				rent, item.getItems().size(), "", item.getFinishExp(), item.getVersion(), item.getImg());
		activity.programsRef.child(item.getKey()).setValue(play);
		DbPaths.playingItemsRef(activity.currentUser.getUid()).child(item.getKey()).setValue(item.getItems());
		if (rent) {
			DbPaths.saveMoneyLog(activity, 20, -20, "", "", activity.currentUser.getUid());
		}
		DbPaths.logExperience(activity, +60, item.getStartExp(), activity.currentUser.getUid());
		// Added locally as well, so isRunning and hasFreeSlot see the new run before any database
		// callback.
		activity.playPrograms.add(play);
		activity.syncManager.checkFavouriteBadge(item);
		Bundle args = new Bundle();
		args.putString("play_id", item.getKey());
		activity.screens.getSession().setArguments(args);
		activity.showFragment(activity.screens.getSession());
	}

	// Two free slots; programs on rented slots don't take one.
	private boolean hasFreeSlot() {
		// Each non-rented run uses one of the two slots. With one rented and two non-rented runs
		// the count hits 0 on the second non-rented one and returns false; with one non-rented run
		// it ends at 1 and returns true.
		int freeSlots = 2;
		for (PlayProgram play : activity.playPrograms) {
			if (play.isSlotRented() || --freeSlots != 0) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Refills every view from the program field; called from onResume once the listeners are
	 * attached.
	 */
	private void populateViews() {
		nameText.setText(program.getName());
		descText.setText(program.getDesc());
		activity.setProgramBackdrop(program);
		likeImage.setOnClickListener(backClickListener);
		if (isBacked(program.getKey())) {
			likeImage.setBackgroundResource(R.drawable.back_voted);
		} else {
			likeImage.setBackgroundResource(R.drawable.back_itpic_future);
		}

		flagImage.setOnClickListener(flagClickListener);
		updateFlagDisplay();
		updateCoinCounts();
		if (program.getUserId().equals(activity.currentUser.getUid())) {
			noteText.setText(String.format(getString(R.string.by_you),
					AppUtils.formatDateLong(DbPaths.getTimestamp(program.getTimestampCreated()))));
		} else {
			noteText.setText(String.format(getString(R.string.by__), program.getUserName(),
					AppUtils.formatDateLong(DbPaths.getTimestamp(program.getTimestampCreated()))));
		}
		// The options menu may not exist yet; onCreateOptionsMenu applies the same update when it
		// does.
		if (menu != null) updateMenuItems();

		StringBuilder sb = new StringBuilder();
		// The stored version is zero-based, so version 0 is shown as 1.
		sb.append(String.format(getString(R.string.version), program.getVersion() + 1));
		sb.append(String.format(getString(R.string.no_items), program.getItems().size()));
		sb.append(", ");

		// Total experience adds start, finish and every step, so start 10, finish 20 and two steps
		// of 5 give 40.
		int tot = program.getStartExp() + program.getFinishExp();
		for (ProgItem item : program.getItems()) {
			tot += item.getExp();
		}
		sb.append(String.format(getString(R.string.tot_exp), tot));
		detailsText.setText(sb.toString());
		stepsList.setAdapter(stepsAdapter);
		// The play button only leads to an existing run, so it is hidden when there is none.
		if (activity.findPlayProgram(program.getKey()) == null) {
			playButton.setVisibility(View.GONE);
		} else {
			playButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Negates the stored value and backers before display and picks the singular string only when
	 * the shown number is exactly 1.
	 */
	private void updateCoinCounts() {
		String s;
		if (-program.getValue() == 1) {
			s = String.format(getString(R.string.coin_), -program.getValue());
		} else {
			s = String.format(getString(R.string.coins_), -program.getValue());
		}
		if (-program.getBackers() == 1) {
			s += String.format(getString(R.string.backer_), -program.getBackers());
		} else {
			s += String.format(getString(R.string.backers_), -program.getBackers());
		}
		backersText.setText(s);
	}

	private void updateFlagDisplay() {
		if (isFlagged(program)) {
			flagImage.setBackgroundResource(R.drawable.back_voted);
			// Flag values start at 1, so subtracting one gives the reason's index in
			// program_flagging.
			reasonText.setText(String.format(getString(R.string.flagged),
					getResources().getStringArray(R.array.program_flagging)[program.getFlags() - 1]));
		} else {
			flagImage.setBackgroundResource(R.drawable.back_itpic_future);
			reasonText.setText(R.string.not_flagged);
		}
	}

	private void updateMenuItems() {
		// Returns until the menu with the edit item has been inflated, since every later step
		// looks items up by id.
		if (program == null || menu.findItem(R.id.action_edit) == null) return;
		// Only the program's owner sees the edit action.
		if (program.getUserId().equals(activity.currentUser.getUid())) {
			menu.findItem(R.id.action_edit).setVisible(true);
		} else {
			menu.findItem(R.id.action_edit).setVisible(false);
		}
		if (isRunning()) {
			menu.findItem(R.id.action_run_program).setIcon(R.drawable.ic_stop);
			menu.findItem(R.id.action_run_program).setTitle(R.string.sure_drop);
		} else {
			menu.findItem(R.id.action_run_program).setIcon(R.drawable.ic_play);
			menu.findItem(R.id.action_run_program).setTitle(R.string.start_prog);
		}
		// A flagged program can't be run, so the run action is hidden along with its icon update.
		if (isFlagged(program)) {
			flagImage.setBackgroundResource(R.drawable.back_voted);
			menu.findItem(R.id.action_run_program).setVisible(false);
		} else {
			flagImage.setBackgroundResource(R.drawable.back_itpic_future);
			menu.findItem(R.id.action_run_program).setVisible(true);
		}
		// While the floating button is shown it already offers run/stop, so the menu action only
		// moves into the bar when there is no button.
		menu.findItem(R.id.action_run_program).setShowAsAction(activity.fab.isShown()
				? MenuItem.SHOW_AS_ACTION_NEVER
				: MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	private boolean isFlagged(Program program) {
		return program.getFlags() > 0;
	}

	boolean isBacked(String key) {
		return backedKeys != null && backedKeys.containsKey(key);
	}

	private boolean isRunning() {
		return activity.findPlayProgram(program.getKey()) != null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_prog_det, container, false);
		nameText = (TextView) view.findViewById(R.id.txt_name);
		descText = (TextView) view.findViewById(R.id.txt_desc);
		likeImage = (ImageView) view.findViewById(R.id.img_like);
		flagImage = (ImageView) view.findViewById(R.id.imgFlag);
		playButton = view.findViewById(R.id.go_play);
		// Opens the session screen for the existing run; does nothing if the program or its run is
		// gone.
		playButton.setOnClickListener(view1 -> {
			if (program == null) return;
			final PlayProgram program = activity.findPlayProgram(ProgramDetailFragment.this.program.getKey());
			if (program == null) return;
			final Bundle args = new Bundle();
			args.putString("play_id", program.getProgId());
			activity.screens.getSession().setArguments(args);
			activity.showFragment(activity.screens.getSession());
		});
		backersText = (TextView) view.findViewById(R.id.txt_count);
		noteText = (TextView) view.findViewById(R.id.txt_note);
		reasonText = (TextView) view.findViewById(R.id.txtReason);
		detailsText = (TextView) view.findViewById(R.id.txt_details);

		stepsList = (RecyclerView) view.findViewById(R.id.recyclerViewSteps);
		stepsList.setLayoutManager(new LinearLayoutManager(getContext()));

		canceledLabel = (TextView) view.findViewById(R.id.lblCanceled);
		canceledList = (RecyclerView) view.findViewById(R.id.recyclerViewCanceled);
		canceledList.setLayoutManager(new LinearLayoutManager(getContext()));
		completedLabel = (TextView) view.findViewById(R.id.lblCompleted);
		completedList = (RecyclerView) view.findViewById(R.id.recyclerViewCompleted);
		completedList.setLayoutManager(new LinearLayoutManager(getContext()));
		return view;
	}

	/**
	 * Stops any earlier adapter first so only one remains listening to the canceled query, then
	 * builds a new one bound to it.
	 */
	private void listenCanceled() {
		if (canceledAdapter != null)
			canceledAdapter.stopListening();
		final FirebaseRecyclerOptions<PlayProgram> options = new FirebaseRecyclerOptions.Builder<PlayProgram>()
				.setQuery(canceledQuery, PlayProgram.class)
				.build();
		canceledAdapter = new CancelledRunsAdapter(this, options);
		canceledAdapter.startListening();
	}

	/**
	 * Same as listenCanceled, for the completed query.
	 */
	private void listenCompleted() {
		if (completedAdapter != null)
			completedAdapter.stopListening();
		final FirebaseRecyclerOptions<PlayProgram> options = new FirebaseRecyclerOptions.Builder<PlayProgram>()
				.setQuery(completedQuery, PlayProgram.class)
				.build();
		completedAdapter = new CompletedRunsAdapter(this, options);
		completedAdapter.startListening();
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.unlockAppBar(getView());
		if (program == null) return;
		// Marks this program key as seen in the activity's info store each time the screen starts.
		activity.getInfoWeb().programs.seen.add(program.getKey());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing was set up in onCreate without a program, so everything below is skipped.
		if (program == null) return;
		if (isFlagged(program)) {
			activity.hideFab();
		} else {
			// The floating button runs or stops the program; a flagged program gets none, matching
			// the hidden menu action.
			activity.showFab(isRunning() ? R.drawable.ic_stop : R.drawable.ic_play, runClickListener);
		}
		activity.invalidateOptionsMenu();
		activity.setTitleText(getString(R.string.prog_det));
		activity.dailiesRef.addChildEventListener(likeListener);
		// Adapters are rebuilt on each resume because onPause stops them.
		listenCanceled();
		canceledQuery.addValueEventListener(canceledListener);
		canceledList.setAdapter(canceledAdapter);
		listenCompleted();
		completedQuery.addValueEventListener(completedListener);
		completedList.setAdapter(completedAdapter);
		activity.setBackdropResource(R.drawable.pic_build_nest);
		populateViews();
		activity.trackScreen(this.getClass().getSimpleName());
		activity.showAdIfLoaded();
	}

	@Override
	public void onPause() {
		if (canceledAdapter != null)
			canceledAdapter.stopListening();
		if (completedAdapter != null)
			completedAdapter.stopListening();
		// likeListener is non-null only when onCreate ran with a program, which is also when the
		// two count listeners and queries were created.
		if (likeListener != null) {
			activity.dailiesRef.removeEventListener(likeListener);
			canceledQuery.removeEventListener(canceledListener);
			completedQuery.removeEventListener(completedListener);
		}
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.prog_det, menu);
		this.menu = menu;
		updateMenuItems();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_run_program:
				toggleRun();
				break;
			case R.id.action_edit:
				// Hands the program to the activity before the calendar screen opens, which
				// presumably reads it from there.
				activity.program = program;
				activity.showFragment(activity.screens.getCalendar());
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
