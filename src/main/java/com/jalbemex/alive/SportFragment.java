/*
 * Form for adding a new sport entry or editing the one held in sport, covering the start time, the
 * duration in minutes and a note. Both the save button and the floating button run the same save
 * listener. That listener encrypts the note when local encryption is on, then either saves a new
 * Sport with log and experience entries or updates only the changed fields of the existing record,
 * and finally goes back. onResume resets the form from sport on every resume, so the caller must
 * set sport and backdated before the fragment resumes.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Sport;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DatabaseReference;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SportFragment extends Fragment {

	/**
	 * Only affects new entries: it costs 3 money and moves the entry one day into the past.
	 */
	public boolean backdated;
	public Sport sport;

	private ImageView lockIcon;
	private ActivityMain activity;
	private TextView timeText, durationText;
	private EditText noteEdit;
	private View.OnClickListener saveClickListener;
	private Button saveButton;
	private Date startDate;
	private TimePickerDialog.OnTimeSetListener startTimeListener, durationListener;
	private TimePickerDialog timePicker;

	/**
	 * Duration kept as total minutes; the pickers split and rejoin it as hours and minutes.
	 */
	private int durationMinutes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		activity = (ActivityMain) getActivity();

		startDate = new Date();

		durationMinutes = 0;

		saveClickListener = clickedView -> {

			String note = noteEdit.getText().toString();
			if (activity.settings.localEncryption)
				note = LocalCipher.encrypt(note, activity.settings.privateKey);

			// A null sport means add mode; otherwise the existing record is edited under its key.
			if (sport == null) {
				Sport newSport = new Sport(startDate.getTime(), durationMinutes, note);
				if (backdated) {
					ToolsUserStatus.getInstance().modifyMoney(activity, -3);
					// 86400000 ms is 24 hours. timestampCreated moves back a day and newFirst
					// moves forward by the same amount, consistent with the edit path, which
					// stores newFirst as the negated start time.
					newSport.setTimestampCreated(newSport.getTimestampCreated() - 86400000L);
					newSport.setNewFirst(newSport.getNewFirst() + 86400000L);
				}
				DbPaths.saveSport(newSport,
						activity.currentUser.getUid());

				DbPaths.saveLog(6, "", 0,
						activity.currentUser.getUid());

				DbPaths.logExperience(activity, 73, 5,
						activity.currentUser.getUid());

				activity.getInfoWeb().sport.entries++;

			} else {
				DatabaseReference ref = DbPaths
						.sportRef(((ActivityMain) getActivity()).currentUser.getUid())
						.child(sport.getKey());

				// The note is always written, even when unchanged; durate and the timestamp pair
				// are only included when they differ from the stored entry.
				Map<String, Object> vals = new HashMap<>();

				vals.put("note", note);

				if (durationMinutes != sport.getDurate())
					vals.put("durate", durationMinutes);

				if (startDate.getTime() != sport.getTimestampCreated()) {
					vals.put("timestampCreated", startDate.getTime());
					// newFirst is the negated start time, e.g. 1000 gives -1000, so it always
					// changes together with timestampCreated.
					vals.put("newFirst", -startDate.getTime());
				}

				ref.updateChildren(vals);

				activity.getInfoWeb().sport.edits++;

			}

			activity.onBackPressed();

		};
	}

	@Override
	public View onCreateView (LayoutInflater inflater,
	                              ViewGroup container,
	                              Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View v = inflater.inflate(R.layout.frag_sport, container, false);

		lockIcon = (ImageView) v.findViewById(R.id.img_lock);

		v.findViewById(R.id.btn_cancel).setOnClickListener(clickedView -> activity.onBackPressed());

		saveButton = (Button) v.findViewById(R.id.btn_add);
		saveButton.setOnClickListener(saveClickListener);

		noteEdit = (EditText) v.findViewById(R.id.edt_note);

		// Changes only the hour and minute of the current start date via AppUtils.timeOfDay; the
		// day is kept.
		startTimeListener = (picker, hourOfDay, minute, second) -> {
			startDate = AppUtils.timeOfDay(startDate, hourOfDay, minute);
			updateLabels();
		};

		durationListener = (picker, hours, minutes, seconds) -> {
			// For example, picking 1 hour and 30 minutes stores 90; seconds are ignored.
			durationMinutes = hours * 60 + minutes;
			updateLabels();
		};

		timeText = ((TextView) v.findViewById(R.id.actionTime));
		timeText.setOnClickListener(clickedView -> {

			// Opens in 24-hour mode at the start date's current hour and minute.
			timePicker = TimePickerDialog
					.newInstance(startTimeListener,
							AppUtils
									.getCalendarField(startDate, Calendar.HOUR_OF_DAY),
							AppUtils
									.getCalendarField(startDate, Calendar.MINUTE),
							true);

			if (timePicker != null) {
				timePicker.setThemeDark(true);
				timePicker.show(activity.getFragmentManager(), "1");
			}
		});

		durationText = ((TextView) v.findViewById(R.id.actionDuration));
		durationText.setOnClickListener(clickedView -> {

			// The duration reuses the time picker: 90 minutes opens at 1 for the hours and 30 for
			// the minutes.
			timePicker = TimePickerDialog
					.newInstance(durationListener,
							durationMinutes / 60,
							durationMinutes % 60,
							true);

			if (timePicker != null) {
				timePicker.setThemeDark(true);
				timePicker.show(activity.getFragmentManager(), "1");
			}
		});

		return v;
	}

	private void updateLabels() {
		timeText.setText(AppUtils.formatTime(startDate));
		// The format string receives whole hours and the remaining minutes, e.g. 1 and 30 for 90.
		durationText.setText(String.format(getString(R.string.format_duration),
				durationMinutes / 60,
				durationMinutes % 60));
	}

	@Override
	public void onResume() {

		super.onResume();

		activity.showFab(R.drawable.ic_done,
				saveClickListener);
		activity.applyLockIcon(lockIcon);
		activity.setBackdropResource(R.drawable.pic_sport);

		// Runs on every resume, so edits not yet saved are lost when the fragment pauses and
		// resumes. Add mode starts at the current time with a zero duration.
		if (sport == null) {
			activity.setTitleText(getString(R.string.add_sport));
			startDate = new Date();
			durationMinutes = 0;
			noteEdit.setText(null);
			saveButton.setText(R.string.add);
		} else {
			activity.setTitleText(getString(R.string.mod_sport));
			startDate = new Date(sport.getTimestampCreated());
			durationMinutes = sport.getDurate();
			// The stored note is passed through LocalCipher.decrypt with the private key before
			// being shown for editing.
			noteEdit.setText(LocalCipher.decrypt(sport.getNote(), activity.settings.privateKey));
			saveButton.setText(R.string.modify);
		}

		updateLabels();

		activity.trackScreen(this.getClass().getSimpleName());

	}

	@Override
	public void onStart() {
		super.onStart();
		activity.unlockAppBar(getView());
	}

}
